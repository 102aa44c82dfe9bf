package com.lge.telephony.msim;

import android.os.SystemProperties;

/** The multi-SIM state of the phone, from the radio's configuration property. */
public class LGMSimTelephonyManager {
    private static final LGMSimTelephonyManager sInstance = new LGMSimTelephonyManager();

    public static LGMSimTelephonyManager getDefault() {
        return sInstance;
    }

    /** True for dual-SIM standby, dual-SIM active and triple-SIM configurations. */
    public boolean isMultiSimEnabled() {
        String config = SystemProperties.get("persist.radio.multisim.config", "");
        return "dsds".equals(config) || "dsda".equals(config) || "tsts".equals(config);
    }
}
