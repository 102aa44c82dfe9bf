/*
 * Stand-in for the vendor's smart cover system service ("smartcover"), which is not part of this
 * project. It holds the cover state and type that the hall sensor would report (set them with
 * setCoverState, setCoverType, setPenState) and calls the callbacks registered for that event.
 */
package com.lge.stubs;

import android.os.RemoteException;

import com.lge.systemservice.core.ISmartCoverCallback;
import com.lge.systemservice.core.ISmartCoverManager;
import com.lge.systemservice.core.SmartCoverManager;

import java.util.ArrayList;
import java.util.List;

public class SmartCoverService extends ISmartCoverManager.Stub {
    private final List<ISmartCoverCallback> mCoverCallbacks = new ArrayList<ISmartCoverCallback>();
    private final List<ISmartCoverCallback> mPenCallbacks = new ArrayList<ISmartCoverCallback>();
    private int mCoverType = SmartCoverManager.COVER_TYPE_NONE;
    private int mCoverState = SmartCoverManager.COVER_OPENED;

    public synchronized int getCoverType() {
        return mCoverType;
    }

    public synchronized boolean registerCallback(ISmartCoverCallback callback, int id) {
        if (callback == null) {
            return false;
        }
        List<ISmartCoverCallback> list = id == SmartCoverManager.COVER_EVENT ? mCoverCallbacks
                : id == SmartCoverManager.PEN_EVENT ? mPenCallbacks : null;
        if (list == null) {
            return false;
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
        return true;
    }

    public synchronized void setCoverState(int state) {
        if (state != mCoverState) {
            mCoverState = state;
            deliver(mCoverCallbacks, false, state);
        }
    }

    public synchronized void setCoverType(int type) {
        if (type != mCoverType) {
            mCoverType = type;
            deliver(mCoverCallbacks, true, type);
        }
    }

    public synchronized void setPenState(int state) {
        deliver(mPenCallbacks, false, state);
    }

    /** Calls each callback; one whose process died is dropped. */
    private void deliver(List<ISmartCoverCallback> callbacks, boolean type, int value) {
        for (ISmartCoverCallback cb : new ArrayList<ISmartCoverCallback>(callbacks)) {
            try {
                if (type) {
                    cb.onTypeChanged(value);
                } else {
                    cb.onStateChanged(value);
                }
            } catch (RemoteException e) {
                callbacks.remove(cb);
            }
        }
    }
}
