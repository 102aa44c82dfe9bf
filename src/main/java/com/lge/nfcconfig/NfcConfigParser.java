/*
 * Loads NFC feature settings from XML files under /system/etc/nfc/ into static lists and answers
 * lookups against them. Construction records the operator and device, reads the ordered model list
 * from target_list.xml, then picks the most specific config file for operator, country and device.
 * Each Config element in that file becomes a Config object whose fields start from built-in
 * defaults. Values from config.xml are applied next, then the element's own children, and a child
 * carrying TargetModel applies only if the current device fits it. An MCC/MNC file is parsed into
 * PowerStatus entries the same way. The static searches read these shared lists, so they find
 * entries only after a constructor has run, and each falls back from exact to less specific
 * entries.
 */
package com.lge.nfcconfig;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NfcConfigParser {
    private static final boolean DBG = true;

    private static final String NFC_CONFIG_FILE_PATH = "/system/etc/nfc/";
    private static final String NFC_CONFIG_FILE_PREFIX = "config";
    /**
     * Kept by getConfigFileName when none of the operator, country or device specific file names
     * exists.
     */
    private static final String NFC_DEFAULT_CONFIG_FILE = "config_COM.xml";
    private static final String NFC_MCC_FILE_PREFIX = "mcc_list";
    private static final String NFC_CONFIG_FILE_POSTFIX = ".xml";
    private static final String NFC_MCC_LIST_FILE = "mcc_list.xml";
    private static final String NFC_TARGET_LIST_FILE = "target_list.xml";
    private static final String TAG = "NfcConfigParser";

    /**
     * Static, so all instances and the static searches share these lists; each construction
     * appends to them rather than replacing them.
     */
    private static List<Config> configList = new ArrayList<Config>();
    private static List<PowerStatus> mccList = new ArrayList<PowerStatus>();
    private static List<String> targetlist = new ArrayList<String>();
    /**
     * Set by the constructor and read by the static TargetModel and TargetOperator checks; they
     * are null until a parser has been constructed.
     */
    private static String currentOperator;
    private static String currentDevice;

    /**
     * The boolean results of the three steps do not change what the constructor does; a file that
     * cannot be read just leaves its list as it was. The target list is loaded first because
     * parsing the other two files calls isTargetModel, which orders models by their position in
     * that list.
     */
    public NfcConfigParser(String operator, String country, String device){
        currentDevice = device;
        currentOperator = operator;

        if(!getTargetXmlFile()) {
        }

        String configfilename = getConfigFileName(operator, country, device);
        if(!parseConfigXmlFile(configfilename)) {
        }

        String mccListFileName = getMccMncConfigFileName(device);
        if(!parseMccXmlFile(mccListFileName)) {
        }
    }

    /**
     * Tries names from most to least specific and keeps config_COM.xml when none exists. For
     * example, operator "OPEN", country "KR" and device "d1" test config_OPEN_KR_d1.xml,
     * config_OPEN_KR.xml, config_OPEN.xml and then config_KR.xml.
     */
    private static String getConfigFileName(String operator, String country, String device){

        String filename = NFC_CONFIG_FILE_PATH + NFC_DEFAULT_CONFIG_FILE;
        String path;

        if(DBG) Log.d(TAG, "operator : " + operator);
        if(DBG) Log.d(TAG, "country : " + country);
        if(DBG) Log.d(TAG, "device : " + device);

        path = makeXmlFileName(NFC_CONFIG_FILE_PREFIX, operator, country, device);
        if(new File(path).exists()) {
            filename = makeXmlFileName(NFC_CONFIG_FILE_PREFIX, operator, country, device);
        } else {
            path = makeXmlFileName(NFC_CONFIG_FILE_PREFIX, operator, country, null);
            if(new File(path).exists()) {
                filename = makeXmlFileName(NFC_CONFIG_FILE_PREFIX, operator, country, null);
            } else {
                path = makeXmlFileName(NFC_CONFIG_FILE_PREFIX, operator, null, null);
                if(new File(path).exists()) {
                    filename = makeXmlFileName(NFC_CONFIG_FILE_PREFIX, operator, null, null);
                } else {
                    path = makeXmlFileName(NFC_CONFIG_FILE_PREFIX, null, country, null);
                    if(new File(path).exists()) {
                        filename = makeXmlFileName(NFC_CONFIG_FILE_PREFIX, null, country, null);
                    }
                }
            }
        }
        if(DBG) Log.d(TAG, "fileName : " + filename);
        return filename;
    }

    /**
     * Scans every Config element of config.xml and returns the trimmed text of the last child
     * element named nodeName whose TargetModel fits currentDevice; later matches overwrite earlier
     * ones. Returns an empty string when the file cannot be read or nothing matches.
     */
    public static String getDefaultConfig(String nodeName) {
        NodeList headNodeList;
        String path = NFC_CONFIG_FILE_PATH + NFC_CONFIG_FILE_PREFIX + NFC_CONFIG_FILE_POSTFIX;
        String value = "";

        headNodeList = getHeadNodeList(path, "Config");
        if (headNodeList != null) {
            for (int i = 0; i < headNodeList.getLength(); i++) {
                Node configNode = headNodeList.item(i);
                NodeList configChildNodeList = configNode.getChildNodes();
                if (configChildNodeList != null) {
                    for (int j = 0; j < configChildNodeList.getLength(); j++) {
                        Node node = configChildNodeList.item(j);
                        if (node == null)
                            continue;
                        if (!(node instanceof Element))
                            continue;
                        if (node.getNodeName().equals(nodeName) && isTargetModel(currentDevice, node)
                                && node.getLastChild() != null) {
                            value = node.getLastChild().getTextContent().trim();
                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * Applies the base values from config.xml onto config through setConfigValue. Returns true
     * whenever the file parsed, even if no child matched, and false only when it could not be
     * read.
     */
    private boolean getDefaultConfig(Config config) {
        NodeList headNodeList;
        String path = NFC_CONFIG_FILE_PATH + NFC_CONFIG_FILE_PREFIX + NFC_CONFIG_FILE_POSTFIX;

        headNodeList = getHeadNodeList(path, "Config");

        if (headNodeList != null) {
            for (int i = 0; i < headNodeList.getLength(); i++) {
                Node configNode = headNodeList.item(i);
                NodeList configChildNodeList = configNode.getChildNodes();
                if (configChildNodeList != null) {
                    for (int j = 0; j < configChildNodeList.getLength(); j++) {
                        Node node = configChildNodeList.item(j);
                        if (node == null)
                            continue;
                        setConfigValue(config, node);
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Any exception, including a missing or malformed file, is swallowed and returned as null,
     * which callers treat as a file that is unavailable. Matching is by tag name anywhere in the
     * document, in document order.
     */
    private static NodeList getHeadNodeList(String path, String TargetNode) {
        NodeList headNodeList = null;

        if (path != null) {
            try {
                File file = new File(path);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                Document document = factory.newDocumentBuilder().parse(file);
                headNodeList = document.getElementsByTagName(TargetNode);
            } catch (Exception e) {}
        }
        return headNodeList;
    }

    /**
     * Uses mcc_list_<device>.xml when it exists and mcc_list.xml otherwise; device "d1", for
     * example, checks /system/etc/nfc/mcc_list_d1.xml.
     */
    private static String getMccMncConfigFileName(String device){
           String filename = NFC_CONFIG_FILE_PATH + NFC_MCC_LIST_FILE;
           String path;

           if(DBG) Log.d(TAG, "device : " + device);

           path = makeXmlFileName(NFC_MCC_FILE_PREFIX, null, null, device);
           if(new File(path).exists()) {
               filename = makeXmlFileName(NFC_MCC_FILE_PREFIX, null, null, device);
           }

           if(DBG) Log.d(TAG, "fileName : " + filename);
           return filename;
    }

    /**
     * Appends the trimmed text of each Target element in document order; that position is the
     * order which the "~" ranges in TargetModel compare against.
     */
    private boolean getTargetXmlFile() {
        NodeList headNodeList;
        boolean status = false;
        String path = NFC_CONFIG_FILE_PATH + NFC_TARGET_LIST_FILE;
        String data;
        headNodeList = getHeadNodeList(path, "Target");

        if (headNodeList != null) {
            status = true;
            for (int i = 0; i < headNodeList.getLength(); i++) {
                Node node = headNodeList.item(i);
                if (!(node instanceof Element)) continue;
                data = node.getLastChild().getTextContent().trim();
                targetlist.add(data);
            }
        }
        return status;
    }

    // "~X" matches X and the models listed before it, "X~" matches X and the models listed after it
    private static boolean isTargetModel(String device, Node node) {
        // An element without a TargetModel attribute, or with an empty one, ends with true,
        // because the failed attribute read is caught or the outer check is skipped. Take the list
        // [a, b, c]: "~b" accepts devices a and b, "b~" accepts b and c, and plain "b" accepts
        // only b. A name not in the list gets position targetlist.size(), so it is ordered after
        // every listed model.
        boolean ret = true;
        int getTargetIndex = -1;
        int currentDeviceIndex = -1;
        String target = null;
        try {
            NamedNodeMap nodeMap = node.getAttributes();
            target = nodeMap.getNamedItem("TargetModel").getNodeValue();
            // Strips the mark to get the bare model name; markIndex then tells which side of that
            // model the range extends to.
            getTargetIndex = searchTargetIndex(target.replace("~", ""));
            currentDeviceIndex = searchTargetIndex(device);
            int markIndex = target.indexOf("~");

            if (target != null && !target.equals("")) {
                if (markIndex == -1) {
                    ret = (device.equals(target)) ? true : false;
                } else if (currentDeviceIndex != -1 && getTargetIndex != -1) {
                    if (getTargetIndex != currentDeviceIndex) {
                        if (markIndex == 0) {
                            ret = (getTargetIndex > currentDeviceIndex) ? true : false;
                        } else {
                            ret = (getTargetIndex < currentDeviceIndex) ? true : false;
                        }
                    }
                } else {
                    if (markIndex <= 0) {
                        ret = false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns true when the element has no TargetOperator attribute, because the failed read is
     * caught. Otherwise an empty operator is rejected by a non-empty target, and in every other
     * case the target must equal the operator; "OPEN" matches operator "OPEN", and an empty target
     * matches an empty operator.
     */
    private static boolean isTargetOperator(String operator, Node node) {
        boolean ret = true;
        String target = null;
        try {
            NamedNodeMap nodeMap = node.getAttributes();
            target = nodeMap.getNamedItem("TargetOperator").getNodeValue();
            if (target != null) {
                if (!(operator.equals("") && !target.equals(""))) {
                    ret = target.equals(operator) ? true : false;
                } else {
                    ret = false;
                }
            }
        } catch (Exception e) {
            ret = true;
        }
        return ret;
    }

    /**
     * Null parts are left out: ("config", null, "KR", null) gives /system/etc/nfc/config_KR.xml,
     * and all nulls give config.xml, the base file that getDefaultConfig reads.
     */
    private static String makeXmlFileName(String typeName, String operator, String country, String device) {
        String xmlFileName = typeName;

        if(operator != null)
            xmlFileName+="_" + operator;
        if(country != null)
            xmlFileName+="_" + country;
        if(device != null)
            xmlFileName+="_" + device;

        xmlFileName+=NFC_CONFIG_FILE_POSTFIX;
        return NFC_CONFIG_FILE_PATH + xmlFileName;
    }

    /**
     * For each Config element, a new Config first gets values from config.xml (the file is parsed
     * again for every element), then the element's attributes, then its own children, so element
     * values win over the base file. Returns true if the file parsed, even when it holds no Config
     * element.
     */
    private boolean parseConfigXmlFile(String filename) {
        NodeList headNodeList;
        NodeList configChildNodeList;

        boolean status = false;
        String path = filename;

        headNodeList = getHeadNodeList(path, "Config");
        if (headNodeList != null) {
            status = true;
            for (int i = 0; i < headNodeList.getLength(); i++) {
                Node configNode = headNodeList.item(i);
                if (configNode == null) continue;
                if (!(configNode instanceof Element)) continue;
                Config config = new Config();
                boolean cret = getDefaultConfig(config);
                if (!cret) {
                    Log.e(TAG, "getDefaultConfig fail");
                }
                try {

                    NamedNodeMap nodeMap = configNode.getAttributes();
                    // Attributes are read in this order, and a missing one throws
                    // NullPointerException, which leaves it and every later one null. An entry
                    // missing country therefore has null country and device, so Objects.equals
                    // lets only null arguments match it, and the empty-string fallbacks never
                    // select it.
                    config.operator = nodeMap.getNamedItem("operator").getNodeValue();
                    config.country = nodeMap.getNamedItem("country").getNodeValue();
                    config.device = nodeMap.getNamedItem("device").getNodeValue();
                } catch (NullPointerException e) {

                }
                configChildNodeList = configNode.getChildNodes();
                if (configChildNodeList != null) {
                    for (int j = 0; j < configChildNodeList.getLength(); j++) {
                        Node node = configChildNodeList.item(j);
                        if (node == null) continue;
                        setConfigValue(config, node);
                    }
                    configList.add(config);
                }
            }
        }
        return status;
    }

    /**
     * For each network element, the four attributes are read with the same stop-at-first-missing
     * rule. DefaultOnOffType then takes the text of the last non-empty child element, whatever its
     * tag, that passes both the device and the operator check; otherwise it keeps "oncardrwp2p".
     * Returns true if the file parsed.
     */
    private boolean parseMccXmlFile(String filename) {
        NodeList headNodeList;
        NodeList configChildNodeList = null;

        boolean status = false;
        String path = filename;

        headNodeList = getHeadNodeList(path, "network");
        if (headNodeList != null) {
            status = true;
            for (int i = 0; i < headNodeList.getLength(); i++) {
                Node mccNode = headNodeList.item(i);
                if (mccNode == null) continue;
                if (!(mccNode instanceof Element)) continue;

                PowerStatus status1 = new PowerStatus();
                try {
                    NamedNodeMap nodeMap = mccNode.getAttributes();
                    status1.mcc = nodeMap.getNamedItem("mcc").getNodeValue();
                    status1.mnc = nodeMap.getNamedItem("mnc").getNodeValue();
                    status1.long_name = nodeMap.getNamedItem("long_name").getNodeValue();
                    status1.short_name = nodeMap.getNamedItem("short_name").getNodeValue();
                } catch (NullPointerException e) {
                }

                configChildNodeList = mccNode.getChildNodes();
                if (configChildNodeList != null) {
                    for (int j = 0; j < configChildNodeList.getLength(); j++) {
                        Node node = configChildNodeList.item(j);
                        if ((node == null) || (!(node instanceof Element))) continue;
                        String data = (node.getLastChild() == null) ? "" : node.getLastChild().getTextContent().trim();
                        if (data == null || data.equals("")) continue;
                        if (isTargetModel(currentDevice, node) && isTargetOperator(currentOperator, node)) {
                            status1.DefaultOnOffType = data;
                        }
                    }
                    mccList.add(status1);
                }
            }
        }
        return status;
    }

    /**
     * Field names must equal XML tag names exactly, because setConfigValue assigns values by
     * reflection over the declared fields; renaming a field stops that tag from applying. The
     * initializers are the values used when neither config.xml nor the selected element sets one.
     */
    public class Config {
        String operator;
        String country;
        String device;
        String IndicatorType = "two_toggleN";
        String RingSoundScenarioType = "INITVALUE";
        String WCScenarioEnable = "INITVALUE";
        String OSComparabilityType = "INITVALUE";
        String SecureElementType = "uicc";
        String HandoverSupportType = "googlenative";
        String DefaultOnOffType = "oncardrwp2p";
        String PopupDialogType = "gsma";
        String AccessControlEnable = "true";
        String TransactionAIDEnable = "false";
        String PowerSaveType = "INITVALUE";
        String NfcEERoutingEnable = "false";
        String DisableInPowerOffEnable = "false";
        String CardEnableInPowerOff = "true";
        String AsyncCardControlEnable = "false";
        String VendorStablePatch = "true";
        String RwP2pServerSyncEnable = "true";
        String BeamUIFinishwhenAlertUIView = "true";
        String PermittedSeBroadcastEnable = "true";
        String SupportWalletType = "INITVALUE";
        String EmptyPopupSupport = "true";
        String LockScreenPollingEnable = "false";
        String NotifyonlyValidTag = "true";
        String SePatchEnabled = "false";
        String TagLongTimePopupSupport = "false";
        String MccMncSupport = "false";
        String AdvancedHCEEnable = "false";
        String HCEOnHostEnable = "false";
        String AidFilterEnable = "false";
        String HceScenario = "v1";
    }

    /**
     * One network entry of the MCC list; mcc and mnc are the keys used by searchMcc.
     */
    public class PowerStatus {
        String mcc;
        String mnc;
        String DefaultOnOffType = "oncardrwp2p";
        String long_name;
        String short_name;
    }

    /**
     * Catch-all lookup: the first Config whose operator, country and device are all empty strings,
     * or null if there is none.
     */
    private static Config searchConfig(){
        Iterator<Config> it = configList.iterator();
        Config config = null;
        while(it.hasNext()) {
            Config cfg = it.next();
            if ("".equals(cfg.operator) &&
                "".equals(cfg.country) &&
                "".equals(cfg.device)) {
                config = cfg;
                break;
            }
        }
        return config;
    }

    /**
     * For ("OPEN", "KR") this tries (OPEN, KR, ""), then (OPEN, "", "") through
     * searchConfigByOperator, then ("", KR, "") through searchConfigByCounty, which itself ends in
     * the catch-all.
     */
    private static Config searchConfig(String operator, String country){
        Iterator<Config> it = configList.iterator();
        Config config = null;

        while(it.hasNext()) {
            Config cfg = it.next();
            if (Objects.equals(cfg.operator, operator) &&
                Objects.equals(cfg.country, country) &&
                "".equals(cfg.device) ) {
                config = cfg;
                break;
            }
        }
        if(config == null) {
            config = searchConfigByOperator(operator);
            if(config == null) {
                config = searchConfigByCounty(country);
                if(config == null) {
                    config = searchConfig();
                }
            }
        }
        return config;
    }

    private static Config searchConfigByOperator(String operator){
        Iterator<Config> it = configList.iterator();
        Config config = null;
        while(it.hasNext()) {
            Config cfg = it.next();
            if (Objects.equals(cfg.operator, operator) &&
                "".equals(cfg.country) &&
                "".equals(cfg.device)) {
                config = cfg;
                break;
            }
        }
        return config;
    }

    private static Config searchConfigByCounty(String country){
        Iterator<Config> it = configList.iterator();
        Config config = null;
        while(it.hasNext()) {
            Config cfg = it.next();
             if ("".equals(cfg.operator) &&
                 Objects.equals(cfg.country, country) &&
                 "".equals(cfg.device)) {
                    config = cfg;
                    break;
             }
        }

        if(config == null) {
            config = searchConfig();
        }
        return config;
    }

    /**
     * Public entry point. It first looks for an exact match on all three values, where
     * Objects.equals lets null match only null, then falls back through the two-argument chain.
     * Returns null when not even a catch-all entry exists.
     */
    public static Config searchConfig(String operator, String country, String device) {
        if (configList != null) {
            Iterator<Config> it = configList.iterator();
            Config config = null;

            while (it.hasNext()) {
                Config cfg = it.next();
                if (Objects.equals(cfg.operator, operator) &&
                    Objects.equals(cfg.country, country) &&
                    Objects.equals(cfg.device, device)) {
                        config = cfg;
                        break;
                }
            }
            if(config == null) {
                config = searchConfig(operator, country);
            }
            return config;
        }
        return null;
    }

    /**
     * Sets the Config field whose name equals the element's tag to the trimmed text of its last
     * child, but only when the element's TargetModel fits currentDevice. Tags with no matching
     * field are ignored, and reflection exceptions are swallowed. Because later calls overwrite
     * earlier ones, the last fitting element in document order wins.
     */
    private static void setConfigValue(Config config, Node node) {
        if (config == null || node == null || !(node instanceof Element) || node.getLastChild() == null) {
            return;
        }
        Field[] fields = config.getClass().getDeclaredFields();
        String value = node.getLastChild().getTextContent().trim();
        for (Field f : fields) {
            try {
                if (f.getName().equals(node.getNodeName())) {
                    if (isTargetModel(currentDevice, node)) {
                        f.set(config, value);
                    } else
                        continue;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fallback entry whose mcc and mnc are both empty strings, or null if there is none.
     */
    private static PowerStatus searchMcc(){
        Iterator<PowerStatus> it = mccList.iterator();
        PowerStatus config = null;
        while(it.hasNext()) {
            PowerStatus cfg = it.next();
            if ("".equals(cfg.mnc) && "".equals(cfg.mcc)) {
                config = cfg;
                break;
            }
        }
        return config;
    }

    /**
     * Takes mcc before mnc. Returns the first entry matching both, else the fallback entry, else
     * null.
     */
    public static PowerStatus searchMcc(String mcc, String mnc){
        Iterator<PowerStatus> it = mccList.iterator();
        PowerStatus config = null;
        while(it.hasNext()) {
            PowerStatus cfg = it.next();
            if (Objects.equals(cfg.mnc, mnc) && Objects.equals(cfg.mcc, mcc)) {
                config = cfg;
                break;
            }
        }
        if(config == null) {
            config = searchMcc();
        }
        return config;
    }
    /**
     * Returns the position of the first equal name, or targetlist.size() when the name is absent,
     * so with an empty list every name gets 0 and every range check compares equal positions.
     */
    private static int searchTargetIndex(String target) {
        for (int i = 0; i < targetlist.size(); i++) {
            if (targetlist.get(i).equals(target))
                return i;
        }
        return targetlist.size();
    }
}
