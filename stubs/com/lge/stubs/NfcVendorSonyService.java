package com.lge.stubs;

import android.os.RemoteException;

import com.lge.nfcaddon.INfcUtility;
import com.lge.nfcaddon.INfcUtilityCallback;

/**
 * Stand-in for the Sony vendor NFC service ("nfcvendor" when lge.nfc.vendor is sony), which is
 * not in the project: it keeps the lock and recovery state it is given, and calls the SIM-boot
 * callback once the host reports the SIM booted (simBooted).
 */
public class NfcVendorSonyService extends INfcUtility.Stub {
    public boolean locked, recoveryMode;
    private boolean mSimBooted;
    private INfcUtilityCallback mCallback;

    public boolean isNfcLock() { return locked; }
    public boolean isNfcRecoveryMode() { return recoveryMode; }

    public boolean waitSimBootCallback(INfcUtilityCallback callback, boolean wait) throws RemoteException {
        if (mSimBooted) {
            callback.SimBootComplete();
        } else if (wait) {
            mCallback = callback;
        }
        return mSimBooted;
    }

    public void simBooted() throws RemoteException {
        mSimBooted = true;
        if (mCallback != null) {
            mCallback.SimBootComplete();
            mCallback = null;
        }
    }
}
