package com.lge.cappuccino;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * The device management (MDM) policies that the framework enforces. The MDM agent sets them
 * through the host: adding users through the user restriction DISALLOW_ADD_USER, the others in
 * secure settings (lgmdm_disabled_system_services and lgmdm_blocked_keys: comma lists;
 * lgmdm_lockout_now and lgmdm_enforce_password_change: 0 or 1). An admin of null means any admin.
 */
public class Mdm {
    private final Context mContext;

    private Mdm(Context context) {
        mContext = context;
    }

    /** The policies of this process's device, or null before the process has a context. */
    public static Mdm getInstance() {
        Context context = ActivityThread.currentApplication();
        return context == null ? null : new Mdm(context);
    }

    public boolean getAllowMultiUser(ComponentName admin) {
        return !mContext.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_ADD_USER);
    }

    public boolean checkDisabledSystemService(ComponentName admin, String service) {
        return list("lgmdm_disabled_system_services").contains(service);
    }

    public boolean getLockoutNow(ComponentName admin) {
        return Settings.Secure.getInt(mContext.getContentResolver(), "lgmdm_lockout_now", 0) != 0;
    }

    public boolean getEnforcePasswordChange() {
        return Settings.Secure.getInt(mContext.getContentResolver(), "lgmdm_enforce_password_change", 0) != 0;
    }

    public boolean getAllowSpecificKey(int keyCode, int action) {
        return !list("lgmdm_blocked_keys").contains(Integer.toString(keyCode));
    }

    private java.util.List<String> list(String name) {
        String value = Settings.Secure.getString(mContext.getContentResolver(), name);
        return TextUtils.isEmpty(value) ? java.util.Collections.<String>emptyList()
                : Arrays.asList(value.split(","));
    }
}
