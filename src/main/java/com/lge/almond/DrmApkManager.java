package com.lge.almond;

import android.os.SystemProperties;

/**
 * This class provides method to check DRM package in this device.
 */
public final class DrmApkManager {
    /**
     * This class has information of DRM apk.
     */
    public static final class DrmApkInfo {
        public static final int APKLIC_STATUS_VALID = 0;
        public static final int APKLIC_STATUS_INVALID = 1;
        public static final int APKLIC_STATUS_INVALID_PRELOAD = 2;
        /**
         * One of above constants will set to this variable
         */
        private int licStatus = APKLIC_STATUS_VALID;
        /**
         * License url
         */
        private String url = null;

        private void setDexInfo(int status, String url) {
            licStatus = status;
            this.url = url;
        }

        /**
         * Returns the license status
         * @return license status
         * @see #APKLIC_STATUS_VALID
         * @see #APKLIC_STATUS_INVALID
         * @see #APKLIC_STATUS_INVALID_PRELOAD
         */
        public int getLicenseStatus() {
            return licStatus;
        }

        /**
         * Returns the license url
         * @return license url, may be null
         */
        public String getLicenseUrl() {
            return url;
        }
    }

    public static final String DRM_VERSION = "1.0.1";
    public static final boolean LGDRM_ALMOND;

    static {
        // Loaded in the static initializer even when the feature property is off, so a missing
        // library fails class initialization for every caller.
        System.loadLibrary("lgalmond");
        // An unset property, or any value other than "true" in any letter case, leaves the feature
        // off.
        LGDRM_ALMOND = Boolean.parseBoolean(SystemProperties.get("ro.lge.capp_almond"));
    }

    /**
     * Checks if the given file is DRM protected or not.
     * @param filename Full path file name to check
     * @return true, if protected. Otherwise false.
     * @throws NullPointerException if filename is null
     */
    public static boolean isProtected(String filename) throws NullPointerException {
        boolean result = false;
        // When the feature is off this returns false without checking the argument, so a null
        // filename does not throw.
        if (LGDRM_ALMOND) {
            if (filename == null) {
                throw new NullPointerException("Parameter filename is null");
            } else if (filename.endsWith(".odex")) {
                result = nativeIsProtected(filename, true);
            } else {
                result = nativeIsProtected(filename, false);
            }
        }
        return result;
    }

    /**
     * Returns DrmApkInfo of the given file
     * @param filename Full path file name to check
     * @return information of apk, or null
     * @throws NullPointerException if filename is null
     */
    public static DrmApkInfo getProtectionInfo(String filename) throws NullPointerException,
        SecurityException {
        DrmApkInfo result = null;
        if (LGDRM_ALMOND) {
            if (filename == null) {
                throw new NullPointerException("Parameter filename is null");
            } else if (filename.endsWith(".apk")) {
                DrmApkInfo info = new DrmApkInfo();
                int res = nativeGetProtectionInfo(filename, info);
                // Native results -1 and 0 both yield null, so callers get the same result for
                // either.
                if (res != -1 && res != 0) {
                    result = info;
                }
            }
        }
        return result;
    }

    private static native int nativeGetProtectionInfo(String filename, DrmApkInfo info);

    private static native boolean nativeIsProtected(String filename, boolean isDexFile);
}
