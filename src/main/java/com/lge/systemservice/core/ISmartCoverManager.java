/*
 * Declares a Binder interface with two calls, one that reports a cover type as an int and one that
 * registers a callback binder with an int id and returns a flag, plus the Stub and Proxy that
 * carry them between processes. Stub.asInterface gives the local object or a Proxy. The Proxy
 * sends the callback as a strong binder and the id, and onTransact turns that binder back into an
 * ISmartCoverCallback before calling registerCallback.
 */
package com.lge.systemservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISmartCoverManager
  extends IInterface
{
  public abstract int getCoverType()
    throws RemoteException;

  public abstract boolean registerCallback(ISmartCoverCallback callback, int id)
    throws RemoteException;

  public static abstract class Stub extends Binder
  implements ISmartCoverManager
{
  private static final String DESCRIPTOR = "com.lge.systemservice.core.ISmartCoverManager";
  /**
   * These codes must match the literals used in transact and in the switch cases.
   */
  static final int TRANSACTION_getCoverType = 2;
  static final int TRANSACTION_registerCallback = 1;

  public Stub()
  {
    attachInterface(this, "com.lge.systemservice.core.ISmartCoverManager");
  }

  /**
   * A null binder gives null, a local implementation is returned directly, and any other binder is
   * wrapped in a Proxy.
   */
  public static ISmartCoverManager asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iin = binder.queryLocalInterface("com.lge.systemservice.core.ISmartCoverManager");
    if ((iin != null) && ((iin instanceof ISmartCoverManager)))
      return (ISmartCoverManager)iin;
    return new Proxy(binder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    case INTERFACE_TRANSACTION:
      reply.writeString("com.lge.systemservice.core.ISmartCoverManager");
      return true;
    case 1:
      data.enforceInterface("com.lge.systemservice.core.ISmartCoverManager");
      // The binder is read before the id, matching the Proxy's write order.
      boolean registered = registerCallback(ISmartCoverCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
      reply.writeNoException();
      reply.writeInt(registered ? 1 : 0);
      return true;
    case 2:
      data.enforceInterface("com.lge.systemservice.core.ISmartCoverManager");
      int coverType = getCoverType();
      reply.writeNoException();
      // The cover type goes back as a raw int after the no-exception header.
      reply.writeInt(coverType);
      return true;
    }
  }

  /**
   * Client-side implementation whose calls each block in transact on the remote binder and decode
   * its reply.
   */
  private static class Proxy
    implements ISmartCoverManager
  {
    private IBinder mRemote;

    Proxy(IBinder remote)
    {
      this.mRemote = remote;
    }

    public IBinder asBinder()
    {
      return this.mRemote;
    }

    public int getCoverType()
      throws RemoteException
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.ISmartCoverManager");
        this.mRemote.transact(2, data, reply, 0);
        reply.readException();
        int coverType = reply.readInt();
        return coverType;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }

    public String getInterfaceDescriptor()
    {
      return "com.lge.systemservice.core.ISmartCoverManager";
    }

    public boolean registerCallback(ISmartCoverCallback callback, int id)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.ISmartCoverManager");
        // A null callback is written as a null binder rather than causing a NullPointerException
        // on this side.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        data.writeInt(id);
        this.mRemote.transact(1, data, reply, 0);
        reply.readException();
        int status = reply.readInt();
        // Any nonzero reply counts as a successful registration.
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
