/*
 * Stand-in for the host's window policy of the 4.4 era (absent from android-all 35 under this
 * name): holds the keyguard delegate that the power service reaches for.
 */
package com.android.internal.policy.impl;

import android.content.Context;
import android.view.IWindowManager;
import android.view.WindowManagerPolicy;

import com.android.internal.policy.impl.keyguard.KeyguardServiceDelegate;

public class PhoneWindowManager implements WindowManagerPolicy {
    Context mContext;
    KeyguardServiceDelegate mKeyguardDelegate;

    public void init(Context context, IWindowManager windowManager, WindowManagerFuncs windowManagerFuncs) {
        mContext = context;
        mKeyguardDelegate = new KeyguardServiceDelegate();
    }
}
