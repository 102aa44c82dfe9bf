package com.lge.bnr.remote;

/** Calls from the backup service to an app's LGBackupAgent. */
interface IRemoteBackupCallback {
    void StartBackup();
    void BackupCancle();
}
