package com.lge.nfcaddon;

/** The NFC service's GSMA NFC controller sub-service. */
interface IGsmaNfcController {
}
