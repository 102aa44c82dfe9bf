package com.lge.stubs;

import com.lge.nfcaddon.INfcAdapterBrcm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Broadcom vendor NFC service ("nfcvendor" when lge.nfc.vendor is brcm), which
 * drives the NFC chip and is not in the project: it keeps the settings and state it is given.
 */
public class NfcVendorBrcmService extends INfcAdapterBrcm.Stub {
    public final Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
    public boolean enabled, started;
    public int command;

    public boolean config(int item, int value) { configs.put(item, value); return true; }
    public boolean enable(boolean on) { enabled = on; return true; }
    public boolean disable() { enabled = false; return true; }
    public boolean start(int command, byte[] data) { this.command = command; started = true; return true; }
    public boolean stop() { started = false; return true; }
}
