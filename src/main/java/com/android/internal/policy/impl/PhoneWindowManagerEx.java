package com.android.internal.policy.impl;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Slog;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManagerPolicy;
import android.widget.Toast;

import com.android.internal.statusbar.IStatusBarService;
import com.android.server.IStatusBarServiceEx;
import com.lge.config.ConfigBuildFlags;
import com.lge.internal.R;
import com.lge.loader.LGContextHelper;
import com.lge.loader.power.ILGPowerManagerLoader;
import com.lge.loader.splitwindow.ISplitWindow;
import com.lge.systemservice.core.CliptrayManager;
import com.lge.systemservice.core.VolumeVibratorManager;
import com.lge.telephony.msim.LGMSimTelephonyManager;
import java.util.ArrayList;

/**
 * Extends PhoneWindowManager with extra key chords, long presses, cover tracking and sensor state,
 * all kept in the fields below.
 */
public class PhoneWindowManagerEx extends PhoneWindowManager {

    private static final String TAG = "PhoneWindowManagerEx";

    private static final boolean DEBUG = false;

    private static final boolean DEBUG_KEY_EXCEPTION = false;
    private static final boolean DEBUG_EASY_ACCESS = false;
    private static final boolean DEBUG_QUICKMEMO = false;
    private static final boolean DEBUG_SENSOR = false;

    /**
     * True on every build type except "user", so eng and userdebug builds get the extra logging.
     */
    private static final boolean NOTUSER_DEBUG =
            !"user".equals(Build.TYPE);

    /**
     * Follows the build type rather than a fixed constant, so input logging is off on user builds
     * only.
     */
    private static final boolean DEBUG_INPUT = NOTUSER_DEBUG;
    private static final boolean DEBUG_112APP = false;

    private static final boolean CAPP_TOUCHCONTROL = ConfigBuildFlags.CAPP_TOUCHCONTROL;

    /**
     * Handler message codes. Each enable code has a matching disable code one higher.
     */
    private static final int MSG_ENABLE_LGE_INPUTEVENT_MONITOR = 105;
    private static final int MSG_DISABLE_MSG_ENABLE_LGE_INPUTEVENT_MONITOR = 106;

    /**
     * Sensor enable and disable codes come in pairs: 111/112 for proximity, 113/114 for light.
     */
    private static final int MSG_ENABLE_PROXIMITY_SENSOR = 111;
    private static final int MSG_DISABLE_PROXIMITY_SENSOR = 112;
    private static final int MSG_ENABLE_LIGHT_SENSOR = 113;
    private static final int MSG_DISABLE_LIGHT_SENSOR = 114;

    /**
     * All delays here are in milliseconds.
     */
    private static final long TOUCH_CONTROL_DEBOUNCE_DELAY_MILLIS = 150;
    /**
     * A second HOME tap must come within 300 ms of the last HOME key up to count as a double tap.
     */
    private static final long HOME_DOUBLE_INITIATE_INTERVAL_MILLIS = 300;
    private static final long QUICKCLIP_CHORD_DEBOUNCE_DELAY_MILLIS = 150;
    private static final long LAUNCH_QMEMO_WAKELOCK_DELAY_MILLIS = 2000;

    private static final String ACTION_TOGGLE_QUICKCLIP = "com.lge.QuickClip.action.TOGGLE_QUICKCLIP";

    private static final String G3_GPUBOOST_MDP_PATH = "/sys/class/graphics/fb0/mdp/vfps_boost";
    private static final String G3_GPUBOOST_SET_PATH = "/sys/class/devfreq/g3-display.0/cur_freq";
    private static final String G3_GPUBOOST_OFF_PATH = "/sys/class/devfreq/g3-display.0/polling_interval";

    private SensorManager mSensorManager;
    /**
     * Static, so every instance in the process shares the same sensor objects.
     */
    private static Sensor mLightSensor, mProximitySensor, mBasicGestureSensor;

    private static boolean SPC_ERR_FREEZE = false;
    private static boolean mUsingKnockonProximitySensor = false;

    public static final String ACTION_QUICK_BUTTON_SETTING = "com.lge.phone.action.QUICK_BUTTON_SETTING";
    public static final String EXTRA_QUICK_BUTTON_SETTING_VALUE = "com.lge.phone.extra.QUICK_BUTTON_SETTING_VALUE";

    // reasons for cancelling a volume key long press
    private static final int VOL_LONG_NO_CANCEL = 0;
    /**
     * VOL_LONG_NO_CANCEL is 0, so a reason field at its default value means the long press is
     * still allowed.
     */
    private static final int VOL_LONG_CANCEL_BY_KEYUP = 1;
    private static final int VOL_LONG_CANCEL_BY_MUSIC = 2;
    private static final int VOL_LONG_CANCEL_BY_RINGING = 3;
    private static final int VOL_LONG_CANCEL_BY_INCALL = 4;
    private static final int VOL_LONG_CANCEL_BY_SCREENSHOT = 5;
    private static final int VOL_LONG_CANCEL_BY_112APP = 6;
    private static final int VOL_LONG_CANCEL_BY_SENSOR = 7;

    boolean mPowerLongPressTime = true;
    boolean mPowerRestartAction = false;
    RestartAction mRestartAction = null;
    boolean mOffPowerLong = true;
    private boolean mPowerKeyTriggeredByOffPowerLong = false;
    boolean mQuickClipVolumeKeyCombo = false;
    boolean mRearSideKeyEnable = false;
    boolean m112AppAvailable = false;
    boolean mPowerVolumeCombi = false;
    boolean mDayDreamWakeByKey = true;

    // Quick Memo hot key
    boolean mHotKeyCustomizing = false;
    boolean mHotKeyLongPressEnabled = false;
    boolean mHotKeyPressed = false;
    private PowerManager.WakeLock mHotKeyLongWakeLock;

    ILGPowerManagerLoader mLGPowerManager = null;
    private static final String MATCHING_APPS_THEME_PACKAGE = "com.lge.systemui.theme.trans";
    /**
     * A volume key must be held for 1000 ms before it counts as a long press.
     */
    private static final long VOLUME_KEY_LONG_PRESS_DELAY_MILLIS = 1000;
    private ArrayList<String> mBlackThemeAppList;

    private static final int SHAKE_VIBRATE_TIME = 300;

    Toast nExptToast = null;

    boolean mSimSwitchingKey = false;

    boolean mFourthKeySharing = false;

    boolean mInjectMenuKeyHandled = false;
    boolean mScreenOffKey = true;
    Intent mScreenOffKeyIntent;

    // easy access
    private boolean mEasyAccessEnabled = false;
    private boolean mIsTripleHomeCheckMode = false;
    private boolean mHomeDoubleTapped = false;
    private long mLastHomeKeyUpTime;

    // Touch Control
    private boolean mTouchControlEnabled = false;
    private boolean mTouchControlServiceRunning = false;
    private boolean mTouchControlReady = false;
    private Intent mTouchControlService;
    private long mHomeDownKeyTimeByTouchControl;
    private boolean mHomePressedByTouchControl;
    private boolean mVolumeDownTriggeredByTouchControl;
    private int mTouchSlopX;
    private int mTouchSlopY;

    // Key Exception
    boolean mKeyException = true;
    WindowManagerPolicy.WindowState mKeyExceptionWinState = null;
    boolean mHomeKeyExceptionInECMMode = false;

    // volume key long press
    private int currId = 0;
    private long mVolumeDownKeyTimeByQuickClip;
    private long mVolumeDownKeyTimeByTouchControl;
    private long mVolumeUpKeyTimeByQuickClip;
    private long mVolumeDownTime;
    /**
     * Both cancel reasons start at 0, which is VOL_LONG_NO_CANCEL.
     */
    private int mVolumeDownLongKeyCancelReason = 0;
    private int mVolumeUpLongKeyCancelReason = 0;
    private boolean mVolumeKeyLongPressEnabled = false;
    private boolean mVolumeDownKeyTriggeredByLongPress;
    private boolean mVolumeDownKeyConsumedByLongPress;
    private boolean mVolumeUpKeyTriggeredByLongPress;
    private boolean mVolumeUpKeyConsumedByLongPress;
    private PowerManager.WakeLock mVolumeLongKeyWakeLock;
    VolumeVibratorManager mVolumeVibrator;
    private boolean mSimSwitchPressed = false;
    private int mShortcutKeyStatus;

    // menu key long press
    boolean mMenuLongPressEnabled = false;
    boolean mRecentKeyLongpressEnabled = false;

    private boolean mProximityNear = false;
    private boolean mLightCovered = false;

    // shaking gesture
    boolean mShakingGesture = false;
    private String mShakingPkg = null;
    private String mShakingClass = null;

    private boolean mShakingEnabled = false;
    private int mShakingMode = 0;
    private boolean mForcedGoToSleepEnable = false;

    private boolean mIsLcdOled = false;
    private boolean mIsExpandedNotificationPanel = false;
    private boolean mIsAllowedVerticalTranslucentNavigation = false;

    private IStatusBarServiceEx mStatusBarServiceEx = null;

    // HW Key Control
    private boolean mHWKeyControlMode = false;
    private boolean mEccMode = false;
    private int mTouchCrackMode = 0;
    private boolean mVolumeDownKeyTriggeredByHWKeyControlMode = false;
    private boolean mVolumeUpKeyTriggeredByHWKeyControlMode = false;

    // LG GoHome
    private boolean mGoHomeFromSetupWizard = false;
    private int mGoHomeValue = 0;

    LGContextHelper mHelperBoost = null;

    private int mQuickBTNAnswserMode = 0;

    /**
     * The secure camera is kept out of recents, so it does not show up in the task list after
     * being launched from the lock screen.
     */
    Intent SECURE_CAMERA_INTENT = new Intent(
            MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    Intent INSECURE_CAMERA_INTENT = new Intent(
            MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    Intent INSECURE_COVER_CAMERA_INTENT = new Intent(
            "com.lge.android.intent.action.STILL_IMAGE_CAMERA_COVER");

    private static final int COVERTYPE_COVER = 0;
    private static final int COVERTYPE_VIEW = 1;
    private static final int COVERTYPE_LOLLIPOP = 2;
    private static final int COVERTYPE_CIRCLE = 3;
    private static final int COVERTYPE_NONE = 5;

    private boolean mSupportSmartCover = false;

    private boolean mIfBoost = false;

    private SmartCoverReceiver mSmartCoverReceiver = null;
    private CliptrayManager mClipManager = null;
    /**
     * Read once when the object is built. It defaults to false when the property is absent, and
     * later changes to the property are not seen.
     */
    private boolean isUseSpc = SystemProperties.getBoolean("ro.lge.spccheck", false);
    boolean mSilenceRinger = false;
    private boolean mWakedByHomeKey = false;
    private boolean mPowerKeyScreenOnInCalling = false;
    private boolean mAnsweredCall = false;

    private long mPowerKeyTimeBy112App;
    private long mVolumeUpKeyTimeBy112App;
    private boolean mUseProxLightForVolLongKey = true;
    private boolean mPowerKeyTriggeredBy112App = false;
    private boolean mVolumeUpKeyTriggeredBy112App = false;
    /**
     * The chord must be held for 1000 ms. The 3000 ms run delay is kept separately.
     */
    private static final int POLICE_112APP_CHORD_DEBOUNCE_DELAY_MILLIS = 1000;
    private static final int POLICE_112APP_RUN_DELAY_MILLIS = 3000;

    final Object mSpecialKeysLock = new Object();
    Handler mLgeHandler;
    LgeInputEventMonitor mLgeInputEventMonitor;
    Messenger mSpecialKeysMessenger;
    SettingsObserver mSettingsObserver;

    private boolean mAccelSensorNotSupported = false;
    private boolean mRotationModeIsLand = false;

    private AlertDialog mQButtonDialog;

    AlertDialog mGoHomeDialog;
    AlertDialog mGoHomeDialog2;

    private static boolean mIsAnimating = false;
    private static int mTransit = -1;

    private boolean mHasEmotionalLed = false;

    private boolean mVolumeDownToScreenOn = false;

    // vsync boost
    private boolean mVsyncBoost = true;
    private boolean msysFSWrite = false;
    private int mVsyncDistance = 25;
    private int mVsyncBoostDownX;
    private int mVsyncBoostDownY;

    // tracks the accessory cover state; a closed view cover also sets mViewCoverClosed
    private class SmartCoverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constant is on the left, so a null action simply fails the match.
            if ("com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(intent.getAction())) {
                // A missing extra reads as 0, which means open. Values other than 0 and 1 leave
                // both flags unchanged.
                int covered = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                if (covered == 1) {
                    mSmartCoverClosed = true;
                    if (mCoverType == 1)
                        mViewCoverClosed = true;
                    else
                        mViewCoverClosed = false;
                } else if (covered == 0) {
                    mSmartCoverClosed = false;
                    mViewCoverClosed = false;
                }
            }
        }
    }

    BroadcastReceiver mVSyncBoostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.lge.android.intent.action.VSYNC_BOOST")) {
                // Only mode 1 enables the boost. Any other value, or a missing extra, disables it.
                int mode = intent.getIntExtra("mode", 0);
                mVsyncBoost = (mode == 1);
                Log.w(TAG, "VSyncBoost enable : " + mVsyncBoost);
            }
        }
    };

    BroadcastReceiver mStatusBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Other actions leave the panel flag as it is.
            if ("com.lge.statusbar.expanded".equals(action)) {
                mIsExpandedNotificationPanel = true;
            } else if ("com.lge.statusbar.collapsed".equals(action)) {
                mIsExpandedNotificationPanel = false;
            }
        }
    };

    ISplitWindow.ISplitWindowPolicy mSplitWindowManager = null;

    private final Runnable mPower8SecLongPress = new Runnable() {
        public void run() {
            // The restart dialog is not shown while a view cover is closed.
            if (!mViewCoverClosed) showRestartActionDialog();
        }
    };

    private final Runnable mEasyAccessEntry = new Runnable() {
        public void run() {
            Intent showEasyAccess = new Intent("com.lge.android.intent.action.EASY_ACCESS_SHOW_CATEGORY");
            mContext.sendBroadcastAsUser(showEasyAccess, UserHandle.CURRENT);
        }
    };

    // injects a virtual HOME key press unless the search panel has focus
    private final Runnable mHomeKeyUpRunnable = new Runnable() {
        public void run() {
            InputManager inputManager = InputManager.getInstance();
            if (inputManager != null) {
                // The injected HOME is skipped when no window has focus or when the search panel
                // has focus.
                if ((mFocusedWindow != null) && !"SearchPanel".equals(mFocusedWindow.getAttrs().getTitle().toString())) {
                    long when = SystemClock.uptimeMillis();
                    // Down and up share one timestamp, so the pair reads as a single tap from a
                    // virtual keyboard. Mode 0 queues the event without waiting for dispatch.
                    inputManager.injectInputEvent(new KeyEvent(when, when, KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_HOME, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD), 0);
                    inputManager.injectInputEvent(new KeyEvent(when, when, KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_HOME, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD), 0);
                }
            }
            // These reset even when no key was injected, so the next HOME press starts a fresh tap
            // count.
            mIsTripleHomeCheckMode = false;
            mHomeDoubleTapped = false;
        }
    };

    private boolean mVolumeDownKeyTriggeredByQuickClip = false;
    private boolean mVolumeUpKeyTriggeredByQuickClip = false;
    private boolean mVolumeDownKeyConsumedByQuickClipChord = false;
    private boolean mVolumeUpKeyConsumedByQuickClipChord = false;

    private final Runnable mQuickClipChordLongPress = new Runnable() {
        public void run() {
            Log.d(TAG, "mQuickClipChordLongPress is called");
            Intent qButtonIntent = new Intent("com.lge.android.intent.action.Q_BUTTON");
            qButtonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Also reaches receivers in stopped packages. Only receivers holding the QUICKMODE
            // permission get the broadcast.
            qButtonIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcastAsUser(qButtonIntent, UserHandle.CURRENT, "com.lge.permission.QUICKMODE");
        }
    };

    private boolean mQuickclipPressed = false;
    Runnable mToastIsMiniviewOn = new Runnable() {
        @Override
        public void run() {
            String msg = mContext.getResources().getString(R.string.EXCEPTIONAL_CASE_MINIVIEW);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    };
    Runnable mToastIsRinging = new Runnable() {
        @Override
        public void run() {
            String msg = mContext.getResources().getString(R.string.qslide_cannot_return_to_app_incomingcall);
            // One toast is reused, so repeated runs replace the text instead of stacking toasts.
            if (nExptToast == null) {
                nExptToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            } else {
                nExptToast.setText(msg);
            }
            nExptToast.show();
        }
    };
    String sShortKeyPkg = null;
    String sShortKeyClass = null;
    Runnable mQuickClipLongPress = new Runnable() {
        public void run() {
            // Cleared at the start, whichever action runs below.
            mQuickclipPressed = false;

            if (mHotKeyCustomizing) {
                boolean bScreenOn = mPowerManager.isScreenOn();

                // The long-press action runs only when it is enabled and the device is locked or
                // the screen is off. Otherwise the hot key settings screen opens.
                if (mHotKeyLongPressEnabled && (keyguardOn() || bScreenOn == false)) {
                    interceptHotKeyLong(bScreenOn);
                } else {
                    excuteQuickMemoHotKey("com.android.settings", "com.lge.settings.HOTKEY_SETTINGS");
                }
            } else {
                // Without hot key customizing, devices with a navigation bar toggle QuickClip.
                // Others launch quick voice.
                if (mHasNavigationBar) {
                    toggleQuickClipFromHotKey();
                } else {
                    excuteQuickVoice();
                }
            }
        }
    };

    Runnable mToastBlockSimSwitch = new Runnable() {
        // Each runnable instance holds its own toast and reuses it on later runs.
        private Toast mToast = null;

        @Override
        public void run() {
            String msg = mContext.getResources().getString(R.string.guest_mode_toast_string);
            if (mToast == null) {
                mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
            }
            mToast.show();
        }
    };
    Runnable mSimSwitchLongPress = new Runnable() {
        public void run() {
            // Cleared before any check, so it resets even when multi-SIM is disabled and nothing
            // else happens.
            mSimSwitchPressed = false;
            if (LGMSimTelephonyManager.getDefault().isMultiSimEnabled()) {
                // When the current home is "kids", switching is blocked and the guest-mode toast
                // is shown instead.
                if ("kids".equals(android.os.SystemProperties.get("service.plushome.currenthome")) == true) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.guest_mode_toast_string), Toast.LENGTH_SHORT).show();
                } else {
                    Slog.w(TAG, "mSimSwitchLongpress : launching MultiSimSettings");
                    Intent LaunchMultiSimsettings = new Intent();
                    LaunchMultiSimsettings.setClassName("com.android.phone", "com.android.phone.DualSim");
                    LaunchMultiSimsettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        try {
                            IStatusBarService statusbar = getStatusBarService();
                            if (statusbar != null) {
                                statusbar.collapsePanels();
                            }
                        } catch (RemoteException ex) {
                            // When collapsing the panels fails, the cached service reference is
                            // dropped. The settings launch still goes ahead.
                            mStatusBarService = null;
                        }
                        mContext.startActivityAsUser(LaunchMultiSimsettings, UserHandle.CURRENT);
                        // Haptic feedback follows only a launch that did not throw.
                        performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, true);
                    } catch (ActivityNotFoundException anfe) {
                        Slog.w(TAG, "Dropping MultiSimSettings launch because the activity was not found", anfe);
                    }
                }
            }
        }
    };

    BroadcastReceiver mUserSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_USER_SWITCHED)) {
                // A missing extra defaults to the owner user.
                int nNewuser = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, UserHandle.USER_OWNER);
                Log.d(TAG, "User switched : " + currId + " to " + nNewuser);
                // Settings reload only when the user actually changes. currId is updated after the
                // reload, so it still holds the previous user while the reload runs.
                if (currId != nNewuser) {
                    updateSettingsEx();
                    currId = nNewuser;
                }
            }
        }
    };

    private final Runnable m112AppChordLongPress = new Runnable() {
        public void run() {
            // Both keys must still be marked as triggered when this delayed runnable fires.
            // Otherwise nothing happens.
            if (mVolumeUpKeyTriggeredBy112App && mPowerKeyTriggeredBy112App) {
                Intent q112SecIntent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.parse("tel:" + "112"));
                Log.d(TAG, "112APP_KEY : 112 App. activated!");

                // The reporting app starts only if it is installed. The privileged call below
                // starts either way.
                Intent policeAppIntent = mContext.getPackageManager().getLaunchIntentForPackage("go.police.report");
                if (policeAppIntent != null) {
                    policeAppIntent.putExtra("startFlag", "002");
                    mContext.startActivityAsUser(policeAppIntent, UserHandle.CURRENT);
                }

                q112SecIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivityAsUser(q112SecIntent, UserHandle.CURRENT);
            }
        }
    };

    BroadcastReceiver spcErrReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Any broadcast this receiver gets sets the static flag. Nothing in this class ever
            // clears it.
            SPC_ERR_FREEZE = true;
        }
    };

}
