/*
 * Reads roaming dial settings from the first row of the content provider at RAD_LGT_CONTENT_URI.
 * Each getter runs its own query, reads one named column and closes the cursor in finally. An
 * exception while reading is caught and turned into a default value instead of being thrown.
 */
package com.lge.telephony.RAD;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public final class RADSettings {
	public final static class Roaming {
		private static final String AUTHORITY = "uplusroaming";
		public static final Uri RAD_LGT_CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/roaming");
		public static final Uri RAD_LGT_CONTENT_URI_ID = Uri
				.parse("content://" + AUTHORITY + "/roaming/1");

		public static boolean getAutoUpdate(ContentResolver resolver) {
			Cursor c = resolver.query(RAD_LGT_CONTENT_URI, null, null, null,
					null);
			boolean returnValue = false;
			try {
				if (c != null) {
					c.moveToFirst();
					String autoUpdate = c.getString(c
							.getColumnIndex("autoupdate"));
					// Only the exact string "1" enables the flag; any other value, a null cursor
					// or a read error gives false.
					returnValue = ("1".equals(autoUpdate));
				}
			} catch (Exception e) {
				if (c == null) {
					Log.d("LGProvider",
							"LGProvider.Roaming.getAutoUpdate - cursor null");
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return returnValue;
		}

		public static String getIntCode(ContentResolver resolver) {
			StringBuffer sbuf = new StringBuffer();
			Cursor c = resolver.query(RAD_LGT_CONTENT_URI, null, null, null,
					null);
			try {
				if (c != null) {
					c.moveToFirst();
					String int06num = c.getString(c.getColumnIndex("radialnumber"));
					if (int06num != null) {
						sbuf.append(int06num);
					}
				}
			} catch (Exception e) {
				// sbuf is still empty here because the append comes after the read that threw, so
				// the result is exactly "00". A null cursor or null column instead gives an empty
				// string.
				sbuf.append("00");
				if (c == null) {
					Log.d("LGProvider",
							"LGProvider.Roaming.getIntCode - cursor null");
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return sbuf.toString();
		}

		public static String getNatCode(ContentResolver resolver) {
			StringBuffer sbuf = new StringBuffer();
			Cursor c = resolver.query(RAD_LGT_CONTENT_URI, null, null, null,
					null);
			try {
				if (c != null) {
					c.moveToFirst();
					String natCountryCode = c.getString(c
							.getColumnIndex("countrynumber"));
					if (natCountryCode != null) {
						sbuf.append(natCountryCode);
					}
				}
			} catch (Exception e) {
				// Falls back to "82" only on an exception. A null cursor or null column value
				// returns an empty string, which the appender then uses as its country code.
				sbuf.append("82");
				if (c == null) {
					Log.d("LGProvider",
							"LGProvider.Roaming.getNatCode - cursor null");
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}

			return sbuf.toString();
		}
	}
}
