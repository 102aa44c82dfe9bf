package com.lge.nfcaddon;

/** Called by the Sony vendor NFC service once the SIM has booted. */
oneway interface INfcUtilityCallback {
    void SimBootComplete();
}
