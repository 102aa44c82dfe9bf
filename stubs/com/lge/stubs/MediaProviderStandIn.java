/*
 * Stand-in for the host's media provider (authority "media"). Robolectric's own fake refuses the
 * _data column, which the device's provider takes from the system's callers; this one keeps the
 * rows of every media collection in one in-memory SQLite table, _data included, and adds a
 * column for each new name that an insert or update gives it; a given title sets title_key, the
 * sort key that MediaStore derives from it. MediaStore's "scan_file" call
 * (MediaScannerConnection) gives an existing file its row, the same one on a rescan.
 */
package com.lge.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

public class MediaProviderStandIn extends ContentProvider {
    /** The media columns that the project's files read, typed as the device's media provider has them. */
    private static final String[] COLUMNS = {"_data TEXT", "_display_name TEXT", "mime_type TEXT",
            "title TEXT", "title_key TEXT", "orientation INTEGER", "is_ringtone INTEGER",
            "is_notification INTEGER", "is_alarm INTEGER"};
    private final Set<String> mColumns = new HashSet<String>();
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TextUtils.join(", ", COLUMNS) + ")");
        mColumns.add("_id");
        for (String column : COLUMNS) {
            mColumns.add(column.substring(0, column.indexOf(' ')));
        }
        return true;
    }

    private void addColumns(ContentValues values) {
        for (String key : values.keySet()) {
            if (mColumns.add(key)) {
                mDb.execSQL("ALTER TABLE files ADD COLUMN " + DatabaseUtils.sqlEscapeString(key));
            }
        }
    }

    /** The values with title_key derived from the title that they give. */
    private static ContentValues withTitleKey(ContentValues values) {
        if (values == null || !values.containsKey(MediaStore.MediaColumns.TITLE)) {
            return values;
        }
        ContentValues out = new ContentValues(values);
        out.put("title_key", MediaStore.Audio.keyFor(values.getAsString(MediaStore.MediaColumns.TITLE)));
        return out;
    }

    /** The row id that ends the Uri, or -1 for a whole collection. */
    private static long id(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String where(Uri uri, String selection) {
        if (id(uri) < 0) {
            return selection;
        }
        return "_id=?" + (selection != null ? " AND (" + selection + ")" : "");
    }

    /** The selection arguments, led by the row id where the Uri names one. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        long id = id(uri);
        if (id < 0) {
            return selectionArgs;
        }
        int n = selectionArgs != null ? selectionArgs.length : 0;
        String[] out = new String[n + 1];
        out[0] = String.valueOf(id);
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, out, 1, n);
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = withTitleKey(values);
        addColumns(values);
        long id = mDb.insert("files", null, values);
        return id > 0 ? ContentUris.withAppendedId(uri, id) : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values = withTitleKey(values);
        addColumns(values);
        return mDb.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method) && arg != null && new File(arg).exists()) {
            Uri files = MediaStore.Files.getContentUri("external");
            Cursor c = query(files, new String[] {"_id"}, "_data=?", new String[] {arg}, null);
            try {
                Uri uri = c.moveToFirst() ? ContentUris.withAppendedId(files, c.getLong(0)) : null;
                if (uri == null) {
                    ContentValues values = new ContentValues();
                    values.put("_data", arg);
                    uri = insert(files, values);
                }
                out.putParcelable(Intent.EXTRA_STREAM, uri);
            } finally {
                c.close();
            }
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[] {"_data"}, null, null, null);
        try {
            if (id(uri) < 0 || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }
}
