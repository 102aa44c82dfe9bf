/*
 * Marshals twenty-three vendor lock calls between a client and the lock settings service over one
 * binder. A client gets a Proxy from Stub.asInterface. Each Proxy method writes the interface
 * token and its arguments, sends a synchronous transaction with its own code, and reads back an
 * exception marker plus, for queries, a result. On the service side, Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the given implementation and writes the
 * reply in the layout the Proxy expects. A change to any argument list or code must be made in the
 * Proxy method, the onTransact case and the declaration together.
 */
package com.android.internal.widget;

import android.content.pm.UserInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The vendor's calls of the lock settings service ("lock_settings"). They share the binder of the
 * base lock settings service: codes from TRANSACTION_BASE on, dispatched by the static
 * Stub.onTransact that the service calls before its base.
 */
public interface ILockSettingsEx {

    /**
     * Holds the codes, the client Proxy and a static dispatcher. It is not itself a Binder, so the
     * service has to call onTransact from its own transaction handling.
     */
    public static class Stub {
        /**
         * Written first by every Proxy call and checked first by every onTransact case. A parcel
         * that starts with another token makes enforceInterface throw SecurityException before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "com.android.internal.widget.ILockSettingsEx";
        /**
         * Codes follow the alphabetical order of the method names from this base, so the last one,
         * setMyFolderPattern, is 10000 + 22 = 10022. Inserting a method in the middle of that
         * order would renumber every later code, and both ends would then have to be rebuilt
         * together.
         */
        static final int TRANSACTION_BASE = 10000;
        static final int TRANSACTION_checkBackupPin = TRANSACTION_BASE + 0;
        static final int TRANSACTION_checkKnockOn = TRANSACTION_BASE + 1;
        static final int TRANSACTION_checkMyFolderKnockCode = TRANSACTION_BASE + 2;
        static final int TRANSACTION_checkMyFolderPassword = TRANSACTION_BASE + 3;
        static final int TRANSACTION_checkMyFolderPattern = TRANSACTION_BASE + 4;
        static final int TRANSACTION_checkPasswordKidsMode = TRANSACTION_BASE + 5;
        static final int TRANSACTION_checkPasswords = TRANSACTION_BASE + 6;
        /**
         * The only call whose reply is a list rather than an int. It is also the only call that
         * sends no user id.
         */
        static final int TRANSACTION_checkPasswordsGetUsers = TRANSACTION_BASE + 7;
        static final int TRANSACTION_checkPasswordsKidsMode = TRANSACTION_BASE + 8;
        static final int TRANSACTION_checkPatternKidsMode = TRANSACTION_BASE + 9;
        static final int TRANSACTION_haveBackupPin = TRANSACTION_BASE + 10;
        static final int TRANSACTION_haveMyFolderKnockCode = TRANSACTION_BASE + 11;
        static final int TRANSACTION_haveMyFolderPassword = TRANSACTION_BASE + 12;
        static final int TRANSACTION_haveMyFolderPattern = TRANSACTION_BASE + 13;
        static final int TRANSACTION_havePasswordKidsMode = TRANSACTION_BASE + 14;
        static final int TRANSACTION_havePatternKidsMode = TRANSACTION_BASE + 15;
        static final int TRANSACTION_setLockBackupPin = TRANSACTION_BASE + 16;
        static final int TRANSACTION_setLockKnockOn = TRANSACTION_BASE + 17;
        static final int TRANSACTION_setLockPasswordKidsMode = TRANSACTION_BASE + 18;
        static final int TRANSACTION_setLockPatternKidsMode = TRANSACTION_BASE + 19;
        static final int TRANSACTION_setMyFolderKnockCode = TRANSACTION_BASE + 20;
        static final int TRANSACTION_setMyFolderPassword = TRANSACTION_BASE + 21;
        /**
         * The highest code, 10022. onTransact's default branch takes anything outside 10000 to
         * 10022.
         */
        static final int TRANSACTION_setMyFolderPattern = TRANSACTION_BASE + 22;

        /**
         * Client side: keeps nothing but the remote binder and turns each call into exactly one
         * transaction.
         */
        private static class Proxy implements ILockSettingsEx {
            private final IBinder mRemote;

            /**
             * Created by asInterface, which rules out a null binder first, so mRemote is never
             * null.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Code 10000. Sends the token, the pin string and the user id. The reply is an
             * exception marker followed by an int.
             */
            @Override
            public boolean checkBackupPin(String pin, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pin);
                    data.writeInt(userId);
                    // Flags 0 makes the call synchronous: transact returns only after the service
                    // has filled reply.
                    mRemote.transact(TRANSACTION_checkBackupPin, data, reply, 0);
                    // Rethrows an exception the service wrote with writeException instead of
                    // writeNoException, and does so before the result int is read.
                    reply.readException();
                    // Any non-zero int counts as true. The service side writes exactly 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    // Recycled in finally, so both parcels return to the pool whether the call
                    // returns or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10001, with the same layout as checkBackupPin: the string, then the user id,
             * and a boolean int back.
             */
            @Override
            public boolean checkKnockOn(String knockOn, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(knockOn);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_checkKnockOn, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10002. Sends the string, then the user id, and reads back a boolean int.
             */
            @Override
            public boolean checkMyFolderKnockCode(String knockCode, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(knockCode);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_checkMyFolderKnockCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10003. Sends the string, then the user id, and reads back a boolean int.
             */
            @Override
            public boolean checkMyFolderPassword(String password, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(password);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_checkMyFolderPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10004. Uses the same two-argument layout as the other MyFolder checks.
             */
            @Override
            public boolean checkMyFolderPattern(String pattern, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pattern);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_checkMyFolderPattern, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10005, one of the three-argument calls: password string, user id, then the
             * lockType string. onTransact reads them back in that order.
             */
            @Override
            public boolean checkPasswordKidsMode(String password, int userId, String lockType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(password);
                    data.writeInt(userId);
                    data.writeString(lockType);
                    mRemote.transact(TRANSACTION_checkPasswordKidsMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10006. Sends the string, then the user id, and reads back a boolean int.
             */
            @Override
            public boolean checkPasswords(String passwords, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(passwords);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_checkPasswords, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10007. Sends only the string. After the exception marker, createTypedArrayList
             * rebuilds each UserInfo through UserInfo.CREATOR. A null list written by the service
             * comes back as null, not as an empty list.
             */
            @Override
            public List<UserInfo> checkPasswordsGetUsers(String passwords) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(passwords);
                    mRemote.transact(TRANSACTION_checkPasswordsGetUsers, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(UserInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10008. It has the same three-argument layout as checkPasswordKidsMode but a
             * different code, so the two reach different service methods.
             */
            @Override
            public boolean checkPasswordsKidsMode(String passwords, int userId, String lockType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(passwords);
                    data.writeInt(userId);
                    data.writeString(lockType);
                    mRemote.transact(TRANSACTION_checkPasswordsKidsMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10009. Sends the pattern string, then the user id, and reads back a boolean
             * int.
             */
            @Override
            public boolean checkPatternKidsMode(String pattern, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pattern);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_checkPatternKidsMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10010, the first of six have calls. Each of them sends only the user id, except
             * havePasswordKidsMode, which adds lockType after it.
             */
            @Override
            public boolean haveBackupPin(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_haveBackupPin, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10011. Sends the user id alone and reads back a boolean int.
             */
            @Override
            public boolean haveMyFolderKnockCode(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_haveMyFolderKnockCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10012. Sends the user id alone and reads back a boolean int.
             */
            @Override
            public boolean haveMyFolderPassword(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_haveMyFolderPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10013. Sends the user id alone and reads back a boolean int.
             */
            @Override
            public boolean haveMyFolderPattern(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_haveMyFolderPattern, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10014. This is the one call that writes the user id before a string. onTransact
             * matches it by reading readInt, then readString.
             */
            @Override
            public boolean havePasswordKidsMode(int userId, String lockType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeString(lockType);
                    mRemote.transact(TRANSACTION_havePasswordKidsMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10015. Sends the user id alone and reads back a boolean int.
             */
            @Override
            public boolean havePatternKidsMode(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_havePatternKidsMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10016, the first of seven setters. They return nothing, yet each still waits
             * for the reply and calls readException, so a failure in the service surfaces here as
             * an exception.
             */
            @Override
            public void setLockBackupPin(String pin, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pin);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_setLockBackupPin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10017. Sends the knock string, then the user id. The reply holds only the
             * exception marker.
             */
            @Override
            public void setLockKnockOn(String knockOn, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(knockOn);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_setLockKnockOn, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10018. Sends password, user id and lockType, in the same order
             * checkPasswordKidsMode uses.
             */
            @Override
            public void setLockPasswordKidsMode(String password, int userId, String lockType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(password);
                    data.writeInt(userId);
                    data.writeString(lockType);
                    mRemote.transact(TRANSACTION_setLockPasswordKidsMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10019. Sends the pattern, then the user id, and gets back only the exception
             * marker.
             */
            @Override
            public void setLockPatternKidsMode(String pattern, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pattern);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_setLockPatternKidsMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10020. Sends the knock code, then the user id, and gets back only the exception
             * marker.
             */
            @Override
            public void setMyFolderKnockCode(String knockCode, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(knockCode);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_setMyFolderKnockCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10021. Sends the password, then the user id, and gets back only the exception
             * marker.
             */
            @Override
            public void setMyFolderPassword(String password, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(password);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_setMyFolderPassword, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10022, the highest code. Sends the pattern, then the user id.
             */
            @Override
            public void setMyFolderPattern(String pattern, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pattern);
                    data.writeInt(userId);
                    mRemote.transact(TRANSACTION_setMyFolderPattern, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. Any other binder gives a new Proxy, with no local-object
         * shortcut, so even a binder in the same process is called through parcels.
         */
        public static ILockSettingsEx asInterface(IBinder binder) {
            return binder == null ? null : new Proxy(binder);
        }

        /** Answers the calls of this interface; a code of another interface is left unhandled. */
        public static boolean onTransact(ILockSettingsEx instance, int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token, reads the arguments in the order the matching Proxy
            // method wrote them, calls the implementation, and then writes writeNoException before
            // any result. An exception thrown by the implementation propagates out of this method
            // with nothing written to reply.
            switch (code) {
                case TRANSACTION_checkBackupPin: {
                    // Throws SecurityException if the parcel does not start with DESCRIPTOR,
                    // before any argument is read or the implementation is called.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.checkBackupPin(data.readString(), data.readInt());
                    reply.writeNoException();
                    // Writes 1 for true and 0 for false; the Proxy's non-zero test turns the int
                    // back into a boolean.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkKnockOn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.checkKnockOn(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkMyFolderKnockCode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.checkMyFolderKnockCode(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkMyFolderPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.checkMyFolderPassword(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkMyFolderPattern: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.checkMyFolderPattern(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkPasswordKidsMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read as string, int, string, because Java evaluates them left
                    // to right. For example, a client call with ("x", 0, "y") reaches the
                    // implementation as exactly those three values.
                    boolean result = instance.checkPasswordKidsMode(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkPasswords: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.checkPasswords(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkPasswordsGetUsers: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UserInfo> result = instance.checkPasswordsGetUsers(data.readString());
                    reply.writeNoException();
                    // writeTypedList writes the list size and then each UserInfo, or -1 for a null
                    // list. The Proxy's createTypedArrayList turns -1 back into null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_checkPasswordsKidsMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.checkPasswordsKidsMode(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkPatternKidsMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.checkPatternKidsMode(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_haveBackupPin: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.haveBackupPin(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_haveMyFolderKnockCode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.haveMyFolderKnockCode(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_haveMyFolderPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.haveMyFolderPassword(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_haveMyFolderPattern: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.haveMyFolderPattern(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_havePasswordKidsMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int before the string, mirroring the havePasswordKidsMode Proxy
                    // method, which writes the user id first.
                    boolean result = instance.havePasswordKidsMode(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_havePatternKidsMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = instance.havePatternKidsMode(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setLockBackupPin: {
                    data.enforceInterface(DESCRIPTOR);
                    // Setter cases write only the exception marker, and the Proxy reads nothing
                    // after it.
                    instance.setLockBackupPin(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLockKnockOn: {
                    data.enforceInterface(DESCRIPTOR);
                    instance.setLockKnockOn(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLockPasswordKidsMode: {
                    data.enforceInterface(DESCRIPTOR);
                    instance.setLockPasswordKidsMode(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLockPatternKidsMode: {
                    data.enforceInterface(DESCRIPTOR);
                    instance.setLockPatternKidsMode(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMyFolderKnockCode: {
                    data.enforceInterface(DESCRIPTOR);
                    instance.setMyFolderKnockCode(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMyFolderPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    instance.setMyFolderPassword(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMyFolderPattern: {
                    data.enforceInterface(DESCRIPTOR);
                    instance.setMyFolderPattern(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Codes such as 9999 or 10023 land here. data is not read and reply is not
                // written, so both parcels are unchanged for whatever handles the code next.
                default:
                    return false;
            }
        }
    }

    /**
     * Every method declares RemoteException because the Proxy form transacts over binder. A
     * service-side implementation receives exactly the values the client wrote.
     */
    boolean checkBackupPin(String pin, int userId) throws RemoteException;

    boolean checkKnockOn(String knockOn, int userId) throws RemoteException;

    boolean checkMyFolderKnockCode(String knockCode, int userId) throws RemoteException;

    boolean checkMyFolderPassword(String password, int userId) throws RemoteException;

    boolean checkMyFolderPattern(String pattern, int userId) throws RemoteException;

    boolean checkPasswordKidsMode(String password, int userId, String lockType) throws RemoteException;

    boolean checkPasswords(String passwords, int userId) throws RemoteException;

    /**
     * The only method returning a list. Through the Proxy, a null list from the service arrives as
     * null.
     */
    List<UserInfo> checkPasswordsGetUsers(String passwords) throws RemoteException;

    boolean checkPasswordsKidsMode(String passwords, int userId, String lockType) throws RemoteException;

    boolean checkPatternKidsMode(String pattern, int userId) throws RemoteException;

    boolean haveBackupPin(int userId) throws RemoteException;

    boolean haveMyFolderKnockCode(int userId) throws RemoteException;

    boolean haveMyFolderPassword(int userId) throws RemoteException;

    boolean haveMyFolderPattern(int userId) throws RemoteException;

    /**
     * The parameter order here fixes the wire order: user id first, then lockType.
     */
    boolean havePasswordKidsMode(int userId, String lockType) throws RemoteException;

    boolean havePatternKidsMode(int userId) throws RemoteException;

    /**
     * The seven set methods return nothing, but their Proxy forms still block until the reply
     * arrives.
     */
    void setLockBackupPin(String pin, int userId) throws RemoteException;

    void setLockKnockOn(String knockOn, int userId) throws RemoteException;

    void setLockPasswordKidsMode(String password, int userId, String lockType) throws RemoteException;

    void setLockPatternKidsMode(String pattern, int userId) throws RemoteException;

    void setMyFolderKnockCode(String knockCode, int userId) throws RemoteException;

    void setMyFolderPassword(String password, int userId) throws RemoteException;

    void setMyFolderPattern(String pattern, int userId) throws RemoteException;
}
