package com.lge.loader.power;

/**
 * The power helper as the loader hands it out (LGContextHelper "lgpowermanagerhelper"):
 * boosts for a scenario id, sleep, the power-mode policy and the thermal daemon.
 */
public interface ILGPowerManagerLoader {

    int boost(int id);

    void setGoToSleep();

    int setPowerModePolicy(int acquired);

    int setPowerModePolicy(int acquired, boolean persist);

    void turnOffThermald();
}
