/*
 * Holds integer codes for data-connection handling. APN type ids fall in a small range. Event and
 * message codes are fixed offsets from one shared base, so they sit in a single numeric block. Two
 * string keys sit alongside them, and all values are static, so callers use them without an
 * instance.
 */
package com.lge.lgdata;

/**
 * {@hide}
 */
public class LGDctConstants {

    /**
     * Each event and message code here is this base plus an offset, e.g. EVENT_RAT_CHANGED =
     * 272384 + 9 = 272393; changing the base shifts every code at once.
     */
    public static final int BASE = 272384;

    /**
     * This is one above the highest APN id here (17), so an array of this size can be indexed by
     * every id from 0 to 17.
     */
    public static final int LG_MAX_APN_NUM_TYPES = 18;
    /**
     * Administrative APN type
     */
    public static final int APN_ADMIN_ID = 9;
    /**
     * Verizon APN type
     */
    public static final int APN_VZW800_ID = 11;
    /**
     * Emergency APN type
     */
    public static final int APN_EMERGENCY_ID = 12;
    /**
     * RCS APN type
     */
    public static final int APN_RCS_ID = 13;
    /**
     * Tethering APN type
     */
    public static final int APN_TETHERING_ID = 14;
    /**
     * XCAP APN type
     */
    public static final int APN_XCAP_ID = 15;
    public static final int APN_USCAPP_ID = 16;
    public static final int APN_WAP_ID = 17;
    /**
     * The APN ids here run from 9 to 17 with no repeats, but 10 is declared last, so check the
     * whole list before picking a new id.
     */
    public static final int APN_VZWAPP_ID = 10;

    // msg use in dcs
    public static final int EVENT_PS_RETRY_RESET                     = BASE + 3;
    /**
     * Offsets are unique across the file but not declared in order: 1, 2, 13, 21 and 32 sit
     * elsewhere. Offsets 34–49, 53–54 and 57–59 are unused, so scan all entries before adding one.
     */
    public static final int EVENT_PREFERRED_NETWORK_TYPE_CHANGED     = BASE + 4;
    public static final int MESSAGE_GET_PREFERRED_NETWORK_TYPE       = BASE + 5;
    public static final int MESSAGE_SET_PREFERRED_NETWORK_TYPE       = BASE + 6;
    public static final int EVENT_PCSCF_ADDR_CHANGED                 = BASE + 7;
    public static final int EVENT_DATA_ERROR_FAIL_CAUSE              = BASE + 8;
    public static final int EVENT_RAT_CHANGED                        = BASE + 9;
    public static final int EVENT_GET_W_MODEM_INFO_CS_PROTECTION     = BASE + 10;
    public static final int EVENT_SETDEFAULT_TOCHANGE_AFTER_DELAY    = BASE + 11;
    public static final int EVENT_RADIO_REGISTERED_TO_NETWORK        = BASE + 12;
    public static final int EVENT_WAIT_PENDING                       = BASE + 14;
    public static final int EVENT_PACKET_PAGING_RECEIVED             = BASE + 15;
    public static final int EVENT_GO_FASTDORMANCY_DELAYED            = BASE + 16;
    public static final int EVENT_OMADM_LOCK_NV                      = BASE + 17;
    public static final int EVENT_DATA_PROFILE_NV                    = BASE + 18;
    public static final int EVENT_DATA_RADIO_ON                      = BASE + 19;
    public static final int EVENT_RESYNC                             = BASE + 20;
    public static final int EVENT_FAKE_DATACONNECTION_EVENT          = BASE + 22;
    public static final int EVENT_CPA_PACKAGE_CHECK                  = BASE + 21;
    public static final int EVENT_DEFAULT_SETUP                      = BASE + 23;
    public static final int EVENT_SCREEN_ON                          = BASE + 24;
    public static final int EVENT_SCREEN_OFF                         = BASE + 25;
    public static final int EVENT_DATA_SATE_CONNECTED                = BASE + 26;
    public static final int EVENT_DATA_SATE_DISCONNECTED             = BASE + 27;
    public static final int EVENT_DNS_FAIL_OBSERVED                  = BASE + 28;
    public static final int EVENT_STALL_ALARM_EXPIRED                = BASE + 29;
    public static final int EVENT_CONN_CHECK_ALARM_EXPIRED           = BASE + 30;
    public static final int EVENT_GET_MODEM_PACKET_COUNT_DONE        = BASE + 31;
    public static final int EVENT_ODB_REATTACH                       = BASE + 33;

    public static final int EVENT_PPP_RESYNC_TO_BLOCK_EHRPD_INTERNET_IPV6 = BASE + 32;

    public static final int EVENT_DATA_LOCK_STATE_CHANGED             = BASE + 13;
    public static final int EVENT_DATA_ROAMING_ON                      = BASE + 51;
    public static final int EVENT_DATA_ROAMING_OFF                     = BASE + 52;

    /**
     * Unlike the codes, these two strings are not final, so they are not compile-time constants
     * and are read from this class at run time.
     */
    public static String ACTION_DATA_CONNECTION_TRACKER_MESSENGER = "com.android.internal.telephony";
    public static String EXTRA_MESSENGER = "EXTRA_MESSENGER";
    public static final int EVENT_LTE_EMM_ERRROR_CODE           = BASE + 50;
    public static final int EVENT_SET_MODE_TO_WCDMA_ONLY_DONE         = BASE + 55;
    public static final int EVENT_SET_MODE_TO_GWL_DONE                = BASE + 56;

    public static final int EVENT_DATA_PDN_CONN_REJECTED         = BASE + 60;

    public static final int EVENT_SET_RRC_EST_CAUSE_DONE              = BASE + 2;
    public static final int EVENT_DATA_DISABLED_BY_REQUEST           = BASE + 1;

    public static final int EVENT_DATA_RESTART_TRYSETUP_WAITING_TIMEOUT_MSG = BASE + 61;
}
