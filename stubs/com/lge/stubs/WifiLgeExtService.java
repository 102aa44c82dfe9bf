/*
 * Stand-in for the vendor's Wi-Fi RF test service ("wifiLgeExtService") and the chip behind it,
 * which are not part of this project. It keeps the test state it is given: the test driver (DUT)
 * open or closed, Tx and Rx running, and each applied setting under its name in settings. The
 * frame counters and RSSI are what the chip would count (goodFrames, errorFrames, rssi, txFrames,
 * txErrors), and mcd is the chip's MCD table (name -> {op mode, code rate}) from the device's
 * description (device.properties). Nothing is applied or counted while the driver is closed.
 */
package com.lge.stubs;

import com.lge.systemservice.core.IWifiLgeExtManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WifiLgeExtService extends IWifiLgeExtManager.Stub {
    public final Map<String, String> settings = new HashMap<String, String>();
    public final Map<String, int[]> mcd = new HashMap<String, int[]>();
    public int goodFrames, errorFrames, rssi, txFrames, txErrors;
    public boolean tx, rx;
    private boolean mOpen;

    public WifiLgeExtService() {
        Properties device = AATService.deviceDescription();
        for (String key : device.stringPropertyNames()) {
            if (key.startsWith("mcd.")) {
                String[] entry = device.getProperty(key).split(",");
                mcd.put(key.substring(4), new int[] {Integer.parseInt(entry[0]), Integer.parseInt(entry[1])});
            }
        }
    }

    private boolean set(String name, Object value) {
        if (mOpen) {
            settings.put(name, String.valueOf(value));
        }
        return mOpen;
    }

    private boolean setTx(boolean on) {
        if (!mOpen || tx == on) {
            return false;
        }
        tx = on;
        return true;
    }

    private boolean setRx(boolean on) {
        if (!mOpen || rx == on) {
            return false;
        }
        rx = on;
        return true;
    }

    private int count(int value) {
        return mOpen ? value : -1;
    }

    private static int per(int errors, int total) {
        return total > 0 ? errors * 100 / total : 0;
    }

    public boolean OpenDUT_HiddenMenu(boolean force) {
        if (mOpen && !force) {
            return false;
        }
        mOpen = true;
        return true;
    }

    public boolean CloseDUT_HiddenMenu(boolean force) {
        if (!mOpen || ((tx || rx) && !force)) {
            return false;
        }
        mOpen = tx = rx = false;
        return true;
    }

    public boolean IsRunning_HiddenMenu() {
        return mOpen;
    }

    public boolean TxStart_HiddenMenu(boolean force) {
        return setTx(true);
    }

    public boolean TxStop_HiddenMenu(boolean force) {
        return setTx(false);
    }

    public boolean NoModTxStart_HiddenMenu() {
        return set("modulation", "none") && setTx(true);
    }

    public boolean NoModTxStart_BCM_HiddenMenu(int value) {
        return set("txPower", value) && NoModTxStart_HiddenMenu();
    }

    public boolean NoModTxStop_HiddenMenu() {
        settings.remove("modulation");
        return setTx(false);
    }

    public boolean RxStart_HiddenMenu(boolean force) {
        return setRx(true);
    }

    public boolean RxStop_HiddenMenu(boolean force) {
        return setRx(false);
    }

    public boolean Channel_HiddenMenu(int channel, int chainMask) {
        return set("channel", channel) && set("chainMask", chainMask);
    }

    public boolean Channel5G_HiddenMenu(int channel, int chainMask) {
        return set("channel5G", channel) && set("chainMask", chainMask);
    }

    public boolean TXBW_40M_HiddenMenu(int value) {
        return set("bw40M", value);
    }

    public boolean TXBW_80M_HiddenMenu(int value) {
        return set("bw80M", value);
    }

    public boolean TxDataRate_HiddenMenu(String rate) {
        return set("rate", rate);
    }

    public boolean TxDataRate5G_HiddenMenu(String rate) {
        return set("rate5G", rate);
    }

    public boolean TxDataRate11n_HiddenMenu(int chainMask, int mcs, int value) {
        return set("rate11n", chainMask + "," + mcs + "," + value);
    }

    public boolean TxDataRate11n40M_HiddenMenu(int chainMask, int mcs, int value) {
        return set("rate11n40M", chainMask + "," + mcs + "," + value);
    }

    public boolean TxDataRate11n5G_HiddenMenu(int chainMask, int mcs, int value) {
        return set("rate11n5G", chainMask + "," + mcs + "," + value);
    }

    public boolean TxDataRate11n5G40M_HiddenMenu(int chainMask, int mcs, int value) {
        return set("rate11n5G40M", chainMask + "," + mcs + "," + value);
    }

    public boolean TxDataRate11ac_HiddenMenu(int chainMask, int txBw, int mcs, int value) {
        return set("rate11ac", chainMask + "," + txBw + "," + mcs + "," + value);
    }

    public boolean SetPreamble_HiddenMenu(int value) {
        return set("preamble", value);
    }

    public boolean Set11nPreamble_HiddenMenu(int value) {
        return set("preamble11n", value);
    }

    public boolean SetChain_HiddenMenu(int value) {
        return set("chain", value);
    }

    public boolean SetChainExt_HiddenMenu(int value) {
        return set("chainExt", value);
    }

    public boolean SetTxBF_HiddenMenu(int value) {
        return set("txBF", value);
    }

    public boolean TxGain_HiddenMenu(int value) {
        return set("gain", value);
    }

    public boolean TxBurstFrames_HiddenMenu(int value) {
        return set("burstFrames", value);
    }

    public boolean TxBurstInterval_HiddenMenu(int value) {
        return set("burstInterval", value);
    }

    public boolean TxPayloadLength_HiddenMenu(int value) {
        return set("payloadLength", value);
    }

    public boolean TxDestAddress_HiddenMenu(String mac) {
        return set("destAddress", mac);
    }

    public boolean OtaEnable_HiddenMenu() {
        return set("ota", true);
    }

    public boolean OtaDisable_HiddenMenu() {
        return set("ota", false);
    }

    public boolean FrequencyAccuracy_HiddenMenu(String input, int channel) {
        return set("frequencyAccuracy", input + "," + channel) && setTx(true);
    }

    public boolean FrequencyAccuracy5G_HiddenMenu(String input, int channel) {
        return set("frequencyAccuracy5G", input + "," + channel) && setTx(true);
    }

    public int FRGood_HiddenMenu() {
        return count(goodFrames);
    }

    public int FRError_HiddenMenu() {
        return count(errorFrames);
    }

    public int FRTotal_HiddenMenu() {
        return count(goodFrames + errorFrames);
    }

    public int RSSI_HiddenMenu() {
        return count(rssi);
    }

    public int RxPER_HiddenMenu(String mcd) {
        return count(per(errorFrames, goodFrames + errorFrames));
    }

    public int TxPER_HiddenMenu(String mcd) {
        return count(per(txErrors, txFrames));
    }

    public int OpMode_HiddenMenu(String name) {
        int[] entry = mcd.get(name);
        return entry != null ? entry[0] : -1;
    }

    public int CodeRate_HiddenMenu(String name) {
        int[] entry = mcd.get(name);
        return entry != null ? entry[1] : -1;
    }
}
