/*
 * Declares two per-user master sync calls that travel over the existing IContentService binder
 * instead of a binder of their own. Stub.onTransact is a static dispatcher that a server calls
 * from its own onTransact, passing itself; it returns false for codes it does not own so the
 * server can fall back. Proxy takes the binder of an IContentService and sends codes 10000 and
 * 10001 tagged with the IContentService descriptor. The server therefore accepts them under that
 * token.
 */
package com.android.server.content;

import android.content.IContentService;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContentServiceEx {
    public boolean getMasterSyncAutomaticallyAsUser(int userId)
            throws RemoteException;

    public void setMasterSyncAutomaticallyAsUser(boolean sync, int userId)
            throws RemoteException;

    static class Stub {
        /**
         * Using the base service's descriptor makes the token written by Proxy pass
         * enforceInterface on a binder that also serves IContentService.
         */
        private static final String DESCRIPTOR = "android.content.IContentService";
        /**
         * Both the extension and the base stub see every code on the shared binder, so these
         * values must stay clear of codes the base stub handles.
         */
        static final int TRANSACTION_GET_MASTER_SYNC_AUTOMATICALLY_AS_USER = 10000;
        static final int TRANSACTION_SET_MASTER_SYNC_AUTOMATICALLY_AS_USER = 10001;

        /**
         * Always builds a new Proxy and never returns a local object, so even in-process callers
         * go through transact.
         */
        public static IContentServiceEx asInterface(IContentService service) {
            return new Proxy(service);
        }

        public static IContentServiceEx asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // The binder is first wrapped as an IContentService; the Proxy constructor then
                // takes its binder back through asBinder.
                return asInterface(IContentService.Stub.asInterface(binder));
            }
        }

        public static boolean onTransact(IContentServiceEx service, int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 10000: {
                    data.enforceInterface("android.content.IContentService");

                    boolean enabled = service.getMasterSyncAutomaticallyAsUser(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                }
                case 10001: {
                    data.enforceInterface("android.content.IContentService");
                    // Java evaluates arguments left to right, so the sync flag is read before the
                    // user id, matching the order Proxy writes them. For example, ints 1 then 10
                    // mean enable sync for user 10.
                    service.setMasterSyncAutomaticallyAsUser(data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            // Returning false lets the calling onTransact know the code was not handled here.
            return false;
        }

        private static class Proxy implements IContentServiceEx {
            private final IBinder mRemote;

            public Proxy(IContentService service) {
                mRemote = service.asBinder();
            }

            public boolean getMasterSyncAutomaticallyAsUser(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_GET_MASTER_SYNC_AUTOMATICALLY_AS_USER,
                            data, reply, 0);
                    reply.readException();
                    // Any non-zero reply counts as enabled. If readException throws, the exception
                    // propagates and the false default is never returned.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public void setMasterSyncAutomaticallyAsUser(boolean sync, int userId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sync ? 1 : 0);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_SET_MASTER_SYNC_AUTOMATICALLY_AS_USER,
                            data, reply, 0);
                    // No result is read back. readException only rethrows an error raised on the
                    // serving side, such as a failed permission check.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
