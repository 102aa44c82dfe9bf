/*
 * Forwards calls to a binder service registered under the name "AAT" through ServiceManager, with
 * one public method per remote method of the same name. Each public method gets the interface from
 * getService(), which caches the first non-null lookup and otherwise returns a throwaway proxy
 * that fails every transaction. Each remote call sits inside a RemoteException handler, so callers
 * never see a RemoteException; they get a per-method default instead, such as false, -1, 0, an
 * empty string, an error string or a freshly allocated array. Most handlers print the stack trace,
 * but the NFC_On/Off/Reader/SmartMX/Swp, Start_*Calibration, camcorder_submic and
 * setRotationSensor wrappers drop the exception silently. Nothing in this class enforces an order
 * of calls.
 */
package com.lge.systemservice.core;

import android.content.Context;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class AATManager {
    /**
     * Label placed in square brackets at the start of each log message, e.g. "[AATManager]
     * AATFinalize", while TAG is the logcat tag.
     */
    private final static String TITLE = "AATManager";
    private final static String TAG = "AAT";
    /**
     * Cached remote interface, written only by getService(); it stays null until a lookup
     * succeeds, and once set it is never cleared or re-resolved here.
     */
    private IAATManager mService;
    /**
     * Name passed to ServiceManager.getService for the lookup; it has package visibility, so
     * same-package code can use the same key.
     */
    final static String SERVICE_NAME = "AAT";

    /**
     * The Context is neither stored nor used, so constructing the manager does no lookup; the
     * first wrapper call triggers it through getService().
     */
    AATManager(Context context) {
    }

    /**
     * Resolves the interface lazily on each call until it succeeds: a non-null result is kept in
     * mService, so later calls skip the lookup, while a failed lookup produces a new fallback
     * proxy that is not cached.
     */
    private final IAATManager getService() {
        if (mService == null) {
            mService = IAATManager.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
        }
        if (mService == null) {
            // Not registered yet: return a proxy whose calls fail with a RemoteException, so each
            // wrapper falls back to its default. The lookup is retried on the next call.
            return IAATManager.Stub.asInterface(new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                        throws RemoteException {
                    // DeadObjectException extends RemoteException, so the catch blocks in the
                    // public wrappers absorb it and return their defaults.
                    throw new DeadObjectException();
                }
            });
        }
        return mService;
    }

    /**
     * Fire-and-forget: after a failure the caller only gets a printed stack trace, because there
     * is no return value to signal it.
     */
    public void AATFinalize() {
        try {
            Log.d(TAG, "[" + TITLE + "] AATFinalize");

            getService().AATFinalize();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    public void AATInitialize() {
        try {
            Log.d(TAG, "[" + TITLE + "] AATInitialize");

            getService().AATInitialize();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * The flag is forwarded unchanged; only the method name is logged, not the value.
     */
    public void AATsetLCDOnOff(boolean isLCDOnOff) {
        try {
            Log.d(TAG, "[" + TITLE + "] AATsetLCDOnOff");
            getService().AATsetLCDOnOff(isLCDOnOff);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * This is the one boolean query whose default is true, so a binder failure reports the
     * numbered item as supported, while the other boolean wrappers fall back to false.
     */
    public boolean FolderTest_GetDetailTestSupportValue(int number) {
        boolean value = true;
        try {
            value = getService().FolderTest_GetDetailTestSupportValue(number);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns 0.0f when the call fails, which cannot be told apart from a real zero returned by
     * the service.
     */
    public float FolderTest_GetDimOnBacklightValue() {
        float value = 0;
        try {
            value = getService().FolderTest_GetDimOnBacklightValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * An empty string means either that the lookup failed or that the service returned an empty
     * path; the caller cannot tell which.
     */
    public String FolderTest_GetFilePath(int number) {
        String filePath = "";
        try {
            filePath = getService().FolderTest_GetFilePath(number);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * The eight-entry all-false array survives only a RemoteException; a successful call replaces
     * it with whatever array the service returns, whatever its length.
     */
    public boolean [] FolderTest_GetSupportedMenuList() {
        boolean [] menuList = new boolean [8];
        try {
            menuList = getService().FolderTest_GetSupportedMenuList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return menuList;
    }

    /**
     * -1 marks failure, so callers can tell it apart from ordinary on/off values as long as the
     * service never returns -1 itself.
     */
    public int GetUsbOnOffValue() {
        int usbValue = -1;
        try {
            usbValue = getService().GetUsbOnOffValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return usbValue;
    }

    /**
     * False on failure, the same as a device without the feature.
     */
    public boolean IsFMRadio() {
        boolean isFMRadio = false;
        try {
            isFMRadio = getService().IsFMRadio();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isFMRadio;
    }

    /**
     * The Start_*, IsSupport* and similar logged wrappers write the method name to logcat before
     * the call, so a logged line shows an attempt, not a success.
     */
    public boolean IsSupportAutoFocus() {
        boolean tmp = false;
        try {
            Log.d(TAG, "[" + TITLE + "] IsSupportAutoFocus");

            tmp = getService().IsSupportAutoFocus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public boolean IsSupportBarometer() {
        boolean tmp = false;
        try {
            Log.d(TAG, "[" + TITLE + "] IsSupportBarometer");

            tmp = getService().IsSupportBarometer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public boolean IsSupportGLOTestGps() {
        boolean tmp = false;
        try {
            Log.d(TAG, "[" + TITLE + "] IsSupportGLOTestGps");

            tmp = getService().IsSupportGLOTestGps();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public boolean IsSupportHookKeyTest() {
        boolean value = false;
        try {
            value = getService().IsSupportHookKeyTest();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * False on failure, the same as an explicit "not supported" answer.
     */
    public boolean IsSupportInvalidAATSet() {
        boolean value = false;
        try {
            value = getService().IsSupportInvalidAATSet();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean IsSupportMura() {
        boolean isSupportMura = false;
        try {
            isSupportMura = getService().IsSupportMura();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSupportMura;
    }

    /**
     * Logged before the call; a RemoteException leaves the result at false and prints the trace.
     */
    public boolean IsSupportProximityCalibration() {
        boolean tmp = false;
        try {
            Log.d(TAG, "[" + TITLE + "] IsSupportProximityCalibration");

            tmp = getService().IsSupportProximityCalibration();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public boolean IsSupportShowInternalMemoryCapacity() {
        boolean value = false;
        try {
            value = getService().IsSupportShowInternalMemoryCapacity();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean IsSupportSubMic() {
        boolean tmp = false;
        try {
            Log.d(TAG, "[" + TITLE + "] IsSupportSubMic");

            tmp = getService().IsSupportSubMic();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Unlike the neighbouring IsSupport* queries this one writes no log line, so only a failure
     * trace shows it was called.
     */
    public boolean IsSupportUSIM() {
        boolean tmp = false;
        try {
            tmp = getService().IsSupportUSIM();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Returns false both when the service reports failure and when the binder call fails.
     */
    public boolean NFC_Disable() {
        boolean tmp = false;
        try {
            Log.d(TAG, "[" + TITLE + "] NFC_Disable");

            tmp = getService().NFC_Disable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public boolean NFC_Enable() {
        boolean tmp = false;
        try {
            Log.d(TAG, "[" + TITLE + "] NFC_Enable");

            tmp = getService().NFC_Enable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * The buffer reference is passed straight to the service; -1 is returned only if the call
     * throws, and the exception is dropped without a trace.
     */
    public int NFC_Off(byte[] buffer) {
        int state = -1;
        try {
            Log.d(TAG, "[" + TITLE + "] NFC_Off");

            state = getService().NFC_Off(buffer);
        } catch (RemoteException e) {
        }
        return state;
    }

    public int NFC_On(byte[] buffer) {
        int state = -1;
        try {
            Log.d(TAG, "[" + TITLE + "] NFC_On");

            state = getService().NFC_On(buffer);
        } catch (RemoteException e) {
        }
        return state;
    }

    /**
     * Same pattern as NFC_On/NFC_Off: -1 on failure and no stack trace printed.
     */
    public int NFC_Reader(byte[] buffer) {
        int state = -1;
        try {
            Log.d(TAG, "[" + TITLE + "] NFC_Reader");

            state = getService().NFC_Reader(buffer);
        } catch (RemoteException e) {
        }
        return state;
    }

    public int NFC_SmartMX(byte[] buffer) {
        int state = -1;
        try {
            Log.d(TAG, "[" + TITLE + "] NFC_SmartMX");

            state = getService().NFC_SmartMX(buffer);
        } catch (RemoteException e) {
        }
        return state;
    }

    /**
     * -1 on a binder failure; any other value comes from the service unchanged.
     */
    public int NFC_Swp(byte[] buffer) {
        int state = -1;
        try {
            Log.d(TAG, "[" + TITLE + "] NFC_Swp");

            state = getService().NFC_Swp(buffer);
        } catch (RemoteException e) {
        }
        return state;
    }

    /**
     * QwertyLedOn and QwertyLedOff each make one remote call and keep no local on/off state.
     */
    public void QwertyLedOff() {
        try {
            Log.d(TAG, "[" + TITLE + "] QwertyLedOff");

            getService().QwertyLedOff();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    public void QwertyLedOn() {
        try {
            Log.d(TAG, "[" + TITLE + "] QwertyLedOn");

            getService().QwertyLedOn();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * Both arguments appear in the log line, e.g. index 2 and actionType 1 give "[AATManager]
     * RebootforModeChange, index : 2 data : 1".
     */
    public void RebootforModeChange(int index, int actionType) {
        try {
            Log.d(TAG, "[" + TITLE + "] RebootforModeChange, index : " + index + " data : " + actionType);

            getService().RebootforModeChange(index, actionType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * On a RemoteException the result is replaced by a fixed error text rather than left empty, so
     * callers can tell a binder failure from an empty reply by comparing against that text.
     */
    public String SetLoopbackParam(int param) {
        String str = "";
        try {
            Log.d(TAG, "[" + TITLE + "] SetLoopbackParam");

            str = getService().SetLoopbackParam(param);
        } catch (RemoteException e) {
            e.printStackTrace();
            // This fixed text is the only failure signal, because the method has no exception or
            // status code.
            str ="AATManagerSetLoopbackParam error";
        }
        return str;
    }

    /**
     * The log line concatenates the array reference, not its contents; -1 is returned when the
     * binder call fails, with no trace.
     */
    public int Start_AccCalibration(float [] values) {
        int state = -1;
        try {
            Log.d(TAG, "[" + TITLE + "] Start_AccCalibration return val : " + values);

            state = getService().Start_AccCalibration(values);
        } catch (RemoteException e) {
        }
        return state;
    }

    /**
     * The result is -1 only on failure; the service decides every other value.
     */
    public int Start_GyroCalibration() {
        int state = -1;
        try {
            Log.d(TAG, "[" + TITLE + "] Start_GyroCalibration");

            state = getService().Start_GyroCalibration();
        } catch (RemoteException e) {
        }
        return state;
    }

    /**
     * Unlike the other calibration wrappers this one writes no log line; a failure is silent and
     * yields -1.
     */
    public int Start_ProximityCalibration() {
        int state = -1;
        try {
            state = getService().Start_ProximityCalibration();
        } catch (RemoteException e) {
        }
        return state;
    }

    /**
     * A void call whose binder failure is only printed, so the caller gets no confirmation that
     * the reset was requested.
     */
    public void Start_SmartFactoryReset() {
        try {
            Log.d(TAG, "[" + TITLE + "] Start_SmartFactoryReset");

            getService().Start_SmartFactoryReset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * -1.0f on failure, so a real threshold of -1 would look the same as a failure.
     */
    public float ThresholdALC() {
        float tmp = -1;
        try {
            Log.d(TAG, "[" + TITLE + "] ThresholdALC");

            tmp = getService().ThresholdALC();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Both branches forward the same value as the flag and log it at error level; a
     * RemoteException is dropped without a trace.
     */
    public void camcorder_submic(boolean isSubMic) {
        try {
            if (isSubMic) {
                Log.e(TAG, "[" + TITLE + "] camcorder_submic : " + isSubMic);
                getService().camcorder_submic(true);
            } else {
                Log.e(TAG, "[" + TITLE + "] camcorder_submic : " + isSubMic);
                getService().camcorder_submic(false);
            }
        } catch (RemoteException e) {
        }
        return ;
    }

    /**
     * Void wrappers such as this one and the MTS, OIS and touch-point toggles print the trace on
     * failure and return nothing.
     */
    public void createFmRadioMgrFMRadio() {
        try {
            getService().createFmRadioMgrFMRadio();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    public void disableMTS() {
        try {
            getService().disableMTS();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    public void disableOisProp() {
        try {
            getService().disableOisProp();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * enableTouchPoint and disableTouchPoint are separate remote calls; no state is tracked here
     * to pair them.
     */
    public void disableTouchPoint() {
        try {
            Log.d(TAG, "[" + TITLE + "] disableTouchPoint");

            getService().disableTouchPoint();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    public void enableMTS() {
        try {
            getService().enableMTS();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    public void enableOisProp() {
        try {
            getService().enableOisProp();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * False on failure, the same as a "not enabled" reply.
     */
    public boolean enableTDMBTestActivity() {
        boolean isEnabled = false;
        try {
            isEnabled = getService().enableTDMBTestActivity();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    public void enableTouchPoint() {
        try {
            Log.d(TAG, "[" + TITLE + "] enableTouchPoint");

            getService().enableTouchPoint();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * The buffer is passed through unchanged; false covers both a service-side false and a binder
     * failure.
     */
    public boolean felicacmdEXTIDM(byte[] buffer) {
        boolean state = false;
        try {
            state = getService().felicacmdEXTIDM(buffer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * finalizeGps pairs with initializeGps, but this class records neither call, so repeats or a
     * wrong order reach the service as is.
     */
    public void finalizeGps() {
        try {
            Log.d(TAG, "[" + TITLE + "] finalizeGps");

            getService().finalizeGps();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * Same pattern for the loopback pair; SetLoopbackParam is a separate call with its own error
     * text.
     */
    public void finalizeLoopback() {
        try {
            Log.d(TAG, "[" + TITLE + "] finalizeLoopback");

            getService().finalizeLoopback();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * An empty string on failure; callers that show the version show nothing in that case.
     */
    public String getAATSWversion() {
        String tmp = "";
        try {
            tmp = getService().getAATSWversion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Logged before the call; false on failure.
     */
    public boolean getAccelCalSleep() {
        boolean isSleep = false;
        try {
            Log.d(TAG, "[" + TITLE + "] getAccelCalSleep");

            isSleep = getService().getAccelCalSleep();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSleep;
    }

    public String getAccelerometerCalOption() {
        String tmp = "";
        try {
            Log.d(TAG, "[" + TITLE + "] getAccelerometerCalOption");

            tmp = getService().getAccelerometerCalOption();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * The battery file path getters each return "" on failure and otherwise pass on the service's
     * string unchanged.
     */
    public String getBatteryCapacityFilePath() {
        String filePath = "";
        try {
            filePath = getService().getBatteryCapacityFilePath();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public String getBatteryIDFilePath() {
        String filePath = "";
        try {
            filePath = getService().getBatteryIDFilePath();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public String getBatteryThermistorFilePath() {
        String filePath = "";
        try {
            filePath = getService().getBatteryThermistorFilePath();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * The fallback is a two-element array of zeros; a successful call replaces it with the
     * service's array.
     */
    public int[] getCameraResolution() {
        int [] tmp = new int [2];
        try {
            Log.d(TAG, "[" + TITLE + "] getCameraResolution");

            tmp = getService().getCameraResolution();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * -1 on failure, which no valid SIM count can take.
     */
    public int getCountSuppotedSIM() {
        int tmp = -1;
        try {
            tmp = getService().getCountSuppotedSIM();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * The fallback is a three-element array whose entries are all null, so callers that index into
     * it must handle null strings.
     */
    public String[] getHallSensorResult() {
        String[] tmp = new String[3];
        try {
            tmp = getService().getHallSensorResult();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * The fallback is a two-element array of null strings, not empty strings.
     */
    public String[] getLedVal() {
        String result[] = new String[2];

        try {
            Log.d(TAG, "[" + TITLE + "] getLedVal");

            result = getService().getLedVal();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This getter falls back to 0, not -1, so a failure looks like a zero capacity limit.
     */
    public int getLimitBatteryCapacity() {
        int tmp = 0;
        try {
            tmp = getService().getLimitBatteryCapacity();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * The audio number is forwarded unchanged; -1 on failure, for every audio number.
     */
    public int getMaxVolume(int audioNumber) {
        int maxVolume = -1;
        try {
            maxVolume = getService().getMaxVolume(audioNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return maxVolume;
    }

    /**
     * 0 on failure, so callers comparing key codes will see no match.
     */
    public int getQuickMemoKeyCodeValue() {
        int tmp = 0;
        try {
            Log.d(TAG, "[" + TITLE + "] getQuickMemoKeyCodeValue");

            tmp = getService().getQuickMemoKeyCodeValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public String getQwertyStatusValue() {
        String tmp = "";
        try {
            Log.d(TAG, "[" + TITLE + "] getQwertyStatusValue");

            tmp = getService().getQwertyStatusValue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Same fallback as getMaxVolume: -1 for any audio number when the call fails.
     */
    public int getSaveVolume(int audioNumber) {
        int saveVolume = -1;
        try {
            saveVolume = getService().getSaveVolume(audioNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return saveVolume;
    }

    public String getSupportVideoEncorder() {
        String tmp = "";
        try {
            Log.d(TAG, "[" + TITLE + "] getSupportVideoEncorder");

            tmp = getService().getSupportVideoEncorder();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * getTestOrderLength falls back to -1 and getTestOrderNumber falls back to "", so check the
     * length first to detect a failure.
     */
    public int getTestOrderLength() {
        int tmp = -1;
        try {
            tmp = getService().getTestOrderLength();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public String getTestOrderNumber() {
        String tmp = "";
        try {
            tmp = getService().getTestOrderNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Logged before the call; a failure is printed and the caller continues as if the
     * initialization succeeded.
     */
    public void initializeGps() {
        try {
            Log.d(TAG, "[" + TITLE + "] initializeGps");

            getService().initializeGps();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    public void initializeLoopback() {
        try {
            Log.d(TAG, "[" + TITLE + "] initializeLoopback");

            getService().initializeLoopback();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * False on failure, so a dual-SIM device looks single-SIM when the binder call fails.
     */
    public boolean isDualSIM() {
        boolean tmp = false;
        try {
            tmp = getService().isDualSIM();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * False on failure, the same as a normal, non-factory mode.
     */
    public boolean isFactoryTestMode() {
        boolean tmp = false;
        try {
            tmp = getService().isFactoryTestMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Returns the service's reply, or a fixed error text when the binder call throws.
     */
    public String requestToCapSensor(String data) {
        String str = "";
        try {
            if (getService() != null) {
                str = getService().requestToCapSensor(data);
            } else {
                Log.e(TAG, "[" + TITLE + "] getService() is null");
                str = "AATManagerrequestToCapSensor error";
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            str = "AATManagerrequestToCapSensor error";
        }
        return str;
    }

    /**
     * The index and value are forwarded as is; on a RemoteException the reply becomes this
     * method's own fixed error text.
     */
    public String requestToService(int index, String value) {
        String str = "";
        try {
            str = getService().requestToService(index, value);
        } catch (RemoteException e) {
            e.printStackTrace();
            str = "AATManagerrequestToService error";
        }
        return str;
    }

    /**
     * A void call; a failed reset is only printed to the stack trace.
     */
    public void resetData() {
        try {
            getService().resetData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * The status string is passed unchanged; a binder failure is printed and the status is lost.
     */
    public void sendAATStatus(String status) {
        try {
            getService().sendAATStatus(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * The three strings are forwarded in the same order; only the method name is logged, not the
     * values.
     */
    public void setBackLedVal(String first, String second, String third) {
        try {
            Log.d(TAG, "[" + TITLE + "] setBackLedVal");

            getService().setBackLedVal(first, second, third);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    public void setLedVal(String first, String second, String third) {
        try {
            Log.d(TAG, "[" + TITLE + "] setLedVal");

            getService().setLedVal(first, second, third);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * The integer goes to the service unchanged; this class does no range check.
     */
    public void setProximityCrossTalkValue(int value) {
        try {
            getService().setProximityCrossTalkValue(value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    public void setRGBLedVal(String value) {
        try {
            Log.d(TAG, "[" + TITLE + "] setRGBLedVal");

            getService().setRGBLedVal(value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * A failure is dropped without a trace, so a missing service leaves the rotation sensor state
     * as it was and leaves no log sign.
     */
    public void setRotationSensor(boolean status) {
        try {
            Log.d(TAG, "[" + TITLE + "] setRotationSensor");

            getService().setRotationSensor(status);
        } catch (RemoteException e) {
        }
        return ;
    }

    /**
     * Logged before the try block with no separator, so state "on" gives "[AATManager]
     * setSpeakerStateon".
     */
    public void setSpeakerState(String state) {
        Log.d(TAG, "[" + TITLE + "] setSpeakerState" + state);
        try {
            getService().setSpeakerState(state);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ;
    }

    /**
     * False on failure, the same as a refusal by the service.
     */
    public boolean setSpeakerphoneOnUse() {
        boolean tmp = false;
        try {
            Log.d(TAG, "[" + TITLE + "] setSpeakerphoneOnUse");

            tmp = getService().setSpeakerphoneOnUse();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * The three FM scan starters each return false on failure, the same as a scan the service
     * declined to start.
     */
    public boolean startAutoScanFMRadio() {
        boolean startAutoScanFMRadio = false;
        try {
            startAutoScanFMRadio = getService().startAutoScanFMRadio();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return startAutoScanFMRadio;
    }

    public boolean startBackwardScanFMRadio() {
        boolean startBackwardScanFMRadio = false;
        try {
            startBackwardScanFMRadio = getService().startBackwardScanFMRadio();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return startBackwardScanFMRadio;
    }

    public boolean startForwardScanFMRadio() {
        boolean startForwardScanFMRadio = false;
        try {
            startForwardScanFMRadio = getService().startForwardScanFMRadio();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return startForwardScanFMRadio;
    }

    /**
     * The mode integer is forwarded unchanged; the caller gets no result either way.
     */
    public void switchUSBMode(int mode) {
        try {
            getService().switchUSBMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * The testDualUSIM1-3 wrappers each return -1 on failure and otherwise pass on the service's
     * code unchanged.
     */
    public int testDualUSIM1() {
        int tmp = -1;
        try {
            tmp = getService().testDualUSIM1();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public int testDualUSIM2() {
        int tmp = -1;
        try {
            tmp = getService().testDualUSIM2();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public int testDualUSIM3() {
        int tmp = -1;
        try {
            tmp = getService().testDualUSIM3();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * The frequency is passed through unchanged; false covers both a rejected tune and a binder
     * failure.
     */
    public boolean tuneFrequencyFMRadio(int frequency) {
        boolean tuneFrequencyFMRadio = false;
        try {
            tuneFrequencyFMRadio = getService().tuneFrequencyFMRadio(frequency);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tuneFrequencyFMRadio;
    }

    public boolean turnOffFMRadio() {
        boolean turnOffFMRadio = false;
        try {
            turnOffFMRadio = getService().turnOffFMRadio();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return turnOffFMRadio;
    }

    /**
     * turnOnFMRadio and turnOffFMRadio each return false on failure; createFmRadioMgrFMRadio is a
     * separate void call.
     */
    public boolean turnOnFMRadio() {
        boolean turnOnFMRadio = false;
        try {
            turnOnFMRadio = getService().turnOnFMRadio();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return turnOnFMRadio;
    }
}
