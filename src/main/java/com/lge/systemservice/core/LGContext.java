package com.lge.systemservice.core;

import android.content.Context;

/**
 * Hands out the vendor system-service managers, each bound to the service that answers under the
 * same name.
 */
public class LGContext {

    private final Context mContext;

    public LGContext(Context context) {
        mContext = context;
    }

    /** A new manager for the given service name, or null for a name that has no manager. */
    public Object getLGSystemService(String name) {
        Context context = mContext;
        if ("smartcover".equals(name)) {
            return new SmartCoverManager(context);
        } else if ("lgpowermanagerhelper".equals(name)) {
            return new LGPowerManagerHelper(context);
        }
        return null;
    }
}
