package com.lge.nfcaddon;

/**
 * Handle on the NFC service's secure-element sub-service, made by NfcAdapterAddon.
 */
public final class NfcSecureElement {
    private final INfcSecureElement mService;

    public NfcSecureElement(INfcSecureElement service) {
        mService = service;
    }
}
