package com.lge.nfcaddon;

/**
 * Handle on the NFC service's card-emulation sub-service, made by NfcAdapterAddon.
 */
public final class CardEmulationAddon {
    private final ICardEmulationAddon mService;

    public CardEmulationAddon(ICardEmulationAddon service) {
        mService = service;
    }
}
