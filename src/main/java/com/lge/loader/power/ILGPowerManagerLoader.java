package com.lge.loader.power;

/** What the power manager helper offers to those that load it. */
public interface ILGPowerManagerLoader {
    int boost(int aDuration);
}
