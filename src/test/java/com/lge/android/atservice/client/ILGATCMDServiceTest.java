/*
 * Checks that the service's Stub and its Proxy carry a Bundle request and reply across a binder.
 * Calling asInterface on the local stub returns the stub itself. Wrapping the stub in another
 * Binder forces the proxy path, so the Bundle is written to and read from parcels. A null request
 * is also checked to come back as null.
 */
package com.lge.android.atservice.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ILGATCMDServiceTest {

    @Test
    public void carriesARequestBundleThroughProxyAndStub() throws RemoteException {
        ILGATCMDService.Stub service = new ILGATCMDService.Stub() {
            public Bundle request(Bundle in) {
                if (in == null) return null;
                Bundle out = new Bundle();
                out.putString("echo", in.getString("cmd"));
                return out;
            }
        };
        assertTrue(ILGATCMDService.Stub.asInterface(service) == service);
        // This Binder is not the stub, so asInterface gives a proxy; forwarding onTransact to the
        // stub's transact sends each call through parcel marshalling both ways.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        ILGATCMDService client = ILGATCMDService.Stub.asInterface(remote);
        Bundle cmd = new Bundle();
        cmd.putString("cmd", "AT+CGSN");
        assertEquals("AT+CGSN", client.request(cmd).getString("echo"));
        assertNull(client.request(null));
    }
}
