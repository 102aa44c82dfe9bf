package com.android.internal.policy.impl;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;
import android.widget.Toast;

import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.telephony.ITelephony;
import com.lge.config.ConfigBuildFlags;
import com.lge.internal.R;
import java.util.List;

/**
 * Extends the phone key policy with vendor keys and chords. Return values follow
 * interceptKeyBeforeDispatching: -1 consumes the key, 0 dispatches it, and a positive value asks
 * for a retry after that many milliseconds.
 */
public class PhoneWindowManagerEx extends PhoneWindowManager {

	private static final boolean CAPP_TOUCHCONTROL = ConfigBuildFlags.CAPP_TOUCHCONTROL; 

	private static boolean SPC_ERR_FREEZE = false;
	
	boolean mQuickClipVolumeKeyCombo = false;

	boolean mRearSideKeyEnable = false;
	
	boolean mDayDreamWakeByKey = true;	
	
	private int mShortcutKeyStatus;
    private long mVolumeDownKeyTimeByQuickClip;

    private boolean mHomePressedByTouchControl;
    private boolean mVolumeDownTriggeredByTouchControl; 

    private boolean mVolumeDownKeyTriggeredByQuickClip = false;
    private boolean mVolumeUpKeyTriggeredByQuickClip = false;
    private boolean mVolumeDownKeyConsumedByQuickClipChord = false;
    private boolean mVolumeUpKeyConsumedByQuickClipChord = false;

    private boolean mVolumeDownKeyConsumedByLongPress = false;
    private boolean mVolumeUpKeyConsumedByLongPress = false;
	private long mVolumeUpKeyTimeByQuickClip;
	
    boolean mHotKeyCustomizing = false;
    boolean mSimSwitchingKey = false;

    /**
     * When true, the window in mKeyExceptionWinState may take keys away from system handling
     * through its privateFlags bits.
     */
    boolean mKeyException = true;
    WindowManagerPolicy.WindowState mKeyExceptionWinState = null;
    boolean mHomeKeyExceptionInECMMode = false;

    private boolean mTouchControlEnabled = false;
    private boolean mTouchControlServiceRunning = false;

    private int mVolumeDownLongKeyCancelReason = 0;
    private int mVolumeUpLongKeyCancelReason = 0;

    private boolean mVolumeKeyLongPressEnabled = false;

    private boolean mSimSwitchPressed = false;
    boolean mMenuLongPressEnabled = false;

    boolean mRecentKeyLongpressEnabled = false;
    boolean mInjectMenuKeyHandled = false;

    private boolean mIsExpandedNotificationPanel = false;

    private boolean mGoHomeFromSetupWizard = false;
    private int mGoHomeValue = 0; 

    private int mQuickBTNAnswserMode = 0;

    /**
     * Read once at construction; a property change needs a new instance to take effect.
     */
    private boolean isUseSpc = SystemProperties.getBoolean("ro.lge.spccheck",false);

	private boolean mAnsweredCall = false;

    private boolean mAccelSensorNotSupported = false;

    private boolean mQuickclipPressed = false;

    /**
     * Posted on mHandler so the toast shows outside the key dispatch path.
     */
    Runnable mToastIsMiniviewOn = new Runnable() {
        @Override
        public void run() {
            String message = mContext.getResources().getString(R.string.EXCEPTIONAL_CASE_MINIVIEW);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    };

    String sShortKeyPkg = null;
    String sShortKeyClass = null;

    private boolean mSplitWindowDisabled = false;

    @Override
    public long interceptKeyBeforeDispatching(WindowState win, KeyEvent event, int policyFlags) {
        final boolean keyguardOn = keyguardOn();
        final int keyCode = event.getKeyCode();
        final int repeatCount = event.getRepeatCount();
        final int flags = event.getFlags();
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        final boolean canceled = event.isCanceled();
	// The window kept in mKeyExceptionWinState can claim specific keys through privateFlags bits.
	// Returning 0 sends the key straight to that app and skips all system handling below.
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

            // In emergency callback mode home goes to the app, but only when
            // mHomeKeyExceptionInECMMode is also set.
            if (mHomeKeyExceptionInECMMode == true &&
	    keyCode == KeyEvent.KEYCODE_HOME && "true".equals(SystemProperties.get("ril.cdma.inecmmode", "false"))) {
                Log.w("PhoneWindowManagerEx", "Emergency callback mode, HOME KEY is passed to app");
                return 0;
            }
        }

        //[TouchControl][S] 
        if(CAPP_TOUCHCONTROL)
        {
            if ( mTouchControlEnabled) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // The TouchControl entry needs volume down and home held together. Whichever
                    // key is released first clears its own flag, and the partner flag decides
                    // whether the release is consumed or dispatched.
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

        // Policy flag 0x100 clear limits the home part of this check; key code 165 is checked
        // regardless of policyFlags.
        if (((keyCode == KeyEvent.KEYCODE_HOME) && ((policyFlags & 0x100) == 0)) ||
		keyCode == 165) {
            String keyBlockByCall = SystemProperties.get("persist.radio.keyBlockByCall");
            // Property value "1" lets home answer a ringing call and "2" lets key code 165 do it.
            // Only a down event answers; any other value skips answering.
            if (keyCode == KeyEvent.KEYCODE_HOME && keyBlockByCall.equals("1") ||
                    keyCode == 165 && keyBlockByCall.equals("2") ) {
                ITelephony phone = getTelephonyService();
                if (phone != null) {
                    try {
                        if (phone.isRinging() && down) {
			    Log.i("PhoneWindowManagerEx", "answerRingingCall : Call popup result = " + keyBlockByCall);
			    mAnsweredCall = true;
                            phone.answerRingingCall();
                            return -1;
                        }
                    } catch (RemoteException e) {
                        Log.w("PhoneWindowManagerEx", "ITelephony threw RemoteException", e);
                    }
                }
            }
	    // Once a ringing call was answered by this key, the rest of the press is consumed and the
	    // flag is cleared on the up event. This stops the release from also launching home or the
	    // hot-key action.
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
            if (keyCode == KeyEvent.KEYCODE_HOME && 
            	("true".equals(SystemProperties.get("gsm.lge.ota_is_running", "false")) ||		// Ignore KEYCODE_HOME key while OTA is running
            	 "true".equals(SystemProperties.get("gsm.lge.ota_ignoreKey", "false")))) {
            	Log.d("PhoneWindowManagerEx", "OTA key ignore!");
            	return -1;
            }
            boolean telephonyRinging = false; 
            try {
                ITelephony telephony = getTelephonyService();
                if (telephony != null) telephonyRinging = telephony.isRinging();
            } catch (RemoteException ex) {
                Log.w("PhoneWindowManagerEx", "RemoteException from getPhoneInterface()", ex);
            }

            if ( isVTRingingOrDiaing() ) {
		// During a VT call home is dispatched to the foreground app when policy flag 0x100 is
		// clear, and consumed otherwise.
		if ((policyFlags&0x100) == 0) {
                    Log.i("PhoneWindowManagerEx", "bypass HOME to phone apk: current VT incoming or dialing");
		    return 0;
		}
                Log.i("PhoneWindowManagerEx", "Ignoring HOME; current VT incoming or dialing");
                return -1;
            }

            // only first down (not repeat)
            if (!ConfigBuildFlags.CAPP_EMERALDUI) {
                // Recents are preloaded only on the first down and not while a double tap is
                // pending, so repeats and the second tap do not preload again.
                if (down && repeatCount == 0 && !mHomeDoubleTapPending ) {
                    preloadRecentApps();
	    }
            }
            
            // Home is handled here only on kids home, a ringing call or an active key filter.
            // Otherwise it falls through to the base policy.
            if (isKidsHome || telephonyRinging || isSpecialKeysFilterSet() ) {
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

                    // The filter must match both the down form and the up form of the event before
                    // home only closes system dialogs.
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
                        return -1;
                    }

                    if (isKidsHome) {
                        sendCloseSystemWindows( SYSTEM_DIALOG_REASON_HOME_KEY );
                        try {
                            Intent kidsHomeIntent = new Intent();
                            kidsHomeIntent.setClassName("com.lge.launcher2", "com.lge.launcher2.plushome.kidshome.LGKidsHome");
                            kidsHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(kidsHomeIntent);
                        } catch (ActivityNotFoundException ex) {
                            // If the kids home activity is missing, the normal home intent is
                            // started instead.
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

                    if (attr != null) {
                        int type = attr.type;
                        // Keyguard windows, including window type 2029, receive home themselves.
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

                    // Only the first down records the press; repeats are ignored unless they carry
                    // the long-press flag.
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

                        // Long press on home does nothing while keyguard is on or a VT call is
                        // ringing or dialing.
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

        // With menu long press enabled, the first down preloads recents and the long press toggles
        // them. Any other menu event falls through.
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

	// This does not test keyCode. It relies on mHomePressed being left set by the home handling,
	// and fires on the next uncanceled up that reaches here while home was not consumed.
	if (mGoHomeFromSetupWizard && !mHomeConsumed && mHomePressed && !down && !canceled && mGoHomeValue == 1) {
           showGoHomeDialog();
           mHomePressed = false;
           return -1;
        }

        if (keyCode == KeyEvent.KEYCODE_APP_SWITCH) {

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
	            if (down && repeatCount == 0) {
                    mInjectMenuKeyHandled = false;
                }

                // After a long press injected menu, the app-switch release is consumed and the
                // preload is cancelled, so recents do not open as well.
                if ((!keyguardOn && canceled) || (mInjectMenuKeyHandled && !down) ) {
                    cancelPreloadRecentApps();
                    return -1;
                } else if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                    mInjectMenuKeyHandled = true;
                    performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, false);

                    long now = SystemClock.uptimeMillis();
                    // A full menu press, down then up with the same timestamp, is injected from
                    // the keyboard source. The flag set above makes this happen once per press.
                    InputManager.getInstance().injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD), 0);
                    InputManager.getInstance().injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD), 0);
	            }
	        }

            if ( !canceled && !down ) {
				if ( isSpecialKeysFilterSet()
                        && isFilteredByMvp(KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN)) && isFilteredByMvp(event) ) {
                   sendCloseSystemWindows( SYSTEM_DIALOG_REASON_RECENT_APPS );
                   return -1;
				}
            }
	    }

        // Fallback key events are excluded so a chord is never evaluated twice for the same
        // physical press.
        if (mScreenshotChordEnabled && (flags & KeyEvent.FLAG_FALLBACK) == 0) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    && mVolumeDownKeyConsumedByScreenshotChord
                    && mRearSideKeyEnable) {

                boolean telephonyOffhook = false;
                try {
                    ITelephony telephony = getTelephonyService();
                    if (telephony != null) telephonyOffhook = telephony.isOffhook();
                } catch (RemoteException ex) {
                    Log.w("PhoneWindowManagerEx", "ITelephony threw RemoteException", ex);
                }

                if (telephonyOffhook) {
                    long now = SystemClock.uptimeMillis();
                    // With a call off hook, a volume-down held for the screenshot chord is
                    // consumed for 300 ms while waiting for power. Example: volume down at 1000
                    // and now 1100 with power down returns 200, so the key is retried 200 ms
                    // later.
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

		// The base policy runs here for every key that got this far, but its result is returned
		// only at the very end. Any return between here and there overrides it, so keys consumed
		// below still had the base handling's side effects applied.
		final long superIntercept = super.interceptKeyBeforeDispatching(win, event, policyFlags);

        if (mQuickClipVolumeKeyCombo && mShortcutKeyStatus == 1 && (flags & KeyEvent.FLAG_FALLBACK) == 0) {
            if (mVolumeDownKeyTriggeredByQuickClip && !mVolumeUpKeyTriggeredByQuickClip) {
                final long now = SystemClock.uptimeMillis();
                // Gives the QuickClip chord 150 ms to see the other volume key. Example: pressed
                // at 1000, now 1040 returns 110, so dispatch is retried then instead of acting on
                // a single key.
                if (now < mVolumeDownKeyTimeByQuickClip + 150) {
                    return mVolumeDownKeyTimeByQuickClip + 150 - now;
                }
            }
            if (mVolumeUpKeyTriggeredByQuickClip && !mVolumeDownKeyTriggeredByQuickClip) {
                final long now = SystemClock.uptimeMillis();
                if (now < mVolumeUpKeyTimeByQuickClip + 150) {
                    return mVolumeUpKeyTimeByQuickClip + 150 - now;
                }
            }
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

        if (mVolumeKeyLongPressEnabled && mShortcutKeyStatus == 1 && (flags & KeyEvent.FLAG_FALLBACK) == 0) {

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVolumeDownKeyConsumedByLongPress) {
 	            	// Only cancel reasons 0 and 1 keep the key consumed; any other reason lets the
 	            	// key through to the base result.
 	            	if (mVolumeDownLongKeyCancelReason == 0 || mVolumeDownLongKeyCancelReason == 1)
	            	{
	            		if (!down) {
	                         mVolumeDownKeyConsumedByLongPress = false;
	                    }
	                    return -1;
            		}
	            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mVolumeUpKeyConsumedByLongPress) {

            		if (mVolumeUpLongKeyCancelReason == 0 || mVolumeUpLongKeyCancelReason == 1)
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
            boolean telephonyRinging = false; 
            ITelephony telephony = getTelephonyService();
            if (telephony != null) {
                try {
                    telephonyRinging = telephony.isRinging();
                    if(telephonyRinging) {
                        if(mQuickBTNAnswserMode == 1) {
                            telephony.answerRingingCall();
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

            if (!down && canceled) {
                Log.i("PhoneWindowManagerEx", "Ignoring KEYCODE_HOT_KEY : event canceled.");
                return -1;
            }

            // Long press is scheduled on the first down. The up cancels it and runs the short
            // action, but only when the screen is on, keyguard is off, the cover is open and the
            // event was not canceled.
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
                    // The key toggles the panel: collapse when expanded, otherwise show the
                    // transient bars and expand. A RemoteException here is rethrown unchecked.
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

            // The QSlide key obeys the same key-exception bit as home and is dispatched to the app
            // when that bit is set.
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

        if (mSimSwitchingKey && keyCode == 166) {

            // Key code 166 has its own exception bit. On kids home the first down only shows a
            // toast, and in airplane mode or on keyguard the key is consumed with no action.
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
                    // A short press runs only if the up arrives before the global action key
                    // timeout removes the long-press runnable.
                    mHandler.postDelayed(mSimSwitchLongPress, ViewConfiguration.getGlobalActionKeyTimeout());
                } else if (!down && mSimSwitchPressed) {

                    mSimSwitchPressed = false;
                    mHandler.removeCallbacks(mSimSwitchLongPress);
    
                    // If event canceled, do nothing
                    if (canceled) {
                        return -1;
                    }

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
                // Unlike the other key-exception checks, here the key is consumed rather than
                // dispatched to the app.
                if( (attr.privateFlags & 0x80000000) != 0){
                    Log.w("PhoneWindowManagerEx", "Dual Window doesn't launch because of key exception.");

                    return -1;
                }
            }
	    // The factory test mode "2" or an automated test run blocks the split window key.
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
    
            // The split window UI launches only when the per-user "dual_window" setting is 1.
            int isActive = Settings.System.getIntForUser(
                resolver, "dual_window", 0, UserHandle.USER_CURRENT);

            if(isActive == 1)
            {   
                if(keyCode == KeyEvent.KEYCODE_BACK && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) )
                {
                    performHapticFeedbackLw(null, HapticFeedbackConstants.LONG_PRESS, false);
                }
                launchSplitWindowUI(keyCode);
            }
            else
			{
                Log.v("PhoneWindowManagerEx", "Dual Window doens't launch.");
			}

            return -1;
        }else if( mAccelSensorNotSupported == true && keyCode == 170) { // rotation mode key
			// Rotation mode switches on the down event only; the up is still consumed.
			if (down) 
			{ 
	            switchRotationMode();
	        }
	        return -1;
	} else if (isUseSpc == true) {
            // When SPC checking is on and the freeze flag is set, the key is dispatched and the
            // base result is discarded.
            if (SPC_ERR_FREEZE == true) {
                return 0;
            }
        }

        // Keys not claimed above get the result that the base policy computed earlier.
        return superIntercept;
    }
}
