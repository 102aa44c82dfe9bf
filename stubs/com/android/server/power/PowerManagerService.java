/*
 * Stand-in for the host's power manager service in its old form (android-all's final class of
 * this name, of another design, is left out of the run-time jar): the 4.4 lifecycle (init, setPolicy,
 * systemReady, boot completed), wakefulness with wake and sleep, the user-activity summary and
 * screen-off timeout, and the plugged state from the battery broadcast. Its binder answers the
 * host's PowerManager (wake up, go to sleep, interactive). It drives no display.
 */
package com.android.server.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.IPowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.WindowManagerPolicy;

import com.android.internal.app.IAppOpsService;
import com.android.internal.app.IBatteryStats;
import com.android.server.BatteryService;
import com.android.server.LightsService;
import com.android.server.TwilightService;
import com.android.server.am.ActivityManagerService;
import com.android.server.display.DisplayManagerService;
import com.android.server.dreams.DreamManagerService;

import java.lang.reflect.Proxy;

public class PowerManagerService extends Binder {
    protected static final int WAKEFULNESS_ASLEEP = 0;
    protected static final int WAKEFULNESS_AWAKE = 1;
    protected static final int WAKEFULNESS_DREAMING = 3;
    protected static final int DIRTY_WAKEFULNESS = 1 << 1;
    protected static final int DIRTY_USER_ACTIVITY = 1 << 2;
    protected static final int DIRTY_BOOT_COMPLETED = 1 << 4;
    protected static final int DIRTY_SETTINGS = 1 << 5;
    protected static final int DIRTY_IS_POWERED = 1 << 6;
    protected static final int USER_ACTIVITY_SCREEN_BRIGHT = 1;
    protected static final int USER_ACTIVITY_SCREEN_DIM = 2;
    protected static final int WAKE_LOCK_PROXIMITY_SCREEN_OFF = 1 << 4;
    private static final int DEFAULT_SCREEN_OFF_TIMEOUT = 15000;
    private static final int MINIMUM_SCREEN_OFF_TIMEOUT = 10000;
    private static final int MAXIMUM_SCREEN_DIM_DURATION = 7000;

    protected final Object mLock = new Object();
    protected Context mContext;
    protected HandlerThread mHandlerThread;
    protected Handler mHandler;
    protected WindowManagerPolicy mPolicy;
    protected final DreamState mDreamManager = new DreamState();
    protected DisplayPowerController mDisplayPowerController;
    protected int mDirty;
    protected int mWakefulness = WAKEFULNESS_AWAKE;
    protected int mWakeLockSummary;
    protected int mUserActivitySummary;
    protected boolean mSystemReady;
    protected boolean mBootCompleted;
    protected boolean mIsPowered;
    protected int mPlugType;
    protected int mDockState;
    protected boolean mDreamsActivateOnSleepSetting;
    protected boolean mDreamsActivateOnDockSetting;
    protected boolean mProximityPositive;
    protected boolean mKeyLedOn = true;
    protected long mLastWakeTime;
    protected long mLastSleepTime;
    protected long mLastUserActivityTime;
    protected long mLastUserActivityTimeNoChangeLights;
    protected int mScreenBrightnessModeSetting;
    protected int mMaximumScreenOffTimeoutFromDeviceAdmin = Integer.MAX_VALUE;
    protected long mUserActivityTimeoutOverrideFromWindowManager = -1;

    /** Whether the stand-in host shows a dream: the wakefulness says so. */
    protected final class DreamState {
        public boolean isDreaming() {
            return mWakefulness == WAKEFULNESS_DREAMING;
        }
    }

    private final IInterface mLocalInterface = (IInterface) Proxy.newProxyInstance(
            IPowerManager.class.getClassLoader(), new Class<?>[] { IPowerManager.class }, (proxy, method, args) -> {
                // Any IPowerManager method not named below does nothing here and gives false, zero
                // or null, while the platform's service carries each one out.
                switch (method.getName()) {
                    case "asBinder":
                        return this;
                    case "wakeUp":
                        wakeUp((Long) args[0]);
                        return null;
                    case "goToSleep":
                        goToSleep((Long) args[0], (Integer) args[1]);
                        return null;
                    case "isInteractive":
                        synchronized (mLock) {
                            // Dreaming counts as not interactive here, whereas the platform's
                            // service treats dreaming as interactive too.
                            return mWakefulness == WAKEFULNESS_AWAKE;
                        }
                    default:
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                                : type == long.class ? (Object) 0L : type == float.class ? (Object) 0f : null;
                }
            });

    public PowerManagerService() {
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return IPowerManager.Stub.DESCRIPTOR.equals(descriptor) ? mLocalInterface : null;
    }

    public void init(Context context, LightsService ls, ActivityManagerService am, BatteryService bs,
            IBatteryStats bss, IAppOpsService appOps, DisplayManagerService dm) {
        mContext = context;
        mHandlerThread = new HandlerThread("PowerManagerService");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mDisplayPowerController = new DisplayPowerController();
    }

    public void setPolicy(WindowManagerPolicy policy) {
        synchronized (mLock) {
            mPolicy = policy;
        }
    }

    public void systemReady(TwilightService twilight, DreamManagerService dreamManager) {
        synchronized (mLock) {
            mSystemReady = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    synchronized (mLock) {
                        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                            handleBootCompletedLocked();
                        } else {
                            handleBatteryStateChangedLocked(intent);
                        }
                    }
                }
            }, filter, null, mHandler);
            mDirty |= DIRTY_SETTINGS;
            updatePowerStateLocked();
        }
    }

    protected void handleBootCompletedLocked() {
        mBootCompleted = true;
        mDirty |= DIRTY_BOOT_COMPLETED;
        updatePowerStateLocked();
    }

    private void handleBatteryStateChangedLocked(Intent battery) {
        boolean wasPowered = mIsPowered;
        int oldPlugType = mPlugType;
        mPlugType = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        mIsPowered = mPlugType != 0;
        if (wasPowered != mIsPowered || oldPlugType != mPlugType) {
            mDirty |= DIRTY_IS_POWERED;
            if (shouldWakeUpWhenPluggedOrUnpluggedLocked(wasPowered, oldPlugType,
                    mPlugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)) {
                wakeUpNoUpdateLocked(SystemClock.uptimeMillis());
            }
            updatePowerStateLocked();
        }
    }

    protected boolean shouldWakeUpWhenPluggedOrUnpluggedLocked(boolean wasPowered, int oldPlugType,
            boolean dockedOnWirelessCharger) {
        // The old plug type and the wireless-charger flag are ignored; the platform's service also
        // consults its wake-on-plug configuration and wireless docking before waking.
        return wasPowered != mIsPowered;
    }

    public void wakeUp(long eventTime) {
        synchronized (mLock) {
            if (wakeUpNoUpdateLocked(eventTime)) {
                updatePowerStateLocked();
            }
        }
    }

    protected boolean wakeUpNoUpdateLocked(long eventTime) {
        if (eventTime < mLastSleepTime || mWakefulness == WAKEFULNESS_AWAKE || !mBootCompleted || !mSystemReady) {
            return false;
        }
        mWakefulness = WAKEFULNESS_AWAKE;
        mLastWakeTime = eventTime;
        mLastUserActivityTime = eventTime;
        mDirty |= DIRTY_WAKEFULNESS | DIRTY_USER_ACTIVITY;
        return true;
    }

    public void goToSleep(long eventTime, int reason) {
        synchronized (mLock) {
            if (goToSleepNoUpdateLocked(eventTime, reason)) {
                updatePowerStateLocked();
            }
        }
    }

    protected boolean goToSleepNoUpdateLocked(long eventTime, int reason) {
        if (eventTime < mLastWakeTime || mWakefulness == WAKEFULNESS_ASLEEP || !mBootCompleted || !mSystemReady) {
            return false;
        }
        mWakefulness = WAKEFULNESS_ASLEEP;
        mLastSleepTime = eventTime;
        mDirty |= DIRTY_WAKEFULNESS;
        return true;
    }

    protected void updatePowerStateLocked() {
        if (!mSystemReady || mDirty == 0) {
            return;
        }
        int dirty = mDirty;
        mDirty = 0;
        // The platform's service goes on to work out stay-on, the display power request, dreams
        // and suspend blockers here; this stub only recomputes the user-activity summary.
        updateUserActivitySummaryLocked(SystemClock.uptimeMillis(), dirty);
    }

    protected void updateUserActivitySummaryLocked(long now, int dirty) {
        if ((dirty & (DIRTY_WAKEFULNESS | DIRTY_USER_ACTIVITY | DIRTY_SETTINGS)) == 0) {
            return;
        }
        // No timeout message is scheduled for when the screen should dim or turn off, as the
        // platform's service does, so the summary changes only when something else marks the state
        // dirty and updates it.
        mUserActivitySummary = 0;
        if (mWakefulness != WAKEFULNESS_ASLEEP && mLastUserActivityTime >= mLastWakeTime) {
            int screenOffTimeout = getScreenOffTimeoutLocked();
            long screenOff = mLastUserActivityTime + screenOffTimeout;
            if (now < screenOff - getScreenDimDurationLocked(screenOffTimeout)) {
                mUserActivitySummary = USER_ACTIVITY_SCREEN_BRIGHT;
            } else if (now < screenOff) {
                mUserActivitySummary = USER_ACTIVITY_SCREEN_DIM;
            }
        }
    }

    protected int getScreenOffTimeoutLocked() {
        // Reads the timeout setting from the settings provider on each call, not from a value
        // cached on settings changes as the platform's service does.
        int timeout = Math.min(mMaximumScreenOffTimeoutFromDeviceAdmin, Settings.System.getInt(
                mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, DEFAULT_SCREEN_OFF_TIMEOUT));
        if (mUserActivityTimeoutOverrideFromWindowManager >= 0) {
            timeout = (int) Math.min(timeout, mUserActivityTimeoutOverrideFromWindowManager);
        }
        return Math.max(timeout, MINIMUM_SCREEN_OFF_TIMEOUT);
    }

    protected int getScreenDimDurationLocked(int screenOffTimeout) {
        return Math.min(MAXIMUM_SCREEN_DIM_DURATION, screenOffTimeout / 5);
    }

    protected boolean shouldUseProximitySensorLocked() {
        return (mWakeLockSummary & WAKE_LOCK_PROXIMITY_SCREEN_OFF) != 0;
    }

    protected void setKeyLed(boolean on) {
        mKeyLedOn = on;
    }
}
