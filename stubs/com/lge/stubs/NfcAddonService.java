/*
 * Enable and disable calls only flip a flag and report success, and the state getters turn those
 * flags into NfcAdapterAddon's ON or OFF constants. The secure element choice, preferences, power
 * status, test command and present uid are stored as given, deselecting sets the selected element
 * to 0, and each of the three interface getters returns a new empty binder stub.
 */
package com.lge.stubs;

import com.lge.nfcaddon.ICardEmulationAddon;
import com.lge.nfcaddon.IGsmaNfcController;
import com.lge.nfcaddon.INfcAdapterAddon;
import com.lge.nfcaddon.INfcSecureElement;
import com.lge.nfcaddon.NfcAdapterAddon;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor NFC service's addon part ("nfcaddon"), which drives the NFC chip and is
 * not in the project: it keeps the modes, secure element, preferences (from their defaults) and
 * configuration map it is given and answers from them.
 */
public class NfcAddonService extends INfcAdapterAddon.Stub {
    private boolean mSystem, mCard, mDiscovery, mP2p, mSecureElementEnabled, mSwpActive;
    private final int[] mSecureElements;
    private int mSelected, mSePreference, mPowerStatus, mPresentUid, mTestCommand;
    private final Map mConfigMap;
    private final Map<Integer, Boolean> mPreferences = new HashMap<Integer, Boolean>();

    /** secureElements: the ids or types of the elements the device holds. */
    public NfcAddonService(int[] secureElements, Map configMap) {
        mSecureElements = secureElements;
        mConfigMap = configMap;
        // the defaults that NfcAdapterAddon names as true; an unset preference answers false
        mPreferences.put(NfcAdapterAddon.NUMBER_TAG_DEFAULT_CHECKBOX, NfcAdapterAddon.TAG_DEFAULT_CHECKBOX_DEFAULT);
        mPreferences.put(NfcAdapterAddon.NUMBER_HANDOVER_CHECKBOX, NfcAdapterAddon.HANDOVER_CHECKBOX_DEFAULT);
    }

    public boolean initNfcSystem() { mSystem = true; return true; }
    public boolean deinitNfcSystem() { mSystem = false; return true; }
    public boolean enableNfcCard() { mCard = true; return true; }
    public boolean disableNfcCard() { mCard = false; return true; }
    public boolean enableNfcDiscovery() { mDiscovery = true; return true; }
    public boolean disableNfcDiscovery() { mDiscovery = false; return true; }
    public boolean enableNfcP2p() { mP2p = true; return true; }
    public boolean disableNfcP2p() { mP2p = false; return true; }
    public boolean updateP2pState() { return true; }

    public int getNfcCardState() {
        return mCard ? NfcAdapterAddon.STATE_CARD_ON : NfcAdapterAddon.STATE_CARD_OFF;
    }

    public int getNfcDiscoveryState() {
        return mDiscovery ? NfcAdapterAddon.STATE_DISCOVERY_ON : NfcAdapterAddon.STATE_DISCOVERY_OFF;
    }

    public int getNfcP2pState() {
        return mP2p ? NfcAdapterAddon.STATE_P2P_ON : NfcAdapterAddon.STATE_P2P_OFF;
    }

    public int getNfcSysState() {
        return mSystem ? NfcAdapterAddon.STATE_ON : NfcAdapterAddon.STATE_OFF;
    }

    public boolean isNfcSystemEnabled() { return mSystem; }
    public boolean isNfcCardModeEnabled() { return mCard; }
    public boolean isNfcRwModeEnabled() { return mDiscovery; }
    public boolean isNfcP2pModeEnabled() { return mP2p; }
    public boolean isWirelessChargingModeOn() { return false; }

    public int[] getSecureElementList() { return mSecureElements; }
    public int getSelectedSecureElement() { return mSelected; }
    public void selectSecureElement(int seId) { mSelected = seId; }
    public void deselectSecureElement() { mSelected = 0; }
    public void storeSePreference(int seId) { mSePreference = seId; }
    public void setSecureElementState(boolean enabled) { mSecureElementEnabled = enabled; }
    public void activeSwp() { mSwpActive = true; }

    public Map getNfcConfigureMap() { return mConfigMap; }

    public boolean getNfcAddonPreference(int number) {
        Boolean value = mPreferences.get(number);
        return value != null && value;
    }

    public boolean setNfcAddonPreference(int number, boolean onoff) {
        mPreferences.put(number, onoff);
        return true;
    }

    public boolean sendNfcTestCommand(int command, byte[] data) { mTestCommand = command; return true; }
    public boolean setNfcPowerStatus(int onOff) { mPowerStatus = onOff; return true; }
    public void setPresentUid(int uid) { mPresentUid = uid; }

    public INfcSecureElement getNfcSecureElementInterface() { return new INfcSecureElement.Stub() { }; }
    public ICardEmulationAddon getCardEmulationInterface() { return new ICardEmulationAddon.Stub() { }; }
    public IGsmaNfcController getGsmaNfcControllerInterface() { return new IGsmaNfcController.Stub() { }; }
}
