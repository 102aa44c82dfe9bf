package com.lge.example;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;

import com.android.internal.policy.impl.PhoneWindowManager;
import com.android.server.LightsService;
import com.android.server.LockSettingsServiceEx;
import com.android.server.TwilightService;
import com.android.server.power.LGPowerManagerService;
import com.lge.stubs.DevicePolicyService;
import com.lge.stubs.ShadowActivityManagerNativeEx;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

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
        // group B: lock settings (the system server holds the keyguard storage permission)
        ShadowActivityManagerNativeEx.reset(); // the owner is the current user at each boot
        Shadows.shadowOf((Application) context.getApplicationContext())
                .grantPermissions("android.permission.ACCESS_KEYGUARD_SECURE_STORAGE");
        register(started, Context.DEVICE_POLICY_SERVICE, new DevicePolicyService());
        register(started, "lock_settings", new LockSettingsServiceEx(context));
        // group B: the power service with Knock On, booted as the system server does
        PhoneWindowManager policy = (PhoneWindowManager) started.get("windowpolicy");
        if (policy == null) {
            policy = new PhoneWindowManager();
            policy.init(context, null, null);
        }
        LGPowerManagerService power = new LGPowerManagerService();
        power.init(context, new LightsService(context), null, null, null, null, null);
        power.setPolicy(policy);
        power.systemReady(new TwilightService(context), null);
        register(started, Context.POWER_SERVICE, power);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            Shadows.shadowOf(looper).idle();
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
