package com.lge.example;

import android.app.VendorWallpaperService;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.lge.nfcaddon.NfcAdapterAddon;
import com.lge.nfcconfig.NfcConfigure;
import com.lge.stubs.NfcAddonService;
import com.lge.stubs.NfcVendorBrcmService;
import com.lge.stubs.NfcVendorSonyService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The start: does the host system server's part. It creates the project's services on the
 * stand-in host, registers each under its service name, calls their boot steps and prints one
 * line for each service it started. Run it with `mvn -q test -Dtest=SystemServerStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemServerStart {

    /** Creates, registers and boots the services; returns them by service name, in start order. */
    public static Map<String, Object> boot(Context context) {
        Map<String, Object> started = new LinkedHashMap<String, Object>();
        started.put("servicemanager", ServiceManager.class);
        // group G: the vendor wallpaper service; the context hands out WallpaperManagerEx for it
        register(started, Context.WALLPAPER_SERVICE, new VendorWallpaperService());
        ((ShadowContextImpl) Shadow.extract(((ContextWrapper) context).getBaseContext()))
                .setSystemService(Context.WALLPAPER_SERVICE, VendorWallpaperService.createManager(context));
        // group G: the NFC service resolves the NFC configuration; its vendor parts are stand-ins
        NfcConfigure nfcConfigure = new NfcConfigure(context);
        register(started, "nfcaddon", new NfcAddonService(new int[] {NfcAdapterAddon.UICC_ID_TYPE},
                nfcConfigure.getConfigMap()));
        String nfcVendor = SystemProperties.get("lge.nfc.vendor");
        if (nfcVendor.equals("brcm")) {
            register(started, "nfcvendor", new NfcVendorBrcmService());
        } else if (nfcVendor.equals("sony")) {
            register(started, "nfcvendor", new NfcVendorSonyService());
        }
        return started;
    }

    static void register(Map<String, Object> started, String name, IBinder service) {
        ServiceManager.addService(name, service);
        started.put(name, service);
    }

    @Test
    public void start() {
        for (String name : boot(RuntimeEnvironment.getApplication()).keySet()) {
            System.out.println("started " + name);
        }
    }
}
