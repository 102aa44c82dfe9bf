package com.lge.lgdrm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lge.media.RingtoneManagerEx;

/**
 * Minimal version (owner: the DRM group): the two calls RingtoneEx makes to find and check a
 * DRM ringtone.
 */
public final class DrmFwExt {
    private DrmFwExt() {
    }

    /**
     * The file path of a ringtone Uri (a file Uri, or a media row's data column; a default-sound
     * Uri stands for the sound chosen for its type); null if none.
     */
    public static String getActualRingtoneUri(Context context, Uri uri) {
        if (uri != null && Settings.AUTHORITY.equals(uri.getAuthority())) {
            uri = RingtoneManagerEx.getActualDefaultRingtoneUri(context,
                    RingtoneManagerEx.getDefaultType(uri));
        }
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Audio.Media.DATA}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SecurityException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 0: not a DRM file; 1: DRM content that can't be played (the default tone plays instead);
     * 2: DRM content that can be played. start opens the play right; end closes it.
     */
    public static int checkDRMRingtone(Context context, String path, boolean start, boolean end,
            boolean preview) {
        if (path == null || !DrmManager.isSupportedExtension(2, path, null)) {
            return 0;
        }
        int type = DrmManager.isDRM(path);
        if (type < 16 || type > 12288) {
            return 0;
        }
        try {
            DrmContentSession session = DrmManager.createContentSession(path, context);
            if (session == null || !session.isActionSupported(2)) {
                return 1;
            }
            if (start && session.setDecryptionInfo(false) != 0) {
                return 1;
            }
            return 2;
        } catch (Exception e) {
            return 1;
        }
    }
}
