/*
 * Stand-in for the backup app's remote service (action com.lge.bnr.service.REMOTE_SERVICE), which
 * is not part of this project: it answers an LGBackupAgent's bind, lets the agent start by taking
 * its callback, tells it to cancel, and keeps the streamed bytes, progress and results.
 */
package com.lge.stubs;

import android.os.RemoteException;

import com.lge.bnr.model.BNRFailItem;
import com.lge.bnr.model.BNRZipByteData;
import com.lge.bnr.remote.IRemoteBackup;
import com.lge.bnr.remote.IRemoteBackupCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteBackupService extends IRemoteBackup.Stub {
    public static final String ACTION = "com.lge.bnr.service.REMOTE_SERVICE";

    private IRemoteBackupCallback mCallback;
    /** The bytes streamed for each package. */
    public final Map<String, ByteArrayOutputStream> streams = new HashMap<String, ByteArrayOutputStream>();
    /** Each call the agent made, as "name package value". */
    public final List<String> calls = new ArrayList<String>();
    /** The fail items handed in by setBackupComplete, setRestoreComplete and setFailItem. */
    public final List<BNRFailItem> failItems = new ArrayList<BNRFailItem>();

    public synchronized IRemoteBackupCallback getCallback() {
        return mCallback;
    }

    /** Tells the registered agent to cancel. */
    public void cancel() throws RemoteException {
        getCallback().BackupCancle();
    }

    public synchronized boolean registerCallback(IRemoteBackupCallback callback) {
        mCallback = callback;
        return callback != null;
    }

    public synchronized void unregisterCallback(IRemoteBackupCallback callback) {
        if (mCallback != null && callback != null && mCallback.asBinder() == callback.asBinder()) {
            mCallback = null;
        }
    }

    public synchronized void setBackupProgressforCopyFile(String packageName, int length) {
        calls.add("setBackupProgressforCopyFile " + packageName + " " + length);
    }

    public synchronized int setBackupStreamData(String packageName, BNRZipByteData data) {
        if (data == null || data.get_byte() == null || data.get_ReadByte() < 0
                || data.get_ReadByte() > data.get_byte().length) {
            return -1;
        }
        ByteArrayOutputStream stream = streams.get(packageName);
        if (stream == null) {
            stream = new ByteArrayOutputStream();
            streams.put(packageName, stream);
        }
        stream.write(data.get_byte(), 0, data.get_ReadByte());
        return data.get_ReadByte();
    }

    public synchronized void setBackupProgress(String packageName, int accumulateProgress) {
        calls.add("setBackupProgress " + packageName + " " + accumulateProgress);
    }

    public synchronized void setBackupComplete(String packageName, BNRFailItem failItem) {
        calls.add("setBackupComplete " + packageName);
        failItems.add(failItem);
    }

    public synchronized void setEnableBackup(String packageName, int totalFileCount) {
        calls.add("setEnableBackup " + packageName + " " + totalFileCount);
    }

    public synchronized void setRestoreProgress(String packageName, int accumulateProgress) {
        calls.add("setRestoreProgress " + packageName + " " + accumulateProgress);
    }

    public synchronized void setRestoreComplete(String packageName, BNRFailItem failItem) {
        calls.add("setRestoreComplete " + packageName);
        failItems.add(failItem);
    }

    public synchronized void setEnableRestore(String packageName) {
        calls.add("setEnableRestore " + packageName);
    }

    public synchronized void setFailItem(String packageName, BNRFailItem failItem) {
        calls.add("setFailItem " + packageName);
        failItems.add(failItem);
    }
}
