/*
 * Classifies dialed strings by exact match against fixed number lists, and detects and rewrites
 * numbers that begin with one of several international dialing prefixes. Every method is static
 * and stateless and reads only the constant arrays below. A null or empty number counts as no
 * match, and removeKoreaIntPrefix returns such input unchanged.
 */
package com.lge.telephony.RAD.KT;

import android.text.TextUtils;
import android.util.Log;

public class KTPhoneNumberUtil {

    private static final boolean DBG = true;
    private static final String LOG_TAG = "KTPhoneNumberUtil";

    /**
     * Matched only by whole-string equality, so a number with spaces, dashes or extra digits
     * around these forms is not recognised.
     */
    private static final String[] CUSTOMER_CENTER_NUMBERS_KT = { 
            "114",
            "010114",
            "016114",
            "018114",
            "0082114",
            "+82114"
    };

    private static final String[] FOREIGN_AFFAIRS_TRADE_NUMBERS_KT = { 
            "111", "112",  "113", "117",  "118", "119",  "122", "125", 
    };

    /**
     * Checked in array order with startsWith, and the first match wins. No entry is a prefix of
     * another, so the order does not change the result.
     */
    private static final String[] KOREA_INT_PREFIX = { 
            "00700", 
            "005", 
            "002", 
            "001", 
            "00345", 
            "00365", 
            "00321"
    };
    
    public static final String CUSTOMER_CENTER_NUMBER_TRANS_KT = "+82221900901";
    public static final String FOREIGN_AFFAIRS_TRADE_NUMBER_TRANS_KT = "+82232100404";
    
    public static boolean isCustomerCenterNumberKt(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            log("isCustomerCenterNumberKt(): empty number");
            return false;
        }

        for (int i = 0; i < CUSTOMER_CENTER_NUMBERS_KT.length; i++) {
            if(phoneNumber.equals(CUSTOMER_CENTER_NUMBERS_KT[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isForeignAffairsTradeNumberKt(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            log("isForeignAffairsTradeNumberKt(): empty number");
            return false;
        }

        for (int i = 0; i < FOREIGN_AFFAIRS_TRADE_NUMBERS_KT.length; i++) {
            if(phoneNumber.equals(FOREIGN_AFFAIRS_TRADE_NUMBERS_KT[i])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * korean international dialing prefix
     */
    public static boolean isKoreaIntPrefixAdded(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            log("isKoreaIntPrefixAdded(): empty phoneNumber");
            return false;
        }

        for (int i = 0; i < KOREA_INT_PREFIX.length; i++) {
            if(phoneNumber.startsWith(KOREA_INT_PREFIX[i])) {
                return true;
            }
        }
        return false;
    }
    
    private static void log(String msg) {
        if (DBG) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Swaps a leading international prefix for '+'. For example, "0011234567" matches "001"
     * (length 3) and becomes "+1234567". A number that is exactly a prefix, such as "001", or that
     * has no prefix is returned as given.
     */
    public static String removeKoreaIntPrefix(String phoneNumber) {
        int prefixLen = 0;
        if (TextUtils.isEmpty(phoneNumber)) {
            log("removeKoreaIntPrefix(): empty phoneNumber");
            return phoneNumber;
        }

        for (int i = 0; i < KOREA_INT_PREFIX.length; i++) {
            if(phoneNumber.startsWith(KOREA_INT_PREFIX[i])) {
                prefixLen = KOREA_INT_PREFIX[i].length();
                break;
            }
        }
        if ((prefixLen > 0) && (prefixLen < phoneNumber.length())) {
            phoneNumber = "+" + phoneNumber.substring(prefixLen);
        }
        
        return phoneNumber;
    }
}
