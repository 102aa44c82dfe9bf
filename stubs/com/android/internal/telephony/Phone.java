/*
 * Stand-in for the host's telephony Phone: a phone with its SIM card.
 */
package com.android.internal.telephony;

public class Phone {
    private final IccCard mIccCard;

    public Phone(IccCard iccCard) {
        mIccCard = iccCard;
    }

    public IccCard getIccCard() {
        return mIccCard;
    }
}
