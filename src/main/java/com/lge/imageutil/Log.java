package com.lge.imageutil;

/**
 * One-argument logging of the image utilities, under one tag.
 */
class Log {
    private static final String TAG = "ImageUtil";

    static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
