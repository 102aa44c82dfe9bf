/*
 * Tests WifiLgeExtManager's hidden-menu calls against the stub wifiLgeExtService. Setup and TX/RX
 * calls are checked by their boolean result and by the strings the stub stores in its settings
 * map. Counter and lookup calls return values seeded into the stub's fields. The last test shows
 * the fallback of false or -1, both when nothing is registered and when every transaction throws
 * DeadObjectException.
 */
package com.lge.systemservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.ServiceManager;

import com.lge.example.SystemServerStart;
import com.lge.stubs.WifiLgeExtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiLgeExtManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Fetched anew each time, so the lookup sees the current registration.
     */
    private WifiLgeExtManager manager() {
        return (WifiLgeExtManager) new LGContext(mContext).getLGSystemService("wifiLgeExtService");
    }

    @Test
    public void driverTxRxAndSettings() {
        WifiLgeExtService chip = (WifiLgeExtService) SystemServerStart.boot(mContext).get("wifiLgeExtService");
        WifiLgeExtManager wifi = manager();
        // Opening the device under test makes IsRunning_HiddenMenu report true, and closing it at
        // the end makes it report false.
        assertTrue(wifi.OpenDUT_HiddenMenu(false));
        assertTrue(wifi.IsRunning_HiddenMenu());
        // Chained with &&, so the first false skips every later call and the assert cannot tell
        // which call failed.
        assertTrue(wifi.Channel_HiddenMenu(6, 1) && wifi.TXBW_40M_HiddenMenu(1) && wifi.TxDataRate11ac_HiddenMenu(1, 2, 7, 0)
                && wifi.SetPreamble_HiddenMenu(1) && wifi.SetChain_HiddenMenu(3) && wifi.TxGain_HiddenMenu(15)
                && wifi.TxBurstFrames_HiddenMenu(100) && wifi.TxPayloadLength_HiddenMenu(1500) && wifi.OtaEnable_HiddenMenu());
        assertEquals("6", chip.settings.get("channel"));
        // Multi-argument calls are stored as their arguments joined by commas.
        assertEquals("1,2,7,0", chip.settings.get("rate11ac"));
        assertEquals("1500", chip.settings.get("payloadLength"));
        assertTrue(wifi.TxStart_HiddenMenu(false));
        assertTrue(chip.tx);
        assertTrue(wifi.TxStop_HiddenMenu(false));
        assertTrue(wifi.RxStart_HiddenMenu(false));
        assertTrue(wifi.RxStop_HiddenMenu(false));
        assertTrue(wifi.FrequencyAccuracy_HiddenMenu("on", 7));
        assertEquals("on,7", chip.settings.get("frequencyAccuracy"));
        assertTrue(wifi.CloseDUT_HiddenMenu(true));
        assertFalse(wifi.IsRunning_HiddenMenu());
    }

    @Test
    public void countersAndLookups() {
        WifiLgeExtService chip = (WifiLgeExtService) SystemServerStart.boot(mContext).get("wifiLgeExtService");
        WifiLgeExtManager wifi = manager();
        // Counters are seeded on the stub before the device is opened.
        chip.goodFrames = 90;
        chip.errorFrames = 10;
        chip.rssi = -40;
        wifi.OpenDUT_HiddenMenu(false);
        assertEquals(90, wifi.FRGood_HiddenMenu());
        assertEquals(10, wifi.FRError_HiddenMenu());
        // The total is the 90 good frames plus the 10 error frames.
        assertEquals(100, wifi.FRTotal_HiddenMenu());
        assertEquals(-40, wifi.RSSI_HiddenMenu());
        // Lookups by rate name return the values the stub holds for "MCS7".
        assertEquals(10, wifi.RxPER_HiddenMenu("MCS7"));
        assertEquals(3, wifi.OpMode_HiddenMenu("MCS7"));
        assertEquals(5, wifi.CodeRate_HiddenMenu("MCS7"));
    }

    @Test
    public void failureDefaults() {
        ServiceManager.addService("wifiLgeExtService", null);
        WifiLgeExtManager absent = manager();
        // With null registered, boolean calls return false and numeric calls return -1.
        assertFalse(absent.OpenDUT_HiddenMenu(true));
        assertEquals(-1, absent.FRGood_HiddenMenu());
        assertEquals(-1, absent.CodeRate_HiddenMenu("MCS7"));
        // A service whose every call fails, reached through the Proxy.
        ServiceManager.addService("wifiLgeExtService", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        WifiLgeExtManager failing = manager();
        // Dead-binder failures give the same false and -1 as the absent service, including
        // TxPER_HiddenMenu, which is tested only here.
        assertFalse(failing.TxStart_HiddenMenu(false));
        assertEquals(-1, failing.RSSI_HiddenMenu());
        assertEquals(-1, failing.CodeRate_HiddenMenu("MCS7"));
        assertEquals(-1, failing.TxPER_HiddenMenu("MCS7"));
    }
}
