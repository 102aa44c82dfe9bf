package com.lge.bnr.remote;

import com.lge.bnr.model.BNRFailItem;
import com.lge.bnr.model.BNRZipByteData;
import com.lge.bnr.remote.IRemoteBackupCallback;

/** The backup service that an app's LGBackupAgent binds (com.lge.bnr.service.REMOTE_SERVICE). */
interface IRemoteBackup {
    boolean registerCallback(IRemoteBackupCallback callback);
    void unregisterCallback(IRemoteBackupCallback callback);
    void setBackupProgressforCopyFile(String packageName, int length);
    /** Returns the count of bytes taken, below 0 on an error. */
    int setBackupStreamData(String packageName, in BNRZipByteData data);
    void setBackupProgress(String packageName, int accumulateProgress);
    void setBackupComplete(String packageName, in BNRFailItem failItem);
    void setEnableBackup(String packageName, int totalFileCount);
    void setRestoreProgress(String packageName, int accumulateProgress);
    void setRestoreComplete(String packageName, in BNRFailItem failItem);
    void setEnableRestore(String packageName);
    void setFailItem(String packageName, in BNRFailItem failItem);
}
