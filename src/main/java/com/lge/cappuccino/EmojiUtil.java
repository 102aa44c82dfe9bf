/*
 * Gives out one IEmojiUtil whose implementation is loaded at runtime from a jar under the system
 * framework path. It loads only when the CAPP_EMOJI build flag is set; otherwise, or if loading
 * fails, the instance is null.
 */
package com.lge.cappuccino;

import android.util.Log;

import com.lge.config.ConfigBuildFlags;

import dalvik.system.PathClassLoader;

public class EmojiUtil {

    public static final String LOG_TAG = "EmojiUtil";

    private static IEmojiUtil sEmojiUtil = newInstance();

    /**
     * While the cached value is null, each call retries the load. The calls are not synchronized.
     */
    public static IEmojiUtil getInstance() {
        if (sEmojiUtil == null) {
            sEmojiUtil = newInstance();
        }

        return sEmojiUtil;
    }

    private static IEmojiUtil newInstance() {
        IEmojiUtil emojiUtil = null;

        if (ConfigBuildFlags.CAPP_EMOJI) {
            PathClassLoader pcl = new PathClassLoader(
                    "/system/framework/com.lge.emoji.jar",
                    EmojiUtil.class.getClassLoader());
            Class<?> clazz;
            try {
                String className = "com.lge.emoji.EmojiUtilInternal";
                // Passing true runs the class's static initializers. A failed lookup, constructor
                // or cast is caught below.
                clazz = Class.forName(className, true, pcl);
                emojiUtil = (IEmojiUtil) clazz.newInstance();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Library loading failure: " + e);
            }
        }

        return emojiUtil;
    }

}
