package com.android.internal.policy.impl;

import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.IAudioService;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;
import com.android.internal.telephony.ITelephony;
import com.android.server.power.ShutdownThread;
import com.lge.cappuccino.Mdm;
import com.lge.config.ConfigBuildFlags;
import com.lge.systemservice.core.CliptrayManager;

/**
 * Phone window manager with additional hardware key handling for volume, power,
 * home and hot keys.
 */
public class PhoneWindowManagerEx extends PhoneWindowManager {
    private static final String TAG = "PhoneWindowManagerEx";

    private static final boolean CAPP_TOUCHCONTROL = ConfigBuildFlags.CAPP_TOUCHCONTROL;

    private static boolean SPC_ERR_FREEZE = false;
    private boolean isUseSpc = SystemProperties.getBoolean("ro.lge.spccheck", false);

    private CliptrayManager mClipManager = null;

    /**
     * The gap in milliseconds allowed between consecutive home key ups.
     */
    private static final int TRIPLE_HOME_KEY_TIMEOUT = 300;

    private boolean mPowerKeyScreenOnInCalling = false;
    private boolean mVolumeDownToScreenOn = false;

    private boolean mWakedByHomeKey = false;

    boolean mScreenOffKey = true;
    Intent mScreenOffKeyIntent;

    private PowerManager.WakeLock mHotKeyLongWakeLock;
    boolean mHotKeyLongPressEnabled = false;
    boolean mHotKeyPressed = false;

    boolean mKeyException = true;
    WindowManagerPolicy.WindowState mKeyExceptionWinState = null;

    private boolean mEasyAccessEnabled = false;
    private boolean mIsTripleHomeCheckMode = false;
    private boolean mHomeDoubleTapped = false;
    private long mLastHomeKeyUpTime;

    private boolean mTouchControlEnabled = false;
    private boolean mTouchControlServiceRunning = false;
    private boolean mTouchControlReady = false;
    private long mVolumeDownKeyTimeByTouchControl = 0;
    private long mHomeDownKeyTimeByTouchControl = 0;
    private boolean mVolumeDownTriggeredByTouchControl = false;
    private boolean mHomePressedByTouchControl = false;

    private boolean mVolumeKeyLongPressEnabled = false;

    /**
     * The last reason passed to cancelPendingVolumeLongKeyAction. It is reset to 0 on each new
     * down.
     */
    private int mVolumeDownLongKeyCancelReason = 0;
    private int mVolumeUpLongKeyCancelReason = 0;

    boolean mPowerLongPressTime = true;
    boolean mPowerRestartAction = false;
    boolean mOffPowerLong = true;
    boolean mPowerVolumeCombi = false;

    private boolean mPowerKeyTriggeredByOffPowerLong = false;
    private boolean mVolumeDownKeyTriggeredByLongPress = false;
    private boolean mVolumeUpKeyTriggeredByLongPress = false;
    private boolean mVolumeDownKeyConsumedByLongPress = false;
    private boolean mVolumeUpKeyConsumedByLongPress = false;


    private boolean mForcedGoToSleepEnable = false;

    private boolean mHWKeyControlMode = false;
    private boolean mEccMode = false;
    private long mVolumeDownTime;

    boolean m112AppAvailable = false;
    private long mPowerKeyTimeBy112App;
    private long mVolumeUpKeyTimeBy112App;
    private boolean mPowerKeyTriggeredBy112App = false;
    private boolean mVolumeUpKeyTriggeredBy112App = false;

    boolean mQuickClipVolumeKeyCombo = false;
    boolean mRearSideKeyEnable = false;
    private long mVolumeDownKeyTimeByQuickClip;
    private long mVolumeUpKeyTimeByQuickClip;
    private boolean mVolumeDownKeyTriggeredByQuickClip = false;
    private boolean mVolumeUpKeyTriggeredByQuickClip = false;
    private boolean mVolumeDownKeyConsumedByQuickClipChord = false;
    private boolean mVolumeUpKeyConsumedByQuickClipChord = false;
    private int mShortcutKeyStatus;

    boolean mSilenceRinger = false;

    private final Runnable mPower8SecLongPress = new Runnable() {
        @Override
        public void run() {
            // The restart dialog is not shown while the view cover is closed.
            if (!mViewCoverClosed) {
                showRestartActionDialog();
            }
        }
    };

    private final Runnable mEasyAccessEntry = new Runnable() {
        @Override
        public void run() {
            // Sent to the current user after the third home up.
            Intent intent = new Intent("com.lge.android.intent.action.EASY_ACCESS_SHOW_CATEGORY");
            mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        }
    };

    @Override
    public int interceptKeyBeforeQueueing(KeyEvent event, int policyFlags, boolean isScreenOn) {
        // 0 means no action flags, so every early return drops the key without waking or passing
        // it to the user.
        int retVal = 0;
        if (!mSystemBooted) {
            return retVal;
        }
        if (ShutdownThread.isShutdownStarted()) {
            Log.w(TAG,"BeforeQueueing, Shutdown Started, All Key is blocked");
            return retVal;
        }
        final boolean keyDown = (event.getAction() == KeyEvent.ACTION_DOWN);
        final int keyCode = event.getKeyCode();

        // The stop broadcast goes out on every such down. The stream check only decides whether to
        // log.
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
        // With these cover types closed, navigation keys are dropped on both down and up. Key 165
        // is dropped only while mQuickBTNAnswserMode is 0.
        if (mSmartCoverClosed && (mCoverType == 0 || mCoverType == 2)) {
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
                return retVal;
            }

            if (keyCode == 165 && mQuickBTNAnswserMode == 0) {
                return retVal;
            }
        }

        // Cover type 1 keeps the navigation keys but applies the same rule to key 165.
        if (mSmartCoverClosed && mCoverType == 1) {
            if (keyCode == 165 && mQuickBTNAnswserMode == 0) {
                return retVal;
            }
        }

        // The FLAG_FALLBACK check ignores fallback events, so one physical volume up arms the
        // chord once. Power downs have no such guard, and each one restamps mPowerKeyTimeBy112App.
        // Releasing either key clears only that key's flag and cancels the chord.
        if (m112AppAvailable) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyDown) {
                    if (!mVolumeUpKeyTriggeredBy112App && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                        mVolumeUpKeyTriggeredBy112App = true;
                        mVolumeUpKeyTimeBy112App = event.getDownTime();
                        cancelPendingPowerKeyAction();
                        intercept112AppChord();
                    }
                } else {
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
            // Only the first of the two volume keys stamps mVolumeDownTime, so the window is
            // measured from the first press. For example, down at 1000 ms and up at 1300 ms is
            // checked at 1300 ms, giving 300, which is within 490, so ECC mode starts. At 1600 ms
            // the gap is 600 and nothing happens.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (keyDown) {
                    mVolumeDownKeyTriggeredByHWKeyControlMode = true;
                    if (mVolumeUpKeyTriggeredByHWKeyControlMode == false) {
                        mVolumeDownTime = event.getDownTime();
                    }
                } else {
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

            // The gap uses the current uptime, not the event time, and only counts while the
            // screen is on.
            if (mEccMode == false && isScreenOn) {
                if (mVolumeUpKeyTriggeredByHWKeyControlMode == true
                        && mVolumeDownKeyTriggeredByHWKeyControlMode == true
                        && (SystemClock.uptimeMillis() - mVolumeDownTime) <= 490
                        && (SystemClock.uptimeMillis() - mVolumeDownTime) >= 0) {
                    mEccMode = true;
                }
            }

            // Call state wins over ECC mode. While ringing, both held volume keys answer the call,
            // a single one silences it, and every volume down and up is dropped. The answer fires
            // on the second key's down, because both flags are set by then.
            ITelephony telephonyService = getTelephonyService();
            if (telephonyService != null) {
                try {
                    if (telephonyService.isRinging()) {
                        mEccMode = false;
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            if (keyDown) {
                                if (mVolumeDownKeyTriggeredByHWKeyControlMode
                                        && mVolumeUpKeyTriggeredByHWKeyControlMode) {
                                    telephonyService.answerRingingCall();
                                } else {
                                    telephonyService.silenceRinger();
                                }
                            }
                            return retVal;
                        }
                    } else if (telephonyService.isOffhook()) {
                        mEccMode = false;
                        if (keyCode == KeyEvent.KEYCODE_POWER) {
                            if (keyDown) {
                                telephonyService.endCall();
                            }
                            return retVal;
                        }
                    }
                } catch (RemoteException ex) {
                    Log.w(TAG, "ITelephony threw RemoteException", ex);
                }
            }

            // mEccMode is reset after launching, so each chord starts the emergency activity only
            // once. The keyguard is dismissed so the activity is not hidden behind it.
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
                ITelephony telephonyService = getTelephonyService();
                IAudioService audioService = getAudioService();

                if (telephonyService != null && audioService != null) {
                    Log.d(TAG, "Power key -> [endCall()] : mIncallPowerBehavior = "
                            + mIncallPowerBehavior + " LcdOn = " + mPowerManager.isScreenOn()
                            + " mCoverType = " + mCoverType + " mSmartCoverClosed = " + mSmartCoverClosed);

                    try {
                        // Incall power feature
                        if ((mIncallPowerBehavior & 0x0002) != 0 && telephonyService.isOffhook()) {
                            if (mPowerManager.isScreenOn()
                                || ((mCoverType == 0 || mCoverType == 2) && mSmartCoverClosed)) {
                                if (keyDown) {
                                    mImmersiveModeConfirmation.onPowerKeyDown(isScreenOn,
                                            event.getDownTime(), isImmersiveMode(mLastSystemUiFlags));
                                    if (isScreenOn && !mPowerKeyTriggered
                                            && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                                        mPowerKeyTriggered = true;
                                        mPowerKeyTime = event.getDownTime();
                                        interceptScreenshotChord();
                                    }

                                    if (!telephonyService.isHeadsetPlugged() && !telephonyService.isBluetoothAudioOn()
                                        && !audioService.isSpeakerphoneOn() && !mVolumeDownKeyTriggered && !mVolumeUpKeyTriggered) {
                                        Log.d(TAG, "Power key -> [endCall()] : mIncallPowerBehavior =" + mIncallPowerBehavior
                                                + " LcdOn = " + mPowerManager.isScreenOn());
                                        mPendingPowerKeyUpCanceled = true;
                                        interceptCallendPowerkey();
                                    }
                                    // The power key counts as already handled when the screen is
                                    // off or a volume key is held. The end-call path above runs
                                    // only with no headset, Bluetooth audio, speakerphone or held
                                    // volume key.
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

            // Only a first, non-fallback volume press with the screen on removes the
            // end-call-by-power action.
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

        // A null delegate counts as no keyguard. With the screen on, a hidden keyguard does not
        // count. The value is used only by the triple home check.
        boolean keyguardActive = (mKeyguardDelegate == null ? false
                : (isScreenOn ? mKeyguardDelegate.isShowingAndNotHidden()
                : mKeyguardDelegate.isShowing()));

        // Broadcast before the MDM, cover and touch control checks, so even keys dropped later are
        // reported. It is posted to the handler so the broadcast is not sent inside the queueing
        // call. keyCode must stay final for the capture.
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
                        if (mTouchControlServiceRunning || mTouchControlReady) {
                            if (!mHomePressedByTouchControl) {
                                mTouchControlReady = false;
                            }
                            return retVal;
                        }
                    }
                }
            }
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                if (!keyDown && mHomePressedByTouchControl) {
                    mHomePressedByTouchControl = false;
                    // mTouchControlReady survives until both keys are up. Whichever of volume down
                    // or home is released last clears it.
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
            // While the touch control service runs, these keys are dropped on both down and up.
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

        // Everything above this call can drop a key before the base policy sees it, by returning
        // 0; everything below only adjusts the base result or adds side effects.
        retVal = super.interceptKeyBeforeQueueing(event, policyFlags, isScreenOn);
        // Volume down wakes the screen only on key up, and only when no music, FM or call is
        // active.
        if (mVolumeDownToScreenOn) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && !isScreenOn) {
                boolean isCallActive = false;
                ITelephony telephonyService = getTelephonyService();
                if (telephonyService != null) {
                    try {
                        isCallActive = telephonyService.isOffhook();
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
            ITelephony telephonyService = getTelephonyService();
            if (powerManager != null && telephonyService != null) {
                try {
                    if (keyDown) {
                        if ((telephonyService.isOffhook()) && !isScreenOn) {
                            powerManager.setPowerKeyWhenCalling(true);
                        }
                    } else {
                        if (powerManager.getPowerKeyWhenCalling()) {
                            powerManager.setPowerKeyWhenCalling(false);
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
            if (keyDown) {
                if (!mViewCoverClosed
                        && !SystemProperties.getBoolean("sys.allautotest.run", false)) {
                    if (!isScreenOn) {
                        if (mPowerKeyScreenOnInCalling) {
                            IPowerManager powerManager = getPowerManager();
                            if (powerManager != null) {
                                try {
                                    if (!powerManager.getPowerKeyWhenCalling()) {
                                        setSensorEnabled(true);
                                        mHandler.postDelayed(mForcedGoToSleep, 900);
                                    }
                                } catch (RemoteException ex) {
                                    Log.w(TAG, "RemoteException thrown", ex);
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
            if (keyDown) {
                if (!mPowerKeyHandled && !(mSmartCoverClosed && (mCoverType == 0 || mCoverType == 2))) {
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

        // The power key is never passed to the user here. A screen-off down arms the long press at
        // 1500 ms. The up clears ACTION_GO_TO_SLEEP, so a short press from screen off does not
        // sleep, and it cancels the pending long press only if nothing handled it yet.
        if (mOffPowerLong && keyCode == KeyEvent.KEYCODE_POWER){
            retVal &= ~ACTION_PASS_TO_USER;
            if(keyDown){
                if(!isScreenOn && !mPowerKeyTriggeredByOffPowerLong
                        && !(mSmartCoverClosed && (mCoverType == 0 || mCoverType == 2))) {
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

        // Triple home detection on key up. The first up opens a window and is dropped. An up
        // within 300 ms of the previous up either re-arms mHomeKeyUpRunnable or, on the third,
        // posts mEasyAccessEntry after 10 ms. Gaps are measured between consecutive ups, so ups at
        // 0, 250 and 500 ms qualify. A gap of 300 ms or more resets the state and lets this up
        // through.
        if (mEasyAccessEnabled && (keyCode == KeyEvent.KEYCODE_HOME)) {
            if (!keyDown && isScreenOn && !keyguardActive && (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                if (!mIsTripleHomeCheckMode) {
                    mHandler.postDelayed(mHomeKeyUpRunnable, TRIPLE_HOME_KEY_TIMEOUT);
                    mIsTripleHomeCheckMode = true;
                    mLastHomeKeyUpTime = SystemClock.uptimeMillis();
                    // Returning 0 discards whatever action flags the base policy produced for this
                    // up.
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
                        mHandler.removeCallbacks(mHomeKeyUpRunnable);
                        mIsTripleHomeCheckMode = false;
                        mHomeDoubleTapped = false;
                    }
                }
            }
        }

        // Hold a wake lock while the hot key is pressed
        if (mHotKeyLongPressEnabled) {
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
        // down, so the cancel steps must stay after the intercept calls. The second argument is
        // the cancel reason: 5 when the screenshot chord consumed volume down, 1 on release, 3
        // while ringing, 4 off hook without pass-through or with VVM active, and 2 with music or
        // FM active.
        if (mVolumeKeyLongPressEnabled && mShortcutKeyStatus == 1) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_POWER) {
                if ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                    if (mVolumeDownKeyConsumedByScreenshotChord) {
                        cancelPendingVolumeLongKeyAction(KeyEvent.KEYCODE_VOLUME_DOWN, 5);
                    }
                }
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (keyDown) {
                    if ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                        mVolumeDownKeyTriggeredByLongPress = true;
                        mVolumeDownKeyConsumedByLongPress = false;
                        mVolumeDownLongKeyCancelReason = 0;
                        interceptVolumeDownLongKey(isScreenOn);
                    }
                } else {
                    mVolumeDownKeyTriggeredByLongPress = false;
                    cancelPendingVolumeLongKeyAction(keyCode, 1);
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyDown) {
                    if ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                        mVolumeUpKeyTriggeredByLongPress = true;
                        mVolumeUpKeyConsumedByLongPress = false;
                        mVolumeUpLongKeyCancelReason = 0;
                        interceptVolumeUpLongKey(isScreenOn);
                    }
                } else {
                    mVolumeUpKeyTriggeredByLongPress = false;
                    cancelPendingVolumeLongKeyAction(keyCode, 1);
                }
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyDown) {
                    final ITelephony telephonyService = getTelephonyService();
                    if (telephonyService != null) {
                        try {
                            if (telephonyService.isRinging()) {
                                cancelPendingVolumeLongKeyAction(keyCode, 3);
                            } else if (telephonyService.isOffhook() && (retVal & ACTION_PASS_TO_USER) == 0) {
                                cancelPendingVolumeLongKeyAction(keyCode, 4);
                            }
                        } catch (RemoteException ex) {
                            Log.w(TAG, "ITelephony threw RemoteException", ex);
                        }
                    }
                    if (isMusicActive() || isFMActive()) {
                        cancelPendingVolumeLongKeyAction(keyCode, 2);
                    } else if (isVVMActive()) {
                        cancelPendingVolumeLongKeyAction(keyCode, 4);
                    }
                }
            }
        }

        // This ends the call directly when the 0x0002 bit is set, the call state is 102 or 100 and
        // no volume key is held. It is not reached when the combination path above returned early.
        if (keyCode == KeyEvent.KEYCODE_POWER && keyDown) {
            ITelephony telephonyService = getTelephonyService();
            if (telephonyService != null && isScreenOn) {
                try {
                    //Incall power feature
                    if ((mIncallPowerBehavior & 0x0002) != 0 && (telephonyService.getCallState() == 102
                            || telephonyService.getCallState() == 100)) {
                        if (!mVolumeDownKeyTriggered && !mVolumeUpKeyTriggered) {
                            telephonyService.endCall();
                        }
                    }
                } catch (RemoteException ex) {
                    Log.w(TAG, "ITelephony threw RemoteException", ex);
                }
            }
        }

        if (ConfigBuildFlags.CAPP_CLIPTRAY) {
            if (keyDown) {
                // Back on key down hides the clip tray and is dropped. Home hides it but continues
                // normally.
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

        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            if (keyDown) {
                final ITelephony telephonyService = getTelephonyService();
                if (telephonyService != null) {
                    try {
                        // A volume down while ringing marks the ringer as silenced. The matching
                        // up is then withheld from the user and the mark cleared.
                        if (telephonyService.isRinging()) {
                            mSilenceRinger = true;
                        }
                        // For the operator value compared here, volume down during a call wakes
                        // the screen when it is off.
                        if (SystemProperties.get("ro.build.target_operator").equals("KDDI")) {
                            if (!isScreenOn) {
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                                    if (telephonyService.isOffhook()) {
                                        retVal |= ACTION_WAKE_UP;
                                    }
                                }
                            }
                        }
                    } catch (RemoteException ex) {
                        Log.w(TAG, "ITelephony threw RemoteException", ex);
                    }
                }
                // Volume goes to the voice call stream only when the base policy did not pass the
                // key to the user.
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
            final ITelephony telephonyService = getTelephonyService();
            if (telephonyService != null) {
                try {
                    // While ringing, the headset hook is handled here and not passed to the user.
                    if (telephonyService.isRinging()) {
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
     * Held state of each volume key in HW key control mode. Releasing either one clears mEccMode.
     */
    private boolean mVolumeDownKeyTriggeredByHWKeyControlMode = false;
    private boolean mVolumeUpKeyTriggeredByHWKeyControlMode = false;

    private int mQuickBTNAnswserMode = 0;

}
