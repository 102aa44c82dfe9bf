/*
 * Stand-in for the host's media provider (authority "media"): MediaScannerConnection under SDK 35
 * scans through it. It answers MediaStore's "scan_file" call by giving each existing scanned file a
 * row id of its own, the same id on a rescan, and returns the file's content Uri.
 */
package com.lge.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaProviderStub extends ContentProvider {
    private final Map<String, Long> mIds = new HashMap<String, Long>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method) && arg != null && new File(arg).exists()) {
            Long id = mIds.get(arg);
            if (id == null) {
                id = (long) mIds.size() + 1;
                mIds.put(arg, id);
            }
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", id));
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
