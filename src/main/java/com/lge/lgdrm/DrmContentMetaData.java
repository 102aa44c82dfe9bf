package com.lge.lgdrm;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to represent MetaData of DRM protected contents
 * 
 */
public final class DrmContentMetaData {

    /**
     * HashMap order is unspecified, so getDataList returns keys in no set order.
     */
    private HashMap<Integer, String> metaMap = new HashMap<Integer, String>();

    private static String TAG = "DrmCmtMeta";

    /**
     * Gets value of requested type
     * 
     * @param type
     *            The type of meta data information.
     * @return value of corresponding description type.
     */
    public String getData(int type) {
        return metaMap.get(type);
    }

    /**
     * Gets list of meta data
     * 
     * @return int array which contains all of the meta data key values, or
     *         null if there are none.
     */
    public int[] getDataList() {
        // Sized 14 because setData admits only keys 1 to 13, at most 13 entries.
        int[] iArray = new int[14];
        int count = 0;
        for (Map.Entry<Integer, String> entry : metaMap.entrySet()) {
            if (entry.getValue() != null) {
                iArray[count++] = entry.getKey();
            }
        }
        // Returns null rather than an empty array when no value is set.
        if (count == 0) {
            return null;
        }
        int[] oArray = new int[count];
        System.arraycopy(iArray, 0, oArray, 0, count);
        return oArray;
    }

    /**
     * Sets description for the specified type
     * 
     * @param type
     *            Metadata type.
     * @param value
     *            Metadata value.
     * @return -1 if the type or value is not valid, 0 on success.
     */
    public int setData(int type,
                       String value) {
        int ret = -1;
        // Valid types are 1 to 13, and 14 is rejected. Setting an existing type overwrites its
        // value.
        if (type < 1
                || type >= 14) {
            Log.e(TAG, "setData() : Type is invalid");
        } else if (value == null) {
            Log.e(TAG, "setData() : Value is null");
        } else {
            metaMap.put(type, value);
            ret = 0;
        }
        return ret;
    }
}
