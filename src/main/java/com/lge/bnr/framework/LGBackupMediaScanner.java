/*
 * Requests media scans for one or more file paths and collects the resulting content URIs.
 * runMediaScan connects to the system media scanner, and on connection every path in the list is
 * submitted. Each completion stores its path-to-URI pair and bumps a counter; when the counter
 * equals the list size, the scan is marked complete and the connection closed. Callers poll
 * IsCompleteScanning and then read the map.
 */
package com.lge.bnr.framework;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class LGBackupMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    
    private final String LOG_TAG = "BNR Media Scanner";
    protected MediaScannerConnection mMediaScan;
    protected Context mMediaScannerContext;
    protected ArrayList<String> mMediaScanFileList = new ArrayList<String>();
    protected HashMap<String, Uri> mMediaFileToUriMapper = new HashMap<String, Uri>();
    protected boolean mIsCompleteMediaScan = false;
    protected int mMediaScanCount = 0;
    
    public LGBackupMediaScanner(Context context, String mediaScanFile) {
      mMediaScannerContext = context;
      mMediaScanFileList.add(mediaScanFile);
    }
    
    public LGBackupMediaScanner(Context context, ArrayList<String> mediaScanFileList) {
        mMediaScannerContext = context;
        // Keeps the caller's list itself, so changes made to it before connecting change what is
        // scanned; an empty list never completes, because no scan result arrives.
        mMediaScanFileList = mediaScanFileList;
    }
    
    public static void sendMediaScan(Context context, String filePath) {
        // The scanner object is not kept, so completion cannot be checked.
        new LGBackupMediaScanner(context, filePath).runMediaScan();
    }
    
    public boolean IsCompleteScanning() {
        return mIsCompleteMediaScan;
    }
    
    public HashMap<String, Uri> getMediaFileToUriMapper() {
        return mMediaFileToUriMapper;
    }
    
    public void onMediaScannerConnected() {
        for (String mediaFile : mMediaScanFileList) {
            Log.v(LOG_TAG, "[media scanning file] " + mediaFile);
            mMediaScan.scanFile(mediaFile, null);
        }
    }

    public void onScanCompleted(String path, Uri uri) {
        Log.v(LOG_TAG, "[complete media scanning file] " +  path + " / " + uri);
        mMediaFileToUriMapper.put(path, uri);
        
        mMediaScanCount++;
        // Completion is judged by count, not by which paths came back: a list holding a path twice
        // needs two results but leaves one map entry.
        if (mMediaScanCount == mMediaScanFileList.size()) {
            Log.v(LOG_TAG, "[complete all media scanning");
            mIsCompleteMediaScan = true;
            mMediaScan.disconnect();
        }
    }
    
    public void runMediaScan() {
        mMediaScan = new MediaScannerConnection(mMediaScannerContext, this);
        mMediaScan.connect();
    }
}
