package com.android.internal.policy.impl;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.SystemSensorManager;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.media.AudioManagerEx;
import android.media.AudioSystem;
import android.media.IAudioService;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Slog;
import android.view.HapticFeedbackConstants;
import android.view.IWindowManager;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;
import android.widget.Toast;

import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.telecom.ITelecomService;
import com.android.internal.telephony.ITelephony;
import com.android.server.IStatusBarServiceEx;
import com.android.server.power.ShutdownThread;
import com.lge.cappuccino.Mdm;
import com.lge.config.ConfigBuildFlags;
import com.lge.internal.R;
import com.lge.loader.LGContextHelper;
import com.lge.loader.power.ILGPowerManagerLoader;
import com.lge.loader.splitwindow.ISplitWindow;
import com.lge.loader.splitwindow.SplitWindowCreatorHelper;
import com.lge.systemservice.core.CliptrayManager;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.VolumeVibratorManager;
import com.lge.telephony.msim.LGMSimTelephonyManager;
import com.lge.uicc.LGUiccManager;
import com.lge.vmware.VMwareUtils;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class PhoneWindowManagerEx extends PhoneWindowManager {

    private static final String TAG = "PhoneWindowManagerEx";

    private static final boolean DEBUG = false;

    private static final boolean DEBUG_KEY_EXCEPTION = false;
    private static final boolean DEBUG_EASY_ACCESS = false;
    private static final boolean DEBUG_QUICKMEMO = false;
    private static final boolean DEBUG_SENSOR = false;

    /**
     * True on any build whose type is not "user"; it drives DEBUG_INPUT and the shaking gesture
     * log line.
     */
    private static final boolean NOTUSER_DEBUG =
            !"user".equals(Build.TYPE);

    private static final boolean DEBUG_INPUT = NOTUSER_DEBUG;
    private static final boolean DEBUG_112APP = false;

    /**
     * Build flag; when false, both intercept methods skip the whole touch control chord and
     * key-swallowing logic.
     */
    private static final boolean CAPP_TOUCHCONTROL = ConfigBuildFlags.CAPP_TOUCHCONTROL;

    /**
     * Message codes for LgeHandler, sent by updateSettingsEx once the system is ready, to add or
     * remove the pointer monitor that drives vsync boost.
     */
    private static final int MSG_ENABLE_LGE_INPUTEVENT_MONITOR = 105;
    private static final int MSG_DISABLE_MSG_ENABLE_LGE_INPUTEVENT_MONITOR = 106;

    /**
     * Message codes handled by LgeSensorHandler, which re-registers or unregisters the proximity
     * and light listeners.
     */
    private static final int MSG_ENABLE_PROXIMITY_SENSOR = 111;
    private static final int MSG_DISABLE_PROXIMITY_SENSOR = 112;
    private static final int MSG_ENABLE_LIGHT_SENSOR = 113;
    private static final int MSG_DISABLE_LIGHT_SENSOR = 114;

    /**
     * interceptTouchControlEntry launches touch control only when at least this many milliseconds
     * have passed since both the volume-down and the home down times.
     */
    private static final long TOUCH_CONTROL_DEBOUNCE_DELAY_MILLIS = 150;
    private static final long HOME_DOUBLE_INITIATE_INTERVAL_MILLIS = 300;
    /**
     * Window for the quick clip volume chord: both volume downs must be at most 150 ms old at the
     * check. The same value is the post delay of mQuickClipChordLongPress and the longest wait
     * interceptKeyBeforeDispatching asks for while the partner key may still arrive.
     */
    private static final long QUICKCLIP_CHORD_DEBOUNCE_DELAY_MILLIS = 150;
    /**
     * Timeout of the timed acquire of mHotKeyLongWakeLock in launchHotKeyLongPressAction, so the
     * CPU stays up for 2 s after the Q button broadcast is sent.
     */
    private static final long LAUNCH_QMEMO_WAKELOCK_DELAY_MILLIS = 2000;

    private static final String ACTION_TOGGLE_QUICKCLIP = "com.lge.QuickClip.action.TOGGLE_QUICKCLIP";

    /**
     * Sysfs nodes written through writeValue by LgeInputEventMonitor: the MDP node gets "1" on
     * each touch down, the polling interval node gets "0" when a drag passes the touch slop and
     * "1000" on lift, and the frequency node gets "60" with the drag boost.
     */
    private static final String G3_GPUBOOST_MDP_PATH = "/sys/class/graphics/fb0/mdp/vfps_boost";
    private static final String G3_GPUBOOST_SET_PATH = "/sys/class/devfreq/g3-display.0/cur_freq";
    private static final String G3_GPUBOOST_OFF_PATH = "/sys/class/devfreq/g3-display.0/polling_interval";

    /**
     * Created in systemReady on mHandler's looper and null until then, so the sensor helpers
     * depend on systemReady having run.
     */
    private SensorManager mSensorManager;
    /**
     * Looked up in systemReady; each stays null when the device has no such sensor. They are
     * static, so every instance shares them.
     */
    private static Sensor mLightSensor, mProximitySensor, mBasicGestureSensor;

    /**
     * Set by spcErrReceiver and not reset anywhere in this class. While isUseSpc is true it forces
     * the final result of interceptKeyBeforeQueueing to 0 and makes dispatching return 0 for keys
     * that reach its last branch.
     */
    private static boolean SPC_ERR_FREEZE = false;
    /**
     * Read from a resource in init; when true, systemReady fetches the proximity sensor by a
     * numeric sensor type instead of Sensor.TYPE_PROXIMITY.
     */
    private static boolean mUsingKnockonProximitySensor = false;

    /**
     * Broadcast action and extra for the quick button answer mode; mQucikBTNAnswerSettingReceiver
     * copies the extra into mQuickBTNAnswserMode, and a missing extra reads as 0.
     */
    public static final String ACTION_QUICK_BUTTON_SETTING = "com.lge.phone.action.QUICK_BUTTON_SETTING";
    public static final String EXTRA_QUICK_BUTTON_SETTING_VALUE = "com.lge.phone.extra.QUICK_BUTTON_SETTING_VALUE";

    // reasons for cancelling a volume key long press
    private static final int VOL_LONG_NO_CANCEL = 0;
    /**
     * Cancel reasons are stored in mVolumeUpLongKeyCancelReason and
     * mVolumeDownLongKeyCancelReason. interceptKeyBeforeDispatching keeps swallowing a consumed
     * volume key only for NO_CANCEL and CANCEL_BY_KEYUP, so any other reason lets the rest of the
     * press reach the base handling.
     */
    private static final int VOL_LONG_CANCEL_BY_KEYUP = 1;
    private static final int VOL_LONG_CANCEL_BY_MUSIC = 2;
    private static final int VOL_LONG_CANCEL_BY_RINGING = 3;
    private static final int VOL_LONG_CANCEL_BY_INCALL = 4;
    private static final int VOL_LONG_CANCEL_BY_SCREENSHOT = 5;
    private static final int VOL_LONG_CANCEL_BY_112APP = 6;
    private static final int VOL_LONG_CANCEL_BY_SENSOR = 7;

    /**
     * Gates the 1500 ms mPowerLongPress post on each unhandled power down; nothing in this class
     * changes it from true.
     */
    boolean mPowerLongPressTime = true;
    /**
     * From a resource in init; when true, a power down posts mPower8SecLongPress after 4000 ms,
     * and the up removes it and dismisses the restart dialog.
     */
    boolean mPowerRestartAction = false;
    /**
     * Created lazily by showRestartActionDialog; dismissRestartActionDialog does nothing while it
     * is null.
     */
    RestartAction mRestartAction = null;
    /**
     * Read from a resource in init; enables the screen-off power long press path, which also
     * strips ACTION_PASS_TO_USER from power events.
     */
    boolean mOffPowerLong = true;
    /**
     * True from a screen-off power down that posted mPowerLongPress until the matching up, which
     * then strips ACTION_GO_TO_SLEEP so the release does not turn the screen off.
     */
    private boolean mPowerKeyTriggeredByOffPowerLong = false;
    /**
     * Resource flags read in init: the volume-key quick clip chord, rear side keys, the 112 chord
     * and the in-call power and volume combination handling.
     */
    boolean mQuickClipVolumeKeyCombo = false;
    boolean mRearSideKeyEnable = false;
    boolean m112AppAvailable = false;
    boolean mPowerVolumeCombi = false;
    /**
     * Not changed in this class; while a dream is showing it makes the first home or key 165 down
     * go to the app instead of the normal handling.
     */
    boolean mDayDreamWakeByKey = true;

    // Quick Memo hot key
    boolean mHotKeyCustomizing = false;
    /**
     * mHotKeyLongPressEnabled comes from a resource; mHotKeyPressed tracks a key 165 down so the
     * wake lock is acquired once per press and released on its up.
     */
    boolean mHotKeyLongPressEnabled = false;
    boolean mHotKeyPressed = false;
    /**
     * Created in init only when mHotKeyLongPressEnabled is true; held untimed from a key 165 down
     * to its up, and with a 2 s timeout when the long-press action launches.
     */
    private PowerManager.WakeLock mHotKeyLongWakeLock;

    /**
     * Power boost service loaded in init; setBoost and setRotationLw load it on their first call
     * if it is still null and boost only on later calls.
     */
    ILGPowerManagerLoader mLGPowerManager = null;
    private static final String MATCHING_APPS_THEME_PACKAGE = "com.lge.systemui.theme.trans";
    /**
     * Delay between a volume down accepted for long press and the run of mVolumeUpLongPress or
     * mVolumeDownLongPress.
     */
    private static final long VOLUME_KEY_LONG_PRESS_DELAY_MILLIS = 1000;
    /**
     * Packages whose navigation bar gets bit 0x10 in updateSystemBarsLw; created and filled in
     * init only on OLED panels.
     */
    private ArrayList<String> mBlackThemeAppList;

    /**
     * Vibration length in ms for a recognised shaking gesture.
     */
    private static final int SHAKE_VIBRATE_TIME = 300;

    /**
     * Shared by mToastIsRinging and excuteQuickVoice, so a new message replaces the text of the
     * same toast rather than stacking another one.
     */
    Toast nExptToast = null;

    /**
     * Resource flag that turns on handling of key code 166 as the SIM switch key.
     */
    boolean mSimSwitchingKey = false;

    /**
     * Resource flag; lets the hot key run the "sim_switch" shortcut and picks the front or side
     * text in showQButtonGuideDialog.
     */
    boolean mFourthKeySharing = false;

    /**
     * Set when an app switch long press has injected a menu key, so the app switch up that follows
     * is consumed instead of acting as a normal press.
     */
    boolean mInjectMenuKeyHandled = false;
    /**
     * Not changed from true here, so init creates mScreenOffKeyIntent and each key down with the
     * screen off is broadcast.
     */
    boolean mScreenOffKey = true;
    Intent mScreenOffKeyIntent;

    // easy access
    private boolean mEasyAccessEnabled = false;
    /**
     * Triple home state: check mode starts at the first home up, mHomeDoubleTapped marks the
     * second, and mLastHomeKeyUpTime holds the last up time compared against
     * TRIPLE_HOME_KEY_TIMEOUT.
     */
    private boolean mIsTripleHomeCheckMode = false;
    private boolean mHomeDoubleTapped = false;
    private long mLastHomeKeyUpTime;

    // Touch Control
    private boolean mTouchControlEnabled = false;
    /**
     * Mirrors a secure setting read in updateSettingsEx; while true, the touch control branches in
     * both intercept methods swallow most hardware keys.
     */
    private boolean mTouchControlServiceRunning = false;
    /**
     * Set when the volume-down plus home chord launches touch control, and cleared by a later
     * chord key up, so one chord launches once.
     */
    private boolean mTouchControlReady = false;
    private Intent mTouchControlService;
    /**
     * Down time and held flags for the touch control chord, written in interceptKeyBeforeQueueing
     * and read in interceptKeyBeforeDispatching.
     */
    private long mHomeDownKeyTimeByTouchControl;
    private boolean mHomePressedByTouchControl;
    private boolean mVolumeDownTriggeredByTouchControl;
    /**
     * Vsync boost touch slop in pixels, computed in init from the display density and
     * mVsyncDistance.
     */
    private int mTouchSlopX;
    private int mTouchSlopY;

    // Key Exception
    boolean mKeyException = true;
    /**
     * First window of the current layout pass that qualifies through isPossibleWindowLayout;
     * cleared in beginPostLayoutPolicyLw and chosen in applyPostLayoutPolicyLw. Its privateFlags
     * drive every key exception check.
     */
    WindowManagerPolicy.WindowState mKeyExceptionWinState = null;
    /**
     * Resource flag; when set, home is passed to the app while the ril.cdma.inecmmode property is
     * "true".
     */
    boolean mHomeKeyExceptionInECMMode = false;

    // volume key long press
    private int currId = 0;
    /**
     * Down times of the volume keys as seen by the quick clip chord and touch control checks.
     */
    private long mVolumeDownKeyTimeByQuickClip;
    private long mVolumeDownKeyTimeByTouchControl;
    private long mVolumeUpKeyTimeByQuickClip;
    /**
     * Down time of the first volume key of the HW key control pair, used for the 490 ms emergency
     * chord window.
     */
    private long mVolumeDownTime;
    /**
     * Why the pending long press was cancelled; reset to NO_CANCEL on each volume down and read by
     * interceptKeyBeforeDispatching on the later events of the press.
     */
    private int mVolumeDownLongKeyCancelReason = VOL_LONG_NO_CANCEL;
    private int mVolumeUpLongKeyCancelReason = VOL_LONG_NO_CANCEL;
    /**
     * Resource flag; together with mShortcutKeyStatus 1 it turns on the volume long-press camera
     * or Q button launch.
     */
    private boolean mVolumeKeyLongPressEnabled = false;
    /**
     * TriggeredByLongPress tracks whether the key is held; ConsumedByLongPress is set once a long
     * press was armed, so dispatching swallows the key until its up.
     */
    private boolean mVolumeDownKeyTriggeredByLongPress;
    private boolean mVolumeDownKeyConsumedByLongPress;
    private boolean mVolumeUpKeyTriggeredByLongPress;
    private boolean mVolumeUpKeyConsumedByLongPress;
    /**
     * Partial wake lock created in init only when volume long press is enabled; acquired when a
     * long press is armed and released by the camera launch or by
     * cancelPendingVolumeLongKeyAction. The paths that use it without a null check are reached
     * only with the feature on; mForcedGoToSleep checks for null.
     */
    private PowerManager.WakeLock mVolumeLongKeyWakeLock;
    /**
     * Vibrator service from init; carries the haptic feedback of performHapticFeedbackLw and the
     * shaking gesture vibration.
     */
    VolumeVibratorManager mVolumeVibrator;
    /**
     * True from a SIM switch down until its up or the long-press runnable, so the short action is
     * skipped once the long press has run.
     */
    private boolean mSimSwitchPressed = false;
    /**
     * The "shortcut_key_status" setting, default 1, read only when volume long press or the quick
     * clip chord is enabled. Both features need it to be 1, and it stays 0 when neither is
     * enabled.
     */
    private int mShortcutKeyStatus;

    // menu key long press
    boolean mMenuLongPressEnabled = false;
    boolean mRecentKeyLongpressEnabled = false;

    /**
     * Latest proximity and light states from the listeners; reset to false each time
     * setSensorEnabled or LgeSensorHandler re-registers a listener, so a stale reading cannot
     * count.
     */
    private boolean mProximityNear = false;
    private boolean mLightCovered = false;

    // shaking gesture
    boolean mShakingGesture = false;
    private String mShakingPkg = null;
    private String mShakingClass = null;

    /**
     * The gesture listener is registered only when mShakingEnabled is true and mShakingMode is 1.
     */
    private boolean mShakingEnabled = false;
    private int mShakingMode = 0;
    /**
     * Set in init when rear side keys are enabled; allows the power-down forced sleep check.
     */
    private boolean mForcedGoToSleepEnable = false;

    /**
     * On OLED panels the black theme list is loaded and updateSystemBarsLw may add bit 0x10 for
     * matching windows.
     */
    private boolean mIsLcdOled = false;
    /**
     * Notification panel state from mStatusBarReceiver; the notification key collapses the panel
     * when true and expands it when false.
     */
    private boolean mIsExpandedNotificationPanel = false;
    /**
     * Resource flag; allows bit 0x8 in updateSystemBarsLw for the launcher and keeps that bit out
     * of the status bar mask.
     */
    private boolean mIsAllowedVerticalTranslucentNavigation = false;

    /**
     * Cached extended status bar binder, fetched by getStatusBarServiceEx and cleared after a
     * RemoteException so the next call fetches it again.
     */
    private IStatusBarServiceEx mStatusBarServiceEx = null;

    // HW Key Control
    private boolean mHWKeyControlMode = false;
    /**
     * Set when both volume keys go down within 490 ms with the screen on; cleared by a volume up,
     * a ringing or active call, or after the emergency screen is started.
     */
    private boolean mEccMode = false;
    /**
     * 0 or 1, mirrored into the sys.lge.touchcrack_mode property.
     */
    private int mTouchCrackMode = 0;
    /**
     * Held flags of the two volume keys for the HW key control chord.
     */
    private boolean mVolumeDownKeyTriggeredByHWKeyControlMode = false;
    private boolean mVolumeUpKeyTriggeredByHWKeyControlMode = false;

    // LG GoHome
    private boolean mGoHomeFromSetupWizard = false;
    private int mGoHomeValue = 0;

    /**
     * Helper that loads the power boost service; created in init or lazily by setBoost and
     * setRotationLw.
     */
    LGContextHelper mHelperBoost = null;

    /**
     * A value of 1 makes key 165 answer a ringing call; 0 makes interceptKeyBeforeQueueing drop
     * key 165 while a cover is closed.
     */
    private int mQuickBTNAnswserMode = 0;

    /**
     * Camera intents for the volume long press; launchVolumeDownLongPressAction adds flags and an
     * extra to these same objects each time it runs.
     */
    Intent SECURE_CAMERA_INTENT = new Intent(
            MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    Intent INSECURE_CAMERA_INTENT = new Intent(
            MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    Intent INSECURE_COVER_CAMERA_INTENT = new Intent(
            "com.lge.android.intent.action.STILL_IMAGE_CAMERA_COVER");

    /**
     * Cover type codes compared with mCoverType; updateSettingsEx maps the "cover_type" setting
     * onto them, folding CIRCLE into VIEW.
     */
    private static final int COVERTYPE_COVER = 0;
    private static final int COVERTYPE_VIEW = 1;
    private static final int COVERTYPE_LOLLIPOP = 2;
    private static final int COVERTYPE_CIRCLE = 3;
    private static final int COVERTYPE_NONE = 5;

    /**
     * True when any of four cover resource flags is set; gates the cover setting observation and
     * mapping in updateSettingsEx.
     */
    private boolean mSupportSmartCover = false;

    /**
     * True while a drag has switched on the GPU boost; cleared when the pointer lifts or is
     * cancelled.
     */
    private boolean mIfBoost = false;

    /**
     * Registered in updateSettingsEx while a cover type other than NONE is set, and unregistered
     * when the type returns to NONE.
     */
    private SmartCoverReceiver mSmartCoverReceiver = null;
    private CliptrayManager mClipManager = null;
    /**
     * Read once from ro.lge.spccheck when the object is built; enables spcErrReceiver and the SPC
     * freeze handling in both intercept methods.
     */
    private boolean isUseSpc = SystemProperties.getBoolean("ro.lge.spccheck", false);
    /**
     * Set by a volume or mute down while the phone rings; the matching up clears it and strips
     * ACTION_PASS_TO_USER.
     */
    boolean mSilenceRinger = false;
    /**
     * Set when a screen-off home down woke the device; the next home up is then dropped once.
     */
    private boolean mWakedByHomeKey = false;
    /**
     * Resource flag; tracks power presses during a call with the screen off and skips the forced
     * sleep check for them.
     */
    private boolean mPowerKeyScreenOnInCalling = false;
    /**
     * Set when home or key 165 answered a ringing call; the remaining events of that press are
     * consumed until its up clears it.
     */
    private boolean mAnsweredCall = false;

    /**
     * Down times and held flags for the volume-up plus power chord that starts the 112 action.
     */
    private long mPowerKeyTimeBy112App;
    private long mVolumeUpKeyTimeBy112App;
    private boolean mUseProxLightForVolLongKey = true;
    private boolean mPowerKeyTriggeredBy112App = false;
    private boolean mVolumeUpKeyTriggeredBy112App = false;
    /**
     * Both 112 chord downs must be at most 1000 ms old at the check; the action runs 3000 ms later
     * if both keys are still held.
     */
    private static final int POLICE_112APP_CHORD_DEBOUNCE_DELAY_MILLIS = 1000;
    private static final int POLICE_112APP_RUN_DELAY_MILLIS = 3000;

    /**
     * Guards mSpecialKeysMessenger across setSpecialKeysFilter, isSpecialKeysFilterSet and
     * isFilteredByMvp.
     */
    final Object mSpecialKeysLock = new Object();
    /**
     * Created in init; carries the pointer monitor messages and the knock code haptic post.
     */
    Handler mLgeHandler;
    /**
     * Registered with the window manager only while the monitor is enabled; null when not
     * registered.
     */
    LgeInputEventMonitor mLgeInputEventMonitor;
    /**
     * Messenger of a registered special keys filter; set or cleared by setSpecialKeysFilter and
     * dropped after a failed send.
     */
    Messenger mSpecialKeysMessenger;
    SettingsObserver mSettingsObserver;

    /**
     * True when the device lacks an accelerometer; only then do key 170 and the "rotate_switch"
     * shortcut toggle the frozen rotation.
     */
    private boolean mAccelSensorNotSupported = false;
    /**
     * Which rotation switchRotationMode froze last: true for ROTATION_90, false for ROTATION_0.
     */
    private boolean mRotationModeIsLand = false;

    /**
     * showQButtonGuideDialog shows the guide when this is null and dismisses and clears it
     * otherwise.
     */
    private AlertDialog mQButtonDialog;

    /**
     * Go home dialogs, created lazily on first use and reused afterwards.
     */
    AlertDialog mGoHomeDialog;
    AlertDialog mGoHomeDialog2;

    /**
     * Static state of updateSystemUiVisibilityLw: the top window's last animating flag and the
     * last pending transition, -1 when none.
     */
    private static boolean mIsAnimating = false;
    private static int mTransit = -1;

    /**
     * Device feature flag; when present, mKnockCodeReceiver ignores knock events.
     */
    private boolean mHasEmotionalLed = false;

    /**
     * Resource flag; a volume-down up with the screen off wakes the device unless music, FM or a
     * call is active.
     */
    private boolean mVolumeDownToScreenOn = false;

    // vsync boost
    private boolean mVsyncBoost = true;
    /**
     * Holds the result of the last boost write; while true a second boost in the same drag is
     * blocked.
     */
    private boolean msysFSWrite = false;
    private int mVsyncDistance = 25;
    /**
     * Pointer down position; drag distance for the slop check is measured from it.
     */
    private int mVsyncBoostDownX;
    private int mVsyncBoostDownY;

    // tracks the accessory cover state; a closed view cover also sets mViewCoverClosed
    private class SmartCoverReceiver extends BroadcastReceiver {
        /**
         * State 1 marks the cover closed and sets mViewCoverClosed only for a view cover; state 0
         * clears both. A missing extra reads as 0 and opens the cover, and other values leave the
         * state as it is.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(intent.getAction())) {
                int covered = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                if (covered == 1) {
                    mSmartCoverClosed = true;
                    if (mCoverType == COVERTYPE_VIEW)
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

    /**
     * Extra mode 1 turns vsync boost on; any other value, including a missing extra, turns it off.
     * The pointer monitor checks mVsyncBoost on each event, so the change applies without
     * re-registering it.
     */
    BroadcastReceiver mVSyncBoostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.lge.android.intent.action.VSYNC_BOOST")) {
                int mode = intent.getIntExtra("mode", 0);
                mVsyncBoost = (mode == 1);
                Log.w(TAG, "VSyncBoost enable : " + mVsyncBoost);
            }
        }
    };

    /**
     * Registered in init only when a framework boolean resource is true; keeps
     * mIsExpandedNotificationPanel for the notification key.
     */
    BroadcastReceiver mStatusBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.lge.statusbar.expanded".equals(action)) {
                mIsExpandedNotificationPanel = true;
            } else if ("com.lge.statusbar.collapsed".equals(action)) {
                mIsExpandedNotificationPanel = false;
            }
        }
    };

    /**
     * Cached split window policy, filled by SplitWindowManagerInstance.
     */
    ISplitWindow.ISplitWindowPolicy mSplitWindowManager = null;

    /**
     * Posted 4000 ms after a power down when the restart action is enabled and removed on the up;
     * a closed view cover suppresses the dialog.
     */
    private final Runnable mPower8SecLongPress = new Runnable() {
        public void run() {
            if (!mViewCoverClosed) showRestartActionDialog();
        }
    };

    /**
     * Posted 10 ms after the third quick home up to open the easy access category for the current
     * user.
     */
    private final Runnable mEasyAccessEntry = new Runnable() {
        public void run() {
            Intent showEasyAccess = new Intent("com.lge.android.intent.action.EASY_ACCESS_SHOW_CATEGORY");
            mContext.sendBroadcastAsUser(showEasyAccess, UserHandle.CURRENT);
        }
    };

    // injects a virtual HOME key press unless the search panel has focus
    private final Runnable mHomeKeyUpRunnable = new Runnable() {
        public void run() {
            // Runs TRIPLE_HOME_KEY_TIMEOUT after a home up that the triple-home check held back,
            // when no further tap arrived in time, and replays that home press unless the search
            // panel has focus.
            InputManager inputManager = InputManager.getInstance();
            if (inputManager != null) {
                if ((mFocusedWindow != null) && !"SearchPanel".equals(mFocusedWindow.getAttrs().getTitle().toString())) {
                    long when = SystemClock.uptimeMillis();
                    // Down and up share one timestamp, so the pair reads as a single tap from a
                    // virtual keyboard.
                    inputManager.injectInputEvent(new KeyEvent(when, when, KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_HOME, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD), InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
                    inputManager.injectInputEvent(new KeyEvent(when, when, KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_HOME, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD), InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
                }
            }
            // The triple-home state is reset even when no key was injected, so the next home up
            // starts a fresh count.
            mIsTripleHomeCheckMode = false;
            mHomeDoubleTapped = false;
        }
    };

    /**
     * Quick clip chord state: Triggered marks a held volume key, and Consumed makes dispatching
     * swallow that key until its up once the chord matched.
     */
    private boolean mVolumeDownKeyTriggeredByQuickClip = false;
    private boolean mVolumeUpKeyTriggeredByQuickClip = false;
    private boolean mVolumeDownKeyConsumedByQuickClipChord = false;
    private boolean mVolumeUpKeyConsumedByQuickClipChord = false;

    /**
     * Posted 150 ms after the quick clip chord matched and removed when either volume key goes up
     * first; sends the Q button broadcast guarded by the quick mode permission.
     */
    private final Runnable mQuickClipChordLongPress = new Runnable() {
        public void run() {
            Log.d(TAG, "mQuickClipChordLongPress is called");
            Intent qButtonIntent = new Intent("com.lge.android.intent.action.Q_BUTTON");
            qButtonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            qButtonIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcastAsUser(qButtonIntent, UserHandle.CURRENT, "com.lge.permission.QUICKMODE");
        }
    };

    /**
     * Tracks a key 165 down until its up or until mQuickClipLongPress runs, so only one of the
     * short and long actions runs per press.
     */
    private boolean mQuickclipPressed = false;
    /**
     * Posted 100 ms later when the split window key is used while miniview is active.
     */
    Runnable mToastIsMiniviewOn = new Runnable() {
        @Override
        public void run() {
            String msg = mContext.getResources().getString(R.string.EXCEPTIONAL_CASE_MINIVIEW);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Posted 100 ms later when key 165 is pressed during a ringing call and the answer mode is not
     * 1.
     */
    Runnable mToastIsRinging = new Runnable() {
        @Override
        public void run() {
            String msg = mContext.getResources().getString(R.string.qslide_cannot_return_to_app_incomingcall);
            if (nExptToast == null) {
                nExptToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            } else {
                nExptToast.setText(msg);
            }
            nExptToast.show();
        }
    };
    /**
     * Hot key shortcut package and class from settings, read in updateSettingsEx when hot key
     * customizing is on; excuteQuickMemoHotKey launches nothing for a null package.
     */
    String sShortKeyPkg = null;
    String sShortKeyClass = null;
    /**
     * Posted at a key 165 down after the global action key timeout when customizing, and removed
     * by the up. With long press enabled and the keyguard on or the screen off it runs
     * interceptHotKeyLong; otherwise it opens the hot key settings. Without customizing it toggles
     * quick clip on navigation bar devices and starts quick voice on others.
     */
    Runnable mQuickClipLongPress = new Runnable() {
        public void run() {
            // Clearing the flag first keeps the key up that follows from also running the
            // short-press action, since that branch needs mQuickclipPressed.
            mQuickclipPressed = false;

            if (mHotKeyCustomizing) {
                boolean bScreenOn = mPowerManager.isScreenOn();

                if (mHotKeyLongPressEnabled && (keyguardOn() || bScreenOn == false)) {
                    interceptHotKeyLong(bScreenOn);
                } else {
                    excuteQuickMemoHotKey("com.android.settings", "com.lge.settings.HOTKEY_SETTINGS");
                }
            } else {
                if (mHasNavigationBar) {
                    toggleQuickClipFromHotKey();
                } else {
                    excuteQuickVoice();
                }
            }
        }
    };

    /**
     * Kids home toast for the SIM switch key; it keeps its own toast so repeated presses reuse it.
     */
    Runnable mToastBlockSimSwitch = new Runnable() {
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
    /**
     * Posted after the global action key timeout on a SIM switch down. On multi-SIM devices it
     * opens the dual SIM settings screen, or shows a toast while kids home is active; clearing
     * mSimSwitchPressed keeps the following up from also broadcasting the short press.
     */
    Runnable mSimSwitchLongPress = new Runnable() {
        public void run() {
            mSimSwitchPressed = false;
            if (LGMSimTelephonyManager.getDefault().isMultiSimEnabled()) {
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
                            // A RemoteException drops the cached status bar binder so the next
                            // getStatusBarService call fetches it again.
                            mStatusBarService = null;
                        }
                        mContext.startActivityAsUser(LaunchMultiSimsettings, UserHandle.CURRENT);
                        performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, true);
                    } catch (ActivityNotFoundException anfe) {
                        Slog.w(TAG, "Dropping MultiSimSettings launch because the activity was not found", anfe);
                    }
                }
            }
        }
    };

    /**
     * Reloads the setting-backed fields for a switched user; a missing extra reads as the owner
     * id, and a repeat of the stored id does nothing.
     */
    BroadcastReceiver mUserSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_USER_SWITCHED)) {
                int nNewuser = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, UserHandle.USER_OWNER);
                Log.d(TAG, "User switched : " + currId + " to " + nNewuser);
                if (currId != nNewuser) {
                    updateSettingsEx();
                    currId = nNewuser;
                }
            }
        }
    };

    /**
     * Runs 3000 ms after the 112 chord and checks again that both keys are still held, since
     * either up clears its flag and removes this runnable. It starts the police app's launch
     * intent with startFlag "002" when that package has one, then places the 112 call.
     */
    private final Runnable m112AppChordLongPress = new Runnable() {
        public void run() {
            if (mVolumeUpKeyTriggeredBy112App && mPowerKeyTriggeredBy112App) {
                Intent q112SecIntent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.parse("tel:" + "112"));
                Log.d(TAG, "112APP_KEY : 112 App. activated!");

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

    /**
     * Sets the SPC freeze once the failure event arrives; registered only when isUseSpc is true.
     */
    BroadcastReceiver spcErrReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            SPC_ERR_FREEZE = true;
        }
    };
    /**
     * Cancel reason used when the rear-key pocket check blocks a long press; it has the same value
     * as VOL_LONG_CANCEL_BY_SENSOR.
     */
    private static final int CANCEL_KEY_REARKEY = 7;

    /**
     * Runs VOLUME_KEY_LONG_PRESS_DELAY_MILLIS after an accepted volume-up down and does nothing
     * while mEccMode is set. With rear side keys it first stops the sensors and cancels when
     * proximity reads near and light reads covered without a view cover, so a press in a pocket
     * launches nothing. Otherwise it vibrates, wakes the screen if it is off, and launches the
     * action.
     */
    private final Runnable mVolumeUpLongPress = new Runnable() {
        public void run() {
            if (!mEccMode) {
                if (mRearSideKeyEnable) {
                    setSensorEnabled(false);
                    // Both readings were latched while the key was held; enabling reset them to
                    // far and uncovered, so a missing reading counts as uncovered and lets the
                    // action run.
                    if (mProximityNear && mLightCovered) {
                        if (!mViewCoverClosed) {
                            Log.i("PhoneWindowManagerEx", "HW_SENSOR : [Key_Exception] No use LongVolumeUp action");
                            cancelPendingVolumeLongKeyAction(KeyEvent.KEYCODE_VOLUME_UP, CANCEL_KEY_REARKEY);
                            if (mVolumeLongKeyWakeLock.isHeld()) {
                                mVolumeLongKeyWakeLock.release();
                                return;
                            }
                            return;
                        }
                    }
                }
                Slog.d("PhoneWindowManagerEx", "volumeUpLongPress triggered!");
                performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, true);
                // Wakes the device before launching while the screen is
                // off. A RemoteException is ignored and the launch still proceeds.
                if (!mPowerManager.isScreenOn()) {
                    try {
                        getPowerManager().wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_UNKNOWN, "PhoneWindowManagerEx", mContext.getOpPackageName());
                    } catch (RemoteException e) {
                    }
                }
                // On rear side key devices this sends the Q button broadcast without releasing the
                // volume wake lock; the key-up cancel releases it.
                launchVolumeUpLongPressAction();
            }
        }
    };

    /**
     * Same flow as the volume-up runnable but for volume down.
     */
    private final Runnable mVolumeDownLongPress = new Runnable() {
        public void run() {
            if (!mEccMode) {
                if (mRearSideKeyEnable) {
                    setSensorEnabled(false);
                    if (mProximityNear && mLightCovered) {
                        if (!mViewCoverClosed) {
                            Log.i("PhoneWindowManagerEx", "HW_SENSOR : [Key_Exception] No use LongVolumeDown action");
                            cancelPendingVolumeLongKeyAction(KeyEvent.KEYCODE_VOLUME_DOWN, CANCEL_KEY_REARKEY);
                            if (mVolumeLongKeyWakeLock.isHeld()) {
                                mVolumeLongKeyWakeLock.release();
                                return;
                            }
                            return;
                        }
                    }
                }
                Slog.d("PhoneWindowManagerEx", "volumeDownLongPress triggered!");
                performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, true);
                if (!mPowerManager.isScreenOn()) {
                    try {
                        getPowerManager().wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_UNKNOWN, "PhoneWindowManagerEx", mContext.getOpPackageName());
                    } catch (RemoteException e) {
                    }
                }
                // The camera launch releases mVolumeLongKeyWakeLock itself.
                launchVolumeDownLongPressAction();
            }
        }
    };

    /**
     * Watches uevents from the touch device path given in init. The first CRACK state while crack
     * mode is 0 switches to mode 1, publishes it as a property, enables HW key control mode and
     * opens the touch crack settings; later CRACK events do nothing because the mode stays 1.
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
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // SDK 35 starts activities from a non-activity context only in a new task
                        mContext.startActivityAsUser(intent, UserHandle.CURRENT);
                    } catch (ActivityNotFoundException e) {
                        Log.d("PhoneWindowManagerEx", "mTouchCrackModeObserver Exception : " + e);
                    }
                }
            }
        }
    };

    /**
     * Keeps the quick button answer mode for the hot key; a missing extra reads as 0.
     */
    BroadcastReceiver mQucikBTNAnswerSettingReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_QUICK_BUTTON_SETTING)) {
                mQuickBTNAnswserMode = intent.getIntExtra(EXTRA_QUICK_BUTTON_SETTING_VALUE, 0);
                Log.d("PhoneWindowManagerEx", " Intent  com.lge.phone.extra.QUICK_BUTTON_SETTING_VALUE = " + mQuickBTNAnswserMode);
            }
        }
    };
    /**
     * Posted 150 ms after an in-call power down by interceptCallendPowerkey and removed if a
     * volume key goes down first. It removes the pending power long press so the power menu does
     * not follow, ends the call and reports user activity.
     */
    private final Runnable endCallByPowerKey = new Runnable() {
        public void run() {
            mHandler.removeCallbacks(mPowerLongPress);
            ITelecomService telephonyService = getTelecommService();
            if (telephonyService != null) {
                try {
                    telephonyService.endCall(mContext.getOpPackageName());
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
     * long-key wake lock is not held (or, with volume long press off, does not exist), so a
     * pending volume long-press is not cut off by this power-key path.
     */
    Runnable mForcedGoToSleep = new Runnable() {
        public void run() {
            // Sensors stop first; the decision uses the readings latched during the 900 ms since
            // the power down.
            setSensorEnabled(false);
            long now = SystemClock.uptimeMillis();
            if (mProximityNear && mLightCovered) {
                if (mVolumeLongKeyWakeLock == null || !mVolumeLongKeyWakeLock.isHeld()) {
                    Slog.i("PhoneWindowManagerEx", "HW_SENSOR : [Key_Exception] If pressed in darkness like In pocket, turn off PowerKeyPress.");
                    mPowerManager.goToSleep(now);
                }
            }
        }
    };

    /**
     * Readings above 0 mean far; 0 or below mean near, except while the auto test property is
     * true, when near is not latched.
     */
    private final SensorEventListener mProximitySensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (event.values[0] > 0.0f) {
                mProximityNear = false;
            } else if (!SystemProperties.getBoolean("sys.allautotest.run", false)) {
                mProximityNear = true;
            }
        }
    };

    /**
     * Readings above 4.0 count as uncovered and 4.0 or below as covered, except while the auto
     * test property is true. For example a reading of 3.5 marks the sensor covered.
     */
    private final SensorEventListener mLightSensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (event.values[0] > 4.0f) {
                mLightCovered = false;
            } else if (!SystemProperties.getBoolean("sys.allautotest.run", false)) {
                mLightCovered = true;
            }
        }
    };

    /**
     * Gesture values 3 and 4 launch the shaking shortcut, only with the feature enabled, mode 1
     * and the screen on. Factory test mode "2" and the auto test property block it.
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
                            // Vibrates for 300 ms at the system feedback level before launching
                            // the shortcut.
                            mVolumeVibrator.vibrate(SHAKE_VIBRATE_TIME, mVolumeVibrator.getVibrateVolume(2));
                            excuteQuickMemoHotKey(mShakingPkg, mShakingClass);
                        }
                    }
                }
            }
        }
    };

    /**
     * Registered only with the shaking gesture; the gesture listener runs while the screen is on
     * and stops when it goes off.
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
     * Miniview settings broadcasts set mSplitWindowDisabled from the alive extra; without the
     * extra it is cleared, and a null action is ignored.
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

    /**
     * Ignored with the emotional LED feature and before boot completes. A knock of type 2 with a
     * false result vibrates once; the 1 s non-reference-counted wake lock keeps the CPU up while
     * the haptic post runs on mLgeHandler.
     */
    BroadcastReceiver mKnockCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!mHasEmotionalLed && mSystemBooted && action != null && action.equals("com.lge.android.intent.action.ACTION_KNOCK_ON")) {

                int type = intent.getIntExtra("com.lge.intent.extra.LPWG_TYPE", 1);
                boolean result = intent.getBooleanExtra("com.lge.intent.extra.LPWG_RESULT", false);

                // failed knock code attempt
                if (type == 2) {
                    if (!result) {
                        PowerManager.WakeLock wl = mPowerManager.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK, "KnockCoceReceiver");
                        wl.setReferenceCounted(false);
                        wl.acquire(1000); // 1 sec

                        mLgeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, true);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Last status bar and navigation bar background resources and owning package sent to the
     * status bar; updateSystemUiVisibilityLw compares against them to detect a change.
     */
    private int mStatusBarRes = 0;
    private int mNavigationBarRes = 0;
    private String mPackageName = null;
    /**
     * Posted by updateSystemUiVisibilityLw after a background change; sends the latest cached
     * values and drops the binder on RemoteException.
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
     * Posted when takeScreenshot's visibility check blocks the capture; builds the toast once and
     * reuses it.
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
     * Looks up the power binder on each call; logs and returns null when it is not found.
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
     * Any key code other than volume up and down is ignored. Both keys share one wake lock, so
     * cancelling either releases it and turns the sensors off.
     */
    private void cancelPendingVolumeLongKeyAction(int keyCode, int cancelReason) {
        Slog.d("PhoneWindowManagerEx", "cancelPendingVolumeLongKeyAction:cancelReason=" + cancelReason);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The reason stays in the field until the next down resets it;
                // interceptKeyBeforeDispatching reads it to decide whether the rest of the press
                // is swallowed.
                mVolumeUpLongKeyCancelReason = cancelReason;
                this.mHandler.removeCallbacks(this.mVolumeUpLongPress);
                setSensorEnabled(false);
                if (mVolumeLongKeyWakeLock.isHeld()) {
                    mVolumeLongKeyWakeLock.release();
                    return;
                }
                return;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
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
     * Both monitor methods check mLgeInputEventMonitor first, so repeated enable or disable
     * messages register or unregister it at most once.
     */
    private void disableLgeInputEventMonitor() {
        if (this.mLgeInputEventMonitor != null) {
            this.mWindowManagerFuncs.unregisterPointerEventListener(this.mLgeInputEventMonitor);
            this.mLgeInputEventMonitor = null;
        }
    }

    /**
     * Asks the window manager to dismiss the keyguard so the activity launched next shows; a
     * RemoteException is only logged.
     */
    private void dismissKeyguardOnNextActivity() {
        try {
            mWindowManager.dismissKeyguard(null, null);
        } catch (RemoteException e) {
            Log.w("PhoneWindowManagerEx", "can't dismiss keyguard on launch");
        }
    }

    private void enableLgeInputEventMonitor() {
        if (this.mLgeInputEventMonitor == null) {
            this.mLgeInputEventMonitor = new LgeInputEventMonitor();
            this.mWindowManagerFuncs.registerPointerEventListener(this.mLgeInputEventMonitor);
        }
    }

    /**
     * Runs the configured shortcut for the hot key or shaking gesture. "rotate_switch" and
     * "sim_switch" act only when their feature flag holds, the quick clip and quick voice packages
     * act by broadcast, two settings classes open through their actions, and any other pair is
     * launched as a launcher component. A null package or "none" launches nothing.
     */
    private void excuteQuickMemoHotKey(String packageName, String className) {
        String SETUP_WIZARD_FIRST_QBUTTON_ACTION_KEY = "first_q_button";
        boolean isAirplaneModeOn = Settings.Global.getInt(this.mContext.getContentResolver(), "airplane_mode_on", 0) != 0;
        // The Q button guide appears while the "first_q_button" setting is unset; the check comes
        // before the launch, so the guide also shows when no shortcut is configured.
        String isqbuttonfirst = Settings.Secure.getStringForUser(this.mContext.getContentResolver(), SETUP_WIZARD_FIRST_QBUTTON_ACTION_KEY, UserHandle.USER_CURRENT);
        boolean result;
        if (isqbuttonfirst == null) {
            result = true;
        } else {
            result = false;
        }
        if (packageName != null && !packageName.matches("none")) {
            if (mAccelSensorNotSupported && packageName.matches("rotate_switch")) {
                switchRotationMode();
            } else if (mFourthKeySharing && packageName.matches("sim_switch")) {
                // The SIM switch is skipped in airplane mode.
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
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Panels are collapsed before the launch; a RemoteException drops the cached
                // status bar binder.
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
                    Slog.w("PhoneWindowManagerEx", "Dropping application Settings launch because the activity to which it is registered was not found: " + ", package=" + packageName, ex);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Launched as the given component with the launcher category; a missing activity
                // is logged and the press ends.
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
        // The guide dialog is posted on mHandler after the shortcut ran.
        if (result) {
            showQButtonGuideDialog();
        }
    }

    /**
     * Starts quick voice by broadcast when external storage is mounted, and otherwise shows the
     * media scan message in the shared toast. A key exception window whose private flags carry bit
     * 268435456 blocks it without a message.
     */
    private void excuteQuickVoice() {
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
        if ("mounted".equals(storageState)) {
            if (isKeyguardLocked()) {
                dismissKeyguardLw();
            }
            performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, true);
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent("com.lge.pa.ACTION_LAUNCH_HOME_LONG");
                    mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
                }
            });
        } else {
            rString = mContext.getResources().getString(R.string.media_scan_status_message);
            if (nExptToast == null) {
                nExptToast = Toast.makeText(mContext, rString, Toast.LENGTH_SHORT);
            } else {
                nExptToast.setText(rString);
            }
            nExptToast.show();
        }
    }

    /**
     * Broadcasts the SIM switching key press to all users from mHandler, only on multi-SIM
     * devices.
     */
    private void excuteSimSwitchKey() {
        if (LGMSimTelephonyManager.getDefault().isMultiSimEnabled()) {
            Slog.w("PhoneWindowManagerEx", "excuteSimSwitchKey : sendBroadcast ACTION_DUAL_SIM_SWITCHING_KEY_PRESSED");
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent("com.lge.android.intent.action.DUAL_SIM_SWITCHING_KEY_PRESSED");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
                }
            });
        }
    }

    /**
     * Lazily binds the "statusbar" service through the extended interface under
     * mServiceAquireLock; a failed lookup leaves the field null and is retried on the next call.
     */
    private IStatusBarServiceEx getStatusBarServiceEx() {
        synchronized (mServiceAquireLock) {
            if (mStatusBarServiceEx == null) {
                mStatusBarServiceEx = IStatusBarServiceEx.Stub.asInterface(
                        ServiceManager.getService("statusbar"));
            }
            return mStatusBarServiceEx;
        }
    }


    /**
     * Hands a copy of the event to AudioManager as a media key.
     */
    private void handleMediaKeyEvent(KeyEvent keyEvent) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.dispatchMediaKeyEvent(new KeyEvent(keyEvent));
        } else {
            Slog.w("PhoneWindowManagerEx", "Unable to find AudioManager for media key event.");
        }
    }

    /**
     * Triggers when both chord keys are held and both down times are at most 1000 ms old. For
     * example volume up at 5000 ms and power at 5600 ms give 5600 <= 6000 and 5600 <= 6600, so the
     * chord matches; power at 6100 ms would fail the volume-up bound. The police app must be
     * installed and agreed to before the action is posted 3000 ms later.
     */
    private void intercept112AppChord() {
        if (mVolumeUpKeyTriggeredBy112App && mPowerKeyTriggeredBy112App) {
            final long now = SystemClock.uptimeMillis();
            if ((now <= mVolumeUpKeyTimeBy112App + POLICE_112APP_CHORD_DEBOUNCE_DELAY_MILLIS)
                    && (now <= mPowerKeyTimeBy112App + POLICE_112APP_CHORD_DEBOUNCE_DELAY_MILLIS)) {
                Log.d("PhoneWindowManagerEx", "112APP_KEY triggered: VolumeUp + Power Key Pressed!");
                if (is112AppInstalledProperly()) {
                    cancelPendingPowerKeyAction();
                    // The volume-up long press armed by the same down is cancelled so the chord
                    // does not also launch that action.
                    if (mVolumeKeyLongPressEnabled && mShortcutKeyStatus == 1) {
                        cancelPendingVolumeLongKeyAction(KeyEvent.KEYCODE_VOLUME_UP, VOL_LONG_CANCEL_BY_112APP);
                    }
                    mHandler.postDelayed(m112AppChordLongPress, POLICE_112APP_RUN_DELAY_MILLIS);
                }
            }
        }
    }

    /**
     * Schedules the in-call power hang-up 150 ms later unless a volume key is held, leaving time
     * for a volume down to cancel it.
     */
    private void interceptCallendPowerkey() {
        if (!mVolumeDownKeyTriggered && !mVolumeUpKeyTriggered)
            mHandler.postDelayed(endCallByPowerKey,
                    150L);
    }

    /**
     * Runs the hot key long press only when no volume long press or power key is held and the view
     * cover is open. launchHotKeyLongPressAction takes its own 2 s timed hold on
     * mHotKeyLongWakeLock before the untimed hold from the key down is released here.
     */
    private void interceptHotKeyLong(boolean isScreenOn) {
        if (!mVolumeDownKeyTriggeredByLongPress && !mVolumeUpKeyTriggeredByLongPress && !mPowerKeyTriggered) {
            if (!mViewCoverClosed) {
                performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, true);
                if (!isScreenOn) {
                    try {
                        getPowerManager().wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_UNKNOWN, "PhoneWindowManagerEx", mContext.getOpPackageName());
                    } catch (RemoteException e) {
                        // Ignore
                    }
                }
                launchHotKeyLongPressAction();
                if (mHotKeyLongWakeLock.isHeld()) {
                    mHotKeyLongWakeLock.release();
                }
            }
        }
    }

    /**
     * Matches the quick clip chord when the second volume key goes down within 150 ms of the
     * first; the time of a key not yet pressed is old, so the check fails until both are down. For
     * example down at 1000 ms and up at 1100 ms give 1100 <= 1150 and 1100 <= 1250. Both keys are
     * then marked consumed and the action is posted 150 ms later.
     */
    private void interceptQuickClipChord() {
        if (mVolumeDownKeyTriggeredByQuickClip || mVolumeUpKeyTriggeredByQuickClip) {
            final long now = SystemClock.uptimeMillis();
            if (now <= mVolumeDownKeyTimeByQuickClip + QUICKCLIP_CHORD_DEBOUNCE_DELAY_MILLIS
                    && now <= mVolumeUpKeyTimeByQuickClip + QUICKCLIP_CHORD_DEBOUNCE_DELAY_MILLIS) {
                mVolumeDownKeyConsumedByQuickClipChord = true;
                mVolumeUpKeyConsumedByQuickClipChord = true;

                if (mKeyException) {
                    WindowManager.LayoutParams attrs = null;
                    if (mKeyExceptionWinState != null) {
                        attrs = mKeyExceptionWinState.getAttrs();
                    }

                    // Windows carrying this private flag suppress the quick clip chord
                    if (attrs != null && (attrs.privateFlags & 0x20000000) != 0) {
                        Log.w("PhoneWindowManagerEx", "Quick Clip Ignored");
                        // Without hot key customizing, the blocked chord sends the qmemo broadcast
                        // instead.
                        if (!mHotKeyCustomizing) {
                            Intent in = new Intent("com.lge.systemui.qmemo");
                            mContext.sendBroadcastAsUser(in, UserHandle.CURRENT);
                        }
                        return;
                    }
                }

                // The chord action is not posted while the keyguard is on, but both keys stay
                // consumed.
                if (!keyguardOn()) {
                    mHandler.postDelayed(mQuickClipChordLongPress, QUICKCLIP_CHORD_DEBOUNCE_DELAY_MILLIS);
                }
            }
        }
    }

    /**
     * Launches at most once per ready cycle and needs 150 ms since both the volume-down and home
     * down times. For example volume down at 2000 ms and home at 2050 ms fail a call at 2100 ms,
     * since 2100 is below 2150 and 2200, and pass a call at 2250 ms.
     */
    private void interceptTouchControlEntry() {
        if (mTouchControlReady == false) {
            Log.e("Touch Control", "interceptScreenControlEctry called");

            boolean VolDown_gapOk, HomeDown_gapOk;

            long now = SystemClock.uptimeMillis();
            VolDown_gapOk = now >= mVolumeDownKeyTimeByTouchControl + TOUCH_CONTROL_DEBOUNCE_DELAY_MILLIS;
            HomeDown_gapOk = now >= mHomeDownKeyTimeByTouchControl + TOUCH_CONTROL_DEBOUNCE_DELAY_MILLIS;

            if (VolDown_gapOk && HomeDown_gapOk) {
                // Ready is set before the launch so later events of the same chord do not launch
                // again; a chord key up clears it.
                mTouchControlReady = true;
                Log.e("Touch Control", "will launchScreenControl()");
                launchTouchControl();
            }
        }
    }

    /**
     * Arms the volume-down long press when volume down is held alone, the long key is available,
     * no MDM lockout applies and neither OTA property is "true". It holds mVolumeLongKeyWakeLock
     * and marks the key consumed so dispatching swallows it, then posts the action after 1000 ms.
     * Rear-key devices with an open cover also start the pocket sensors.
     */
    private void interceptVolumeDownLongKey(boolean isScreenOn) {
        if (mVolumeDownKeyTriggeredByLongPress && !mVolumeUpKeyTriggeredByLongPress && !mPowerKeyTriggered) {
            if (isVolumeLongKeyAvailable(isScreenOn)) {
                if (Mdm.getInstance() != null && Mdm.getInstance().getLockoutNow(null)) {
                    Slog.v("MDM", "PhoneWindowManagerEx: VolumeDownLongKey ignore by lock-out Policy");
                } else {
                    String otaSubRunning = SystemProperties.get("gsm.lge.ota_is_running", "false");
                    String otaIgnoreKey = SystemProperties.get("gsm.lge.ota_ignoreKey", "false");
                    if ("true".equals(otaSubRunning) || "true".equals(otaIgnoreKey)) {
                        Log.d("PhoneWindowManagerEx", "OTA key ignore!");
                    } else {
                        Slog.d("PhoneWindowManagerEx", "interceptVolumeDownLongKey");
                        // Untimed acquire; released by the camera launch or by the cancel on key
                        // up or on a ringing, call, music or screenshot check.
                        mVolumeLongKeyWakeLock.acquire();
                        mVolumeDownKeyConsumedByLongPress = true;
                        if (mRearSideKeyEnable && !mViewCoverClosed) {
                            setSensorEnabled(true);
                        }
                        // Removed by cancelPendingVolumeLongKeyAction if the key goes up within
                        // 1000 ms.
                        mHandler.postDelayed(mVolumeDownLongPress, VOLUME_KEY_LONG_PRESS_DELAY_MILLIS);
                    }
                }
            }
        }
    }

    /**
     * Same as the volume-down arm, but it also stays off while a view cover is closed on a rear
     * side key device.
     */
    private void interceptVolumeUpLongKey(boolean isScreenOn) {
        if (mVolumeUpKeyTriggeredByLongPress && !mVolumeDownKeyTriggeredByLongPress && !mPowerKeyTriggered) {
            if (isVolumeLongKeyAvailable(isScreenOn)
                    && !(mViewCoverClosed && mRearSideKeyEnable)) {
                if (Mdm.getInstance() != null && Mdm.getInstance().getLockoutNow(null)) {
                    Slog.v("MDM", "PhoneWindowManagerEx: VolumeUpLongKey ignore by lock-out Policy");
                } else {
                    String otaSubRunning = SystemProperties.get("gsm.lge.ota_is_running", "false");
                    String otaIgnoreKey = SystemProperties.get("gsm.lge.ota_ignoreKey", "false");
                    if ("true".equals(otaSubRunning) || "true".equals(otaIgnoreKey)) {
                        Log.d("PhoneWindowManagerEx", "OTA key ignore!");
                    } else {
                        Slog.d("PhoneWindowManagerEx", "interceptVolumeUpLongKey:");
                        mVolumeLongKeyWakeLock.acquire();
                        mVolumeUpKeyConsumedByLongPress = true;
                        if (mRearSideKeyEnable && !mViewCoverClosed) {
                            setSensorEnabled(true);
                        }
                        mHandler.postDelayed(mVolumeUpLongPress, VOLUME_KEY_LONG_PRESS_DELAY_MILLIS);
                    }
                }
            }
        }
    }

    /**
     * Any row from the agreement URI counts as agreement and its value is only logged. A null
     * cursor or an empty result gives false, and the cursor is closed in every case.
     */
    private boolean is112AppAgreedByCustomer() {
        Uri uri = Uri.parse("content://go.police.provider.report/agree");
        String[] projection = new String[] { "customer_agreement" };
        Cursor cr = mContext.getContentResolver().query(uri, projection,
                null, null, null);
        if (cr != null) {
            try {
                if (cr.moveToFirst()) {
                    Log.d("PhoneWindowManagerEx",
                            "112APP_KEY : cursor.getString(0) : " + cr.getString(0));
                    return true;
                } else {
                    Log.w("PhoneWindowManagerEx",
                            "112APP_KEY : User has not been agreed to install 112 app.");
                }
            } finally {
                cr.close();
            }
        }
        return false;
    }

    /**
     * Installed means the package manager knows the package; a NameNotFoundException is logged and
     * gives false.
     */
    private boolean is112AppInstalled() {
        ApplicationInfo info = null;
        try {
            info = mContext.getPackageManager().getApplicationInfo(
                    "go.police.report", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PhoneWindowManagerEx", "112APP_KEY : 112 go.police.report is not installed");
        }
        if (info != null) {
            return true;
        }
        return false;
    }

    private boolean is112AppInstalledProperly() {
        return is112AppInstalled() && is112AppAgreedByCustomer();
    }

    private boolean isFMActive() {
        // Active now, not within a past interval.
        return AudioSystem.isStreamActive(AudioManagerEx.STREAM_FM, 0);
    }

    /**
     * Sends the event to the special keys filter as message what 0 and reports true when the send
     * went through, not whether the receiver filtered the key. A failed send drops the messenger
     * and returns false.
     */
    private boolean isFilteredByMvp(KeyEvent event) {
        synchronized (mSpecialKeysLock) {
            if (mSpecialKeysMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 0);
                    msg.obj = event;
                    mSpecialKeysMessenger.send(msg);
                } catch (Exception ex) {
                    Log.e("PhoneWindowManagerEx", "Cannot acknowledge the request");
                    mSpecialKeysMessenger = null;
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Window types that may become mKeyExceptionWinState: type 2023, secure system overlays,
     * keyguard dialogs and the whole application window range.
     */
    private boolean isPossibleWindowLayout(int type) {
        if (type == 2023
                || type == WindowManager.LayoutParams.TYPE_SECURE_SYSTEM_OVERLAY
                || type == WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG)
            return true;
        else if ((type >= WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW)
                && (type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW))
            return true;
        else
            return false;
    }

    /**
     * Reads the UICC "simpin_secure" property; only "1" counts, and a missing value reads as "0".
     */
    private boolean isSimPinSecure() {
        return LGUiccManager.getProperty("simpin_secure", "0").equals("1");
    }

    private boolean isSpecialKeysFilterSet() {
        synchronized (mSpecialKeysLock) {
            return (mSpecialKeysMessenger != null);
        }
    }

    /**
     * Queries the call state; a RemoteException or a missing service leaves it idle and gives
     * false.
     */
    private boolean isVTRingingOrDiaing() {
        int state = TelephonyManager.CALL_STATE_IDLE;
        try {
            ITelephony phoneServ = getTelephonyService();
            if (phoneServ != null) {
                state = phoneServ.getCallState();
            }
        } catch (RemoteException ex) {
            Log.w("PhoneWindowManagerEx", "RemoteException from getPhoneInterface()", ex);
        }
        // 100 and 101 are the video call ringing/dialing states
        if (state == 100
                || state == 101) {
            Log.i("PhoneWindowManagerEx",
                    "Ignoring LongPress HOME; there's a ringing incoming call.");
            return true;
        }
        return false;
    }

    /**
     * A volume long press is available when no FM, music or voice call stream is active, the
     * device is provisioned, no SIM PIN lock applies, and either the screen is off or the keyguard
     * shows with the focused window being the keyguard. For example screen off with nothing
     * playing gives true, while screen on over an app gives false.
     */
    private boolean isVolumeLongKeyAvailable(boolean isScreenOn) {
        return ((!isFMActive())
                && (!isMusicActive()) && (!isVVMActive())
                && (!isScreenOn || (isScreenOn && keyguardIsShowingTq() && mFocusedWindow != null && mFocusedWindow
                        .getAttrs().type == WindowManager.LayoutParams.TYPE_KEYGUARD)) && isDeviceProvisioned()
                && !isSimPinSecure());
    }

    /**
     * Sends the Q button broadcast with path extra 4 after a boost, unless an MDM lockout applies.
     * The keyguard dismissal is requested first so the activity started from the broadcast can
     * show.
     */
    private void launchHotKeyLongPressAction() {
        if (Mdm.getInstance() != null && Mdm.getInstance().getLockoutNow(null)) {
            Slog.v("MDM", "PhoneWindowManagerEx: launchHotKeyLongPressAction ignore by lock-out Policy");
        } else {
            setBoost();
            // A timed acquire of the hot key's own lock, released automatically after 2 s.
            mHotKeyLongWakeLock.acquire(LAUNCH_QMEMO_WAKELOCK_DELAY_MILLIS);

            Intent qbIntent = new Intent("com.lge.android.intent.action.Q_BUTTON");
            qbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            qbIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            qbIntent.putExtra("com.lge.intent.extra.Q_BUTTON_PATH", 4);

            dismissKeyguardOnNextActivity();
            mContext.sendBroadcastAsUser(qbIntent, UserHandle.CURRENT, "com.lge.permission.QUICKMODE");
        }
    }

    /**
     * Starts the split window service with the triggering key code as its start key and drawer
     * extra 101, then broadcasts the popup dismissal.
     */
    private void launchSplitWindowUI(int mode) {
        final Intent service = new Intent();
        service.setComponent(new ComponentName("com.lge.splitwindow", "com.lge.splitwindow.SplitService"));
        service.setAction("com.lge.android.intent.action.SPLIT_WINDOW");
        service.putExtra("com.lge.intent.extra.SPLIT_WITH_DRAWER", 101);
        service.putExtra("com.lge.intent.extra.SPLIT_WINDOW_STARTKEY", mode);
        mContext.startServiceAsUser(service, UserHandle.CURRENT);
        final Intent intent = new Intent();
        intent.setAction("com.lge.splitwindow.DISMISS_POPUP");
        mContext.sendBroadcastAsUser(intent,UserHandle.CURRENT);
    }

    /**
     * Toggles touch control: when not marked running it resolves the package serving the action
     * and starts the service; when running with a known intent it stops it; when running without
     * one, as before any start in this process, it clears the service setting.
     * mTouchControlServiceRunning is not changed here and follows the setting through
     * updateSettingsEx.
     */
    private void launchTouchControl() {
        if (mTouchControlServiceRunning == false) {
            mTouchControlService = new Intent("com.lge.android.intent.action.TOUCH_CONTROL_AREAS_SERVICE");
            // SDK 35 starts services by explicit intent only: name the package that serves the action
            ResolveInfo touchControl = mContext.getPackageManager().resolveService(mTouchControlService, 0);
            if (touchControl != null) {
                mTouchControlService.setPackage(touchControl.serviceInfo.packageName);
            }
            Log.e("Touch Control", "launchScreenControl() - !mTouchControlServiceRunning");
            mContext.startServiceAsUser(mTouchControlService, UserHandle.CURRENT);
        } else if (mTouchControlService != null) {
            mContext.stopServiceAsUser(mTouchControlService, UserHandle.CURRENT);
        } else {
            Settings.Secure.putIntForUser(mContext.getContentResolver(),
                    "accessibility_touch_control_areas_service_enable", 0, UserHandle.USER_CURRENT);
        }
    }

    /**
     * Chooses the secure camera while the keyguard is secure, the cover camera while a view cover
     * is closed, and the normal camera otherwise, then adds clear-task flags and launching path 4.
     * The intents are shared fields, so the same flags and extra are set again on each launch.
     */
    private void launchVolumeDownLongPressAction() {
        setBoost();

        Intent CameraIntent;
        if (isKeyguardSecure()) {
            CameraIntent = SECURE_CAMERA_INTENT;
        } else {
            if (mViewCoverClosed) {
                CameraIntent = INSECURE_COVER_CAMERA_INTENT;
            } else {
                CameraIntent = INSECURE_CAMERA_INTENT;
            }
        }
        CameraIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        CameraIntent.putExtra("com.lge.camera.launchingPath",
                4);

        dismissKeyguardOnNextActivity();
        // The camera does not start while a cover of type COVERTYPE_COVER or COVERTYPE_LOLLIPOP is
        // closed. The wake lock is still released.
        if (!mSmartCoverClosed
                || (mCoverType != COVERTYPE_COVER && mCoverType != COVERTYPE_LOLLIPOP)) {
            mContext.startActivityAsUser(CameraIntent, UserHandle.CURRENT);
        }
        if (mVolumeLongKeyWakeLock.isHeld()) {
            mVolumeLongKeyWakeLock.release();
        }
    }

    /**
     * Rear side key devices map a volume-up long press to the Q button action; others open the
     * camera as volume down does.
     */
    private void launchVolumeUpLongPressAction() {
        if (mRearSideKeyEnable) {
            launchHotKeyLongPressAction();
        } else {
            launchVolumeDownLongPressAction();
        }
    }

    /**
     * Appends the "black_theme_app_list" string array from the theme package resources and returns
     * true when it was found. A missing package or array returns false; calling it again would
     * append the entries a second time.
     */
    private boolean loadAppsList() {
        boolean result = false;
        try {
            Resources themeRes = mContext.getPackageManager().getResourcesForApplication(
                    MATCHING_APPS_THEME_PACKAGE);
            int arrayId = themeRes.getIdentifier("black_theme_app_list", "array",
                    MATCHING_APPS_THEME_PACKAGE);
            if (arrayId != 0) {
                String[] blackThemeAppList = themeRes.getStringArray(arrayId);
                for (String app : blackThemeAppList) {
                    mBlackThemeAppList.add(app);
                }
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void removeEndCallByPowerKey() {
        mHandler.removeCallbacks(endCallByPowerKey);
    }

    /**
     * Unregisters before registering so the gesture listener is not added twice, and registers
     * only when the shaking shortcut is enabled in mode 1. It does nothing without the feature or
     * the sensor.
     */
    private void setBasicSensorEnabled(boolean enable) {
        if (mShakingGesture && mBasicGestureSensor != null) {
            if (enable) {
                mSensorManager.unregisterListener(mBasicGestureSensorListener);
                if (mShakingEnabled && mShakingMode == 1) {
                    mSensorManager.registerListener(mBasicGestureSensorListener, mBasicGestureSensor,
                            SensorManager.SENSOR_DELAY_NORMAL, mHandler);
                }
            } else {
                mSensorManager.unregisterListener(mBasicGestureSensorListener);
            }
        }
    }

    /**
     * Boosts at level 4 once the service is loaded; if it is still null, the call only loads it.
     * Exceptions are printed and ignored.
     */
    private void setBoost() {

        try {
            if (mHelperBoost == null) {
                mHelperBoost = new LGContextHelper(mContext);
            }
            if (mLGPowerManager == null) {
                mLGPowerManager = (ILGPowerManagerLoader) mHelperBoost
                        .getLGSystemService("lgpowermanagerhelper");
            } else {
                mLGPowerManager.boost(4);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Starts or stops both pocket sensors; after systemReady it does nothing when either sensor is
     * missing, since mUseProxLightForVolLongKey is then false. Enabling resets each reading to far
     * or uncovered and unregisters first, which avoids stale values and double registration.
     */
    private void setSensorEnabled(boolean enable) {
        if (mUseProxLightForVolLongKey) {
            if (mProximitySensor != null) {
                if (enable) {
                    mProximityNear = false;
                    mSensorManager.unregisterListener(mProximitySensorListener);
                    mSensorManager.registerListener(mProximitySensorListener, mProximitySensor,
                            SensorManager.SENSOR_DELAY_NORMAL, mHandler);
                } else {
                    mSensorManager.unregisterListener(mProximitySensorListener);
                }
            }

            if (mLightSensor != null) {
                if (enable) {
                    mLightCovered = false;
                    mSensorManager.unregisterListener(mLightSensorListener);
                    mSensorManager.registerListener(mLightSensorListener, mLightSensor,
                            SensorManager.SENSOR_DELAY_NORMAL, mHandler);
                } else {
                    mSensorManager.unregisterListener(mLightSensorListener);
                }
            }
        }
    }

    /**
     * Writes "1" or "0" to the touch quick window node for the cover setting; a missing node is
     * logged and skipped, and the writer is closed in finally.
     */
    private void setSmartCoverSetting(String param) {
        FileWriter fwriter = null;

        File f = new File("/sys/devices/virtual/input/lge_touch/use_quick_window");
        if (!f.exists()) {
            Slog.w("PhoneWindowManagerEx", "setSmartCoverSetting(" + "/sys/devices/virtual/input/lge_touch/use_quick_window" + "): file does not exist");
            return;
        }

        try {
            fwriter = new FileWriter(f);
            if (fwriter != null) {
                fwriter.write(param);
                fwriter.flush();
            }
        } catch (Exception ex) {
            Slog.e("PhoneWindowManagerEx", "setSmartCoverSetting(" + "/sys/devices/virtual/input/lge_touch/use_quick_window" + "): exception occurs ", ex);
        } finally {
            if (fwriter != null) {
                try {
                    fwriter.close();
                } catch (Exception ex) {
                }
            }
        }
    }

  /**
   * Uses the looper of the thread that called init, through the default Handler constructor.
   */
  private class LgeHandler extends Handler
  {
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case MSG_ENABLE_LGE_INPUTEVENT_MONITOR:
            Log.e("PhoneWindowManagerEx", "MSG_ENABLE_LGE_INPUTEVENT_MONITOR");
            enableLgeInputEventMonitor();
            break;
        case MSG_DISABLE_MSG_ENABLE_LGE_INPUTEVENT_MONITOR:
            Log.e("PhoneWindowManagerEx", "MSG_DISABLE_MSG_ENABLE_LGE_INPUTEVENT_MONITOR");
            disableLgeInputEventMonitor();
            break;
        }
    }
  }

  /**
   * Flips between freezing at ROTATION_0 with mode "port" and ROTATION_90 with mode "land", and
   * sends the mode as a sticky broadcast so later receivers see the current mode. The state flips
   * only after freezeRotation returns; a RemoteException or NullPointerException ends the call
   * quietly.
   */
  private void switchRotationMode()
  {
    try
    {
      if (mWindowManager != null)
      {
        Intent intent = new Intent("com.lge.android.intent.action.SWITCH_ROTATION_MODE");
        if (this.mRotationModeIsLand)
        {
          intent.putExtra("com.lge.intent.extra.ROTATION_MODE", "port");
          mWindowManager.freezeRotation(Surface.ROTATION_0, "PhoneWindowManagerEx");
          this.mRotationModeIsLand = false;
        }
        else
        {
          intent.putExtra("com.lge.intent.extra.ROTATION_MODE", "land");
          mWindowManager.freezeRotation(Surface.ROTATION_90, "PhoneWindowManagerEx");
          this.mRotationModeIsLand = true;
        }
        mContext.sendStickyBroadcastAsUser(intent, UserHandle.CURRENT);
      }
    }
    catch (RemoteException e)
    {
        return;
    }
    catch (NullPointerException e)
    {
        return;
    }
  }

  /**
   * Sends the permission-guarded Q button broadcast from mHandler.
   */
  private void toggleQuickClipFromHotKey()
  {
    this.mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        Intent qButtonIntent = new Intent("com.lge.android.intent.action.Q_BUTTON");
        qButtonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        qButtonIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcastAsUser(qButtonIntent, UserHandle.CURRENT, "com.lge.permission.QUICKMODE");
      }
    });
  }

  /**
   * Writes the string to the file and returns true only when the write, flush and close all
   * succeed; a missing file is logged and gives false.
   */
  private boolean writeValue(String path, String value)
  {
    BufferedWriter bw = null;
    boolean result = false;
    try
    {
      bw = new BufferedWriter(new FileWriter(path));
      bw.write(value);
      bw.flush();
      result = true;
    }
    catch (FileNotFoundException e)
    {
        Slog.w("PhoneWindowManagerEx", "cannot find file:" + path);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    finally
    {
        if (bw != null)
        {
            try
            {
                bw.close();
            }
            catch (IOException e)
            {
                Slog.e("PhoneWindowManagerEx", "I/O exception on close after exception", e);
                e.printStackTrace();
                result = false;
            }
        }
    }
    return result;
  }

/**
 * Returns null when split window is off in the build; otherwise fetches the policy service once
 * and caches it, retrying on a later call if the fetch gave null.
 */
ISplitWindow.ISplitWindowPolicy SplitWindowManagerInstance()
{
    if (!ConfigBuildFlags.CAPP_SPLITWINDOW)
    {
        return null;
    }
    else if (mSplitWindowManager != null)
    {
        return mSplitWindowManager;
    }
    else
    {
        mSplitWindowManager = SplitWindowCreatorHelper.getPolicyService();
        return mSplitWindowManager;
    }
}

/**
 * Keeps the first window of the layout pass that qualifies for key exceptions: a possible type,
 * visible or behind the keyguard, not gone, and not titled "PointerLocation". In split mode with a
 * closed view cover it then stops forcing the status bar; a RemoteException or missing policy ends
 * the call.
 */
@Override
public void applyPostLayoutPolicyLw(WindowManagerPolicy.WindowState win, WindowManager.LayoutParams attrs)
{
  super.applyPostLayoutPolicyLw(win, attrs);
  if ((this.mKeyException) && (isPossibleWindowLayout(attrs.type)) && (this.mKeyExceptionWinState == null) && (win.isVisibleOrBehindKeyguardLw()) && (!win.isGoneForLayoutLw()) && (!attrs.getTitle().equals("PointerLocation")))
    this.mKeyExceptionWinState = win;
  if (ConfigBuildFlags.CAPP_SPLITWINDOW && mForceStatusBar)
  {
    boolean splitUnderViewCover = false;
    try
    {
      splitUnderViewCover = (SplitWindowManagerInstance().isSplitMode()) && (mViewCoverClosed);
      if (splitUnderViewCover)
        mForceStatusBar = false;
    }
    catch (RemoteException e)
    {
        return;
    }
    catch (NullPointerException e)
    {
        return;
    }
  }
}

/**
 * Clears the key exception window so each layout pass chooses it anew.
 */
@Override
public void beginPostLayoutPolicyLw(int displayWidth, int displayHeight)
{
  super.beginPostLayoutPolicyLw(displayWidth, displayHeight);
  this.mKeyExceptionWinState = null;
}

/**
 * The navigation bar cannot hide while the touch control service runs; otherwise a showing
 * keyguard allows it, or the base class decides.
 */
@Override
protected boolean canHideNavigationBar()
{
  return !this.mTouchControlServiceRunning
      && ((this.mKeyguardDelegate != null && this.mKeyguardDelegate.isShowingAndNotHidden())
          || super.canHideNavigationBar());
}

void dismissRestartActionDialog()
{
  if (this.mRestartAction != null)
    this.mRestartAction.dismissDialog();
}

@Override
public void dump(String prefix, PrintWriter pw, String args[])
{
  super.dump(prefix, pw, args);
  pw.print(prefix);
  pw.print(" mQuickClipVolumeKeyCombo=");
  pw.println(mQuickClipVolumeKeyCombo);
  pw.print(prefix);
  pw.print(" mHotKeyCustomizing=");
  pw.println(mHotKeyCustomizing);
  pw.print(prefix);
  pw.print(" m112AppAvailable=");
  pw.println(m112AppAvailable);
  pw.print(prefix);
  pw.print(" mKeyException=");
  pw.println(mKeyException);
  pw.print(prefix);
  pw.print(" mScreenOffKey=");
  pw.println(mScreenOffKey);
  pw.print(prefix);
  pw.print(" mPowerLongPressTime=");
  pw.println(mPowerLongPressTime);
  pw.print(prefix);
  pw.print(" mPowerRestartAction=");
  pw.println(mPowerRestartAction);
  pw.print(prefix);
  pw.print(" mOffPowerLong=");
  pw.println(mOffPowerLong);
  pw.print(prefix);
  pw.print(" mSimSwitchingKey=");
  pw.println(mSimSwitchingKey);
  pw.print(prefix);
  pw.print(" mFourthKeySharing=");
  pw.println(mFourthKeySharing);
  pw.print(prefix);
  pw.print(" mMenuLongPressEnabled=");
  pw.println(mMenuLongPressEnabled);
  pw.print(prefix);
  pw.print(" mAccelSensorNotSupported=");
  pw.println(mAccelSensorNotSupported);
}

/**
 * Adjusts the stream one step for a volume key, moving voice call changes to Bluetooth SCO while
 * SCO is on. The broadcast wake lock is held only around the binder call.
 */
void handleVolumeKey(int stream, int eventKeycode)
{
  IAudioService audioService = getAudioService();
  if (audioService == null)
    return;
  try
  {
    mBroadcastWakeLock.acquire();
    // Voice call volume goes to the Bluetooth SCO stream while SCO is on
    audioService.adjustStreamVolume((stream == AudioManager.STREAM_VOICE_CALL && audioService.isBluetoothScoOn()) ? AudioManager.STREAM_BLUETOOTH_SCO : stream,
        eventKeycode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0, this.mContext.getOpPackageName());
  }
  catch (RemoteException e)
  {
    Log.w("PhoneWindowManagerEx", "IAudioService.adjustStreamVolume() threw RemoteException " + e);
  }
  finally
  {
    mBroadcastWakeLock.release();
  }
}

/**
 * super.init runs first because it sets mContext, mPowerManager and mHandler used below. The
 * resource flags must be read before SettingsObserver.observe, which registers URIs based on them
 * and calls updateSettingsEx.
 */
@Override
public void init(Context context, IWindowManager windowManager, WindowManagerPolicy.WindowManagerFuncs windowManagerFuncs)
{
  super.init(context, windowManager, windowManagerFuncs);
  this.mLgeHandler = new LgeHandler();
  // The boot property decides the initial crack mode and mirrors it into sys.lge.touchcrack_mode.
  this.mHWKeyControlMode = SystemProperties.getBoolean("ro.boot.lge.lcdbreak_mode", false);
  if (this.mHWKeyControlMode)
  {
    SystemProperties.set("sys.lge.touchcrack_mode", "1");
    this.mTouchCrackMode = 1;
  }
  else
  {
    SystemProperties.set("sys.lge.touchcrack_mode", "0");
    this.mTouchCrackMode = 0;
  }
  // Observes the touch device path, so CRACK events can turn HW key control on later.
  this.mTouchCrackModeObserver.startObserving("DEVPATH=/devices/system/lge_touch/lge_touch0");
  this.mHotKeyCustomizing = this.mContext.getResources().getBoolean(R.bool.config_quick_memo_hotkey_customizing);
  this.mHotKeyLongPressEnabled = this.mContext.getResources().getBoolean(R.bool.config_quick_memo_hotkey_long_enable);
  this.mQuickClipVolumeKeyCombo = this.mContext.getResources().getBoolean(R.bool.config_quickmemo_by_volumekey);
  this.m112AppAvailable = this.mContext.getResources().getBoolean(R.bool.config_112app_launch_available);
  this.mOffPowerLong = this.mContext.getResources().getBoolean(R.bool.config_off_power_long_available);
  this.mPowerRestartAction = this.mContext.getResources().getBoolean(R.bool.config_power_restart_action_available);
  this.mRearSideKeyEnable = this.mContext.getResources().getBoolean(R.bool.config_rearside_key);
  this.mPowerVolumeCombi = this.mContext.getResources().getBoolean(R.bool.config_power_volumue_key_in_calling);
  this.mMenuLongPressEnabled = this.mContext.getResources().getBoolean(R.bool.config_menu_long_available);
  this.mRecentKeyLongpressEnabled = this.mContext.getResources().getBoolean(R.bool.config_recent_long_available);
  this.mPowerKeyScreenOnInCalling = this.mContext.getResources().getBoolean(R.bool.config_power_key_screen_on_in_calling);
  this.mHomeKeyExceptionInECMMode = this.mContext.getResources().getBoolean(R.bool.config_home_key_exception_in_ecm_mode);
  this.mVolumeDownToScreenOn = this.mContext.getResources().getBoolean(R.bool.config_volume_down_turn_on_screen);
  mUsingKnockonProximitySensor = this.mContext.getResources().getBoolean(R.bool.config_lpwg_by_knockonproximity);
  if (this.mRearSideKeyEnable)
    this.mForcedGoToSleepEnable = true;
  this.mShakingGesture = this.mContext.getResources().getBoolean(R.bool.config_shaking_gesture);
  this.mVolumeKeyLongPressEnabled = this.mContext.getResources().getBoolean(R.bool.config_volumeKeyLongPress);
  // The wake lock exists only with the feature; the code that uses it without a null check is
  // reached only when the feature is on.
  if (this.mVolumeKeyLongPressEnabled)
    this.mVolumeLongKeyWakeLock = this.mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PhoneWindowManagerEx.mVolumeLongKeyWakeLock");
  this.mGoHomeFromSetupWizard = this.mContext.getResources().getBoolean(R.bool.enable_go_home_from_setupwizard);
  this.mSimSwitchingKey = this.mContext.getResources().getBoolean(R.bool.config_sim_switch_key_available);
  this.mFourthKeySharing = this.mContext.getResources().getBoolean(R.bool.config_fourth_key_sharing_available);

    this.mSupportSmartCover = this.mContext.getResources().getBoolean(com.lge.R.bool.config_using_smart_cover)
        || this.mContext.getResources().getBoolean(com.lge.R.bool.config_using_lollipop_cover)
        || this.mContext.getResources().getBoolean(com.lge.R.bool.config_using_window_cover)
        || this.mContext.getResources().getBoolean(R.bool.config_using_circle_cover);

  // observe registers the settings URIs chosen by the flags above and then calls updateSettingsEx,
  // so it must follow the resource reads.
  this.mSettingsObserver = new PhoneWindowManagerEx.SettingsObserver(this.mHandler);
  this.mSettingsObserver.observe();
  if (this.mHotKeyLongPressEnabled)
    this.mHotKeyLongWakeLock = this.mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PhoneWindowManagerEx.mHotKeyLongWakeLock");
  // Vibrator and clip tray managers come from the extended system service context.
  this.mVolumeVibrator = ((VolumeVibratorManager)new LGContext(context).getLGSystemService("volumevibrator"));
  this.mClipManager = ((CliptrayManager)new LGContext(context).getLGSystemService("cliptray"));
  if (this.mScreenOffKey)
    this.mScreenOffKeyIntent = new Intent("com.lge.android.intent.action.SCREEN_OFF_KEY_EVENT");
  // A touch control service left marked running is reset to 0 here; SettingsObserver is already
  // registered for this key.
  this.mTouchControlServiceRunning = (0 != Settings.Secure.getIntForUser(context.getContentResolver(), "accessibility_touch_control_areas_service_enable", 0, UserHandle.USER_CURRENT));
  if (this.mTouchControlServiceRunning)
    Settings.Secure.putIntForUser(context.getContentResolver(), "accessibility_touch_control_areas_service_enable", 0, UserHandle.USER_CURRENT);
  IntentFilter filter = new IntentFilter();
  filter.addAction("android.intent.action.USER_SWITCHED");
  mContext.registerReceiver(this.mUserSwitchReceiver, filter);
  // The status bar receiver is registered only when this framework boolean resource is true.
  if (this.mContext.getResources().getBoolean(17891396))
  {
    filter = new IntentFilter();
    filter.addAction("com.lge.statusbar.expanded");
    filter.addAction("com.lge.statusbar.collapsed");
    mContext.registerReceiver(this.mStatusBarReceiver, filter);
  }
  this.mIsAllowedVerticalTranslucentNavigation = this.mContext.getResources().getBoolean(R.bool.config_systemui_feature_allow_vertical_translucent_navigation_bar);
  this.mIsLcdOled = this.mContext.getResources().getBoolean(R.bool.config_lcd_oled);
  // The black theme list is built only on OLED panels, the one case in which updateSystemBarsLw
  // reads it.
  if (this.mIsLcdOled)
  {
    this.mBlackThemeAppList = new ArrayList<>();
    loadAppsList();
  }
  context.registerReceiver(this.mQucikBTNAnswerSettingReceiver, new IntentFilter(ACTION_QUICK_BUTTON_SETTING));
  if (isUseSpc)
  {
    IntentFilter spcErrFilter = new IntentFilter("com.lge.android.intent.action.EXCESS_SPC_FAIL_EVENT");
    context.registerReceiver(this.spcErrReceiver, spcErrFilter);
  }
  // Loads the boost service eagerly; setBoost and setRotationLw load it later if this fails.
  try
  {
    this.mHelperBoost = new LGContextHelper(mContext);
    this.mLGPowerManager = ((ILGPowerManagerLoader)this.mHelperBoost.getLGSystemService("lgpowermanagerhelper"));
  }
  catch (Exception e)
  {
    e.printStackTrace();
  }
  if (ConfigBuildFlags.CAPP_SPLITWINDOW)
  {
    IntentFilter miniViewfilter = new IntentFilter();
    miniViewfilter.addAction("com.lge.android.intent.action.MINIVIEW_SETTINGS_CHANGED");
    context.registerReceiver(this.mSplitWindowDisabledReceiver, miniViewfilter);
  }
  IntentFilter knockonFilter = new IntentFilter();
  knockonFilter.addAction("com.lge.android.intent.action.ACTION_KNOCK_ON");
  context.registerReceiver(this.mKnockCodeReceiver, knockonFilter);
  // No accelerometer enables the rotation key; the emotional LED feature turns off knock code
  // feedback.
  this.mAccelSensorNotSupported = (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.sensor.accelerometer"));
  this.mHasEmotionalLed = this.mContext.getPackageManager().hasSystemFeature("com.lge.software.emotionalled");
  if (this.mShakingGesture)
  {
    IntentFilter screenOnOffFilter = new IntentFilter();
    screenOnOffFilter.addAction("android.intent.action.SCREEN_ON");
    screenOnOffFilter.addAction("android.intent.action.SCREEN_OFF");
    mContext.registerReceiver(this.mScreenOnOffReceiver, screenOnOffFilter);
  }
  IntentFilter VsyncBoostFilter = new IntentFilter();
  VsyncBoostFilter.addAction("com.lge.android.intent.action.VSYNC_BOOST");
  mContext.registerReceiver(this.mVSyncBoostReceiver, VsyncBoostFilter);
  // The slop is computed only when vsync boost starts on. For example an xdpi of 440 gives 440 /
  // 25.4 = 17.3 px per mm, and times 2.5 mm gives 43 px.
  if (this.mVsyncBoost)
  {
    // Touch slop in pixels: mVsyncDistance is in tenths of a millimetre
    int xdpi = (int) context.getResources().getDisplayMetrics().xdpi;
    int ydpi = (int) context.getResources().getDisplayMetrics().ydpi;
    float distance = this.mVsyncDistance / 10.0F;
    this.mTouchSlopX = ((int)((xdpi / 25.4D) * distance));
    this.mTouchSlopY = ((int)((ydpi / 25.4D) * distance));
  }
  }

    /**
     * Returns 0 to give the key to the app, -1 to consume it, or a positive delay in ms after
     * which the dispatcher retries. Key exception, touch control, dream, call answer, home, menu,
     * go home, app switch and screenshot chord checks run before the base method; its result is
     * returned unless the quick clip, volume long press, hot key, QSlide, SIM switch, split
     * window, rotation or SPC branches decide otherwise. The base method runs even when a later
     * branch consumes the key.
     */
    @Override
    public long interceptKeyBeforeDispatching(WindowState win, KeyEvent event, int policyFlags) {
        final boolean keyguardOn = keyguardOn();
        final int keyCode = event.getKeyCode();
        final int repeatCount = event.getRepeatCount();
        final int flags = event.getFlags();
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        final boolean canceled = event.isCanceled();
	// With key exception on, the chosen window can claim keys through its private flags: home with
	// bit 0x80000000, the notification key with 0x1000000, key 165 with 0x20000000 and app switch
	// with 0x800000 go to the app with no handling here.
	if (mKeyException == true) {
            WindowManager.LayoutParams attr = null;
            if (mKeyExceptionWinState != null) {
                attr = mKeyExceptionWinState.getAttrs();
            }
            if (attr != null) {
                final int privateFlags = attr.privateFlags;
                if (keyCode == KeyEvent.KEYCODE_HOME &&
		(privateFlags & 0x80000000) != 0) {
                    Log.w("PhoneWindowManagerEx", "HOME KEY is passed to app. not launching home Activity,");
                    return 0;
		} else if (keyCode == KeyEvent.KEYCODE_NOTIFICATION &&
			(privateFlags & 0x1000000) != 0) {
                    Log.w("PhoneWindowManagerEx", "NOTIFICATION KEY is bypassed,");
                    return 0;

                } else if (keyCode == 165 &&
			(privateFlags & 0x20000000) != 0) {
                    Log.w("PhoneWindowManagerEx", "HOT KEY is bypassed,");
                    return 0;

                } else if (keyCode == KeyEvent.KEYCODE_APP_SWITCH &&
			(privateFlags & 0x800000) != 0) {
                    Log.w("PhoneWindowManagerEx", "APP SWITCH KEY is bypassed,");
                    return 0;

                }
            }

            // Home also goes to the app in emergency callback mode when the resource enables it.
            if (mHomeKeyExceptionInECMMode == true &&
	    keyCode == KeyEvent.KEYCODE_HOME && "true".equals(SystemProperties.get("ril.cdma.inecmmode", "false"))) {
                Log.w("PhoneWindowManagerEx", "Emergency callback mode, HOME KEY is passed to app");
                return 0;
            }
        }

        //[TouchControl][S] 
        if(CAPP_TOUCHCONTROL)
        {
            // Touch control chord of volume down plus home. A volume-down up while home is held
            // goes to the app, a home up while volume down is held is consumed, and any other
            // event of either key while both are held tries to start touch control and is
            // consumed.
            if ( mTouchControlEnabled) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (mVolumeDownTriggeredByTouchControl && !down) {
                        mVolumeDownTriggeredByTouchControl = false;
                        if (mHomePressedByTouchControl)
                            return 0;
                    }
                    if (mVolumeDownTriggeredByTouchControl && down && mHomePressedByTouchControl) {
                        interceptTouchControlEntry();
                        return -1;
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    if (mHomePressedByTouchControl && !down) {
                        mHomePressedByTouchControl = false;
                        if (mVolumeDownTriggeredByTouchControl)
                            return -1;
                    }
                    if (mHomePressedByTouchControl && mVolumeDownTriggeredByTouchControl ) {
                        interceptTouchControlEntry();
                        return -1;
                    }
                }

                // consume these keys while the TouchControl service is running
                if (mTouchControlServiceRunning &&
                    (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH
                || event.getKeyCode() == KeyEvent.KEYCODE_HOME
                || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                || event.getKeyCode() == KeyEvent.KEYCODE_NOTIFICATION
                || event.getKeyCode() == 165
                || event.getKeyCode() == 167
                || event.getKeyCode() == 172) ) {
                    return -1;
                }
            }
        }
	//[TouchControl][E]

	if (mDayDreamWakeByKey == true && down && repeatCount == 0 && mShowingDream ) {
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                mHomePressed = true;
                return 0;
            } else if (keyCode == 165) {
                mQuickclipPressed = true;
                return 0;
	    }
        }

        // Home without bit 0x100 in policyFlags, or key 165, may answer a ringing call:
        // "persist.radio.keyBlockByCall" must be "1" for home or "2" for key 165, and only a down
        // answers.
        if (((keyCode == KeyEvent.KEYCODE_HOME) && ((policyFlags & 0x100) == 0)) ||
		keyCode == 165) {
            String keyBlockByCall = SystemProperties.get("persist.radio.keyBlockByCall");
            if (keyCode == KeyEvent.KEYCODE_HOME && keyBlockByCall.equals("1") ||
                    keyCode == 165 && keyBlockByCall.equals("2") ) {
                ITelecomService phone = getTelecommService();
                if (phone != null) {
                    try {
                        if (phone.isRinging(mContext.getOpPackageName()) && down) {
			    Log.i("PhoneWindowManagerEx", "answerRingingCall : Call popup result = " + keyBlockByCall);
			    mAnsweredCall = true;
                            phone.acceptRingingCall(mContext.getOpPackageName());
                            return -1;
                        }
                    } catch (RemoteException e) {
                        Log.w("PhoneWindowManagerEx", "ITelephony threw RemoteException", e);
                    }
                }
            }
	    // Once a press answered the call, its remaining events are consumed and the up clears the
	    // flag.
	    if (mAnsweredCall) {
            	if (!down) {
            		   mAnsweredCall = false;
            	}
            	Log.i("PhoneWindowManagerEx", "Home key return:down="+down+" mAnsweredCall="+mAnsweredCall);
            	return -1;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {
		boolean isKidsHome = "kids".equals(SystemProperties.get("service.plushome.currenthome"));
            // Home is consumed while either OTA property is "true".
            if (keyCode == KeyEvent.KEYCODE_HOME && 
            	("true".equals(SystemProperties.get("gsm.lge.ota_is_running", "false")) ||		// Ignore KEYCODE_HOME key while OTA is running
            	 "true".equals(SystemProperties.get("gsm.lge.ota_ignoreKey", "false")))) {
            	Log.d("PhoneWindowManagerEx", "OTA key ignore!");
            	return -1;
            }
            boolean telephonyRinging = false; 
            try {
                ITelecomService telephony = getTelecommService();
                if (telephony != null) telephonyRinging = telephony.isRinging(mContext.getOpPackageName());
            } catch (RemoteException ex) {
                Log.w("PhoneWindowManagerEx", "RemoteException from getPhoneInterface()", ex);
            }

            // During a video call ringing or dialing, home without policy bit 0x100 goes to the
            // phone app, and with it is consumed.
            if ( isVTRingingOrDiaing() ) {
		if ((policyFlags&0x100) == 0) {
                    Log.i("PhoneWindowManagerEx", "bypass HOME to phone apk: current VT incoming or dialing");
		    return 0;
		}
                Log.i("PhoneWindowManagerEx", "Ignoring HOME; current VT incoming or dialing");
                return -1;
            }

            // only first down (not repeat)
            if (!ConfigBuildFlags.CAPP_EMERALDUI) {
                if (down && repeatCount == 0 && !mHomeDoubleTapPending ) {
                    preloadRecentApps();
	    }
            }
            
            // This class handles home itself only with kids home, a ringing call or a special keys
            // filter; otherwise home falls through to the base method.
            if (isKidsHome || telephonyRinging || isSpecialKeysFilterSet() ) {
                // Home up ends a consumed or cancelled press, lets the filter take it, waits for a
                // possible double tap, or goes home, to the kids launcher under kids home.
                if (!down) {
                    cancelPreloadRecentApps();
                    mHomePressed = false;
                    if (mHomeConsumed) {
                        mHomeConsumed = false;
                        return -1;
                    }

                    if (canceled) {
                        Log.i("PhoneWindowManagerEx", "Ignoring HOME; event canceled.");
                        return -1;
                    }

                    // The filter must take both a down copy and the up; isFilteredByMvp reports
                    // delivery, so with a working filter the press is consumed here.
                    if ( isSpecialKeysFilterSet()
                            && isFilteredByMvp(KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN)) && isFilteredByMvp(event) ) {
                        awakenDreams();
                        sendCloseSystemWindows( SYSTEM_DIALOG_REASON_HOME_KEY );
                        return -1;
                    }

                    // Delay handling home if a double-tap is possible.
                    if (mDoubleTapOnHomeBehavior != 0) {
                        mHandler.removeCallbacks(mHomeDoubleTapTimeoutRunnable); // just in case
                        mHomeDoubleTapPending = true;
                        mHandler.postDelayed(mHomeDoubleTapTimeoutRunnable,
                                ViewConfiguration.getDoubleTapTimeout());
                        // The home action then waits for mHomeDoubleTapTimeoutRunnable or a second
                        // press.
                        return -1;
                    }

                    // Kids home opens its launcher activity and falls back to the normal home
                    // intent when that activity is missing.
                    if (isKidsHome) {
                        sendCloseSystemWindows( SYSTEM_DIALOG_REASON_HOME_KEY );
                        try {
                            Intent kidsHomeIntent = new Intent();
                            kidsHomeIntent.setClassName("com.lge.launcher2", "com.lge.launcher2.plushome.kidshome.LGKidsHome");
                            kidsHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(kidsHomeIntent);
                        } catch (ActivityNotFoundException ex) {
                            mContext.startActivity(mHomeIntent);
                        }
                    } else {
                        launchHomeFromHotKey();
                    }
                    return -1;
                } else {
                    WindowManager.LayoutParams attr = null;
                    if (win != null) {
                        attr = win.getAttrs();
                    }

                    // Keyguard windows and type 2029 receive home; types listed in
                    // WINDOW_TYPES_WHERE_HOME_DOESNT_WORK swallow it.
                    if (attr != null) {
                        int type = attr.type;
                        if (type == WindowManager.LayoutParams.TYPE_KEYGUARD
                                    || type == WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG
                                    || type == 2029) {
                            // the "app" is keyguard, so give it the key
                            return 0;
                        }
                        final int typeCount = WINDOW_TYPES_WHERE_HOME_DOESNT_WORK.length;
                        for (int i=0; i<typeCount; i++) {
                            if (type == WINDOW_TYPES_WHERE_HOME_DOESNT_WORK[i]) {
                                // don't do anything, but also don't pass it to the app
                                return -1;
                            }
                        }
                    }

                    // First down: with a filter the key is consumed, a pending double tap is
                    // completed, and otherwise recents are preloaded when the long-press or
                    // double-tap behavior is 1.
                    if (repeatCount == 0) {
                        mHomePressed = true;

                        if (isSpecialKeysFilterSet()) {
                            return -1;
                        }

                        if (mHomeDoubleTapPending) {
                            mHomeDoubleTapPending = false;
                            mHandler.removeCallbacks(mHomeDoubleTapTimeoutRunnable); // just in case
                            handleDoubleTapOnHome();
                        } else if (mLongPressOnHomeBehavior == 1 || mDoubleTapOnHomeBehavior == 1) {
                            preloadRecentApps();
                        }
                    } else if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                        if (isSpecialKeysFilterSet()) {
                            return -1;
                        }

                        if (!keyguardOn) {

                            if ( isVTRingingOrDiaing() ) {
                                return -1;
                            }
                            handleLongPressOnHome();
                        }
                    }
                    return -1;
                }
            }
        }

        // Menu long press toggles recent apps unless the keyguard is on, and a window with key
        // exception bit 0x80000000 receives it instead; the first down preloads recents.
        if (mMenuLongPressEnabled && keyCode == KeyEvent.KEYCODE_MENU) {
	    if (down && repeatCount == 0) {
                preloadRecentApps();
            } else if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                final WindowManager.LayoutParams attr = (mKeyExceptionWinState != null) ? mKeyExceptionWinState.getAttrs() : null;
                if (attr != null && (attr.privateFlags & 0x80000000) != 0) {
                    Log.w("PhoneWindowManagerEx", "recent app(menu) doesn't launch because of key exception.");
                    return 0;
                }		
			    if (!keyguardOn()) {
	                performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, false);
	                toggleRecentApps();
	            }
	            return -1;
	        }
        }

	// With "go_home" at 1, a home up that was pressed, not consumed and not cancelled shows the go
	// home dialog instead of going home.
	if (mGoHomeFromSetupWizard && !mHomeConsumed && mHomePressed && !down && !canceled && mGoHomeValue == 1) {
           showGoHomeDialog();
           mHomePressed = false;
           return -1;
        }

        if (keyCode == KeyEvent.KEYCODE_APP_SWITCH) {

            // A cancelled app switch is consumed unless the keyguard is on.
            if (!keyguardOn && canceled) {
                return -1;
            }

			if ("true".equals(SystemProperties.get("gsm.lge.ota_is_running", "false")) ||		// Ignore KEYCODE_APP_SWITCH key while OTA is running
					"true".equals(SystemProperties.get("gsm.lge.ota_ignoreKey", "false"))) {
            	Log.d("PhoneWindowManagerEx", "OTA key ignore!");
            	return -1;
            }

            // A long press on the app switch key injects a menu key press.
            if (mRecentKeyLongpressEnabled) {
	            // Each first down resets the injection marker.
	            if (down && repeatCount == 0) {
                    mInjectMenuKeyHandled = false;
                }

                // After a long press injected menu, the app switch up is consumed and recents
                // preloading is cancelled.
                if ((!keyguardOn && canceled) || (mInjectMenuKeyHandled && !down) ) {
                    cancelPreloadRecentApps();
                    return -1;
                } else if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                    mInjectMenuKeyHandled = true;
                    performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, false);

                    long now = SystemClock.uptimeMillis();
                    // The injected menu down and up share one timestamp and are injected
                    // asynchronously.
                    InputManager.getInstance().injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD), InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
                    InputManager.getInstance().injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD), InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
	            }
	        }

            // An app switch up may go to the special keys filter, which then closes system windows
            // with the recent apps reason and consumes it.
            if ( !canceled && !down ) {
				if ( isSpecialKeysFilterSet()
                        && isFilteredByMvp(KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN)) && isFilteredByMvp(event) ) {
                   sendCloseSystemWindows( SYSTEM_DIALOG_REASON_RECENT_APPS );
                   return -1;
				}
            }
	    }

        // During a call on rear-key devices the screenshot chord may release volume down for call
        // volume. For example with volume down at 10000 ms and a check at 10100 ms, a held power
        // key gets a 200 ms retry delay, while without power the key is released. Between 300 and
        // 450 ms after the down it is released only if power is not held.
        if (mScreenshotChordEnabled && (flags & KeyEvent.FLAG_FALLBACK) == 0) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    && mVolumeDownKeyConsumedByScreenshotChord
                    && mRearSideKeyEnable) {

                boolean telephonyOffhook = false;
                try {
                    ITelecomService telephony = getTelecommService();
                    if (telephony != null) telephonyOffhook = telephony.isInCall(mContext.getOpPackageName(), null);
                } catch (RemoteException ex) {
                    Log.w("PhoneWindowManagerEx", "ITelephony threw RemoteException", ex);
                }

                if (telephonyOffhook) {
                    long now = SystemClock.uptimeMillis();
                    if (now < mVolumeDownKeyTime + 300) {
                        if (mPowerKeyTriggered) {
                            return mVolumeDownKeyTime + 300 - now;
                        }
                        mVolumeDownKeyConsumedByScreenshotChord = false;
                    } else if (now < mVolumeDownKeyTime + 300 + 150 && !mPowerKeyTriggered) {
                        mVolumeDownKeyConsumedByScreenshotChord = false;
                    }
                }
            }
        }

		// The base method runs here, so its side effects happen even when the branches below
		// consume the key.
		final long superIntercept = super.interceptKeyBeforeDispatching(win, event, policyFlags);

        // While one volume key is down alone and less than 150 ms old, the dispatcher is asked to
        // retry later. For example volume down at 5000 ms and a check at 5040 ms return 110,
        // giving volume up time to arrive and complete the chord.
        if (mQuickClipVolumeKeyCombo && mShortcutKeyStatus == 1 && (flags & KeyEvent.FLAG_FALLBACK) == 0) {
            if (mVolumeDownKeyTriggeredByQuickClip && !mVolumeUpKeyTriggeredByQuickClip) {
                final long now = SystemClock.uptimeMillis();
                if (now < mVolumeDownKeyTimeByQuickClip + QUICKCLIP_CHORD_DEBOUNCE_DELAY_MILLIS) {
                    return mVolumeDownKeyTimeByQuickClip + QUICKCLIP_CHORD_DEBOUNCE_DELAY_MILLIS - now;
                }
            }
            if (mVolumeUpKeyTriggeredByQuickClip && !mVolumeDownKeyTriggeredByQuickClip) {
                final long now = SystemClock.uptimeMillis();
                if (now < mVolumeUpKeyTimeByQuickClip + QUICKCLIP_CHORD_DEBOUNCE_DELAY_MILLIS) {
                    return mVolumeUpKeyTimeByQuickClip + QUICKCLIP_CHORD_DEBOUNCE_DELAY_MILLIS - now;
                }
            }
            // Chord keys stay consumed until their up clears the flag.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVolumeDownKeyConsumedByQuickClipChord) {
                if (!down) {
                    mVolumeDownKeyConsumedByQuickClipChord = false;
                }
                return -1;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mVolumeUpKeyConsumedByQuickClipChord) {
                if (!down) {
                    mVolumeUpKeyConsumedByQuickClipChord = false;
                }
                return -1;
            }
		}

        // Volume keys armed for a long press are consumed until their up, unless the cancel reason
        // lets them through.
        if (mVolumeKeyLongPressEnabled && mShortcutKeyStatus == 1 && (flags & KeyEvent.FLAG_FALLBACK) == 0) {

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVolumeDownKeyConsumedByLongPress) {
 	            	// Only no cancel or a cancel by key up keeps the key consumed; any other
 	            	// reason lets the key through to the base result.
 	            	if (mVolumeDownLongKeyCancelReason == VOL_LONG_NO_CANCEL || mVolumeDownLongKeyCancelReason == VOL_LONG_CANCEL_BY_KEYUP)
	            	{
	            		if (!down) {
	                         mVolumeDownKeyConsumedByLongPress = false;
	                    }
	                    return -1;
            		}
	            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mVolumeUpKeyConsumedByLongPress) {

            		if (mVolumeUpLongKeyCancelReason == VOL_LONG_NO_CANCEL || mVolumeUpLongKeyCancelReason == VOL_LONG_CANCEL_BY_KEYUP)
            		{
	            		if (!down) {
	                         mVolumeUpKeyConsumedByLongPress = false;
	                    }
	                    return -1;
	                }
            }
        }

        // hot key
        if (keyCode == 165 && (mHotKeyCustomizing || mHasNavigationBar)) {
            // During a ringing call key 165 answers in quick button mode 1 and otherwise shows the
            // ringing toast 100 ms later; both consume the key.
            boolean telephonyRinging = false; 
            ITelecomService telephony = getTelecommService();
            if (telephony != null) {
                try {
                    telephonyRinging = telephony.isRinging(mContext.getOpPackageName());
                    if(telephonyRinging) {
                        if(mQuickBTNAnswserMode == 1) {
                            telephony.acceptRingingCall(mContext.getOpPackageName());
                            return -1; 
                        } else {
                             mHandler.postDelayed(mToastIsRinging, 100);
                             return -1;
                        }
                    }
                } catch(RemoteException e) {
                    Log.w("PhoneWindowManagerEx", "ITelephony threw RemoteeXception", e);
                }
            }

            // A cancelled up is consumed without any action.
            if (!down && canceled) {
                Log.i("PhoneWindowManagerEx", "Ignoring KEYCODE_HOT_KEY : event canceled.");
                return -1;
            }

            if (down && repeatCount == 0) {
                // Schedule the long press action after the global action key timeout
                if (mHotKeyCustomizing) {
                    mHandler.postDelayed(mQuickClipLongPress, ViewConfiguration.getGlobalActionKeyTimeout());
                }
                mQuickclipPressed = true;
            } else if (!down && mQuickclipPressed) {
                mQuickclipPressed = false;
                mHandler.removeCallbacks(mQuickClipLongPress);
                // If Keyguard on or Screen off or if event canceled, do nothing
                if (keyguardOn || !mPowerManager.isScreenOn() || canceled || mViewCoverClosed) {
                    return -1;
                }
                if (mHotKeyCustomizing) {
                    excuteQuickMemoHotKey(sShortKeyPkg, sShortKeyClass);
                } else {
                    toggleQuickClipFromHotKey();
                }
            }
            return -1;
        }

        // A notification key up collapses the panel when it is expanded, and otherwise shows the
        // transient bars and expands notifications. A RemoteException is rethrown; the key then
        // goes on to the remaining checks and the base result.
        if (keyCode == KeyEvent.KEYCODE_NOTIFICATION) {
            if (!down) {
                if (canceled) {
                    return -1;
                }

                IStatusBarService stb = getStatusBarService();
                if (stb == null) {
                    Log.w("PhoneWindowManagerEx", "StatusBarService is null.");
                    return -1;
                }

                try {
                    if (mIsExpandedNotificationPanel) {
                        stb.collapsePanels();
                    } else {
                        requestTransientBars(mStatusBar);
                        stb.expandNotificationsPanel();
                    }
		} catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        }else if(keyCode == 167){ // QSlide key

            // Key 167 goes to a key exception window with bit 0x80000000; otherwise its up toggles
            // the QSlide tray unless the keyguard is on or the screen is off, and the key is
            // consumed.
            WindowManager.LayoutParams attr = null;
            if (mKeyExceptionWinState != null) {
                attr = mKeyExceptionWinState.getAttrs();
            }
            if (attr != null ) {
                if ((attr.privateFlags & 0x80000000) != 0){     
                    Log.w("PhoneWindowManagerEx", "qslide  doesn't launch because of key exception.");
                    return 0;
                }
            }

            if (canceled) {
                    Log.i("PhoneWindowManagerEx", "Ignoring KEYCODE_QSLIDE_KEY : QSlide tray will not be shown");
                    return -1;
            }

            if (!down) {
                // If Keyguard on or Screen off, do nothing
                if (keyguardOn || !mPowerManager.isScreenOn()) {
                        return -1;
                }
                //ToggleQSlide
                Intent qslide_intent = new Intent("com.lge.qslide.TOGGLE_QSLIDE_TRAY").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.sendBroadcastAsUser(qslide_intent,UserHandle.CURRENT);
            }
            return -1;
        }

        // Key 166 goes to a key exception window with bit 0x4000000; under kids home the first
        // down shows a toast; otherwise, outside the keyguard and airplane mode, a short press
        // broadcasts the switch and a long press opens SIM settings. Every other case consumes the
        // key.
        if (mSimSwitchingKey && keyCode == 166) {

            if (mKeyException == true) {

                WindowManager.LayoutParams attr = null;
                if (mKeyExceptionWinState != null) {
                    attr = mKeyExceptionWinState.getAttrs();
                }
                if (attr != null && (attr.privateFlags & 0x4000000) != 0) {
                	Log.w("PhoneWindowManagerEx", "SIM Switching Key is bypassed,");
                    return 0;
                }
            }

            boolean isInAirplaneMode = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            boolean isKidsHome = "kids".equals(SystemProperties.get("service.plushome.currenthome"));

            if (isKidsHome) {
                if (down && repeatCount == 0) {
					mHandler.post(mToastBlockSimSwitch);
				}
			} else if (!keyguardOn && !isInAirplaneMode) {

                if (down && repeatCount == 0) {
                    mSimSwitchPressed = true;
                    mHandler.postDelayed(mSimSwitchLongPress, ViewConfiguration.getGlobalActionKeyTimeout());
                } else if (!down && mSimSwitchPressed) {

                    mSimSwitchPressed = false;
                    mHandler.removeCallbacks(mSimSwitchLongPress);
    
                    // If event canceled, do nothing
                    if (canceled) {
                        return -1;
                    }

                    // Reached only outside the keyguard and airplane mode, as checked above.
                    excuteSimSwitchKey();
                }
            }
            return -1;
	} else if (ConfigBuildFlags.CAPP_SPLITWINDOW && 
			(((keyCode == KeyEvent.KEYCODE_BACK && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0 && down)) || 
			 (keyCode == 172 && !down && !canceled))) {
            if ((("true".equals(SystemProperties.get("gsm.lge.ota_is_running", "false")) ||		// Ignore the multi window key while OTA is running
                "true".equals(SystemProperties.get("gsm.lge.ota_ignoreKey", "false")))) ) {
                	Log.d("PhoneWindowManagerEx", "OTA key ignore!");
                	return -1;
            }
            WindowManager.LayoutParams attr = null;
            if(mKeyExceptionWinState != null)
                attr = mKeyExceptionWinState.getAttrs();
            if(attr != null)
            {   
                if( (attr.privateFlags & 0x80000000) != 0){
                    Log.w("PhoneWindowManagerEx", "Dual Window doesn't launch because of key exception.");

                    return -1;
                }
            }
	    String prop1 = SystemProperties.get("ro.factorytest", "0");
	    String prop2 = SystemProperties.get("sys.allautotest.run", "false");
            if (prop1.equals("2") || prop2.equals("true")) {
                return -1;
            }

            String currentPackage = "";

            ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appprocess = am.getRunningTasks(1);
            if (appprocess != null) {
                ActivityManager.RunningTaskInfo app= appprocess.get(0);
                currentPackage = app.topActivity.getPackageName();
            }

            if (currentPackage.equals("com.lge.hiddenmenu") ||
                currentPackage.equals("com.lge.eltest") ||
                currentPackage.equals("com.lge.camera") ||
                currentPackage.equals("com.wsandroid.suite.lge")) { 
                return -1;
            }

            if(keyguardOn() == true)
            {
            	//Miniview not available when showing keyguard.
    			return -1;
            }

            boolean isKidsHome = "kids".equals(SystemProperties.get("service.plushome.currenthome"));
    		if (isKidsHome) {
                return -1;
            }

            if(mSplitWindowDisabled )
            {
                //Miniview not available.
                mHandler.postDelayed(mToastIsMiniviewOn, 100);
                return -1;
            }

            ContentResolver resolver = mContext.getContentResolver();
    
            if(resolver == null) return -1;
    
            int isActive = Settings.System.getIntForUser(
                resolver, "dual_window", 0, UserHandle.USER_CURRENT);

            if(isActive == 1)
            {   
                if(keyCode == KeyEvent.KEYCODE_BACK && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) )
                {
                    performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, false);
                }
                // A back long press vibrates before launching; key 172 does not.
                launchSplitWindowUI(keyCode);
            }
            else
			{
                Log.v("PhoneWindowManagerEx", "Dual Window doens't launch.");
			}

            return -1;
        }else if( mAccelSensorNotSupported == true && keyCode == 170) { // rotation mode key
			// Without an accelerometer, key 170 toggles the frozen rotation on each down and is
			// consumed.
			if (down) 
			{ 
	            switchRotationMode();
	        }
	        return -1;
	} else if (isUseSpc == true) {
            if (SPC_ERR_FREEZE == true) {
                return 0;
            }
        }

        return superIntercept;
    }

    /**
     * Longest gap between home ups that still counts toward the triple press.
     */
    private static final int TRIPLE_HOME_KEY_TIMEOUT = 300;

    /**
     * Returns the base action flags with additions and removals; 0 drops the key without waking.
     * Boot, shutdown, closed covers, HW key control calls, in-call power, home after waking, MDM
     * locks, the power key exception and touch control can exit before the base method runs. After
     * it, later blocks add or strip ACTION_WAKE_UP, ACTION_GO_TO_SLEEP and ACTION_PASS_TO_USER and
     * arm the long-press and chord runnables.
     */
    @Override
    public int interceptKeyBeforeQueueing(KeyEvent event, int policyFlags, boolean isScreenOn) {
        int retVal = 0;
        // Keys are dropped until the system has booted, and while a shutdown is in progress.
        if (!mSystemBooted) {
            return retVal;
        }
        if (!SystemProperties.get(ShutdownThread.SHUTDOWN_ACTION_PROPERTY, "").isEmpty()) {
            Log.w(TAG,"BeforeQueueing, Shutdown Started, All Key is blocked");
            return retVal;
        }
        final boolean keyDown = (event.getAction() == KeyEvent.ACTION_DOWN);
        final int keyCode = event.getKeyCode();

        // Each volume, mute or power down broadcasts a stop of the notification sound; the stream
        // check only decides the log line.
        if(keyDown && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ||
                keyCode == KeyEvent.KEYCODE_POWER)) {
            if (AudioSystem.isStreamActive(AudioManager.STREAM_NOTIFICATION, 0)) {
                Log.i(TAG, "interceptKeyBeforeQueueing: Stop notification sound");
            }
            Intent stopSoundIntent = new Intent("com.lge.media.STOP_NOTIFICATION");
            mContext.sendBroadcastAsUser(stopSoundIntent, UserHandle.CURRENT);
        }
        // With a COVER or LOLLIPOP cover closed, menu, back and home are dropped, and so is key
        // 165 in answer mode 0.
        if (mSmartCoverClosed && (mCoverType == COVERTYPE_COVER || mCoverType == COVERTYPE_LOLLIPOP)) {
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
                return retVal;
            }

            if (keyCode == 165 && mQuickBTNAnswserMode == 0) {
                return retVal;
            }
        }

        // The view cover keeps the navigation keys but applies the same rule to key 165.
        if (mSmartCoverClosed && mCoverType == COVERTYPE_VIEW) {
            // A closed view cover keeps the navigation keys but still drops key 165 in answer mode
            // 0.
            if (keyCode == 165 && mQuickBTNAnswserMode == 0) {
                return retVal;
            }
        }

        if (m112AppAvailable) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyDown) {
                    // Only the first non-fallback down counts, so key repeats do not move the down
                    // time.
                    if (!mVolumeUpKeyTriggeredBy112App && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                        mVolumeUpKeyTriggeredBy112App = true;
                        mVolumeUpKeyTimeBy112App = event.getDownTime();
                        // A volume-up down cancels a pending power key action before the chord
                        // check.
                        cancelPendingPowerKeyAction();
                        intercept112AppChord();
                    }
                } else {
                    // Either up clears its flag and removes a pending 112 action.
                    mVolumeUpKeyTriggeredBy112App = false;
                    cancelPending112AppChordAction();
                }
            } else if (keyCode == KeyEvent.KEYCODE_POWER) {
                if (keyDown) {
                    mPowerKeyTriggeredBy112App = true;
                    mPowerKeyTimeBy112App = event.getDownTime();
                    intercept112AppChord();
                } else {
                    mPowerKeyTriggeredBy112App = false;
                    cancelPending112AppChordAction();
                }
            }
        }

        // LCD crash os mode
        if (mHWKeyControlMode) {
            Log.d(TAG, "mHWKeyControlMode(ro.boot.lge.lcdbreak_mode) = " + mHWKeyControlMode);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (keyDown) {
                    mVolumeDownKeyTriggeredByHWKeyControlMode = true;
                    // mVolumeDownTime records the first key of the pair. For example volume up at
                    // 1000 ms then volume down at 1300 ms keep 1000, and a check at 1300 ms sees
                    // 300 ms, within 490, so emergency mode starts if the screen is on.
                    if (mVolumeUpKeyTriggeredByHWKeyControlMode == false) {
                        mVolumeDownTime = event.getDownTime();
                    }
                } else {
                    // Either volume up ends emergency mode.
                    mVolumeDownKeyTriggeredByHWKeyControlMode = false;
                    mEccMode = false;
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyDown) {
                    mVolumeUpKeyTriggeredByHWKeyControlMode = true;
                    if (mVolumeDownKeyTriggeredByHWKeyControlMode == false) {
                        mVolumeDownTime = event.getDownTime();
                    }
                } else {
                    mVolumeUpKeyTriggeredByHWKeyControlMode = false;
                    mEccMode = false;
                }
            }

            if (mEccMode == false && isScreenOn) {
                if (mVolumeUpKeyTriggeredByHWKeyControlMode == true
                        && mVolumeDownKeyTriggeredByHWKeyControlMode == true
                        && (SystemClock.uptimeMillis() - mVolumeDownTime) <= 490
                        && (SystemClock.uptimeMillis() - mVolumeDownTime) >= 0) {
                    mEccMode = true;
                }
            }

            // While ringing, holding both volume keys answers and one key silences, and the key is
            // dropped; in a call, power down ends it and the power key is dropped. Both clear
            // emergency mode.
            ITelecomService telephonyService = getTelecommService();
            if (telephonyService != null) {
                try {
                    if (telephonyService.isRinging(mContext.getOpPackageName())) {
                        mEccMode = false;
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            if (keyDown) {
                                if (mVolumeDownKeyTriggeredByHWKeyControlMode
                                        && mVolumeUpKeyTriggeredByHWKeyControlMode) {
                                    telephonyService.acceptRingingCall(mContext.getOpPackageName());
                                } else {
                                    telephonyService.silenceRinger(mContext.getOpPackageName());
                                }
                            }
                            return retVal;
                        }
                    } else if (telephonyService.isInCall(mContext.getOpPackageName(), null)) {
                        mEccMode = false;
                        if (keyCode == KeyEvent.KEYCODE_POWER) {
                            if (keyDown) {
                                telephonyService.endCall(mContext.getOpPackageName());
                            }
                            return retVal;
                        }
                    }
                } catch (RemoteException ex) {
                    Log.w(TAG, "ITelephony threw RemoteException", ex);
                }
            }

            // Emergency mode opens the emergency call screen, dismissing the keyguard first, and
            // ends right after.
            if (mEccMode == true) {
                Intent intent = new Intent("com.lge.action.LCD_CRASHED_EMERGENCYCALL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (keyguardOn()) {
                    dismissKeyguardOnNextActivity();
                }
                mContext.startActivity(intent);
                mEccMode = false;
            }
        }

        // Power/Volume combination key
        if (mPowerVolumeCombi) {
            if (keyCode == KeyEvent.KEYCODE_POWER) {
                ITelecomService telephonyService = getTelecommService();
                IAudioService audioService = getAudioService();

                if (telephonyService != null && audioService != null) {
                    Log.d(TAG, "Power key -> [endCall()] : mIncallPowerBehavior = "
                            + mIncallPowerBehavior + " LcdOn = " + mPowerManager.isScreenOn()
                            + " mCoverType = " + mCoverType + " mSmartCoverClosed = " + mSmartCoverClosed);

                    try {
                        // Incall power feature
                        if ((mIncallPowerBehavior & Settings.Secure.INCALL_POWER_BUTTON_BEHAVIOR_HANGUP) != 0 && telephonyService.isInCall(mContext.getOpPackageName(), null)) {
                            if (mPowerManager.isScreenOn()
                                || ((mCoverType == COVERTYPE_COVER || mCoverType == COVERTYPE_LOLLIPOP) && mSmartCoverClosed)) {
                                if (keyDown) {
                                    mImmersiveModeConfirmation.onPowerKeyDown(isScreenOn,
                                            event.getDownTime(), isImmersiveMode(mLastSystemUiFlags));
                                    // Mirrors the base screenshot chord bookkeeping for the first
                                    // non-fallback power down with the screen on.
                                    if (isScreenOn && !mPowerKeyTriggered
                                            && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                                        mPowerKeyTriggered = true;
                                        mPowerKeyTime = event.getDownTime();
                                        interceptScreenshotChord();
                                    }

                                    // The hang-up is scheduled only without a wired headset,
                                    // Bluetooth SCO or speaker, and with no volume key held.
                                    if (!((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn() && !audioService.isBluetoothScoOn()
                                        && !audioService.isSpeakerphoneOn() && !mVolumeDownKeyTriggered && !mVolumeUpKeyTriggered) {
                                        Log.d(TAG, "Power key -> [endCall()] : mIncallPowerBehavior =" + mIncallPowerBehavior
                                                + " LcdOn = " + mPowerManager.isScreenOn());
                                        mPendingPowerKeyUpCanceled = true;
                                        interceptCallendPowerkey();
                                    }
                                    // The argument is true when the screen is off or a volume key
                                    // is held.
                                    interceptPowerKeyDown(!isScreenOn || mVolumeDownKeyTriggered || mVolumeUpKeyTriggered ? true : false);
                                    Log.d(TAG, "power_key policy when volume_key is aready pressed state");
                                    return 0;
                                }
                            }
                        }
                    } catch (RemoteException ex) {
                        Log.w(TAG, "ITelephony threw RemoteException", ex);
                    }
                }
            }

            // A volume down or up within the 150 ms window removes the pending hang-up, so power
            // plus volume does not end the call.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && keyDown) {
                if (isScreenOn && !mVolumeDownKeyTriggered
                        && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                    removeEndCallByPowerKey();
                }
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && keyDown) {
                if (isScreenOn && !mVolumeUpKeyTriggered
                        && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                    removeEndCallByPowerKey();
                }
            }
        }

        // The keyguard counts as active when showing and not hidden with the screen on, or when
        // showing with it off; without a delegate it is false.
        boolean keyguardActive = (mKeyguardDelegate == null ? false
                : (isScreenOn ? mKeyguardDelegate.isShowingAndNotHidden()
                : mKeyguardDelegate.isShowing()));

        // Each key down with the screen off is broadcast with its key code; the same intent is
        // reused and its extra overwritten.
        if (mScreenOffKey && !isScreenOn && keyDown) {
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    mScreenOffKeyIntent.putExtra("com.lge.intent.extra.SCREEN_OFF_KEY_CODE", keyCode);
                    mContext.sendBroadcastAsUser(mScreenOffKeyIntent, UserHandle.CURRENT);
                }
            });
        }

        // Give one chance HOME key after waking up
        if (mWakedByHomeKey) {
            // After a home down woke the device, its home up is dropped once.
            if(keyCode == KeyEvent.KEYCODE_HOME && keyDown == false) {
                mWakedByHomeKey = false;
                return retVal;
            }
        }

        // Check for MDM Restrictions.
        if (Mdm.getInstance() != null) {
            if ((keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_HOME)
                    && Mdm.getInstance().getEnforcePasswordChange()) {
                Log.d(TAG, "LGMDM:switch or home key is locked by server policy!!");
                return retVal;
            }
            if ((keyCode == KeyEvent.KEYCODE_HOME  || keyCode == KeyEvent.KEYCODE_BACK ||
                      keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_APP_SWITCH) &&
                       !Mdm.getInstance().getAllowSpecificKey(keyCode, event.getAction())) {
                Log.d(TAG, "LGMDM:Navigation key is locked by server policy!!");
                return retVal;
            }
        }

        // Check for Power Key Exception
        if (mKeyException && (keyCode == KeyEvent.KEYCODE_POWER)) {
            WindowManager.LayoutParams attrs = (mKeyExceptionWinState != null ? mKeyExceptionWinState.getAttrs() : null);
            if (attrs != null && ((attrs.privateFlags & 0x40000000) != 0)) {
                Log.w(TAG, "PowerKey bypassed,");
                return (ACTION_PASS_TO_USER | ACTION_WAKE_UP);
            }
        }

        // Check for touch control
        if (CAPP_TOUCHCONTROL && mTouchControlEnabled) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (keyDown) {
                    if (isScreenOn && !mVolumeDownTriggeredByTouchControl) {
                        if ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                            mVolumeDownTriggeredByTouchControl = true;
                            mVolumeDownKeyTimeByTouchControl = event.getDownTime();
                            if (mHomePressedByTouchControl || mTouchControlServiceRunning) {
                                return retVal;
                            }
                        }
                    }
                } else {
                    if (mVolumeDownTriggeredByTouchControl && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                        mVolumeDownTriggeredByTouchControl = false;
                        super.mVolumeDownKeyTriggered = false;
                        if (mHomePressedByTouchControl) {
                            return retVal;
                        }
                        // The up clears mTouchControlReady when home is no longer held, ending
                        // this ready cycle.
                        if (mTouchControlServiceRunning || mTouchControlReady) {
                            if (!mHomePressedByTouchControl) {
                                mTouchControlReady = false;
                            }
                            return retVal;
                        }
                    }
                }
            }
            // A home up clears its held flag and is dropped while touch control is active; a home
            // down records the chord time.
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                if (!keyDown && mHomePressedByTouchControl) {
                    mHomePressedByTouchControl = false;
                    if (mTouchControlServiceRunning || mTouchControlReady) {
                        if (!mVolumeDownTriggeredByTouchControl) {
                            mTouchControlReady = false;
                        }
                        return retVal;
                    }
                }
                if (keyDown && !mHomePressedByTouchControl) {
                        mHomePressedByTouchControl = true;
                        mHomeDownKeyTimeByTouchControl = event.getDownTime();
                }
            }
            // While the touch control service runs, these hardware keys are dropped before the
            // base method.
            if (mTouchControlServiceRunning && (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_MENU
                    || keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_NOTIFICATION
                    || keyCode == 165 || keyCode == 167
                    || keyCode == 172)) {
                Log.d(TAG, "Touch control areas is on, InterceptKeyBeforeQueuing pending hardkey action");
                return retVal;
            }
        }

        retVal = super.interceptKeyBeforeQueueing(event, policyFlags, isScreenOn);
        // A volume-down up with the screen off wakes the device unless music, FM or a call is
        // active.
        if (mVolumeDownToScreenOn) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && !isScreenOn) {
                boolean isCallActive = false;
                ITelecomService telephonyService = getTelecommService();
                if (telephonyService != null) {
                    try {
                        isCallActive = telephonyService.isInCall(mContext.getOpPackageName(), null);
                    } catch (RemoteException ex) {
                        Log.w(TAG, "ITelephony threw RemoteException", ex);
                    }
                }
                //Except for Music/FM Radio Playing or Calling
                if (!isMusicActive() && !isFMActive() && !isCallActive) {
                    if (!keyDown) {
                        Log.d(TAG, "ACTION_WAKE_UP by volume down key");
                        retVal |= ACTION_WAKE_UP;
                    }
                }
            }
        }

        // Give one chance HOME key after waking up
        if(keyCode == KeyEvent.KEYCODE_HOME && (retVal & ACTION_WAKE_UP) != 0) {
            if (!isScreenOn && keyDown) {
                // Keep last HOME event only.
                mWakedByHomeKey = true;
            }
        }

        // Track power key presses made during a call while the screen is off
        if (mPowerKeyScreenOnInCalling && keyCode == KeyEvent.KEYCODE_POWER) {
            IPowerManager powerManager = getPowerManager();
            ITelecomService telephonyService = getTelecommService();
            if (powerManager != null && telephonyService != null) {
                try {
                    if (keyDown) {
                        if ((telephonyService.isInCall(mContext.getOpPackageName(), null)) && !isScreenOn) {
                            mPowerKeyWhenCalling = true;
                        }
                    } else {
                        if (mPowerKeyWhenCalling) {
                            mPowerKeyWhenCalling = false;
                        }
                    }
                } catch (RemoteException ex) {
                    Log.w(TAG, "RemoteException thrown", ex);
                }
            }
        }

        // FLAG_NOT_KEEP_POWERKEY_SCREEN_OFF: power key works but does not go to sleep
        if (mKeyException && (keyCode == KeyEvent.KEYCODE_POWER)) {
            WindowManager.LayoutParams attrs = (mKeyExceptionWinState != null ? mKeyExceptionWinState.getAttrs() : null);
            if (attrs != null && ((attrs.privateFlags & 0x2000000) != 0)) {
                Log.w(TAG, "POWER KEY is working as normal. but do not go to sleep.");
                retVal &= ~ACTION_GO_TO_SLEEP;
            }
        }

        // Schedule a forced sleep when the power key is pressed with the screen off and the rear side key enabled
        if (mForcedGoToSleepEnable && mRearSideKeyEnable && (keyCode == KeyEvent.KEYCODE_POWER)) {
            // With the screen off and no view cover, a power down starts the pocket sensors and
            // posts mForcedGoToSleep 900 ms later; with mPowerKeyScreenOnInCalling set, a power
            // down during a call is skipped.
            if (keyDown) {
                if (!mViewCoverClosed
                        && !SystemProperties.getBoolean("sys.allautotest.run", false)) {
                    if (!isScreenOn) {
                        if (mPowerKeyScreenOnInCalling) {
                            IPowerManager powerManager = getPowerManager();
                            if (powerManager != null) {
                                if (!mPowerKeyWhenCalling) {
                                    setSensorEnabled(true);
                                    mHandler.postDelayed(mForcedGoToSleep, 900);
                                }
                            }
                        } else {
                            setSensorEnabled(true);
                            mHandler.postDelayed(mForcedGoToSleep, 900);
                        }
                    }
                }
            }
        }

        // Run power menu on power key long press
        if (mPowerLongPressTime && (keyCode == KeyEvent.KEYCODE_POWER)) {
            // Each unhandled power down re-posts mPowerLongPress 1500 ms later, except with a
            // COVER or LOLLIPOP cover closed.
            if (keyDown) {
                if (!mPowerKeyHandled && !(mSmartCoverClosed && (mCoverType == COVERTYPE_COVER || mCoverType == COVERTYPE_LOLLIPOP))) {
                    mHandler.removeCallbacks(mPowerLongPress);
                    mHandler.postDelayed(mPowerLongPress, 1500);
                }
            }
        }

        // Show restart options on power key long press
        if (mPowerRestartAction && keyCode == KeyEvent.KEYCODE_POWER){
            if(keyDown){
                mHandler.postDelayed(mPower8SecLongPress, 4000);
            } else {
                mHandler.removeCallbacks(mPower8SecLongPress);
                dismissRestartActionDialog();
            }
        }

        if (mOffPowerLong && keyCode == KeyEvent.KEYCODE_POWER){
            // From here on power events are not passed to the user. A screen-off power down arms
            // the long press once per press; its up strips ACTION_GO_TO_SLEEP and removes the long
            // press if it has not run.
            retVal &= ~ACTION_PASS_TO_USER;
            if(keyDown){
                if(!isScreenOn && !mPowerKeyTriggeredByOffPowerLong
                        && !(mSmartCoverClosed && (mCoverType == COVERTYPE_COVER || mCoverType == COVERTYPE_LOLLIPOP))) {
                    mPowerKeyTriggeredByOffPowerLong = true;
                    mPowerKeyHandled = false;
                    mHandler.postDelayed(mPowerLongPress, 1500);
                }
            } else {
                if (mPowerKeyTriggeredByOffPowerLong) {
                    mPowerKeyTriggeredByOffPowerLong = false;
                    retVal &= ~ACTION_GO_TO_SLEEP;
                    if (!mPowerKeyHandled) {
                        mHandler.removeCallbacks(mPowerLongPress);
                    }
                }
            }
        }

        // Triple home with easy access: a first up with the screen on and no keyguard is dropped
        // and a replay is posted 300 ms later; a second up within 300 ms re-posts the replay; a
        // third within 300 ms cancels it and opens easy access. For example ups at 0, 200 and 350
        // ms open easy access, while ups at 0 and 400 ms replay each press separately.
        if (mEasyAccessEnabled && (keyCode == KeyEvent.KEYCODE_HOME)) {
            if (!keyDown && isScreenOn && !keyguardActive && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                if (!mIsTripleHomeCheckMode) {
                    mHandler.postDelayed(mHomeKeyUpRunnable, TRIPLE_HOME_KEY_TIMEOUT);
                    mIsTripleHomeCheckMode = true;
                    mLastHomeKeyUpTime = SystemClock.uptimeMillis();
                    return 0;
                } else {
                    if ((SystemClock.uptimeMillis() - mLastHomeKeyUpTime) < TRIPLE_HOME_KEY_TIMEOUT) {
                        if (mHomeDoubleTapped) {
                            mHandler.removeCallbacks(mHomeKeyUpRunnable);
                            mHandler.postDelayed(mEasyAccessEntry, 10);
                            mIsTripleHomeCheckMode = false;
                            mHomeDoubleTapped = false;
                        } else {
                            mHandler.removeCallbacks(mHomeKeyUpRunnable);
                            mHandler.postDelayed(mHomeKeyUpRunnable, TRIPLE_HOME_KEY_TIMEOUT);
                            mHomeDoubleTapped = true;
                        }
                        mLastHomeKeyUpTime = SystemClock.uptimeMillis();
                        return 0;
                    } else {
                        // A gap of 300 ms or more leaves check mode and lets this up through
                        // normally.
                        mHandler.removeCallbacks(mHomeKeyUpRunnable);
                        mIsTripleHomeCheckMode = false;
                        mHomeDoubleTapped = false;
                    }
                }
            }
        }

        // Hold a wake lock while the hot key is pressed
        if (mHotKeyLongPressEnabled) {
            // Key 165 holds mHotKeyLongWakeLock from down to up and is passed to the user while
            // the screen is off.
            if (keyCode == 165) {
                if (keyDown && !mHotKeyPressed) {
                    mHotKeyPressed = true;
                    mHotKeyLongWakeLock.acquire();
                    if (!isScreenOn) {
                        retVal |= ACTION_PASS_TO_USER;
                    }
                } else if (!keyDown && mHotKeyPressed) {
                    mHotKeyPressed = false;
                    if (mHotKeyLongWakeLock.isHeld()) {
                        mHotKeyLongWakeLock.release();
                    }
                    if (!isScreenOn) {
                        retVal |= ACTION_PASS_TO_USER;
                    }
                }
            }
        }

        // QuickClip feature
        if (mQuickClipVolumeKeyCombo && mShortcutKeyStatus == 1) {
            // The first non-fallback down of each volume key with the screen on records its time
            // and checks the chord; either up clears its flag and removes the pending action.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (keyDown) {
                    if (isScreenOn && !mVolumeDownKeyTriggeredByQuickClip
                            && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                        Log.w(TAG, "BeforeQueueing ==> KEYCODE_VOLUME_DOWN");
                        mVolumeDownKeyTriggeredByQuickClip = true;
                        mVolumeDownKeyTimeByQuickClip = event.getDownTime();
                        mVolumeDownKeyConsumedByQuickClipChord = false;
                        interceptQuickClipChord();
                    }
                } else {
                    mVolumeDownKeyTriggeredByQuickClip = false;
                    cancelPendingQuickClipChordAction();
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyDown) {
                    if (isScreenOn && !mVolumeUpKeyTriggeredByQuickClip
                            && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                        Log.w(TAG, "BeforeQueueing ==> KEYCODE_VOLUME_UP");
                        mVolumeUpKeyTriggeredByQuickClip = true;
                        mVolumeUpKeyTimeByQuickClip = event.getDownTime();
                        mVolumeUpKeyConsumedByQuickClipChord = false;
                        interceptQuickClipChord();
                    }
                } else {
                    mVolumeUpKeyTriggeredByQuickClip = false;
                    cancelPendingQuickClipChordAction();
                }
            }
        }

        // The long-press action is armed first and then cancelled by the later checks on the same
        // down, so the cancel steps must stay after the intercept calls. A call off hook without
        // pass-through and an active VVM both count as in call.
        if (mVolumeKeyLongPressEnabled && mShortcutKeyStatus == 1) {
            // A volume-down or power event while the screenshot chord holds volume down cancels
            // the volume-down long press.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_POWER) {
                if ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                    if (mVolumeDownKeyConsumedByScreenshotChord) {
                        cancelPendingVolumeLongKeyAction(KeyEvent.KEYCODE_VOLUME_DOWN, VOL_LONG_CANCEL_BY_SCREENSHOT);
                    }
                }
            }
            // Each non-fallback down resets the long-press state and tries to arm it; the up
            // cancels with reason KEYUP, which keeps the key consumed until dispatching sees the
            // up.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (keyDown) {
                    if ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                        mVolumeDownKeyTriggeredByLongPress = true;
                        mVolumeDownKeyConsumedByLongPress = false;
                        mVolumeDownLongKeyCancelReason = VOL_LONG_NO_CANCEL;
                        interceptVolumeDownLongKey(isScreenOn);
                    }
                } else {
                    mVolumeDownKeyTriggeredByLongPress = false;
                    cancelPendingVolumeLongKeyAction(keyCode, VOL_LONG_CANCEL_BY_KEYUP);
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyDown) {
                    if ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                        mVolumeUpKeyTriggeredByLongPress = true;
                        mVolumeUpKeyConsumedByLongPress = false;
                        mVolumeUpLongKeyCancelReason = VOL_LONG_NO_CANCEL;
                        interceptVolumeUpLongKey(isScreenOn);
                    }
                } else {
                    mVolumeUpKeyTriggeredByLongPress = false;
                    cancelPendingVolumeLongKeyAction(keyCode, VOL_LONG_CANCEL_BY_KEYUP);
                }
            }
            // A ringing call, an active call not passed to the user, music, FM or voice call audio
            // cancel the just-armed long press with their reason, which lets the key through to
            // the base handling.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyDown) {
                    final ITelecomService telephonyService = getTelecommService();
                    if (telephonyService != null) {
                        try {
                            if (telephonyService.isRinging(mContext.getOpPackageName())) {
                                cancelPendingVolumeLongKeyAction(keyCode, VOL_LONG_CANCEL_BY_RINGING);
                            } else if (telephonyService.isInCall(mContext.getOpPackageName(), null) && (retVal & ACTION_PASS_TO_USER) == 0) {
                                cancelPendingVolumeLongKeyAction(keyCode, VOL_LONG_CANCEL_BY_INCALL);
                            }
                        } catch (RemoteException ex) {
                            Log.w(TAG, "ITelephony threw RemoteException", ex);
                        }
                    }
                    if (isMusicActive() || isFMActive()) {
                        cancelPendingVolumeLongKeyAction(keyCode, VOL_LONG_CANCEL_BY_MUSIC);
                    } else if (isVVMActive()) {
                        cancelPendingVolumeLongKeyAction(keyCode, VOL_LONG_CANCEL_BY_INCALL);
                    }
                }
            }
        }

        // This ends the call directly when the hang-up bit is set, the call state is 102 or 100 and
        // no volume key is held. It is not reached when the combination path above returned early.
        if (keyCode == KeyEvent.KEYCODE_POWER && keyDown) {
            ITelephony telephonyService = getTelephonyService();
            if (telephonyService != null && isScreenOn) {
                try {
                    //Incall power feature
                    if ((mIncallPowerBehavior & Settings.Secure.INCALL_POWER_BUTTON_BEHAVIOR_HANGUP) != 0 && (telephonyService.getCallState() == 102
                            || telephonyService.getCallState() == 100)) {
                        if (!mVolumeDownKeyTriggered && !mVolumeUpKeyTriggered) {
                            getTelecommService().endCall(mContext.getOpPackageName());
                        }
                    }
                } catch (RemoteException ex) {
                    Log.w(TAG, "ITelephony threw RemoteException", ex);
                }
            }
        }

        // Back while the clip tray is visible hides it and is dropped; home hides it and goes on.
        if (ConfigBuildFlags.CAPP_CLIPTRAY) {
            if (keyDown) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (mClipManager != null)
                        && (mClipManager.getVisibility() == View.VISIBLE)) {
                    mClipManager.hideCliptrayIfNeeded();
                    return 0;
                }

                if ((keyCode == KeyEvent.KEYCODE_HOME) && (mClipManager != null)
                        && (mClipManager.getVisibility() == View.VISIBLE)) {
                    mClipManager.hideCliptray();
                }
            }
        }

        // A volume or mute down while ringing is remembered so its up is not passed to the user.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            if (keyDown) {
                final ITelecomService telephonyService = getTelecommService();
                if (telephonyService != null) {
                    try {
                        if (telephonyService.isRinging(mContext.getOpPackageName())) {
                            mSilenceRinger = true;
                        }
                        // On one target operator build, volume down with the screen off during a
                        // call wakes the device.
                        if (SystemProperties.get("ro.build.target_operator").equals("KDDI")) {
                            if (!isScreenOn) {
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                                    if (telephonyService.isInCall(mContext.getOpPackageName(), null)) {
                                        retVal |= ACTION_WAKE_UP;
                                    }
                                }
                            }
                        }
                    } catch (RemoteException ex) {
                        Log.w(TAG, "ITelephony threw RemoteException", ex);
                    }
                }
                // With voice call audio active and the key not passed to the user, the voice call
                // volume is changed directly.
                if (isVVMActive()) {
                    if ((retVal & ACTION_PASS_TO_USER) == 0) {
                        handleVolumeKey(AudioManager.STREAM_VOICE_CALL, keyCode);
                    }
                }
            } else {
                if (mSilenceRinger) {
                    mSilenceRinger = false;
                    retVal &= ~ACTION_PASS_TO_USER;
                }
            }
        }

        // Ear key
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            final ITelecomService telephonyService = getTelecommService();
            if (telephonyService != null) {
                try {
                    if (telephonyService.isRinging(mContext.getOpPackageName())) {
                        handleMediaKeyEvent(event);
                        retVal &= ~ACTION_PASS_TO_USER;
                    }
                } catch (RemoteException ex) {
                    Log.w(TAG, "ITelephony threw RemoteException", ex);
                }
            }
        }

        // SPC check
        if(isUseSpc && SPC_ERR_FREEZE) {
            retVal = 0;
        }

        return retVal;
    }

    /**
     * Called only from updateSystemBarsLw under mIsLcdOled, the case in which init creates the
     * list.
     */
    public boolean isBlackThemeApp(String stringPkg) {
        if (mBlackThemeAppList.contains(stringPkg)) {
            return true;
        }

        return false;
    }

    /**
     * Reports whether the voice call stream is active right now.
     */
    public boolean isVVMActive() {
        boolean isVVMActive = AudioSystem.isStreamActive(AudioManager.STREAM_VOICE_CALL, 0);
        Log.d("PhoneWindowManagerEx", "isVVMActive in AuioManager ==========> " + isVVMActive);
        return isVVMActive;
    }

    /**
     * Vibrates through the volume vibrator at the system feedback level. Unless always is true,
     * nothing happens when haptic feedback is off or the keyguard shows; effects without a pattern
     * here return false.
     */
    @Override
    public boolean performHapticFeedbackLw(WindowState win, int effectId, boolean always) {
        boolean haptic = true;
        if (Settings.System.getIntForUser(mContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0, UserHandle.USER_CURRENT) == 0) {
            haptic = false;
        }
        if (!always && (!haptic || (mKeyguardDelegate != null && mKeyguardDelegate.isShowingAndNotHidden()))) {
            return false;
        }

        long[] pattern = null;

        switch (effectId) {
            case HapticFeedbackConstants.VIRTUAL_KEY:
                pattern = mVirtualKeyVibePattern;
                break;
            case HapticFeedbackConstants.KEYBOARD_TAP:
                pattern = mKeyboardTapVibePattern;
                break;
            case HapticFeedbackConstants.LONG_PRESS:
                pattern = mLongPressVibePattern;
                break;
            case HapticFeedbackConstants.SAFE_MODE_ENABLED:
                pattern = mSafeModeEnabledVibePattern;
                break;
            case 10000: // SAFE_MODE_DISABLED, which HapticFeedbackConstants no longer has
                pattern = mSafeModeDisabledVibePattern;
                break;
            default:
                return false;
        }

        int owningUid;
        String owningPackage;
        if (win != null) {
            owningUid = win.getOwningUid();
            owningPackage = win.getOwningPackage();
        } else {
            owningUid = android.os.Process.myUid();
            owningPackage = mContext.getBasePackageName();
        }
        // A one-element pattern is a single vibration; longer patterns get the same volume for
        // every element and do not repeat.
        if (pattern.length == 1) {
            // One-shot vibration
            int vibrateVolume;
            vibrateVolume = mVolumeVibrator.getVibrateVolume(2); // system feedback
            mVolumeVibrator.vibrate(pattern[0], vibrateVolume);
        } else {
            // Pattern vibration
            int vibrateVolume;
            int patternVol[];
            vibrateVolume = mVolumeVibrator.getVibrateVolume(2); // system feedback
            patternVol = new int[pattern.length];
            for (int i = 0; i < patternVol.length; i++) {
                patternVol[i] = vibrateVolume;
            }
            mVolumeVibrator.vibrate(pattern, -1, patternVol); // Do not repeat.
        }
        return true;
    }

    /**
     * Transient bars are not requested while the keyguard shows and is not hidden.
     */
    protected void requestTransientBars(WindowState swipeTarget) {
        if (mKeyguardDelegate == null || !mKeyguardDelegate.isShowingAndNotHidden()) {
            super.requestTransientBars(swipeTarget);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int rotationForOrientationLw(int orientation, int lastRotation) {
        int layoutRotation = super.rotationForOrientationLw(orientation, lastRotation);
        synchronized (mLock) {
            if (mHdmiPlugged && mDemoHdmiRotationLock) {
                if ((orientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_USER
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND)
                        && mUserRotationMode == WindowManagerPolicy.USER_ROTATION_LOCKED) {
                    layoutRotation = mPortraitRotation;
                }
                else {
                    int sensorRotation = mOrientationListener.getProposedRotation();
                    layoutRotation = sensorRotation >= 0 ? sensorRotation : lastRotation;
                }
            }
        }
        return layoutRotation;
    }

    /**
     * Requests a level 2 boost before each rotation change, loading the service first if needed.
     */
    @Override
    public void setRotationLw(int mRotation) {
        try {
            if (mHelperBoost == null)
                mHelperBoost = new LGContextHelper(mContext);
            if (mLGPowerManager == null)
                mLGPowerManager = (ILGPowerManagerLoader) mHelperBoost
                        .getLGSystemService("lgpowermanagerhelper");
            else
                mLGPowerManager.boost(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setRotationLw(mRotation);
    }

    /**
     * A null binder removes the filter; otherwise a new Messenger wraps the binder.
     */
    public void setSpecialKeysFilter(IBinder binder) {
        synchronized (mSpecialKeysLock) {
            if (binder != null) {
                mSpecialKeysMessenger = new Messenger(binder);
            } else {
                mSpecialKeysMessenger = null;
            }
        }
    }

    /**
     * With the view cover closed, the power menu is replaced by a shutdown request.
     */
    void showGlobalActionsDialog() {
        if (mViewCoverClosed) {
            mWindowManagerFuncs.shutdown(true);
        } else {
            super.showGlobalActionsDialog();
        }
    }

    /**
     * Shows the first go home dialog on mHandler unless either dialog is already showing; its
     * positive button opens the second dialog. Both use the keyguard dialog window type.
     */
    void showGoHomeDialog() {
        mHandler.post(new Runnable() {
            public void run() {
                if ((mGoHomeDialog2 != null && mGoHomeDialog2.isShowing())
                        || mGoHomeDialog != null && mGoHomeDialog.isShowing()) {
                    return;
                }
                if (mGoHomeDialog == null) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
                    ab.setTitle(R.string.sp_emergency_pop_title_NORMAL);
                    ab.setMessage(R.string.sp_emergency_pop_body1_NORMAL);
                    ab.setIcon(android.R.drawable.ic_dialog_alert);
                    ab.setNegativeButton(R.string.sp_return_setup_pop_cancel_NORMAL,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    ab.setPositiveButton(R.string.sp_setupwizard_no_network_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    showGoHomeDialog2();
                                }
                            });
                    ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    mGoHomeDialog = ab.create();
                    mGoHomeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
                }
                mGoHomeDialog.show();
            }
        });
    }

    /**
     * The OK button resets "go_home" to 0, stores the theme from sys.ftm.theme or a default, turns
     * off the setup wizard start component and app, and starts home. A failure to disable the app
     * is only logged.
     */
    void showGoHomeDialog2() {
        if (mGoHomeDialog2 == null) {

            AlertDialog.Builder ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
            ab.setTitle(R.string.sp_emergency_pop_title_NORMAL);
            ab.setMessage(R.string.sp_emergency_pop_body2_NORMAL);
            ab.setIcon(android.R.drawable.ic_dialog_alert);
            ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Settings.System.putIntForUser(mContext.getContentResolver(), "go_home", 0,
                            UserHandle.USER_CURRENT);
                    String sysTheme = SystemProperties.get("sys.ftm.theme");
                    if (sysTheme == null || sysTheme.length() == 0) {
                        sysTheme = "com.lge.systemui.theme.white";
                    }
                    Settings.System.putStringForUser(mContext.getContentResolver(),
                            "navigation_bar_theme", sysTheme, UserHandle.USER_CURRENT);

                    Intent i = new Intent("com.lge.setup_wizard.AUTORUNON");
                    mContext.sendBroadcast(i);

                    ComponentName compName = new ComponentName("com.android.LGSetupWizard",
                            "com.android.LGSetupWizard.SetupStart");
                    PackageManager packageManager = mContext.getPackageManager();
                    packageManager.setComponentEnabledSetting(compName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                        Log.e("PhoneWindowManagerEx", "LGSetupWizardDisable" + packageManager);

                    Intent home = new Intent(Intent.ACTION_MAIN, null);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(home);

                    String verName = android.os.Build.VERSION.RELEASE;
                    try {
                        if (packageManager
                                .getApplicationEnabledSetting("com.android.LGSetupWizard") != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {

                            if (verName.indexOf("4.1") == 0) {
                                packageManager.setApplicationEnabledSetting("com.android.LGSetupWizard",
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP);
                                Log.i("PhoneWindowManagerEx",
                                        "######LGSetupWizard COMPONENT_ENABLED_STATE_DISABLED######");
                            } else {
                                packageManager.setApplicationEnabledSetting("com.android.LGSetupWizard",
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                                Log.i("PhoneWindowManagerEx",
                                        "alex_temp LGSetupWizard COMPONENT_ENABLED_STATE_DISABLED");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PhoneWindowManagerEx", "cannot disable setup wizard");
                    }

                }
            });

            ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            mGoHomeDialog2 = ab.create();
            mGoHomeDialog2.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        mGoHomeDialog2.show();
    }

    // For Q key Editing Guide
    void showQButtonGuideDialog() {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mQButtonDialog == null) {
                        AlertDialog.Builder b =
                                new AlertDialog.Builder(mContext, com.lge.R.style.Theme_LGE_White_Dialog_Alert);
                        b.setTitle(R.string.sp_quick_button_guide_NORMAL);
                        if (mFourthKeySharing) {
                            b.setMessage(R.string.sp_front_quick_button_guide_popup_MLINE);
                        } else {
                            b.setMessage(R.string.sp_side_quick_button_guide_popup_MLINE);
                        }
                        b.setPositiveButton(R.string.dlg_ok, null);
                        mQButtonDialog = b.create();
                        mQButtonDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        Settings.Secure.putStringForUser(mContext.getContentResolver(),
                                "first_q_button", "q_button_pressed", UserHandle.USER_CURRENT);
                        mQButtonDialog.show();
                    } else {
                        mQButtonDialog.dismiss();
                        mQButtonDialog = null;
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }
    /**
     * Shows the restart dialog unless it is already up; over the keyguard the broadcast wake lock
     * is held for 3 s.
     */
    void showRestartActionDialog() {
        if (mRestartAction == null) {
            mRestartAction = new RestartAction(mContext);
        }

        boolean keyguardShowing = keyguardIsShowingTq();
        if (mRestartAction.isShowing() == true) {
            Log.e("PhoneWindowManagerEx", "RestartActionDialog is showing. Ignore showRestartActionDialog");
        } else {
            mRestartAction.showDialog(keyguardShowing);
            if (keyguardShowing) {
                mBroadcastWakeLock.acquire(3000);
            }
        }
    }

    /**
     * The sensor manager uses mHandler's looper, and the listeners are registered with mHandler.
     * The proximity sensor type is chosen by flag; if proximity or light is missing, volume long
     * press skips the pocket check. super.systemReady runs before updateSettingsEx.
     */
    @Override
    public void systemReady() {
        mSensorManager = new SystemSensorManager(mContext, mHandler.getLooper());


        if (mUsingKnockonProximitySensor) {
            mProximitySensor = mSensorManager
                    .getDefaultSensor(33171017);
        } else {
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        if (mShakingGesture) {
            mBasicGestureSensor = mSensorManager
                    .getDefaultSensor(33171000);
                   if(mBasicGestureSensor == null){
                        Log.e("PhoneWindowManagerEx","HW_SENSOR : Don't Use BasicGesture Sensor");
                   }
        }

        if (mProximitySensor == null) {
            Log.e("PhoneWindowManagerEx", "HW_SENSOR : Don't Use Proximity Sensor");
        }

        if (mLightSensor == null) {
            Log.e("PhoneWindowManagerEx", "HW_SENSOR : Don't Use Light Sensor");
        }

        if(mProximitySensor == null || mLightSensor == null) {
            // setSensorEnabled then does nothing, so the pocket readings stay false and never
            // block a long press.
            mUseProxLightForVolLongKey = false;
        }


        super.systemReady();
        updateSettingsEx();
    }

    /**
     * When the visibility check reports true, a toast replaces the screenshot.
     */
    @Override
    protected void takeScreenshot() {
        if ( VMwareUtils.get().isVisible(mContext) ) {
            mHandler.postDelayed(mToastIsVMwareRunning, 100);
        } else
            super.takeScreenshot();
    }

    /**
     * Reads the setting-backed fields for the current user and applies their side effects: touch
     * control shutdown, pointer monitor messages, the cover receiver and sysfs node, and the
     * gesture listener. Absent settings fall back to the defaults passed here.
     */
    public void updateSettingsEx() {

        ContentResolver resolver = mContext.getContentResolver();

        if ( mHotKeyCustomizing) {
            sShortKeyPkg = Settings.System.getStringForUser(resolver,
                                "hotkey_short_package", UserHandle.USER_CURRENT);
            sShortKeyClass = Settings.System.getStringForUser(mContext.getContentResolver(),
                    "hotkey_short_class", UserHandle.USER_CURRENT);
        }

        if (mGoHomeFromSetupWizard) {
            mGoHomeValue = Settings.System.getIntForUser(resolver,
                                "go_home", 0, UserHandle.USER_CURRENT);
        }

        mEasyAccessEnabled = Settings.Secure.getIntForUser(resolver,
                "accessibility_easy_access_enabled_category", 0, UserHandle.USER_CURRENT) != 0;

        mTouchControlEnabled = Settings.Secure.getIntForUser(resolver,
                "accessibility_touch_control_areas_enable", 0, UserHandle.USER_CURRENT) != 0;
        mTouchControlServiceRunning = Settings.Secure.getIntForUser(resolver,
                "accessibility_touch_control_areas_service_enable", 0, UserHandle.USER_CURRENT) != 0;
        // easy access - touch control service initialize
        if (!mTouchControlEnabled && mTouchControlServiceRunning) {
            launchTouchControl();
        }

        // Monitor messages are sent only after the system is ready.
        if (mSystemReady) {
            mLgeHandler.sendEmptyMessage(mVsyncBoost ? MSG_ENABLE_LGE_INPUTEVENT_MONITOR : MSG_DISABLE_MSG_ENABLE_LGE_INPUTEVENT_MONITOR);
        }

        // Type 0 needs "quick_cover_enable" non-zero for COVER, types 1 and 3 need
        // "quick_view_enable" non-zero for VIEW, type 2 is LOLLIPOP, and anything else is NONE;
        // both enable settings default to 5, which counts as on. For example cover_type 3 with
        // quick_view_enable 0 gives NONE.
        if (mSupportSmartCover) {
            int coverMode = Settings.Global.getInt(resolver, "cover_type", COVERTYPE_NONE);
            switch (coverMode) {
                case COVERTYPE_COVER:
                    if (Settings.Global.getInt(resolver, "quick_cover_enable", 5) != 0) {
                        mCoverType = COVERTYPE_COVER;
                        break;
                    }
                    mCoverType = COVERTYPE_NONE;
                    break;

                case COVERTYPE_VIEW:
                case COVERTYPE_CIRCLE:
                    if (Settings.Global.getInt(resolver, "quick_view_enable", 5) != 0) {
                        mCoverType = COVERTYPE_VIEW;
                        break;
                    }
                    mCoverType = COVERTYPE_NONE;
                    break;

                case COVERTYPE_LOLLIPOP:
                    mCoverType = COVERTYPE_LOLLIPOP;
                    break;
                default:
                    mCoverType = COVERTYPE_NONE;
                    break;
            }

            // NONE unregisters a registered cover receiver, reopens the view cover state and
            // writes "0"; other types register the receiver once on mHandler and write "1" on
            // every refresh.
            if (mCoverType == COVERTYPE_NONE) {
                if (mSmartCoverReceiver != null) {
                    mContext.unregisterReceiver(mSmartCoverReceiver);
                    mSmartCoverReceiver = null;
                    mViewCoverClosed = false;
                    setSmartCoverSetting("0");
                }
            } else {
                if (mSmartCoverReceiver == null) {
                    mSmartCoverReceiver = new SmartCoverReceiver();
                    mContext.registerReceiver(mSmartCoverReceiver,
                            new IntentFilter("com.lge.android.intent.action.ACCESSORY_COVER_EVENT"), null, mHandler);
                }
                setSmartCoverSetting("1");
            }
        }

        if(mShakingGesture) {
            mShakingEnabled = Settings.System.getIntForUser(resolver,
                    "isai_enabled", 0, UserHandle.USER_CURRENT) != 0;
            mShakingMode = Settings.System.getIntForUser(resolver,
                    "isai_mode_select", 0, UserHandle.USER_CURRENT);
            mShakingPkg = Settings.System.getStringForUser(mContext.getContentResolver(),
                    "isai_shortcut_package", UserHandle.USER_CURRENT);
            mShakingClass = Settings.System.getStringForUser(mContext.getContentResolver(),
                    "isai_shortcut_class", UserHandle.USER_CURRENT);
            if (mShakingEnabled && mShakingMode == 1) {
                setBasicSensorEnabled(true);
            } else {
                setBasicSensorEnabled(false);
            }
        }
        if ( (mVolumeKeyLongPressEnabled) || (mQuickClipVolumeKeyCombo) ) {
            mShortcutKeyStatus =  Settings.System.getIntForUser(resolver,
           	        "shortcut_key_status", 1, UserHandle.USER_CURRENT);
        }
    }

	/**
	 * Pointer listener for vsync boost: a down records the position and raises the MDP node, the
	 * first move past the slop boosts, and an up or cancel ends the boost.
	 */
	private final class LgeInputEventMonitor implements WindowManagerPolicy.PointerEventListener
	{
		@Override
		public void onPointerEvent(MotionEvent motionEvent)
		{
			if(mVsyncBoost)
			{
				switch (motionEvent.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mVsyncBoostDownX = (int)motionEvent.getX();
					mVsyncBoostDownY = (int)motionEvent.getY();
					//if mVsyncBoost on, increase resub frequency
					writeValue(G3_GPUBOOST_MDP_PATH, "1");
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(mIfBoost) {
						// The lift restores a polling interval of 1000 and re-arms the boost for
						// the next drag.
						msysFSWrite = writeValue(G3_GPUBOOST_OFF_PATH, "1000");
						mIfBoost = false;
						msysFSWrite = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(!mIfBoost && !msysFSWrite)
					{
						int moveAmountX = Math.abs((int)motionEvent.getX() - mVsyncBoostDownX);
						int moveAmountY = Math.abs((int)motionEvent.getY() - mVsyncBoostDownY);
						// A move stays inside the slop only when both axes are below it. For
						// example with a 43 px slop a move of 30 by 20 px waits, while 50 by 0 px
						// boosts.
						if(moveAmountX < mTouchSlopX && moveAmountY < mTouchSlopY) return;

						// The boost sets the polling interval node to 0 and the frequency node to
						// 60; msysFSWrite keeps the result of the last write.
						msysFSWrite = writeValue(G3_GPUBOOST_OFF_PATH, "0");
						msysFSWrite = writeValue(G3_GPUBOOST_SET_PATH, "60");
						mIfBoost = true;
					}
					break;
				}
			}
		}
	}

    /**
     * Restarts or stops the proximity and light listeners; enabling resets the reading first.
     */
    private class LgeSensorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENABLE_PROXIMITY_SENSOR:
                    // restart proximity sensing
                    mProximityNear = false;
                    mSensorManager.unregisterListener(mProximitySensorListener);
                    mSensorManager.registerListener(mProximitySensorListener, mProximitySensor,
                            SensorManager.SENSOR_DELAY_NORMAL, mHandler);
                    break;
                case MSG_DISABLE_PROXIMITY_SENSOR:
                    mSensorManager.unregisterListener(mProximitySensorListener);
                    break;
                case MSG_ENABLE_LIGHT_SENSOR:
                    // restart light sensing
                    mLightCovered = false;
                    mSensorManager.unregisterListener(mLightSensorListener);
                    mSensorManager.registerListener(mLightSensorListener, mLightSensor,
                            SensorManager.SENSOR_DELAY_NORMAL, mHandler);
                    break;
                case MSG_DISABLE_LIGHT_SENSOR:
                    mSensorManager.unregisterListener(mLightSensorListener);
                    break;
            }
        }
    }

    /**
     * Starts from the base visibility and adjusts bits by the shown window: bit 0x10 comes from
     * the keyguard or top fullscreen window, or oldVis without one, and bit 0x8 is cleared and put
     * back only for the launcher with bit 0x80000000 when vertical translucent navigation is
     * allowed.
     */
    @Override
    protected int updateSystemBarsLw(WindowState win, int oldVis, int vis) {
        int available_sysui = super.updateSystemBarsLw(win, oldVis, vis);
        int old_sysui = vis;
        int attached_sysui = 0;
        String appName = win.getOwningPackage();
        String newAppName = null;

        // A starting window of the camera package gets the hide-navigation bits and bit
        // 0x80000000.
        if("com.lge.camera".equals(appName) && win.toString().contains("Starting") && ConfigBuildFlags.CAPP_EMERALDUI) {
            old_sysui = old_sysui | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            available_sysui = available_sysui |0x80000000;
        }

        final WindowState winKg;
        if( mKeyguard != null && mKeyguard.isVisibleLw() && !mHideLockScreen) {
            winKg = mKeyguard;
        } else {
            winKg = mTopFullscreenOpaqueWindowState;
        }

        if( winKg != null ) {
            attached_sysui = winKg.getSystemUiVisibility();
            newAppName = winKg.getOwningPackage();
        } else {
            attached_sysui = oldVis;
            newAppName = appName;
        }

        // take bit 0x10 from the shown window (or the old visibility), always clear bit 0x8
        available_sysui = ((available_sysui & ~0x10) | (attached_sysui & 0x10)) & ~0x8;

        if(mIsAllowedVerticalTranslucentNavigation
           && "com.lge.launcher2".equals(newAppName)
           && (available_sysui & 0x80000000) != 0) {
            available_sysui |= 0x8;
        }

        // For the status bar window the masked bits come from oldVis instead of the new value; 0x8
        // leaves the mask when vertical translucent navigation is not allowed.
        if( win.getAttrs().type == WindowManager.LayoutParams.TYPE_STATUS_BAR) {
            int mask_nav = 0x3BFE0D8;

            if( !mIsAllowedVerticalTranslucentNavigation ) {
                mask_nav = mask_nav & ~0x8;
            }
            available_sysui = (available_sysui & ~mask_nav) | (mask_nav & oldVis);
        }

        // On OLED panels with the translucent theme, bit 0x10 is set for an IME-forced navigation
        // bar, a dream or a black theme app; elsewhere the launcher with an IME-forced navigation
        // bar loses bit 0x80000000.
        if( mIsLcdOled ) {
            if(MATCHING_APPS_THEME_PACKAGE.equals(Settings.System.getStringForUser(mContext.getContentResolver(), "navigation_bar_theme", UserHandle.USER_CURRENT))
                    && (mForcingShowNavBarInputMethod || mShowingDream || isBlackThemeApp(newAppName))) {
                available_sysui = available_sysui | 0x10;
            }
        } else {
            if ("com.lge.launcher2".equals(newAppName) && mForcingShowNavBarInputMethod) {
                available_sysui = available_sysui & 0x7fffffff ; //Remove Trans background
            }
        }
        
        // keep the navigation bar background opaque for findlostphone
        if(ConfigBuildFlags.CAPP_EMERALDUI&&"SKT".equals(SystemProperties.get("ro.build.target_operator", "false")) && ("KR".equals(SystemProperties.get("ro.build.target_country", "false")))){
            if(win!=null)
                if("com.lge.findlostphone".equals(win.getOwningPackage())) {
                    available_sysui = available_sysui & 0x7fffffff;
                }
        }
        
        return available_sysui;
    }

    /**
     * Tracks the last pending transition in mTransit and decides when to recheck the top window's
     * bar backgrounds. Transitions 4104 and 4106 wait until the window stops animating, and others
     * recheck at once. A change in either resource posts mSystemUiBackgroundChangedRunnable and
     * resets the transition state.
     */
    @Override
    protected int updateSystemUiVisibilityLw() {
        int res = -1;
        boolean systemUiBackgroundChanged = false;
        boolean nc = false;
        res = mPendingAppTransition;
        // mTransit keeps the last pending transition that isn't -1. A -1 result leaves the
        // previous value in place.
        if( res != -1 && res != mTransit) {
            mTransit = res;
        }

        switch(mTransit) {
        case 4102:
        case 8199:
        case 8201:
            nc = true;
            break;
        case 4104:
        case 4106:
            nc = false;
            break;
        default:
            nc = true;
        }

        int memMode = super.updateSystemUiVisibilityLw();
        WindowState wind = mTopFullscreenOpaqueWindowState;

        if(wind != null) {
            boolean animating = wind.isAnimatingLw();

            if(((mTransit == 4106) ||
                (mTransit == 4104)) && !animating) {
                nc = true;
            }

            WindowManager.LayoutParams attrs = wind.getAttrs();
            String packageName = wind.getOwningPackage();
            int statusBarBg = wind.getStatusBarBackgroundRes();
            int navBg      = wind.getNavigationBarBackgroundRes();

            // Without a recheck, and not at the end of an animation, only the animating flag is
            // stored.
            if(!nc && !(mIsAnimating && !animating)) {
                mIsAnimating = animating;
                return memMode;
            }

            boolean sysNc = false;
            if(mStatusBarRes != statusBarBg) {
                mStatusBarRes = statusBarBg;
                sysNc = true;
            }

            if(mNavigationBarRes != navBg) {
                mNavigationBarRes = navBg;
                sysNc = true;
            }

            systemUiBackgroundChanged = sysNc;
            if(systemUiBackgroundChanged) {
                Log.i("PhoneWindowManagerEx","systemUiBackgroundChanged(post)=" + systemUiBackgroundChanged);
                mIsAnimating = false;
                mTransit = -1;
                mPackageName = packageName;
                // Removing first leaves one pending post, which carries the latest values.
                mHandler.removeCallbacks(mSystemUiBackgroundChangedRunnable);
                mHandler.post(mSystemUiBackgroundChangedRunnable);
            }
            mIsAnimating = animating;
        }

        return memMode;
    }
    
    /**
     * Watches the settings that updateSettingsEx reads, registering only those whose features are
     * on, and reloads all of them on each change.
     */
    class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        void observe() {
            ContentResolver resolver = mContext.getContentResolver();

            if (mHotKeyCustomizing) {
                resolver.registerContentObserver(
                        Settings.System.getUriFor("hotkey_short_package"),
                        false, this, UserHandle.USER_ALL);

                resolver.registerContentObserver(
                        Settings.System.getUriFor("hotkey_short_class"),
                        false, this, UserHandle.USER_ALL);
            }
            if (mGoHomeFromSetupWizard) {
                 resolver.registerContentObserver(
                          Settings.System.getUriFor("go_home"),
                          false, this, UserHandle.USER_ALL);
            }
            resolver.registerContentObserver(
                Settings.Secure.getUriFor("accessibility_easy_access_enabled_category"),
                false, this, UserHandle.USER_ALL);
            resolver.registerContentObserver(
                Settings.Secure.getUriFor("accessibility_touch_control_areas_enable"),
                false, this, UserHandle.USER_ALL);
            resolver.registerContentObserver(
                Settings.Secure.getUriFor("accessibility_touch_control_areas_service_enable"),
                false, this, UserHandle.USER_ALL);

            // Cover settings are global and are registered with the overload that takes no user.
            if (mSupportSmartCover) {
               resolver.registerContentObserver(Settings.Global
                       .getUriFor("cover_type"), false, this);
               resolver.registerContentObserver(Settings.Global
                       .getUriFor("quick_cover_enable"), false, this);
               resolver.registerContentObserver(Settings.Global
                       .getUriFor("quick_view_enable"), false, this);
            }

            if (mShakingGesture) {
                resolver.registerContentObserver(
                    Settings.System.getUriFor("isai_enabled"),
                    false, this, UserHandle.USER_ALL);
                resolver.registerContentObserver(
                    Settings.System.getUriFor("isai_mode_select"),
                    false, this, UserHandle.USER_ALL);
                resolver.registerContentObserver(
                    Settings.System.getUriFor("isai_shortcut_package"),
                    false, this, UserHandle.USER_ALL);
                resolver.registerContentObserver(
                    Settings.System.getUriFor("isai_shortcut_class"),
                    false, this, UserHandle.USER_ALL);
            }

            if( mVolumeKeyLongPressEnabled || mQuickClipVolumeKeyCombo ) {
                resolver.registerContentObserver(
                    Settings.System.getUriFor("shortcut_key_status"),
                    false, this, UserHandle.USER_ALL);
            }

            // Loads the current values once after registering.
            updateSettingsEx();
        }

        @Override
        public void onChange(boolean selfChange) {
            updateSettingsEx();
        }
    }

}
