/*
 * Static helpers for the FM radio code: digit rewriting for Arabic and Farsi, an Intent comparison
 * by action, component and extras, and a right-to-left language test. localizeNumbers reads the
 * default locale's language and routes to one of the two digit converters, which share convertNum.
 */
package com.lge.internal.hardware.fmradio;

import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;
import java.util.Set;

public class Conveniences {

	public static String convertArabNum(String inputString) {
		return convertNum(inputString, 1632);
	}

	public static String convertFarsiNum(String inputString) {
		return convertNum(inputString, 1776);
	}

	/**
	 * Each character whose decimal value is 0 to 9 is replaced by the char at offset plus that
	 * value, and other characters are kept. With offset 1632, "FM 9" becomes 'F', 'M', ' ' and
	 * char 1641. Null input is treated as an empty string, and the result is trimmed.
	 */
	private static String convertNum(String inputString, int diffValue) {
		String newString = "";
		int digit;
		char tempChar[];

		if (inputString == null) inputString = newString;

		tempChar = new char[inputString.length()];
		for (int i = 0; i < inputString.length(); i++) {
			digit = Character.digit(inputString.charAt(i), 10);
			if ((digit >= 0) && (digit <= 9)) {
				tempChar[i] = new Character((char) (digit + diffValue));
			} else {
				tempChar[i] = new Character(inputString.charAt(i));
			}
		}

		newString = (new String(tempChar));
		newString = newString.trim();

		return newString;
	}

	/**
	 * Check the equality of the two intents. They should have the same
	 * bundle keys and values.
	 */
	public static boolean intentDeepEquals(Intent i0, Intent i1) {
		// Two null intents are equal and one null is not. The actions must both be null or equal,
		// and so must the components, before the extras are compared.
		if (i0 == null && i1 == null) return true;
		else {
			if ((i0 == null) != (i1 == null)) return false;
			if ((i0.getAction() == null) != (i1.getAction() == null)) return false;
			if ((i0.getAction() != null) && (!i0.getAction().equals(i1.getAction()))) return false;
			if ((i0.getComponent() == null) != (i1.getComponent() == null)) return false;
			if ((i0.getComponent() != null) && (!i0.getComponent().equals(i1.getComponent()))) return false;
		}

		Bundle b0 = i0.getExtras();
		Bundle b1 = i1.getExtras();
		if (b0 == null && b1 == null) return true;
		else {
			if ((b0 == null) != (b1 == null)) return false;
		}

		Set<String> k0 = b0.keySet();
		Set<String> k1 = b1.keySet();
		if (k0 == null && k1 == null) return true;
		else {
			if ((k0 == null) != (k1 == null)) return false;
			if (k0.size() != k1.size()) return false;
			// Equal key counts plus a match for every key of k0 means the extras agree. A key
			// missing from b1 reads as null there, so it passes only when b0 also maps it to null.
			for (String key : k0) {
				if (b0.get(key) == null && b1.get(key) == null) {
					continue;
				} else if ((b0.get(key) == null) != (b1.get(key) == null)) {
					return false;
				} else if (!b0.get(key).equals(b1.get(key))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return Indicator if the language is written from right to left
	 */
    public static boolean isR2LLanguage() {
        // Only the first two letters of the language code are compared against ar and fa.
        String language = Locale.getDefault().getLanguage().substring(0, 2);

        return "ar".equals(language) || "fa".equals(language);
    }

    /**
     * Convert latin numbers to each locale
     */
    public static String localizeNumbers(String inputString) {
        // Any language other than exactly ar or fa returns the input unchanged, including null.
        if ("ar".equals(Locale.getDefault().getLanguage())) {
            inputString = Conveniences.convertArabNum(inputString);
        } else if ("fa".equals(Locale.getDefault().getLanguage())) {
            inputString = Conveniences.convertFarsiNum(inputString);
        }

        return inputString;
    }
}
