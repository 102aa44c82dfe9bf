/*
 * Stand-in for the host's immersive-mode confirmation of the 4.4 era: keeps the time of the last
 * power key down seen in immersive mode.
 */
package com.android.internal.policy.impl;

public class ImmersiveModeConfirmation {
    long mPanicTime;

    public void onPowerKeyDown(boolean isScreenOn, long time, boolean inImmersiveMode) {
        if (isScreenOn && inImmersiveMode) {
            mPanicTime = time;
        }
    }
}
