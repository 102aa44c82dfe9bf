/*
 * Declares a Binder interface with one call that sends a path string and an int option and returns
 * a flag, plus the Stub and Proxy that carry it between processes. The Proxy writes the token, the
 * path and the option and sends them as transaction 1; onTransact checks the token, reads them in
 * the same order, calls requestMediaScanFile and replies with a no-exception header and 1 or 0.
 */
package com.lge.systemservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IWatchNetStorageManager
  extends IInterface
{
  public abstract boolean requestMediaScanFile(String path, int option)
    throws RemoteException;

  public static abstract class Stub extends Binder
  implements IWatchNetStorageManager
{
  private static final String DESCRIPTOR = "com.lge.systemservice.core.IWatchNetStorageManager";
  /**
   * Must equal the code 1 used by the Proxy's transact call and by the switch case.
   */
  static final int TRANSACTION_requestMediaScanFile = 1;

  public Stub()
  {
    attachInterface(this, "com.lge.systemservice.core.IWatchNetStorageManager");
  }

  /**
   * A null binder gives null, a local implementation is returned directly, and any other binder is
   * wrapped in a Proxy.
   */
  public static IWatchNetStorageManager asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iin = binder.queryLocalInterface("com.lge.systemservice.core.IWatchNetStorageManager");
    if ((iin != null) && ((iin instanceof IWatchNetStorageManager)))
      return (IWatchNetStorageManager)iin;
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
      reply.writeString("com.lge.systemservice.core.IWatchNetStorageManager");
      return true;
    case 1:
      data.enforceInterface("com.lge.systemservice.core.IWatchNetStorageManager");
      // The path is read before the option, matching the order in which the Proxy wrote them.
      boolean requested = requestMediaScanFile(data.readString(), data.readInt());
      reply.writeNoException();
      reply.writeInt(requested ? 1 : 0);
      return true;
    }
  }

  private static class Proxy
    implements IWatchNetStorageManager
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

    public String getInterfaceDescriptor()
    {
      return "com.lge.systemservice.core.IWatchNetStorageManager";
    }

    /**
     * Blocks until the service replies; an exception it reported is rethrown by readException
     * before the flag is read.
     */
    public boolean requestMediaScanFile(String path, int option)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.IWatchNetStorageManager");
        data.writeString(path);
        data.writeInt(option);
        this.mRemote.transact(1, data, reply, 0);
        reply.readException();
        int status = reply.readInt();
        // Any nonzero reply means true; the Stub sends 1 for true.
        if (status != 0)
          result = true;
        return result;
      }
      finally
      {
        // Both Parcels go back to the pool even if the transaction throws.
        reply.recycle();
        data.recycle();
      }
    }
  }
}
}
