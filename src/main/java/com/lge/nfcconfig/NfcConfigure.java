/*
 * Holds the device's NFC feature settings as public static fields and fills them once per process
 * from an operator/country/device profile looked up through NfcConfigParser. The static block
 * picks the chipset from a system property. The constructor must run first: it stores the Context,
 * reads the MCC, sets the cover flag from resources, and then applies the profile, logs it and
 * copies it into a name-to-value map, in that order. Later callers read the fields directly or
 * query the map, and resetOpenarrayPowerStatus recomputes the power state when the profile's
 * on/off type is "open".
 */
package com.lge.nfcconfig;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.lge.R;
import com.lge.nfcaddon.NfcAdapterAddon;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class NfcConfigure {
    /**
     * Assigned by the constructor itself, so each new NfcConfigure replaces the instance
     * getInstance returns.
     */
    private static NfcConfigure INSTANCE;
    /**
     * Set only by the constructor; getInstance and the resource lookups in setDefaultConfig depend
     * on it being non-null.
     */
    private static Context mContext;
    private static final String TAG = "NfcConfigure";
    /**
     * Gates only the debug logs in setOpenarrayPowerStatus; printDefaultConfig is gated by build
     * type instead.
     */
    private static boolean DBG = true;

    public static String mMCC;
    public static IndicatorList IndicatorType = IndicatorList.two_toggleN;
    public static SecureElementList SecureElementType = SecureElementList.uicc;
    public static SoundScenarioList RingSoundScenarioType = SoundScenarioList.INITVALUE;
    public static HandoverScenarioList HandoverSupportType = HandoverScenarioList.googlenative;
    public static PopupScenarioList PopupDialogType = PopupScenarioList.gsma;
    public static ChipSetList VendorType = ChipSetList.INITVALUE;
    /**
     * Kept as a String rather than a DefaultOnOffList, so it can hold whatever the resource, the
     * profile or the MCC lookup returns without being matched against the enum.
     */
    public static String DefaultOnOffType = DefaultOnOffList.oncardrwp2p.name();
    public static String OSComparabilityType = OsComparabilityList.INITVALUE.name();

    public static boolean AccessControlEnable = true;
    public static boolean TransactionAIDEnable = false;
    public static PowerSaveScenarioList PowerSaveType = PowerSaveScenarioList.INITVALUE;
    public static SupportWalletList SupportWalletType = SupportWalletList.INITVALUE;

    public static boolean NfcEERoutingEnable = false;
    public static boolean DisableInPowerOffEnable = false;
    public static boolean CardEnableInPowerOff = true;
    public static boolean AsyncCardControlEnable = false;
    public static boolean MTKBluetoothEnable = false;
    public static boolean HandoverAutoAppLaunch = false;
    public static boolean WPSHandoverEnable = false;
    public static boolean WCScenarioEnable = false;
    public static boolean RwP2pServerSyncEnable = true;
    public static boolean PermittedSeBroadcastEnable = true;
    public static boolean BeamUIFinishwhenAlertUIView = true;
    public static boolean VendorStablePatch = true;
    public static boolean SePatchEnabled = false;
    public static boolean CoverScenarioEnable = false;
    public static boolean EmptyPopupSupport = true;
    public static boolean LockScreenPollingEnable = false;
    public static boolean NotifyonlyValidTag = true;
    public static boolean TagLongTimePopupSupport = false;
    public static boolean MccMncSupport = false;
    public static boolean AdvancedHCEEnable = false;
    public static boolean HCEOnHostEnable = false;
    public static boolean AidFilterEnable =false;

    /**
     * Defaults to v1, and setDefaultConfig also falls back to v1 rather than INITVALUE when the
     * profile value matches nothing.
     */
    public static HceScenarioList HceScenario = HceScenarioList.v1;

    /**
     * These final keys are left out of the config map by setConfigureMap, but each value equals
     * the name of a public field, so it works as a key into getConfigMap or IsNfcConfigureValue.
     */
    public static final String NFC_HANDOVER_TYPE ="HandoverSupportType";
    public static final String NFC_HANDOVER_AUTOAPPLAUNCH ="HandoverAutoAppLaunch";
    public static final String NFC_POPUPDIALOG_TYPE ="PopupDialogType";
    public static final String NFC_VENDOR_TYPE ="VendorType";
    public static final String NFC_SECUREELEMENT_TYPE ="SecureElementType";

    /**
     * Read once at class initialisation; the constructor and setDefaultConfig use these three
     * values to pick the profile.
     */
    public static String mTargetOperator = SystemProperties.get("ro.build.target_operator");
    public static String mTargetCountry = SystemProperties.get("ro.build.target_country");
    public static String mTargetDevice = SystemProperties.get("ro.product.device");
    /**
     * Set to "open" by setDefaultConfig when the profile asks for it; resetOpenarrayPowerStatus
     * recomputes only while it holds that value.
     */
    private static String targetFlag = "";

    /**
     * Keyed by public field name; enum values are stored as their names and other values as the
     * field's own object, filled by setConfigureMap and updated by resetOpenarrayPowerStatus.
     */
    private static HashMap<String, Object> mConfigMap = new HashMap<String, Object>();

    // The chipset vendor comes from the lge.nfc.vendor system property
    static {
        // Every enum value is compared and the last match wins; if the property matches no value,
        // VendorType keeps INITVALUE.
        for (ChipSetList s : ChipSetList.values()) {
            String vendor = SystemProperties.get("lge.nfc.vendor");
            if (vendor != null && vendor.equals(s.toString())) {
                VendorType = s;
            }
        }
    }

    /**
     * INITVALUE in each of these enums is what setDefaultConfig leaves in place when a profile
     * string matches no value.
     */
    public enum IndicatorList {
        INITVALUE, three_toggleV1L, three_toggleV2L, three_toggleV2C,
        three_toggleV1N, two_toggleN, two_toggleL, two_toggleC,
        three_toggleV1L_tonedown, three_toggleV2L_tonedown,
        two_toggleN_tonedown, two_toggleL_tonedown
    }

    public enum SecureElementList {
        INITVALUE, uicc, ese,
    }

    public enum ChipSetList {
        INITVALUE, nxp, brcm, inside, sony
    }

    public enum SoundScenarioList {
        INITVALUE, usevibrate, onlyndefdiscovered
    }

    public enum OsComparabilityList {
        INITVALUE, icsjb
    }

    public enum PowerSaveScenarioList {
        INITVALUE, all, rwp2p
    }

    public enum PopupScenarioList {
        INITVALUE, vzw, gsma
    }

    public enum HandoverScenarioList {
        INITVALUE, googlenative, directbeam
    }

    /**
     * Only "update" matters: setDefaultConfig turns it into WCScenarioEnable = true, and every
     * other string gives false.
     */
    public enum WirelessChargingList {
        INITVALUE, stay, update
    }

    /**
     * Only the names are used, as the string values of DefaultOnOffType and as fallbacks in
     * setOpenarrayPowerStatus.
     */
    public enum DefaultOnOffList {
        INITVALUE, off, offp2p, oncardrwp2p, oncard, oncardrw, oncardp2p, onrwp2p, open
    }

    public enum SupportWalletList {
        INITVALUE, egw, gw, st, egwst, gwst
    }

    public enum HceScenarioList {
        INITVALUE, v1, v2
    }

    /**
     * Returns false without asking the addon when the addon is unavailable or either argument is
     * null; otherwise the addon's answer is returned as is.
     */
    public static boolean IsNfcConfigureValue (String configName, Object value) {
        boolean rc = false;
        NfcAdapterAddon mNfcAdapterAddon = null;
        if ((mNfcAdapterAddon = NfcAdapterAddon.getNfcAdapterAddon()) != null) {
            if (configName != null && value != null) {
                rc =  mNfcAdapterAddon.getNfcConfigureMap(configName, value);
            }
        }

        return rc;
    }

    /**
     * Creates an instance only if a constructor has already stored a Context; before that it
     * returns null.
     */
    public static NfcConfigure getInstance() {
        if (INSTANCE == null && mContext != null) {
            INSTANCE = new NfcConfigure(mContext);
        }
        return INSTANCE;
    }

    public NfcConfigure(Context context) {
        mContext = context;
        INSTANCE = this;
        mMCC = SystemProperties.get("ril.temp.countrycodeforoneimage");
        // An empty value falls back to the persisted ICC MCC property; setOpenarrayPowerStatus
        // later uses mMCC when MccMncSupport is off.
        if (mMCC.equals("")) {
            mMCC = SystemProperties.get("persist.sys.iccid-mcc");
        }

        if (mTargetOperator != null && mTargetCountry != null) {
            // True if any one of the three cover resources is set. This is not taken from the
            // profile, so setDefaultConfig does not touch it.
            CoverScenarioEnable = mContext.getResources().getBoolean(
                    R.bool.config_using_lollipop_cover)
                    || mContext.getResources().getBoolean(
                    R.bool.config_using_window_cover)
                    || mContext.getResources().getBoolean(
                    com.lge.internal.R.bool.config_using_circle_cover);

            // Built before setDefaultConfig, which then calls the parser's static searchConfig;
            // the order of the next three calls matters because printing and the map copy must see
            // the values already applied.
            new NfcConfigParser(mTargetOperator, mTargetCountry, mTargetDevice);
            setDefaultConfig();
            printDefaultConfig();
            // Runs last so the map captures the values after the profile, the resource override
            // and any "open" recomputation.
            setConfigureMap();

        } else {
            // In this branch the fields keep their initial values and the map stays empty.
            Log.e(TAG, "Invalid Target Operator and Country");
        }
    }

    private static boolean isNxp() {
        return VendorType == ChipSetList.nxp;
    }

    private static boolean isBroadcom() {
        return VendorType == ChipSetList.brcm;
    }

    private static boolean isSony() {
        return VendorType == ChipSetList.sony;
    }

    private static boolean isInside() {
        return VendorType == ChipSetList.inside;
    }

    public static void printDefaultConfig() {
        // Skipped on "user" builds. Each line prints the current value, then the parser's default
        // for the same key, so overrides stand out.
        if (!SystemProperties.get("ro.build.type").equals("user")) {
            Log.d(TAG, "====================== LGE NFC Configure START =============================");
            Log.d(TAG, " Feature Name : Current Value(config_xxx.xml) / Default Value(config.xml)");
            Log.d(TAG, "====================================================================");
            Log.d(TAG, "mTargetOperator : " + mTargetOperator);
            Log.d(TAG, "mTargetCountry : " + mTargetCountry);
            Log.d(TAG, "mTargetDevice : " + mTargetDevice);
            Log.d(TAG, "persist.sys.iccid-mcc : " + mMCC);
            Log.d(TAG, "lge.nfc.vendor : " + SystemProperties.get("lge.nfc.vendor") + "/ VendorType : " + VendorType);
            Log.d(TAG, "SecureElementType : " + SecureElementType + " / " + NfcConfigParser.getDefaultConfig("SecureElementType"));
            Log.d(TAG, "DefaultOnOffType : " + DefaultOnOffType + " / " + NfcConfigParser.getDefaultConfig("DefaultOnOffType"));
            Log.d(TAG, "HandoverSupportType : " + HandoverSupportType + " / " + NfcConfigParser.getDefaultConfig("HandoverSupportType"));
            Log.d(TAG, "MTKSupport : " + MTKBluetoothEnable + ", HandoverAutoAppLaunch : " + HandoverAutoAppLaunch + ", WPSHandoverEnable : " + WPSHandoverEnable);
            Log.d(TAG, "AccessControlEnable : " + AccessControlEnable + " / " + NfcConfigParser.getDefaultConfig("AccessControlEnable"));
            Log.d(TAG, "TransactionAIDEnable : " + TransactionAIDEnable + " / " + NfcConfigParser.getDefaultConfig("TransactionAIDEnable"));
            Log.d(TAG, "IndicatorType : " + IndicatorType + " / " + NfcConfigParser.getDefaultConfig("IndicatorType"));
            Log.d(TAG, "RingSoundScenarioType : " + RingSoundScenarioType + " / " + NfcConfigParser.getDefaultConfig("RingSoundScenarioType"));
            Log.d(TAG, "PowerSaveType : " + PowerSaveType + " / " + NfcConfigParser.getDefaultConfig("PowerSaveType"));
            Log.d(TAG, "NfcEERoutingEnable : " + NfcEERoutingEnable + " / " + NfcConfigParser.getDefaultConfig("NfcEERoutingEnable"));
            Log.d(TAG, "DisableInPowerOffEnable : " + DisableInPowerOffEnable + " / " + NfcConfigParser.getDefaultConfig("DisableInPowerOffEnable"));
            Log.d(TAG, "CardEnableInPowerOff : " + CardEnableInPowerOff + " / " + NfcConfigParser.getDefaultConfig("CardEnableInPowerOff"));
            Log.d(TAG, "AsyncCardControlEnable : " + AsyncCardControlEnable + " / " + NfcConfigParser.getDefaultConfig("AsyncCardControlEnable"));
            Log.d(TAG, "PopupDialogType : " + PopupDialogType + " / " + NfcConfigParser.getDefaultConfig("PopupDialogType"));
            Log.d(TAG, "WCScenarioEnable : " + WCScenarioEnable + " / " + NfcConfigParser.getDefaultConfig("WCScenarioEnable"));
            Log.d(TAG, "RwP2pServerSyncEnable : " + RwP2pServerSyncEnable + " / " + NfcConfigParser.getDefaultConfig("RwP2pServerSyncEnable"));
            Log.d(TAG, "PermittedSeBroadcastEnable : " + PermittedSeBroadcastEnable + " / " + NfcConfigParser.getDefaultConfig("PermittedSeBroadcastEnable"));
            Log.d(TAG, "OSComparabilityType : " + OSComparabilityType + " / " + NfcConfigParser.getDefaultConfig("OSComparabilityType"));
            Log.d(TAG, "BeamUIFinishwhenAlertUIView : " + BeamUIFinishwhenAlertUIView + " / " + NfcConfigParser.getDefaultConfig("BeamUIFinishwhenAlertUIView"));
            Log.d(TAG, "VendorStablePatch : " + VendorStablePatch + " / " + NfcConfigParser.getDefaultConfig("VendorStablePatch"));
            Log.d(TAG, "SupportWalletType : " + SupportWalletType + " / " + NfcConfigParser.getDefaultConfig("SupportWalletType"));
            Log.d(TAG, "SePatchEnabled : " + SePatchEnabled + " / "  + NfcConfigParser.getDefaultConfig("SePatchEnabled"));
            Log.d(TAG, "EmptyPopupSupport : " + EmptyPopupSupport + " / "  + NfcConfigParser.getDefaultConfig("EmptyPopupSupport"));
            Log.d(TAG, "LockScreenPollingEnable : " + LockScreenPollingEnable + " / "  + NfcConfigParser.getDefaultConfig("LockScreenPollingEnable"));
            Log.d(TAG, "NotifyonlyValidTag : " + NotifyonlyValidTag + " / "  + NfcConfigParser.getDefaultConfig("NotifyonlyValidTag"));
            Log.d(TAG, "TagLongTimePopupSupport : " + TagLongTimePopupSupport + " / "  + NfcConfigParser.getDefaultConfig("TagLongTimePopupSupport"));
            Log.d(TAG, "MccMncSupport : " + MccMncSupport + " / "  + NfcConfigParser.getDefaultConfig("MccMncSupport"));
            Log.d(TAG, "AdvancedHCEEnable : " + AdvancedHCEEnable + " / "  + NfcConfigParser.getDefaultConfig("AdvancedHCEEnable"));
            Log.d(TAG, "HCEonHostEnable : " + HCEOnHostEnable + " / "  + NfcConfigParser.getDefaultConfig("HCEOnHostEnable"));
            Log.d(TAG, "AidFilterEnable : " + AidFilterEnable + " / "  + NfcConfigParser.getDefaultConfig("AidFilterEnable"));
            Log.d(TAG, "HceScenario : " + HceScenario + " / " + NfcConfigParser.getDefaultConfig("HceScenario"));
            Log.d(TAG, "====================== LGE NFC Configure END =============================");
        }
    }

    /**
     * When the profile was "open", recomputes the power state from the current SIM/MCC data and
     * writes it to both the field and the map, so the field and the map stay in step. Otherwise it
     * only returns the current value.
     */
    public static String resetOpenarrayPowerStatus() {
        if (targetFlag.equals("open")) {
            DefaultOnOffType = setOpenarrayPowerStatus();
            mConfigMap.put("DefaultOnOffType", DefaultOnOffType);
        }
        Log.d(TAG, "DefaultOnOffType : " + DefaultOnOffType);
        return DefaultOnOffType;
    }

    private void setConfigureMap() {
        // getFields returns only public members, so private fields such as TAG and targetFlag
        // never reach the map.
        Field[] fields = NfcConfigure.class.getFields();
        for (Field field: fields) {
            // Final fields, meaning the NFC_* key constants, are skipped so only settable values
            // are copied.
            if (field != null && !Modifier.isFinal(field.getModifiers())) {
                try {
                    // field.get(null) works because every field read here is static. An enum field
                    // that is null would throw on toString, and its key would be silently left out
                    // by the empty catch.
                    mConfigMap.put(field.getName(),
                            field.getType().isEnum()
                                    ? field.get(null).toString()
                                    : field.get(null));
                } catch (Exception e) {
                }
            }
        }
    }

    private static void setDefaultConfig(){
        // Returns null when no profile matches; then every field keeps its initializer or earlier
        // value.
        NfcConfigParser.Config config
                = NfcConfigParser.searchConfig(mTargetOperator, mTargetCountry, mTargetDevice);

        if (config != null) {
            // Reset first so an unmatched string gives INITVALUE instead of the field's
            // initializer; the same pattern is used for each enum below.
            IndicatorType = IndicatorList.INITVALUE;
            for (IndicatorList s : IndicatorList.values()) {
                if (config.IndicatorType.equals(s.toString())){
                    IndicatorType = s;
                }
            }
            RingSoundScenarioType = SoundScenarioList.INITVALUE;
            for (SoundScenarioList s : SoundScenarioList.values()) {
                if (config.RingSoundScenarioType.equals(s.toString())) {
                    RingSoundScenarioType = s;
                }
            }

            // For example, "stay" gives false and "update" gives true.
            WCScenarioEnable = config.WCScenarioEnable.equals(WirelessChargingList.update.name());
            OSComparabilityType = config.OSComparabilityType;

            SecureElementType = SecureElementList.INITVALUE;
            for (SecureElementList s : SecureElementList.values()) {
                if (config.SecureElementType.equals(s.toString())) {
                    SecureElementType = s;
                }
            }

            HandoverSupportType = HandoverScenarioList.INITVALUE;
            for (HandoverScenarioList s : HandoverScenarioList.values()) {
                // Uses substring matching, unlike the other enums, because this string also
                // carries the flags read next. For example, "directbeam_autoapplaunch" gives
                // directbeam and HandoverAutoAppLaunch = true; if several names occur, the one
                // later in enum order wins.
                if (config.HandoverSupportType.indexOf(s.toString()) >= 0) {
                    HandoverSupportType = s;
                }
            }

            MTKBluetoothEnable = (config.HandoverSupportType.indexOf("mtkbt") >= 0);
            HandoverAutoAppLaunch = (config.HandoverSupportType.indexOf("autoapplaunch") >= 0);
            WPSHandoverEnable = (config.HandoverSupportType.indexOf("WPSHandover") >= 0);

            // Must be set before the "open" handling below, because setOpenarrayPowerStatus
            // branches on it.
            MccMncSupport = config.MccMncSupport.equals("true");

            String configDefaultOnoff = "INITVALUE";
            try{
                // A failed lookup is ignored, and the profile value is used instead. A resource
                // whose value is the literal string "INITVALUE" also falls back to the profile.
                configDefaultOnoff = mContext.getResources().getString(com.lge.internal.R.string.config_nfc_defaultonoff);
            } catch(Exception e) {
            }

            if (!(configDefaultOnoff.equals("INITVALUE"))) {
                DefaultOnOffType = configDefaultOnoff;
            } else {
                DefaultOnOffType = config.DefaultOnOffType;
            }

            // "open" is not stored as the state itself: it is remembered in targetFlag for
            // resetOpenarrayPowerStatus, and the field gets the computed status.
            if (DefaultOnOffType.equals("open")) {
                targetFlag = DefaultOnOffType;
                DefaultOnOffType = setOpenarrayPowerStatus();
            }
            PopupDialogType = PopupScenarioList.INITVALUE;
            for (PopupScenarioList s : PopupScenarioList.values()) {
                if (config.PopupDialogType.equals(s.toString())) {
                    PopupDialogType = s;
                }
            }

            PowerSaveType = PowerSaveScenarioList.INITVALUE;
            for (PowerSaveScenarioList s : PowerSaveScenarioList.values()) {
                if (config.PowerSaveType.equals(s.toString())) {
                    PowerSaveType = s;
                }
            }

            SupportWalletType = SupportWalletList.INITVALUE;
            for (SupportWalletList s : SupportWalletList.values()) {
                if (config.SupportWalletType.equals(s.toString())) {
                    SupportWalletType = s;
                }
            }

            HceScenario = HceScenarioList.v1;
            for (HceScenarioList s : HceScenarioList.values()) {
                if (config.HceScenario.equals(s.toString())) {
                    HceScenario = s;
                }
            }

            // Each flag is true only for the exact, case-sensitive string "true"; "TRUE", "yes" or
            // an empty string give false.
            AccessControlEnable = config.AccessControlEnable.equals("true");
            TransactionAIDEnable = config.TransactionAIDEnable.equals("true");
            NfcEERoutingEnable = config.NfcEERoutingEnable.equals("true");
            DisableInPowerOffEnable = config.DisableInPowerOffEnable.equals("true");
            CardEnableInPowerOff = config.CardEnableInPowerOff.equals("true");
            AsyncCardControlEnable = config.AsyncCardControlEnable.equals("true");
            VendorStablePatch = config.VendorStablePatch.equals("true");
            RwP2pServerSyncEnable = config.RwP2pServerSyncEnable.equals("true");
            BeamUIFinishwhenAlertUIView = config.BeamUIFinishwhenAlertUIView.equals("true");
            PermittedSeBroadcastEnable = config.PermittedSeBroadcastEnable.equals("true");
            EmptyPopupSupport = config.EmptyPopupSupport.equals("true");
            LockScreenPollingEnable = config.LockScreenPollingEnable.equals("true");
            NotifyonlyValidTag = config.NotifyonlyValidTag.equals("true");
            SePatchEnabled = config.SePatchEnabled.equals("true");
            TagLongTimePopupSupport = config.TagLongTimePopupSupport.equals("true");
            AdvancedHCEEnable = config.AdvancedHCEEnable.equals("true");
            HCEOnHostEnable = config.HCEOnHostEnable.equals("true");
            AidFilterEnable = config.AidFilterEnable.equals("true");
        }
    }


    /**
     * Picks an on/off type name from the SIM or the MCC. With MccMncSupport it reads the SIM state
     * and operator numeric; without it, it looks up mMCC paired with "XX". Each path falls back to
     * a fixed DefaultOnOffList name when the lookup yields nothing.
     */
    private static String setOpenarrayPowerStatus() {
        String powerstatus = null;
        if (MccMncSupport) {
            String stateExtra = SystemProperties.get("gsm.sim.state");
            String numeric = null;
            if (stateExtra != null) {
                if (DBG) Log.d(TAG, "TelephonyProperties.PROPERTY_SIM_STATE : " + stateExtra);
                // Only a READY SIM has a usable operator numeric. ABSENT or UNKNOWN gives
                // oncardrwp2p below, and any other state gives offp2p.
                if ("READY".equals(stateExtra)) {
                    numeric = SystemProperties.get("gsm.sim.operator.numeric");
                    String mcc = null;
                    String mnc = null;

                    // Five digits is the shortest value that leaves three for the MCC and at least
                    // two for the MNC. For example, "12345" splits into mcc "123" and mnc "45",
                    // and "123456" into "123" and "456".
                    if (numeric != null && numeric.length() >= 5) {
                        mcc = numeric.substring(0, 3);
                        mnc= numeric.substring(3);
                        if (DBG) Log.d(TAG, "mcc : " + mcc + " / mnc : " + mnc );
                        NfcConfigParser.PowerStatus mpowerstatus = NfcConfigParser.searchMcc(mcc, mnc);
                        // A lookup result with no DefaultOnOffType counts as not found, the same
                        // as no result at all.
                        if (mpowerstatus != null && mpowerstatus.DefaultOnOffType != null) {
                            powerstatus = mpowerstatus.DefaultOnOffType;
                        } else {
                            powerstatus = DefaultOnOffList.offp2p.name();
                        }
                    } else {
                        if (DBG) Log.d(TAG, "numeric is invalid, numeric : " + numeric );
                        powerstatus = DefaultOnOffList.offp2p.name();
                    }
                } else if ("ABSENT".equals(stateExtra)
                        || "UNKNOWN".equals(stateExtra)) {
                    powerstatus = DefaultOnOffList.oncardrwp2p.name();
                } else {
                    powerstatus = DefaultOnOffList.offp2p.name();
                }
            } else {
                powerstatus = DefaultOnOffList.offp2p.name();
            }
        } else {
            // Unlike the SIM path, a missing result here falls back to oncardrwp2p, not offp2p.
            NfcConfigParser.PowerStatus mpowerstatus = NfcConfigParser.searchMcc(mMCC, "XX");
            if (mpowerstatus != null && mpowerstatus.DefaultOnOffType != null) {
                powerstatus =  mpowerstatus.DefaultOnOffType;
            } else {
                powerstatus = DefaultOnOffList.oncardrwp2p.name();
            }
        }
        return powerstatus;
    }

    /**
     * Returns the shared static map itself, so changes made by a caller, or by a later
     * resetOpenarrayPowerStatus, are visible to every holder.
     */
    public HashMap<String, Object> getConfigMap() {
        return mConfigMap;
    }

}
