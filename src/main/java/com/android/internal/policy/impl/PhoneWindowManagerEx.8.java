package com.android.internal.policy.impl;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;
import com.lge.config.ConfigBuildFlags;

public class PhoneWindowManagerEx extends PhoneWindowManager {
    private SensorManager mSensorManager;
    private static Sensor mProximitySensor;
    private static Sensor mLightSensor;  

    boolean mQuickClipVolumeKeyCombo = false;

    boolean mHotKeyCustomizing = false;
    
    private boolean mVolumeKeyLongPressEnabled = false;  

    private boolean mProximityNear = false;
    
    private boolean mLightCovered = false;
     
    boolean mShakingGesture = false;
    
    private boolean mIsLcdOled = false;
    private boolean mIsAllowedVerticalTranslucentNavigation = false;
    
    private boolean mGoHomeFromSetupWizard = false;
    
    private boolean mSupportSmartCover = false;

	/**
	 * Only messages 105 and 106 are handled. Others are ignored.
	 */
	private class LgeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 105:
					Log.e("PhoneWindowManagerEx", "MSG_ENABLE_LGE_INPUTEVENT_MONITOR");
					enableLgeInputEventMonitor();
					break;
				case 106:
					Log.e("PhoneWindowManagerEx", "MSG_DISABLE_MSG_ENABLE_LGE_INPUTEVENT_MONITOR");
					disableLgeInputEventMonitor();
					break;
			}
		}
	}

    private boolean mVsyncBoost  = true;	// Framework built in boost scenario
    private boolean mIfBoost     = false;			// Framework boosting on or off
    private boolean msysFSWrite  = false;
    private int mVsyncBoostDownX;
    private int mVsyncBoostDownY;
    private int mTouchSlopX;
    private int mTouchSlopY;

	private final class LgeInputEventMonitor implements WindowManagerPolicy.PointerEventListener
	{
		@Override
		public void onPointerEvent(MotionEvent motionEvent)
		{
			// With mVsyncBoost off, pointer events are ignored entirely.
			if(mVsyncBoost)
			{
				switch (motionEvent.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mVsyncBoostDownX = (int)motionEvent.getX();
					mVsyncBoostDownY = (int)motionEvent.getY();
					//if mVsyncBoost on, increase resub frequency
					writeValue("/sys/class/graphics/fb0/mdp/vfps_boost", "1");
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Up or cancel restores the polling interval only if a move actually started a
					// boost. A plain tap writes nothing here.
					if(mIfBoost) {
						msysFSWrite = writeValue("/sys/class/devfreq/g3-display.0/polling_interval", "1000");
						mIfBoost = false;
						msysFSWrite = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Boosting happens once per gesture. mIfBoost stays true from the first
					// qualifying move until up or cancel clears it.
					if(!mIfBoost && !msysFSWrite)
					{
						int moveAmountX = (int) Math.abs((int)motionEvent.getX() - mVsyncBoostDownX);
						int moveAmountY = (int) Math.abs((int)motionEvent.getY() - mVsyncBoostDownY);
						// A move must pass the touch slop on at least one axis before boosting.
						// With a slop of 8 and 8, a move of (5, 3) returns here, while (9, 0)
						// boosts.
						if(moveAmountX < mTouchSlopX && moveAmountY < mTouchSlopY) return;

						msysFSWrite = writeValue("/sys/class/devfreq/g3-display.0/polling_interval", "0");
						msysFSWrite = writeValue("/sys/class/devfreq/g3-display.0/cur_freq", "60");
						mIfBoost = true;
					}
					break;
				}
			}
		}
	}

    private class LgeSensorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The listener is unregistered before registering again so it stays registered
                // once. The near state is reset so a stale reading isn't kept until the first new
                // event.
                case 111:
                    // restart proximity sensing
                    mProximityNear = false;
                    mSensorManager.unregisterListener(mProximitySensorListener);
                    mSensorManager.registerListener(mProximitySensorListener, mProximitySensor,
                            SensorManager.SENSOR_DELAY_NORMAL, mHandler);
                    break;
                case 112:
                    mSensorManager.unregisterListener(mProximitySensorListener);
                    break;
                // Same restart sequence for the light sensor, with the covered state reset.
                case 113:
                    // restart light sensing
                    mLightCovered = false;
                    mSensorManager.unregisterListener(mLightSensorListener);
                    mSensorManager.registerListener(mLightSensorListener, mLightSensor,
                            SensorManager.SENSOR_DELAY_NORMAL, mHandler);
                    break;
                case 114:
                    mSensorManager.unregisterListener(mLightSensorListener);
                    break;
            }
        }
    }

    private class SmartCoverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.lge.android.intent.action.ACCESSORY_COVER_EVENT".equals(intent.getAction())) {
                // A missing extra defaults to 0, which counts as open. Values other than 0 and 1
                // leave both flags unchanged.
                int coverState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                if (coverState == 1) {
                    mSmartCoverClosed = true;
                    // The view-cover flag follows a close only when the cover type is 1.
                    if (mCoverType == 1) {
                        mViewCoverClosed = true;
                    } else {
                        mViewCoverClosed = false;
                    }
                } else if (coverState == 0) {
                    mSmartCoverClosed = false;
                    mViewCoverClosed = false;
                }
            }
        }
    }

    @Override
    protected int updateSystemBarsLw(WindowState win, int oldVis, int vis) {
        int available_sysui = super.updateSystemBarsLw(win, oldVis, vis);
        int old_sysui = vis;
        int attached_sysui = 0;
        String appName = win.getOwningPackage();
        String newAppName = null;

        if("com.lge.camera".equals(appName) && win.toString().contains("Starting") && ConfigBuildFlags.CAPP_EMERALDUI) {
            old_sysui = old_sysui | 0x202;
            available_sysui = available_sysui |0x80000000;
        }

        final WindowState winKg;
        // A visible keyguard that isn't hidden takes priority as the source window. Otherwise the
        // top fullscreen opaque window is used. If neither exists, oldVis and the calling window's
        // package are used.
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

        // Bit 0x8 comes back only for the launcher package while the top bit is set and vertical
        // translucent navigation is allowed.
        if(mIsAllowedVerticalTranslucentNavigation
           && "com.lge.launcher2".equals(newAppName)
           && (available_sysui & 0x80000000) != 0) {
            available_sysui |= 0x8;
        }

        if( win.getAttrs().type == WindowManager.LayoutParams.TYPE_STATUS_BAR) {
            int mask_nav = 0x3BFE0D8;

            if( !mIsAllowedVerticalTranslucentNavigation ) {
                // Without vertical translucent navigation, 0x8 drops out of the mask and keeps its
                // cleared state from above.
                mask_nav = mask_nav & ~0x8;
            }
            // For the status bar window, every bit in mask_nav is copied from oldVis instead of
            // the computed value, so status bar updates leave those bits as they were.
            available_sysui = (available_sysui & ~mask_nav) | (mask_nav & oldVis);
        }

        if( mIsLcdOled ) {
            // The theme setting is read for the current user on every call. Bit 0x10 is forced on
            // only with that theme and while the IME forces the bar, a dream shows, or the app is
            // black-themed.
            if("com.lge.systemui.theme.trans".equals(Settings.System.getStringForUser(mContext.getContentResolver(), "navigation_bar_theme", UserHandle.USER_CURRENT))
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
     * These are static, so every instance shares them.
     */
    private static boolean mIsAnimating = false;
    private static int mTransit = -1;
    private String     mPackageName;
    private int        mStatusBarRes = 0;
    private int        mNavigationBarRes = 0;

    @Override
    protected int updateSystemUiVisibilityLw() {
        int res = -1;
        boolean systemUiBackgroundChanged = false;
        boolean nc = false;
        try {
            res = mWindowManager.getPendingAppTransition();
            // mTransit keeps the last pending transition that isn't -1. A -1 result or a
            // RemoteException leaves the previous value in place.
            if( res != -1 && res != mTransit) {
                mTransit = res;
            }
        } catch (RemoteException e) {}

        // nc marks this pass as one that compares backgrounds. For 4104 and 4106 the comparison
        // waits until the top window stops animating.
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
            int b          = attrs.statusBarBackgroundRes;
            int navBg      = attrs.navigationBarBackgroundRes;

            // With nothing to compare, this returns early, unless the window has just stopped
            // animating. mIsAnimating is updated so the next pass can see that animating-to-idle
            // edge.
            if(!nc && !(mIsAnimating && !animating)) {
                mIsAnimating = animating;
                return memMode;
            }

            boolean sysNc = false;
            // Resource ids start at 0, so the first window with a nonzero id counts as a change.
            if(mStatusBarRes != b) {
                mStatusBarRes = b;
                sysNc = true;
            }

            if(mNavigationBarRes != navBg) {
                mNavigationBarRes = navBg;
                sysNc = true;
            }

            systemUiBackgroundChanged = sysNc;
            // A change resets the transition and animation state. Pending posts are removed first
            // so at most one runnable is queued.
            if(systemUiBackgroundChanged) {
                Log.i("PhoneWindowManagerEx","systemUiBackgroundChanged(post)=" + systemUiBackgroundChanged);
                mIsAnimating = false;
                mTransit = -1;
                mPackageName = packageName;
                mHandler.removeCallbacks(mSystemUiBackgroundChangedRunnable);
                mHandler.post(mSystemUiBackgroundChangedRunnable);
            }
            mIsAnimating = animating;
        }

        return memMode;
    }
    
    class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        /**
         * Which settings are observed depends on the feature flags at call time, so the flags must
         * be set before this runs. Later flag changes add no registrations.
         */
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

            if (mSupportSmartCover) {
               // These Global settings are registered without a user handle.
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

            // Loads the current values once, since the observers only fire on later changes.
            updateSettingsEx();
        }

        @Override
        public void onChange(boolean selfChange) {
            updateSettingsEx();
        }
    }

	private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
		throw (T) th;
	}
}
