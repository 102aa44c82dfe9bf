package com.lge.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.android.internal.telephony.IccCardConstants;
import com.android.internal.telephony.TelephonyIntents;
import com.lge.nfcaddon.INfcUtility;
import com.lge.nfcaddon.INfcUtilityCallback;

/**
 * Stand-in for the Sony vendor NFC service ("nfcvendor" when lge.nfc.vendor is sony), which is
 * not in the project: it keeps the lock and recovery state it is given, and calls the SIM-boot
 * callback once the host's phone reports its SIM loaded.
 */
public class NfcVendorSonyService extends INfcUtility.Stub {
    public boolean locked, recoveryMode;
    private boolean mSimBooted;
    private INfcUtilityCallback mCallback;

    public NfcVendorSonyService(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (IccCardConstants.INTENT_VALUE_ICC_LOADED.equals(
                        intent.getStringExtra(IccCardConstants.INTENT_KEY_ICC_STATE))) {
                    simBooted();
                }
            }
        }, new IntentFilter(TelephonyIntents.ACTION_SIM_STATE_CHANGED));
    }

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

    private void simBooted() {
        mSimBooted = true;
        if (mCallback != null) {
            try {
                mCallback.SimBootComplete();
            } catch (RemoteException e) {
                // the waiting caller is gone
            }
            mCallback = null;
        }
    }
}
