package com.lge.nfcaddon;

/**
 * The callback binder that NfcUtility hands to the vendor NFC service: when the service reports
 * that the SIM has booted, it calls the app's NfcUtilityCallback.
 */
public class NfcUtilityManager extends INfcUtilityCallback.Stub {
    private NfcUtility.NfcUtilityCallback mCallback;

    public void setNfcUtilityCallback(NfcUtility.NfcUtilityCallback callback) {
        mCallback = callback;
    }

    @Override
    public void SimBootComplete() {
        if (mCallback != null) {
            mCallback.SimBootComplete();
        }
    }
}
