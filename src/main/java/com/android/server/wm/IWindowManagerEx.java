/*
 * Lets a client make three extra window manager calls over a binder. Stub.asInterface wraps the
 * binder in a Proxy, which packs each call into a Parcel and transacts it. On the service side,
 * onTransasct unpacks the same Parcel, runs the method on the given service and writes the reply.
 * Both halves share DESCRIPTOR and the codes, so argument order, types and codes must change on
 * both sides together.
 */
package com.android.server.wm;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/** The window manager's vendor calls, carried by the window binder under its own codes. */
public interface IWindowManagerEx {
    public int getSystemBarShownState() throws RemoteException;

    public List<Bundle> getWindowInfoList(int displayNum, boolean onlyVisibleSurfaces) throws RemoteException;

    public void moveWindowTokenToTop(IBinder token) throws RemoteException;

    static class Stub {
        /**
         * The token the proxy writes is checked by enforceInterface on arrival, so a parcel built
         * for another interface is refused.
         */
        private static final String DESCRIPTOR = "android.view.IWindowManager";
        static final int TRANSACTION_GET_SYSTEM_BAR_SHOWN_STATE = 10000;
        static final int TRANSACTION_GET_WINDOW_INFO_LIST = 10001;
        static final int TRANSACTION_MOVE_WINDOW_TOKEN_TO_TOP = 10002;

        /**
         * Any non-null binder gets a new Proxy without looking for a local implementation, so even
         * an in-process service is reached through transact.
         */
        public static IWindowManagerEx asInterface(IBinder binder) {
            return binder == null ? null : new Proxy(binder);
        }

        /**
         * Returns false for any other code, so the caller can tell it was not handled here. An
         * exception thrown by the service propagates before writeNoException is written.
         */
        public static boolean onTransasct(IWindowManagerEx service, int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_GET_SYSTEM_BAR_SHOWN_STATE: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = service.getSystemBarShownState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case TRANSACTION_GET_WINDOW_INFO_LIST: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt is displayNum
                    // and the second the flag, in the order the proxy wrote them. Any non-zero int
                    // counts as true.
                    List<Bundle> list = service.getWindowInfoList(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    // A typed list, so the proxy's createTypedArrayList can rebuild it with
                    // Bundle.CREATOR.
                    reply.writeTypedList(list);
                    return true;
                }
                case TRANSACTION_MOVE_WINDOW_TOKEN_TO_TOP: {
                    data.enforceInterface(DESCRIPTOR);
                    service.moveWindowTokenToTop(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
            }
            return false;
        }

        private static class Proxy implements IWindowManagerEx {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public int getSystemBarShownState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_GET_SYSTEM_BAR_SHOWN_STATE, data, reply, 0);
                    // Rethrows an exception the service recorded in the reply; on success the
                    // result follows.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<Bundle> getWindowInfoList(int displayNum, boolean onlyVisibleSurfaces)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(displayNum);
                    data.writeInt(onlyVisibleSurfaces ? 1 : 0);
                    mRemote.transact(TRANSACTION_GET_WINDOW_INFO_LIST, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void moveWindowTokenToTop(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_MOVE_WINDOW_TOKEN_TO_TOP, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
