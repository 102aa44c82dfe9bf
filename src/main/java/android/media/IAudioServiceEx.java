/*
 * Hand-written binder interface for extra audio service calls. Stub.Proxy turns each call into a
 * transaction on the standard audio service's binder. It writes the IAudioService descriptor and
 * the arguments into a Parcel, sends a transaction code, then reads any remote exception before
 * the result. onTransasct is the receiving side: it checks the descriptor, reads arguments in the
 * same order and writes a no-exception marker followed by the result, so both sides must keep
 * codes and field order in step.
 */
package android.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IAudioServiceEx {

    public static class Stub {
        /**
         * The extended calls reuse the standard audio service descriptor, so interface tokens
         * written here pass enforceInterface on a server checking that name.
         */
        private static final String DESCRIPTOR = "android.media.IAudioService";
        /**
         * Each code must match a case in onTransasct. The other five codes run from 10000 to
         * 10004.
         */
        static final int TRANSACTION_GETACTIVESTREAMTYPE = 1005;
        static final int TRANSACTION_GETPLAYERLIST = 10004;
        static final int TRANSACTION_GETPLAYERPLAYBACKSTATE = 10003;
        static final int TRANSACTION_SETSTREAMVOLUMEALL = 10002;
        static final int TRANSACTION_isSpeakerOnForMedia = 10000;
        static final int TRANSACTION_setSpeakerOnForMedia = 10001;

	private static class Proxy implements IAudioServiceEx {
		private final IBinder mRemote;

		public Proxy(IAudioService remote) {
		    // Transactions go to the same binder object as the standard audio service, not to a
		    // separate one.
		    mRemote = remote.asBinder();
		}

		@Override
		public int getActiveStreamType(int suggestedStreamType) throws RemoteException {
		    Parcel data = Parcel.obtain();
		    Parcel reply = Parcel.obtain();
		    try {
		        data.writeInterfaceToken(DESCRIPTOR);
		        data.writeInt(suggestedStreamType);
		        // Flags 0 makes a two-way call that blocks until the reply Parcel is filled.
		        mRemote.transact(TRANSACTION_GETACTIVESTREAMTYPE, data, reply, 0);
		        // Rethrows an exception reported by the remote side before the reply is read, so a
		        // failed call never returns a value.
		        reply.readException();
		        int result = reply.readInt();
		        return result;
		    } finally {
		        reply.recycle();
		        data.recycle();
		    }
		}

		@Override
		public List<String> getPlayerList() throws RemoteException {
		    Parcel data = Parcel.obtain();
		    Parcel reply = Parcel.obtain();
		    // The list is created before the call and filled by readStringList. A transact or
		    // remote failure propagates instead of returning it.
		    List<String> result = new ArrayList<String>();
		    try {
		        data.writeInterfaceToken(DESCRIPTOR);
		        mRemote.transact(TRANSACTION_GETPLAYERLIST, data, reply, 0);
		        reply.readException();
		        reply.readStringList(result);
		    } finally {
		        reply.recycle();
		        data.recycle();
		    }
		    return result;
		}

		@Override
		public List<String> getPlayerPlayBackState() throws RemoteException {
		    Parcel data = Parcel.obtain();
		    Parcel reply = Parcel.obtain();
		    List<String> result = new ArrayList<String>();
		    try {
		        data.writeInterfaceToken(DESCRIPTOR);
		        mRemote.transact(TRANSACTION_GETPLAYERPLAYBACKSTATE, data, reply, 0);
		        reply.readException();
		        reply.readStringList(result);
		    } finally {
		        reply.recycle();
		        data.recycle();
		    }
		    return result;
		}

		@Override
		public boolean isSpeakerOnForMedia() throws RemoteException {
		    Parcel data = Parcel.obtain();
		    Parcel reply = Parcel.obtain();
		    try {
		        data.writeInterfaceToken(DESCRIPTOR);
		        mRemote.transact(TRANSACTION_isSpeakerOnForMedia, data, reply, 0);
		        reply.readException();
		        // Any non-zero int reads as true, matching the 1 or 0 the server side writes.
		        boolean result = reply.readInt() != 0;
		        return result;
		    } finally {
		        reply.recycle();
		        data.recycle();
		    }
		}

		@Override
		public void setSpeakerOnForMedia(boolean enable) throws RemoteException {
		    int i = 0;
		    Parcel data = Parcel.obtain();
		    Parcel reply = Parcel.obtain();
		    try {
		        data.writeInterfaceToken(DESCRIPTOR);
		        // Booleans travel as int 1 or 0.
		        if (enable) {
		            i = 1;
		        }
		        data.writeInt(i);
		        mRemote.transact(TRANSACTION_setSpeakerOnForMedia, data, reply, 0);
		        reply.readException();
		    } finally {
		        reply.recycle();
		        data.recycle();
		    }
		}

		@Override
		public void setStreamVolumeAll(int streamType, int index, int flags) throws RemoteException {
		    Parcel data = Parcel.obtain();
		    Parcel reply = Parcel.obtain();
		    try {
		        data.writeInterfaceToken(DESCRIPTOR);
		        data.writeInt(streamType);
		        data.writeInt(index);
		        data.writeInt(flags);
		        mRemote.transact(TRANSACTION_SETSTREAMVOLUMEALL, data, reply, 0);
		        reply.readException();
		    } finally {
		        reply.recycle();
		        data.recycle();
		    }
		}
	}

        public static IAudioServiceEx asInterface(IAudioService binder) {
            // Always wraps the binder in a new Proxy, even within the same process, so every call
            // goes through Parcels and transact.
            return new Proxy(binder);
        }

        public static IAudioServiceEx asInterface(IBinder binder) {
            // A null binder gives a null IAudioService here, and the Proxy constructor then throws
            // NullPointerException, which AudioManagerEx.getServiceEx catches.
            return asInterface(IAudioService.Stub.asInterface(binder));
        }

        /**
         * Returns false for codes it does not handle. A RemoteException from the instance
         * propagates before any reply is written.
         */
        public static boolean onTransasct(IAudioServiceEx instance, int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean isOK = true;
            List<String> mStringList;
            switch (code) {
                case TRANSACTION_isSpeakerOnForMedia:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = instance.isSpeakerOnForMedia();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    break;
                case TRANSACTION_setSpeakerOnForMedia:
                    data.enforceInterface(DESCRIPTOR);
                    instance.setSpeakerOnForMedia(data.readInt() == 0 ? false : true);
                    reply.writeNoException();
                    break;
                // setSpeakerOnForMedia+1, +2 and +3 are 10002, 10003 and 10004, the same values as
                // TRANSACTION_SETSTREAMVOLUMEALL, TRANSACTION_GETPLAYERPLAYBACKSTATE and
                // TRANSACTION_GETPLAYERLIST.
                case TRANSACTION_setSpeakerOnForMedia+1:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three ints are read as
                    // streamType, index and flags, the order in which the proxy writes them.
                    instance.setStreamVolumeAll(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_setSpeakerOnForMedia+2:
                    data.enforceInterface(DESCRIPTOR);
                    mStringList = instance.getPlayerPlayBackState();
                    reply.writeNoException();
                    // The list is written after the no-exception marker, so the proxy's
                    // readException comes before its readStringList.
                    reply.writeStringList(mStringList);
                    break;
                case TRANSACTION_setSpeakerOnForMedia+3:
                    data.enforceInterface(DESCRIPTOR);
                    mStringList = instance.getPlayerList();
                    reply.writeNoException();
                    reply.writeStringList(mStringList);
                    break;
                case TRANSACTION_GETACTIVESTREAMTYPE:
                    data.enforceInterface(DESCRIPTOR);
                    int _result1 = instance.getActiveStreamType(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result1);
                    break;
                default:
                    isOK = false;
            }
            return isOK;
        }
    }

    /**
     * The argument is the suggested stream type, sent as a single int.
     */
    int getActiveStreamType(int i) throws RemoteException;

    List<String> getPlayerList() throws RemoteException;

    List<String> getPlayerPlayBackState() throws RemoteException;

    boolean isSpeakerOnForMedia() throws RemoteException;

    void setSpeakerOnForMedia(boolean z) throws RemoteException;

    void setStreamVolumeAll(int i, int i2, int i3) throws RemoteException;
}
