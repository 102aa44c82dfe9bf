/*
 * Reads the SIM card's PIN1, PIN2, PUK1 and PUK2 retry counts from the default phone's IccCard,
 * through methods looked up by reflection once when the class loads. Each getter invokes its
 * cached Method on the card fetched in the constructor, and returns 1 if anything fails.
 */
package com.lge.internal.telephony;

import com.android.internal.telephony.IccCard;
import com.android.internal.telephony.PhoneFactory;

import java.lang.reflect.Method;

public class LGIccCardReflectProxy implements IIccCardRetryCountable {

	private static Method sGetIccPin1RetryCount = null;
	private static Method sGetIccPin2RetryCount = null;
	private static Method sGetIccPuk1RetryCount = null;
	private static Method sGetIccPuk2RetryCount = null;
	private IccCard mIccCard = null;

	static {
		try {
			sGetIccPin1RetryCount = IccCard.class.getMethod(
					"getIccPin1RetryCount");
		} catch (NoSuchMethodException nsme) {
		}
		try {
			sGetIccPin2RetryCount = IccCard.class.getMethod(
					"getIccPin2RetryCount");
		} catch (NoSuchMethodException nsme) {
		}

		try {
			sGetIccPuk1RetryCount = IccCard.class.getMethod(
					"getIccPuk1RetryCount");
		} catch (NoSuchMethodException nsme) {
		}
		try {
			sGetIccPuk2RetryCount = IccCard.class.getMethod(
					"getIccPuk2RetryCount");
		} catch (NoSuchMethodException nsme) {
		}

	}

	public LGIccCardReflectProxy() {
		mIccCard = PhoneFactory.getDefaultPhone().getIccCard();
	}

	public int getIccPin1RetryCount() {
		// 1 is returned when the lookup failed, when the call throws, or when the result is not an
		// Integer. A null result also throws on intValue and ends here.
		int ret = 1;
		try {
			ret = ((Integer) sGetIccPin1RetryCount.invoke(mIccCard)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int getIccPin2RetryCount() {
		int ret = 1;
		try {
			ret = ((Integer) sGetIccPin2RetryCount.invoke(mIccCard)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int getIccPuk1RetryCount() {
		int ret = 1;
		try {
			ret = ((Integer) sGetIccPuk1RetryCount.invoke(mIccCard)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int getIccPuk2RetryCount() {
		int ret = 1;
		try {
			ret = ((Integer) sGetIccPuk2RetryCount.invoke(mIccCard)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
