package com.lge.systemservice.core;

import android.content.Context;

/** Hands out the vendor system-service managers by service name. */
public class LGContext {
    private final Context mContext;

    public LGContext(Context context) {
        mContext = context;
    }

    public Object getLGSystemService(String name) {
        if ("volumevibrator".equals(name)) {
            return new VolumeVibratorManager(mContext);
        } else if ("cliptray".equals(name)) {
            return new CliptrayManager(mContext);
        }
        return null;
    }
}
