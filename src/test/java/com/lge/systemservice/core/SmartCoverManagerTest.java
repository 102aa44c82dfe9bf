/*
 * Checks SmartCoverManager against the stub smartcover service. The test drives the stub directly
 * to change cover type, cover state and pen state. The registered callbacks append each event to
 * mEvents, so the order of entries shows the order of delivery. It also covers registering before
 * the service exists, where delivery starts only after the main looper has idled, and
 * registerCallback refusing null or a raw binder callback.
 */
package com.lge.systemservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.ServiceManager;

import com.lge.example.SystemServerStart;
import com.lge.stubs.SmartCoverService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmartCoverManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Shared by every callback within a test; JUnit creates a new instance for each test, so
     * events never carry over from one test to the next.
     */
    private final List<String> mEvents = new ArrayList<String>();

    private SmartCoverManager manager() {
        return (SmartCoverManager) new LGContext(mContext).getLGSystemService("smartcover");
    }

    /**
     * Records type and state events with different prefixes, so both kinds can be told apart in
     * one list.
     */
    private SmartCoverManager.CoverCallback cover() {
        return new SmartCoverManager.CoverCallback() {
            @Override
            public void onStateChanged(int state) {
                mEvents.add("state " + state);
            }

            @Override
            public void onTypeChanged(int type) {
                mEvents.add("type " + type);
            }
        };
    }

    @Test
    public void coverTypeAndCallbacks() {
        SmartCoverService service = (SmartCoverService) SystemServerStart.boot(mContext).get("smartcover");
        SmartCoverManager covers = manager();
        assertEquals(SmartCoverManager.COVER_TYPE_NONE, covers.getCoverType());
        // One cover callback and one pen callback are registered through the same method, and both
        // registrations return true.
        assertTrue(covers.registerCallback(cover()));
        assertTrue(covers.registerCallback(new SmartCoverManager.PenCallback() {
            @Override
            public void onStateChanged(int state) {
                mEvents.add("pen " + state);
            }
        }));
        service.setCoverType(SmartCoverManager.COVER_TYPE_CIRCLE);
        service.setCoverState(SmartCoverManager.COVER_CLOSED);
        service.setPenState(SmartCoverManager.PEN_DOCKED);
        assertEquals(SmartCoverManager.COVER_TYPE_CIRCLE, covers.getCoverType());
        // Events arrive in the order the stub was driven, type before state before pen, each
        // carrying the constant that was passed in.
        assertEquals("[type 3, state 1, pen 1]", mEvents.toString());
    }

    @Test
    public void registersOnceTheServiceIsUp() {
        // No service is registered yet, but registerCallback still returns true.
        ServiceManager.addService("smartcover", null);
        SmartCoverManager covers = manager();
        assertTrue(covers.registerCallback(cover()));
        SmartCoverService service = (SmartCoverService) SystemServerStart.boot(mContext).get("smartcover");
        service.setCoverState(SmartCoverManager.COVER_CLOSED);
        // The CLOSED event sent right after boot is not delivered.
        assertTrue(mEvents.isEmpty());
        // Once the main looper is advanced 3000 ms, the manager is connected to the booted
        // service, and only later events are seen: here OPENED, arriving as state 0.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(3000));
        service.setCoverState(SmartCoverManager.COVER_OPENED);
        assertEquals("[state 0]", mEvents.toString());
    }

    @Test
    public void refusesOtherCallbacks() {
        SystemServerStart.boot(mContext);
        // Null and a plain ISmartCoverCallback.Stub are both refused with false, while the
        // manager's own callback types were accepted above.
        assertFalse(manager().registerCallback(null));
        assertFalse(manager().registerCallback(new ISmartCoverCallback.Stub() {
            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onTypeChanged(int type) {
            }
        }));
    }
}
