package com.lge.loader;

import android.content.Context;

import com.lge.systemservice.core.LGContext;

/**
 * The loader's way to the vendor system-service managers, for code outside
 * com.lge.systemservice.core (window policy, Knock On): hands out the same managers as LGContext.
 */
public class LGContextHelper {

    private final Context mContext;

    public LGContextHelper(Context context) {
        mContext = context;
    }

    /** The manager for the given service name, or null when there is none. */
    public Object getLGSystemService(String name) {
        return new LGContext(mContext).getLGSystemService(name);
    }
}
