package com.lge.telephony.RAD;

/** A carrier's rule for dialling home numbers while roaming abroad. */
public interface RoamingPrefixAppender {
    /** @return the number as it is to be dialled from abroad */
    String appendPrefix(String phoneNumber);

    boolean isNeededToAddPrefix(String phoneNumber);

    /** @return whether the number already carries an international prefix */
    boolean isPrefixAddedNumber(String phoneNumber);
}
