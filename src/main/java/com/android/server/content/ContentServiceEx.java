/*
 * Adds per-user get and set of the master sync switch to the content service, reached over the
 * same binder through extra transaction codes. Each accessor first checks permissions against the
 * binder caller. It then clears the calling identity so the sync storage engine is reached as this
 * process, and restores it in finally.
 */
package com.android.server.content;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;

import com.lge.cappuccino.Mdm;

public class ContentServiceEx extends ContentService implements IContentServiceEx {
    private static final String TAG = "ContentServiceEx";
    private Context mContext;

    public ContentServiceEx(Context context, boolean factoryTest) {
        super(context, factoryTest);
        mContext = context;
    }

    public boolean getMasterSyncAutomaticallyAsUser(int userId)
            throws RemoteException {
        this.mContext.enforceCallingOrSelfPermission(
                "android.permission.READ_SYNC_SETTINGS",
                "no permission to read the sync settings");

        // Identity is restored in finally, so an exception from the storage engine cannot leave
        // this thread running as the system process.
        long identity = Binder.clearCallingIdentity();
        try {
            SyncManager syncManager = getSyncManager();
            boolean enabled = false;
            // A null sync manager makes the method report false rather than fail.
            if (syncManager == null) {
            } else {
                enabled = syncManager.getSyncStorageEngine()
                        .getMasterSyncAutomatically(userId);
            }
            return enabled;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
        // IContentServiceEx transactions share the IContentService binder,
        // so both the extension stub and the base stub get the call.
        boolean handleMyEx = IContentServiceEx.Stub.onTransact(this, code, data, reply, flags);
        boolean handleSuper = super.onTransact(code, data, reply, flags);
        return handleMyEx || handleSuper;
    }

    public void setMasterSyncAutomaticallyAsUser(boolean sync, int userId)
            throws RemoteException {
        this.mContext.enforceCallingOrSelfPermission(
                "android.permission.WRITE_SYNC_SETTINGS",
                "no permission to write the sync settings");
        // The cross-user permission is needed only when the target user differs from the caller's
        // own; for example, caller user 0 targeting user 10 needs it.
        if (UserHandle.getCallingUserId() != userId) {
            this.mContext.enforceCallingOrSelfPermission(
                    "android.permission.INTERACT_ACROSS_USERS_FULL",
                    "no permission to set the sync status for user " + userId);
        }
        // When an Mdm instance exists and its check returns true, a request to turn sync on
        // returns without any change. Turning sync off still goes through.
        if ((Mdm.getInstance() != null)
                && (sync)
                && (Mdm.getInstance().checkDisabledSystemService(null,
                "LGMDMEmailUIAdapter"))) {
            return;
        }
        long identity = Binder.clearCallingIdentity();
        try {
            SyncManager syncManager = getSyncManager();
            // With no sync manager, the call does nothing and reports no error.
            if (syncManager != null) {
                syncManager.getSyncStorageEngine().setMasterSyncAutomatically(sync, userId);
            }
            return;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }
}
