/*
 * Stand-in for the host's lights service of the 4.4 era (absent from android-all 35 under this
 * name): the power service is handed it at init; the lights themselves are the device's.
 */
package com.android.server;

import android.content.Context;

public class LightsService {
    public LightsService(Context context) {
    }
}
