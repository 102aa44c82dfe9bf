/*
 * Stand-in for the host's service manager (android.os.ServiceManager): under Robolectric,
 * addService does nothing, so this shadow keeps each binder handed to it and gives it back
 * from getService / checkService, before asking Robolectric's own table.
 */
package com.lge.stubs;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowServiceManagerEx extends ShadowServiceManager {
    private static final Map<String, IBinder> sServices = new HashMap<String, IBinder>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        synchronized (sServices) {
            sServices.put(name, service);
        }
    }

    @Implementation
    protected static IBinder getService(String name) {
        synchronized (sServices) {
            IBinder binder = sServices.get(name);
            if (binder != null) {
                return binder;
            }
        }
        return ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static IBinder checkService(String name) {
        return getService(name);
    }

    @Resetter
    public static void reset() {
        synchronized (sServices) {
            sServices.clear();
        }
        ShadowServiceManager.reset();
    }
}
