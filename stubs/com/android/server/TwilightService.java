/*
 * Stand-in for the host's twilight service of the 4.4 era (absent from android-all 35 under this
 * name): the power service is handed it at systemReady.
 */
package com.android.server;

import android.content.Context;

public class TwilightService {
    public TwilightService(Context context) {
    }
}
