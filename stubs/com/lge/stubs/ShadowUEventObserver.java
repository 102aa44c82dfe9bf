/*
 * Stand-in for the kernel's uevent socket that android.os.UEventObserver reads through its
 * natives: a uevent handed to sendUEvent ("KEY=value" pairs, each ended by '\0') is what the
 * observer thread's next wait returns.
 */
package com.lge.stubs;

import android.os.UEventObserver;

import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = UEventObserver.class, isInAndroidSdk = false)
public class ShadowUEventObserver {
    private static final LinkedBlockingQueue<String> sEvents = new LinkedBlockingQueue<String>();

    public static void sendUEvent(String message) {
        sEvents.add(message);
    }

    @Implementation
    protected static void nativeSetup() {
    }

    @Implementation
    protected static String nativeWaitForNextEvent() {
        try {
            return sEvents.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Implementation
    protected static void nativeAddMatch(String match) {
    }

    @Implementation
    protected static void nativeRemoveMatch(String match) {
    }
}
