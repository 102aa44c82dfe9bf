/*
 * Defines a Binder call contract with two methods, each sending a package-name string and getting
 * back a boolean. Stub runs on the receiving side: onTransact checks the interface token, reads
 * the string and dispatches code 1 to activityStarting and code 2 to activityResuming. asInterface
 * gives callers the local object when the binder lives in this process, and otherwise a Proxy that
 * writes the same token and string, sends the matching code and reads back an int. Stub and Proxy
 * must agree on codes, token and the 1/0 boolean encoding, so they change together.
 */
package com.android.server.am;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IActivityTrigger extends IInterface
{
    public static abstract class Stub extends Binder implements IActivityTrigger
    {
        private static final String DESCRIPTOR = "com.android.server.am.IActivityTrigger";
        /**
         * Proxy passes these codes as literals (1 and 2) and onTransact matches them as literals,
         * so a change here must be made in all three places.
         */
        static final int TRANSACTION_activityResuming = 2;
        static final int TRANSACTION_activityStarting = 1;

        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface on the same
            // binder return it, which is how asInterface avoids a proxy for in-process callers.
            this.attachInterface(this, "com.android.server.am.IActivityTrigger");
        }

        /**
         * A null binder yields null. A binder that returns a matching local object is cast
         * directly. Any other binder is wrapped in a new Proxy.
         */
        public static IActivityTrigger asInterface(
                IBinder binder)
        {
            IActivityTrigger trigger;
            if (binder == null) {
                trigger = null;
            } else {
                IInterface iin = binder.queryLocalInterface("com.android.server.am.IActivityTrigger");
                if ((iin != null) && ((iin instanceof IActivityTrigger))) {
                    trigger = ((IActivityTrigger) iin);
                } else {
                    trigger = new Proxy(binder);
                }
            }
            return trigger;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            boolean handled;
            switch (code) {
                case 1:
                    // enforceInterface throws if the caller's token does not match, so a call
                    // meant for another interface never reaches activityStarting.
                    data.enforceInterface("com.android.server.am.IActivityTrigger");
                    boolean startingResult = this.activityStarting(data.readString());
                    // The no-exception header must precede the result, because the proxy calls
                    // readException before readInt and would misread the reply otherwise.
                    reply.writeNoException();
                    int startingValue;
                    if (startingResult) {
                        startingValue = 1;
                    } else {
                        startingValue = 0;
                    }
                    reply.writeInt(startingValue);
                    handled = true;
                    break;
                case 2:
                    data.enforceInterface("com.android.server.am.IActivityTrigger");
                    boolean resumingResult = this.activityResuming(data.readString());
                    reply.writeNoException();
                    int resumingValue;
                    if (resumingResult) {
                        resumingValue = 1;
                    } else {
                        resumingValue = 0;
                    }
                    reply.writeInt(resumingValue);
                    handled = true;
                    break;
                // Answers descriptor queries; the default case hands other codes to Binder, which
                // returns false for codes it does not know.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.android.server.am.IActivityTrigger");
                    handled = true;
                    break;
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }

        private static class Proxy implements IActivityTrigger
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public boolean activityResuming(String packageName)
                    throws RemoteException
            {
                // Parcels come from a shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.server.am.IActivityTrigger");
                    data.writeString(packageName);
                    // Flags 0 make this a two-way call that blocks until the reply parcel is
                    // filled.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, which matches the stub writing 1 for true
                    // and 0 for false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean activityStarting(String packageName)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.server.am.IActivityTrigger");
                    data.writeString(packageName);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.android.server.am.IActivityTrigger";
            }
        }
    }

    boolean activityResuming(String packageName)
            throws RemoteException;


    boolean activityStarting(String packageName)
            throws RemoteException;
}
