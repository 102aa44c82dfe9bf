/*
 * Gives callers one shared handle to a vendor NFC binder service registered as "nfcvendor", and
 * looks it up only when the system property lge.nfc.vendor reads "brcm". get() looks up the
 * service under the class lock, caches the binder proxy in a static field and creates the single
 * instance once. Each later get() looks the service up again and replaces the cached proxy if the
 * lookup succeeds. Every instance method forwards one call to that shared proxy. A missing proxy
 * or a RemoteException is logged and becomes false, so callers cannot tell a failed call from a
 * service that answered false.
 */
package com.lge.nfcaddon;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class NfcAdapterBrcm {
    private static final boolean DBG = true;
    private static final String TAG = "NfcBrcm";

    private static INfcAdapterBrcm sService;
    private static NfcAdapterBrcm sSingleton;

    /**
     * Number of lookup attempts made on each get(); the attempts run back to back with no delay
     * between them.
     */
    private static final int CHECK_LOOP_MAX_COUNT = 2;

    private NfcAdapterBrcm() {
    }

    /**
     * Throws UnsupportedOperationException before any lookup if the adapter has no context. The
     * lookup runs on every call, even when the instance already exists, so a service that
     * registers late can still be picked up by a later call.
     */
    public static NfcAdapterBrcm get(NfcAdapter adapter) {
        if (DBG) Log.d(TAG, "get()");

        Context context = adapter.getContext();

        if (context == null) {
            throw new UnsupportedOperationException("You must pass a context to your NfcAdapter to use the NFC AdapterBrcm APIs");
        }

        synchronized (NfcAdapterBrcm.class) {
            // When both lookup attempts fail, sService keeps whatever proxy an earlier call
            // stored, because initServivce assigns it only on success.
            initServivce(adapter);

            if (sSingleton == null) {
                try {
                    sSingleton = new NfcAdapterBrcm();
                } finally {
                    // The constructor is empty, so this reset only runs if construction throws;
                    // the exception still propagates after the cached proxy is cleared.
                    if (sSingleton == null) {
                        sService = null;
                    }
                }
            }
        }
        return sSingleton;
    }

    private static INfcAdapterBrcm getNfcAdapterBrcmInterface() {
        INfcAdapterBrcm service = null;
        String vendor = SystemProperties.get("lge.nfc.vendor");

        // For any vendor value other than "brcm", including an unset property, this returns null
        // without asking ServiceManager, and every forwarding method then returns false.
        if (vendor.equals("brcm")) {
            IBinder b = ServiceManager.getService("nfcvendor");
            if (b != null) {
                service = INfcAdapterBrcm.Stub.asInterface(b);
            } else {
                Log.e(TAG, "nfcbrcm binder null!!");
            }
        }

        return service;
    }

    private static void initServivce(NfcAdapter adapter) {
        if (DBG) Log.d(TAG, "initServivce()");

        // Stops at the first non-null proxy; when both attempts fail, the error is logged twice.
        for (int count = 0; count < CHECK_LOOP_MAX_COUNT; count++) {
            INfcAdapterBrcm service = getNfcAdapterBrcmInterface();
            if (service != null) {
                if (DBG) Log.d(TAG, "[initServivce] get INfcAdapterBrcm service instance.");
                sService = service;
                break;
            } else {
                Log.e(TAG, "[initServivce] service is null...");
            }
        }
    }

    /**
     * disable, enable, start and stop follow the same pattern: false means that no proxy was
     * cached, that the remote call threw RemoteException, or that the service itself returned
     * false.
     */
    public boolean config(int config, int value) {
        if (DBG) Log.d(TAG, "config()");

        boolean success = false;

        if (sService == null) {
            Log.e(TAG, "NFC Brcm sServie is null ...");
        } else {
            try {
            success = sService.config(config, value);
            } catch (RemoteException e) {
                Log.e(TAG, "NFC brcm sServie is null ...");
            }
        }
        return success;
    }

    public boolean disable() {
        if (DBG) Log.d(TAG, "disable()");

        boolean success = false;

        if (sService == null) {
            Log.e(TAG, "NFC Brcm sServie is null ...");
        } else {
            try {
            success = sService.disable();
            } catch (RemoteException e) {
                Log.e(TAG, "NFC brcm sServie is null ...");
            }
        }
        return success;
    }

    public boolean enable(boolean brcm) {
        if (DBG) Log.d(TAG, "enable()");

        boolean success = false;

        if (sService == null) {
            Log.e(TAG, "NFC Brcm sServie is null ...");
        } else {
            try {
            success = sService.enable(brcm);
            } catch (RemoteException e) {
                Log.e(TAG, "NFC brcm sServie is null ...");
            }
        }
        return success;
    }

    public boolean start(int type, byte[] data) {
        if (DBG) Log.d(TAG, "start()");

        boolean success = false;

        if (sService == null) {
            Log.e(TAG, "NFC Brcm sServie is null ...");
        } else {
            try {
            success = sService.start(type, data);
            } catch (RemoteException e) {
                Log.e(TAG, "NFC brcm sServie is null ...");
            }
        }
        return success;
    }

    public boolean stop() {
        if (DBG) Log.d(TAG, "stop()");

        boolean success = false;

        if (sService == null) {
            Log.e(TAG, "NFC Brcm sServie is null ...");
        } else {
            try {
            success = sService.stop();
            } catch (RemoteException e) {
                Log.e(TAG, "NFC brcm sServie is null ...");
            }
        }
        return success;
    }

} // NfcAdapterBrcm
