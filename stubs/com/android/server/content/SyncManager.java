package com.android.server.content;

import android.content.Context;

/** Stand-in for the host's old sync manager (DESIGN.md list 2b): hands out the sync settings store. */
public class SyncManager {
    private final SyncStorageEngine mSyncStorageEngine = new SyncStorageEngine();

    public SyncManager(Context context, boolean factoryTest) {
    }

    public SyncStorageEngine getSyncStorageEngine() {
        return mSyncStorageEngine;
    }
}
