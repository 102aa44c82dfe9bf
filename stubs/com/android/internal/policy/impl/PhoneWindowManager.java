/*
 * Stand-in for the host's window policy of the 4.4 era (absent from android-all 35 under this
 * name): the state that the vendor policy reads and writes, the services it asks for, and plain
 * key handling: waking, the screenshot chord and home. It does not lay out windows.
 */
package com.android.internal.policy.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.IAudioService;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;

import com.android.internal.policy.impl.keyguard.KeyguardServiceDelegate;
import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.telecom.ITelecomService;
import com.android.internal.telephony.ITelephony;

import java.io.PrintWriter;

/**
 * Key events enter through interceptKeyBeforeQueueing, which keeps the volume and power flags read
 * by interceptScreenshotChord and the delayed mPowerLongPress, and through
 * interceptKeyBeforeDispatching, which keeps the home flags. Each layout pass resets, then sets,
 * the top fullscreen window that updateSystemUiVisibilityLw falls back to when nothing has focus.
 */
public class PhoneWindowManager implements WindowManagerPolicy {
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final int[] WINDOW_TYPES_WHERE_HOME_DOESNT_WORK = {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
    };
    static final int DOUBLE_TAP_HOME_NOTHING = 0;
    static final int DOUBLE_TAP_HOME_RECENT_SYSTEM_UI = 1;
    static final int LONG_PRESS_HOME_NOTHING = 0;

    final Object mLock = new Object();
    final Object mServiceAquireLock = new Object();
    Context mContext;
    IWindowManager mWindowManager;
    WindowManagerFuncs mWindowManagerFuncs;
    PowerManager mPowerManager;
    Handler mHandler;
    IStatusBarService mStatusBarService;
    KeyguardServiceDelegate mKeyguardDelegate;
    ImmersiveModeConfirmation mImmersiveModeConfirmation;
    MyOrientationListener mOrientationListener;
    PowerManager.WakeLock mBroadcastWakeLock;
    Intent mHomeIntent;

    boolean mSystemReady;
    boolean mSystemBooted;
    boolean mHasNavigationBar;
    boolean mShowingDream;
    boolean mForceStatusBar;
    boolean mHideLockScreen;
    boolean mForcingShowNavBarInputMethod;
    boolean mHdmiPlugged;
    boolean mDemoHdmiRotationLock;
    int mLastSystemUiFlags;
    int mIncallPowerBehavior = Settings.Secure.INCALL_POWER_BUTTON_BEHAVIOR_HANGUP;
    int mUserRotationMode = WindowManagerPolicy.USER_ROTATION_FREE;
    int mPortraitRotation = 0;

    WindowState mFocusedWindow;
    WindowState mStatusBar;
    WindowState mKeyguard;
    WindowState mTopFullscreenOpaqueWindowState;

    // vendor cover state the host's policy held
    boolean mViewCoverClosed;
    boolean mSmartCoverClosed;
    int mCoverType;
    // vendor state of the host's power and window managers, which SDK 35 lacks: a power key
    // press during a call with the screen off, and the pending app transition (-1 for none)
    boolean mPowerKeyWhenCalling;
    int mPendingAppTransition = -1;

    boolean mPowerKeyHandled;
    boolean mPowerKeyTriggered;
    boolean mPendingPowerKeyUpCanceled;
    boolean mVolumeDownKeyTriggered;
    boolean mVolumeUpKeyTriggered;
    boolean mScreenshotChordEnabled = true;
    boolean mVolumeDownKeyConsumedByScreenshotChord;
    long mPowerKeyTime;
    long mVolumeDownKeyTime;

    boolean mHomePressed;
    boolean mHomeConsumed;
    boolean mHomeDoubleTapPending;
    int mDoubleTapOnHomeBehavior = DOUBLE_TAP_HOME_NOTHING;
    int mLongPressOnHomeBehavior = LONG_PRESS_HOME_NOTHING;

    long[] mVirtualKeyVibePattern = {0, 10, 20, 30};
    long[] mKeyboardTapVibePattern = {40};
    long[] mLongPressVibePattern = {0, 1, 20, 21};
    long[] mSafeModeEnabledVibePattern = {0, 1, 20, 21, 500, 600};
    long[] mSafeModeDisabledVibePattern = {0, 1};

    /** The long press of power: the power service's global actions, shown through the dialog. */
    final Runnable mPowerLongPress = new Runnable() {
        @Override
        public void run() {
            mPowerKeyHandled = true;
            showGlobalActionsDialog();
        }
    };

    final Runnable mHomeDoubleTapTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHomeDoubleTapPending) {
                mHomeDoubleTapPending = false;
                launchHomeFromHotKey();
            }
        }
    };

    /** The start of the proposed-rotation sensor listener; it proposes none until told. */
    class MyOrientationListener {
        int mProposedRotation = -1;

        int getProposedRotation() {
            return mProposedRotation;
        }
    }

    public void init(Context context, IWindowManager windowManager, WindowManagerFuncs windowManagerFuncs) {
        mContext = context;
        mWindowManager = windowManager;
        mWindowManagerFuncs = windowManagerFuncs;
        mHandler = new Handler();
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mBroadcastWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PhoneWindowManager.mBroadcastWakeLock");
        mKeyguardDelegate = new KeyguardServiceDelegate();
        mImmersiveModeConfirmation = new ImmersiveModeConfirmation();
        mOrientationListener = new MyOrientationListener();
        mHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public void systemReady() {
        mSystemReady = true;
    }

    public void systemBooted() {
        mSystemBooted = true;
    }

    /**
     * Keeps the volume and power chord state: volume down with power takes a screenshot while the
     * screen is on (volume down stays consumed by it until its release), and power pressed while a
     * volume key is held has no long press. The key goes to the user while the screen is on; while
     * it is off, power wakes it on its down, and another key does only where the input system's
     * policy flags mark it a wake key.
     */
    public int interceptKeyBeforeQueueing(KeyEvent event, int policyFlags, boolean isScreenOn) {
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // Only volume and power are followed here, where the host's policy also answers or ends
        // calls, silences the ringer and handles media keys.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (down && !mVolumeDownKeyTriggered) {
                    mVolumeDownKeyTime = event.getDownTime();
                    mVolumeDownKeyConsumedByScreenshotChord = false;
                    mVolumeDownKeyTriggered = true;
                    if (isScreenOn) {
                        interceptScreenshotChord();
                    }
                } else if (!down) {
                    mVolumeDownKeyConsumedByScreenshotChord = false;
                }
                mVolumeDownKeyTriggered = down;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mVolumeUpKeyTriggered = down;
                break;
            case KeyEvent.KEYCODE_POWER:
                if (down) {
                    if (!mPowerKeyTriggered) {
                        mPowerKeyTriggered = true;
                        mPowerKeyTime = event.getDownTime();
                        if (isScreenOn) {
                            interceptScreenshotChord();
                        }
                    }
                    interceptPowerKeyDown(!isScreenOn || mVolumeDownKeyTriggered || mVolumeUpKeyTriggered);
                } else {
                    mPowerKeyTriggered = false;
                    if (!cancelPendingPowerKeyAction() && !mPendingPowerKeyUpCanceled && isScreenOn) {
                        mPendingPowerKeyUpCanceled = false;
                        return ACTION_GO_TO_SLEEP;
                    }
                    mPendingPowerKeyUpCanceled = false;
                }
                return down && !isScreenOn ? ACTION_WAKE_UP : 0;
        }
        return isScreenOn ? ACTION_PASS_TO_USER : down && (policyFlags & FLAG_WAKE) != 0 ? ACTION_WAKE_UP : 0;
    }

    /** Keeps the home press state; launches home on the up of an unconsumed press. */
    public long interceptKeyBeforeDispatching(WindowState win, KeyEvent event, int policyFlags) {
        // Unlike the host, this never waits for a second tap and never ignores home while a system
        // alert or error window has focus; any other key gives 0, so it is dispatched.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                if (mHomePressed && !mHomeConsumed && !event.isCanceled()) {
                    launchHomeFromHotKey();
                }
                mHomePressed = false;
                mHomeConsumed = false;
            } else if (event.getRepeatCount() == 0) {
                mHomePressed = true;
            }
            return -1;
        }
        return 0;
    }

    public void applyPostLayoutPolicyLw(WindowState win, WindowManager.LayoutParams attrs) {
        // This takes any visible window with FLAG_FULLSCREEN, where the host takes the first
        // visible application window laid out to fill the screen.
        if (mTopFullscreenOpaqueWindowState == null && win.isVisibleLw()
                && (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            mTopFullscreenOpaqueWindowState = win;
        }
    }

    public void beginPostLayoutPolicyLw(int displayWidth, int displayHeight) {
        mTopFullscreenOpaqueWindowState = null;
    }

    protected int updateSystemBarsLw(WindowState win, int oldVis, int vis) {
        // This gives vis back unchanged, where the host works out the transient and translucent
        // bar state here.
        return vis;
    }

    protected int updateSystemUiVisibilityLw() {
        WindowState win = mFocusedWindow != null ? mFocusedWindow : mTopFullscreenOpaqueWindowState;
        if (win == null) {
            return 0;
        }
        int visibility = updateSystemBarsLw(win, mLastSystemUiFlags, win.getSystemUiVisibility());
        mLastSystemUiFlags = visibility;
        return visibility;
    }

    protected boolean canHideNavigationBar() {
        return mHasNavigationBar;
    }

    protected void requestTransientBars(WindowState swipeTarget) {
    }

    public int rotationForOrientationLw(int orientation, int lastRotation) {
        // The orientation argument is not read, where the host weighs it, with dock, lid and HDMI
        // state, ahead of the sensor's proposal.
        return mUserRotationMode == USER_ROTATION_LOCKED ? lastRotation
                : (mOrientationListener.getProposedRotation() >= 0 ? mOrientationListener.getProposedRotation() : lastRotation);
    }

    public void setRotationLw(int rotation) {
    }

    public boolean performHapticFeedbackLw(WindowState win, int effectId, boolean always) {
        // This always gives false without vibrating, where the host vibrates with the effect's
        // pattern.
        return false;
    }

    void showGlobalActionsDialog() {
        // This only closes system dialogs, where the host then builds and shows the global actions
        // dialog.
        sendCloseSystemWindows("globalactions");
    }

    /** Hands the screenshot on to the host's screenshot service (System UI's), which takes it. */
    protected void takeScreenshot() {
        // This only starts the service, where the host binds to it and sends it a message with a
        // timeout.
        mContext.startServiceAsUser(new Intent().setComponent(new ComponentName("com.android.systemui",
                "com.android.systemui.screenshot.TakeScreenshotService")), UserHandle.CURRENT);
    }

    public void dump(String prefix, PrintWriter pw, String[] args) {
        pw.print(prefix); pw.print("mSystemReady="); pw.print(mSystemReady);
        pw.print(" mSystemBooted="); pw.println(mSystemBooted);
    }

    boolean keyguardOn() {
        return keyguardIsShowingTq();
    }

    boolean keyguardIsShowingTq() {
        return mKeyguardDelegate != null && mKeyguardDelegate.isShowingAndNotHidden();
    }

    boolean isKeyguardLocked() {
        return keyguardOn();
    }

    boolean isKeyguardSecure() {
        return mKeyguardDelegate != null && mKeyguardDelegate.isSecure();
    }

    void dismissKeyguardLw() {
        if (mKeyguardDelegate != null) {
            mKeyguardDelegate.keyguardDone(false, true);
        }
    }

    boolean isMusicActive() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isMusicActive();
    }

    boolean isDeviceProvisioned() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    boolean isImmersiveMode(int vis) {
        return (vis & (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) != 0;
    }

    boolean cancelPendingPowerKeyAction() {
        if (!mPowerKeyHandled) {
            mHandler.removeCallbacks(mPowerLongPress);
        }
        return mPowerKeyHandled;
    }

    void interceptPowerKeyDown(boolean handled) {
        mPowerKeyHandled = handled;
        if (!handled) {
            mHandler.postDelayed(mPowerLongPress, 500);
        }
    }

    void interceptScreenshotChord() {
        // Both downs count however far apart they fall, and the screenshot comes at once, where
        // the host needs them within a short debounce window and then waits a further delay.
        if (mScreenshotChordEnabled && mVolumeDownKeyTriggered && mPowerKeyTriggered && !mVolumeUpKeyTriggered) {
            mVolumeDownKeyConsumedByScreenshotChord = true;
            mPendingPowerKeyUpCanceled = true;
            cancelPendingPowerKeyAction();
            takeScreenshot();
        }
    }

    void preloadRecentApps() {
    }

    void cancelPreloadRecentApps() {
    }

    void toggleRecentApps() {
        sendCloseSystemWindows(SYSTEM_DIALOG_REASON_RECENT_APPS);
    }

    static void awakenDreams() {
    }

    void sendCloseSystemWindows(String reason) {
        mContext.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
    }

    void launchHomeFromHotKey() {
        sendCloseSystemWindows(SYSTEM_DIALOG_REASON_HOME_KEY);
        mContext.startActivity(mHomeIntent);
    }

    void handleDoubleTapOnHome() {
        if (mDoubleTapOnHomeBehavior == DOUBLE_TAP_HOME_RECENT_SYSTEM_UI) {
            mHomeConsumed = true;
            toggleRecentApps();
        }
    }

    void handleLongPressOnHome() {
        mHomeConsumed = true;
    }

    IStatusBarService getStatusBarService() {
        synchronized (mServiceAquireLock) {
            if (mStatusBarService == null) {
                mStatusBarService = IStatusBarService.Stub.asInterface(ServiceManager.getService("statusbar"));
            }
            return mStatusBarService;
        }
    }

    ITelephony getTelephonyService() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
    }

    ITelecomService getTelecommService() {
        return ITelecomService.Stub.asInterface(ServiceManager.checkService(Context.TELECOM_SERVICE));
    }

    IAudioService getAudioService() {
        return IAudioService.Stub.asInterface(ServiceManager.checkService(Context.AUDIO_SERVICE));
    }
}
