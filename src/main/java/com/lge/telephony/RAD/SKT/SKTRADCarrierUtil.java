/*
 * Detects and strips a leading Korean country code from a dialed number, turning it back into
 * domestic form with a leading '0'. One lazily created instance is shared through
 * getDefaultRADCarrierUtil. Both methods scan the same prefix list in order and stop at the first
 * match.
 */
package com.lge.telephony.RAD.SKT;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.lge.telephony.RAD.RADCarrierUtil;

public class SKTRADCarrierUtil implements RADCarrierUtil {
    private static final boolean DEBUGGABLE = SystemProperties.getInt("ro.debuggable", 0) == 1;
    private static final String LOG_TAG = "SKTRADCarrierUtil";
    
    // singleton pattern
    private static SKTRADCarrierUtil mDefaultRADCarrerUtil = null;
    
    /**
     * Because "82" carries no '+' or '0', any number whose digits begin with 82 is treated as
     * already prefixed.
     */
    private final String roamingPrefixs[] = {
            "+82", "0082", "+082", "082", "82"
    };
    
    private SKTRADCarrierUtil() {}
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RADCarrierUtil getDefaultRADCarrierUtil() {
        if( mDefaultRADCarrerUtil == null ) {
            mDefaultRADCarrerUtil = new SKTRADCarrierUtil();
        }
        return mDefaultRADCarrerUtil;
    }
    
    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    @Override
    public boolean isRoamingPrefixAdded(String callNumber) {
        boolean ret = false;
        if(false == TextUtils.isEmpty(callNumber)) {
            int nCount = roamingPrefixs.length;
            
            for(int i=0; i<nCount; i++) {
                if(callNumber.startsWith(roamingPrefixs[i])) {
                    ret = true;
                    break;
                }
            }
        } else {
            if(DEBUGGABLE) log("isRoamingPreixAdded(): empty number");
        }
        return ret;
    }
    
    @Override
    public String removeRoamingPrefix(String callNumber) {
        String newNumber = callNumber;
        int nStartIdx = 0;
        
        if(false == TextUtils.isEmpty(callNumber)) {
            int nCount = roamingPrefixs.length;
            
            for(int i=0; i<nCount; i++) {
                if(callNumber.startsWith(roamingPrefixs[i])) {
                    nStartIdx = roamingPrefixs[i].length();
                    break;
                }
            }

            // For example, "+821012345678" becomes "01012345678". A number that is only a prefix,
            // such as "+82", stays unchanged because nothing would follow the '0'.
            if( (nStartIdx > 0) && (nStartIdx < callNumber.length()) ) {
                newNumber = "0" + callNumber.substring(nStartIdx);
            }
        } else {
            if(DEBUGGABLE) log("removeRoamingPrefix(): empty number");
        }
        return newNumber;
    }
    
}
