package com.lge.nfcaddon;

import com.lge.nfcaddon.INfcUtilityCallback;

/** The Sony vendor NFC service, registered as "nfcvendor" when lge.nfc.vendor is sony. */
interface INfcUtility {
    boolean isNfcLock();
    boolean isNfcRecoveryMode();
    boolean waitSimBootCallback(INfcUtilityCallback callback, boolean wait);
}
