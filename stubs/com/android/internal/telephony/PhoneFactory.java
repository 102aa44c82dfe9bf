/*
 * Stand-in for the host's telephony PhoneFactory: the phone process makes the default phone once
 * (makeDefaultPhone), and getDefaultPhone hands it out, failing as the host does before that.
 */
package com.android.internal.telephony;

import android.content.Context;

public class PhoneFactory {
    private static final Object sLock = new Object();
    private static Phone sPhone;

    public static void makeDefaultPhone(Context context) {
        synchronized (sLock) {
            if (sPhone == null) {
                sPhone = new Phone(new IccCard());
            }
        }
    }

    public static Phone getDefaultPhone() {
        synchronized (sLock) {
            if (sPhone == null) {
                throw new IllegalStateException("Default phones haven't been made yet!");
            }
            return sPhone;
        }
    }
}
