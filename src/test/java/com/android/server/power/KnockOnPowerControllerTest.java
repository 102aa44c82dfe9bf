/*
 * Tests the knock-on behaviour of the booted power service by acting as the touch driver and the
 * other inputs around it. setUp clears saved lock data and the touch sysfs directory, recreates
 * the driver nodes, enables the gesture setting, empties the UEvent observer list left by earlier
 * boots, then boots and marks the keyguard showing. Tests push input through lpwg_data plus a
 * simulated uevent, settings writes, broadcasts, and the smart-cover and phone callbacks. They
 * then check what the service wrote back to sysfs nodes, its wakefulness, the keyguard and the
 * broadcasts it sent. Most reactions happen on handler threads, so helpers drain every live looper
 * before asserting.
 */
package com.android.server.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UEventObserver;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.android.internal.policy.impl.keyguard.KeyguardServiceDelegate;
import com.android.internal.widget.LockPatternUtilsEx;
import com.android.internal.widget.LockPatternUtilsExTest;
import com.lge.example.SystemServerStart;
import com.lge.stubs.ShadowUEventObserver;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class KnockOnPowerControllerTest {
    static final String TOUCH = "/sys/devices/virtual/input/lge_touch/";
    static final String QUICK_CHARGING = "/sys/module/qpnp_charger/parameters/quick_charging_state";
    static final String[] CODE_1243 = { "300 600", "800 600", "800 1100", "300 1100" };
    /**
     * The same corners with the last two swapped, so it must not match a saved "1243".
     */
    static final String[] CODE_1234 = { "300 600", "800 600", "300 1100", "800 1100" };
    /**
     * Cover values are passed to mSmartCoverCallback; quick and opened are both 0, so only the
     * callback method called tells type from state.
     */
    static final int COVER_QUICK = 0;
    static final int COVER_VIEW = 1;
    static final int COVER_OPENED = 0;
    static final int COVER_CLOSED = 1;

    Application mApp;
    ContentResolver mResolver;
    LGPowerManagerService mPower;
    KeyguardServiceDelegate mKeyguard;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        // Removes lock data saved by earlier tests so each test's saveKnockCode starts from
        // nothing.
        LockPatternUtilsExTest.delete(new File(Environment.getDataDirectory(), "system"));
        // Recreating an empty touch directory means every node read later was written during this
        // test.
        LockPatternUtilsExTest.delete(new File(TOUCH));
        new File(TOUCH).mkdirs();
        new File(QUICK_CHARGING).getParentFile().mkdirs();
        // The charging node starts at "0", so the values "1" to "4" asserted later can only come
        // from the service.
        write(QUICK_CHARGING, "0");
        // The wireless directory must exist before power_save_wireless_charge is turned on, or the
        // service has nowhere to write enabled.
        new File("/sys/class/power_supply/wireless").mkdirs();
        // the stand-in host's settings keep the current user's values under USER_CURRENT
        Settings.System.putIntForUser(mResolver, "gesture_trun_screen_on", 1, UserHandle.USER_CURRENT);
        // the observers of an earlier boot are gone with it
        ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(UEventObserver.class, "getThread"),
                "mKeysAndObservers")).clear();
        // Boot comes last so the service starts with the settings and nodes prepared above.
        mPower = (LGPowerManagerService) SystemServerStart.boot(mApp).get(Context.POWER_SERVICE);
        mKeyguard = ReflectionHelpers.getField(mPower, "mKeyguardDelegate");
        // Marking the keyguard showing lets the unlock tests see it being dismissed.
        mKeyguard.mShowing = true;
    }

    static void write(String path, String value) throws Exception {
        // FileWriter without append replaces the whole file on each write.
        try (FileWriter out = new FileWriter(path)) {
            out.write(value);
        }
    }

    static String read(String path) throws Exception {
        // Trimming drops the trailing newline, so "1" and "1\n" compare equal.
        return new String(Files.readAllBytes(new File(path).toPath())).trim();
    }

    static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Looper threads from earlier tests may have ended, and idling a dead looper is
            // skipped here.
            if (looper.getThread().isAlive()) { // an earlier test's handler thread may have ended
                Shadows.shadowOf(looper).idle();
            }
        }
    }

    void screenOff() {
        // goToSleep changes the service's own state, while the shadow PowerManager's interactive
        // flag is set separately so callers asking PowerManager also see the screen off.
        mPower.goToSleep(android.os.SystemClock.uptimeMillis(), 0);
        Shadows.shadowOf(mApp.getSystemService(PowerManager.class)).setIsInteractive(false);
        // Advancing one second makes delayed messages posted during sleep due before idle() runs
        // them.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idle();
    }

    /** The touch driver's knock: its points in lpwg_data, then its uevent; waits for the answer. */
    void knock(String gesture, String... points) throws Exception {
        // Each point goes on its own line, with a final newline; with no points the file holds
        // just "\n".
        String data = String.join("\n", points) + "\n";
        write(TOUCH + "lpwg_data", data);
        // The current broadcast count is the baseline used to notice the service's answer.
        int broadcasts = Shadows.shadowOf(mApp).getBroadcastIntents().size();
        // Uevent fields are NUL-separated key=value pairs; the gesture value picks the kind of
        // knock.
        ShadowUEventObserver.sendUEvent("DEVPATH=/devices/system/lge_touch/lge_touch0\0TOUCH_GESTURE_WAKEUP=" + gesture + "\0");
        // Polls for up to 500 × 10 ms = 5 s, stopping as soon as a new broadcast appears or the
        // service rewrites lpwg_data, whichever comes first.
        for (int i = 0; i < 500 && broadcasts == Shadows.shadowOf(mApp).getBroadcastIntents().size()
                && data.equals(new String(Files.readAllBytes(new File(TOUCH + "lpwg_data").toPath()))); i++) {
            Thread.sleep(10);
        }
        // The wait only sees the first reaction, so idling afterwards runs the messages it queued.
        idle();
    }

    Intent lastKnockOnBroadcast() {
        // Returns null when no knock-on broadcast was sent, so callers reading extras from it
        // would throw.
        return lastBroadcast("com.lge.android.intent.action.ACTION_KNOCK_ON");
    }

    void saveKnockCode(String code) {
        // Saves the code, then sets KNOCKON_LOCK_SET for the current user; idle() lets the
        // service's setting observers pick both up.
        new LockPatternUtilsEx(mApp).saveKnockOnPassword(code, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
        Settings.Secure.putIntForUser(mResolver, "KNOCKON_LOCK_SET", 1, UserHandle.USER_CURRENT);
        idle();
    }

    @Test
    public void touchPointsBecomeCandidateCodes() {
        // Only the 1080 by 1920 size and rotation 0 are relied on; the corner points map to "1243"
        // plus a newline, and an empty list gives "" rather than an error.
        PasswordConverter.setDisplay(480, 1080, 1920);
        PasswordConverter.setOrientation(Surface.ROTATION_0);
        ArrayList<Point> points = new ArrayList<Point>(Arrays.asList(new Point(300, 600), new Point(800, 600),
                new Point(800, 1100), new Point(300, 1100)));
        assertEquals("1243\n", PasswordConverter.convertPositionToPassword(points));
        assertEquals("", PasswordConverter.convertPositionToPassword(new ArrayList<Point>()));
    }

    @Test
    public void knockOnWakesTheScreen() throws Exception {
        screenOff();
        // A WAKEUP knock carries no points, yet it must wake the screen, report a successful
        // double tap and write "1" back.
        knock("WAKEUP");
        assertEquals(PowerManagerService.WAKEFULNESS_AWAKE, mPower.mWakefulness);
        Intent intent = lastKnockOnBroadcast();
        assertEquals(KnockOnPowerController.LPWG_DOUBLE_TAP, intent.getIntExtra("com.lge.intent.extra.LPWG_TYPE", -1));
        assertTrue(intent.getBooleanExtra("com.lge.intent.extra.LPWG_RESULT", false));
        assertEquals("1", read(TOUCH + "lpwg_data"));
    }

    @Test
    public void knockCodeUnlocks() throws Exception {
        saveKnockCode("1243");
        screenOff();
        // The matching code must dismiss the keyguard, wake the screen, send reason 256 and write
        // "1" as the result.
        knock("PASSWORD", CODE_1243);
        assertFalse(mKeyguard.isShowing());
        assertEquals(PowerManagerService.WAKEFULNESS_AWAKE, mPower.mWakefulness);
        assertEquals(256, lastKnockOnBroadcast().getIntExtra("com.lge.intent.extra.LPWG_WAKEUP_REASON", -1));
        assertEquals("1", read(TOUCH + "lpwg_data"));
    }

    @Test
    public void wrongKnockCodesAreCountedAndTheFifthWakesWithAWarning() throws Exception {
        saveKnockCode("1234");
        screenOff();
        // Each of four wrong knocks reports failure, an attempt count equal to i, and no user
        // warning, while the screen stays asleep.
        for (int i = 1; i <= 4; i++) {
            knock("PASSWORD", CODE_1243);
            Intent intent = lastKnockOnBroadcast();
            assertFalse(intent.getBooleanExtra("com.lge.intent.extra.LPWG_RESULT", true));
            assertEquals(i, intent.getIntExtra("com.lge.intent.extra.LPWG_FAILED_ATTEMPTS", -1));
            assertFalse(intent.getBooleanExtra("com.lge.intent.extra.LPWG_NOTIFY_USER", true));
        }
        assertEquals(PowerManagerService.WAKEFULNESS_ASLEEP, mPower.mWakefulness);
        // Clearing the node means the "0" read at the end can only come from the fifth attempt.
        write(TOUCH + "lpwg_data", "");
        knock("PASSWORD", CODE_1243);
        // The fifth failure warns the user and wakes the screen, but the keyguard stays shown.
        assertTrue(lastKnockOnBroadcast().getBooleanExtra("com.lge.intent.extra.LPWG_NOTIFY_USER", false));
        assertEquals(PowerManagerService.WAKEFULNESS_AWAKE, mPower.mWakefulness);
        assertTrue(mKeyguard.isShowing());
        assertEquals("0", read(TOUCH + "lpwg_data"));
    }

    @Test
    public void failedResultIsWrittenHalfASecondLaterAndALockedSimOnlyWakes() throws Exception {
        saveKnockCode("1234");
        screenOff();
        knock("PASSWORD", CODE_1243);
        // Right after a failed knock the points are still in lpwg_data; "0" appears only after the
        // clock moves 500 ms and the loopers run.
        assertEquals("300 600", read(TOUCH + "lpwg_data").split("\n")[0]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        idle();
        assertEquals("0", read(TOUCH + "lpwg_data"));

        // With this property set to "1", even the correct code only wakes the screen: the keyguard
        // stays, no broadcast is sent, and "0" is still written.
        SystemProperties.set("ril.uicc.simpin_secure", "1");
        int broadcasts = Shadows.shadowOf(mApp).getBroadcastIntents().size();
        knock("PASSWORD", CODE_1234);
        assertTrue(mKeyguard.isShowing());
        assertEquals(PowerManagerService.WAKEFULNESS_AWAKE, mPower.mWakefulness);
        assertEquals(broadcasts, Shadows.shadowOf(mApp).getBroadcastIntents().size());
        assertEquals("0", read(TOUCH + "lpwg_data"));
    }
    @Test
    public void driverIsToldTheModeTapsScreenCoverAndSensorState() throws Exception {
        String notify = TOUCH + "lpwg_notify";
        // Each change is written to lpwg_notify as one space-separated line, and the exact strings
        // are what the driver is expected to receive.
        Settings.Secure.putIntForUser(mResolver, "KNOCKON_LENGTH_KEY", 6, UserHandle.USER_CURRENT);
        idle();
        assertEquals("4 6", read(notify));
        Settings.Secure.putIntForUser(mResolver, "KNOCKON_SAME_KEY", 1, UserHandle.USER_CURRENT);
        idle();
        assertEquals("8 1", read(notify));
        screenOff();
        assertEquals("9 1 0 1 0", read(notify));
        mPower.mSmartCoverCallback.onTypeChanged(COVER_VIEW);
        mPower.mSmartCoverCallback.onStateChanged(COVER_CLOSED);
        // The opened-cover line ends with 0 1080 0 1920, the screen size given by the qualifiers
        // (360dp and 640dp at xxhdpi ×3); the closed view cover line gives a smaller region.
        assertEquals("3 40 1040 100 900", read(notify));
        mPower.mSmartCoverCallback.onStateChanged(COVER_OPENED);
        assertEquals("3 0 1080 0 1920", read(notify));
        // Replacing the node with a directory makes any later write to it fail, yet turning the
        // gesture off must still write "0" to touch_gesture.
        new File(notify).delete();
        new File(notify).mkdir();
        Settings.System.putIntForUser(mResolver, "gesture_trun_screen_on", 0, UserHandle.USER_CURRENT);
        idle();
        assertEquals("0", read(TOUCH + "touch_gesture"));
    }

    @Test
    public void smartCoverPolicy() throws Exception {
        String filter = TOUCH + "quick_cover_status";
        // A closed quick cover writes "1" to the cover node and sends the screen to sleep.
        mPower.mSmartCoverCallback.onTypeChanged(COVER_QUICK);
        mPower.mSmartCoverCallback.onStateChanged(COVER_CLOSED);
        assertEquals("1", read(filter));
        assertEquals(PowerManagerService.WAKEFULNESS_ASLEEP, mPower.mWakefulness);
        // Waking through PowerManager is ignored while the quick cover is closed; only opening the
        // cover wakes the screen and writes "0".
        mApp.getSystemService(PowerManager.class).wakeUp(android.os.SystemClock.uptimeMillis());
        assertEquals(PowerManagerService.WAKEFULNESS_ASLEEP, mPower.mWakefulness);
        assertFalse(mApp.getSystemService(PowerManager.class).isInteractive());
        mPower.mSmartCoverCallback.onStateChanged(COVER_OPENED);
        assertEquals("0", read(filter));
        assertEquals(PowerManagerService.WAKEFULNESS_AWAKE, mPower.mWakefulness);

        mPower.mSmartCoverCallback.onTypeChanged(COVER_VIEW);
        mPower.mSmartCoverCallback.onStateChanged(COVER_CLOSED);
        assertEquals(PowerManagerService.WAKEFULNESS_AWAKE, mPower.mWakefulness);
        assertEquals(4000, mPower.getScreenOffTimeoutLocked());
        assertEquals(0, mPower.mDisplayPowerController.mScreenOffAnimationMode);
        assertFalse(mPower.mKeyLedOn);
        assertFalse(mPower.shouldNapAtBedTimeLocked());
        // A proximity wake lock is set directly, so between the two proximity checks only the
        // cover state differs.
        mPower.mWakeLockSummary = PowerManagerService.WAKE_LOCK_PROXIMITY_SCREEN_OFF;
        assertFalse(mPower.shouldUseProximitySensorLocked());
        mPower.mSmartCoverCallback.onStateChanged(COVER_OPENED);
        assertTrue(mPower.shouldUseProximitySensorLocked());
        assertEquals(15000, mPower.getScreenOffTimeoutLocked());
    }

    @Test
    public void wiseScreenAsksToKeepTheScreenOnBeforeTheTimeout() {
        // With keep_screen_on set, 13 s passes, which is before the 15000 ms default timeout, and
        // the service must already have sent command 1.
        Settings.System.putIntForUser(mResolver, "keep_screen_on", 1, UserHandle.USER_CURRENT);
        idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(13));
        idle();
        Intent command = lastBroadcast("com.lge.keepscreenon.KeepScreenOnService.COMMAND");
        assertEquals(1, command.getIntExtra("command", 0));
        // Replying to a next-time request must report the same value the service holds in
        // mNextTimeout.
        mApp.sendBroadcast(new Intent("com.lge.keepscreenon.KeepScreenOnService.requestGetNextTime"));
        idle();
        assertEquals(ReflectionHelpers.<Long>getField(mPower, "mNextTimeout").longValue(),
                lastBroadcast("com.lge.keepscreenon.KeepScreenOnService.getNextTime").getLongExtra("nextTime", 0));
    }

    @Test
    public void chargingNodesEarlyScreenOffAndHdmiWake() throws Exception {
        screenOff();
        // Screen off writes "2" to the charging node and sends EARLY_SCREEN_OFF with flags
        // 0x50000000.
        assertEquals("2", read(QUICK_CHARGING));
        assertEquals(0x50000000, lastBroadcast("com.lge.android.intent.action.EARLY_SCREEN_OFF").getFlags());
        // Plugging HDMI wakes the screen and writes "1"; an off-hook call then writes "3", and the
        // return to idle writes "4".
        mApp.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        idle();
        assertEquals(PowerManagerService.WAKEFULNESS_AWAKE, mPower.mWakefulness);
        assertEquals("1", read(QUICK_CHARGING));
        mPower.mPhoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertEquals("3", read(QUICK_CHARGING));
        mPower.mPhoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals("4", read(QUICK_CHARGING));
        // Turning on the power_save_wireless_charge setting must write "1" to the wireless node's
        // enabled file.
        Settings.System.putIntForUser(mResolver, "power_save_wireless_charge", 1, UserHandle.USER_CURRENT);
        idle();
        assertEquals("1", read("/sys/class/power_supply/wireless/enabled"));
        // The Locked suffix means mLock must be held; after the HDMI wake, this call reports
        // false.
        synchronized (mPower.mLock) {
            assertFalse(mPower.wakeUpNoUpdateLocked(android.os.SystemClock.uptimeMillis()));
        }
    }

    @Test
    public void plugWakesButUnplugInFactoryTestDoesNot() {
        screenOff();
        // Plugging in USB wakes the screen; with ro.factorytest set to "2", unplugging (0) leaves
        // it asleep.
        battery(BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(PowerManagerService.WAKEFULNESS_AWAKE, mPower.mWakefulness);
        screenOff();
        SystemProperties.set("ro.factorytest", "2");
        battery(0);
        assertEquals(PowerManagerService.WAKEFULNESS_ASLEEP, mPower.mWakefulness);
    }

    @Test
    public void multiUserKnockCodeSyncsEveryUserAndSwitchesToTheMatchedOne() throws Exception {
        // The static multi-user flag is set by reflection, so the controller treats saved codes of
        // every user as candidates.
        ReflectionHelpers.setStaticField(KnockOnPowerController.class, "mMultiUserKnockCode", true);
        Shadows.shadowOf(mApp.getSystemService(UserManager.class)).addUser(10, "second", 0);
        ActivityManagerNative.getDefault().switchUser(10);
        Settings.Secure.putIntForUser(mResolver, "KNOCKON_LOCK_SET", 1, 10);
        Settings.Secure.putIntForUser(mResolver, "KNOCKON_LENGTH_KEY", 4, 10);
        ActivityManagerNative.getDefault().switchUser(0);
        // the owner's settings save the second user's code
        new LockPatternUtilsEx(mApp).saveLockKnockOn("1243", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, 10);
        idle();
        assertEquals("4 4", read(TOUCH + "lpwg_notify"));
        screenOff();
        // Knocking user 10's code switches to user 10, dismisses the keyguard, sends reason 512
        // and lists user 10 first among the matched users.
        knock("PASSWORD", CODE_1243);
        assertEquals(10, ActivityManagerNative.getDefault().getCurrentUserId());
        assertFalse(mKeyguard.isShowing());
        Intent intent = lastKnockOnBroadcast();
        assertEquals(512, intent.getIntExtra("com.lge.intent.extra.LPWG_WAKEUP_REASON", -1));
        assertEquals(10, ((UserInfo) intent.getParcelableArrayListExtra(
                "com.lge.intent.extra.LPWG_MATCHED_USES").get(0)).id);
    }

    @Test
    public void kidsKnockCodeStartsTheKidsHome() throws Exception {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.lge.launcher2";
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = launcher.packageName;
        launcher.applicationInfo.targetSdkVersion = 19;
        // The launcher's data directory is placed under the app's own data directory, and its
        // preference file below is written through that package context.
        launcher.applicationInfo.dataDir = new File(mApp.getDataDir(), "launcher2").getAbsolutePath();
        Shadows.shadowOf(mApp.getPackageManager()).installPackage(launcher);
        mApp.createPackageContext("com.lge.launcher2", 0).getSharedPreferences("show_the_kids_guide", 0)
                .edit().putBoolean("plushome_mode_enable", true).commit();
        SystemProperties.set("sys.boot_completed", "1");
        saveKnockCode("1234");
        // The ordinary code is 1234 and the kids code is 2143; by the mapping in CODE_1243, the
        // points top-right, top-left, bottom-right, bottom-left give 2, 1, 4, 3.
        new LockPatternUtilsEx(mApp).saveLockPasswordKidsMode("2143", "unlock_set_knockcode");
        screenOff();
        knock("PASSWORD", "800 600", "300 600", "800 1100", "300 1100");
        // A kids match must set the home property, dismiss the keyguard, start LGKidsHome, send
        // START_KIDSHOME and set lock_screen_lock_after_timeout to 0.
        assertEquals("kids", SystemProperties.get("service.plushome.currenthome"));
        assertFalse(mKeyguard.isShowing());
        assertEquals("com.lge.launcher2.plushome.kidshome.LGKidsHome",
                Shadows.shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lastBroadcast("com.lge.lockscreen.intent.action.START_KIDSHOME") != null);
        assertEquals(0, Settings.Secure.getIntForUser(mResolver, "lock_screen_lock_after_timeout", -1,
                UserHandle.USER_CURRENT));
    }

    @Test
    public void pocketCheckDisablesKnockOnWhileNearAndDark() throws Exception {
        SensorManager sensors = mApp.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Shadows.shadowOf(sensors).addSensor(proximity);
        Shadows.shadowOf(sensors).addSensor(light);
        Shadows.shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
        Shadows.shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        // A separate controller on the main looper uses the shadow sensors added above;
        // updateSettings and updateScreenState(false) come before any events are sent.
        KnockOnPowerController knockOn = new KnockOnPowerController(mApp, Looper.getMainLooper(), sensors);
        knockOn.updateSettings();
        Shadows.shadowOf(mApp.getSystemService(PowerManager.class)).setIsInteractive(false);
        knockOn.updateScreenState(false);
        // Proximity 0 with light 0.5 while the screen is off; after 700 ms of main-looper time,
        // the notify line changes to "9 0 0 0 0".
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[] { 0f }).build());
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[] { 0.5f }).build());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals("9 0 0 0 0", read(TOUCH + "lpwg_notify"));
        // Proximity 5 restores "9 1 0 1 0", the same line a normal screen-off writes.
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[] { 5f }).build());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals("9 1 0 1 0", read(TOUCH + "lpwg_notify"));
    }

    void battery(int plugged) {
        // The broadcast is sticky, so receivers registered later still get the last plug state.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle();
    }

    Intent lastBroadcast(String action) {
        // The list is searched from newest to oldest, so the latest matching intent is returned,
        // or null if none matches.
        List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}
