package android.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The media store of a test: internal audio rows (id, data, title, flags), and a select by data. */
public class FakeMediaProvider extends ContentProvider {
    static final Object[][] ROWS = {
            {1L, "/data/tone.ogg", "Beep", "application/ogg", 1, 1},
            {2L, "/system/media/audio/ringtones/", "Classic", "application/ogg", 1, 0}};
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_NOTIFICATION};

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        for (Object[] row : ROWS) {
            if ((id != null && !id.equals(row[0].toString())) || (selectionArgs != null
                    && !selectionArgs[0].equals(row[1]))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                int column = java.util.Arrays.asList(COLUMNS).indexOf(projection[i]);
                values[i] = column >= 0 ? row[column] : projection[i].replace("\"", "");
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
