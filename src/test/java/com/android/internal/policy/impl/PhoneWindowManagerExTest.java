package com.android.internal.policy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManagerPolicy;

import com.lge.example.SystemServerStart;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneWindowManagerExTest {
    private Application app;
    private PhoneWindowManagerEx policy;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        policy = (PhoneWindowManagerEx) SystemServerStart.boot(app).get("windowpolicy");
    }

    private static KeyEvent key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0);
    }

    private int queue(int action, int code, boolean screenOn) {
        return policy.interceptKeyBeforeQueueing(key(action, code), 0, screenOn);
    }

    private long dispatch(int action, int code) {
        return policy.interceptKeyBeforeDispatching(null, key(action, code), 0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private Intent startedActivity(String action) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void queueingPassesKeysOnlyOnceBooted() {
        assertEquals(0, new PhoneWindowManagerEx().interceptKeyBeforeQueueing(
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP), 0, true));
        int flags = queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, true);
        assertTrue((flags & WindowManagerPolicy.ACTION_PASS_TO_USER) != 0);
        // every volume or power down stops the notification sound
        assertNotNull(broadcast("com.lge.media.STOP_NOTIFICATION"));
    }

    @Test
    public void volumeDownLongPressWithScreenOffStartsCamera() {
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, false);
        idle(1100);
        Intent camera = startedActivity("android.media.action.STILL_IMAGE_CAMERA");
        assertNotNull(camera);
        assertEquals(4, camera.getIntExtra("com.lge.camera.launchingPath", 0));
    }

    @Test
    public void volumeLongPressIsCancelledByKeyUp() {
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, false);
        idle(500);
        queue(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, false);
        idle(1000);
        assertNull(startedActivity("android.media.action.STILL_IMAGE_CAMERA"));
    }

    @Test
    public void quickClipChordBroadcastsQButton() {
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, true);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, true);
        idle(200);
        assertNotNull(broadcast("com.lge.android.intent.action.Q_BUTTON"));
    }

    @Test
    public void simSwitchKeyShortPressBroadcastsSwitch() {
        ReflectionHelpers.callStaticMethod(android.os.SystemProperties.class, "set",
                ReflectionHelpers.ClassParameter.from(String.class, "persist.radio.multisim.config"),
                ReflectionHelpers.ClassParameter.from(String.class, "dsds"));
        dispatch(KeyEvent.ACTION_DOWN, 166);
        dispatch(KeyEvent.ACTION_UP, 166);
        idle(10);
        assertNotNull(broadcast("com.lge.android.intent.action.DUAL_SIM_SWITCHING_KEY_PRESSED"));
    }

    @Test
    public void qslideKeyTogglesTray() {
        assertEquals(-1, dispatch(KeyEvent.ACTION_UP, 167));
        assertNotNull(broadcast("com.lge.qslide.TOGGLE_QSLIDE_TRAY"));
    }

    @Test
    public void dumpListsVendorState() {
        java.io.StringWriter out = new java.io.StringWriter();
        policy.dump("", new java.io.PrintWriter(out), new String[0]);
        assertTrue(out.toString().contains("mQuickClipVolumeKeyCombo=true"));
    }
}
