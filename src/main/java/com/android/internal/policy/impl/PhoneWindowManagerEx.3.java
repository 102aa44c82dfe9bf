package com.android.internal.policy.impl;
import android.app.ActivityManagerNative;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioSystem;
import android.media.IAudioService;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Slog;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;
import com.android.internal.telephony.ITelephony;
import com.android.server.IStatusBarServiceEx;
import com.lge.cappuccino.Mdm;
import com.lge.loader.LGContextHelper;
import com.lge.loader.power.ILGPowerManagerLoader;
import com.lge.uicc.LGUiccManager;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class PhoneWindowManagerEx extends PhoneWindowManager {
    private long mHomeDownKeyTimeByTouchControl;
    private long mVolumeDownKeyTimeByTouchControl;
    boolean mRearSideKeyEnable = false;
    boolean mHotKeyCustomizing = false;

    // Key eat exception
    boolean mKeyException = true;
    WindowManagerPolicy.WindowState mKeyExceptionWinState = null;

    private int mShortcutKeyStatus;
    private Intent mTouchControlService;
    private boolean mTouchControlServiceRunning=false;
    private boolean mTouchControlReady = false;
    private PowerManager.WakeLock mVolumeLongKeyWakeLock;
    private PowerManager.WakeLock mHotKeyLongWakeLock;

    private boolean mVolumeKeyLongPressEnabled = false;

    private SensorManager mSensorManager;
    private static Sensor mProximitySensor;
    private static Sensor mLightSensor;
    private boolean mProximityNear = false;
    private boolean mLightCovered = false;

    boolean mShakingGesture = false;
    private static Sensor mBasicGestureSensor;
    private boolean mShakingEnabled = false;
    private int mShakingMode = 0; // 0 : off
    private boolean mVolumeDownKeyTriggeredByLongPress;
    private boolean mVolumeUpKeyTriggeredByLongPress;
    private boolean mVolumeDownKeyConsumedByLongPress;
    private boolean mVolumeUpKeyConsumedByLongPress;



    private IStatusBarServiceEx mStatusBarServiceEx = null;
    ILGPowerManagerLoader mLGPowerManager = null;
    LGContextHelper mHelperBoost = null;

    Intent SECURE_CAMERA_INTENT = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE").addFlags(0x00800000);
    Intent INSECURE_CAMERA_INTENT = new Intent("android.media.action.STILL_IMAGE_CAMERA");
    Intent INSECURE_COVER_CAMERA_INTENT = new Intent("com.lge.android.intent.action.STILL_IMAGE_CAMERA_COVER");


    private boolean mUseProxLightForVolLongKey = true;
    private ArrayList<String> mBlackThemeAppList;

    Messenger mSpecialKeysMessenger;
    final Object mSpecialKeysLock = new Object();

    private boolean mVolumeDownKeyTriggeredByQuickClip = false;
    private boolean mVolumeUpKeyTriggeredByQuickClip = false;
    private boolean mVolumeDownKeyConsumedByQuickClipChord = false;
    private boolean mVolumeUpKeyConsumedByQuickClipChord = false;
    private long mVolumeDownKeyTimeByQuickClip;
    private long mVolumeUpKeyTimeByQuickClip;

    private boolean mPowerKeyTriggeredBy112App = false;
    private boolean mVolumeUpKeyTriggeredBy112App = false;
    private long mPowerKeyTimeBy112App;
    private long mVolumeUpKeyTimeBy112App;

    private IStatusBarServiceEx getStatusBarServiceEx() {
        // The service is looked up lazily under the shared lock. If it is not yet registered, the
        // field stays null and the next call tries again.
        synchronized (mServiceAquireLock) {
            if (mStatusBarServiceEx == null) {
                mStatusBarServiceEx = IStatusBarServiceEx.Stub.asInterface(
                        ServiceManager.getService("statusbar"));
            }
            return mStatusBarServiceEx;
        }
    }


    private void handleMediaKeyEvent(KeyEvent keyEvent) {
        IAudioService audioService = getAudioService();
        if (audioService != null) {
            try {
                // A copy is passed, so the caller's event object is not the one handed to the
                // audio service.
                audioService.dispatchMediaKeyEvent(new KeyEvent(keyEvent));
            } catch (RemoteException e) {
                Log.e("PhoneWindowManagerEx", "dispatchMediaKeyEvent threw exception " + e);
            }
        } else {
            Slog.w("PhoneWindowManagerEx", "Unable to find IAudioService for media key event.");
        }
    }

    /**
     * Fires only when both keys are down and each was pressed within the last 1000 ms. For
     * example, volume up at 5000 and power at 5600 pass a check at 5800, but at 6100 the volume-up
     * press is too old.
     */
    private void intercept112AppChord() {
        if (mVolumeUpKeyTriggeredBy112App && mPowerKeyTriggeredBy112App) {
            final long now = SystemClock.uptimeMillis();
            if ((now <= mVolumeUpKeyTimeBy112App + 1000L)
                    && (now <= mPowerKeyTimeBy112App + 1000L)) {
                Log.d("PhoneWindowManagerEx", "112APP_KEY triggered: VolumeUp + Power Key Pressed!");
                if (is112AppInstalledProperly()) {
                    // The pending power action, and the volume-up long-press action when that
                    // feature is on, are cancelled so that neither runs alongside the 3 s chord
                    // action.
                    cancelPendingPowerKeyAction();
                    if (mVolumeKeyLongPressEnabled && mShortcutKeyStatus == 1) {
                        cancelPendingVolumeLongKeyAction(KeyEvent.KEYCODE_VOLUME_UP, 6);
                    }
                    mHandler.postDelayed(m112AppChordLongPress, 3000L);
                }
            }
        }
    }

    private void interceptCallendPowerkey() {
        // Power ends the call after 150 ms unless a volume key is held. removeEndCallByPowerKey
        // cancels it when a chord starts in that time.
        if (!mVolumeDownKeyTriggered && !mVolumeUpKeyTriggered)
            mHandler.postDelayed(endCallByPowerKey,
                    150L);
    }

    private void interceptHotKeyLong(boolean isScreenOn) {
        // Runs only when no volume long press or power key is in progress and the view cover is
        // open.
        if (!mVolumeDownKeyTriggeredByLongPress && !mVolumeUpKeyTriggeredByLongPress && !mPowerKeyTriggered) {
            if (!mViewCoverClosed) {
                performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, true);
                if (!isScreenOn) {
                    try {
                        // Wakes the device before launching so the action is visible. A failed
                        // wake is ignored.
                        ActivityManagerNative.getDefault().wakingUp();
                    } catch (RemoteException e) {
                        // Ignore
                    }
                }
                launchHotKeyLongPressAction();
                if (mHotKeyLongWakeLock.isHeld()) {
                    // The hot-key wake lock is released once the action is launched, and only if
                    // it is still held.
                    mHotKeyLongWakeLock.release();
                }
            }
        }
    }

    private void interceptQuickClipChord() {
        if (mVolumeDownKeyTriggeredByQuickClip || mVolumeUpKeyTriggeredByQuickClip) {
            final long now = SystemClock.uptimeMillis();
            // Both press times must fall within 150 ms of now, even though only one trigger flag
            // is required to enter.
            if (now <= mVolumeDownKeyTimeByQuickClip + 150L
                    && now <= mVolumeUpKeyTimeByQuickClip + 150L) {
                // Both keys are marked consumed before the window check below, so they stay
                // consumed even when the chord is suppressed.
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
                        // A suppressed chord still broadcasts its own intent unless hot-key
                        // customizing is on.
                        if (!mHotKeyCustomizing) {
                            Intent in = new Intent("com.lge.systemui.qmemo");
                            mContext.sendBroadcastAsUser(in, UserHandle.CURRENT);
                        }
                        return;
                    }
                }

                if (!keyguardOn()) {
                    mHandler.postDelayed(mQuickClipChordLongPress, 150L);
                }
            }
        }
    }

    private void interceptTouchControlEntry() {
        // The flag is set before launching, so later calls return early while it stays true.
        if (mTouchControlReady == false) {
            Log.e("Touch Control", "interceptScreenControlEctry called");

            boolean VolDown_gapOk, HomeDown_gapOk;

            long now = SystemClock.uptimeMillis();
            // Unlike the chords, this waits until each key has been held at least 150 ms. For
            // example, home down at 1000 and volume down at 1040 pass from 1190 on.
            VolDown_gapOk = now >= mVolumeDownKeyTimeByTouchControl + 150L;
            HomeDown_gapOk = now >= mHomeDownKeyTimeByTouchControl + 150L;

            if (VolDown_gapOk && HomeDown_gapOk) {
                mTouchControlReady = true;
                Log.e("Touch Control", "will launchScreenControl()");
                launchTouchControl();
            }
        }
    }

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
                        // This acquire has no timeout. It is released only at the end of
                        // launchVolumeDownLongPressAction, which keeps the device awake through
                        // the 1000 ms delay.
                        mVolumeLongKeyWakeLock.acquire();
                        mVolumeDownKeyConsumedByLongPress = true;
                        if (mRearSideKeyEnable && !mViewCoverClosed) {
                            // Sensor readings are reset and listening restarts, so the long-press
                            // action sees fresh proximity and light state.
                            setSensorEnabled(true);
                        }
                        mHandler.postDelayed(mVolumeDownLongPress, 1000);
                    }
                }
            }
        }
    }

    private void interceptVolumeUpLongKey(boolean isScreenOn) {
        if (mVolumeUpKeyTriggeredByLongPress && !mVolumeDownKeyTriggeredByLongPress && !mPowerKeyTriggered) {
            // With the rear side keys enabled and the view cover closed, volume up has no
            // long-press action at all.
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
                        // The same untimed wake lock as volume down. The volume-up action reaches
                        // launchVolumeDownLongPressAction only when rear side keys are off.
                        mVolumeLongKeyWakeLock.acquire();
                        mVolumeUpKeyConsumedByLongPress = true;
                        if (mRearSideKeyEnable && !mViewCoverClosed) {
                            setSensorEnabled(true);
                        }
                        mHandler.postDelayed(mVolumeUpLongPress, 1000);
                    }
                }
            }
        }
    }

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
        return true;
    }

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
        // Stream 10 is checked on the default device only.
        return AudioSystem.isStreamActive(10, 0);
    }

    private boolean isFilteredByMvp(KeyEvent event) {
        synchronized (mSpecialKeysLock) {
            // A send failure drops the messenger, so later events go through normal handling. True
            // means the event was handed off.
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

    private boolean isPossibleWindowLayout(int type) {
        // Accepts three specific system window types plus every application window type.
        if (type == 2023
                || type == 2015
                || type == 2009)
            return true;
        else if ((type >= WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW)
                && (type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW))
            return true;
        else
            return false;
    }

    private boolean isSimPinSecure() {
        // Only the exact value "1" counts as locked. A missing property reads as "0".
        return LGUiccManager.getProperty("simpin_secure", "0").equals("1");
    }

    private boolean isSpecialKeysFilterSet() {
        synchronized (mSpecialKeysLock) {
            return (mSpecialKeysMessenger != null);
        }
    }

    private boolean isVTRingingOrDiaing() {
        int state = TelephonyManager.CALL_STATE_IDLE;
        try {
            ITelephony phoneServ = getTelephonyService();
            if (phoneServ != null) {
                // If the telephony service is missing or fails, the state stays idle and this
                // returns false.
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

    private boolean isVolumeLongKeyAvailable(boolean isScreenOn) {
        // Allowed only with FM, music and VVM inactive, the device provisioned and no SIM PIN
        // lock. The screen must also be off, or on with the keyguard window focused.
        return ((!isFMActive())
                && (!isMusicActive()) && (!isVVMActive())
                && (!isScreenOn || (isScreenOn && keyguardIsShowingTq() && mFocusedWindow != null && mFocusedWindow
                        .getAttrs().type == WindowManager.LayoutParams.TYPE_KEYGUARD)) && isDeviceProvisioned()
                && !isSimPinSecure());
    }

    private void launchHotKeyLongPressAction() {
        if (Mdm.getInstance() != null && Mdm.getInstance().getLockoutNow(null)) {
            Slog.v("MDM", "PhoneWindowManagerEx: launchHotKeyLongPressAction ignore by lock-out Policy");
        } else {
            setBoost();
            // A timed acquire, released automatically after 2 s. The untimed acquires above and
            // below share this lock.
            mVolumeLongKeyWakeLock.acquire(2000);

            Intent qbIntent = new Intent("com.lge.android.intent.action.Q_BUTTON");
            qbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            qbIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            qbIntent.putExtra("com.lge.intent.extra.Q_BUTTON_PATH", 4);

            dismissKeyguardOnNextActivity();
            mContext.sendBroadcastAsUser(qbIntent, UserHandle.CURRENT, "com.lge.permission.QUICKMODE");
        }
    }

    private void launchSplitWindowUI(int mode) {
        // The split service is started before the dismiss broadcast goes out.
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

    private void launchTouchControl() {
        // Each call toggles the service: it starts it when not running, stops it when an intent is
        // known, and otherwise clears the secure setting.
        if (mTouchControlServiceRunning == false) {
            mTouchControlService = new Intent("com.lge.android.intent.action.TOUCH_CONTROL_AREAS_SERVICE");
            Log.e("Touch Control", "launchScreenControl() - !mTouchControlServiceRunning");
            mContext.startServiceAsUser(mTouchControlService, UserHandle.CURRENT);
        } else if (mTouchControlService != null) {
            mContext.stopServiceAsUser(mTouchControlService, UserHandle.CURRENT);
        } else {
            Settings.Secure.putIntForUser(mContext.getContentResolver(),
                    "accessibility_touch_control_areas_service_enable", 0, UserHandle.USER_CURRENT);
        }
    }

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
        // addFlags and putExtra write the same values on every call, so repeated launches leave
        // the shared intents as they were after the first call.
        CameraIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        CameraIntent.putExtra("com.lge.camera.launchingPath",
                4);

        dismissKeyguardOnNextActivity();
        // The camera does not start while a smart cover of type 0 or 2 is closed. The wake lock is
        // still released.
        if (!mSmartCoverClosed
                || (mCoverType != 0 && mCoverType != 2)) {
            mContext.startActivityAsUser(CameraIntent, UserHandle.CURRENT);
        }
        if (mVolumeLongKeyWakeLock.isHeld()) {
            mVolumeLongKeyWakeLock.release();
        }
    }

    private void launchVolumeUpLongPressAction() {
        // With rear side keys enabled, volume up acts as the hot key. Otherwise it opens the
        // camera like volume down.
        if (mRearSideKeyEnable) {
            launchHotKeyLongPressAction();
        } else {
            launchVolumeDownLongPressAction();
        }
    }

    private boolean loadAppsList() {
        boolean result = false;
        try {
            Resources themeRes = mContext.getPackageManager().getResourcesForApplication(
                    "com.lge.systemui.theme.trans");
            int arrayId = themeRes.getIdentifier("black_theme_app_list", "array",
                    "com.lge.systemui.theme.trans");
            if (arrayId != 0) {
                String[] blackThemeAppList = themeRes.getStringArray(arrayId);
                for (String app : blackThemeAppList) {
                    // Entries are appended to the existing list rather than replacing it, and the
                    // list must already exist.
                    mBlackThemeAppList.add(app);
                }
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns false when the theme package or its array is missing.
        return result;
    }

    private void removeEndCallByPowerKey() {
        mHandler.removeCallbacks(endCallByPowerKey);
    }

    private void setBasicSensorEnabled(boolean enable) {
        if (mShakingGesture && mBasicGestureSensor != null) {
            if (enable) {
                // Unregistering first keeps a repeated enable from registering the listener twice.
                // It re-registers only while shaking is enabled in mode 1.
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

    private void setBoost() {

        try {
            // The helper and the power service are created lazily. Any failure is logged and the
            // boost is skipped.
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

    private void setSensorEnabled(boolean enable) {
        if (mUseProxLightForVolLongKey) {
            if (mProximitySensor != null) {
                if (enable) {
                    // The flag is cleared before registering, so a reading left from an earlier
                    // long press cannot affect this one. Callbacks run on mHandler.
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

    private void setSmartCoverSetting(String param) {
        FileWriter fwriter = null;

        File f = new File("/sys/devices/virtual/input/lge_touch/use_quick_window");
        // A missing node means the setting is skipped. Write failures are only logged, and the
        // writer is always closed.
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
}
