/*
 * Calls that an app's backup and restore code makes back into the backup service, each naming the
 * app's package. They hand over whole files, a zip or byte arrays, and report enablement,
 * progress, completion and failed items.
 */
package com.lge.bnr.framework;

import com.lge.bnr.model.BNRFailItem;

import java.io.File;
import java.io.IOException;

/** What LGBackupAgent hands an app's onBackup / onRestore: the calls to the backup service. */
public interface IBNRFrameworkAPI {
    void copyBackupFile(String packageName, File src, File dest) throws IOException;

    void transferBackupFile(String packageName, File backupZipPath) throws IOException;

    void transferByteArray(String packageName, String fileName, byte[] bytes, int byteLength) throws IOException;

    void setBackupProgress(String packageName, int accumulateProgress);

    void setBackupComplete(String packageName, BNRFailItem failItem);

    void setEnableBackup(String packageName, int totalFileCount);

    void setRestoreProgress(String packageName, int accumulateProgress);

    void setRestoreComplete(String packageName, BNRFailItem failItem);

    void setEnableRestore(String packageName);

    BNRFailItem setFailItem(String packageName, BNRFailItem failItem);
}
