/*
 * Stand-in for the vendor's factory self-test service ("AAT") and the hardware it tests, which
 * are not part of this project. It answers the capability and hardware queries from the device's
 * own description (device, read from device.properties beside the stand-ins, keyed by the
 * method name, with the index appended where the method takes one) and keeps the self-test state that its calls set (state: session, LEDs, FM radio,
 * NFC, loopback, GPS, USB mode, ...). resetData clears that state.
 */
package com.lge.stubs;

import com.lge.systemservice.core.IAATManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AATService extends IAATManager.Stub {
    public final Properties device = deviceDescription();
    public final Map<String, String> state = new HashMap<String, String>();

    /** The device's description (device.properties beside the stand-ins). */
    static Properties deviceDescription() {
        Properties device = new Properties();
        try (InputStream in = AATService.class.getResourceAsStream("device.properties")) {
            device.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return device;
    }

    private synchronized void put(String key, Object value) {
        state.put(key, String.valueOf(value));
    }

    private synchronized boolean is(String key, String value) {
        return value.equals(state.get(key));
    }

    private boolean bool(String key) {
        return Boolean.parseBoolean(device.getProperty(key));
    }

    private String str(String key) {
        return device.getProperty(key, "");
    }

    private int num(String key, int def) {
        String value = device.getProperty(key);
        return value != null ? Integer.parseInt(value.trim()) : def;
    }

    private float real(String key, float def) {
        String value = device.getProperty(key);
        return value != null ? Float.parseFloat(value.trim()) : def;
    }

    private String[] list(String key, int size) {
        String[] out = new String[size];
        String[] values = str(key).split(",");
        System.arraycopy(values, 0, out, 0, Math.min(size, values.length));
        return out;
    }

    /** An NFC or FeliCa command: 0 (done) while NFC is enabled, -1 otherwise. */
    private int nfc(String command) {
        put("nfcCommand", command);
        return is("nfc", "on") ? 0 : -1;
    }

    /** An FM radio step that needs the radio on. */
    private boolean fm(String key, Object value) {
        if (!is("fm", "on")) {
            return false;
        }
        put(key, value);
        return true;
    }

    public void AATInitialize() { put("session", "on"); }
    public void AATFinalize() { put("session", "off"); }
    public void AATsetLCDOnOff(boolean on) { put("lcd", on); }
    public void sendAATStatus(String status) { put("status", status); }
    public synchronized void resetData() { state.clear(); }
    public void RebootforModeChange(int index, int actionType) { put("mode", index + "," + actionType); }
    public void Start_SmartFactoryReset() { put("factoryReset", "started"); }
    public boolean isFactoryTestMode() { return bool("isFactoryTestMode"); }
    public String getAATSWversion() { return str("getAATSWversion"); }
    public int getTestOrderLength() { return num("getTestOrderLength", -1); }
    public String getTestOrderNumber() { return str("getTestOrderNumber"); }

    public boolean IsSupportAutoFocus() { return bool("IsSupportAutoFocus"); }
    public boolean IsSupportBarometer() { return bool("IsSupportBarometer"); }
    public boolean IsSupportGLOTestGps() { return bool("IsSupportGLOTestGps"); }
    public boolean IsSupportHookKeyTest() { return bool("IsSupportHookKeyTest"); }
    public boolean IsSupportInvalidAATSet() { return bool("IsSupportInvalidAATSet"); }
    public boolean IsSupportMura() { return bool("IsSupportMura"); }
    public boolean IsSupportProximityCalibration() { return bool("IsSupportProximityCalibration"); }
    public boolean IsSupportShowInternalMemoryCapacity() { return bool("IsSupportShowInternalMemoryCapacity"); }
    public boolean IsSupportSubMic() { return bool("IsSupportSubMic"); }
    public boolean IsSupportUSIM() { return bool("IsSupportUSIM"); }
    public boolean isDualSIM() { return bool("isDualSIM"); }
    public boolean IsFMRadio() { return bool("IsFMRadio"); }

    public boolean FolderTest_GetDetailTestSupportValue(int number) {
        return bool("FolderTest_GetDetailTestSupportValue" + number);
    }
    public float FolderTest_GetDimOnBacklightValue() { return real("FolderTest_GetDimOnBacklightValue", 0); }
    public String FolderTest_GetFilePath(int number) { return str("FolderTest_GetFilePath" + number); }
    public boolean[] FolderTest_GetSupportedMenuList() {
        boolean[] menus = new boolean[8];
        String[] values = list("FolderTest_GetSupportedMenuList", menus.length);
        for (int i = 0; i < menus.length; i++) {
            menus[i] = Boolean.parseBoolean(values[i]);
        }
        return menus;
    }

    /** Fills values with the accelerometer's calibration offsets; 0 when done, -1 without them. */
    public int Start_AccCalibration(float[] values) {
        String[] offsets = list("Start_AccCalibration", values.length);
        if (offsets[0] == null) {
            return -1;
        }
        for (int i = 0; i < values.length && offsets[i] != null; i++) {
            values[i] = Float.parseFloat(offsets[i].trim());
        }
        put("accCalibrated", true);
        return 0;
    }
    public int Start_GyroCalibration() { return num("Start_GyroCalibration", -1); }
    public int Start_ProximityCalibration() { return num("Start_ProximityCalibration", -1); }
    public void setProximityCrossTalkValue(int value) { put("proximityCrossTalk", value); }
    public float ThresholdALC() { return real("ThresholdALC", -1); }
    public boolean getAccelCalSleep() { return bool("getAccelCalSleep"); }
    public String getAccelerometerCalOption() { return str("getAccelerometerCalOption"); }
    public void setRotationSensor(boolean on) { put("rotationSensor", on); }
    public String[] getHallSensorResult() { return list("getHallSensorResult", 3); }
    public String requestToCapSensor(String data) {
        put("capSensorRequest", data);
        return str("requestToCapSensor");
    }

    public boolean NFC_Enable() { put("nfc", "on"); return true; }
    public boolean NFC_Disable() { put("nfc", "off"); return true; }
    public int NFC_On(byte[] buffer) { return nfc("on"); }
    public int NFC_Off(byte[] buffer) { return nfc("off"); }
    public int NFC_Reader(byte[] buffer) { return nfc("reader"); }
    public int NFC_SmartMX(byte[] buffer) { return nfc("smartmx"); }
    public int NFC_Swp(byte[] buffer) { return nfc("swp"); }
    public boolean felicacmdEXTIDM(byte[] buffer) { return nfc("felica") == 0; }

    public void createFmRadioMgrFMRadio() { put("fm", "created"); }
    public boolean turnOnFMRadio() {
        if (state.get("fm") == null) {
            return false;
        }
        put("fm", "on");
        return true;
    }
    public boolean turnOffFMRadio() { return fm("fm", "off"); }
    public boolean tuneFrequencyFMRadio(int frequency) { return fm("fmFrequency", frequency); }
    public boolean startAutoScanFMRadio() { return fm("fmScan", "auto"); }
    public boolean startForwardScanFMRadio() { return fm("fmScan", "forward"); }
    public boolean startBackwardScanFMRadio() { return fm("fmScan", "backward"); }

    public void initializeLoopback() { put("loopback", "on"); }
    public void finalizeLoopback() { put("loopback", "off"); }
    public String SetLoopbackParam(int param) {
        if (!is("loopback", "on")) {
            return "";
        }
        put("loopbackParam", param);
        return String.valueOf(param);
    }
    public void setSpeakerState(String speakerState) { put("speaker", speakerState); }
    public boolean setSpeakerphoneOnUse() { put("speakerphone", "on"); return true; }
    public void camcorder_submic(boolean subMic) { put("submic", subMic); }
    public int getMaxVolume(int audioNumber) { return num("getMaxVolume" + audioNumber, -1); }
    public int getSaveVolume(int audioNumber) { return num("getSaveVolume" + audioNumber, -1); }

    public void setLedVal(String first, String second, String third) { put("led", first + "," + second + "," + third); }
    public void setBackLedVal(String first, String second, String third) { put("backLed", first + "," + second + "," + third); }
    public void setRGBLedVal(String value) { put("rgbLed", value); }
    public synchronized String[] getLedVal() {
        String led = state.get("led");
        return led != null ? led.split(",") : new String[2];
    }
    public void QwertyLedOn() { put("qwertyLed", "on"); }
    public void QwertyLedOff() { put("qwertyLed", "off"); }
    public synchronized String getQwertyStatusValue() {
        String status = state.get("qwertyLed");
        return status != null ? status : "";
    }
    public int getQuickMemoKeyCodeValue() { return num("getQuickMemoKeyCodeValue", 0); }

    public void initializeGps() { put("gps", "on"); }
    public void finalizeGps() { put("gps", "off"); }

    public synchronized int GetUsbOnOffValue() {
        String mode = state.get("usbMode");
        return mode != null ? Integer.parseInt(mode) : -1;
    }
    public void switchUSBMode(int mode) { put("usbMode", mode); }
    public int getCountSuppotedSIM() { return num("getCountSuppotedSIM", -1); }
    public int testDualUSIM1() { return num("testDualUSIM1", -1); }
    public int testDualUSIM2() { return num("testDualUSIM2", -1); }
    public int testDualUSIM3() { return num("testDualUSIM3", -1); }

    public int[] getCameraResolution() {
        String[] size = list("getCameraResolution", 2);
        return size[1] == null ? new int[2]
                : new int[] {Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim())};
    }
    public void enableOisProp() { put("ois", "on"); }
    public void disableOisProp() { put("ois", "off"); }
    public void enableTouchPoint() { put("touchPoint", "on"); }
    public void disableTouchPoint() { put("touchPoint", "off"); }
    public void enableMTS() { put("mts", "on"); }
    public void disableMTS() { put("mts", "off"); }
    public String getSupportVideoEncorder() { return str("getSupportVideoEncorder"); }
    public boolean enableTDMBTestActivity() { return bool("enableTDMBTestActivity"); }

    public String getBatteryCapacityFilePath() { return str("getBatteryCapacityFilePath"); }
    public String getBatteryIDFilePath() { return str("getBatteryIDFilePath"); }
    public String getBatteryThermistorFilePath() { return str("getBatteryThermistorFilePath"); }
    public int getLimitBatteryCapacity() { return num("getLimitBatteryCapacity", 0); }

    /** A generic command: the request is kept, the answer is the device's for that index. */
    public String requestToService(int index, String value) {
        put("request" + index, value);
        return str("requestToService" + index);
    }
}
