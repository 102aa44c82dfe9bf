/*
 * Reports whether the VMware feature is enabled and whether its UI proxy process is running or
 * visible, and lists its lock screen widget components. A single instance reads a system property
 * once. Every query returns false or null right away when that property is false. Otherwise it
 * looks at running app processes or asks the package manager.
 */
package com.lge.vmware;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.SystemProperties;
import android.util.Log;

import java.util.List;

public class VMwareUtils {
    private static final String TAG = "VMwareUtils";
    private static final String UIPROXY = "com.vmware.mvp.hws.uiproxy";
    /**
     * Created eagerly, so the property is read once during class initialisation, and later changes
     * to it are not seen.
     */
    private static final VMwareUtils SINGLETON = new VMwareUtils();
    private boolean mIsVMwareSet = false;
    private static final String VMWARE_FEATURE_PROP = "ro.lge.b2b.vmware";
    /**
     * These values match the RunningAppProcessInfo importance levels for visible, foreground and
     * perceptible.
     */
    private static final int IMPORTANCE_VISIBLE = 200;
    private static final int IMPORTANCE_FOREGROUND = 100;
    private static final int IMPORTANCE_PERCEPTIBLE = 130;

    private static final String PKG_MVP = "com.vmware.mvp";
    private static final String PKG_HWS = "com.vmware.mvp.hws";
    private static final String POSTFIX_PKG_LOCKSCREEN_SWITCH_WIDGET = ".widget.lockscreenswitch.Widget";
    
    public static VMwareUtils get() {
        return SINGLETON;
    }
    
    private VMwareUtils() {
        mIsVMwareSet = SystemProperties.getBoolean(VMWARE_FEATURE_PROP, false);
    }
    
    /**
     * Linear scan that returns the first process with exactly this name. Returns null when the
     * list is null or nothing matches.
     */
    private RunningAppProcessInfo getRunningAppInfo(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList != null) {
            for (RunningAppProcessInfo info : procList) {
                if (info.processName.equals(processName)) {
                    return info;
                }
            }
        }
        return null;
    }
    
    public boolean checkVMware() {
        return mIsVMwareSet;
    }
    
    public boolean isRunning(Context context) {
        if (mIsVMwareSet && getRunningAppInfo(context, UIPROXY) != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Only these exact importance values count. Any other value, such as 300, gives false even
     * when the process is running.
     */
    public boolean isVisible(Context context) {
        if (mIsVMwareSet) {
            RunningAppProcessInfo info = getRunningAppInfo(context, UIPROXY);
            if (info != null && (info.importance == IMPORTANCE_FOREGROUND
                    || info.importance == IMPORTANCE_VISIBLE
                    || info.importance == IMPORTANCE_PERCEPTIBLE)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds a new array on each call. Each class name is the package plus the postfix, for
     * example "com.vmware.mvp.widget.lockscreenswitch.Widget".
     */
    public ComponentName[] getWidgetComponentNames() {
        if (!mIsVMwareSet)
            return null;
        ComponentName[] vmwareWidgets = {
                new ComponentName(PKG_MVP, PKG_MVP
                        + POSTFIX_PKG_LOCKSCREEN_SWITCH_WIDGET),
                new ComponentName(PKG_HWS, PKG_HWS
                        + POSTFIX_PKG_LOCKSCREEN_SWITCH_WIDGET) };
        return vmwareWidgets;
    }

    /**
     * Checks for the hws package rather than PKG_MVP. When it is absent, logs an error and returns
     * false.
     */
    public boolean isMvpInstalled(Context context) {
        boolean isMvpInstalled = false;

        if (mIsVMwareSet) {
            try {
                context.getPackageManager().getPackageInfo(PKG_HWS, 0);
                isMvpInstalled = true;
            } catch (NameNotFoundException e) {
                Log.e(TAG, "VMware is not found.");
            }
        }
        
        return isMvpInstalled;
    }
}
