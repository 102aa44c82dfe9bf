package com.lge.internal.telephony;

/** The attempts left on the SIM card for each of its PIN and PUK codes. */
public interface IIccCardRetryCountable {
    int getIccPin1RetryCount();

    int getIccPin2RetryCount();

    int getIccPuk1RetryCount();

    int getIccPuk2RetryCount();
}
