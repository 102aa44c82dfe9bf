package com.lge.lgdrm;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.Date;

/**
 * One client tracks at most one lock session and one unlock session. Opening another session of
 * the same kind replaces the stored ID. Both kinds share the source path, destination path, source
 * size and start time, so the most recent open sets those fields.
 */
public class DrmFileLockClient {
    public static interface OnEventListener
    {
        void onEvent(DrmFileLockClient drmFileLockClient, int event);
    }

    public static final int LOCK_FILE_ERROR       = -10;
    public static final int LOCK_FILE_COMPLETE    = 10;
    public static final int UNLOCK_FILE_ERROR     = -20;
    public static final int UNLOCK_FILE_COMPLETE  = 20;
    public static final int SRC_FILE_MODIFIED_ERROR  = -30;

    public static final int FILE_IO_UNIT_1KB    = 1024;
    public static final int FILE_IO_UNIT_2KB    = 2048;
    public static final int FILE_IO_UNIT_4KB    = 4096;
    public static final int FILE_IO_UNIT_8KB    = 8192;
    public static final int FILE_IO_UNIT_16KB   = 16384;
    public static final int FILE_IO_UNIT_32KB   = 32768;
    public static final int FILE_IO_UNIT_64KB   = 65536;
    public static final int FILE_IO_UNIT_128KB  = 131072;
    public static final int FILE_IO_UNIT_256KB  = 262144;

    private static final String TAG = "DrmFileLockClient";

    // For file lock
    private int     mLockSessionID   = 0;
    /**
     * Zero means no session of that kind is open. The public calls reject both 0 and -1 as session
     * IDs.
     */
    private int     mUnlockSessionID = 0;
    private String  mSrcFilePath     = null;
    private String  mDstFilePath     = null;
    private long    mSrcFileSize     = 0;
    private long    mStartTime       = 0;
    /**
     * Only sources strictly larger than 10 * 1024 * 1024 bytes are watched during locking. A file
     * of exactly 10 MB is not watched.
     */
    private final int     FILE_SIZE_TO_OBSERVE = 10485760;    // 10MB

    private OnEventListener mOnEventListener;

    /*
     *  This variable is used to observe mSrcFilePath
     *  If this file is deleted or modified during locking, locking job will be failed.
     */
    private FileObserver mObserver = null;

    /**
     * Each still-open session is aborted before it is closed. Both calls go through the public
     * methods with the stored IDs, so the ID check passes, and they return -1 without native work
     * when the feature flag is off.
     */
    private void cleanSessions() {
        if(0 != mLockSessionID) {
            abortFileLockSession(mLockSessionID);
            closeFileLockSession(mLockSessionID);
        }

        if(0 != mUnlockSessionID) {
            abortFileUnlockSession(mUnlockSessionID);
            closeFileUnlockSession(mUnlockSessionID);
        }
    }

    private void stopObservation() {
        FileObserver observer = mObserver;
        if (null != observer) {
            observer.stopWatching();
            mObserver = null;
            Log.i(TAG, "Stop observation : " + mSrcFilePath);
        }
    }

    private boolean needToObserve() {
        return (FILE_SIZE_TO_OBSERVE < mSrcFileSize) ? true : false;
    }

    /**
     * Events arrive on the thread that called fileLock or fileUnlock. SRC_FILE_MODIFIED_ERROR is
     * the exception and comes from the FileObserver thread.
     */
    private void sendEventToListener(int event) {
        if(null != mOnEventListener) {
            mOnEventListener.onEvent(this, event);
        }
    }

    /**
     * Native request to set the user id and device id information.
     */
    private static native int nativeSetUserInfo(String userInfo);

    /**
     * Native request to get the user id and device id information.
     */
    private static native String nativeGetUserInfo();

    /**
     * Native request to open the File Lock Session
     */
    private static native int nativeOpenFileLockSession(String srcFile, String dstFile, String srcMimeType, int srcMediaType, int fileIOBlockSize, final int offset);

    /**
     * Native request to lock the file.
     */
    private static native int nativeFileLock(int sessionID);

    /**
     * Native request to close the lock session
     */
    private static native int nativeCloseFileLockSession(int sessionID);

    /**
     * Native request to abort the lock session
     */
    private static native int nativeAbortFileLockSession(int sessionID);

    /**
     * Native request to open the File Unlock Session
     */
    private static native int nativeOpenFileUnlockSession(String srcFile, String dstFile, int fileIOBlockSize, final int offset);

    /**
     * Native request to unlock the file.
     */
    private static native int nativeFileUnlock(int sessionID);

    /**
     * Native request to close the unlock session
     */
    private static native int nativeCloseFileUnlockSession(int sessionID);

    /**
     * Native request to abort the unlock session
     */
    private static native int nativeAbortFileUnlockSession(int sessionID);

    /**
     * Native request to check if the file lock is allowed before open a file lock session.
     */
    private static native int nativeIsFileLockAllowed(String srcFile, String srcMimeType, int srcMediaType);

    /**
     * Native request to check if the file unlock is allowed before open a file unlock session.
     */
    private static native int nativeIsFileUnlockAllowed(String srcFile);

    //Check Caller Process
    private static native boolean nativeAuthCaller();

    /**
     * Set the user id and device id information.
     * @param userInfo UserInfo pair as "DeviceID/UserID"
     * @throws SecurityException if caller has not DRM permission
     */
    public static int setUserInfo(String userInfo) throws SecurityException, NullPointerException {
        // With the feature flag off this returns -1 before any permission check. Every public
        // entry point checks in this same order.
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if(null == userInfo) {
            throw new NullPointerException("Parameter userInfo is null");
        }

        return nativeSetUserInfo(userInfo);
    }

    /**
     * Read the latest user id and device id information.
     * @return UserInfo pair as "DeviceID/UserID"
     * @throws SecurityException if caller has not DRM permission
     */
    public static String getUserInfo() throws SecurityException {
        if(!Drm.LGDRM) return null;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        return nativeGetUserInfo();
    }

    /**
     * Open a file lock session with 256KB file IO unit and zero offset.
     */
    public int openFileLockSession(String srcFilePath, String dstFilePath, String srcMimeType, int srcMediaType) throws SecurityException {
        return openFileLockSession(srcFilePath, dstFilePath, srcMimeType, srcMediaType, FILE_IO_UNIT_256KB, 0);
    }

    /**
     * Open a file lock session.<p>
     *
     * @param srcFilePath   the source file path that will be locked.
     * @param dstFilePath   the destination file path.
     * @param srcMimeType   the MIME type of the source file
     * @param srcMediaType  the media type of the source file
     * @param unitSize      the file IO block size
     * @param offset        the offset of the source file that will be processed
     * @return              the session ID.
     * @throws SecurityException if caller has not DRM permission
     * @throws NullPointerException if any parameter is null
     */
    public int openFileLockSession(String srcFilePath, String dstFilePath, String srcMimeType, int srcMediaType, int unitSize, final int offset) throws SecurityException, NullPointerException {
        // Checks run in order: feature flag, caller permission, null arguments, media type 1 to 3,
        // unit size, offset. A bad media type, unit size or negative offset returns -1 without
        // throwing.
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if(null == srcFilePath) {
            throw new NullPointerException("Parameter srcFile is null");
        }

        if(null == dstFilePath) {
            throw new NullPointerException("Parameter dstFile is null");
        }

        if(null == srcMimeType) {
            throw new NullPointerException("Parameter srcMimeType is null");
        }

        switch(srcMediaType) {
            case 1:
            case 2:
            case 3:
                //Correct source media type;
                break;
            default :
                Log.e(TAG, "openFileLockSession() : srcMediaType is invalid. [" + srcMediaType + "]");
                return -1;
        }

        // Only the nine power-of-two sizes from 1 KB to 256 KB pass. For example, 512 or 3000
        // returns -1.
        switch(unitSize) {

            case FILE_IO_UNIT_256KB:
            case FILE_IO_UNIT_128KB:
            case FILE_IO_UNIT_64KB:
            case FILE_IO_UNIT_32KB:
            case FILE_IO_UNIT_16KB:
            case FILE_IO_UNIT_8KB:
            case FILE_IO_UNIT_4KB:
            case FILE_IO_UNIT_2KB:
            case FILE_IO_UNIT_1KB:
                //Correct FileIO Unit Size;
                break;

            default :
                Log.e(TAG, "openFileLockSession() : file unit size is wrong");
                return -1;
        }

        if(0 > offset ) {
            return -1;
        }

        // The native result is stored as is, even -1. Later calls reject -1, so a failed open
        // leaves no usable lock session, but the paths, size and start time are still recorded.
        mLockSessionID = nativeOpenFileLockSession(srcFilePath, dstFilePath, srcMimeType, srcMediaType, unitSize, offset);
        mSrcFilePath = srcFilePath;
        mDstFilePath = dstFilePath;
        // File.length() gives 0 for a missing file, which makes getRemainingTime return -1. The
        // size is read once, after the native open.
        mSrcFileSize = new File(mSrcFilePath).length();
        // Timing starts at open, not at fileLock, so any delay before fileLock counts as elapsed
        // time in getRemainingTime.
        mStartTime = new Date().getTime();

        return mLockSessionID;
    }

    /**
     * Check if the file lock is allowed before open a file lock session.
     *
     * @param srcFilePath   the source file path that will be locked.
     * @param srcMimeType   the MIME type of the source file
     * @param srcMediaType  the media type of the source file
     * @return              true if the input moving media file is allowed to convert, false if not.
     * @throws NullPointerException if any parameter is null
     * @throws SecurityException if caller has not DRM permission
     */
    public static boolean isFileLockAllowed(String srcFilePath, String srcMimeType, int srcMediaType) throws SecurityException, NullPointerException {
        if(!Drm.LGDRM) return false;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if(null == srcFilePath) {
            throw new NullPointerException("Parameter srcFile is null");
        }

        if(null == srcMimeType) {
            throw new NullPointerException("Parameter srcMimeType is null");
        }

        switch(srcMediaType) {
            case 1:
            case 2:
            case 3:
                //Correct source media type;
                break;
            default :
                Log.e(TAG, "isFileLockAllowed() : srcMediaType is invalid. [" + srcMediaType + "]");
                return false;
        }

        boolean isAllowed = false;

        // returns 0 if allowed. else is failed.
        if (0 == nativeIsFileLockAllowed(srcFilePath, srcMimeType, srcMediaType)) {
            isAllowed = true;
        }

        return isAllowed;
    }

    /**
     * Lock file.<p>
     *
     * @param sessionID session ID
     * @return the result.
     * @throws SecurityException if caller has not DRM permission
     */
    public int fileLock(int sessionID) throws SecurityException {
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        // Only the ID returned by the latest openFileLockSession is accepted.
        if( (-1 == sessionID) ||
                (0 == sessionID) ||
                (sessionID != (int)mLockSessionID)) {
            Log.e(TAG, "fileLock() : sessionID is invalid.");
            return -1;
        }
        else {
            // The observer is started before nativeFileLock is called, so changes to the source
            // made while locking runs are caught.
            if (needToObserve()) {
                mObserver = new FileObserver(mSrcFilePath) {
                    @Override
                    public void onEvent(int event, String path) {
                        // This runs on the FileObserver thread, and other event codes are ignored.
                        // The session is aborted but not closed, and its ID is kept, so
                        // closeFileLockSession is still needed.
                        switch (event) {
                            case FileObserver.MODIFY:
                            case FileObserver.ATTRIB:
                            case FileObserver.DELETE_SELF:
                            case FileObserver.MOVE_SELF:
                                Log.w(TAG, mSrcFilePath + " is modified during locking. Force stop the locking job. event code = " + event);
                                sendEventToListener(SRC_FILE_MODIFIED_ERROR);
                                abortFileLockSession(mLockSessionID);
                                stopWatching();
                                Log.i(TAG, "Stop observation : " + mSrcFilePath);
                                mObserver = null;
                                break;
                        }
                    }
                };
                mObserver.startWatching();
                Log.i(TAG, "Start observation : " + mSrcFilePath);
            }

            // If the observer has aborted the session, the listener can get
            // SRC_FILE_MODIFIED_ERROR and then also one of the two events below.
            int fileLockReturnValue = nativeFileLock(sessionID);
            // The source is watched only while locking runs.
            stopObservation();

            // Only -1 counts as failure. Any other value, including other negatives, is reported
            // as LOCK_FILE_COMPLETE.
            if (-1 == fileLockReturnValue) {
                sendEventToListener(LOCK_FILE_ERROR);
            } else {
                sendEventToListener(LOCK_FILE_COMPLETE);
            }

            return fileLockReturnValue;
        }
    }

    /**
     * Close file lock session.<p>
     *
     * @param sessionID session ID
     * @return the result.
     * @throws SecurityException if caller has not DRM permission
     */
    public int closeFileLockSession(int sessionID) throws SecurityException {
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if( (-1 == sessionID) ||
                (0 == sessionID) ||
                (sessionID != (int)mLockSessionID)) {
            Log.e(TAG, "closeFileLockSession() : sessionID is invalid.");
            return -1;
        }

        int iRet = nativeCloseFileLockSession(sessionID);

        // The ID is cleared whatever the native close returned, so the same ID cannot be closed
        // twice. mStartTime is shared with the unlock session, so this also resets its timing.
        mLockSessionID = 0;
        mStartTime = 0;
        // An observer still running is stopped here.
        stopObservation();

        return iRet;
    }

    /**
     * Abort file lock session.<p>
     *
     * @param sessionID session ID
     * @return the result.
     * @throws SecurityException if caller has not DRM permission
     */
    public int abortFileLockSession(int sessionID) throws SecurityException {
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if( (-1 == sessionID) ||
                (0 == sessionID) ||
                (sessionID != (int)mLockSessionID)) {
            Log.e(TAG, "abortFileLockSession() : sessionID is invalid.");
            return -1;
        }

        // Abort keeps mLockSessionID set, so the session must still be closed.
        int iRet = nativeAbortFileLockSession(sessionID);

        return iRet;
    }

    /**
     * Open a file unlock session with 256KB file IO unit and zero offset.
     */
    public int openFileUnlockSession(String srcFilePath, String dstFilePath) throws SecurityException {
        return openFileUnlockSession(srcFilePath, dstFilePath, FILE_IO_UNIT_256KB, 0);
    }

    /**
     * Open a file unlock session.<p>
     *
     * @param srcFilePath   the source file path that will be unlocked.
     * @param dstFilePath   the destination file path.
     * @param unitSize      the file IO block size
     * @param offset        the offset of the source file that will be processed
     * @return              the session ID.
     * @throws SecurityException if caller has not DRM permission
     * @throws NullPointerException if srcFilePath or dstFilePath is null
     */
    public int openFileUnlockSession(String srcFilePath, String dstFilePath, int unitSize, final int offset) throws SecurityException, NullPointerException {
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if(null == srcFilePath) {
            throw new NullPointerException("Parameter srcFile is null");
        }

        if(null == dstFilePath) {
            throw new NullPointerException("Parameter dstFile is null");
        }

        switch(unitSize) {
            case FILE_IO_UNIT_256KB:
            case FILE_IO_UNIT_128KB:
            case FILE_IO_UNIT_64KB:
            case FILE_IO_UNIT_32KB:
            case FILE_IO_UNIT_16KB:
            case FILE_IO_UNIT_8KB:
            case FILE_IO_UNIT_4KB:
            case FILE_IO_UNIT_2KB:
            case FILE_IO_UNIT_1KB:
                //Correct FileIO Unit Size;
                break;
            default :
                Log.e(TAG, "openFileUnlockSession() : file unit size is wrong");
                return -1;
        }

        if(0 > offset ) {
            return -1;
        }

        // As with locking, a -1 result is stored and the shared path, size and start time fields
        // are overwritten.
        mUnlockSessionID = nativeOpenFileUnlockSession(srcFilePath, dstFilePath, unitSize, offset);
        mSrcFilePath = srcFilePath;
        mDstFilePath = dstFilePath;
        mSrcFileSize = new File(mSrcFilePath).length();
        mStartTime = new Date().getTime();

        return mUnlockSessionID;
    }

    /**
     * Check if the file unlock is allowed before open a file unlock session.
     *
     * @param srcFilePath   the source file path that will be unlocked.
     * @return              true if the input locked media file is allowed to convert, false if not.
     * @throws NullPointerException if any parameter is null
     * @throws SecurityException if caller has not DRM permission
     */
    public static boolean isFileUnlockAllowed(String srcFilePath) throws SecurityException, NullPointerException {
        if(!Drm.LGDRM) return false;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if(null == srcFilePath) {
            throw new NullPointerException("Parameter srcFile is null");
        }

        boolean isAllowed = false;

        // returns 0 if allowed. else is failed.
        if (0 == nativeIsFileUnlockAllowed(srcFilePath)) {
            isAllowed = true;
        }

        return isAllowed;
    }

    /**
     * Unlock file.<p>
     *
     * @param sessionID session ID
     * @return the result.
     * @throws SecurityException if caller has not DRM permission
     */
    public int fileUnlock(int sessionID) throws SecurityException {
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if( (-1 == sessionID) ||
                (0 == sessionID) ||
                (sessionID != (int)mUnlockSessionID)) {
            Log.e(TAG, "fileUnlock() : sessionID is invalid.");
            return -1;
        }

        int fileUnlockReturnValue = nativeFileUnlock(sessionID);

        // Only -1 counts as failure. Any other value is reported as UNLOCK_FILE_COMPLETE.
        if (-1 == fileUnlockReturnValue) {
            sendEventToListener(UNLOCK_FILE_ERROR);
        } else {
            sendEventToListener(UNLOCK_FILE_COMPLETE);
        }

        return fileUnlockReturnValue;
    }

    /**
     * Close file unlock session.<p>
     *
     * @param sessionID session ID
     * @return the result.
     * @throws SecurityException if caller has not DRM permission
     */
    public int closeFileUnlockSession(int sessionID) throws SecurityException {
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if( (-1 == sessionID) ||
                (0 == sessionID) ||
                (sessionID != (int)mUnlockSessionID)) {
            Log.e(TAG, "closeFileUnlockSession() : sessionID is invalid.");
            return -1;
        }

        int iRet = nativeCloseFileUnlockSession(sessionID);
        // The ID is cleared whatever the native close returned. mStartTime is shared with the lock
        // session.
        mUnlockSessionID = 0;
        mStartTime = 0;

        return iRet;
    }

    /**
     * Abort file unlock session.<p>
     *
     * @param sessionID session ID
     * @return the result.
     * @throws SecurityException if caller has not DRM permission
     */
    public int abortFileUnlockSession(int sessionID) throws SecurityException {
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        if( (-1 == sessionID) ||
                (0 == sessionID) ||
                (sessionID != (int)mUnlockSessionID)) {
            Log.e(TAG, "abortFileUnlockSession() : sessionID is invalid.");
            return -1;
        }

        // Abort keeps mUnlockSessionID set, so the session must still be closed.
        int iRet = nativeAbortFileUnlockSession(sessionID);

        return iRet;
    }

    @Override
    protected void finalize() {
        cleanSessions();
    }

    /**
     * Gets the source file path<br>
     *
     * @return the source file path
     */
    public String getSrcFilePath() {
        return mSrcFilePath;
    }

    /**
     * Gets the destination file path<br>
     *
     * @return the destination file path
     */
    public String getDstFilePath() {
        return mDstFilePath;
    }

    /**
     * Get estimated remaining time of lock/unlock session as ms(mili seconds)<br>
     *
     * @return estimated remaining time<br>
     * -1 if any error occurs<br>
     * @throws SecurityException if caller has not DRM permission
     */
    public long getRemainingTime(int sessionID) throws SecurityException {
        if(!Drm.LGDRM) return -1;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        // The current ID of either session kind is accepted. The size, path and start time used
        // are from whichever session was opened last.
        if( (-1 == sessionID) ||
                (0 == sessionID) ||
                ((sessionID != (int)mLockSessionID) && (sessionID != (int)mUnlockSessionID))) {
            Log.e(TAG, "getRemainingTime() : sessionID is invalid.");
            return -1;
        }

        long srcFileSize = mSrcFileSize;
        long dstFileSize = new File(mDstFilePath).length();

        // A zero destination size would divide by zero, so -1 is returned. This also covers a
        // destination file that does not exist yet.
        if ((0 == srcFileSize) || (0 == dstFileSize)) {
            Log.e(TAG, "getRemainingTime() : file size is wrong");
            return -1;
        } else {
            long elapsedMilliseconds = new Date().getTime() - mStartTime;
            // The estimate is linear in output size. Example: source 10,000,000 bytes and
            // destination 5,000,000 after 4000 ms gives a rate of 10,002,048 / 5,000,000 ≈ 2.0004.
            // Then 4000 × rate ≈ 8001, so the result is 4001 ms. The result turns negative once
            // the destination is larger than source + 2048.
            long remainingSize = srcFileSize + 2048;
            double remainingRate = (double)remainingSize / (double)dstFileSize;

            return (long)(elapsedMilliseconds * remainingRate) - elapsedMilliseconds;
        }
    }

    /**
     * Sets the event listener.
     */
    public void setOnEventListener(OnEventListener listener) {
        // A null listener is ignored, so an existing listener can be replaced but never removed.
        synchronized(this) {
            if(null != listener) {
                mOnEventListener = listener;
            }
        }
    }
}
