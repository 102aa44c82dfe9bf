/*
 * Wraps one file path that the native check reports as DRM content, and routes rights and
 * distribution steps to native calls according to the content type stored when the instance was
 * made. Instances come only from newInstance, which rejects null paths and files the check reports
 * as 0. Backup and restore return -1, while copy, move, rename and delete-content do nothing and
 * return 0.
 */
package com.lge.lgdrm;

import android.util.Log;

/**
 * Class to manage rights and content of DRM protected media files.
 * 
 */
public final class DrmContentManager {

    /** Debug Variable */
    private static final String TAG = "DrmCntMngr";

    private String filename;

    private int contentType;

    private DrmContentManager(String filename, int contentType) {
        this.filename = filename;
        this.contentType = contentType;

    }
    private static native boolean nativeAuthCaller();
    private native int nativeDeleteRights(String filename);
    private native int nativePostprocessDistributedContent(String filename);
    private native int nativePreprocessDistributeContent(String filename);

    private static native int nativeIsDRM(String filename);

    static DrmContentManager newInstance(String filename)
            throws DrmException {

        if (filename == null) {
            throw new NullPointerException("Parameter filename is null");
        }

        // The value returned here is kept as contentType and later decides which native call, if
        // any, each method makes.
        int contentType = nativeIsDRM(filename);
        if (contentType == 0) {
            throw new DrmException("Not DRM protected content");
        }
        return new DrmContentManager(filename, contentType);

    }

    public int backupContent(String filename) {
        Log.e(TAG, "backupContent() : Not supported");
        return -1;
    }

    public int copyContent(String filename) {
        return 0;
    }

    public int deleteContent() {
        return 0;
    }

    public int deleteRights()
            throws SecurityException {

        // The native caller check must pass first; otherwise this throws before any rights are
        // touched.
        if (!nativeAuthCaller()) {
            throw new SecurityException(
                    "Need proper permission to access drm");
        }

        // Only types 81 through 12288 inclusive reach the native delete, e.g. 12288 does, while
        // 8388608 returns 0 without a call.
        if ((contentType >= 81)
                && (contentType <= 12288)) {
            return nativeDeleteRights(filename);
        } else {
            return 0;
        }
    }

    public int moveContent(String filename) {
        return 0;
    }

    public int postprocessDistributedContent() {
        if (contentType == 12288) {
            return nativePostprocessDistributedContent(filename);
        } else {
            return 0;
        }
    }
    public int preprocessDistributeContent() {
        // Besides 12288, any type with bit 0x100000 set or equal to 8388608 is preprocessed,
        // whereas postprocessing above accepts only 12288.
        if (contentType == 12288
                || (contentType & 0x100000) != 0
                || contentType == 8388608) {
            return nativePreprocessDistributeContent(filename);
        } else {
            return 0;
        }
    }

    public int renameContent(String filename) {
        return 0;
    }

    public int restoreContent(String filename) {
        Log.e(TAG, "restoreContent() : Not supported");
        return -1;
    }

}
