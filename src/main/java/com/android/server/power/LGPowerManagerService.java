/*
 * Extends the base power manager with smart cover handling, a screen-timeout helper broadcast,
 * knock-on control, call-driven charging modes and writes to kernel sysfs nodes. init creates a
 * private handler on the base handler thread. systemReady then builds the KnockOnPowerController,
 * reads resource configuration, registers receivers and settings observers and loads the current
 * user's settings, while handleBootCompletedLocked registers the cover callback, so cover events
 * act only once both system-ready and boot-completed are set. Cover state and type live in
 * mCoverOpened and mCoverType under the base mLock and steer the overridden wake, sleep, timeout,
 * nap and proximity decisions. When wise screen is supported, each user activity summary update
 * reschedules a task that broadcasts a command three seconds before the computed timeout.
 */
package com.android.server.power;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.hardware.SystemSensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Slog;

import com.android.internal.app.IAppOpsService;
import com.android.internal.app.IBatteryStats;
import com.android.internal.policy.impl.PhoneWindowManager;
import com.android.internal.policy.impl.keyguard.KeyguardServiceDelegate;
import com.android.internal.telephony.ITelephony;
import com.android.server.BatteryService;
import com.android.server.LightsService;
import com.android.server.TwilightService;
import com.android.server.am.ActivityManagerService;
import com.android.server.display.DisplayManagerService;
import com.android.server.dreams.DreamManagerService;
import com.lge.internal.R;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.SmartCoverManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

public class LGPowerManagerService extends PowerManagerService {
    private static final String ACTION_GET_NEXT_TIMEOUT_COMMAND = "com.lge.keepscreenon.KeepScreenOnService.getNextTime";
    private static final String ACTION_REQUEST_NEXT_TIMEOUT_COMMAND = "com.lge.keepscreenon.KeepScreenOnService.requestGetNextTime";
    private static final String ACTION_WISESCREEN_COMMAND = "com.lge.keepscreenon.KeepScreenOnService.COMMAND";
    private static final int COVERTYPE_CIRCLE = 3;
    private static final int COVERTYPE_COVER = 0;
    private static final int COVERTYPE_LOLLIPOP = 2;
    private static final int COVERTYPE_NONE = 5;
    private static final int COVERTYPE_VIEW = 1;
    private static final boolean DEBUG_SMART_COVER;
    private static final boolean DEBUG_WISE_SCREEN = false;
    private static final boolean NOTUSER_DEBUG;
    private static final String TAG = "LGPowerManagerService";
    private static final int WISESCREEN_TIME_MS = 3000;
    /**
     * Screen-off timeout used while a view cover is closed; it starts at 4000 ms and
     * LGReadConfigurationLocked raises it to 6000 ms when the circle cover resource is set, so it
     * is shared by all instances.
     */
    private static int DEFAULT_SCREEN_OFF_TIMEOUT_FOR_SMARTCOVER;
    /**
     * Built in init and sent by mEarlyIntentSend each time a sleep transition succeeds.
     */
    private Intent mEarlyScreenOff;
    private KeyguardServiceDelegate mKeyguardDelegate;
    private KnockOnPowerController mKnockOnPowerController;
    private LGPowerManagerHandler mLGPowerHandler;
    private LGSettingsObserver mLGSettingsObserver;
    private SmartCoverManager mSmartCover;
    private boolean mSupportWiseScreen;
    private int mWiseScreenEnable;
    /**
     * Last computed screen-off deadline in uptime milliseconds, reported by LGSendNextTimeoutTask;
     * it stays -1 until updateWiseScreenLocked sets it.
     */
    private long mNextTimeout;
    /**
     * Single instance so removeCallbacks can cancel the pending post before a new one is
     * scheduled.
     */
    private final LGWiseScreenTimeoutTask mWiseScreenTimeoutTask;
    private final LGSendNextTimeoutTask mSendNextTimeoutTask;
    /**
     * Starts open with type COVERTYPE_NONE, so no cover rule applies until the cover callback
     * reports otherwise.
     */
    private boolean mCoverOpened;
    private int mCoverType;
    private boolean mHDMIConnected;
    private boolean isTouchControlRunning;
    private boolean mSupportWirelessCharging;
    private int mWirelessChargingEnable;
    SmartCoverManager.CoverCallback mSmartCoverCallback;
    PhoneStateListener mPhoneStateListener;
    private Runnable mEarlyIntentSend;

    static {
        // Debug logging is on for every build type other than "user".
        NOTUSER_DEBUG = !Build.TYPE.equals("user");
        DEBUG_SMART_COVER = LGPowerManagerService.NOTUSER_DEBUG;
        LGPowerManagerService.DEFAULT_SCREEN_OFF_TIMEOUT_FOR_SMARTCOVER = 4000;
    }

    public LGPowerManagerService() {
        super();
        this.mSupportWiseScreen = false;
        this.mWiseScreenEnable = 0;
        this.mNextTimeout = -1L;
        this.mWiseScreenTimeoutTask = new LGWiseScreenTimeoutTask();
        this.mSendNextTimeoutTask = new LGSendNextTimeoutTask();
        // Defaults assume no cover, no HDMI and both features off until configuration and settings
        // are read in systemReady.
        this.mCoverOpened = true;
        this.mCoverType = COVERTYPE_NONE;
        this.mHDMIConnected = false;
        this.isTouchControlRunning = false;
        this.mSupportWirelessCharging = false;
        this.mWirelessChargingEnable = 0;
        // Cover callbacks update the state under mLock and then apply it through
        // updateCoverStateLocked, which does nothing until system-ready and boot-completed are
        // both set.
        this.mSmartCoverCallback = new SmartCoverManager.CoverCallback() {
            @Override
            public void onStateChanged(final int coverState) {
                synchronized (LGPowerManagerService.this.mLock) {
                    switch (coverState) {
                        // Only COVER_CLOSED counts as closed; any other reported state is treated
                        // as open.
                        case SmartCoverManager.COVER_CLOSED: {
                            LGPowerManagerService.this.mCoverOpened = false;
                            break;
                        }
                        default: {
                            LGPowerManagerService.this.mCoverOpened = true;
                            break;
                        }
                    }
                    LGPowerManagerService.this.updateCoverStateLocked();
                }
            }
            
            @Override
            public void onTypeChanged(final int coverType) {
                synchronized (LGPowerManagerService.this.mLock) {
                    // A repeated report of the same type is ignored, so the cover rules are not
                    // reapplied needlessly.
                    if (coverType != LGPowerManagerService.this.mCoverType) {
                        LGPowerManagerService.this.mCoverType = coverType;
                        LGPowerManagerService.this.updateCoverStateLocked();
                    }
                }
            }
        };
        this.mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(final int state, final String incomingNumber) {
                // Writes quick-charging mode 3 while a call is off hook and mode 4 for every other
                // call state.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    LGPowerManagerService.this.setQuickCharging(3);
                }
                else {
                    LGPowerManagerService.this.setQuickCharging(4);
                }
            }
        };
        // Runs on mLGPowerHandler, so the broadcast is sent outside the sleep path that posted it;
        // a failure is only logged.
        this.mEarlyIntentSend = new Runnable() {
            @Override
            public void run() {
                try {
                    LGPowerManagerService.this.mContext.sendBroadcast(LGPowerManagerService.this.mEarlyScreenOff);
                }
                catch (Exception e) {
                    Slog.e("LGPowerManagerService", "[updateScreenState] Exception to send early screen off intent");
                }
            }
        };
    }
    
    /**
     * Shared entry for settings changes and user switches; both simply reread every setting.
     */
    private void LGHandleSettingsChangedLocked() {
        this.LGUpdateSettingsUpdateLocked();
    }
    
    /**
     * Must run before LGUpdateSettingsUpdateLocked, because the wireless charging write there
     * depends on mSupportWirelessCharging.
     */
    private void LGReadConfigurationLocked() {
        if (this.mContext != null) {
            final Resources resources = this.mContext.getResources();
            this.mSupportWiseScreen = resources.getBoolean(R.bool.support_wisescreen);
            this.mSupportWirelessCharging = resources.getBoolean(R.bool.config_enable_wireless_charging);
            // Changes the static smart cover timeout, which getScreenOffTimeoutLocked reads for a
            // closed view cover.
            if (resources.getBoolean(R.bool.config_using_circle_cover)) {
                LGPowerManagerService.DEFAULT_SCREEN_OFF_TIMEOUT_FOR_SMARTCOVER = 6000;
            }
            Slog.i("LGPowerManagerService", "[WiseScreen] mSupportWiseScreen = " + this.mSupportWiseScreen);
            Slog.i("LGPowerManagerService", "mSupportWirelessCharging = " + this.mSupportWirelessCharging);
        }
    }
    
    /**
     * Registers the wise-screen request receiver and the user-switch receiver on the base
     * mHandler, the HDMI receiver on the main thread, and one observer on mLGPowerHandler for all
     * six watched settings.
     */
    private void LGSystemReadyInternalLocked() {
        if (this.mContext != null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addCategory("android.intent.category.DEFAULT");
            intentFilter.addAction("com.lge.keepscreenon.KeepScreenOnService.requestGetNextTime");
            this.mContext.registerReceiver(new LGWiseScreenReceiver(), intentFilter, null, this.mHandler);
            final IntentFilter userSwitchedFilter = new IntentFilter();
            userSwitchedFilter.addAction("android.intent.action.USER_SWITCHED");
            this.mContext.registerReceiver(new LGUserSwitchedReceiver(), userSwitchedFilter, null, this.mHandler);
            final IntentFilter hdmiFilter = new IntentFilter();
            hdmiFilter.addCategory("android.intent.category.DEFAULT");
            hdmiFilter.addAction("android.intent.action.HDMI_PLUGGED");
            this.mContext.registerReceiver(new HDMIReceiver(), hdmiFilter);
            final ContentResolver contentResolver = this.mContext.getContentResolver();
            // One observer serves every key below; any change leads to a full reread, not a
            // per-key update.
            this.mLGSettingsObserver = new LGSettingsObserver(this.mLGPowerHandler);
            contentResolver.registerContentObserver(Settings.System.getUriFor("keep_screen_on"), false, this.mLGSettingsObserver, UserHandle.USER_ALL);
            contentResolver.registerContentObserver(Settings.System.getUriFor("gesture_trun_screen_on"), false, this.mLGSettingsObserver, UserHandle.USER_ALL);
            contentResolver.registerContentObserver(Settings.Secure.getUriFor("KNOCKON_LOCK_SET"), false, this.mLGSettingsObserver, UserHandle.USER_ALL);
            contentResolver.registerContentObserver(Settings.Secure.getUriFor("KNOCKON_LENGTH_KEY"), false, this.mLGSettingsObserver, UserHandle.USER_ALL);
            contentResolver.registerContentObserver(Settings.Secure.getUriFor("KNOCKON_SAME_KEY"), false, this.mLGSettingsObserver, UserHandle.USER_ALL);
            contentResolver.registerContentObserver(Settings.System.getUriFor("power_save_wireless_charge"), false, this.mLGSettingsObserver, UserHandle.USER_ALL);
        }
    }
    
    /**
     * Reads the per-user values for the current user, pushes the wireless charging setting to
     * sysfs, refreshes knock-on settings, then marks settings dirty and recomputes the power
     * state.
     */
    private void LGUpdateSettingsUpdateLocked() {
        if (this.mContext != null) {
            final ContentResolver contentResolver = this.mContext.getContentResolver();
            // A missing value reads as 0, which leaves wise screen off.
            this.mWiseScreenEnable = Settings.System.getIntForUser(contentResolver, "keep_screen_on", 0, UserHandle.USER_CURRENT);
            Slog.i("LGPowerManagerService", "[WiseScreen] mWiseScreenEnable = " + this.mWiseScreenEnable);
            this.mWirelessChargingEnable = Settings.System.getIntForUser(contentResolver, "power_save_wireless_charge", 0, UserHandle.USER_CURRENT);
            Slog.i("LGPowerManagerService", "[WiseScreen] mWirelessChargingEnable = " + this.mWirelessChargingEnable);
            // The sysfs write happens only on devices whose resource enables wireless charging; 1
            // writes 1 and any other value writes 0.
            if (this.mSupportWirelessCharging) {
                if (this.mWirelessChargingEnable == 1) {
                    this.setWirelessCharging(1);
                }
                else {
                    this.setWirelessCharging(0);
                }
            }
            if (this.mKnockOnPowerController != null) {
                this.mKnockOnPowerController.updateSettings();
            }
            // Setting the dirty bit before updatePowerStateLocked makes the base recompute pass
            // settings-dependent state, including updateWiseScreenLocked through
            // updateUserActivitySummaryLocked.
            this.mDirty |= DIRTY_SETTINGS;
            this.updatePowerStateLocked();
        }
    }
    
    /**
     * Returns null when the window policy field cannot be read; systemReady then skips giving the
     * keyguard to the knock-on controller.
     */
    private KeyguardServiceDelegate getKeyguardServiceDelegate() {
        return (KeyguardServiceDelegate)this.getWindowPolicyField("mKeyguardDelegate");
    }
    
    /**
     * checkService does not wait for the service, so this returns null when the phone service is
     * not registered.
     */
    static ITelephony getTelephonyService() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }
    
    // Reads a private field of the window policy by reflection, falling back to its superclass.
    private Object getWindowPolicyField(final String fieldName) {
        final PhoneWindowManager policy = (PhoneWindowManager)this.mPolicy;
        try {
            Field field;
            // Looks first at fields declared on the policy's runtime class and then on its direct
            // superclass only; deeper ancestors are not searched.
            try {
                field = policy.getClass().getDeclaredField(fieldName);
            }
            catch (NoSuchFieldException e) {
                Slog.w("LGPowerManagerService", "no such field and so try again to find it !" + e);
                final Class<?> superclass = policy.getClass().getSuperclass();
                if (superclass != null) {
                    field = superclass.getDeclaredField(fieldName);
                }
                else {
                    field = null;
                }
            }
            // A found field is made accessible and read from mPolicy; every failure path logs and
            // yields null.
            if (field != null) {
                field.setAccessible(true);
                return field.get(this.mPolicy);
            }
        }
        catch (NoSuchFieldException e) {
            Slog.e("LGPowerManagerService", "there is no such field!" + e);
            return null;
        }
        catch (IllegalAccessException e) {
            Slog.e("LGPowerManagerService", "there is no such field:" + e);
            return null;
        }
        catch (IllegalArgumentException e) {
            Slog.e("LGPowerManagerService", "IllegalArgumentException:" + e);
            return null;
        }
        catch (Exception e) {
            Slog.e("LGPowerManagerService", "can't get keyguardservice" + e);
            return null;
        }
        Slog.w("LGPowerManagerService", "can't get field");
        return null;
    }
    
    /**
     * Reports false when the telephony service is absent or the remote call fails, so callers see
     * "not off hook" in both cases.
     */
    private boolean isOffhook() {
        boolean offhook = false;
        final ITelephony telephonyService = getTelephonyService();
        if (telephonyService != null) {
            try {
                offhook = telephonyService.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
            }
            catch (RemoteException e) {
                Slog.w("LGPowerManagerService", "ITelephony threw RemoteException", e);
            }
        }
        return offhook;
    }
    
    /**
     * Writes 1 to the touch node while a typed cover is closed and 0 otherwise; the value comes
     * only from updateCoverStateLocked.
     */
    private void setFilteringTouch(int mode) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter("/sys/devices/virtual/input/lge_touch/quick_cover_status"));
            bufferedWriter.write(String.valueOf(mode));
            Slog.d("LGPowerManagerService", "setFilteringTouch, Mode : " + mode);
        }
        catch (FileNotFoundException e) {
            // A missing node is logged only on non-user builds, so devices without it stay silent
            // in production.
            if (LGPowerManagerService.NOTUSER_DEBUG) {
                Slog.w("LGPowerManagerService", "setFilteringTouch, : " + e);
            }
        }
        catch (Exception e) {
            Slog.w("LGPowerManagerService", "setFilteringTouch, write : " + e);
        }
        finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                }
                catch (IOException e) {
                    Slog.w("LGPowerManagerService", "setFilteringTouch, close : " + e);
                }
            }
        }
    }
    
    /**
     * The existence check makes devices without the node skip the write silently; the mode values
     * come from the call listener and the wake and sleep paths.
     */
    private void setQuickCharging(final int mode) {
        BufferedWriter bufferedWriter = null;
        try {
            if (new File("/sys/module/qpnp_charger/parameters/quick_charging_state").exists()) {
                bufferedWriter = new BufferedWriter(new FileWriter("/sys/module/qpnp_charger/parameters/quick_charging_state"));
                bufferedWriter.write(String.valueOf(mode));
                Slog.d("LGPowerManagerService", "setQuickCharging Mode : " + mode);
            }
        }
        catch (Exception e) {
            Slog.w("LGPowerManagerService", "setQuickCharging write : " + e);
        }
        finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                }
                catch (IOException e) {
                    Slog.w("LGPowerManagerService", "setQuickCharging close : " + e);
                }
            }
        }
    }
    
    /**
     * Writes the given mode to the wireless supply node; any failure, including a missing node, is
     * logged and ignored.
     */
    private void setWirelessCharging(int mode) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter("/sys/class/power_supply/wireless/enabled"));
            bufferedWriter.write(String.valueOf(mode));
            Slog.d("LGPowerManagerService", "setWirelessCharging, Mode : " + mode);
        }
        catch (Exception e) {
            Slog.w("LGPowerManagerService", "setWirelessCharging, write : " + e);
        }
        finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                }
                catch (IOException e) {
                    Slog.w("LGPowerManagerService", "setWirelessCharging, close : " + e);
                }
            }
        }
    }
    
    private void updateCoverStateLocked() {
        // Cover events before system-ready and boot-completed are stored in the fields but not
        // acted on here.
        if (this.mSystemReady && this.mBootCompleted) {
            if (LGPowerManagerService.DEBUG_SMART_COVER) {
                Slog.i("LGPowerManagerService", "updateCoverStateLocked(), mCoverType=" + this.mCoverType + ", mCoverOpened=" + this.mCoverOpened);
            }
            // With COVERTYPE_NONE filtering is always 0; with any other type it follows the open
            // state.
            if (this.mCoverType != COVERTYPE_NONE) {
                if (this.mCoverOpened) {
                    this.setFilteringTouch(0);
                }
                else {
                    this.setFilteringTouch(1);
                }
            }
            else {
                this.setFilteringTouch(0);
            }
            if (this.mCoverOpened) {
                switch (this.mCoverType) {
                    case COVERTYPE_VIEW: {
                        // Reopening a view cover restores the screen-off animation from the user
                        // setting, default 1, which was forced to 0 on close.
                        this.mDisplayPowerController.mScreenOffAnimationMode = Settings.System.getIntForUser(this.mContext.getContentResolver(), "screen_off_effect_set", 1, UserHandle.USER_CURRENT);
                        break;
                    }
                }
                // Rereads the brightness mode so an automatic setting switched to manual on close
                // is restored, then wakes the device.
                this.mScreenBrightnessModeSetting = Settings.System.getIntForUser(this.mContext.getContentResolver(), "screen_brightness_mode", 0, UserHandle.USER_CURRENT);
                this.mDirty |= DIRTY_SETTINGS;
                this.wakeUp(SystemClock.uptimeMillis());
            }
            else {
                // Types other than cover and view, such as circle, trigger no sleep or wake here;
                // only the touch filtering and knock-on update apply.
                switch (this.mCoverType) {
                    case COVERTYPE_COVER: {
                        // Closing a plain cover puts the device to sleep with reason 1.
                        this.goToSleep(SystemClock.uptimeMillis(), 1);
                        break;
                    }
                    case COVERTYPE_VIEW: {
                        this.mDisplayPowerController.mScreenOffAnimationMode = 0;
                        // Automatic brightness is switched to manual only in memory, and touching
                        // mLastUserActivityTime restarts the user activity timer from now.
                        if (this.mScreenBrightnessModeSetting == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                            this.mScreenBrightnessModeSetting = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                            this.mDirty |= DIRTY_SETTINGS;
                            this.mLastUserActivityTime = SystemClock.uptimeMillis();
                        }
                        // A dream is ended with the no-update wake so that the single
                        // updatePowerStateLocked below applies all these changes together.
                        if (this.mDreamManager.isDreaming()) {
                            this.wakeUpNoUpdateLocked(SystemClock.uptimeMillis());
                        }
                        this.setKeyLed(false);
                        this.updatePowerStateLocked();
                        break;
                    }
                }
            }
            // The knock-on controller sees every cover change, whatever the type.
            if (this.mKnockOnPowerController != null) {
                this.mKnockOnPowerController.updateCoverState(this.mCoverOpened, this.mCoverType);
            }
        }
    }
    
    /**
     * Schedules mWiseScreenTimeoutTask relative to the screen-off deadline; runs only when
     * wakefulness, user activity or settings are dirty and the device is not asleep.
     */
    private void updateWiseScreenLocked(final long now, final int dirty) {
        if ((dirty & (DIRTY_WAKEFULNESS | DIRTY_USER_ACTIVITY | DIRTY_SETTINGS)) != 0x0 && this.mWakefulness != WAKEFULNESS_ASLEEP) {
            // Any pending task is cancelled first, so at most one is scheduled and a disabled
            // feature or non-bright summary leaves none.
            this.mLGPowerHandler.removeCallbacks(this.mWiseScreenTimeoutTask);
            // Scheduling happens only with the setting at 1 and the summary either
            // USER_ACTIVITY_SCREEN_BRIGHT or the value 4.
            if (this.mWiseScreenEnable == 1 && (this.mUserActivitySummary == USER_ACTIVITY_SCREEN_BRIGHT || this.mUserActivitySummary == 4)) {
                long nextTimeout = 0L;
                final int screenOffTimeoutLocked = this.getScreenOffTimeoutLocked();
                final int screenDimDurationLocked = this.getScreenDimDurationLocked(screenOffTimeoutLocked);
                boolean userActivityPending = false;
                if (this.mLastUserActivityTime >= this.mLastWakeTime) {
                    // Deadline from the bright period: with activity at 10000, timeout 30000 and
                    // dim duration 7000, nextTimeout = 10000 - 7000 + 30000 = 33000, and with now
                    // at 20000 that becomes mNextTimeout.
                    nextTimeout = this.mLastUserActivityTime - screenDimDurationLocked + screenOffTimeoutLocked;
                    if (now < nextTimeout) {
                        userActivityPending = true;
                        this.mNextTimeout = nextTimeout;
                    }
                    else {
                        // Once the bright part has passed, the deadline becomes last activity plus
                        // the full timeout, but mNextTimeout keeps its earlier value.
                        nextTimeout = this.mLastUserActivityTime + screenOffTimeoutLocked;
                        if (now < nextTimeout) {
                            userActivityPending = true;
                        }
                    }
                }
                // Without pending activity, activity that did not change the lights sets the
                // deadline; if no branch applies nextTimeout stays 0 and the task is posted almost
                // at once.
                if (!userActivityPending && this.mLastUserActivityTimeNoChangeLights >= this.mLastWakeTime) {
                    nextTimeout = this.mLastUserActivityTimeNoChangeLights + screenOffTimeoutLocked;
                    this.mNextTimeout = nextTimeout;
                }
                // Fire the wise screen check 3 seconds before the timeout, or right away if that is already past.
                if (SystemClock.uptimeMillis() >= nextTimeout - 3000L) {
                    // The 100 ms delay covers a deadline already within three seconds; for the
                    // 33000 example the task otherwise runs at 30000.
                    this.mLGPowerHandler.postAtTime(this.mWiseScreenTimeoutTask, SystemClock.uptimeMillis() + 100L);
                }
                else {
                    this.mLGPowerHandler.postAtTime(this.mWiseScreenTimeoutTask, nextTimeout - 3000L);
                }
            }
        }
    }
    
    /**
     * A closed view cover uses a window manager override if one is set, otherwise the smart cover
     * default capped by a device admin limit; other cases defer to the base.
     */
    @Override
    protected int getScreenOffTimeoutLocked() {
        int timeout;
        if (!this.mCoverOpened && this.mCoverType == COVERTYPE_VIEW) {
            if (this.mUserActivityTimeoutOverrideFromWindowManager >= 0L) {
                timeout = (int)this.mUserActivityTimeoutOverrideFromWindowManager;
            }
            else {
                int min = LGPowerManagerService.DEFAULT_SCREEN_OFF_TIMEOUT_FOR_SMARTCOVER;
                // A negative admin value or Integer.MAX_VALUE means no cap: with an admin limit of
                // 3000 the timeout is min(4000, 3000) = 3000, otherwise it stays 4000, or 6000
                // with the circle resource.
                if (this.mMaximumScreenOffTimeoutFromDeviceAdmin >= 0 && this.mMaximumScreenOffTimeoutFromDeviceAdmin < Integer.MAX_VALUE) {
                    min = Math.min(min, this.mMaximumScreenOffTimeoutFromDeviceAdmin);
                }
                timeout = min;
            }
        }
        else {
            timeout = super.getScreenOffTimeoutLocked();
        }
        return timeout;
    }
    
    /**
     * Logs the calling process on non-user builds before delegating.
     */
    @Override
    public void goToSleep(final long eventTime, final int reason) {
        if (LGPowerManagerService.NOTUSER_DEBUG) {
            Slog.i("LGPowerManagerService", "goToSleep by PID " + Binder.getCallingPid());
        }
        super.goToSleep(eventTime, reason);
    }
    
    /**
     * Side effects run only when the base reports that the device actually went to sleep.
     */
    @Override
    protected boolean goToSleepNoUpdateLocked(final long eventTime, final int reason) {
        final boolean goToSleepNoUpdateLocked = super.goToSleepNoUpdateLocked(eventTime, reason);
        if (goToSleepNoUpdateLocked) {
            // Removing before posting keeps at most one early screen-off broadcast queued.
            this.mLGPowerHandler.removeCallbacks(this.mEarlyIntentSend);
            this.mLGPowerHandler.post(this.mEarlyIntentSend);
        }
        if (goToSleepNoUpdateLocked && this.mKnockOnPowerController != null) {
            this.mKnockOnPowerController.updateScreenState(false);
        }
        if (this.mSupportWiseScreen && goToSleepNoUpdateLocked) {
            this.mLGPowerHandler.removeCallbacks(this.mWiseScreenTimeoutTask);
        }
        if (goToSleepNoUpdateLocked) {
            this.setQuickCharging(2);
        }
        return goToSleepNoUpdateLocked;
    }
    
    /**
     * The cover callback is registered only after boot, so no cover event reaches this class
     * earlier.
     */
    @Override
    protected void handleBootCompletedLocked() {
        super.handleBootCompletedLocked();
        // Registration fails if the service is unavailable or rejects the callback; both cases
        // only log, and the cover stays at its open, no-type default.
        if ((this.mSmartCover = (SmartCoverManager)new LGContext(this.mContext).getLGSystemService("smartcover")) != null && this.mSmartCover.registerCallback(this.mSmartCoverCallback)) {
            if (LGPowerManagerService.DEBUG_SMART_COVER) {
                Slog.d("LGPowerManagerService", "register CoverCallback");
            }
        }
        else if (LGPowerManagerService.DEBUG_SMART_COVER) {
            Slog.d("LGPowerManagerService", "Can't register CoverCallback");
        }
    }
    
    /**
     * The base creates mHandlerThread; the private handler shares its looper, so tasks posted on
     * either run on the same thread.
     */
    @Override
    public void init(final Context context, final LightsService lightsService, final ActivityManagerService activityManagerService, final BatteryService batteryService, final IBatteryStats batteryStats, final IAppOpsService appOpsService, final DisplayManagerService displayManagerService) {
        super.init(context, lightsService, activityManagerService, batteryService, batteryStats, appOpsService, displayManagerService);
        // Without the base thread neither the handler nor the early intent is created, and later
        // code posting to mLGPowerHandler or sending mEarlyScreenOff depends on both.
        if (this.mHandlerThread != null) {
            this.mLGPowerHandler = new LGPowerManagerHandler(this.mHandlerThread.getLooper());
            this.mEarlyScreenOff = new Intent("com.lge.android.intent.action.EARLY_SCREEN_OFF");
            // The broadcast reaches only registered receivers and is delivered at foreground
            // priority.
            this.mEarlyScreenOff.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY | Intent.FLAG_RECEIVER_FOREGROUND);
        }
    }
    
    /**
     * A closed view cover never allows napping; otherwise the result follows the dream-on-sleep
     * setting while powered or the dream-on-dock setting while docked.
     */
    protected boolean shouldNapAtBedTimeLocked() {
        if (this.mCoverType == COVERTYPE_VIEW && !this.mCoverOpened) {
            if (LGPowerManagerService.DEBUG_SMART_COVER) {
                Slog.i("LGPowerManagerService", "window cover closed.. ignore request for napping..");
            }
            return false;
        }
        return (this.mDreamsActivateOnSleepSetting && this.mIsPowered) || (this.mDreamsActivateOnDockSetting && this.mDockState != 0);
    }
    
    /**
     * A closed view cover disables proximity sensor use; otherwise the base decides.
     */
    @Override
    protected boolean shouldUseProximitySensorLocked() {
        if (this.mCoverType == COVERTYPE_VIEW && !this.mCoverOpened) {
            if (LGPowerManagerService.DEBUG_SMART_COVER) {
                Slog.i("LGPowerManagerService", "window cover closed.. ignore proximity sensor..");
            }
            return false;
        }
        return super.shouldUseProximitySensorLocked();
    }
    
    /**
     * The veto applies only to a change from powered to unpowered whose old plug type was USB or
     * AC while ro.factorytest equals "2"; every other case is left to the base.
     */
    @Override
    protected boolean shouldWakeUpWhenPluggedOrUnpluggedLocked(final boolean wasPowered, final int oldPlugType, final boolean dockedOnWirelessCharger) {
        // In factory test mode, plugging in AC or USB does not wake the device.
        return (wasPowered && !this.mIsPowered && (oldPlugType == BatteryManager.BATTERY_PLUGGED_USB || oldPlugType == BatteryManager.BATTERY_PLUGGED_AC) && SystemProperties.get("ro.factorytest").equals("2")) ? false : super.shouldWakeUpWhenPluggedOrUnpluggedLocked(wasPowered, oldPlugType, dockedOnWirelessCharger);
    }
    
    /**
     * Holds mLock throughout, so the settings load and receiver registration finish before cover
     * or settings callbacks can take the lock.
     */
    @Override
    public void systemReady(final TwilightService twilightService, final DreamManagerService dreamManagerService) {
        synchronized (this.mLock) {
            super.systemReady(twilightService, dreamManagerService);
            // Created on the private handler's looper, which exists only if init found the base
            // handler thread.
            this.mKnockOnPowerController = new KnockOnPowerController(this.mContext, this.mLGPowerHandler.getLooper(), new SystemSensorManager(this.mContext, this.mLGPowerHandler.getLooper()));
            // Configuration, then receivers, then settings: the settings load needs the controller
            // and the wireless charging flag to exist already.
            this.LGReadConfigurationLocked();
            this.LGSystemReadyInternalLocked();
            this.LGUpdateSettingsUpdateLocked();
            // Read by reflection from the window policy; without it the knock-on controller gets
            // no keyguard.
            this.mKeyguardDelegate = this.getKeyguardServiceDelegate();
            if (this.mKeyguardDelegate == null) {
                Slog.e("LGPowerManagerService", "can't get keyguardservice!");
            }
            else if (this.mKnockOnPowerController != null) {
                this.mKnockOnPowerController.setKeyguard(this.mKeyguardDelegate);
            }
            ((TelephonyManager)this.mContext.getSystemService("phone")).listen(this.mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    
    /**
     * The base computes the activity summary first, and the wise-screen schedule is then derived
     * from it.
     */
    @Override
    protected void updateUserActivitySummaryLocked(final long now, final int dirty) {
        super.updateUserActivitySummaryLocked(now, dirty);
        if (this.mSupportWiseScreen) {
            this.updateWiseScreenLocked(now, dirty);
        }
    }
    
    /**
     * Logs the calling process on non-user builds before delegating.
     */
    @Override
    public void wakeUp(final long eventTime) {
        if (LGPowerManagerService.NOTUSER_DEBUG) {
            Slog.i("LGPowerManagerService", "wakeUp by PID " + Binder.getCallingPid());
        }
        super.wakeUp(eventTime);
    }
    
    /**
     * Applies cover rules before the base wake; a refused wake returns false, so no knock-on
     * update or charging write follows.
     */
    @Override
    protected boolean wakeUpNoUpdateLocked(final long eventTime) {
        // While a plain cover is closed, every wake request is refused.
        if (this.mCoverType == COVERTYPE_COVER && !this.mCoverOpened) {
            if (LGPowerManagerService.DEBUG_SMART_COVER) {
                Slog.i("LGPowerManagerService", "quick cover closed.. ignore request for waking up");
            }
            return false;
        }
        // A closed view cover clears mProximityPositive on every wake request and refuses the wake
        // when dirty bit 0x200 is set.
        if (this.mCoverType == COVERTYPE_VIEW && !this.mCoverOpened) {
            this.mProximityPositive = false;
            if ((this.mDirty & 0x200) != 0x0) {
                if (LGPowerManagerService.DEBUG_SMART_COVER) {
                    Slog.i("LGPowerManagerService", "window cover closed.. ignore waking up by proxmity positive");
                }
                return false;
            }
        }
        // On success the knock-on controller is told the screen is on and quick-charging mode 1 is
        // written.
        final boolean wakeUpNoUpdateLocked = super.wakeUpNoUpdateLocked(eventTime);
        if (wakeUpNoUpdateLocked && this.mKnockOnPowerController != null) {
            this.mKnockOnPowerController.updateScreenState(true);
        }
        if (wakeUpNoUpdateLocked) {
            this.setQuickCharging(1);
        }
        return wakeUpNoUpdateLocked;
    }
    
    /**
     * Registered without a handler, so onReceive runs on the main thread and takes mLock itself.
     */
    private final class HDMIReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            synchronized (LGPowerManagerService.this.mLock) {
                if (intent.getAction().equals("android.intent.action.HDMI_PLUGGED")) {
                    // A missing state extra reads as disconnected.
                    LGPowerManagerService.this.mHDMIConnected = intent.getBooleanExtra("state", false);
                    // Both plugging and unplugging wake a sleeping device; when awake, only the
                    // stored flag changes.
                    if (LGPowerManagerService.this.mWakefulness == WAKEFULNESS_ASLEEP) {
                        Slog.i("LGPowerManagerService", "HDMI connection" + LGPowerManagerService.this.mHDMIConnected);
                        LGPowerManagerService.this.wakeUp(SystemClock.uptimeMillis());
                    }
                }
            }
        }
    }
    
    /**
     * Runs on the base handler thread's looper and carries the wise-screen tasks, the early
     * screen-off broadcast and the settings observer callbacks.
     */
    private final class LGPowerManagerHandler extends Handler
    {
        public LGPowerManagerHandler(final Looper looper) {
            // Passing true makes the handler's messages asynchronous.
            super(looper, null, true);
        }
    }
    
    /**
     * Reports mNextTimeout to the current user only while the setting is 1; the value is -1 if no
     * deadline has been computed yet.
     */
    private class LGSendNextTimeoutTask implements Runnable
    {
        @Override
        public void run() {
            if (LGPowerManagerService.this.mWiseScreenEnable == 1) {
                final Intent intent = new Intent("com.lge.keepscreenon.KeepScreenOnService.getNextTime");
                intent.putExtra("nextTime", LGPowerManagerService.this.mNextTimeout);
                LGPowerManagerService.this.mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
                Slog.i("LGPowerManagerService", "[WiseScreen] GET_NEXT_TIMEOUT Broadcast...");
            }
        }
    }
    
    /**
     * Any watched key triggers a full reread under mLock; the uri is not examined.
     */
    private final class LGSettingsObserver extends ContentObserver
    {
        public LGSettingsObserver(final Handler handler) {
            super(handler);
        }
        
        @Override
        public void onChange(final boolean selfChange, final Uri uri) {
            synchronized (LGPowerManagerService.this.mLock) {
                LGPowerManagerService.this.LGHandleSettingsChangedLocked();
            }
        }
    }
    
    /**
     * Rereads all settings on user switch, because every value is read for
     * UserHandle.USER_CURRENT.
     */
    private final class LGUserSwitchedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            synchronized (LGPowerManagerService.this.mLock) {
                LGPowerManagerService.this.LGHandleSettingsChangedLocked();
            }
        }
    }
    
    /**
     * Requests are ignored unless the wise-screen resource is set; removing before posting
     * coalesces repeated requests into one reply.
     */
    private final class LGWiseScreenReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.lge.keepscreenon.KeepScreenOnService.requestGetNextTime") && LGPowerManagerService.this.mSupportWiseScreen) {
                Slog.i("LGPowerManagerService", "[WiseScreen] REQUEST_NEXT_TIMEOUT received...");
                LGPowerManagerService.this.mLGPowerHandler.removeCallbacks(LGPowerManagerService.this.mSendNextTimeoutTask);
                LGPowerManagerService.this.mLGPowerHandler.post(LGPowerManagerService.this.mSendNextTimeoutTask);
            }
        }
    }
    
    /**
     * Checks state under mLock but sends the broadcast after releasing it.
     */
    private class LGWiseScreenTimeoutTask implements Runnable
    {
        @Override
        public void run() {
            boolean sendCommand = false;
            synchronized (LGPowerManagerService.this.mLock) {
                Slog.i("LGPowerManagerService", "[WiseScreen] mBootCompleted = " + LGPowerManagerService.this.mBootCompleted + " mWakefulness = " + LGPowerManagerService.this.mWakefulness);
                // A command is sent only after boot, while awake, and while wake lock summary bit
                // 0x2 is clear.
                if (LGPowerManagerService.this.mBootCompleted && LGPowerManagerService.this.mWakefulness != WAKEFULNESS_ASLEEP && (LGPowerManagerService.this.mWakeLockSummary & 0x2) == 0x0) {
                    sendCommand = true;
                }
            }
            // The command broadcast carries command value 1 and goes to all users.
            if (sendCommand) {
                final Intent intent = new Intent("com.lge.keepscreenon.KeepScreenOnService.COMMAND");
                intent.putExtra("command", 1);
                LGPowerManagerService.this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
                Slog.i("LGPowerManagerService", "[WiseScreen] ACTION_WISESCREEN_COMMAND Broadcast...");
            }
        }
    }
}
