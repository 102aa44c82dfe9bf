package com.lge.loader.power;

/**
 * The power helper as the loader hands it out (LGContextHelper "lgpowermanagerhelper"): a
 * performance boost for a scenario id.
 */
public interface ILGPowerManagerLoader {

    int boost(int id);
}
