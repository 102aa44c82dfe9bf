package com.lge.example;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.MediaStore;

import com.lge.stubs.AATService;
import com.lge.stubs.CliptrayService;
import com.lge.stubs.LGPowerManagerHelperService;
import com.lge.stubs.MediaProviderStandIn;
import com.lge.stubs.SmartCoverService;
import com.lge.stubs.VolumeVibratorService;
import com.lge.stubs.WifiLgeExtService;
import com.lge.systemservice.core.VolumeVibratorManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Group A: the vendor services behind the com.lge.systemservice.core managers (stand-ins)
        started.put(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY));
        register(started, "wifiLgeExtService", new WifiLgeExtService());
        register(started, "cliptray", new CliptrayService(context));
        register(started, "smartcover", new SmartCoverService());
        register(started, "AAT", new AATService());
        register(started, "volumevibrator",
                new VolumeVibratorService(VolumeVibratorManager.VIBRATE_DEFAULT_VOLUME));
        register(started, "lgpowermanagerhelper", new LGPowerManagerHelperService());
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
