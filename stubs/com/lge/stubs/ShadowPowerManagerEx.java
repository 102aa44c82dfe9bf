/*
 * Stand-in for the host's PowerManager binding: wakeUp and goToSleep reach the power service
 * registered as "power" (the project's power manager service, when the start has registered it),
 * as they would through its binder on a device; the interactive state then follows the power
 * service's own (or the call, before one is registered).
 */
package com.lge.stubs;

import android.content.Context;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.server.power.PowerManagerService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

@Implements(value = PowerManager.class, isInAndroidSdk = false)
public class ShadowPowerManagerEx extends ShadowPowerManager {

    private static IPowerManager powerService() {
        IBinder binder = ServiceManager.getService(Context.POWER_SERVICE);
        return binder instanceof PowerManagerService ? IPowerManager.Stub.asInterface(binder) : null;
    }

    @Implementation
    protected void wakeUp(long time) throws RemoteException {
        IPowerManager service = powerService();
        if (service != null) {
            service.wakeUp(time, PowerManager.WAKE_REASON_UNKNOWN, "wakeUp", null);
        }
        setIsInteractive(service == null || service.isInteractive());
    }

    @Implementation
    protected void goToSleep(long time) throws RemoteException {
        IPowerManager service = powerService();
        if (service != null) {
            service.goToSleep(time, PowerManager.GO_TO_SLEEP_REASON_APPLICATION, 0);
        }
        setIsInteractive(service != null && service.isInteractive());
    }
}
