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
        if ("cliptray".equals(name)) {
            return new CliptrayManager(mContext);
        } else if ("smartcover".equals(name)) {
            return new SmartCoverManager(mContext);
        } else if ("volumevibrator".equals(name)) {
            return new VolumeVibratorManager(mContext);
        } else if (WifiLgeExtManager.SERVICE_NAME.equals(name)) {
            return new WifiLgeExtManager(mContext);
        } else if (AATManager.SERVICE_NAME.equals(name)) {
            return new AATManager(mContext);
        } else if ("lgpowermanagerhelper".equals(name)) {
            return new LGPowerManagerHelper(mContext);
        }
        return null;
    }
}
