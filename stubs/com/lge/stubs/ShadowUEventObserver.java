/*
 * Stand-in for the kernel's uevent socket (android.os.UEventObserver): keeps each observer with
 * the match strings it observes, and hands a uevent ("KEY=value" lines, as the driver sends it) to
 * every observer whose match string it holds.
 */
package com.lge.stubs;

import android.os.UEventObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(UEventObserver.class)
public class ShadowUEventObserver {
    private static final List<Object[]> sMatches = new ArrayList<Object[]>();

    @RealObject
    private UEventObserver mObserver;

    @Implementation
    protected void startObserving(String match) {
        synchronized (sMatches) {
            sMatches.add(new Object[] { match, mObserver });
        }
    }

    @Implementation
    protected void stopObserving() {
        synchronized (sMatches) {
            sMatches.removeIf(entry -> entry[1] == mObserver);
        }
    }

    /** Sends a uevent of the given lines to the observers that match it. */
    public static void uevent(String... lines) {
        String message = String.join("\0", lines) + "\0";
        List<Object[]> matches;
        synchronized (sMatches) {
            matches = new ArrayList<Object[]>(sMatches);
        }
        for (Object[] entry : matches) {
            if (message.contains((String) entry[0])) {
                ((UEventObserver) entry[1]).onUEvent(new UEventObserver.UEvent(message));
            }
        }
    }

    @Resetter
    public static void reset() {
        synchronized (sMatches) {
            sMatches.clear();
        }
    }
}
