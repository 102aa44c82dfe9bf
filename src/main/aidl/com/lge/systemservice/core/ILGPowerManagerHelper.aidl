package com.lge.systemservice.core;

/** The "lgpowermanagerhelper" service: boosts, sleep, power-mode policy and the thermal daemon. */
interface ILGPowerManagerHelper {
    int boost(int id);
    void setGoToSleep();
    int setPowerModePolicy(int acquired, boolean persist);
    void turnOffThermald();
}
