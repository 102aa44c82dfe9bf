package com.lge.example;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;

import com.android.server.LocalServices;
import com.android.server.content.ContentServiceEx;
import com.android.server.input.InputManagerInternal;
import com.android.server.input.InputManagerService;
import com.android.server.location.LgeGpsLocationProvider;
import com.android.server.pm.Installer;
import com.android.server.pm.PackageManagerServiceEx;
import com.android.server.pm.UserManagerService;
import com.android.server.wm.WindowManagerServiceEx;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        // group F: the GPS provider, as the location service creates and enables it
        LgeGpsLocationProvider gps = new LgeGpsLocationProvider(context, null, Looper.getMainLooper());
        gps.enable();
        started.put("gps", gps);
        // group F: packages (which create the users), window, content and mount services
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
