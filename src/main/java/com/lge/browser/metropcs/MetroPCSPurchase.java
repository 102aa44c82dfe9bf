/*
 * Defines the content-provider contract for a browser purchase store: its authority, the URIs and
 * column names of two tables, and paired install-parameter names and codes. getPageUrl uses it to
 * map a file to a stored page. It reads a content id from the file through DrmContent, queries the
 * purchase table for rows with that cid, and returns the first row's page_url.
 */
package com.lge.browser.metropcs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.lgdrm.DrmContent;

public class MetroPCSPurchase {
    public static final String AUTHORITY = "com.lge.browser.metropcs";

    public static class Purchase {
        public static final Uri    CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "purchase");

        public static class Column {
            public static final String CID          = "cid";
            public static final String PAGE_URL     = "page_url";
            public static final String DOWNLOAD_ID  = "download_id";
        }

        public static final String DEFAULT_URL = "http://www.metropcs.mobi/";
    }

    public static class MMCReq {
        public static final Uri    CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "mmc_req");

        public static class Column {
            public static final String  DOWNLOAD_ID     = "download_id";
            public static final String  INSTALLPARAM    = "installParam";
        }

        /**
         * Name and Value are parallel by member name, for example MUSIC is "music" and 2. Nothing
         * in this class converts between them.
         */
        public static class InstallParam {
            public static class Name {
                public final static String NONE         = "";
                public final static String RINGTONE     = "ringtone";
                public final static String MUSIC        = "music";
                public final static String VIDEO        = "video";
            }

            public static class Value {
                public final static int NONE            = 0;
                public final static int RINGTONE        = 1;
                public final static int MUSIC           = 2;
                public final static int VIDEO           = 3;
            }
        }
    }

    /**
     * Returns null when the file yields no content id, the provider returns no cursor, no row
     * matches, or anything throws, including the DrmContent call. When several rows match, only
     * the first is used.
     */
    public static String getPageUrl(ContentResolver resolver, String path) {
        String[] projection = new String[] { Purchase.Column.PAGE_URL };
        Cursor c = null;

        try {
            // 3 selects the content id of the DRM file
            String cid = DrmContent.getContentInfo(path, 3);
            if (cid == null) {
                return null;
            }
            String[] selectionArgs = new String[] { cid };
            String selection = Purchase.Column.CID + "=?";
            String pageurl = null;

            // The cid is bound to the ? placeholder rather than joined into the selection text.
            // The projection has one column, so index 0 below is page_url.
            c = resolver.query(Purchase.CONTENT_URI, projection, selection, selectionArgs, null);

            if (c == null) {
                Log.w("BROWSER", "<MetroPCSPurchase> cursor is null");
                return null;
            } 

            if (c.moveToFirst()) {
                pageurl = c.getString(0);
            }

            return pageurl;
        } catch (Exception e) {
            return null;
        } finally {
            // finally also runs after each return above, so the cursor is closed on every path.
            if (c != null) {
                c.close();
                c = null;
            }
        }
    }

}
