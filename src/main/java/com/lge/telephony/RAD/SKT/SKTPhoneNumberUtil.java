/*
 * Classifies a dialed number against fixed SKT tables: whole-string matches for service numbers,
 * and prefix matches for Korean international access codes and feature codes. removeKoreaIntPrefix
 * swaps a matched access code for '+'. The class keeps no state beyond its constant tables. Each
 * check returns false for a null or empty number.
 */
package com.lge.telephony.RAD.SKT;

import android.text.TextUtils;
import android.util.Log;

public class SKTPhoneNumberUtil {
	private static final String LOG_TAG = "SKTPhoneNumberUtil";
	private static final boolean DBG = false;

	// * Korea domestic customer center call numbers (SKT)
	private static final String[] CUSTOMER_CENTER_NUMBERS_SKT = {
			"114", "010114", "011114", "017114", "0082114", "+82114"
	};
	
	// * SKT customer center call number converted by the new prefix appending rule
	public static final String CUSTOMER_CENTER_NUMBER_TRANS_SKT = "+82263439000";
	
	// * Korea domestic foreign affairs & trade call numbers (SKT)
	private static final String[] FOREIGN_AFFAIRS_TRADE_NUMBERS_SKT = {
			"111", "112", "113", "117", "118", "119", "122", "125"
	};
	
	// * SKT foreign affairs & trade center call number converted by the new prefix appending rule
	public static final String FOREIGN_AFFAIRS_TRADE_NUMBER_TRANS_SKT = "+82232100404";
	
	// * Korea international call prefix
	private static final String KOREA_INT_PREFIX[] = { 
			"00700", "005", "002", "001", "00345", "00365", "00321"
	};
	
	// * Feature code for SKT
	private static final String CALL_FEATURECODES_SKT[] = { 
			"*71", "*73", "**7890", "*90", "*23#", "*230#", "*72", "*73", "*51", "*52",
			"*50", "*89", "*32", "*320", "*88", "***", "1541", "*680", "*68", "*77", 
			"*78", "**7726", "*22#", "*80", "*800", "*56", "*560", "*58", "*48", "*480",
			"*31", "*310", "*62", "*61", "*65", "*63", "##0565", "**0303", "##3355"
	};
	
	/**
	 * Logs at debug level. Every caller guards it with DBG, which is false, so these calls never
	 * run.
	 */
	private static void log(String msg) {
		Log.d(LOG_TAG, msg);
	}

	/**
	 * Matches the whole string only, so "114" matches while "0114" or "114#" do not.
	 */
	public static boolean isCustomerCenterNumberSkt(String callNumber) {
		boolean ret = false;
		if(false == TextUtils.isEmpty(callNumber)) {
			for(int i=0; i<CUSTOMER_CENTER_NUMBERS_SKT.length; i++) {
				if(callNumber.equals(CUSTOMER_CENTER_NUMBERS_SKT[i])) {
					ret = true;
					break;
				}
			}			
		}
		return ret;
	}
	
	/**
	 * Uses the same whole-string rule as the customer-centre check, so "1125" is not matched by
	 * "112".
	 */
	public static boolean isForeignAffairsTradeNumberSkt(String callNumber) {
		boolean ret = false;
		if(false == TextUtils.isEmpty(callNumber)) {
			for(int i=0; i<FOREIGN_AFFAIRS_TRADE_NUMBERS_SKT.length; i++) {
				if(callNumber.equals(FOREIGN_AFFAIRS_TRADE_NUMBERS_SKT[i])) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Only the start of the number is tested. For example, "00182101234" matches "001", while
	 * "82001..." matches nothing.
	 */
	public static boolean isKoreaIntPrefixAdded(String callNumber) {
		boolean ret = false;
		if(false == TextUtils.isEmpty(callNumber)) {
			int i = 0;
			for(i=0; i<KOREA_INT_PREFIX.length; i++) {
				if(callNumber.startsWith(KOREA_INT_PREFIX[i])) {
					if(DBG) log("isKoreaIntPrefixAdded(): prefix[" + i + "]:" + KOREA_INT_PREFIX[i]);
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the input unchanged when it is empty or starts with no listed access code.
	 */
	public static String removeKoreaIntPrefix(String callNumber) {
		String newNumber = callNumber;
		int nStartIdx = 0;
		
		if(false == TextUtils.isEmpty(callNumber)) {
			int i = 0;
			for(i=0; i<KOREA_INT_PREFIX.length; i++) {
				if(callNumber.startsWith(KOREA_INT_PREFIX[i])) {
					nStartIdx = KOREA_INT_PREFIX[i].length();
					break;
				}
			}

			// The length guard leaves a number that is only an access code unchanged, so "001"
			// stays "001", while "00182101234" becomes "+82101234".
			if( (nStartIdx > 0) && (nStartIdx < callNumber.length()) ) {
				if(DBG) log("removeKoreaIntPrefix(): prefix[" + i + "]:" + KOREA_INT_PREFIX[i] + ", substring index : " + nStartIdx);
				newNumber = "+" + callNumber.substring(nStartIdx);
			}
		}
		
		return newNumber;
	}
	
	/**
	 * Uses prefix matching, so a longer string counts as soon as it begins with a listed code; for
	 * example, "*7112345" matches "*71".
	 */
	public static boolean isCallFeatureCodeAddedSkt(String callNumber) {
		boolean ret = false;
        if(false == TextUtils.isEmpty(callNumber)) {
            int nCount = CALL_FEATURECODES_SKT.length;
            
            for(int i=0; i<nCount; i++) {
                if(callNumber.startsWith(CALL_FEATURECODES_SKT[i])) {
                    if(DBG) log("isCallFeatureCodeAdded() Found call feature code " + callNumber);
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
}
