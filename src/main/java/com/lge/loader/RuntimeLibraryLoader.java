package com.lge.loader;

import android.util.Log;

/**
 * Finds the classes of the vendor's runtime libraries by name and hands out a creator for each, so
 * that the framework reaches them without linking against them.
 */
public final class RuntimeLibraryLoader {
    private static final String TAG = "RuntimeLibraryLoader";
    public static final String VOLUME_MANAGER = "com.lge.systemservice.core.VolumeVibratorManager";

    private RuntimeLibraryLoader() {
    }

    /** Returns the creator of the named class, or null when no library holds it. */
    public static InstanceCreator getCreator(String className) {
        try {
            return new InstanceCreator(Class.forName(className));
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no runtime library holds " + className);
            return null;
        }
    }
}
