package com.android.server.content;

import android.util.SparseArray;

/** Stand-in for the host's old sync settings store (DESIGN.md list 2b): master sync per user, on by default. */
public class SyncStorageEngine {
    private final SparseArray<Boolean> mMasterSyncAutomatically = new SparseArray<Boolean>();

    public boolean getMasterSyncAutomatically(int userId) {
        synchronized (mMasterSyncAutomatically) {
            return mMasterSyncAutomatically.get(userId, true);
        }
    }

    public void setMasterSyncAutomatically(boolean flag, int userId) {
        synchronized (mMasterSyncAutomatically) {
            mMasterSyncAutomatically.put(userId, flag);
        }
    }
}
