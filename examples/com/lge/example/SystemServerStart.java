package com.lge.example;

import android.app.Application;
import android.app.VendorWallpaperService;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManagerEx;
import android.media.AudioServiceEx;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.view.WindowManagerGlobal;

import com.android.internal.policy.impl.PhoneWindowManagerEx;
import com.android.internal.telephony.PhoneFactory;
import com.android.server.LightsService;
import com.android.server.LocalServices;
import com.android.server.LockSettingsServiceEx;
import com.android.server.TwilightService;
import com.android.server.content.ContentServiceEx;
import com.android.server.input.InputManagerInternal;
import com.android.server.input.InputManagerService;
import com.android.server.location.LgeGpsLocationProvider;
import com.android.server.pm.Installer;
import com.android.server.pm.PackageManagerServiceEx;
import com.android.server.pm.UserManagerService;
import com.android.server.power.LGPowerManagerService;
import com.android.server.wm.WindowManagerServiceEx;

import com.lge.browser.metropcs.MetroPCSPurchase;
import com.lge.nfcaddon.NfcAdapterAddon;
import com.lge.nfcconfig.NfcConfigure;
import com.lge.stubs.AATService;
import com.lge.stubs.CliptrayService;
import com.lge.stubs.DevicePolicyService;
import com.lge.stubs.LGPowerManagerHelperService;
import com.lge.stubs.MediaProviderStandIn;
import com.lge.stubs.MetroPCSPurchaseProvider;
import com.lge.stubs.NfcAddonService;
import com.lge.stubs.NfcVendorBrcmService;
import com.lge.stubs.NfcVendorSonyService;
import com.lge.stubs.RemoteBackupService;
import com.lge.stubs.RoamingProviderStub;
import com.lge.stubs.ShadowActivityManagerNativeEx;
import com.lge.stubs.ShadowServiceManagerEx;
import com.lge.stubs.SmartCoverService;
import com.lge.stubs.StatusBarServiceExStandIn;
import com.lge.stubs.VolumeVibratorService;
import com.lge.stubs.WifiLgeExtService;
import com.lge.stubs.WindowManagerFuncsStandIn;
import com.lge.systemservice.core.VolumeVibratorManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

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
        ShadowServiceManagerEx.reset(); // the host's service manager starts empty at each boot
        started.put("servicemanager", ServiceManager.class);
        // the primary storage is mounted, as the mount service reports it, and the data disk is
        // the one the machine has at /data (StatFs counts 4096-byte blocks)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File data = new File("/data");
        ShadowStatFs.registerStats(data, (int) (data.getTotalSpace() / 4096),
                (int) (data.getFreeSpace() / 4096), (int) (data.getUsableSpace() / 4096));
        // the vendor services behind the com.lge.systemservice.core managers (stand-ins)
        started.put(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY));
        register(started, "wifiLgeExtService", new WifiLgeExtService());
        register(started, "cliptray", new CliptrayService(context));
        register(started, "smartcover", new SmartCoverService());
        register(started, "AAT", new AATService());
        register(started, "volumevibrator",
                new VolumeVibratorService(VolumeVibratorManager.VIBRATE_DEFAULT_VOLUME));
        register(started, "lgpowermanagerhelper", new LGPowerManagerHelperService(context));
        // the vendor system's registry hands out AudioManagerEx for the audio service;
        // AudioServiceEx is the "audio" service.
        Context base = context instanceof ContextWrapper
                ? ((ContextWrapper) context).getBaseContext() : context;
        ((ShadowContextImpl) Shadow.extract(base)).setSystemService(Context.AUDIO_SERVICE,
                new AudioManagerEx(base));
        AudioServiceEx audio = new AudioServiceEx(context);
        register(started, Context.AUDIO_SERVICE, audio);
        audio.systemReady();
        // the backup app's remote service (bound by LGBackupAgent)
        RemoteBackupService backup = new RemoteBackupService();
        ComponentName bnr = new ComponentName(context, RemoteBackupService.class);
        Shadows.shadowOf(context.getPackageManager()).addServiceIfNotPresent(bnr);
        Shadows.shadowOf(context.getPackageManager()).addIntentFilterForService(bnr, new IntentFilter(RemoteBackupService.ACTION));
        Shadows.shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RemoteBackupService.ACTION).setPackage(bnr.getPackageName()), bnr, backup);
        started.put(RemoteBackupService.ACTION, backup);
        // the carrier's roaming provider and the host's default phone
        started.put("uplusroaming", Robolectric.setupContentProvider(RoamingProviderStub.class, "uplusroaming"));
        // the browser's purchase provider
        started.put(MetroPCSPurchase.AUTHORITY,
                Robolectric.setupContentProvider(MetroPCSPurchaseProvider.class, MetroPCSPurchase.AUTHORITY));
        PhoneFactory.makeDefaultPhone(context);
        started.put("phone", PhoneFactory.getDefaultPhone());

        // the window policy, created, initialised and booted as the window manager does
        register(started, "statusbar", new StatusBarServiceExStandIn(ServiceManager.getService("statusbar")));
        PhoneWindowManagerEx policy = new PhoneWindowManagerEx();
        policy.init(context, WindowManagerGlobal.getWindowManagerService(), new WindowManagerFuncsStandIn());
        policy.systemReady();
        policy.systemBooted();
        started.put("windowpolicy", policy);
        // the GPS provider, as the location service creates and enables it
        LgeGpsLocationProvider gps = new LgeGpsLocationProvider(context, null, Looper.getMainLooper());
        gps.enable();
        started.put("gps", gps);
        // packages (which create the users), window, content and mount services
        started.put("package", new PackageManagerServiceEx(context, new Installer(context), false, false));
        started.put("user", UserManagerService.getInstance());
        LocalServices.removeServiceForTest(InputManagerInternal.class); // each boot starts afresh
        register(started, "window", new WindowManagerServiceEx(context, null, null,
                new InputManagerService(context), true, false, false));
        register(started, "content", new ContentServiceEx(context, false));
        try { // LGMountService is package-private: the host's system server, in its package, creates it
            Constructor<?> mount = Class.forName("com.android.server.LGMountService").getDeclaredConstructor(Context.class);
            mount.setAccessible(true);
            register(started, "mount", (IBinder) mount.newInstance(context));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // lock settings (the system server holds the keyguard storage permission)
        ShadowActivityManagerNativeEx.reset(); // the owner is the current user at each boot
        Shadows.shadowOf((Application) context.getApplicationContext())
                .grantPermissions("android.permission.ACCESS_KEYGUARD_SECURE_STORAGE");
        register(started, Context.DEVICE_POLICY_SERVICE, new DevicePolicyService());
        register(started, "lock_settings", new LockSettingsServiceEx(context));
        // the power service with Knock On, booted as the system server does
        LGPowerManagerService power = new LGPowerManagerService();
        power.init(context, new LightsService(context), null, null, null, null, null);
        power.setPolicy(policy);
        power.systemReady(new TwilightService(context), null);
        register(started, Context.POWER_SERVICE, power);
        // the vendor wallpaper service; the context hands out WallpaperManagerEx for it
        register(started, Context.WALLPAPER_SERVICE, new VendorWallpaperService());
        ((ShadowContextImpl) Shadow.extract(((ContextWrapper) context).getBaseContext()))
                .setSystemService(Context.WALLPAPER_SERVICE, VendorWallpaperService.createManager(context));
        // the NFC service resolves the NFC configuration; its vendor parts are stand-ins
        NfcConfigure nfcConfigure = new NfcConfigure(context);
        register(started, "nfcaddon", new NfcAddonService(new int[] {NfcAdapterAddon.UICC_ID_TYPE},
                nfcConfigure.getConfigMap()));
        String nfcVendor = SystemProperties.get("lge.nfc.vendor");
        if (nfcVendor.equals("brcm")) {
            register(started, "nfcvendor", new NfcVendorBrcmService());
        } else if (nfcVendor.equals("sony")) {
            register(started, "nfcvendor", new NfcVendorSonyService(context));
        }
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) { // an earlier test's handler thread may have ended
                Shadows.shadowOf(looper).idle();
            }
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
