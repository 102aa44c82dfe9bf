/*
 * Translates between Bluetooth service UUIDs and this class's integer request-type codes, and
 * holds shared intent action and extra strings. getRequestServiceType checks a UUID against the
 * is* predicates in turn and returns the code of the first match, or 1 for null or an unmatched
 * UUID. getServiceTypeToUuid goes the other way for the codes it knows. Every predicate is a plain
 * equals against one constant, and all members are static with no mutable state, so calls may be
 * made in any order.
 */
package com.lge.bluetooth;

import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;
import android.util.Log;

public final class LGBluetoothDevice {

    private static final boolean DBG = false;

    private static final String TAG = "LGBluetoothDevice";

    /**
     * Returns one request-type code per UUID. All compared UUIDs are distinct, so at most one
     * check can match and the order of the checks does not change the result. For example, the MSE
     * UUID 00001132-... fails the PBAP, OPP, FTP, MAP and MNS checks and returns 5. UUIDs that
     * have a predicate but no check here, such as BIP, BPP and SPP, fall through to 1.
     */
    public static int getRequestServiceType(ParcelUuid uuid) {
        // Each predicate calls equals on its argument and would throw NullPointerException on
        // null, so null is caught here; it only logs and then returns 1.
        if (uuid == null) {
            Log.w(TAG, "getRequestServiceType uuid is null");
        } else {
            if (isPbap(uuid))
                return 2;
            if (isOpp(uuid))
                return REQUEST_TYPE_OPP_ACCESS;
            if (isFtp(uuid))
                return REQUEST_TYPE_FILE_ACCESS;
            if (isMap(uuid))
                return REQUEST_TYPE_MESSAGE_ACCESS;
            if (isMns(uuid))
                return REQUEST_TYPE_MNS_ACCESS;
            if (isMse(uuid))
                return REQUEST_TYPE_MSE_ACCESS;
            if (isSap(uuid))
                return REQUEST_TYPE_SIM_ACCESS;
            if (isDun(uuid))
                return REQUEST_TYPE_DUN_ACCESS;
            if (isHid(uuid))
                return REQUEST_TYPE_HID_ACCESS;
        }
        // null or unknown uuid
        return 1;
    }

    /**
     * Profile IDs share numbers with request types (this one equals REQUEST_TYPE_HID_ACCESS, 10),
     * so the two kinds of value must not be mixed.
     */
    public static final int PROFILE_ID_FTP = 10;

    public static final int PERIPHERAL_JOYSTICK = 1284;

    /** qcom @{ */

    public static final String EXTRA_PAIRING_KEY = "com.qcom.bluetooth.device.extra.PAIRING_KEY";

    public static final String EXTRA_SECURE_PAIRING = "com.qcom.bluetooth.device.extra.SECURE";

    public static final String EXTRA_DISCOVERABLE_AUTO_ACCEPT = "android.bluetooth.adapter.extra.EXTRA_DISCOVERABLE_AUTO_ACCEPT";

    public static final String EXTRA_DISCOVERABLE_ENABLE = "android.bluetooth.adapter.extra.EXTRA_DISCOVERABLE_ENABLE";

    /** qcom @} */

    /**
     * The UUID for information about Human Interface Device(HID)
     * 
     */
    public static final ParcelUuid HID = ParcelUuid
            .fromString("00001124-0000-1000-8000-00805f9b34fb");

    public static final int HFP_CLIENT = 20;

    public static final int HID_DEVICE = 30;

    /**
     * Request-type codes in use are 1 (null or unknown UUID), 2 (PBAP, returned as a literal), 3
     * MAP, 4 FTP, 5 MSE, 6 MNS, 7 SAP, 8 DUN, 9 OPP and 10 HID. A new code needs a matching branch
     * in both getRequestServiceType and getServiceTypeToUuid to round-trip.
     */
    public static final int REQUEST_TYPE_DUN_ACCESS = 8;

    /**
     * These action and extra strings are compared by exact value, so senders and receivers should
     * refer to the constants instead of retyping the text.
     */
    public static final String ACTION_UUID_CHANGED = "com.lge.bluetooth.devic.action.ACTION_UUID_CHANGED";

    public static final String EXTRA_UUID_A2DP_CHANGED = "com.lge.bluetooth.devic.extra.EXTRA_UUID_A2DP_CHANGED";

    public static final String ACTION_CHANGE_DEVICE_MODE = "com.lge.bluetooth.devic.action.ACTION_DEVICE_MODE_CHANGE";

    public static final String EXTRA_SINK_MODE = "com.lge.bluetooth.device.extra.EXTRA_SINK_MODE";

    public static final String ACTION_ACL_CONNECTED = "com.lge.bluetooth.device.action.ACL_CONNECTED";

    public static final String ACTION_ACL_DISCONNECTED = "com.lge.bluetooth.device.action.ACL_DISCONNECTED";

    public static final int REQUEST_TYPE_OPP_ACCESS = 9;

    /**
     * Acceess permission type. Human Interface Device(HID)
     * 
     */
    public static final int REQUEST_TYPE_HID_ACCESS = 10;

    /**
     * The UUID for information about Phone Book Access(PBAP)
     * 
     */
    public static final ParcelUuid PBOOK_ACC = ParcelUuid
            .fromString("00001130-0000-1000-8000-00805f9b34fb");

    /**
     * The UUID for information about File Transfer(FTP)
     * 
     */
    public static final ParcelUuid FILE_TRANSFER = ParcelUuid
            .fromString("00001106-0000-1000-8000-00805f9b34fb");

    /**
     * The UUID for information about Message Access Profile(MAP)
     * 
     */
    public static final ParcelUuid MAP = ParcelUuid
            .fromString("00001134-0000-1000-8000-00805F9B34FB");

    /**
     * The UUID for information about Message Server Entity(MSE)
     * 
     */
    public static final ParcelUuid MSE = ParcelUuid
            .fromString("00001132-0000-1000-8000-00805F9B34FB");

    /**
     * The UUID for information about Message Notification Service(MNS)
     * 
     */
    public static final ParcelUuid MNS = ParcelUuid
            .fromString("00001133-0000-1000-8000-00805F9B34FB");

    /**
     * Acceess permission type. File Access Service(FTP)
     * 
     */
    public static final int REQUEST_TYPE_FILE_ACCESS = 4;

    /**
     * Acceess permission type. Message Access Profile(MAP)
     * 
     */
    public static final int REQUEST_TYPE_MESSAGE_ACCESS = 3;

    /**
     * Acceess permission type. Message Notification Service(MNS)
     * 
     */
    public static final int REQUEST_TYPE_MNS_ACCESS = 6;

    /**
     * Acceess permission type. Message Server Entity (MSE)
     * 
     */
    public static final int REQUEST_TYPE_MSE_ACCESS = 5;

    /**
     * Acceess permission type. SIM Access Profile(SAP)
     * 
     */
    public static final int REQUEST_TYPE_SIM_ACCESS = 7;

    /**
     * The UUID for information about SIM
     * Access Profile(SAP)
     * 
     */
    public static final ParcelUuid SIM_ACC = ParcelUuid
            .fromString("0000112D-0000-1000-8000-00805F9B34FB");

    /**
     * The UUID for information imaging about Basic Imaging Profile(BIP)
     * 
     */
    public static final ParcelUuid BIP = ParcelUuid
            .fromString("0000111A-0000-1000-8000-00805F9B34FB");

    /**
     * The UUID for information about Basic Print Profile(BPP)
     * 
     */
    public static final ParcelUuid BPP = ParcelUuid
            .fromString("00001122-0000-1000-8000-00805f9b34fb");

    /**
     * The UUID for information about DIAL UP NETWORK(DUN profile)
     * 
     */
    public static final ParcelUuid DUN = ParcelUuid
            .fromString("00001103-0000-1000-8000-00805f9b34fb");

    /**
     * The UUID for information about Serial Port
     * 
     */
    public static final ParcelUuid SPP = ParcelUuid
            .fromString("00001101-0000-1000-8000-00805f9b34fb");

    public static final int PROFILE_ID_SAP = 12;

    public static final String ACTION_SAP_REQUEST = "com.lge.bluetooth.sap.ACTION_SAP_REQUEST";

    public static final String ACTION_SAP_RESPONSE = "com.lge.bluetooth.sap.ACTION_SAP_RESPONSE";

    public static final String ACTION_SAP_DISCONNECT = "com.lge.bluetooth.sap.ACTION_SAP_DISCONNECT";

    public static final String ACTION_SAP_CONNECTION_STATE_CHANGED = "com.lge.bluetooth.sap.CONNECTION_STATE_CHANGED";

    public static final int DISCONNECTION_TYPE_GRACEFUL = 0;

    public static final int DISCONNECTION_TYPE_IMMEDIATE = 1;

    /**
     * The SAP disconnect extra key is the bare word "type", so it shares its name with any other
     * extra called "type" placed on the same intent.
     */
    public static final String EXTRA_SAP_DISCONNECT_TYPE = "type";

    /**
     * Like every is* predicate here, this calls equals on the argument, so the argument must not
     * be null. getRequestServiceType checks for null before calling any of them.
     */
    public static boolean isFtp(ParcelUuid uuid) {
        return uuid.equals(FILE_TRANSFER);
    }

    public static boolean isMse(ParcelUuid uuid) {
        return uuid.equals(MSE);
    }

    public static boolean isSap(ParcelUuid uuid) {
        return uuid.equals(SIM_ACC);
    }

    public static boolean isDun(ParcelUuid uuid) {
        return uuid.equals(DUN);
    }

    public static boolean isHid(ParcelUuid uuid) {
        return uuid.equals(HID);
    }

    /**
     * Inverse of getRequestServiceType for codes 3 to 10; for example, 7 gives SIM_ACC and 9 gives
     * the platform OBEX_OBJECT_PUSH UUID. Code 2 (PBAP), 1 and any other value reach the default
     * branch and return null, so callers must handle null.
     */
    public static ParcelUuid getServiceTypeToUuid(int serviceType) {
        ParcelUuid uuid = null;

        switch (serviceType) {
            case REQUEST_TYPE_FILE_ACCESS:
                uuid = FILE_TRANSFER;
                break;
            case REQUEST_TYPE_MESSAGE_ACCESS:
                uuid = MAP;
                break;
            case REQUEST_TYPE_MNS_ACCESS:
                uuid = MNS;
                break;
            case REQUEST_TYPE_MSE_ACCESS:
                uuid = MSE;
                break;
            case REQUEST_TYPE_SIM_ACCESS:
                uuid = SIM_ACC;
                break;
            case REQUEST_TYPE_DUN_ACCESS:
                uuid = DUN;
                break;
            case REQUEST_TYPE_OPP_ACCESS:
                // OPP has no local constant; it uses the platform OBEX_OBJECT_PUSH UUID, the same
                // one isOpp compares against.
                uuid = BluetoothUuid.OBEX_OBJECT_PUSH;
                break;
            case REQUEST_TYPE_HID_ACCESS:
                uuid = HID;
                break;
            default:
                break;
        }
        return uuid;
    }

    public static boolean isPbap(ParcelUuid uuid) {
        return uuid.equals(PBOOK_ACC);
    }

    public static boolean isMns(ParcelUuid uuid) {
        return uuid.equals(MNS);
    }

    /**
     * MAP, MSE, MNS and SIM_ACC are written in uppercase hex while the others are lowercase. UUID
     * parsing ignores case, so equals still matches a UUID parsed from either form.
     */
    public static boolean isMap(ParcelUuid uuid) {
        return uuid.equals(MAP);
    }

    public static boolean isOpp(ParcelUuid uuid) {
        return uuid.equals(BluetoothUuid.OBEX_OBJECT_PUSH);
    }

    /**
     * The BIP, BPP and serial-port predicates are not consulted by getRequestServiceType, so those
     * UUIDs map to the unknown code 1 there.
     */
    public static boolean isBip(ParcelUuid uuid) {
        return uuid.equals(BIP);
    }

    public static boolean isBpp(ParcelUuid uuid) {
        return uuid.equals(BPP);
    }

    public static boolean isSerialPort(ParcelUuid uuid) {
        return uuid.equals(SPP);
    }
}
