/*
 * Rewrites a dialed number into international '+' form while the phone is roaming. It uses a dial
 * code of '+', plus a country code and an auto-dial flag read from RADSettings, and a dial mode
 * taken from the launching Intent. getRoamingPrefixAppender creates one shared instance lazily and
 * must be called with non-null arguments before each use so that the settings and mode are
 * refreshed. isNeededToAddPrefix gates every rewrite. appendPrefix then picks a case, using
 * LGTPhoneNumberUtil to translate special numbers or strip access prefixes, and
 * isPrefixAddedNumber keeps numbers already in '+country' form from being rewritten again.
 */
package com.lge.telephony.RAD.LGT;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lge.telephony.RAD.RADSettings;
import com.lge.telephony.RAD.RoamingPrefixAppender;

import java.util.Formatter;

import junit.framework.Assert;

public class LGTGlobalRoamingPrefixAppender implements RoamingPrefixAppender {
    private static final String LOG = "LGTGlobalRoamingPrefixAppender";
    private static final boolean DBG = true;
    /**
     * Read once at class load; it only gates the extra log lines for the two special-number cases.
     */
    private static final boolean DEBUGGABLE = SystemProperties.getInt("ro.debuggable", 0) == 1;

    /**
     * Single shared instance; the Context given on the first successful call is kept for the
     * instance's whole life.
     */
    private static LGTGlobalRoamingPrefixAppender roamingPrefixAppender = null;

    private static final String DEFAULT_SZDIALCODE = "+";
    private static final String DEFAULT_SZCOUNTRYCODE = "82";

    private static final String PROPERTY_CAMPED_MCCMNC = "persist.radio.camped_mccmnc";

    private String szDialNumber = DEFAULT_SZDIALCODE;
    private String szContryNumber = DEFAULT_SZCOUNTRYCODE;
    /**
     * Together with mRadDialMode this decides the final answer of isNeededToAddPrefix; the flag
     * changes the result only for mode 0 or unknown modes.
     */
    private boolean isSetAutodial = true;
    /**
     * Taken from the Intent extra, defaulting to 0 when absent; mode 3 also forces country code 82
     * inside appendPrefix.
     */
    private int mRadDialMode = 0;

    private int m_nRadMode = 0;
    private Context mCtx = null;

    private LGTGlobalRoamingPrefixAppender(Context pCtx) {
        Assert.assertNotNull("Context pCtx is null", pCtx);

        mCtx = pCtx;
    }

    //return the number of characters before the first P/W pause character
    private int getLengthBeforePT(String phoneNum) {

        int count = 0;
        while (count < phoneNum.length() &&
                phoneNum.charAt(count) != 'P' && phoneNum.charAt(count) != 'W' &&
                phoneNum.charAt(count) != 'p' && phoneNum.charAt(count) != 'w') {
            count++;
        }

        return count;
    }

    /**
     * If any argument is null, nothing is created or refreshed, and the current instance is
     * returned with the settings and mode of the last full call. That instance is null if no full
     * call has happened yet.
     */
    public static RoamingPrefixAppender getRoamingPrefixAppender(Context pCtx,
            ContentResolver cr, Intent intent) {
        if (pCtx != null && cr != null && intent != null) {
            if (roamingPrefixAppender == null) {
                roamingPrefixAppender = new LGTGlobalRoamingPrefixAppender(pCtx);
            }

            roamingPrefixAppender.readLGTSetting(cr);
            roamingPrefixAppender.setRadDialMode(intent);
        }
        return roamingPrefixAppender;
    }

    /**
     * Reports roaming when TelephonyManager says so, or when the camped MCC/MNC property starts
     * with neither "450" nor "000". For example, a value of "12345" reports roaming even if the
     * network flag is false. A missing property falls back to "false", which counts as home.
     */
    private boolean isRoaming() {
        TelephonyManager tm = TelephonyManager.getDefault();
        boolean isRomaing = tm.isNetworkRoaming();

        String usimMccMnc = SystemProperties.get(PROPERTY_CAMPED_MCCMNC, "false");
        boolean isHomeNetwork = usimMccMnc.startsWith("450") || usimMccMnc.startsWith("000") || usimMccMnc.equals("false");
        Log.d(LOG, "isRoaming = " + isRomaing + ", usimMccMnc =" + usimMccMnc);
        return isRomaing || !isHomeNetwork;
    }

    private void log(String fmt, Object... args) {
        if (DBG) {
            StringBuilder strBuf = new StringBuilder();
            Formatter formatter = new Formatter(strBuf);
            formatter.format(fmt, args);
            Log.v(LOG, strBuf.toString());
        }
    }

    /**
     * Runs on every getRoamingPrefixAppender call. The dial code is always reset to '+'. The
     * country code may come back empty if the provider gives a null cursor or a null column.
     */
    private boolean readLGTSetting(ContentResolver cr) {
        szDialNumber = DEFAULT_SZDIALCODE;
        szContryNumber = RADSettings.Roaming.getNatCode(cr);
        isSetAutodial = RADSettings.Roaming.getAutoUpdate(cr);

        log("szDialNumber = " + szDialNumber + ", szContryNumber =" + szContryNumber + ", isSetAutodial =" + isSetAutodial);

        return true;
    }

    private void setRadDialMode(Intent intent) {
        mRadDialMode = intent.getIntExtra("android.intent.extra.RAD_DIAL_MODE", 0);
    }

    @Override
    public String appendPrefix(String pPhoneNum) {

        StringBuilder strBuf;
        Formatter formatter;

        strBuf = new StringBuilder();
        formatter = new Formatter(strBuf);
        String tempCountry = szContryNumber;

        // Mode 3 ignores the provider country code and uses 82 both for the stripping and for the
        // prefix built below.
        if(mRadDialMode == 3) {
        	tempCountry = DEFAULT_SZCOUNTRYCODE;
        }

		// Only numbers cleared by isNeededToAddPrefix are touched; anything else, including empty
		// input, is returned unchanged.
		if (isNeededToAddPrefix(pPhoneNum)) {
                if(TextUtils.isEmpty(pPhoneNum)){
                    return "";
                } else {

                    // Drops an existing '+country' so the rest can be matched against the special
                    // lists. For example, with country 82, "+82114" becomes "114", and
                    // "+8201012345678" becomes "01012345678" for case 1.
                    if (pPhoneNum.startsWith(szDialNumber) &&
                        pPhoneNum.startsWith(tempCountry, szDialNumber.length())) {
                        pPhoneNum = pPhoneNum.substring(szDialNumber.length() + tempCountry.length());
                    }

                    log("appendPrefixp() : Update pPhoneNum = " + pPhoneNum + " ,m_nRadMode = "
                            + m_nRadMode + " , tempCountry=" + tempCountry);

                    if (LGTPhoneNumberUtil.isCustomerCenterNumberLgt(pPhoneNum)) {
                        if (DEBUGGABLE) {
                            log("appendPrefix case 4 : iscustomerCenterNumberTransLgt");
                        }
                        strBuf = new StringBuilder();
                        formatter = new Formatter(strBuf);
                        formatter.format("%s",
                        		LGTPhoneNumberUtil.CUSTOMER_CENTER_NUMBER_TRANS_LGT);
                    } else if (LGTPhoneNumberUtil.isForeignAffairsTradeNumberLgt(pPhoneNum)) {
                        if (DEBUGGABLE) {
                            log("appendPrefix case 5 : isForeignAffairsTradeNumberLgt");
                        }
                        strBuf = new StringBuilder();
                        formatter = new Formatter(strBuf);
                        formatter.format("%s",
                        		LGTPhoneNumberUtil.FOREIGN_AFFAIRS_TRADE_NUMBER_TRANS_LGT);
                    } else if (LGTPhoneNumberUtil.isKoreaIntPrefixAdded(pPhoneNum)) {
                        log("appendPrefix case (int prefix) : start by korea international prefix");
                        // remove int. prefix and change to service plus code
                        pPhoneNum = LGTPhoneNumberUtil.removeKoreaIntPrefix(pPhoneNum);
                        strBuf.append(pPhoneNum);
                    } else if (pPhoneNum.charAt(0) == '0') {
                        log("appendPrefix case 1 : start by 0, szDialNumber=" + szDialNumber + " ,tempCountry=" + tempCountry);
                        strBuf = new StringBuilder();
                        formatter = new Formatter(strBuf);
                        formatter.format("%s%s%s",
                                                    szDialNumber,
                                                    tempCountry,
                                                    pPhoneNum.substring(1));
                    } else if (pPhoneNum.charAt(0) == '+') {
                        pPhoneNum = pPhoneNum.substring(1);
                        strBuf = new StringBuilder();
                        formatter = new Formatter(strBuf);
                        if (isNeededToAddPrefix(pPhoneNum)) {
                            log("appendPrefix case 3 : start by +CountryCode");

                            formatter.format("%s%s",
                                                        szDialNumber,
                                                        pPhoneNum);
                        } else {
                            log("appendPrefix case 4 : start by +");
                            formatter.format("%s%s%s",
                                                        szDialNumber,
                                                        tempCountry,
                                                        pPhoneNum);
                        }
                    } else {
                        // Any other leading character gets '+' and the country code, so "1234567"
                        // with country 82 gives "+821234567".
                        log("appendPrefix case 2 : not start by 0");
                        strBuf = new StringBuilder();
                        formatter = new Formatter(strBuf);
                        formatter.format("%s%s%s",
                                    szDialNumber,
                                    tempCountry,
                                    pPhoneNum);
                    }
                    log("appendPrefix : %s", strBuf.toString());

                    pPhoneNum = strBuf.toString();
                }
            }
                
        return pPhoneNum;
    }

    @Override
    public boolean isNeededToAddPrefix(String pPhoneNum) {
        boolean isNeededToAddPrefix = false;

        if(TextUtils.isEmpty(pPhoneNum)) {
            return false;
        }

        log("check LGT network - in LGT network, no prefix : %b", isRoaming());

        if (!isRoaming()) {
            //no need to append prefix for internal network lgu+
            return false;
        }

        // Customer-centre and foreign-affairs numbers skip the length, feature-code and
        // already-prefixed checks, so a three-digit number like "114" can still qualify.
        if (!LGTPhoneNumberUtil.isCustomerCenterNumberLgt(pPhoneNum) &&
            !LGTPhoneNumberUtil.isForeignAffairsTradeNumberLgt(pPhoneNum)) {
                log("pPhoneNum(%s).length = %d", pPhoneNum, pPhoneNum.length());
                if(pPhoneNum.length() <= 3) {
                    return false;
                }

                log("check feature code(first char : *, #) s[0]=%c", pPhoneNum.charAt(0));
                if(pPhoneNum.charAt(0) == '*' || pPhoneNum.charAt(0) == '#') {
                    return false;
                }

                log("if prefix is appended two : %b", isPrefixAddedNumber(pPhoneNum));
                // Stops a number already in '+country' form from being prefixed twice.
                if (isPrefixAddedNumber(pPhoneNum) == true) {
                    return false;
                }
       }

            log("isSetAutodial : %b, mRadDialMode : %d", isSetAutodial, mRadDialMode);
            // Mode 1 or 3 gives true and mode 2 gives false whatever the flag. Mode 0 or any other
            // value gives true only when auto-dial is on.
            if (isSetAutodial) {
                switch (mRadDialMode) {
                    case 1:
                        log("case  1-1");
                        isNeededToAddPrefix = true;
                        break;
                    case 2:
                        log("case  1-2");
                        break;
                    case 3:
                            log("case  1-4");
                            isNeededToAddPrefix = true;
                            break;
                    case 0:
                    default:
                        log("case  1-3");
                        isNeededToAddPrefix = true;
                        break;
                }
            } else {
                switch (mRadDialMode) {
                    case 1:
                        log("case  2-1");
                        isNeededToAddPrefix = true;
                        break;
                    case 2:
                        log("case  2-2");
                        break;
                    case 3:
                            log("case  1-4");
                            isNeededToAddPrefix = true;
                            break;
                    case 0:
                    default:
                        log("case  2-3");
                }
            }

        return isNeededToAddPrefix;
    }

    /**
     * Compares against the provider country code even in mode 3, where appendPrefix uses 82. With
     * country 82, "+821012345678" and "+82" give true, and "+8201012345678" gives false.
     */
    @Override
    public boolean isPrefixAddedNumber(String pPhoneNum) {

        // True for "+<country>" not followed by '0'. "+8202..." is therefore still
        // reformatted so appendPrefix can drop the trunk '0'.
        return TextUtils.isEmpty(pPhoneNum) ? false : pPhoneNum.startsWith(szDialNumber)
                && pPhoneNum.startsWith(szContryNumber, szDialNumber.length())
                && (pPhoneNum.length() <= szDialNumber.length() + szContryNumber.length()
                        || pPhoneNum.charAt(szDialNumber.length() + szContryNumber.length()) != '0');
    }
}
