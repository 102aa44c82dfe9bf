package com.lge.nfcaddon;

/** The NFC service's card-emulation sub-service. */
interface ICardEmulationAddon {
}
