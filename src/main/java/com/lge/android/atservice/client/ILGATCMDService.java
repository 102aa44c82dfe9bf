/*
 * Defines a Binder IPC contract with one call that sends an optional Bundle and gets an optional
 * Bundle back. A caller wraps an IBinder with asInterface, which returns the in-process Stub
 * itself or else a Proxy. The Proxy writes the interface token, a presence flag and the Bundle,
 * and transacts with code 1. The remote Stub's onTransact checks the token, calls request, and
 * replies with the same flag-then-body layout, so both sides must stay in step.
 */
package com.lge.android.atservice.client;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract interface ILGATCMDService
  extends IInterface
{
  public abstract Bundle request(Bundle bundle)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ILGATCMDService
  {
    private static final String DESCRIPTOR = "com.lge.android.atservice.client.ILGATCMDService";
    static final int TRANSACTION_request = 1;
    
    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface in asInterface
      // finds it when the binder lives in the same process.
      attachInterface(this, "com.lge.android.atservice.client.ILGATCMDService");
    }
    
    public static ILGATCMDService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.lge.android.atservice.client.ILGATCMDService");
      if ((iin != null) && ((iin instanceof ILGATCMDService))) {
        return (ILGATCMDService)iin;
      }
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
      case 1: 
        data.enforceInterface("com.lge.android.atservice.client.ILGATCMDService");
        // Reads the int flag that Proxy.request wrote; 0 means null, and then no Bundle body
        // follows.
        Bundle result = request(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        // Written first so that the Proxy's readException sees no error before it reads the result
        // flag.
        reply.writeNoException();
        if (result != null)
        {
          reply.writeInt(1);
          result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      // Answers descriptor queries with the interface name.
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.lge.android.atservice.client.ILGATCMDService");
        return true;
      default: 
        return super.onTransact(code, data, reply, flags);
      }
    }
    
    private static class Proxy
      implements ILGATCMDService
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
        return "com.lge.android.atservice.client.ILGATCMDService";
      }
      
      public Bundle request(Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lge.android.atservice.client.ILGATCMDService");
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 1 must match case 1 in onTransact; flags 0 makes this a blocking call that waits
          // for the reply.
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows any exception the remote side recorded, before the flag is read.
          reply.readException();
          if (reply.readInt() != 0) {
            return Bundle.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          // Parcels taken from obtain are returned in finally, so they are released even when
          // transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
