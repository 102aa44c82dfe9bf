/*
 * Stand-in for the host window manager's side of the policy (WindowManagerPolicy.WindowManagerFuncs):
 * keeps the pointer listeners registered with it, hands them the pointer events it is given, and
 * keeps whether a shutdown was asked for.
 */
package com.lge.stubs;

import android.view.MotionEvent;
import android.view.WindowManagerPolicy;

import java.util.ArrayList;
import java.util.List;

public class WindowManagerFuncsStandIn implements WindowManagerPolicy.WindowManagerFuncs {
    public final List<WindowManagerPolicy.PointerEventListener> mPointerListeners =
            new ArrayList<WindowManagerPolicy.PointerEventListener>();
    public boolean mShutdownRequested;
    public boolean mShutdownConfirm;

    @Override
    public void registerPointerEventListener(WindowManagerPolicy.PointerEventListener listener) {
        mPointerListeners.add(listener);
    }

    @Override
    public void unregisterPointerEventListener(WindowManagerPolicy.PointerEventListener listener) {
        mPointerListeners.remove(listener);
    }

    @Override
    public void shutdown(boolean confirm) {
        mShutdownRequested = true;
        mShutdownConfirm = confirm;
    }

    public void dispatchPointerEvent(MotionEvent event) {
        for (WindowManagerPolicy.PointerEventListener listener : new ArrayList<WindowManagerPolicy.PointerEventListener>(mPointerListeners)) {
            listener.onPointerEvent(event);
        }
    }
}
