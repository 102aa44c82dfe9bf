/*
 * Stand-in for the host's keyguard delegate of the 4.4 era: keeps whether the keyguard shows,
 * whether it is hidden by a window, and whether it is secure.
 */
package com.android.internal.policy.impl.keyguard;

public class KeyguardServiceDelegate {
    public boolean mShowing;
    public boolean mHidden;
    public boolean mSecure;

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isShowingAndNotHidden() {
        return mShowing && !mHidden;
    }

    public boolean isSecure() {
        return mSecure;
    }

    public void keyguardDone(boolean authenticated, boolean wakeup) {
        mShowing = false;
    }
}
