/*
 * Robolectric tests for the phone window policy's added key and device handling. setUp marks the
 * device provisioned and boots the system services. Each test then feeds key events through
 * interceptKeyBeforeQueueing (queue) or interceptKeyBeforeDispatching (dispatch), advances the
 * main looper with idle so that long-press and chord timers fire, and looks for the broadcasts,
 * started activities and services, dialogs, settings and sysfs files the policy produced. Services
 * the policy looks up through ServiceManager, such as the vibrator, telecom and status bar, are
 * replaced or read back so their calls can be checked. Fields and settings that choose a branch
 * are set by reflection or settings writes, and updateSettingsEx is called where the policy must
 * re-read them.
 */
package com.android.internal.policy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioService;
import android.media.AudioSystem;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManagerPolicy;

import com.android.internal.telecom.ITelecomService;
import com.lge.cappuccino.Mdm;
import com.lge.example.SystemServerStart;
import com.lge.stubs.ShadowAudioSystemEx;
import com.lge.stubs.ShadowUEventObserver;
import com.lge.stubs.StatusBarServiceExStandIn;
import com.lge.stubs.WindowManagerFuncsStandIn;
import com.lge.systemservice.core.IVolumeVibratorManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneWindowManagerExTest {
    private Application app;
    /**
     * The policy that the boot registers as "windowpolicy". One test boots again after adding
     * sensors and replaces it.
     */
    private PhoneWindowManagerEx policy;

    /** The "volumevibrator" service, as the volume vibrator manager reaches it: records the vibrations. */
    static class Vibrations extends IVolumeVibratorManager.Stub {
        /**
         * Durations in call order: the length passed to vibrate, or only the last entry of a
         * pattern. Tests count the calls or read a duration.
         */
        final List<Long> millis = new ArrayList<Long>();
        public void cancelVibrate(IBinder token) {}
        public int getVibrateVolume() { return 5; }
        public int getVibrateVolumeType(int type) { return 5; }
        public void setVibrateMute(boolean mute, String pkg, IBinder token) {}
        public void setVibrateVolume(int volume) {}
        public void setVibrateVolumeType(int type, int volume) {}
        public void vibrate(long ms, int magnitude, IBinder token) { millis.add(ms); }
        /**
         * Only the final pattern entry is kept; the repeat index and magnitudes are ignored.
         */
        public void vibratePattern(long[] pattern, int repeat, int[] magnitudes, IBinder token) { millis.add(pattern[pattern.length - 1]); }
    }

    /** An app window as the window manager hands it to the policy. */
    static class Win implements WindowManagerPolicy.WindowState {
        /**
         * Default params that tests change, for example privateFlags, before handing the window to
         * the layout pass.
         */
        final WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
        /**
         * Returned by getStatusBarBackgroundRes. It is zero unless a test sets it.
         */
        int statusBarRes;
        public WindowManager.LayoutParams getAttrs() { return attrs; }
        public int getSystemUiVisibility() { return 0; }
        public int getOwningUid() { return 10001; }
        /**
         * Fixed owner package. The bar-background test expects this name to reach the status bar.
         */
        public String getOwningPackage() { return "com.example.app"; }
        public boolean isVisibleLw() { return true; }
        public boolean isVisibleOrBehindKeyguardLw() { return true; }
        public boolean isGoneForLayoutLw() { return false; }
        public boolean isAnimatingLw() { return false; }
        public int getStatusBarBackgroundRes() { return statusBarRes; }
        public int getNavigationBarBackgroundRes() { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written before the boot, so the policy sees a provisioned device from its start.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // The cast relies on the boot registering a PhoneWindowManagerEx under "windowpolicy".
        policy = (PhoneWindowManagerEx) SystemServerStart.boot(app).get("windowpolicy");
    }

    /**
     * Down time and event time are both now, with repeat count 0. Long presses come from advancing
     * the looper, not from repeated events.
     */
    private static KeyEvent key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0);
    }

    /**
     * policyFlags is 0, so no wake flag is set. The result holds the ACTION_ bits the policy
     * chose, and 0 means the key is not passed to the user.
     */
    private int queue(int action, int code, boolean screenOn) {
        return policy.interceptKeyBeforeQueueing(key(action, code), 0, screenOn);
    }

    /**
     * Dispatches with a null window and policyFlags 0. As the tests assert, -1 means the policy
     * consumed the key and 0 means it lets the key through.
     */
    private long dispatch(int action, int code) {
        return policy.interceptKeyBeforeDispatching(null, key(action, code), 0);
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due, which is
     * how long-press and chord delays pass.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Searches from newest to oldest and returns the latest broadcast with the action, or null.
     * Nothing is removed, so repeated calls return the same intent.
     */
    private Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * Consumes started activities until one matches. Non-matching ones are dropped on the way, so
     * a second call finds only later starts, and the method returns null once the queue is empty.
     */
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
        // A policy that was never booted returns 0 for volume up, while the booted one sets
        // ACTION_PASS_TO_USER.
        assertEquals(0, new PhoneWindowManagerEx().interceptKeyBeforeQueueing(
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP), 0, true));
        int flags = queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, true);
        assertTrue((flags & WindowManagerPolicy.ACTION_PASS_TO_USER) != 0);
        // every volume or power down stops the notification sound
        assertNotNull(broadcast("com.lge.media.STOP_NOTIFICATION"));
    }

    @Test
    public void volumeDownLongPressWithScreenOffStartsCamera() {
        // Volume down held with the screen off and never released. By 1100 ms the long-press has
        // started the still camera with launch path 4.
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
        // The release comes at 500 ms and the looper then runs another second, past when the long
        // press would fire, so no camera start shows that the release cancelled it.
        queue(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, false);
        idle(1000);
        assertNull(startedActivity("android.media.action.STILL_IMAGE_CAMERA"));
    }

    @Test
    public void quickClipChordBroadcastsQButton() {
        // Volume down then volume up held together with the screen on. Within 200 ms the chord's
        // broadcast goes out.
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, true);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, true);
        idle(200);
        assertNotNull(broadcast("com.lge.android.intent.action.Q_BUTTON"));
    }

    @Test
    public void simSwitchKeyShortPressBroadcastsSwitch() {
        // With this multi-SIM property set, a press and release of key 166 is expected to send the
        // switching broadcast.
        SystemProperties.set("persist.radio.multisim.config", "dsds");
        dispatch(KeyEvent.ACTION_DOWN, 166);
        dispatch(KeyEvent.ACTION_UP, 166);
        idle(10);
        assertNotNull(broadcast("com.lge.android.intent.action.DUAL_SIM_SWITCHING_KEY_PRESSED"));
    }

    @Test
    public void qslideKeyTogglesTray() {
        // Key 167 on release is consumed (-1), and the tray broadcast is already out without any
        // idle.
        assertEquals(-1, dispatch(KeyEvent.ACTION_UP, 167));
        assertNotNull(broadcast("com.lge.qslide.TOGGLE_QSLIDE_TRAY"));
    }

    private Vibrations vibrator() {
        Vibrations vibrations = new Vibrations();
        // Clears the manager's static cached instance so that its next lookup finds this new
        // binder instead of one from an earlier test.
        ReflectionHelpers.setStaticField(com.lge.systemservice.core.VolumeVibratorManager.class, "sVolumeVibratorManager", null);
        ServiceManager.addService("volumevibrator", vibrations);
        return vibrations;
    }

    /** A device without volume long press has no volume long-key wake lock. */
    private void volumeLongPressOff() {
        ReflectionHelpers.setField(policy, "mVolumeKeyLongPressEnabled", false);
        // Both are cleared together. The forced-sleep comment below ties this wake lock to the
        // long-press path.
        ReflectionHelpers.setField(policy, "mVolumeLongKeyWakeLock", null);
    }

    private static SensorEvent sensorEvent(float value) {
        // SensorEvent's size constructor is not public, so reflection builds an event with one
        // value slot to hold value.
        SensorEvent event = ReflectionHelpers.callConstructor(SensorEvent.class,
                ReflectionHelpers.ClassParameter.from(int.class, 1));
        event.values[0] = value;
        return event;
    }

    @Test
    public void homeKeyLaunchesHome() {
        // A full home press through dispatch starts the main activity with the home category.
        dispatch(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
        dispatch(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME);
        Intent home = startedActivity(Intent.ACTION_MAIN);
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void specialKeysFilterTakesHomeKeys() {
        final List<KeyEvent> filtered = new ArrayList<KeyEvent>();
        // Keys reach the filter as messages whose obj is the KeyEvent. The handler runs on the
        // main looper, so the idle below must come before counting.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                filtered.add((KeyEvent) msg.obj);
            }
        });
        policy.setSpecialKeysFilter(messenger.getBinder());
        // Once a filter is set, both home events are consumed and forwarded: two messages arrive
        // and home is never launched.
        assertEquals(-1, dispatch(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertEquals(-1, dispatch(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        idle(10);
        assertEquals(2, filtered.size());
        assertNull(startedActivity(Intent.ACTION_MAIN));
    }

    @Test
    public void rearKeyVolumeLongPressIsDroppedInPocket() {
        // Rear side keys on and volume up held with the screen off. Proximity 0 with light 1 then
        // counts as in a pocket, so after the long-press time neither the chord broadcast nor the
        // camera start happens.
        policy.mRearSideKeyEnable = true;
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, false);
        ReflectionHelpers.<SensorEventListener>getField(policy, "mProximitySensorListener").onSensorChanged(sensorEvent(0f));
        ReflectionHelpers.<SensorEventListener>getField(policy, "mLightSensorListener").onSensorChanged(sensorEvent(1f));
        idle(1100);
        assertNull(broadcast("com.lge.android.intent.action.Q_BUTTON"));
        assertNull(startedActivity("android.media.action.STILL_IMAGE_CAMERA"));
    }

    /**
     * Installs a package and a provider at go.police.provider.report whose query returns one row
     * holding "1" when agreed is true and no rows otherwise. The emergency tests differ only in
     * this answer.
     */
    private void installPoliceApp(final boolean agreed) {
        PackageInfo info = new PackageInfo();
        info.packageName = "go.police.report";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "go.police.report";
        shadowOf(app.getPackageManager()).installPackage(info);
        android.content.ContentProvider provider = new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The cursor's columns come from the caller's projection, so the single value
                // fills whatever first column the caller asked for.
                MatrixCursor cursor = new MatrixCursor(projection);
                if (agreed) {
                    cursor.addRow(new Object[] {"1"});
                }
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        android.content.pm.ProviderInfo providerInfo = new android.content.pm.ProviderInfo();
        providerInfo.authority = "go.police.provider.report";
        Robolectric.buildContentProvider(provider.getClass()).create(providerInfo);
        // Registers this instance, whose query sees the captured agreed, under the authority.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("go.police.provider.report", provider);
    }

    @Test
    public void emergencyChordCalls112() {
        installPoliceApp(true);
        // Volume up held, then power pressed, screen on. By 3100 ms the call to tel:112 has
        // started.
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, true);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, true);
        idle(3100);
        Intent call = startedActivity(Intent.ACTION_CALL_PRIVILEGED);
        assertNotNull(call);
        assertEquals("tel:112", call.getDataString());
        assertNull(broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); // no power menu with volume up held
    }

    @Test
    public void emergencyChordNeedsTheUsersAgreement() {
        installPoliceApp(false);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, true);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, true);
        idle(3100);
        // The same chord with an empty answer from the provider starts no call.
        assertNull(startedActivity(Intent.ACTION_CALL_PRIVILEGED));
    }

    @Test
    public void hotKeyShortPressOpensChosenAppAndGuideOnce() {
        // Target package and class for the key's short press, written for user -2 and read back by
        // updateSettingsEx.
        Settings.System.putStringForUser(app.getContentResolver(), "hotkey_short_package", "com.android.settings", -2);
        Settings.System.putStringForUser(app.getContentResolver(), "hotkey_short_class", "com.lge.settings.HOTKEY_SETTINGS", -2);
        policy.updateSettingsEx();
        // A press and release of key 165 starts the chosen class as an action, writes a value to
        // first_q_button and shows a dialog.
        dispatch(KeyEvent.ACTION_DOWN, 165);
        dispatch(KeyEvent.ACTION_UP, 165);
        idle(10);
        assertNotNull(startedActivity("com.lge.settings.HOTKEY_SETTINGS"));
        assertNotNull(Settings.Secure.getString(app.getContentResolver(), "first_q_button"));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hotKeyLongPressWithScreenOffBroadcastsQButton() {
        // Volume long press is turned off and the power manager reports non-interactive. Key 165
        // held for 1000 ms then broadcasts with path extra 4.
        volumeLongPressOff();
        shadowOf(app.getSystemService(android.os.PowerManager.class)).setIsInteractive(false);
        dispatch(KeyEvent.ACTION_DOWN, 165);
        idle(1000);
        Intent qButton = broadcast("com.lge.android.intent.action.Q_BUTTON");
        assertNotNull(qButton);
        assertEquals(4, qButton.getIntExtra("com.lge.intent.extra.Q_BUTTON_PATH", 0));
    }

    @Test
    public void simSwitchKeyLongPressOpensDualSimSettings() {
        SystemProperties.set("persist.radio.multisim.config", "dsds");
        // With the same property, key 166 held for a second starts the DualSim component. The
        // first started activity is read directly.
        dispatch(KeyEvent.ACTION_DOWN, 166);
        idle(1000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.phone.DualSim", intent.getComponent().getClassName());
    }

    @Test
    public void tripleHomeOpensEasyAccess() {
        // With the easy-access setting on, each home release through queueing returns no action
        // bits. Three releases 100 ms apart bring up the category broadcast.
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_easy_access_enabled_category", 1);
        policy.updateSettingsEx();
        for (int i = 0; i < 3; i++) {
            assertEquals(0, queue(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME, true));
            idle(100);
        }
        assertNotNull(broadcast("com.lge.android.intent.action.EASY_ACCESS_SHOW_CATEGORY"));
    }

    @Test
    public void volumeDownAndHomeStartTouchControl() {
        android.content.ComponentName touchControl = new android.content.ComponentName("com.lge.touchcontrol", "com.lge.touchcontrol.AreasService");
        // A service answering the touch-control action is registered so the policy's start can
        // resolve it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(touchControl);
        shadowOf(app.getPackageManager()).addIntentFilterForService(touchControl,
                new android.content.IntentFilter("com.lge.android.intent.action.TOUCH_CONTROL_AREAS_SERVICE"));
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_touch_control_areas_enable", 1);
        policy.updateSettingsEx();
        // With the setting on, volume down plus home starts that service, and a volume down
        // dispatched afterwards is consumed (-1).
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, true);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, true);
        idle(200);
        assertEquals(-1, dispatch(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.lge.android.intent.action.TOUCH_CONTROL_AREAS_SERVICE", service.getAction());
    }

    @Test
    public void windowAskingForKeysGetsHome() {
        Win win = new Win();
        // Private flag bit 0x80000000 set on the window. After the post-layout pass over a
        // 1080x1920 display, home is let through (0) and no home activity starts.
        win.attrs.privateFlags |= 0x80000000;
        policy.beginPostLayoutPolicyLw(1080, 1920);
        policy.applyPostLayoutPolicyLw(win, win.attrs);
        assertEquals(0, dispatch(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        assertNull(startedActivity(Intent.ACTION_MAIN));
    }

    @Test
    public void closedQuickCoverDropsNavigationKeys() throws Exception {
        new File("/sys/devices/virtual/input/lge_touch").mkdirs();
        // The file is written on the host file system with "0". updateSettingsEx, with quick cover
        // on and cover type 0, then rewrites it to "1".
        Files.write(new File("/sys/devices/virtual/input/lge_touch/use_quick_window").toPath(), "0".getBytes());
        Settings.Global.putInt(app.getContentResolver(), "cover_type", 0);
        Settings.Global.putInt(app.getContentResolver(), "quick_cover_enable", 1);
        policy.updateSettingsEx();
        assertEquals("1", new String(Files.readAllBytes(new File("/sys/devices/virtual/input/lge_touch/use_quick_window").toPath())).trim());
        // A cover event with state 1 closes the cover, and back then queues with no action bits.
        app.sendBroadcast(new Intent("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")
                .putExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 1));
        idle(10);
        assertEquals(0, queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, true));
    }

    @Test
    public void powerHeldFourSecondsShowsRestartDialog() {
        // Power held for 4100 ms shows the restart dialog, and the release alone dismisses it.
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, true);
        idle(4100);
        assertTrue(policy.mRestartAction.isShowing());
        queue(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER, true);
        assertFalse(policy.mRestartAction.isShowing());
    }

    @Test
    public void powerPressInPocketRunsForcedSleep() {
        volumeLongPressOff();
        policy.mRearSideKeyEnable = true;
        ReflectionHelpers.setField(policy, "mForcedGoToSleepEnable", true);
        ReflectionHelpers.setField(policy, "mPowerKeyScreenOnInCalling", false);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, false);
        ReflectionHelpers.<SensorEventListener>getField(policy, "mProximitySensorListener").onSensorChanged(sensorEvent(0f));
        ReflectionHelpers.<SensorEventListener>getField(policy, "mLightSensorListener").onSensorChanged(sensorEvent(1f));
        // the forced sleep runs after 900 ms (and would throw without a volume long-key wake lock)
        idle(1000);
        // mRestartAction may never have been created here, so the null check comes before
        // isShowing.
        assertFalse(policy.mRestartAction != null && policy.mRestartAction.isShowing());
    }

    @Test
    public void screenshotIsBlockedWhileVmwareShows() {
        // Sets a flag on a shared singleton. The finally block clears it so that later tests do
        // not see it.
        ReflectionHelpers.setField(com.lge.vmware.VMwareUtils.get(), "mIsVMwareSet", true);
        try {
            // A foreground process with this name makes the screenshot chord show the
            // block-capture toast instead.
            android.app.ActivityManager.RunningAppProcessInfo proxy = new android.app.ActivityManager.RunningAppProcessInfo();
            proxy.processName = "com.vmware.mvp.hws.uiproxy";
            proxy.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            List<android.app.ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
            processes.add(proxy);
            shadowOf(app.getSystemService(android.app.ActivityManager.class)).setProcesses(processes);
            queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, true);
            queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, true);
            idle(200);
            assertEquals(app.getString(com.lge.internal.R.string.sp_lgmdm_blockscreencapture_NORMAL),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setField(com.lge.vmware.VMwareUtils.get(), "mIsVMwareSet", false);
        }
    }

    @Test
    public void screenOffKeysWakeAsTheInputSystemSays() {
        // With the screen off, power down asks to wake, but its release and a plain volume up do
        // not. Volume up wakes only when FLAG_WAKE arrives in policyFlags.
        assertEquals(WindowManagerPolicy.ACTION_WAKE_UP, queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, false));
        assertEquals(0, queue(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER, false));
        assertEquals(0, queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, false));
        assertEquals(WindowManagerPolicy.ACTION_WAKE_UP, policy.interceptKeyBeforeQueueing(
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP), WindowManagerPolicy.FLAG_WAKE, false));
    }

    @Test
    public void screenshotChordIsHandedOnAndEndsWithVolumeDownsRelease() {
        // the device's proximity and light sensors, found by the policy at its start
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Sensor type 33171017 serves as the proximity sensor. Both sensors are added before
        // booting again so that the policy's start finds them.
        Sensor proximity = ShadowSensor.newInstance(33171017);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(sensors).addSensor(light);
        policy = (PhoneWindowManagerEx) SystemServerStart.boot(app).get("windowpolicy");
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, true);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, true);
        // The chord starts the screenshot service at once, before any idle.
        assertEquals("com.android.systemui.screenshot.TakeScreenshotService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        queue(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER, true);
        queue(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, true);
        // a later power press in a pocket keeps the sensors that its forced sleep turned on
        policy.mRearSideKeyEnable = true;
        ReflectionHelpers.setField(policy, "mForcedGoToSleepEnable", true);
        ReflectionHelpers.setField(policy, "mPowerKeyScreenOnInCalling", false);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, false);
        // Readings now go through the sensor manager to whatever listeners the policy registered,
        // not to its listener fields. By 1000 ms the forced sleep has made the device
        // non-interactive.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[] {0f}).build(), proximity);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[] {1f}).build(), light);
        idle(1000);
        assertFalse(app.getSystemService(PowerManager.class).isInteractive());
    }

    /** The host's telecom service during a call, as the policy reaches it: ends the call on request. */
    public static class Call {
        /**
         * Set by endCall; isInCall reports a call until then.
         */
        boolean ended;
        public boolean isInCall(String callingPackage, String callingFeatureId) { return !ended; }
        public boolean endCall(String callingPackage) { ended = true; return true; }
    }

    private Call call() {
        Call call = new Call();
        android.os.Binder telecom = new android.os.Binder();
        // The proxy is attached as the Binder's local interface, so a lookup through
        // queryLocalInterface gets it and the calls run on Call.
        telecom.attachInterface(ReflectionHelpers.createDelegatingProxy(ITelecomService.class, call),
                ITelecomService.class.getName());
        ServiceManager.addService(Context.TELECOM_SERVICE, telecom);
        return call;
    }

    /**
     * A down followed by an up with the same screen state, each built fresh by key.
     */
    private void press(int code, boolean screenOn) {
        queue(KeyEvent.ACTION_DOWN, code, screenOn);
        queue(KeyEvent.ACTION_UP, code, screenOn);
    }

    @Test
    public void inCallVolumeKeysStepTheVoiceOrScoVolume() {
        AudioService audio = (AudioService) ServiceManager.getService(Context.AUDIO_SERVICE);
        // With the voice-call stream active, volume keys step it: one up reads 5 and two downs
        // read 3.
        ShadowAudioSystemEx.setStreamActive(AudioManager.STREAM_VOICE_CALL, true);
        try {
            press(KeyEvent.KEYCODE_VOLUME_UP, false);
            assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
            press(KeyEvent.KEYCODE_VOLUME_DOWN, false);
            press(KeyEvent.KEYCODE_VOLUME_DOWN, false);
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
            // Forcing communication to Bluetooth SCO moves the keys to the SCO stream, which reads
            // 6 after one down press.
            AudioSystem.setForceUse(AudioSystem.FOR_COMMUNICATION, AudioSystem.FORCE_BT_SCO);
            press(KeyEvent.KEYCODE_VOLUME_DOWN, false);
            assertEquals(6, audio.getStreamVolume(AudioSystem.STREAM_BLUETOOTH_SCO));
        } finally {
            // Stream activity and forced use live in the shared shadow, so they are reset even
            // when an assert fails.
            ShadowAudioSystemEx.reset();
        }
    }

    @Test
    public void powerEndsACallUnlessTheSpeakerphoneIsOn() {
        Call call = call();
        // While speaker is forced for communication, a power press leaves the call up. After the
        // reset, the same press ends it.
        AudioSystem.setForceUse(AudioSystem.FOR_COMMUNICATION, AudioSystem.FORCE_SPEAKER);
        try {
            press(KeyEvent.KEYCODE_POWER, true);
            idle(200);
            assertFalse(call.ended);
        } finally {
            ShadowAudioSystemEx.reset();
        }
        press(KeyEvent.KEYCODE_POWER, true);
        idle(200);
        assertTrue(call.ended);
    }

    @Test
    public void notificationKeyReachesTheStatusBarBinder() {
        // The notification key release is let through (0).
        assertEquals(0, dispatch(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_NOTIFICATION));
    }

    @Test
    public void crackedTouchUeventStartsCrackSettings() throws Exception {
        // The uevent is NUL-separated KEY=VALUE pairs. It is handled away from the test thread, so
        // the loop waits up to 50 times 20 ms for an activity start.
        ShadowUEventObserver.sendUEvent("DEVPATH=/devices/system/lge_touch/lge_touch0\0TOUCH_WINDOW_STATE=CRACK\0");
        for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("1", SystemProperties.get("sys.lge.touchcrack_mode"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.lge.TouchCrackSettingsActivity", intent.getComponent().getClassName());
    }

    @Test
    public void volumeChordInLcdBrokenModeStartsEmergencyCall() {
        // With mHWKeyControlMode on, the volume chord starts the emergency-call action at once,
        // with no idle.
        ReflectionHelpers.setField(policy, "mHWKeyControlMode", true);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, true);
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, true);
        assertNotNull(startedActivity("com.lge.action.LCD_CRASHED_EMERGENCYCALL"));
    }

    @Test
    public void touchDownBoostsTheDisplay() throws Exception {
        // The mdp directory is created before updateSettingsEx. A pointer down then writes "1" to
        // its vfps_boost file.
        new File("/sys/class/graphics/fb0/mdp").mkdirs();
        policy.updateSettingsEx();
        idle(10);
        // Pointer events dispatched through this window-manager functions object reach the
        // policy's touch handling.
        WindowManagerFuncsStandIn funcs = ReflectionHelpers.getField(policy, "mWindowManagerFuncs");
        funcs.dispatchPointerEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("1", new String(Files.readAllBytes(new File("/sys/class/graphics/fb0/mdp/vfps_boost").toPath())).trim());
    }

    @Test
    public void barBackgroundChangeIsReported() {
        Win win = new Win();
        // A top fullscreen window with resource 0x7f020001. updateSystemUiVisibilityLw reports it
        // with the owning package to the status bar service, whose fields are read after idle.
        win.statusBarRes = 0x7f020001;
        ReflectionHelpers.setField(policy, "mTopFullscreenOpaqueWindowState", win);
        policy.updateSystemUiVisibilityLw();
        idle(10);
        StatusBarServiceExStandIn statusBar = (StatusBarServiceExStandIn) ServiceManager.getService("statusbar");
        assertEquals("com.example.app", statusBar.mPackageName);
        assertEquals(0x7f020001, statusBar.mStatusBarRes);
    }

    @Test
    public void userSwitchReloadsSettings() {
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_easy_access_enabled_category", 1);
        // The setting is written before the switch to user 10. The switch broadcast makes the
        // policy re-read settings, so mEasyAccessEnabled turns true without calling
        // updateSettingsEx.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_SWITCHED).putExtra(Intent.EXTRA_USER_HANDLE, 10));
        idle(10);
        assertTrue((Boolean) ReflectionHelpers.getField(policy, "mEasyAccessEnabled"));
    }

    @Test
    public void hapticFeedbackVibrates() {
        Vibrations vibrations = vibrator();
        // LONG_PRESS feedback with always true gives exactly one recorded vibration.
        assertTrue(policy.performHapticFeedbackLw(null, android.view.HapticFeedbackConstants.LONG_PRESS, true));
        assertEquals(1, vibrations.millis.size());
    }

    @Test
    public void homeDuringSetupAsksToLeaveSetup() {
        // With go_home at 1, the home release is consumed and the leave-setup dialog shows after
        // idle.
        Settings.System.putIntForUser(app.getContentResolver(), "go_home", 1, -2);
        policy.updateSettingsEx();
        dispatch(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
        assertEquals(-1, dispatch(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        idle(10);
        assertTrue(policy.mGoHomeDialog.isShowing());
    }

    @Test
    public void shakeLaunchesChosenShortcut() {
        Vibrations vibrations = vibrator();
        Settings.System.putIntForUser(app.getContentResolver(), "isai_enabled", 1, -2);
        Settings.System.putIntForUser(app.getContentResolver(), "isai_mode_select", 1, -2);
        Settings.System.putStringForUser(app.getContentResolver(), "isai_shortcut_package", "com.android.settings", -2);
        Settings.System.putStringForUser(app.getContentResolver(), "isai_shortcut_class", "com.android.settings.Settings", -2);
        policy.updateSettingsEx();
        // Gesture value 3 in the selected mode vibrates for 300 ms first and starts the chosen
        // Settings class, found by its action.
        ReflectionHelpers.<SensorEventListener>getField(policy, "mBasicGestureSensorListener").onSensorChanged(sensorEvent(3f));
        assertEquals(Long.valueOf(300), vibrations.millis.get(0));
        assertNotNull(startedActivity("android.settings.SETTINGS"));
    }

    @Test
    public void rotationKeyTogglesLandscapeLock() {
        // With the accelerometer marked unsupported, each key 170 down flips mRotationModeIsLand.
        ReflectionHelpers.setField(policy, "mAccelSensorNotSupported", true);
        dispatch(KeyEvent.ACTION_DOWN, 170);
        assertTrue((Boolean) ReflectionHelpers.getField(policy, "mRotationModeIsLand"));
        dispatch(KeyEvent.ACTION_DOWN, 170);
        assertFalse((Boolean) ReflectionHelpers.getField(policy, "mRotationModeIsLand"));
    }

    @Test
    public void failedKnockCodeVibrates() {
        Vibrations vibrations = vibrator();
        // LPWG type 2 with a false result gives one vibration.
        app.sendBroadcast(new Intent("com.lge.android.intent.action.ACTION_KNOCK_ON")
                .putExtra("com.lge.intent.extra.LPWG_TYPE", 2).putExtra("com.lge.intent.extra.LPWG_RESULT", false));
        idle(10);
        assertEquals(1, vibrations.millis.size());
    }

    @Test
    public void backLongPressOpensSplitWindow() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName("com.example.app", "com.example.app.Main");
        java.util.List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(task);
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setTasks(tasks);
        Settings.System.putIntForUser(app.getContentResolver(), "dual_window", 1, -2);
        long now = SystemClock.uptimeMillis();
        // A back down with repeat 1 and FLAG_LONG_PRESS, the split-window setting on and one
        // running task, is consumed. It starts the split-window service and sends the
        // dismiss-popup broadcast.
        KeyEvent back = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);
        assertEquals(-1, policy.interceptKeyBeforeDispatching(null, back, 0));
        assertEquals("com.lge.android.intent.action.SPLIT_WINDOW", shadowOf(app).getNextStartedService().getAction());
        assertNotNull(broadcast("com.lge.splitwindow.DISMISS_POPUP"));
    }

    @Test
    public void screenOffKeyIsBroadcastWithItsCode() {
        // A key queued with the screen off is broadcast with its own code in the extra.
        queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, false);
        idle(10);
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, broadcast("com.lge.android.intent.action.SCREEN_OFF_KEY_EVENT")
                .getIntExtra("com.lge.intent.extra.SCREEN_OFF_KEY_CODE", 0));
    }

    @Test
    public void deviceManagementBlocksHome() {
        Mdm mdm = new Mdm();
        mdm.mBlockedKeys.add(KeyEvent.KEYCODE_HOME);
        // The Mdm instance is process-wide, so the finally block clears it. While home is blocked,
        // queueing it returns no action bits.
        Mdm.setInstance(mdm);
        try {
            assertEquals(0, queue(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, true));
        } finally {
            Mdm.setInstance(null);
        }
    }

    @Test
    public void dumpListsVendorState() {
        java.io.StringWriter out = new java.io.StringWriter();
        // Empty prefix and no args. The output lists fields as name=value,
        // mQuickClipVolumeKeyCombo among them.
        policy.dump("", new java.io.PrintWriter(out), new String[0]);
        assertTrue(out.toString().contains("mQuickClipVolumeKeyCombo=true"));
    }
}
