/*
 * Exercises NfcAdapterAddon against the booted services. It covers mode switching and state
 * reporting, secure element selection, checks against the configuration map, preferences, and
 * sub-service handles. It also covers two vendor clients chosen by the "lge.nfc.vendor" property.
 * setUp writes the NFC configuration files and sets the NFC feature flag before booting. It then
 * turns the system and all three modes off, so every test starts from the same state. The vendor
 * tests set the property and boot again, and the cast of "nfcvendor" confirms that the matching
 * stub was registered.
 */
package com.lge.nfcaddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.SystemProperties;

import com.lge.example.SystemServerStart;
import com.lge.nfcconfig.NfcConfigureTest;
import com.lge.stubs.NfcVendorBrcmService;
import com.lge.stubs.NfcVendorSonyService;

import java.io.IOException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NfcAdapterAddonTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private NfcAdapterAddon mAddon;

    @Before
    public void setUp() throws Exception {
        // Written before boot; the configuration values the addon reports later, such as
        // "directbeam", come from these files.
        NfcConfigureTest.writeDeviceFiles();
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        SystemServerStart.boot(mContext);
        mAddon = NfcAdapterAddon.getNfcAdapterAddon();
        // The addon is fetched through a static getter, so any modes an earlier test left on are
        // cleared here. The first test expects the system state to be OFF at the start.
        mAddon.deinitNfcSystem();
        mAddon.disableNfcCard();
        mAddon.disableNfcDiscovery();
        mAddon.disableNfcP2p();
    }

    @Test
    public void turnsModesOnAndOffAndReportsTheirStates() {
        assertEquals(NfcAdapterAddon.STATE_OFF, mAddon.getAdapterSysState());
        assertTrue(mAddon.initNfcSystem());
        assertTrue(mAddon.enableNfcCard());
        assertTrue(mAddon.enableNfcDiscovery());
        assertTrue(mAddon.enableNfcP2p());
        assertTrue(mAddon.updateP2pState());
        assertEquals(NfcAdapterAddon.STATE_ON, mAddon.getAdapterSysState());
        assertEquals(NfcAdapterAddon.STATE_CARD_ON, mAddon.getAdapterCardState());
        assertEquals(NfcAdapterAddon.STATE_DISCOVERY_ON, mAddon.getAdapterDiscoveryState());
        assertEquals(NfcAdapterAddon.STATE_P2P_ON, mAddon.getAdapterP2pState());
        // Each is* query agrees with the states reported just above.
        assertTrue(mAddon.isNfcSystemEnabled() && mAddon.isNfcCardModeEnabled()
                && mAddon.isNfcRwModeEnabled() && mAddon.isNfcP2pModeEnabled());
        assertTrue(mAddon.disableNfcCard());
        assertEquals(NfcAdapterAddon.STATE_CARD_OFF, mAddon.getAdapterCardState());
        assertFalse(mAddon.isWirelessChargingModeOn());
    }

    @Test
    public void managesTheSecureElement() throws Exception {
        mAddon.selectDefaultSecureElement(NfcAdapterAddon.UICC_ID);
        // Selecting the first element succeeds. While it is selected, setting its state and
        // activeSwp both complete without an exception.
        assertEquals(NfcAdapterAddon.UICC_ID, mAddon.getDefaultSelectedSecureElement());
        mAddon.setDefaultSecureElementState(true);
        mAddon.activeSwp();

        // the device holds no SmartMX: the request fails, and the UICC is no longer selected
        try {
            mAddon.selectDefaultSecureElement(NfcAdapterAddon.SMART_MX_ID);
            fail();
        } catch (IOException e) {
            assertEquals("SMART_MX not detected", e.getMessage());
        }
        try {
            // No element is selected any more, so activeSwp fails, and the message says the
            // selected element could not be read.
            mAddon.activeSwp();
            fail();
        } catch (IOException e) {
            assertEquals("getSelectedSecureElement failed", e.getMessage());
        }
        try {
            // An unknown element id is also rejected with an IOException.
            mAddon.selectDefaultSecureElement("com.nxp.other.ID");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void checksTheModesAgainstTheConfigurationMap() {
        // The test writes into the returned map and expects checkFPRICRC to follow the new
        // DefaultOnOffType, so the map is live rather than a snapshot.
        Map<String, Object> map = mAddon.getNfcConfigureMap();
        // The value is looked up by key: "directbeam" matches HandoverSupportType, and an unknown
        // key gives false.
        assertTrue(mAddon.getNfcConfigureMap("HandoverSupportType", "directbeam"));
        assertFalse(mAddon.getNfcConfigureMap("NoSuchKey", "x"));
        map.put("DefaultOnOffType", "off");
        // With "off" and everything down, the running modes match. Once the system is initialised
        // they no longer do.
        assertTrue(mAddon.checkFPRICRC());
        mAddon.initNfcSystem();
        assertFalse(mAddon.checkFPRICRC());
        // With "oncardrw", the card mode alone gives false, and card plus discovery gives true.
        map.put("DefaultOnOffType", "oncardrw");
        mAddon.enableNfcCard();
        assertFalse(mAddon.checkFPRICRC());
        mAddon.enableNfcDiscovery();
        assertTrue(mAddon.checkFPRICRC());
    }

    @Test
    public void preferencesCommandsAndSubServiceHandles() {
        // The tag checkbox preference is expected to be true by default. The sound preference then
        // round-trips through set and get.
        assertTrue(mAddon.getNfcAddonPreference(NfcAdapterAddon.NUMBER_TAG_DEFAULT_CHECKBOX));
        assertTrue(mAddon.setNfcAddonPreference(NfcAdapterAddon.NUMBER_CALLING_NFCSOUND, true));
        assertTrue(mAddon.getNfcAddonPreference(NfcAdapterAddon.NUMBER_CALLING_NFCSOUND));
        assertTrue(mAddon.sendNfcTestCommand(1, new byte[] {1}));
        assertTrue(mAddon.setNfcPowerStatus(NfcAdapterAddon.NFC_COMMON_ON));
        mAddon.setPresentUid(1000);
        assertNotNull(mAddon.createNfcSecureElementConnection());
        assertNotNull(mAddon.getCardEmulationAddonService());
        assertNotNull(mAddon.getGsmaNfcControllerService(mContext));
    }

    @Test
    public void broadcomClientDrivesTheVendorService() {
        // The property is set before booting again, so boot registers the brcm stub under
        // "nfcvendor".
        SystemProperties.set("lge.nfc.vendor", "brcm");
        NfcVendorBrcmService service = (NfcVendorBrcmService) SystemServerStart.boot(mContext).get("nfcvendor");
        NfcAdapterBrcm brcm = NfcAdapterBrcm.get(NfcAdapter.getDefaultAdapter(mContext));
        assertTrue(brcm.enable(true));
        // The stub stores 7 under key 3 in its configs map, which the check below reads back.
        assertTrue(brcm.config(3, 7));
        assertTrue(brcm.start(2, new byte[] {0}));
        assertTrue(service.enabled && service.started);
        assertEquals(Integer.valueOf(7), service.configs.get(3));
        assertTrue(brcm.stop());
        assertTrue(brcm.disable());
        // After stop and disable, both of the stub's flags read false.
        assertFalse(service.enabled || service.started);
    }

    @Test
    public void sonyClientIsCalledBackOnceThePhonesSimIsLoaded() throws Exception {
        SystemProperties.set("lge.nfc.vendor", "sony");
        NfcVendorSonyService service = (NfcVendorSonyService) SystemServerStart.boot(mContext).get("nfcvendor");
        NfcUtility utility = NfcUtility.get(NfcAdapter.getDefaultAdapter(mContext));
        // isNfcLock reports the stub's locked field.
        service.locked = true;
        assertTrue(utility.isNfcLock());
        assertFalse(utility.isNfcRecoveryMode());

        // the start's phone has reported its SIM loaded: a waiting caller is called back at once
        final int[] calls = new int[1];
        // The callback runs before waitSimBoot returns, so the counter is already 1. The
        // one-element array lets the lambda change it.
        assertTrue(utility.waitSimBoot(() -> calls[0]++, true));
        assertEquals(1, calls[0]);
    }
}
