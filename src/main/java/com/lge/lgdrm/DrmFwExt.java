package com.lge.lgdrm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.lge.media.RingtoneManagerEx;

/**
 * DRM steps of the framework's ringtone playback (RingtoneEx): the file behind a ringtone Uri,
 * and whether a DRM ringtone may be played.
 */
public final class DrmFwExt {
    private static final String TAG = "DrmFwExt";

    private DrmFwExt() {
    }

    /**
     * Returns the file path behind a ringtone Uri: a file Uri's path, a media Uri's data column,
     * or for a default-ringtone Uri of the settings the path behind the ringtone it stands for.
     * Null when there is no file.
     */
    public static String getActualRingtoneUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (Settings.AUTHORITY.equals(uri.getAuthority())) {
            Uri actual = RingtoneManagerEx.getActualDefaultRingtoneUri(context,
                    RingtoneManagerEx.getDefaultType(uri));
            return (actual == null || Settings.AUTHORITY.equals(actual.getAuthority()))
                    ? null : getActualRingtoneUri(context, actual);
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            return (c != null && c.moveToFirst()) ? c.getString(0) : null;
        } catch (Exception e) {
            Log.w(TAG, "getActualRingtoneUri() : " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Checks a ringtone file for DRM. Returns 0 when it is no supported DRM file, 1 when it is DRM
     * content that can't be played (the default tone is played instead), and 2 when it can.
     * start sets the decryption info for playback (disabled when disable is true); stop turns it
     * off again at the end of playback.
     */
    public static int checkDRMRingtone(Context context, String path, boolean start, boolean stop,
            boolean disable) {
        if (path == null || !DrmManager.isSupportedExtension(2, path, null)) {
            return 0;
        }
        int drmType = DrmManager.isDRM(path);
        if (drmType < 16 || drmType > 12288) {
            return 0;
        }
        try {
            DrmContentSession session = DrmManager.createContentSession(path, context);
            if (session == null || !session.isActionSupported(2)) {
                return 1;
            }
            if (start && session.setDecryptionInfo(disable) != 0) {
                return 1;
            }
            if (stop && session.setDecryptionInfo(true) != 0) {
                return 1;
            }
            return 2;
        } catch (Exception e) {
            Log.w(TAG, "checkDRMRingtone() : " + e);
            return 1;
        }
    }
}
