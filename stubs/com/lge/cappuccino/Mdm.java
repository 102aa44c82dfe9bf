/*
 * Stand-in for the vendor's device-management (MDM) client, whose server is not rebuilt: there is
 * no instance until a management policy is installed with setInstance, and an instance keeps the
 * policy it is given.
 */
package com.lge.cappuccino;

import android.content.ComponentName;

import java.util.HashSet;
import java.util.Set;

public class Mdm {
    private static Mdm sInstance;

    public boolean mAllowMultiUser = true;
    public boolean mLockoutNow;
    public boolean mEnforcePasswordChange;
    public final Set<Integer> mBlockedKeys = new HashSet<Integer>();
    public final Set<String> mDisabledSystemServices = new HashSet<String>();

    public static Mdm getInstance() {
        return sInstance;
    }

    public static void setInstance(Mdm mdm) {
        sInstance = mdm;
    }

    public boolean getAllowMultiUser(ComponentName admin) {
        return mAllowMultiUser;
    }

    public boolean checkDisabledSystemService(ComponentName admin, String service) {
        return mDisabledSystemServices.contains(service);
    }

    public boolean getLockoutNow(ComponentName admin) {
        return mLockoutNow;
    }

    public boolean getEnforcePasswordChange() {
        return mEnforcePasswordChange;
    }

    public boolean getAllowSpecificKey(int keyCode, int action) {
        return !mBlockedKeys.contains(keyCode);
    }
}
