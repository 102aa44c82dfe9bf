/*
 * Recognises special service numbers by exact comparison with constant tables, and handles numbers
 * dialed with one of several international access prefixes. LGTGlobalRoamingPrefixAppender uses
 * the checks to choose a translated number, and uses removeKoreaIntPrefix to turn an access prefix
 * into '+'. All members are static with no mutable state, and null or empty input never matches.
 */
package com.lge.telephony.RAD.LGT;

import android.text.TextUtils;
import android.util.Log;

public class LGTPhoneNumberUtil {

    private static final boolean DBG = true;
    private static final String LOG_TAG = "LGTPhoneNumberUtil";

    /**
     * Compared with equals, so only these exact strings count. With country code 82, the appender
     * reduces a dialed "+82114" to "114" before the lookup.
     */
    private static final String[] CUSTOMER_CENTER_NUMBERS_LGT = { 
            "114",
            "019114",
            "010114",
            "0082114",
            "+82114"
    };

    private static final String[] FOREIGN_AFFAIRS_TRADE_NUMBERS_LGT = { 
            "111", "112",  "113", "117",  "118", "119",  "122", "125", 
    };

    private static final String[] KOREA_INT_PREFIX = { 
            "00700", 
            "005", 
            "002", 
            "001", 
            "00345", 
            "00365", 
            "00321"
    };
    
    /**
     * Replacement numbers that the appender returns whole, already in '+' form, in place of a
     * matching customer-centre or foreign-affairs number.
     */
    public static final String CUSTOMER_CENTER_NUMBER_TRANS_LGT = "+82234167010";
    public static final String FOREIGN_AFFAIRS_TRADE_NUMBER_TRANS_LGT = "+82232100404";
    
    public static boolean isCustomerCenterNumberLgt(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            log("isCustomerCenterNumberLgt(): empty number");
            return false;
        }

        for (int i = 0; i < CUSTOMER_CENTER_NUMBERS_LGT.length; i++) {
            if(phoneNumber.equals(CUSTOMER_CENTER_NUMBERS_LGT[i])){
                return true;
            }
        }
        return false;
    }

    public static boolean isForeignAffairsTradeNumberLgt(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            log("isForeignAffairsTradeNumberLgt(): empty number");
            return false;
        }

        for (int i = 0; i < FOREIGN_AFFAIRS_TRADE_NUMBERS_LGT.length; i++) {
            if(phoneNumber.equals(FOREIGN_AFFAIRS_TRADE_NUMBERS_LGT[i])){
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
     * The first matching prefix sets prefixLen, and the rewrite needs at least one digit after it.
     * So "0052" gives "+2", while "005" alone stays "005". Null or empty input is returned as is.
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
