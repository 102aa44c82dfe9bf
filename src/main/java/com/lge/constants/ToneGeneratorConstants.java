package com.lge.constants;

/**
 * Tone ids run 102 to 113 with no gaps or repeats. The VZW pair (104, 105) is declared last but
 * numerically sits between the SKT and LGU ids, so the next free id is 114.
 */
public class ToneGeneratorConstants {
	
    /* SKT Network Call Waiting Tone */
    public static final int TONE_SKT_CALL_WAITING = 102;
    /* SKT Network Call Waiting Pause Tone */
    public static final int TONE_SKT_CALL_WAITING_END  = 103;


    /* LGT Service Tone */
    public static final int TONE_LGU_CALL_WAITING         = 106;
    /* LGT Holding Pause Tone */
    public static final int TONE_LGU_CALL_HOLDING         = 107;
    /* LGT CallRingBack Tone */
    public static final int TONE_LGU_CALL_RINGBACK        = 108;

    /* KDDI Dial Tone */
    public static final int TONE_KDDI_DIAL = 109;

    /* TCL Call Waiting Tone */
    public static final int TONE_TCL_CALL_WAITING = 110;

    /*ATT Call Waiting Tone*/
    public static final int TONE_ATT_CALL_WAITING                    = 111;
    /*att supplement call waiting tone*/
    public static final int TONE_ATT_SUP_CALL_WAITING          = 112;

    /*KDDI Supplement Ringtone*/
    public static final int TONE_KDDI_SUP_RINGTONE        = 113;

    /*VZW tones*/
    public static final int TONE_VZW_FADE                     = 104;
    public static final int TONE_VZW_CONNECTED                     = 105;
}
