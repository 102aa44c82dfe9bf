/*
 * Stand-in for the browser's purchase provider (content://com.lge.browser.metropcs), which is not
 * in the project: the tables of the MetroPCSPurchase contract (purchase, mmc_req) in an in-memory
 * database, holding the rows put into it.
 */
package com.lge.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.lge.browser.metropcs.MetroPCSPurchase;

public class MetroPCSPurchaseProvider extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE purchase (_id INTEGER PRIMARY KEY, "
                        + MetroPCSPurchase.Purchase.Column.CID + " TEXT, "
                        + MetroPCSPurchase.Purchase.Column.PAGE_URL + " TEXT, "
                        + MetroPCSPurchase.Purchase.Column.DOWNLOAD_ID + " INTEGER)");
                db.execSQL("CREATE TABLE mmc_req (_id INTEGER PRIMARY KEY, "
                        + MetroPCSPurchase.MMCReq.Column.DOWNLOAD_ID + " INTEGER, "
                        + MetroPCSPurchase.MMCReq.Column.INSTALLPARAM + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table is the Uri's first path segment: purchase or mmc_req. */
    private static String table(Uri uri) {
        String t = uri.getPathSegments().get(0);
        if (!"purchase".equals(t) && !"mmc_req".equals(t)) {
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri,
                mHelper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null as the MIME type for every Uri, so ContentResolver.getType returns
        // null for both tables.
        return null;
    }
}
