/*
 * Stand-in for the host's display power controller of the 4.4 era (absent from android-all 35
 * under this name): keeps the screen-off animation mode that the power service sets.
 */
package com.android.server.power;

public class DisplayPowerController {
    public int mScreenOffAnimationMode = 1;
}
