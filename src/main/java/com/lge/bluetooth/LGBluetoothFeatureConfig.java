/*
 * Answers Bluetooth feature questions from build properties read once at class load: operator,
 * country, network mode and a feature-set name. Named flags live in a static table filled on the
 * first isServiceSupported lookup. Common defaults are set first, then one operator branch
 * overrides some of them, and keys never set read as false. Other queries read system properties
 * on each call. isSupportPan may also read a carrier file and writes its answer back to the
 * bluetooth.pan property, while disablePrivacyLogsInUserBuild and isPrivacyLogsEnabled share one
 * persistent log property.
 */
package com.lge.bluetooth;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LGBluetoothFeatureConfig {

    /**
     * When a property is unset, SystemProperties.get returns an empty string, which matches no
     * operator branch, so only the common defaults apply.
     */
    private static String mTargetOp = SystemProperties.get("ro.build.target_operator");

    /**
     * The country defaults to "COM" when unset, which none of the country checks below accept.
     */
    private static String mTargetCountry = SystemProperties.get("ro.build.target_country", "COM");

    private static String mNetworkMode = SystemProperties.get("ro.telephony.default_network");

    private static Hashtable<String, Boolean> btFeature = new Hashtable<String, Boolean>();

    private static boolean isFeatureLoaded = false;

    private static final String TAG = "LGBluetoothFeatureConfig";

    private static final boolean DEBUG = false;

    private static final String PROPERTY_BTUI_PRIVACY_LOG = "persist.service.bdroid.btui_log";

    private static final String BUILD_TYPE_USER = "user";

    /**
     * Operators whose user builds get privacy logs turned off by disablePrivacyLogsInUserBuild;
     * each is matched by exact string against mTargetOp.
     */
    private static String[] mOperatorsDisablingPrivacyLogs = {
            "SPR",
            "TMO",
            "MPCS",
    };

    private void LGBluetoothFeatureConfig() {

    }

    /**
     * Compared with TextUtils.equals, which also handles null.
     */
    private final static String mLGFeatureSet = SystemProperties.get("ro.afwdata.LGfeatureset");

    /**
     * The chip vendor property is read on every call, not cached, and an unset property matches
     * none of the three vendors.
     */
    public static boolean isBRCMSolution() {
        return SystemProperties.get("bluetooth.chip.vendor").equals("brcm");
    }

    public static boolean isQCTSolution() {
        return SystemProperties.get("bluetooth.chip.vendor").equals("qcom");
    }

    public static boolean isMTKSolution() {
        return SystemProperties.get("bluetooth.chip.vendor").equals("mtk");
    }

    /**
     * Later set calls replace earlier ones, so the common block must run before the operator
     * block, and at most one operator branch runs. For example, with operator VZW and network mode
     * "4", LGBT_COMMON_SUPPORT_SIM_PHONEBOOK starts true and ends false, and
     * LGBT_CNDTL_SCENARIO_NEW_MENU_LIST goes from true to false.
     */
    private static void btFeatureConfigSet() {

        synchronized (btFeature) {

            // COMMON =========================================================================

            set("LGBT_COMMON_FUNCTION_PAN_ENABLE", true);

            set("LGBT_COMMON_SCENARIO_BLOCK_SENDING_DRM_FILES", true);

            set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", false);

            set("LGBT_COMMON_SUPPORT_SIM_PHONEBOOK", true);

            set("LGBT_CNDTL_SCENARIO_VZW_BT_TUTORIAL", true);

            set("LGBT_CNDTL_SCENARIO_NEW_MENU_LIST", true);

            set("LGBT_COMMON_SCENARIO_DEVICE_NAME_SYNC", true);

            set("BT_COMMON_SCENARIO_DUAL_SEARCH_BUTTON", true);

            set("BT_COMMON_SCENARIO_CUSTOM_SEARCH_BUTTON", true);

            set("BT_COMMON_SCENARIO_IDENTIFY_COD", true);

            set("BT_COMMON_SCENARIO_AUTO_HFP_CONNECT_DURING_A2DP_CONNECTION", true);

            set("BT_COMMON_SCENARIO_LED", true);

            set("BT_CNDTL_SCENARIO_VOLTE_ONLY_SERVICE", false);

            // COMMON(MAX) =========================================================================

            set("LGBT_COMMON_MAX", false);

            // =====================================================================================
            // OPERATOR

            if (mTargetOp.equals("VZW")) {
                set("LGBT_CNDTL_SCENARIO_GAP_CARKIT_ICON", true);

                set("LGBT_CNDTL_SCENARIO_GAP_CONNECT_AFTER_PAIR", false);

                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);

                set("LGBT_CNDTL_SCENARIO_VISIBILITY_TIMEOUT_OPTION", true);

                set("LGBT_CNDTL_SCENARIO_NEW_MENU_LIST", false);

                // Network mode "4" turns SIM phonebook support off for this operator only; any
                // other mode keeps the common value of true.
                if (mNetworkMode.equals("4")) {
                    set("LGBT_COMMON_SUPPORT_SIM_PHONEBOOK", false);
                }

                if (TextUtils.equals(mLGFeatureSet, "VZWBASE_PP")) {
                    set("LGBT_COMMON_FUNCTION_PAN_ENABLE", false);
                }

            } else if (mTargetOp.equals("MPCS")) {
                // for MPCS
                set("LGBT_CNDTL_SCENARIO_CHANGE_CALLER_ID_WHEN_CALL_SWAP", true);
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);
                set("LGBT_COMMON_FUNCTION_PAN_ENABLE", false);

            } else if (mTargetOp.equals("CRK")) {
                // for CRK
                set("LGBT_CNDTL_SCENARIO_CHANGE_CALLER_ID_WHEN_CALL_SWAP", true);
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);

            } else if (mTargetOp.equals("DCM")) {
                // for DCM
                set("LGBT_COMMON_FUNCTION_PAN_ENABLE", false);
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);
                set("LGBT_COMMON_SUPPORT_SIM_PHONEBOOK", false);

            } else if (mTargetOp.equals("KDDI")) {
                // for KDDI
                set("LGBT_CNDTL_FUNCTION_PBAP_SOUND_TAG", true);
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);

            } else if (mTargetOp.equals("SKT")) {
                // for SKT
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);

            } else if (mTargetOp.equals("KT")) {
                // for KT
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);

            } else if (mTargetOp.equals("LGU")) {
                // for LGU
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);
                set("BT_CNDTL_SCENARIO_VOLTE_ONLY_SERVICE", true);

            } else if (mTargetOp.equals("SPR")) {
                // for SPR
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);

            } else if (mTargetOp.equals("USC")) {
                // for USC
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);
                set("LGBT_COMMON_FUNCTION_PAN_ENABLE", false);

            } else if (mTargetOp.equals("TRF")) {
                // for TRF
                set("LGBT_COMMON_FUNCTION_PAN_ENABLE", false);
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);

                if (mNetworkMode.equals("4")) {
                    set("LGBT_COMMON_SUPPORT_SIM_PHONEBOOK", false);
                }

            } else if (mTargetOp.equals("TMO") && mTargetCountry.equals("US")) {
                set("LGBT_COMMON_FUNCTION_PAN_ENABLE", false);
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);

            } else if (mTargetOp.equals("ATT")) {
                // for ATT
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);
                set("BT_CNDTL_SCENARIO_SKIP_TUTORIAL_ALERT_DIALOG", true);

                // OPEN ============================================================================
            } else if (mTargetOp.equals("OPEN")) {
                // OPEN builds enable the help guide only for KR, JP, NA or US; other countries
                // keep the common value of false.
                if (mTargetCountry.equals("KR") || mTargetCountry.equals("JP")
                        || mTargetCountry.equals("NA") || mTargetCountry.equals("US")) {
                    set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);
                }
            } else if (mTargetOp.equals("AIO")) {
                set("LGBT_COMMON_FUNCTION_PAN_ENABLE", false);
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);
            } else if (mTargetOp.equals("CCA")) {
                set("LGBT_CNDTL_SCENARIO_CHANGE_CALLER_ID_WHEN_CALL_SWAP", true);
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);
                set("LGBT_COMMON_FUNCTION_PAN_ENABLE", false);
            } else if (mTargetOp.equals("LRA")) {
                // for LRA
                set("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE", true);
            } else if (mTargetOp.equals("DUMMY")) {

            }
        }
    }

    /**
     * Acts only on user builds for operators in mOperatorsDisablingPrivacyLogs. A property already
     * set to "1" is left alone, and any other value, including unset (read as ""), is overwritten
     * with "0". For example, a TMO user build with the property unset ends with "0", so
     * isPrivacyLogsEnabled then returns false.
     */
    public static void disablePrivacyLogsInUserBuild() {
        if (isTargetBuildTypeUSER()) {
            final int operatorsNum = mOperatorsDisablingPrivacyLogs.length;
            for (int i = 0; i < operatorsNum; i++) {
                if (mTargetOp.equals(mOperatorsDisablingPrivacyLogs[i])) {
                    String result = SystemProperties.get(PROPERTY_BTUI_PRIVACY_LOG, "");
                    if ("1".equals(result)) {
                        Log.d(TAG, "already set to 1 via hidden menu. so, enable logs");
                        return;
                    }
                    Log.d(TAG, "disablePrivacyLogsInUserBuild(), result is : " + result
                            + ", and property is set to 0");
                    SystemProperties.set(PROPERTY_BTUI_PRIVACY_LOG, "0");
                    return;
                }
            }
        }
    }

    /**
     * Fills the table on the first lookup only. A key absent from the table, including a
     * misspelled one, returns false rather than failing.
     */
    private static boolean get(String key) {
        if (!isFeatureLoaded) {
            btFeatureConfigSet();
            isFeatureLoaded = true;
        }
        return btFeature.get(key) == null ? false : new Boolean(btFeature.get(key));
    }

    public static boolean isServiceSupported(String key) {
        return get(key);
    }

    /**
     * MAP and FTP are on unless their property is exactly "false", so an unset property means
     * supported. SAP, by contrast, is off unless its property is exactly "true".
     */
    public static boolean isSupportMap() {
        return !SystemProperties.get("persist.service.bt.support.map").equals("false");
    }

    public static boolean isSupportSap() {
        return SystemProperties.get("persist.service.bt.support.sap").equals("true");
    }

    public static boolean isSupportFtp() {
        return !SystemProperties.get("persist.service.bt.support.ftp").equals("false");
    }

    /**
     * An unset property defaults to "1", so logs count as enabled until something writes another
     * value.
     */
    public static boolean isPrivacyLogsEnabled() {
        boolean privacyLogsEnabled = SystemProperties.get(PROPERTY_BTUI_PRIVACY_LOG, "1").equals(
                "1");
        Log.d(TAG, "isPrivacyLogsEnabled : " + privacyLogsEnabled);
        return privacyLogsEnabled;
    }

    /**
     * Both the country and the operator must match, so SPR outside US is not a chameleon carrier.
     */
    public static boolean isChameleonFeaturedCarrier() {
        return "US".equals(mTargetCountry)
                && (mTargetOp.equals("SPR") || mTargetOp.equals("BM"));
    }

    public static boolean isTargetBuildTypeUSER() {
        return BUILD_TYPE_USER.equals(Build.TYPE);
    }

    /**
     * For chameleon carriers the answer comes from the tether mode in the carrier file instead of
     * the feature table. A value of 2 or more means PAN is supported, so a missing file (default
     * 1) means no. Other carriers use LGBT_COMMON_FUNCTION_PAN_ENABLE. Every call also writes the
     * result to bluetooth.pan.
     */
    public static boolean isSupportPan() {
        boolean ret_value = false;

        Log.d(TAG, "isSupportPan() :  mTargetOp=" + mTargetOp);

        if (isChameleonFeaturedCarrier()) {
            int tetherMode = readChameleonIntValue("/carrier/data/td", 1);

            if (tetherMode >= 2) {
                ret_value = true;
            } else {
                ret_value = false;
            }
            Log.d(TAG, "isSupportPan() :  tetherMode=" + tetherMode
                    + ", ret_value=" + ret_value);
        } else {
            if (get("LGBT_COMMON_FUNCTION_PAN_ENABLE")) {
                ret_value = true;
            }
        }

        if (ret_value) {
            SystemProperties.set("bluetooth.pan", "true");
        } else {
            SystemProperties.set("bluetooth.pan", "false");
        }

        return ret_value;
    }

    /**
     * Returns the first whitespace-separated token of the file's first line as an int. It returns
     * defval when the file is absent or unreadable, the line is empty, or the token is not a
     * number. For example, "3 x" gives 3, an empty first line gives defval, and "abc" gives defval
     * after parseInt throws.
     */
    private static int readChameleonIntValue(String fname, int defval) {
        String fn = fname;
        File file = new File(fn);
        if (!file.exists()) {
            Log.e(TAG, "readChameleonIntValue() : tethered data does not exit.");
            return defval;
        }

        FileReader fr = null;
        String data = null;
        StringTokenizer parser = null;

        try {
            fr = new FileReader(fname);
            BufferedReader in = new BufferedReader(fr);
            String line = in.readLine();

            if (line != null && line.length() > 0)
                parser = new StringTokenizer(line);
            data = (parser == null || !parser.hasMoreTokens() ? null : parser.nextToken());

        } catch (IOException e) {
        } finally {
            // Closing the FileReader releases the file handle that the BufferedReader wraps.
            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception e) {
                }
            }
        }

        if (data != null) {
            try {
                return Integer.parseInt(data);
            } catch (Exception e) {
            }
        }
        return defval;
    }

    private static void listPrintDebug() {

    }

    /**
     * Replacing an existing key is what lets operator branches override the common defaults; the
     * only caller holds the btFeature lock.
     */
    private static void set(String key, boolean result) {
        if (btFeature.containsKey(key)) {
            btFeature.remove(key);
        }
        btFeature.put(key, new Boolean(result));
    }
}
