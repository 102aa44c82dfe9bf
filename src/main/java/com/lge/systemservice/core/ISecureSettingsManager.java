/*
 * Declares a Binder interface with four calls that each send a setting name, a typed value and a
 * user id and get back a success flag, plus the Stub and Proxy that carry them between processes.
 * Stub.asInterface returns the local object in the same process and a Proxy otherwise. The Proxy
 * writes the interface token, the name, the value and the user id in that order and sends them
 * under code 1 to 4. Stub.onTransact reads them back in the same order, calls the matching put
 * method, and replies with a no-exception header and the result as 1 or 0.
 */
package com.lge.systemservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISecureSettingsManager
  extends IInterface
{
  public abstract boolean putFloat(String name, float value, int userId)
    throws RemoteException;

  public abstract boolean putInt(String name, int value, int userId)
    throws RemoteException;

  public abstract boolean putLong(String name, long value, int userId)
    throws RemoteException;

  public abstract boolean putString(String name, String value, int userId)
    throws RemoteException;

  public static abstract class Stub extends Binder
  implements ISecureSettingsManager
{
  /**
   * The Proxy and onTransact repeat this literal instead of using the constant, so every copy must
   * stay equal.
   */
  private static final String DESCRIPTOR = "com.lge.systemservice.core.ISecureSettingsManager";
  /**
   * The code numbers must equal the literals used in transact and in the switch cases, e.g.
   * putLong is 3 on both sides.
   */
  static final int TRANSACTION_putFloat = 1;
  static final int TRANSACTION_putInt = 2;
  static final int TRANSACTION_putLong = 3;
  static final int TRANSACTION_putString = 4;

  public Stub()
  {
    // Attaching this object lets asInterface in the same process skip the Proxy.
    attachInterface(this, "com.lge.systemservice.core.ISecureSettingsManager");
  }

  /**
   * A null binder gives null, a local implementation is returned directly, and any other binder is
   * wrapped in a Proxy.
   */
  public static ISecureSettingsManager asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iin = binder.queryLocalInterface("com.lge.systemservice.core.ISecureSettingsManager");
    if ((iin != null) && ((iin instanceof ISecureSettingsManager)))
      return (ISecureSettingsManager)iin;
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
    // Replies to the interface query with the descriptor.
    case INTERFACE_TRANSACTION:
      reply.writeString("com.lge.systemservice.core.ISecureSettingsManager");
      return true;
    case 1:
      data.enforceInterface("com.lge.systemservice.core.ISecureSettingsManager");
      // Java evaluates the arguments left to right, so the reads run name, value, userId, the same
      // order in which the Proxy wrote them; reordering them would misread the Parcel.
      boolean floatResult = putFloat(data.readString(), data.readFloat(), data.readInt());
      reply.writeNoException();
      reply.writeInt(floatResult ? 1 : 0);
      return true;
    case 2:
      data.enforceInterface("com.lge.systemservice.core.ISecureSettingsManager");
      boolean intResult = putInt(data.readString(), data.readInt(), data.readInt());
      reply.writeNoException();
      reply.writeInt(intResult ? 1 : 0);
      return true;
    case 3:
      data.enforceInterface("com.lge.systemservice.core.ISecureSettingsManager");
      // readLong takes the eight bytes that writeLong put in, so the userId int read next lines
      // up.
      boolean longResult = putLong(data.readString(), data.readLong(), data.readInt());
      reply.writeNoException();
      reply.writeInt(longResult ? 1 : 0);
      return true;
    case 4:
      data.enforceInterface("com.lge.systemservice.core.ISecureSettingsManager");
      // Both strings are read in the order they were written: first the name, then the value.
      boolean stringResult = putString(data.readString(), data.readString(), data.readInt());
      reply.writeNoException();
      reply.writeInt(stringResult ? 1 : 0);
      return true;
    }
  }

  /**
   * Client-side implementation that turns each put call into one blocking transaction on the
   * remote binder.
   */
  private static class Proxy
    implements ISecureSettingsManager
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
      return "com.lge.systemservice.core.ISecureSettingsManager";
    }

    public boolean putFloat(String name, float value, int userId)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.ISecureSettingsManager");
        data.writeString(name);
        data.writeFloat(value);
        data.writeInt(userId);
        // Flags 0 make the call wait for the reply; readException then rethrows any exception the
        // service reported before the flag is read.
        this.mRemote.transact(1, data, reply, 0);
        reply.readException();
        int status = reply.readInt();
        // Any nonzero reply counts as success; the Stub sends 1 for true and 0 for false.
        if (status != 0)
          result = true;
        return result;
      }
      finally
      {
        // The Parcels are returned to the pool in all cases, including when transact throws.
        reply.recycle();
        data.recycle();
      }
    }

    public boolean putInt(String name, int value, int userId)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.ISecureSettingsManager");
        data.writeString(name);
        data.writeInt(value);
        data.writeInt(userId);
        this.mRemote.transact(2, data, reply, 0);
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

    public boolean putLong(String name, long value, int userId)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.ISecureSettingsManager");
        data.writeString(name);
        data.writeLong(value);
        data.writeInt(userId);
        this.mRemote.transact(3, data, reply, 0);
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

    public boolean putString(String name, String value, int userId)
      throws RemoteException
    {
      boolean result = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.lge.systemservice.core.ISecureSettingsManager");
        data.writeString(name);
        data.writeString(value);
        data.writeInt(userId);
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
  }
}
}
