package com.android.internal.policy.impl;
import android.app.ActivityManagerNative;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;
import android.widget.Toast;

import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.telephony.ITelephony;
import com.android.server.IStatusBarServiceEx;
import com.lge.internal.R;
import com.lge.systemservice.core.VolumeVibratorManager;
import com.lge.telephony.msim.LGMSimTelephonyManager;

public class PhoneWindowManagerEx extends PhoneWindowManager{
    private static final boolean NOTUSER_DEBUG = !Build.TYPE.equals("user");
    private PowerManager.WakeLock mVolumeLongKeyWakeLock;
    VolumeVibratorManager mVolumeVibrator;
    boolean mRearSideKeyEnable = false;
    Toast nExptToast = null;
    boolean mFourthKeySharing = false;
    boolean mKeyException = true;
    WindowManagerPolicy.WindowState mKeyExceptionWinState = null;
    private static final int CANCEL_KEY_REARKEY = 7;
    private int mVolumeDownLongKeyCancelReason = 0;
    private int mVolumeUpLongKeyCancelReason = 0;
    private boolean mProximityNear = false;
    private boolean mLightCovered = false;
    private String mShakingPkg = null;
    private String mShakingClass = null;
    private boolean mShakingEnabled = false;
    private int mShakingMode = 0;
    private IStatusBarServiceEx mStatusBarServiceEx = null;

    private boolean mHWKeyControlMode = false;
    private boolean mEccMode = false;

    private int mTouchCrackMode = 0;
    private int mQuickBTNAnswserMode = 0;
    Handler mLgeHandler;
    LgeInputEventMonitor mLgeInputEventMonitor;
    private boolean mAccelSensorNotSupported = false;
    private boolean mHasEmotionalLed = false;

    private final Runnable mVolumeUpLongPress = new Runnable() {
        public void run() {
            if (!mEccMode) {
                if (mRearSideKeyEnable) {
                    setSensorEnabled(false);
                    // Near proximity together with a covered light sensor is treated as a pocket
                    // press and the long-press action is dropped, unless the view cover is closed.
                    // One sensor alone does not block the action.
                    if (mProximityNear && mLightCovered) {
                        if (!mViewCoverClosed) {
                            Log.i("PhoneWindowManagerEx", "HW_SENSOR : [Key_Exception] No use LongVolumeUp action");
                            cancelPendingVolumeLongKeyAction(24, CANCEL_KEY_REARKEY);
                            if (mVolumeLongKeyWakeLock.isHeld()) {
                                mVolumeLongKeyWakeLock.release();
                                return;
                            }
                            return;
                        }
                    }
                }
                Slog.d("PhoneWindowManagerEx", "volumeUpLongPress triggered!");
                performHapticFeedbackLw(null, 0, true);
                // Notifies the activity manager of wake-up before launching while the screen is
                // off. A RemoteException is ignored and the launch still proceeds.
                if (!mPowerManager.isScreenOn()) {
                    try {
                        ActivityManagerNative.getDefault().wakingUp();
                    } catch (RemoteException e) {
                    }
                }
                launchVolumeUpLongPressAction();
            }
        }
    };

    /**
     * Same flow as the volume-up runnable but for volume down, with key code 25 and its own cancel
     * reason.
     */
    private final Runnable mVolumeDownLongPress = new Runnable() {
        public void run() {
            if (!mEccMode) {
                if (mRearSideKeyEnable) {
                    setSensorEnabled(false);
                    if (mProximityNear && mLightCovered) {
                        if (!mViewCoverClosed) {
                            Log.i("PhoneWindowManagerEx", "HW_SENSOR : [Key_Exception] No use LongVolumeDown action");
                            cancelPendingVolumeLongKeyAction(25, CANCEL_KEY_REARKEY);
                            if (mVolumeLongKeyWakeLock.isHeld()) {
                                mVolumeLongKeyWakeLock.release();
                                return;
                            }
                            return;
                        }
                    }
                }
                Slog.d("PhoneWindowManagerEx", "volumeDownLongPress triggered!");
                performHapticFeedbackLw(null, 0, true);
                if (!mPowerManager.isScreenOn()) {
                    try {
                        ActivityManagerNative.getDefault().wakingUp();
                    } catch (RemoteException e) {
                    }
                }
                launchVolumeDownLongPressAction();
            }
        }
    };

    /**
     * Acts only while mTouchCrackMode is 0. It is set to 1 and written to the property as "1"
     * before the launch, so repeated CRACK events do not start the settings screen again, even if
     * that launch fails.
     */
    private UEventObserver mTouchCrackModeObserver = new UEventObserver() {
        public void onUEvent(UEvent event) {
            if ("CRACK".equals(event.get("TOUCH_WINDOW_STATE"))) {
                Log.d("PhoneWindowManagerEx", "mTouchCrackModeObserver : " + event);
                if (mTouchCrackMode == 0) {
                    Log.d("PhoneWindowManagerEx", "launch TouchCrackSettingsActivity");
                    mTouchCrackMode = 1;
                    SystemProperties.set("sys.lge.touchcrack_mode", mTouchCrackMode + "");
                    mHWKeyControlMode = true;
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.android.settings", "com.android.settings.lge.TouchCrackSettingsActivity");
                        mContext.startActivityAsUser(intent, UserHandle.CURRENT);
                    } catch (ActivityNotFoundException e) {
                        Log.d("PhoneWindowManagerEx", "mTouchCrackModeObserver Exception : " + e);
                    }
                }
            }
        }
    };

    BroadcastReceiver mQucikBTNAnswerSettingReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lge.phone.action.QUICK_BUTTON_SETTING")) {
                // Falls back to 0 when the extra is absent.
                mQuickBTNAnswserMode = intent.getIntExtra("com.lge.phone.extra.QUICK_BUTTON_SETTING_VALUE", 0);
                Log.d("PhoneWindowManagerEx", " Intent  com.lge.phone.extra.QUICK_BUTTON_SETTING_VALUE = " + mQuickBTNAnswserMode);
            }
        }
    };
    /**
     * The pending power long-press is removed first so ending the call does not also run the
     * long-press action. The user activity call keeps the screen from timing out right after the
     * call ends.
     */
    private final Runnable endCallByPowerKey = new Runnable() {
        public void run() {
            mHandler.removeCallbacks(mPowerLongPress);
            ITelephony telephonyService = getTelephonyService();
            if (telephonyService != null) {
                try {
                    telephonyService.endCall();
                    long eventTime = SystemClock.uptimeMillis();
                    mPowerManager.userActivity(eventTime, false);
                } catch (RemoteException ex) {
                    Log.w("PhoneWindowManagerEx", "ITelephony threw RemoteException", ex);
                }
            }
        }
    };

    /**
     * Forces sleep only when both sensors read near and covered, and only while the volume
     * long-key wake lock is not held, so a pending volume long-press is not cut off by this
     * power-key path.
     */
    Runnable mForcedGoToSleep = new Runnable() {
        public void run() {
            setSensorEnabled(false);
            long now = SystemClock.uptimeMillis();
            if (mProximityNear && mLightCovered) {
                if (!mVolumeLongKeyWakeLock.isHeld()) {
                    Slog.i("PhoneWindowManagerEx", "HW_SENSOR : [Key_Exception] If pressed in darkness like In pocket, turn off PowerKeyPress.");
                    mPowerManager.goToSleep(now);
                }
            }
        }
    };

    private final SensorEventListener mProximitySensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // Any value above 0 means far. During an auto test run, near readings are ignored, so
            // the flag can only be cleared and a pocket is never detected.
            if (event.values[0] > 0.0f) {
                mProximityNear = false;
            } else if (!SystemProperties.getBoolean("sys.allautotest.run", false)) {
                mProximityNear = true;
            }
        }
    };

    private final SensorEventListener mLightSensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // Readings at or below 4.0 count as covered. As with proximity, auto test runs can
            // only clear the flag.
            if (event.values[0] > 4.0f) {
                mLightCovered = false;
            } else if (!SystemProperties.getBoolean("sys.allautotest.run", false)) {
                mLightCovered = true;
            }
        }
    };

    /**
     * Only gestures 3 and 4 trigger, and only when shaking is enabled in mode 1 with the screen
     * on.
     */
    private final SensorEventListener mBasicGestureSensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accurcy) {
        }

        public void onSensorChanged(SensorEvent event) {
            float gesture = event.values[0];
            Slog.d("PhoneWindowManagerEx", "HW_SENSOR : BasicGestureSensor = mBasicGestureSensor gesture : " + gesture);
            // prevent shaking gesture in factory mode
            if (!SystemProperties.get("ro.factorytest", "0").equals("2")) {
                // prevent shaking gesture in auto test
                if (!SystemProperties.get("sys.allautotest.run", "false").equals("true")) {
                    if (mShakingEnabled && mShakingMode == 1 && mPowerManager.isScreenOn()) {
                        if (((gesture == 3) || (gesture == 4))) {
                            if (NOTUSER_DEBUG) {
                                Log.i("ShakingGesture", mShakingPkg + " " + mShakingClass);
                            }
                            mVolumeVibrator.vibrate(300, mVolumeVibrator.getVibrateVolume(2));
                            excuteQuickMemoHotKey(mShakingPkg, mShakingClass);
                        }
                    }
                }
            }
        }
    };

    /**
     * Basic sensors run only while the screen is on.
     */
    BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                setBasicSensorEnabled(true);
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                setBasicSensorEnabled(false);
            }
        }
    };

    private boolean mSplitWindowDisabled = false;
    /**
     * A missing extra resets the flag to false, and a null action is ignored.
     */
    BroadcastReceiver mSplitWindowDisabledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("com.lge.android.intent.action.MINIVIEW_SETTINGS_CHANGED")) {
                if (intent.hasExtra("com.lge.intent.extra.MINIVIEW_ALIVE")) {
                    mSplitWindowDisabled = intent.getBooleanExtra("com.lge.intent.extra.MINIVIEW_ALIVE", false);
                } else {
                    mSplitWindowDisabled = false;
                }
            }
        }
    };

    BroadcastReceiver mKnockCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Failed knock codes vibrate only on devices without the emotional LED and only after
            // boot has finished. A missing type extra defaults to 1, which does nothing.
            if (!mHasEmotionalLed && mSystemBooted && action != null && action.equals("com.lge.android.intent.action.ACTION_KNOCK_ON")) {

                int type = intent.getIntExtra("com.lge.intent.extra.LPWG_TYPE", 1);
                boolean result = intent.getBooleanExtra("com.lge.intent.extra.LPWG_RESULT", false);

                // failed knock code attempt
                if (type == 2) {
                    if (!result) {
                        PowerManager.WakeLock wl = mPowerManager.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK, "KnockCoceReceiver");
                        // Not reference counted, so repeated failed attempts do not stack
                        // acquires; each one just keeps the CPU awake for up to 1000 ms while the
                        // posted haptic feedback runs.
                        wl.setReferenceCounted(false);
                        wl.acquire(1000); // 1 sec

                        mLgeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                performHapticFeedbackLw(null, 0, true);
                            }
                        });
                    }
                }
            }
        }
    };

    private int mStatusBarRes = 0;
    private int mNavigationBarRes = 0;
    private String mPackageName = null;
    /**
     * Reads the package and resource fields when it runs, so the latest values posted win. A
     * RemoteException drops the cached service reference.
     */
    private final Runnable mSystemUiBackgroundChangedRunnable = new Runnable() {
        public void run() {
            try {
                IStatusBarServiceEx statusbar = getStatusBarServiceEx();
                if (statusbar != null) {
                    statusbar.setSystemUiBackground(mPackageName, mStatusBarRes, mNavigationBarRes);
                }
            } catch (RemoteException e) {
                mStatusBarServiceEx = null;
            }
        }
    };

    /**
     * The toast is built once and reused, so repeated runs re-show the same toast instead of
     * stacking new ones.
     */
    private Runnable mToastIsVMwareRunning = new Runnable() {
        private Toast toast = null;

        @Override
        public void run() {
            if (toast == null) {
                String str = mContext.getString(R.string.sp_lgmdm_blockscreencapture_NORMAL);
                toast = Toast.makeText(mContext, str,
                        Toast.LENGTH_SHORT);
            }
            toast.show();
        };
    };

    /**
     * Returns null when the service is not registered, so callers must check.
     */
    static IPowerManager getPowerManager() {
        IPowerManager service = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));

        if (service == null) {
            Log.w("PhoneWindowManagerEx", "Unable to find IPowerManager interface.");
        }
        return service;
    }

    private void cancelPending112AppChordAction() {
        mHandler.removeCallbacks(m112AppChordLongPress);
    }

    private void cancelPendingQuickClipChordAction() {
        this.mHandler.removeCallbacks(this.mQuickClipChordLongPress);
    }

    /**
     * Key code 24 is volume up and 25 is volume down; any other code is ignored. Both keys share
     * one wake lock, so cancelling either releases it and turns the sensors off.
     */
    private void cancelPendingVolumeLongKeyAction(int keyCode, int cancelReason) {
        Slog.d("PhoneWindowManagerEx", "cancelPendingVolumeLongKeyAction:cancelReason=" + cancelReason);
        switch (keyCode) {
            case 24:
                mVolumeUpLongKeyCancelReason = cancelReason;
                this.mHandler.removeCallbacks(this.mVolumeUpLongPress);
                setSensorEnabled(false);
                if (mVolumeLongKeyWakeLock.isHeld()) {
                    mVolumeLongKeyWakeLock.release();
                    return;
                }
                return;
            case 25:
                mVolumeDownLongKeyCancelReason = cancelReason;
                this.mHandler.removeCallbacks(this.mVolumeDownLongPress);
                setSensorEnabled(false);
                if (mVolumeLongKeyWakeLock.isHeld()) {
                    mVolumeLongKeyWakeLock.release();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Safe to call repeatedly; it unregisters only if a monitor exists.
     */
    private void disableLgeInputEventMonitor() {
        if (this.mLgeInputEventMonitor != null) {
            this.mWindowManagerFuncs.unregisterPointerEventListener(this.mLgeInputEventMonitor);
            this.mLgeInputEventMonitor = null;
        }
    }

    private void dismissKeyguardOnNextActivity() {
        try {
            ActivityManagerNative.getDefault().dismissKeyguardOnNextActivity();
        } catch (RemoteException e) {
            Log.w("PhoneWindowManagerEx", "can't dismiss keyguard on launch");
        }
    }

    /**
     * Registers a monitor only once, however often it is called.
     */
    private void enableLgeInputEventMonitor() {
        if (this.mLgeInputEventMonitor == null) {
            this.mLgeInputEventMonitor = new LgeInputEventMonitor();
            this.mWindowManagerFuncs.registerPointerEventListener(this.mLgeInputEventMonitor);
        }
    }

    /**
     * The guide dialog is shown whenever the first-Q-button setting is unset, even when
     * packageName is null or "none" and nothing is launched.
     */
    private void excuteQuickMemoHotKey(String packageName, String className) {
        String SETUP_WIZARD_FIRST_QBUTTON_ACTION_KEY = "first_q_button";
        boolean isAirplaneModeOn = Settings.Global.getInt(this.mContext.getContentResolver(), "airplane_mode_on", 0) != 0;
        String isqbuttonfirst = Settings.Secure.getStringForUser(this.mContext.getContentResolver(), SETUP_WIZARD_FIRST_QBUTTON_ACTION_KEY, UserHandle.USER_CURRENT);
        boolean result;
        if (isqbuttonfirst == null) {
            result = true;
        } else {
            result = false;
        }
        // matches() treats its argument as a regular expression that must cover the whole string.
        if (packageName != null && !packageName.matches("none")) {
            if (mAccelSensorNotSupported && packageName.matches("rotate_switch")) {
                switchRotationMode();
            } else if (mFourthKeySharing && packageName.matches("sim_switch")) {
                // The SIM switch key does nothing while airplane mode is on.
                if (!isAirplaneModeOn) {
                    excuteSimSwitchKey();
                }
            } else if (packageName.matches("com.lge.QuickClip")) {
                toggleQuickClipFromHotKey();
            } else if (packageName.matches("com.lge.pa")) {
                excuteQuickVoice();
            } else if (packageName.matches("com.android.settings") && (className.matches("com.lge.settings.HOTKEY_SETTINGS") || className.matches("com.android.settings.Settings"))) {
                Intent intent = new Intent();
                if (className.matches("com.lge.settings.HOTKEY_SETTINGS")) {
                    intent.setAction("com.lge.settings.HOTKEY_SETTINGS");
                } else if (className.matches("com.android.settings.Settings")) {
                    intent.setAction("android.settings.SETTINGS");
                }
                intent.addFlags(807403520);
                try {
                    // Panels are collapsed before the launch. A RemoteException drops the cached
                    // service reference so it is looked up again next time.
                    IStatusBarService statusbar = getStatusBarService();
                    if (statusbar != null) {
                        statusbar.collapsePanels();
                    }
                } catch (RemoteException e) {
                    this.mStatusBarService = null;
                }
                try {
                    mContext.startActivityAsUser(intent, UserHandle.CURRENT);
                } catch (ActivityNotFoundException ex) {
                    Slog.w("PhoneWindowManagerEx", "Dropping application Settings launch because the activity to which it is registered was not found: " + ", package=" + packageName, ex);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.addFlags(807403520);
                intent.setComponent(new ComponentName(packageName, className));
                try {
                    IStatusBarService statusbar = getStatusBarService();
                    if (statusbar != null) {
                        statusbar.collapsePanels();
                    }
                } catch (RemoteException e) {
                    this.mStatusBarService = null;
                }
                try {
                    mContext.startActivityAsUser(intent, UserHandle.CURRENT);
                } catch (ActivityNotFoundException ex) {
                    Slog.w("PhoneWindowManagerEx", "Dropping application QuickMemo key launch because the activity to which it is registered was not found: " + ", package=" + packageName, ex);
                }
            }
        }
        if (result) {
            showQButtonGuideDialog();
        }
    }

    private void excuteQuickVoice() {
        // When key exceptions are enabled and the tracked window has this private flag set, the
        // quick voice launch is skipped.
        if (mKeyException) {
            WindowManager.LayoutParams attrs;
            if (this.mKeyExceptionWinState != null) {
                attrs = this.mKeyExceptionWinState.getAttrs();
            } else {
                attrs = null;
            }
            if (attrs != null && (attrs.privateFlags & 268435456) != 0) {
                return;
            }
        }
        String storageState = Environment.getExternalStorageState();
        String rString;
        // Quick voice starts only with external storage mounted. Otherwise one toast is created
        // and then reused with new text, so repeated presses don't stack toasts.
        if ("mounted".equals(storageState)) {
            // The keyguard is dismissed before the broadcast is posted.
            if (isKeyguardLocked()) {
                dismissKeyguardLw();
            }
            performHapticFeedbackLw(null, 0, true);
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent("com.lge.pa.ACTION_LAUNCH_HOME_LONG");
                    mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
                }
            });
        } else {
            rString = mContext.getResources().getString(R.string.media_scan_status_message);
            if (nExptToast == null) {
                nExptToast = Toast.makeText(mContext, rString, 0);
            } else {
                nExptToast.setText(rString);
            }
            nExptToast.show();
        }
    }

    private void excuteSimSwitchKey() {
        // Only multi-SIM devices react. The broadcast goes to all users, not just the current one.
        if (LGMSimTelephonyManager.getDefault().isMultiSimEnabled()) {
            Slog.w("PhoneWindowManagerEx", "excuteSimSwitchKey : sendBroadcast ACTION_DUAL_SIM_SWITCHING_KEY_PRESSED");
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent("com.lge.android.intent.action.DUAL_SIM_SWITCHING_KEY_PRESSED");
                    intent.addFlags(268435456);
                    mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
                }
            });
        }
    }
}
