package com.lge.nfcaddon;

/** The Broadcom vendor NFC service, registered as "nfcvendor" when lge.nfc.vendor is brcm. */
interface INfcAdapterBrcm {
    boolean config(int item, int value);
    boolean enable(boolean on);
    boolean disable();
    boolean start(int command, in byte[] data);
    boolean stop();
}
