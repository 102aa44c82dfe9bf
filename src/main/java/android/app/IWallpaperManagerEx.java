/*
 * Carries two extra calls over the wallpaper service binder: one reads a boolean, the other writes
 * one. A client wraps an IWallpaperManager in Proxy, which writes the IWallpaperManager
 * descriptor, the argument and a code, then reads back an exception marker and any result. The
 * service side hands incoming transactions to the static Stub.onTransact together with its
 * IWallpaperManagerEx implementation. That method answers these two codes and returns false for
 * any other.
 */
package android.app;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The wallpaper service's extension: whether the current wallpaper is screen-sized. Its calls
 * travel on the IWallpaperManager binder.
 */
public interface IWallpaperManagerEx {
    public boolean getWallpaperType() throws RemoteException;

    public void setWallpaperType(boolean type) throws RemoteException;

    /**
     * Not a Binder itself. asInterface wraps an existing IWallpaperManager, and the service must
     * call onTransact from its own transaction handling.
     */
    static class Stub {
        /**
         * Written first by each Proxy call and checked first by each onTransact case. A parcel
         * carrying another token makes enforceInterface throw SecurityException before the service
         * method runs.
         */
        private static final String DESCRIPTOR = "android.app.IWallpaperManager";
        /**
         * Both ends must agree on these two fixed numbers. Any other code makes onTransact return
         * false and leaves reply untouched.
         */
        static final int TRANSACTION_GET_WALLPAPER_TYPE = 10000;
        static final int TRANSACTION_SET_WALLPAPER_TYPE = 10001;

        public static IWallpaperManagerEx asInterface(IWallpaperManager service) {
            return new Proxy(service);
        }

        public static boolean onTransact(IWallpaperManagerEx service, int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_GET_WALLPAPER_TYPE: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean type = service.getWallpaperType();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false. The reading side takes
                    // any non-zero value as true.
                    reply.writeInt(type ? 1 : 0);
                    return true;
                }
                case TRANSACTION_SET_WALLPAPER_TYPE: {
                    data.enforceInterface(DESCRIPTOR);
                    service.setWallpaperType(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
            }
            return false;
        }

        private static class Proxy implements IWallpaperManagerEx {
            private final IBinder mRemote;

            public Proxy(IWallpaperManager service) {
                mRemote = service.asBinder();
            }

            public boolean getWallpaperType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_GET_WALLPAPER_TYPE, data, reply, 0);
                    // Rethrows an exception that the service side wrote in place of
                    // writeNoException, before the result int is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Recycled in finally, so both parcels go back to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setWallpaperType(boolean type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type ? 1 : 0);
                    mRemote.transact(TRANSACTION_SET_WALLPAPER_TYPE, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
