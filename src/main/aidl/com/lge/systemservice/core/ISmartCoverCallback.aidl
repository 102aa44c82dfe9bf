package com.lge.systemservice.core;

/** Called by the smart cover service when the cover (or pen) state or the cover type changes. */
interface ISmartCoverCallback {
    void onStateChanged(int state);
    void onTypeChanged(int type);
}
