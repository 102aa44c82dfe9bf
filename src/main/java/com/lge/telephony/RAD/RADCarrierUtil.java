package com.lge.telephony.RAD;

/** A carrier's handling of the Korean roaming prefix in numbers. */
public interface RADCarrierUtil {
    boolean isRoamingPrefixAdded(String callNumber);

    /** @return the national form of a number that carries the Korean roaming prefix */
    String removeRoamingPrefix(String callNumber);
}
