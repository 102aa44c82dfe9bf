/*
 * Stand-in for the vendor's SIM card (UICC) layer, which is part of the device: a SIM property
 * reads the radio's system property "ril.uicc.<name>", or the default when the radio set none.
 */
package com.lge.uicc;

import android.os.SystemProperties;

public class LGUiccManager {
    public static String getProperty(String name, String defaultValue) {
        return SystemProperties.get("ril.uicc." + name, defaultValue);
    }
}
