package com.lge.nfcaddon;

import android.content.Context;

/**
 * Handle on the NFC service's GSMA NFC controller sub-service, made by NfcAdapterAddon.
 */
public final class GsmaNfcController {
    private final Context mContext;
    private final IGsmaNfcController mService;

    public GsmaNfcController(Context context, IGsmaNfcController service) {
        mContext = context;
        mService = service;
    }
}
