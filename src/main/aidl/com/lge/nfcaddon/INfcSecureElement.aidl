package com.lge.nfcaddon;

/** The NFC service's secure-element sub-service. */
interface INfcSecureElement {
}
