/*
 * Declares a Binder interface whose calls add and remove package names singly or as arrays, return
 * the added names, enter and exit with an int mode, and report an int state, together with the
 * Stub and Proxy that carry those calls between processes. A caller gets an instance through
 * Stub.asInterface, which gives a Proxy when the binder lives in another process. The Proxy writes
 * the interface token and the arguments into a Parcel and sends them under a numeric code. On the
 * other side Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * abstract method and writes a no-exception header and then the result. Both sides must agree on
 * every code and on the argument order, and booleans travel as an int.
 */
package com.lge.systemservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IMyFolderManager
  extends IInterface
{
  public abstract boolean addPackageListToMyFolder(String[] packageNames)
    throws RemoteException;

  public abstract boolean addPackageToMyFolder(String packageName)
    throws RemoteException;

  public abstract void enterMyFolder(int mode)
    throws RemoteException;

  public abstract void exitMyFolder(int mode)
    throws RemoteException;

  public abstract String[] getAddedPackageList()
    throws RemoteException;

  public abstract int getState()
    throws RemoteException;

  public abstract boolean removePackageFromMyFolder(String packageName)
    throws RemoteException;

  public abstract boolean removePackageListFromMyFolder(String[] packageNames)
    throws RemoteException;

  public static abstract class Stub extends Binder
  implements IMyFolderManager
{
  /**
   * Token that every Proxy call writes first and onTransact checks; the same literal is repeated
   * in each method, so every copy must change together.
   */
  private static final String DESCRIPTOR = "com.lge.systemservice.core.IMyFolderManager";
  /**
   * Transaction codes; onTransact and Proxy use the bare numbers, so each constant must match its
   * literal, e.g. addPackageToMyFolder is 4 both in the proxy's transact call and in case 4.
   */
  static final int TRANSACTION_addPackageListToMyFolder = 5;
  static final int TRANSACTION_addPackageToMyFolder = 4;
  static final int TRANSACTION_enterMyFolder = 1;
  static final int TRANSACTION_exitMyFolder = 2;
  static final int TRANSACTION_getAddedPackageList = 8;
  static final int TRANSACTION_getState = 3;
  static final int TRANSACTION_removePackageFromMyFolder = 6;
  static final int TRANSACTION_removePackageListFromMyFolder = 7;

  public Stub()
  {
    // Registering this object under the descriptor lets queryLocalInterface find it in the same
    // process, so asInterface returns it directly instead of a Proxy.
    attachInterface(this, "com.lge.systemservice.core.IMyFolderManager");
  }

  /**
   * A null binder yields null; a local binder that implements the interface is returned as is, so
   * calls are plain method calls; anything else is wrapped in a Proxy.
   */
  public static IMyFolderManager asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iin = binder.queryLocalInterface("com.lge.systemservice.core.IMyFolderManager");
    if ((iin != null) && ((iin instanceof IMyFolderManager)))
      return (IMyFolderManager)iin;
    return new Proxy(binder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  /**
   * Dispatches on the transaction code and returns true once a code is handled; codes other than 1
   * to 8 and the interface query fall through to Binder.
   */
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    case INTERFACE_TRANSACTION:
      // Answers the interface query with the descriptor, so a client can learn which interface
      // this binder serves.
      reply.writeString("com.lge.systemservice.core.IMyFolderManager");
      return true;
    case 1:
      // enforceInterface throws SecurityException when the token written by the caller names
      // another interface, so no argument is read for a wrong interface.
      data.enforceInterface("com.lge.systemservice.core.IMyFolderManager");
      enterMyFolder(data.readInt());
      // The header must precede the result because the Proxy calls readException before it reads
      // any value.
      reply.writeNoException();
      return true;
    case 2:
      data.enforceInterface("com.lge.systemservice.core.IMyFolderManager");
      exitMyFolder(data.readInt());
      reply.writeNoException();
      return true;
    case 3:
      data.enforceInterface("com.lge.systemservice.core.IMyFolderManager");
      int state = getState();
      reply.writeNoException();
      reply.writeInt(state);
      return true;
    case 4:
      data.enforceInterface("com.lge.systemservice.core.IMyFolderManager");
      boolean added = addPackageToMyFolder(data.readString());
      reply.writeNoException();
      // The boolean is sent as 1 or 0; the Proxy treats any nonzero int as true.
      reply.writeInt(added ? 1 : 0);
      return true;
    case 5:
      data.enforceInterface("com.lge.systemservice.core.IMyFolderManager");
      // createStringArray reads the length-prefixed array that the Proxy wrote with
      // writeStringArray.
      boolean listAdded = addPackageListToMyFolder(data.createStringArray());
      reply.writeNoException();
      reply.writeInt(listAdded ? 1 : 0);
      return true;
    case 6:
      data.enforceInterface("com.lge.systemservice.core.IMyFolderManager");
      boolean removed = removePackageFromMyFolder(data.readString());
      reply.writeNoException();
      reply.writeInt(removed ? 1 : 0);
      return true;
    case 7:
      data.enforceInterface("com.lge.systemservice.core.IMyFolderManager");
      boolean listRemoved = removePackageListFromMyFolder(data.createStringArray());
      reply.writeNoException();
      reply.writeInt(listRemoved ? 1 : 0);
      return true;
    case 8:
      data.enforceInterface("com.lge.systemservice.core.IMyFolderManager");
      String[] packageList = getAddedPackageList();
      reply.writeNoException();
      reply.writeStringArray(packageList);
      return true;
    }
  }

  /**
   * Client-side implementation bound to one remote binder; each call fills a fresh request Parcel,
   * blocks in transact and decodes the reply.
   */
  private static class Proxy
    implements IMyFolderManager
  {
    private IBinder mRemote;

    Proxy(IBinder remote)
    {
      this.mRemote = remote;
    }

    public boolean addPackageListToMyFolder(String[] packageNames)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.IMyFolderManager");
        data.writeStringArray(packageNames);
        // Flags 0 make this a two-way call that waits for the reply, not a oneway call.
        this.mRemote.transact(5, data, reply, 0);
        // Rethrows on this side an exception that the service wrote into the reply, before the int
        // result is read.
        reply.readException();
        int status = reply.readInt();
        if (status != 0)
          result = true;
        return result;
      }
      finally
      {
        // Both Parcels go back to the pool even when transact or readException throws; neither may
        // be touched after this.
        reply.recycle();
        data.recycle();
      }
    }

    public boolean addPackageToMyFolder(String packageName)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.IMyFolderManager");
        data.writeString(packageName);
        this.mRemote.transact(4, data, reply, 0);
        reply.readException();
        int status = reply.readInt();
        if (status != 0)
          result = true;
        return result;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }

    public IBinder asBinder()
    {
      // Returns the wrapped remote binder, not the Proxy itself.
      return this.mRemote;
    }

    public void enterMyFolder(int mode)
      throws RemoteException
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.IMyFolderManager");
        data.writeInt(mode);
        this.mRemote.transact(1, data, reply, 0);
        reply.readException();
        // Even with no return value the call waits for the reply and checks it for a thrown
        // exception.
        return;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }

    public void exitMyFolder(int mode)
      throws RemoteException
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.IMyFolderManager");
        data.writeInt(mode);
        this.mRemote.transact(2, data, reply, 0);
        reply.readException();
        return;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }

    public String[] getAddedPackageList()
      throws RemoteException
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.IMyFolderManager");
        this.mRemote.transact(8, data, reply, 0);
        reply.readException();
        // Reads the array the service wrote with writeStringArray, so a null list from the service
        // arrives here as null.
        String[] packageList = reply.createStringArray();
        return packageList;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }

    public String getInterfaceDescriptor()
    {
      return "com.lge.systemservice.core.IMyFolderManager";
    }

    public int getState()
      throws RemoteException
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.IMyFolderManager");
        this.mRemote.transact(3, data, reply, 0);
        reply.readException();
        // The state is passed through as a raw int with no mapping on this side.
        int state = reply.readInt();
        return state;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }

    public boolean removePackageFromMyFolder(String packageName)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.IMyFolderManager");
        data.writeString(packageName);
        this.mRemote.transact(6, data, reply, 0);
        reply.readException();
        int status = reply.readInt();
        if (status != 0)
          result = true;
        return result;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }

    public boolean removePackageListFromMyFolder(String[] packageNames)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.IMyFolderManager");
        data.writeStringArray(packageNames);
        this.mRemote.transact(7, data, reply, 0);
        reply.readException();
        int status = reply.readInt();
        if (status != 0)
          result = true;
        return result;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }
  }
}
}
