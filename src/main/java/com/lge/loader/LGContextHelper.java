package com.lge.loader;

import android.content.Context;

import com.lge.systemservice.core.LGPowerManagerHelper;

/** Hands out the vendor helpers that the framework loads, by service name. */
public class LGContextHelper {
    private final Context mContext;

    public LGContextHelper(Context context) {
        mContext = context;
    }

    public Object getLGSystemService(String name) {
        if ("lgpowermanagerhelper".equals(name)) {
            return new LGPowerManagerHelper(mContext);
        }
        return null;
    }
}
