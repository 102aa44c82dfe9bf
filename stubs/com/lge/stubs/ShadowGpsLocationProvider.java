package com.lge.stubs;

import com.android.server.location.GpsLocationProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPS chip behind the old GpsLocationProvider's natives: keeps the AGPS server it
 * is sent.
 */
@Implements(GpsLocationProvider.class)
public class ShadowGpsLocationProvider {
    public boolean initialized;
    public int agpsType;
    public String suplHost;
    public int suplPort;

    @Implementation
    protected boolean native_init() {
        initialized = true;
        return true;
    }

    @Implementation
    protected void native_set_agps_server(int type, String hostname, int port) {
        agpsType = type;
        suplHost = hostname;
        suplPort = port;
    }
}
