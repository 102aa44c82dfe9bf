/*
 * Reports the attached smart cover type and registers cover or pen event callbacks with the
 * "smartcover" system service. getService fetches the service again whenever the cached binder is
 * null or dead, and links each freshly fetched binder's death to CallbackRegister.
 * CallbackRegister keeps callbacks the service has accepted in registrant. Callbacks that arrive
 * while the service is unreachable, or that must be sent again after it dies, wait in awaiter.
 * Those are retried every 3 seconds, up to 20 times, through MSG_REGISTER messages on the main
 * looper. The two lists and tryCount are updated under the awaiter lock.
 */
package com.lge.systemservice.core;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a class for accessing the Smart Cover
 */
public class SmartCoverManager {

    private static final String TAG = SmartCoverManager.class.getSimpleName();

    public static final String FEATURE_NAME = "com.lge.software.smartcover";

    /**
     * Indicates a smart cover is detached
     */
    public static final int COVER_TYPE_NONE = 5;

    /**
     * Indicates a cover is a default type
     */
    public static final int COVER_TYPE_COVER = 0;

    /**
     * Indicates a cover is a view type
     */
    public static final int COVER_TYPE_VIEW = 1;

    /**
     * Indicates a cover is a lollipop type
     */
    public static final int COVER_TYPE_LOLLIPOP = 2;

    /**
     * Indicates a cover is a circle type
     */
    public static final int COVER_TYPE_CIRCLE = 3;

    /* Indicates cover is opened */
    public static final int COVER_OPENED = 0;
    /* Indicates cover is closed(folded) */
    public static final int COVER_CLOSED = 1;

    /* Indicates pen is detached from spring */
    public static final int PEN_DETACHED = 0;
    /* Indicates pen is docked to spring */
    public static final int PEN_DOCKED = 1;

    /**
     * Indicates this callback is for SmartCover event
     */
    public static final int COVER_EVENT = 1;

    /**
     * Indicates this callback is for PEN event
     */
    public static final int PEN_EVENT = 2;

    private ISmartCoverManager mService;

    /**
     * The context argument is not stored.
     */
    SmartCoverManager(Context context) {
    }

    /**
     * The isBinderAlive check means a call made after the service restarts picks up the new
     * instance. Linking happens only when a new proxy is fetched, so each fetched binder gets one
     * death link.
     */
    private final ISmartCoverManager getService() {
        if (mService == null || !mService.asBinder().isBinderAlive()) {
            mService = ISmartCoverManager.Stub.asInterface(ServiceManager
                    .getService("smartcover"));

            if (mCallbackRegister != null && mService != null) {
                try {
                    mService.asBinder().linkToDeath(mCallbackRegister, 0);
                } catch (RemoteException e) {
                    // A failed link is only logged; the proxy is still returned.
                    Log.w(TAG, e);
                }
            }
        }

        return mService;
    }

    /**
     * Get current smart cover type
     *
     * @return Current smart cover type.
     * @see #COVER_TYPE_NONE
     * @see #COVER_TYPE_COVER
     * @see #COVER_TYPE_LOLLIPOP
     * @see #COVER_TYPE_CIRCLE
     */
    public int getCoverType() {
        // Returns COVER_TYPE_NONE (5) both when the service is absent and when the remote call
        // fails, so callers can't tell those cases apart from a detached cover.
        ISmartCoverManager service = getService();
        if (service != null) {
            try {
                return service.getCoverType();
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }

        Log.i(TAG, "Can't get cover type!!");
        return COVER_TYPE_NONE;
    }

    /**
     * Bound to the main looper, so every delayed retry runs in handleMessage on the main thread,
     * whichever thread called register.
     */
    private CallbackRegister mCallbackRegister = new CallbackRegister(Looper.getMainLooper());

    /**
     * Register callback
     *
     * @param callback The callback to register.
     * @see CoverCallback
     * @see PenCallback
     * @return true if setting is successful, false otherwise
     */
    public boolean registerCallback(ISmartCoverCallback callback) {
        // Also returns true when the callback was only queued for a later retry.
        return mCallbackRegister != null ? mCallbackRegister.register(callback) : false;
    }

    private class CallbackRegister extends Handler implements IBinder.DeathRecipient {

        private static final int MSG_REGISTER = 0;

        private final int MAX_REGISTER_COUNT = 20;
        private final int WAIT_SERVICE_MILLIS = 3000;

        /**
         * registrant holds callbacks the current service has accepted; awaiter holds those still
         * to be sent. awaiter also serves as the lock for both lists.
         */
        private List<ISmartCoverCallback> registrant = new ArrayList<ISmartCoverCallback>();
        private List<ISmartCoverCallback> awaiter = new ArrayList<ISmartCoverCallback>();

        private int tryCount = 0;

        public CallbackRegister(Looper looper) {
            super(looper);
        }

        /**
         * Moves each awaiting callback into registrant, skipping duplicates. It then empties
         * awaiter and resets tryCount, so a later wait starts with a fresh budget of 20 tries.
         */
        private void onCompletedRegistrationLocked() {
            for (ISmartCoverCallback cb : awaiter) {
                if (!registrant.contains(cb)) {
                    registrant.add(cb);
                }
            }

            awaiter.clear();
            tryCount = 0;
        }

        /**
         * Only CoverCallback and PenCallback subclasses are accepted, because registerCallback
         * derives the event type from the class. Returns false only for bad input or for an
         * immediate registration that fails or is refused.
         */
        private boolean register(ISmartCoverCallback callback) {
            if (callback == null) {
                Log.e(TAG, "Callback must be not null", new IllegalArgumentException());
                return false;
            }

            if (!(callback instanceof CoverCallback) && !(callback instanceof PenCallback)) {
                Log.e(TAG, "Is this proper callback?", new IllegalArgumentException());
                return false;
            }

            Log.d(TAG, "calling registerCallback()");
            ISmartCoverManager service = getService();
            if (service != null) {
                if (!registerCallback(service, callback)) {
                    Log.e(TAG, "register(), Can't register callback");
                    return false;
                }

                synchronized (awaiter) {
                    if (!registrant.contains(callback)) {
                        registrant.add(callback);
                    }
                }

                Log.d(TAG, "register callback successfully");

                // A live service is the moment to flush callbacks that were queued while it was
                // unavailable.
                if (!awaiter.isEmpty()) {
                    registerAwaiter();
                }
            } else {
                synchronized (awaiter) {
                    awaiter.add(callback);
                    // An exhausted retry budget is reset, so a new register call starts retries
                    // again instead of leaving the callback waiting.
                    if (tryCount >= MAX_REGISTER_COUNT) {
                        tryCount = 0;
                    }
                    registerDelayedLocked();
                }
            }

            return true;
        }

        /**
         * Sends every awaiting callback to the service. On the first failure it schedules a retry
         * and returns with the whole list still queued, so the next pass sends all of them again.
         * Only a pass with no failure moves them into registrant.
         */
        private void registerAwaiter() {
            ISmartCoverManager service = getService();

            synchronized (awaiter) {
                if (service != null) {
                    for (ISmartCoverCallback cb : awaiter) {
                        if (!registerCallback(service, cb)) { // error occurred
                            registerDelayedLocked();
                            return;
                        }
                    }
                } else {
                    registerDelayedLocked();
                    return;
                }

                Log.d(TAG, "register " + awaiter.size() + "callbacks successfully");
                onCompletedRegistrationLocked();
            }
        }

        private boolean registerCallback(ISmartCoverManager service, ISmartCoverCallback callback) {
            // Any callback that is not a PenCallback is registered for COVER_EVENT.
            int callbackType = (callback instanceof PenCallback) ? PEN_EVENT : COVER_EVENT;
            try {
                return service.registerCallback(callback, callbackType);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
            return false;
        }

        private void registerDelayedLocked() {
            Log.d(TAG, "SmartCoverService is null or has some problem.. please waiting..");
            // The hasMessages check keeps at most one retry pending, so several failures in a row
            // use a single tryCount step. With 20 tries 3000 ms apart, retries stop about 60
            // seconds after the first. After that, callbacks stay in awaiter until register or
            // binderDied resets the count.
            if (!hasMessages(MSG_REGISTER)) {
                if (tryCount < MAX_REGISTER_COUNT) {
                    sendEmptyMessageDelayed(MSG_REGISTER, WAIT_SERVICE_MILLIS);
                    ++tryCount;
                } else {
                    Log.e(TAG, "Get tired of waiting SmartCoverService... Please register later");
                }
            }
        }

        @Override
        public void binderDied() {
            Log.d(TAG, "SmartCoverService has been died. Tring to recover, please wait..");

            synchronized (awaiter) {
                awaiter.addAll(registrant);
                registrant.clear();
                tryCount = 0;
                registerDelayedLocked();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REGISTER:
                registerAwaiter();
                break;
            }
        }
    }

    /**
     * onTypeChanged is final here and only logs a warning with a stack trace, because type changes
     * don't apply to pen events.
     */
    public static abstract class PenCallback extends ISmartCoverCallback.Stub {

        @Override
        public final void onTypeChanged(int type) {
            Log.w(TAG, "Type callback is not supported for pen event", new RuntimeException());
        }
    }

    /**
     * onTypeChanged is a no-op by default that subclasses may override.
     */
    public static abstract class CoverCallback extends ISmartCoverCallback.Stub {

        @Override
        public void onTypeChanged(int type) {
        }
    }
}
