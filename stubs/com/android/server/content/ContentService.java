package com.android.server.content;

import android.content.Context;
import android.os.Binder;

/**
 * Stand-in for the host's content service in its old form (DESIGN.md list 2b): the "content"
 * binder, with the sync manager that it creates on first use.
 */
public class ContentService extends Binder {
    private final Context mContext;
    private final boolean mFactoryTest;
    private SyncManager mSyncManager;

    ContentService(Context context, boolean factoryTest) {
        mContext = context;
        mFactoryTest = factoryTest;
    }

    protected SyncManager getSyncManager() {
        synchronized (this) {
            if (mSyncManager == null) {
                mSyncManager = new SyncManager(mContext, mFactoryTest);
            }
            return mSyncManager;
        }
    }
}
