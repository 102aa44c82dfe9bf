/*
 * Captures the client's paragraph screenshot as a PNG in a WebScrap folder on external storage,
 * then hands the file path, page title and URL to an external activity through an ACTION_INSERT
 * intent. The item from getActionItem calls scrapSelection, but only when at least 30 MB is free
 * under /data. The scrap folder is static, so it is resolved once per process. On that first
 * resolution the files already in it are queued for deletion on AsyncTask.SERIAL_EXECUTOR. The
 * write is queued on the same executor, so the cleanup finishes before the new image is written
 * and sent.
 */
package com.lge.webview.chromium;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.lge.internal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class LGScrapManager implements ILGScrapManager {

    private static final int DEFAULT_FULL_THRESHOLD_BYTES = 30 * 1024 * 1024; // 30 MB
    private static final String LOGTAG = "LGScrapManager";
    private static final String NOTEBOOK_PACKAGE = "com.lge.Notebook";
    private static final String NOTEBOOK_WEBSCRAP_ACTIVITY = "com.lge.Notebook.RNote_WebScrapActivity";
    private static final String SCRAP_IMAGEPATH = "scrapImagePath";
    private static final String SCRAP_TITLE = "scrapTitle";
    private static final String SCRAP_URL = "scrapURL";
    /**
     * Shared by every instance; it stays null while external storage is unmounted, so each
     * scrapSelection retries makedir.
     */
    private static File mScrapRootDir = null;

    private Context mContext =  null;
    private ILGSelectActionPopupWindow.LGSelectActionItem mSelectActionItem = null;
    private LGScrapClient mClient = null;

    /**
     * Static, so the task holds no reference to a manager. It deletes only the files passed in,
     * skips a null array, and only logs a failed delete.
     */
    private static class ClearCopiedImage extends AsyncTask<File, Void, Void> {
        @Override
        public Void doInBackground(File... files) {
            if (files != null) {
                for (File file : files) {
                    if (!file.delete()) {
                        Log.e(LOGTAG, file.getPath() + " was not deleted");
                    }
                }
            }
            return null;
        }
    }

    private class LGScrapActionItem extends ILGSelectActionPopupWindow.LGSelectActionItem {
        @Override
        public boolean onSelected() {
            // Always true, so the popup closes even when storage is low and only the toast is
            // shown.
            boolean hideSelectActionPopup = true;

            if (!isLowOnDisc()) {
                scrapSelection();
            } else {
                Toast.makeText(mContext, R.string.sp_screenshot_failed_enough_space_internal_storage_NORMAL, Toast.LENGTH_SHORT).show();
            }
            return hideSelectActionPopup;
        }

        /**
         * Shown only when the client has web scrap enabled and the popup is not floating; editable
         * text makes no difference.
         */
        @Override
        public boolean isVisible(Context context, boolean isEditableText, boolean isFloatingMode) {
            boolean ret = false;

            if ((mClient != null)
                    && mClient.isWebScrapEnabled()
                    && !isFloatingMode) {
                ret = true;
            }

            return ret;
        }
    }

    public LGScrapManager(Context context, LGScrapClient client){
        mContext = context;
        if (client == null) {
            throw new IllegalArgumentException("LGScrapClient cannot be null");
        }
        mClient = client;
    }

    private boolean isLowOnDisc() {
        boolean ret = false;

        StatFs stat = new StatFs("/data");
        stat.restat("/data");
        // Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
        // is 4,096,000,000, beyond int range. With 5000 free blocks of 4096 bytes, 20,480,000 is
        // below the 31,457,280-byte threshold, so the disk counts as low.
        if(((long)(stat.getAvailableBlocks())*(long)(stat.getBlockSize())) < DEFAULT_FULL_THRESHOLD_BYTES) {
            ret = true;
        }

        return ret;
    }

    /**
     * Sets mScrapRootDir only when external storage is mounted; otherwise it leaves it null for
     * the caller to detect.
     */
    private void makedir(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mScrapRootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"WebScrap");
            if (!mScrapRootDir.exists()) {
                mScrapRootDir.mkdir();
            }
            String[] names = mScrapRootDir.list();
            if((names != null) && (names.length > 0)){
                // The file list is taken now, so a PNG queued later by saveBitmapToFileCache is
                // not in it and is not deleted.
                new ClearCopiedImage().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mScrapRootDir.listFiles());
            }
        }
    }

    /**
     * Writes the PNG on the serial background executor, after any pending cleanup, so compression
     * does not block the caller. sendIntent then runs on that executor.
     */
    private void saveBitmapToFileCache(final Bitmap bitmap, final String fileName) {
        final File fileCacheItem = new File(fileName);

        if(fileCacheItem != null){
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                public void run() {
                    OutputStream os = null;
                    // The scrap is only handed over when the image was written and closed cleanly.
                    boolean failed = false;

                    try {
                        os = new FileOutputStream(fileCacheItem);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed = true;
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (Exception e){
                                e.printStackTrace();
                                failed = true;
                            } finally {
                                // Nested in the finally of close so it runs only after close
                                // returns; if the stream was never opened, nothing is sent.
                                if (!failed) {
                                    sendIntent(fileName);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void sendIntent(final String fileName){
        // Title and URL are read when the file is ready, on the executor thread, not when the
        // scrap was requested.
        String tt = mClient.getTitle();
        String url = mClient.getUrl();;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_INSERT);
        intent.setClassName(NOTEBOOK_PACKAGE, NOTEBOOK_WEBSCRAP_ACTIVITY);
        intent.putExtra(SCRAP_TITLE, tt);
        intent.putExtra(SCRAP_URL, url);
        intent.putExtra(SCRAP_IMAGEPATH, fileName);
        try {
            // If no activity handles the intent, the error is only logged and the PNG stays in the
            // scrap folder until the next cleanup.
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ILGSelectActionPopupWindow.LGSelectActionItem getActionItem() {
        // Created once on first request; later calls return the same item.
        if (mSelectActionItem == null) {
            mSelectActionItem = new LGScrapActionItem();

        }
        return mSelectActionItem;
    }

    @Override
    public void scrapSelection() {
        // Holds this instance's lock while resolving the shared folder and building the file name.
        synchronized (this) {
            String host = Uri.parse(mClient.getUrl()).getHost();

            if(mScrapRootDir == null) {
                makedir();
            }
            if(mScrapRootDir == null) {
                Log.e(LOGTAG, "external storage is not mounted");
                return;
            }

            // Named after the URL host, so two pages on the same host both write <host>.png and
            // the later one replaces the earlier.
            String fileName = mScrapRootDir + "/" + host + ".png";
            final Bitmap img = mClient.getParagraphScreenShot();
            // A null screenshot ends the request with nothing written or sent.
            if(img != null){
                saveBitmapToFileCache(img, fileName);
            }
        }
    }
}
