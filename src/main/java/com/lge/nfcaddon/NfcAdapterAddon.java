/*
 * Wraps the binder interface of the "nfcaddon" system service in a process-wide singleton, so
 * callers can toggle NFC card, discovery and P2P modes, read their states, manage the selected
 * secure element and fetch helper objects. getNfcAdapterAddon builds an instance whose constructor
 * looks the binder up through ServiceManager and stores it in the static sServiceAddon, which
 * every instance shares. Most methods forward one call and hand back a fixed default when the
 * interface is null or the call throws, then try to re-fetch the binder through
 * attemptDeadServiceAddonRecovery. Secure-element methods instead report failure as IOException,
 * and the object factories return null.
 */
package com.lge.nfcaddon;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public final class NfcAdapterAddon {
    static final String TAG = "NfcAdapterAddon";
    /**
     * Binder proxy shared by all instances. Every construction replaces it, with null when the
     * lookup fails, and a successful recovery also replaces it.
     */
    static INfcAdapterAddon sServiceAddon;
    /**
     * Cached singleton handed out by getNfcAdapterAddon; it is rebuilt whenever isBinded is false.
     */
    static NfcAdapterAddon sNfcAdapterAddon;
    static NfcAdapter mNfcAdapter;
    /**
     * Only a constructor whose lookup succeeded sets this true. Any lookup that finds no binder
     * sets it false, including one made during recovery, and a false value makes the next
     * getNfcAdapterAddon build a fresh instance.
     */
    private static boolean isBinded;
    /**
     * Per-instance cache of the service's configuration map, filled by the first successful
     * getNfcConfigureMap call. A new instance starts empty, so rebuilding the singleton also
     * refetches the map.
     */
    private HashMap<String, Object> mConfigMap;
    /**
     * Secure-element names returned by getDefaultSelectedSecureElement and accepted by
     * selectDefaultSecureElement; those methods compare against the same literal strings rather
     * than these fields.
     */
    public static final String UICC_ID = "com.nxp.uicc.ID";
    public static final String SMART_MX_ID = "com.nxp.smart_mx.ID";
    public static final int CARD_EMULATION_ERROR = -1;
    public static final int CARD_EMULATION_DISABLED = 0;
    public static final int CARD_EMULATION_ENABLED = 1;
    public static final int HOST_ID_TYPE = 0;
    /**
     * In selectDefaultSecureElement these type values are matched, alongside the numeric selection
     * ID, against entries of the service's secure-element list, so a list entry of 2 counts as the
     * UICC being present.
     */
    public static final int SMART_MX_ID_TYPE = 1;
    public static final int UICC_ID_TYPE = 2;
    public static final int NFC_COMMON_ON = 1;
    public static final int NFC_COMMON_OFF = 2;
    /**
     * In each of the three groups, the ON value equals 1 shifted left by its MASKING value and the
     * OFF value equals 2 shifted by it: discovery 1<<2=4 and 2<<2=8, P2P 1<<4=16 and 2<<4=32, card
     * 1<<0=1 and 2<<0=2. Successive MASKING values differ by NFC_MASKING_STEP.
     */
    public static final int NFC_MASKING_STEP = 2;
    public static final int NFC_DISCOVERY_MASKING = 2;
    public static final int NFC_DISCOVERY_ON = 4;
    public static final int NFC_DISCOVERY_OFF = 8;
    public static final int NFC_P2P_MASKING = 4;
    public static final int NFC_P2P_ON = 16;
    public static final int NFC_P2P_OFF = 32;
    public static final int NFC_CARD_MASKING = 0;
    public static final int NFC_CARD_ON = 1;
    public static final int NFC_CARD_OFF = 2;
    /**
     * State codes come in blocks of ten per subsystem (card 1x, discovery 2x, P2P 3x, system 4x,
     * wireless charging 5x), each ordered off, turning on, on, turning off. The state getters
     * below fall back to the off code of their block.
     */
    public static final int STATE_CARD_OFF = 11;
    public static final int STATE_TURNING_CARD_ON = 12;
    public static final int STATE_CARD_ON = 13;
    public static final int STATE_TURNING_CARD_OFF = 14;
    public static final int STATE_DISCOVERY_OFF = 21;
    public static final int STATE_TURNING_DISCOVERY_ON = 22;
    public static final int STATE_DISCOVERY_ON = 23;
    public static final int STATE_TURNING_DISCOVERY_OFF = 24;
    public static final int STATE_P2P_OFF = 31;
    public static final int STATE_TURNING_P2P_ON = 32;
    public static final int STATE_P2P_ON = 33;
    public static final int STATE_TURNING_P2P_OFF = 34;
    public static final int STATE_OFF = 41;
    public static final int STATE_TURNING_ON = 42;
    public static final int STATE_ON = 43;
    public static final int STATE_TURNING_OFF = 44;
    public static final int STATE_WC_OFF = 51;
    public static final int STATE_TURNING_WC_ON = 52;
    public static final int STATE_WC_ON = 53;
    public static final int STATE_TURNING_WC_OFF = 54;
    public static final String ACTION_ADAPTER_STATE_CHANGED = "lge.nfc.action.ADAPTER_STATE_CHANGED";
    public static final String EXTRA_ADAPTER_CARD_STATE = "com.lge.nfcaddon.extra.ADAPTER_CARD_STATE";
    public static final String EXTRA_ADAPTER_DISCOVERY_STATE = "com.lge.nfcaddon.extra.ADAPTER_DISCOVERY_STATE";
    public static final String EXTRA_ADAPTER_P2P_STATE = "com.lge.nfcaddon.extra.ADAPTER_P2P_STATE";
    public static final String EXTRA_ADAPTER_SYSTEM_STATE = "com.lge.nfcaddon.extra.ADAPTER_SYSTEM_STATE";
    public static final String ACTION_CONNECTIVITY_EVENT_DETECTED = "com.nxp.action.CONNECTIVITY_EVENT_DETECTED";
    public static final String ACTION_TRANSACTION_DETECTED = "com.nxp.action.TRANSACTION_DETECTED";
    public static final String EXTRA_SOURCE = "com.nxp.extra.SOURCE";
    public static final String EXTRA_DATA = "com.nxp.extra.DATA";
    public static final String EXTRA_AID = "com.nxp.extra.AID";
    public static final String PREF_POPUP_MONTHLYCHECK = "popup_monthlycheck";
    public static final String PREF_TAG_DEFAULT_CHECKBOX = "tag_defaultcheckbox";
    public static final String PREF_TAG_HANDOVER_CHECKBOX = "handover_checkbox";
    public static final String PREF_CALLING_NFCSOUND = "calling_nfcsound";
    public static final boolean POPUP_MONTHLYCHECK_DEFAULT = false;
    public static final boolean TAG_DEFAULT_CHECKBOX_DEFAULT = true;
    public static final boolean HANDOVER_CHECKBOX_DEFAULT = true;
    public static final boolean CALLING_NFCSOUND_DEFAULT = false;
    public static final int NUMBER_POPUP_MONTHLYCHECK = 4;
    public static final int NUMBER_TAG_DEFAULT_CHECKBOX = 1;
    public static final int NUMBER_HANDOVER_CHECKBOX = 2;
    public static final int NUMBER_CALLING_NFCSOUND = 3;
    public static final int NUMBER_TAG_POPUP_VIEW_IN_MONTHLY = 100;
    public static final int NUMBER_HANDOVER_POPUP_VIEW_IN_MONTHLY = 101;

    /**
     * Under the class lock, builds a new instance when none exists or the last lookup failed, so
     * every call made while the service is absent retries the lookup. Returns null while the
     * shared interface is still null; the instance just built stays cached, but with isBinded
     * false it is replaced on the next call.
     */
    public static NfcAdapterAddon getNfcAdapterAddon() {
        synchronized (NfcAdapterAddon.class) {
            if (sNfcAdapterAddon == null || !isBinded) {
                sNfcAdapterAddon = new NfcAdapterAddon();
            }
            if (sServiceAddon == null || sNfcAdapterAddon == null) {
                Log.e(TAG, "Error : Could not create NFC Addon Service Interface or Adapter!");
                return null;
            }
            return sNfcAdapterAddon;
        }
    }

    /**
     * Only clears isBinded on failure and never sets it, so a successful lookup made through
     * recovery or getServiceAddon leaves the flag as it was.
     */
    private static INfcAdapterAddon getServiceAddonInterface() {
        IBinder b = ServiceManager.getService("nfcaddon");
        if (b == null) {
            Log.e(TAG, "nfcaddon binder null!!");
            isBinded = false;
            return null;
        }
        return com.lge.nfcaddon.INfcAdapterAddon.Stub.asInterface(b);
    }

    public void activeSwp() throws IOException {
        // getDefaultSelectedSecureElement throws IOException when nothing is selected, so callers
        // see IOException in that case and IllegalStateException only when the smart-MX element is
        // the one selected.
        if (getDefaultSelectedSecureElement().compareTo("com.nxp.uicc.ID") != 0) {
            throw new IllegalStateException("UICC is not selected");
        }
        try {
            // A null interface and a failed remote call both end up as a plain IOException with no
            // cause attached; no recovery is attempted here.
            sServiceAddon.activeSwp();
        } catch (Exception e) {
            Log.e(TAG, "activeSwp failed", e);
            throw new IOException("activeSwp failed");
        }
    }

    /**
     * Swaps in a freshly looked-up binder. When the lookup fails, the old, possibly dead,
     * interface stays in place and isBinded becomes false, so the caller still returns its default
     * and the next getNfcAdapterAddon rebuilds the singleton.
     */
    public void attemptDeadServiceAddonRecovery(Exception e) {
        Log.e(TAG, "NFC Addon service dead - attempting to recover", e);
        INfcAdapterAddon serviceAddon = getServiceAddonInterface();
        if (serviceAddon == null) {
            Log.e(TAG, "could not retrieve NFC Addon service during service recovery");
            return;
        }
        sServiceAddon = serviceAddon;
    }

    // Checks that the current NFC mode states match the configured "DefaultOnOffType".
    public boolean checkFPRICRC() {
        HashMap<String, Object> map = getNfcConfigureMap();
        // A missing map or key, or an exception during the checks, yields false.
        if (map == null) {
            return false;
        }
        try {
            Object obj = map.get("DefaultOnOffType");
            if (obj == null) {
                return false;
            }
            String type = obj.toString();
            // Any value containing "off" requires all four modes to report disabled. Otherwise the
            // system must be on, and each of "card", "rw" and "p2p" found in the value must be on.
            // For example "card_rw" passes with card and rw on even while P2P is off, and
            // "card_off" takes the all-off branch because it contains "off".
            if (type.indexOf("off") < 0) {
                if (!isNfcSystemEnabled()) {
                    return false;
                }
                if ((!isNfcCardModeEnabled() && type.indexOf("card") >= 0) || ((!isNfcRwModeEnabled() && type.indexOf("rw") >= 0) || (!isNfcP2pModeEnabled() && type.indexOf("p2p") >= 0))) {
                    return false;
                }
            } else if (isNfcSystemEnabled() || isNfcCardModeEnabled() || isNfcRwModeEnabled() || isNfcP2pModeEnabled()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null on any failure, including a null interface, whose NullPointerException is
     * caught here; no recovery is attempted. getCardEmulationAddonService and
     * getGsmaNfcControllerService behave the same way.
     */
    public NfcSecureElement createNfcSecureElementConnection() {
        try {
            return new NfcSecureElement(sServiceAddon.getNfcSecureElementInterface());
        } catch (Exception e) {
            Log.e(TAG, "createNfcSecureElementConnection failed", e);
            return null;
        }
    }

    /**
     * Any failure, including a null interface, surfaces as IOException without the cause, and the
     * binder is not re-fetched.
     */
    public void deSelectedSecureElement() throws IOException {
        try {
            sServiceAddon.deselectSecureElement();
        } catch (Exception e) {
            Log.e(TAG, "deselectSecureElement failed", e);
            throw new IOException("deselectSecureElement failed");
        }
    }

    /**
     * Like the other guarded boolean forwarders below, returns false both when no interface is
     * bound and when the remote call throws, so false alone does not tell a refusal from a dead
     * service.
     */
    public boolean deinitNfcSystem() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.deinitNfcSystem();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean disableNfcCard() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.disableNfcCard();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean disableNfcDiscovery() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.disableNfcDiscovery();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean disableNfcP2p() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.disableNfcP2p();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean enableNfcCard() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.enableNfcCard();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean enableNfcDiscovery() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.enableNfcDiscovery();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean enableNfcP2p() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.enableNfcP2p();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    /**
     * Falls back to STATE_CARD_OFF when unbound or on failure, so callers cannot tell an
     * unreachable service from a card mode that is really off; the other three state getters work
     * the same way with their own off codes.
     */
    public int getAdapterCardState() {
        int result = STATE_CARD_OFF;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.getNfcCardState();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public int getAdapterDiscoveryState() {
        int result = STATE_DISCOVERY_OFF;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.getNfcDiscoveryState();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public int getAdapterP2pState() {
        int result = STATE_P2P_OFF;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.getNfcP2pState();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public int getAdapterSysState() {
        int result = STATE_OFF;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.getNfcSysState();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public CardEmulationAddon getCardEmulationAddonService() {
        try {
            return new CardEmulationAddon(sServiceAddon.getCardEmulationInterface());
        } catch (Exception e) {
            Log.e(TAG, "getCardEmulationAddonService failed", e);
            return null;
        }
    }

    /**
     * Translates the service's numeric selection into one of the two ID strings. Any other value,
     * including 0, throws IOException inside the try. That exception is caught along with the rest
     * and rethrown as "getSelectedSecureElement failed", so the no-selection message never reaches
     * callers.
     */
    public String getDefaultSelectedSecureElement() throws IOException {
        String selectedSecureElement = null;
        try {
            int selectedEseId = sServiceAddon.getSelectedSecureElement();
            if (selectedEseId == 11259375) {
                selectedSecureElement = "com.nxp.smart_mx.ID";
            } else if (selectedEseId == 11259376) {
                selectedSecureElement = "com.nxp.uicc.ID";
            } else {
                throw new IOException("No Secure Element selected");
            }
            return selectedSecureElement;
        } catch (Exception e) {
            Log.e(TAG, "getSelectedSecureElement failed", e);
            throw new IOException("getSelectedSecureElement failed");
        }
    }

    public GsmaNfcController getGsmaNfcControllerService(Context context) {
        try {
            return new GsmaNfcController(context, sServiceAddon.getGsmaNfcControllerInterface());
        } catch (Exception e) {
            Log.e(TAG, "getGsmaNfcControllerService failed", e);
            return null;
        }
    }

    /**
     * Unlike the silent forwarders, logs an error when unbound; a failed call returns false after
     * recovery.
     */
    public boolean getNfcAddonPreference(int number) {
        boolean result = false;
        if (sServiceAddon == null) {
            Log.e(TAG, "Error : NFC Addon Interface is NULL!");
        } else {
            try {
                result = sServiceAddon.getNfcAddonPreference(number);
            } catch (Exception e) {
                attemptDeadServiceAddonRecovery(e);
            }
        }
        return result;
    }

    /**
     * The map is fetched once per instance and cached, so later changes on the service side are
     * not seen until a new instance is built. The cached map itself is returned, so one caller's
     * edits are visible to every later caller, including checkFPRICRC.
     */
    public HashMap<String, Object> getNfcConfigureMap() {
        Log.d(TAG, "getNfcConfigureMap");
        HashMap<String, Object> hashMap = null;
        if (sServiceAddon == null) {
            Log.e(TAG, "Error : NFC Addon Interface is NULL!");
        } else {
            try {
                if (mConfigMap == null) {
                    // The raw cast requires a HashMap from the service. Any other Map type raises
                    // ClassCastException, which is handled here like a dead service, leaving the
                    // cache empty and returning null.
                    mConfigMap = (HashMap) sServiceAddon.getNfcConfigureMap();
                }
                hashMap = mConfigMap;
            } catch (Exception e) {
                attemptDeadServiceAddonRecovery(e);
            }
        }
        return hashMap;
    }

    /**
     * Compares by string form, so a stored Integer 1 matches a value of "1". A null map, key or
     * value, or an absent key, gives false.
     */
    public boolean getNfcConfigureMap(String key, Object value) {
        boolean result = false;
        HashMap<String, Object> map = getNfcConfigureMap();
        if (!(map == null || key == null || value == null)) {
            Object obj = map.get(key);
            if (obj != null) {
                if (obj.toString().equals(value.toString())) {
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        }
        return false;
    }

    /**
     * Fetches the binder only when none is held and does not set isBinded, so an instance created
     * while the service was absent is still rebuilt by the next getNfcAdapterAddon.
     */
    public void getServiceAddon() {
        if (sServiceAddon == null) {
            sServiceAddon = getServiceAddonInterface();
        }
    }

    public boolean initNfcSystem() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.initNfcSystem();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean isNfcCardModeEnabled() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.isNfcCardModeEnabled();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean isNfcP2pModeEnabled() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.isNfcP2pModeEnabled();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean isNfcRwModeEnabled() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.isNfcRwModeEnabled();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    public boolean isNfcSystemEnabled() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.isNfcSystemEnabled();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    /**
     * Unlike the guarded forwarders, this calls the service without a null check. A null interface
     * throws inside the try, so it takes the recovery path and returns false; setNfcPowerStatus
     * and setPresentUid do the same.
     */
    public boolean isWirelessChargingModeOn() {
        Log.d(TAG, "isWirelessChargingModeOn");
        try {
            return sServiceAddon.isWirelessChargingModeOn();
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
            return false;
        }
    }

    /**
     * Maps the requested name to a selection ID and a type constant, deselects the current element
     * if it differs, then selects the ID if the service's list contains either the ID or the type.
     * Any other name ends with IOException before the service is touched, and null throws
     * NullPointerException from equals before any try.
     */
    public void selectDefaultSecureElement(String reqSecureElement) throws IOException {
        int SecureElementID = 0;
        int SecureElementType = 0;
        if (reqSecureElement.equals("com.nxp.uicc.ID")) {
            SecureElementID = 11259376;
            SecureElementType = UICC_ID_TYPE;
        } else if (reqSecureElement.equals("com.nxp.smart_mx.ID")) {
            SecureElementID = 11259375;
            SecureElementType = SMART_MX_ID_TYPE;
        } else {
            Log.e(TAG, "selectDefaultSecureElement: wrong Secure Element ID");
            throw new IOException("selectDefaultSecureElement failed: Wrong Secure Element ID");
        }
        boolean isValid = false;
        try {
            // Deselection is skipped when the requested element is already selected, so
            // reselecting the current element does not drop it first.
            if (sServiceAddon.getSelectedSecureElement() != SecureElementID) {
                sServiceAddon.deselectSecureElement();
            }
        } catch (Exception e) {
            Log.e(TAG, "selectDefaultSecureElement: getSelectedSecureElement failed", e);
            throw new IOException("Failure in deselecting the selected Secure Element");
        }
        try {
            int[] seList = sServiceAddon.getSecureElementList();
            if (seList.length != 0) {
                for (int i = 0; i < seList.length; i++) {
                    // The loop has no break, so selectSecureElement runs once for each matching
                    // entry; a list holding both the ID and the type calls it twice.
                    if (seList[i] == SecureElementID || seList[i] == SecureElementType) {
                        sServiceAddon.selectSecureElement(SecureElementID);
                        isValid = true;
                    }
                }
            }
            if (isValid) {
                return;
            }
            // When no entry matched, including when the list is empty, the requested choice is
            // still stored through storeSePreference before the IOException names the missing
            // element.
            if (reqSecureElement.equals("com.nxp.uicc.ID")) {
                sServiceAddon.storeSePreference(SecureElementID);
                throw new IOException("UICC not detected");
            } else if (reqSecureElement.equals("com.nxp.smart_mx.ID")) {
                sServiceAddon.storeSePreference(SecureElementID);
                throw new IOException("SMART_MX not detected");
            }
        } catch (Exception e) {
            Log.e(TAG, "selectUiccCardEmulation: getSecureElementList failed", e);
            // The not-detected IOExceptions thrown above pass through unchanged; anything else,
            // such as a null list, becomes a generic IOException.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException("selectDefaultSecureElement failed");
        }
    }

    /**
     * Forwards the raw command code and bytes unchanged; returns false when unbound or on failure.
     */
    public boolean sendNfcTestCommand(int command, byte[] input_data) {
        boolean result = false;
        if (sServiceAddon == null) {
            Log.e(TAG, "Error : NFC Addon Interface is NULL!");
        } else {
            try {
                result = sServiceAddon.sendNfcTestCommand(command, input_data);
            } catch (Exception e) {
                attemptDeadServiceAddonRecovery(e);
            }
        }
        return result;
    }

    /**
     * A selection of zero is reported as "No Secure Element selected". Every exception inside,
     * including that one and the enable/disable failures, is caught by the outer handler and
     * rethrown as "getSelectedSecureElement failed", so callers only ever see that message.
     */
    public void setDefaultSecureElementState(boolean enabled) throws IOException {
        try {
            if (sServiceAddon.getSelectedSecureElement() == 0) {
                throw new IOException("No Secure Element selected");
            } else if (enabled) {
                try {
                    sServiceAddon.setSecureElementState(true);
                } catch (Exception e) {
                    Log.e(TAG, "Enable card emulation failed", e);
                    throw new IOException("Enable card emulation failed");
                }
            } else {
                try {
                    sServiceAddon.setSecureElementState(false);
                } catch (Exception e) {
                    Log.e(TAG, "Disable card emulation failed", e);
                    throw new IOException("Disable card emulation failed");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSelectedSecureElement failed", e);
            throw new IOException("getSelectedSecureElement failed");
        }
    }

    /**
     * Mirrors getNfcAddonPreference: logs an error when unbound and returns false on failure.
     */
    public boolean setNfcAddonPreference(int number, boolean onoff) {
        boolean result = false;
        if (sServiceAddon == null) {
            Log.e(TAG, "Error : NFC Addon Interface is NULL!");
        } else {
            try {
                result = sServiceAddon.setNfcAddonPreference(number, onoff);
            } catch (Exception e) {
                attemptDeadServiceAddonRecovery(e);
            }
        }
        return result;
    }

    public boolean setNfcPowerStatus(int onOff) {
        Log.d(TAG, "setNfcPowerStatus : " + onOff);
        try {
            return sServiceAddon.setNfcPowerStatus(onOff);
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
            return false;
        }
    }

    public void setPresentUid(int uid) {
        Log.d(TAG, "setPresentUid");
        try {
            sServiceAddon.setPresentUid(uid);
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
    }

    /**
     * Follows the same guarded pattern, returning false when unbound or on failure.
     */
    public boolean updateP2pState() {
        boolean result = false;
        try {
            if (sServiceAddon != null) {
                result = sServiceAddon.updateP2pState();
            }
        } catch (Exception e) {
            attemptDeadServiceAddonRecovery(e);
        }
        return result;
    }

    /**
     * Public, so callers may construct instances directly. Each construction overwrites the shared
     * interface for all instances, setting it to null when the lookup fails.
     */
    public NfcAdapterAddon() {
        sServiceAddon = getServiceAddonInterface();
        if (sServiceAddon == null) {
            Log.e(TAG, "Error : Could not get NfcServiceAddon!!!");
            isBinded = false;
            return;
        }
        isBinded = true;
    }
}
