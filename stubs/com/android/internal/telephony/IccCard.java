/*
 * Stand-in for the host's SIM card (IccCard) in the vendor's form, which adds the attempts left
 * for each PIN and PUK code. A fresh card has 3 PIN and 10 PUK attempts; setRetryCounts keeps the
 * counts that the card reports after wrong entries.
 */
package com.android.internal.telephony;

public class IccCard {
    private int mPin1RetryCount = 3;
    private int mPin2RetryCount = 3;
    private int mPuk1RetryCount = 10;
    private int mPuk2RetryCount = 10;

    public synchronized void setRetryCounts(int pin1, int pin2, int puk1, int puk2) {
        mPin1RetryCount = pin1;
        mPin2RetryCount = pin2;
        mPuk1RetryCount = puk1;
        mPuk2RetryCount = puk2;
    }

    public synchronized int getIccPin1RetryCount() {
        return mPin1RetryCount;
    }

    public synchronized int getIccPin2RetryCount() {
        return mPin2RetryCount;
    }

    public synchronized int getIccPuk1RetryCount() {
        return mPuk1RetryCount;
    }

    public synchronized int getIccPuk2RetryCount() {
        return mPuk2RetryCount;
    }
}
