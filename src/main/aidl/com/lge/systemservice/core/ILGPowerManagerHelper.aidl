package com.lge.systemservice.core;

/** The "lgpowermanagerhelper" service that LGPowerManagerHelper talks to. */
interface ILGPowerManagerHelper {
    int boost(int duration);
    void setGoToSleep();
    int setPowerModePolicy(int acquired, boolean persist);
    void turnOffThermald();
}
