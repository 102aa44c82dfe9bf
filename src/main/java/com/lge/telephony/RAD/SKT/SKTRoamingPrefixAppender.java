/*
 * Decides whether a number dialed while roaming should be rewritten into international form, and
 * builds that form. getRoamingPrefixAppender keeps one shared instance. On each call with non-null
 * arguments it reloads the country code and autodial flag from settings, and the dial and RAD
 * modes from the intent. isNeededToAddPrefix and appendPrefix then read these fields, so that
 * refresh must happen before either is used. Number classification comes from the
 * SKTPhoneNumberUtil tables.
 */
package com.lge.telephony.RAD.SKT;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lge.telephony.RAD.RADSettings;
import com.lge.telephony.RAD.RoamingPrefixAppender;

import java.util.Formatter;

import junit.framework.Assert;

public class SKTRoamingPrefixAppender implements RoamingPrefixAppender {
	private static final String LOG_TAG = "SKTRoamingPrefixAppender";
    private static final boolean DEBUGGABLE = SystemProperties.getInt("ro.debuggable", 0) == 1;
	private static SKTRoamingPrefixAppender roamingPrefixAppender = null;
	
	/**
	 * Reset to "+" on every settings refresh. It is combined with the country code to build and to
	 * detect prefixed numbers.
	 */
	private String szDialNumber; 
	private String szContryNumber;
	/**
	 * True when the autodial setting is 0 or 2. When the dial mode is neither 1 nor 2, this flag
	 * alone decides whether a prefix is needed.
	 */
	private boolean isSetAutodial;
	private int mRadDialMode;
	private Context mCtx;
	private int m_nRadMode;
	
	/**
	 * Sets defaults and then requires a non-null context. A null context makes the assertion throw
	 * before the field is assigned.
	 */
	private SKTRoamingPrefixAppender( Context pCtx ) {
		szDialNumber = "+";
		szContryNumber = "82";
		isSetAutodial = true;
		mRadDialMode = 0;
		mCtx = null;
		m_nRadMode = 0;
		
		
		Assert.assertNotNull( "Context pCtx is null", pCtx );	
		mCtx = pCtx;
	}	
	
	/**
	 * If any argument is null, nothing is created or refreshed, and the existing instance is
	 * returned, which is null before the first successful call.
	 */
	public static RoamingPrefixAppender getRoamingPrefixAppender(Context pCtx, ContentResolver pResolver, Intent pIntent) {
		if(pCtx!=null&&pResolver!=null&&pIntent!=null){		
			if( roamingPrefixAppender == null )
				roamingPrefixAppender = new SKTRoamingPrefixAppender(pCtx);
						
			roamingPrefixAppender.readSKTSetting(pResolver);
			roamingPrefixAppender.setRadDialMode(pIntent);
			roamingPrefixAppender.setRadMode(pIntent);
		}
		return roamingPrefixAppender;
	}
	
	private boolean isRoaming() {
		boolean bRet = TelephonyManager.getDefault().isNetworkRoaming();
		return bRet;
	}
	
	private void log( String format, Object... args )   {
		Formatter formatter = new Formatter();
		String result = formatter.format( format, args ).toString();
		Log.v( LOG_TAG, result );
	}		
	

	/**
	 * An unset setting reads as 0, which enables autodial. Any value other than 0 or 2, such as 1,
	 * disables it. The method always returns true.
	 */
	private boolean readSKTSetting(ContentResolver pResolver) {
		szDialNumber = "+";
		szContryNumber = RADSettings.Roaming.getNatCode(pResolver);
		int settingRad = Settings.Secure.getInt(pResolver, "skt_roaming_autodial", 0);
		
		if(DEBUGGABLE) 
			log( "readSKTSetting() settingRad:"+settingRad);
		
		if( settingRad == 0 || settingRad == 2)
			isSetAutodial = true;
		else
			isSetAutodial = false;
		
		log("szDialNumber = "+szDialNumber +", szContryNumber ="+szContryNumber+", isSetAutodial ="+isSetAutodial);		
		
		return true;
	}
	
	private void setRadDialMode(Intent pIntent) {
		mRadDialMode = pIntent.getIntExtra("android.intent.extra.RAD_DIAL_MODE", 0);
	}
	
	private void setRadMode(Intent pIntent) {
		m_nRadMode = pIntent.getIntExtra("intent.extra.RAD_MODE", 0);
	}
	
	/**
	 * Returns null for an empty number. In any RAD mode other than 1, the number comes back
	 * unchanged.
	 */
	@Override
	public String appendPrefix(String pPhoneNum){
		String appendPrefix;
		
		if( TextUtils.isEmpty(pPhoneNum) ){
			appendPrefix = null;
			if(DEBUGGABLE) log( "empty phone number, no prefix");
		} else {		
			Formatter formatter = new Formatter();
			
			// * RAD mode 1 : Korea
			if(m_nRadMode == 1) {
				// * Decide new prefix according to RAD rule (case 4)
				if( SKTPhoneNumberUtil.isCustomerCenterNumberSkt(pPhoneNum) ) {
					appendPrefix = formatter.format("%s", SKTPhoneNumberUtil.CUSTOMER_CENTER_NUMBER_TRANS_SKT).toString();
					if(DEBUGGABLE) log("appendPrefix case 4 : isCustomerCenterNumberSkt");
				}
				// * Decide new prefix according to RAD rule (case 5)
				else if( SKTPhoneNumberUtil.isForeignAffairsTradeNumberSkt(pPhoneNum) ) {
					appendPrefix = formatter.format("%s", SKTPhoneNumberUtil.FOREIGN_AFFAIRS_TRADE_NUMBER_TRANS_SKT).toString();
					if(DEBUGGABLE) log("appendPrefix case 5 : isForeignAffairsTradeNumberSkt");
				}
				// * Decide new prefix according to RAD rule (case 6)
				// replace the Korea international call prefix with '+'
				else if( SKTPhoneNumberUtil.isKoreaIntPrefixAdded(pPhoneNum) ) {
					if(DEBUGGABLE) log("appendPrefix case 6 : start by korea international prefix");
					appendPrefix = SKTPhoneNumberUtil.removeKoreaIntPrefix(pPhoneNum);
				} 
				else{
					// Reading charAt(0) is safe here because empty input was rejected above.
					char s = pPhoneNum.charAt(0);
					// * Decide new prefix according to RAD rule (case 1)
					// start by '0' 
					if( s=='0' ) {
						if(DEBUGGABLE) log("appendPrefix case 1 : start by 0");
						// With country code "82", "01012345678" drops its leading '0' and becomes
						// "+821012345678".
						appendPrefix = formatter.format("%s%s%s", szDialNumber, szContryNumber, pPhoneNum.substring(1)).toString();
					}
					// * Decide new prefix according to RAD rule (case 2)
					// not starting by '0'
					else{
						if(DEBUGGABLE) log("appendPrefix case 2 : not start by 0");
						// An 8-digit number starting with one of these does not get the extra
						// "10".
						final String[] REP_NUM = { "1544", "1577", "1588", "1599", "1644" };
						
						boolean hasRepNum = false;
						
						for (String repNum : REP_NUM) {
							if( pPhoneNum.startsWith(repNum) ) {
								hasRepNum = true;
								break;
							}
						}
						
						int pLen = pPhoneNum.length();
						// A 7-digit number, or an 8-digit one not starting with a REP_NUM entry, gets
						// "10" after the country code: "1234567" becomes "+82101234567". Others
						// are only prefixed, so "15881234" becomes "+8215881234".
						if( pLen == 7 || (pLen ==8 && !hasRepNum ) ) {
							appendPrefix = formatter.format("%s%s10%s", szDialNumber, szContryNumber, pPhoneNum).toString();
						}else{
							appendPrefix = formatter.format("%s%s%s", szDialNumber, szContryNumber, pPhoneNum).toString();
						}
					}
				}
			} else {
				if(DEBUGGABLE) log("appendPrefix case 3 : not RAD_MODE_KOR");
				appendPrefix = formatter.format("%s",pPhoneNum).toString();
			}
			if(DEBUGGABLE) log("appendPrefix() m_nRadMode : %d, pPhoneNum : %s, appendPrefix : %s", m_nRadMode, pPhoneNum, appendPrefix);		
		}
		
		return appendPrefix;
	}
	
	
	/**
	 * The checks run in a fixed order: empty, not roaming, special SKT numbers, emergency, feature
	 * code, invalid characters, already prefixed. Only numbers that pass all of them reach the
	 * dial-mode decision.
	 */
	@Override
	public boolean isNeededToAddPrefix(String pPhoneNum) {		
		boolean bRet = false;	
		
		// * Empty phone number check
		if( TextUtils.isEmpty(pPhoneNum) ){
			if(DEBUGGABLE) log( "empty phone number, no prefix");
		}
		else{
			final int phoneNumLen = pPhoneNum.length();
			
			// While roaming, customer-centre and foreign-affairs numbers skip the emergency,
			// character and prefix checks. That is why "112" is not dropped as an emergency number
			// here and still reaches the dial-mode decision.
			if( !isRoaming() ) {
				// * Check if SKT network
				if(DEBUGGABLE) log( "check SKT network - in SKT network, no prefix");
				return bRet;
			} 
			else if ( SKTPhoneNumberUtil.isCustomerCenterNumberSkt(pPhoneNum)
						|| SKTPhoneNumberUtil.isForeignAffairsTradeNumberSkt(pPhoneNum) ) {
			} 
			// * Emergency number check
			else if( PhoneNumberUtils.isEmergencyNumber(pPhoneNum) ) {
				if(DEBUGGABLE) log( "emergency phone number, no prefix");
				return bRet;
			}
			else{
				// * Call feature code check
				char s = pPhoneNum.charAt(0);
				// Any number beginning with '*' or '#' is left unprefixed, whether or not its code
				// appears in the SKT feature-code table.
				if( s=='*'|| s=='#' ){
					if(DEBUGGABLE) log( "check feature code(first char : *, #) s[0] = %c", s);
					return bRet;
				}
		
				// * Phone number string check
				for( int i = 0; i < phoneNumLen; i++ ){
					s = pPhoneNum.charAt(i);
					// Only digits, '+', '*', '#' and the letters p, P, w and W are allowed. A
					// character such as '-' or a space means no prefix.
					if( !((s >= '0' && s <= '9') || s=='+' || s=='p' || s=='P' || s=='w' || s=='W' || s=='*' || s=='#') ){
						if(DEBUGGABLE) log( "include non phone number, no prefix");
						return bRet;
					}
				}
					
				// * Check if country code added
				if( isPrefixAddedNumber(pPhoneNum) ){
					if(DEBUGGABLE) log( "prefix is appended already");
					return bRet;
				}
			}
			// * RAD dial mode check (1 : oversea, 2 : domestic, others : auto)

			if(DEBUGGABLE) log("isNeededToAddPrefix() isSetAutodial : %b, mRadDialMode : %d", isSetAutodial, mRadDialMode);
			// Dial mode 1 always asks for a prefix, and mode 2 never does. Any other mode asks for
			// one only when autodial is enabled.
			if( isSetAutodial ) {
				switch( mRadDialMode ) {
				case 1:
					bRet = true;
					if(DEBUGGABLE) log("case  1-1");
					break;
				case 2:
                    if(DEBUGGABLE) log("case  1-2");
				    break;
				default:
					bRet = true;
					if(DEBUGGABLE) log("case  1-3");
					break;				
				}
			}
			else {
				switch( mRadDialMode ) {
				case 1:
					bRet = true;
					if(DEBUGGABLE) log("case  2-1");
					break;
				case 2:
				    if(DEBUGGABLE) log("case  2-2");
					break;
				default:
			        if(DEBUGGABLE) log("case  2-3");
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Returns false for an empty number.
	 */
	@Override
	public boolean isPrefixAddedNumber(String callNumber) {
		boolean ret = false;	
		int position;

		// * Empty phone number check
		if( TextUtils.isEmpty(callNumber) ){
			if(DEBUGGABLE) log( "empty phone number, no prefix");
		}
		else{
			// * Check international call prefix (KOREA)
			if(SKTPhoneNumberUtil.isKoreaIntPrefixAdded(callNumber)){
				return ret;
			}
			
			// * Phone number string check
			position = 0;
			int phoneNumLen = callNumber.length();
			int digits = phoneNumLen;
			
			// A '+' anywhere in the number, not only at its start, counts as already prefixed.
			while (position < digits) {
				// * Check international call prefix
				if( callNumber.charAt(position) == '+' ) {
					if(DEBUGGABLE) log( "include international symbol '+'");
					return true;
				}
				position++;
			}
			
			// * Check international call prefix
			if( callNumber.startsWith("00") ) {
				return true;
			}

			if( !callNumber.startsWith(szDialNumber) ){
				return ret;
			}
			else{
				if( callNumber.startsWith(szContryNumber, szDialNumber.length()) ){
					ret = true;
				}		
			}	
		}
		
		return ret;
	}
}
