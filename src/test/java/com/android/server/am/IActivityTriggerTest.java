/*
 * Checks the IActivityTrigger binder interface from end to end: calls on the proxy are marshalled,
 * sent to the stub's onTransact and answered. The test records each call and checks its argument,
 * its order and the boolean it returns.
 */
package com.android.server.am;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IActivityTriggerTest {

    @Test
    public void callsReachTheTriggerThroughTheProxy() throws Exception {
        List<String> calls = new ArrayList<>();
        // Returns differ on purpose (true for starting, false for resuming), so the test can tell
        // that each result crossed the binder unchanged.
        IActivityTrigger.Stub trigger = new IActivityTrigger.Stub() {
            public boolean activityStarting(String pkg) {
                calls.add("starting " + pkg);
                return true;
            }

            public boolean activityResuming(String pkg) {
                calls.add("resuming " + pkg);
                return false;
            }
        };
        // A plain Binder has no local interface attached, so asInterface has to build a proxy;
        // passing the stub itself would return the stub and skip marshalling entirely.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return trigger.onTransact(code, data, reply, flags);
            }
        };
        IActivityTrigger proxy = IActivityTrigger.Stub.asInterface(remote);
        // Shows that a real proxy was made, not the stub.
        assertNotSame(trigger, proxy);
        assertTrue(proxy.activityStarting("com.example.a"));
        assertFalse(proxy.activityResuming("com.example.b"));
        assertEquals(List.of("starting com.example.a", "resuming com.example.b"), calls);
    }
}
