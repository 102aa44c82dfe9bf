/*
 * Stand-in for the host's telephony PhoneFactory: the phone process makes the default phone once
 * (makeDefaultPhone), and getDefaultPhone hands it out, failing as the host does before that. At
 * each start its SIM, loaded, reports so with the host's sticky SIM state change.
 */
package com.android.internal.telephony;

import android.content.Context;
import android.content.Intent;

public class PhoneFactory {
    private static final Object sLock = new Object();
    private static Phone sPhone;

    public static void makeDefaultPhone(Context context) {
        synchronized (sLock) {
            if (sPhone == null) {
                sPhone = new Phone(new IccCard());
            }
        }
        context.sendStickyBroadcast(new Intent(TelephonyIntents.ACTION_SIM_STATE_CHANGED)
                .putExtra(IccCardConstants.INTENT_KEY_ICC_STATE, IccCardConstants.INTENT_VALUE_ICC_LOADED));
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
