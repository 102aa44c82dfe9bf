package com.android.server.location;

import android.content.Context;
import android.location.ILocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.WorkSource;

import com.android.internal.location.ProviderRequest;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Stand-in for the host's GPS location provider in its old form (android-all 35 has none under
 * this name). It keeps the state it is given; its natives talk to the GPS chip, whose stand-in is
 * com.lge.stubs.ShadowGpsLocationProvider.
 */
public class GpsLocationProvider {
    protected final Context mContext;
    protected int mPositionMode;
    protected boolean mEnabled;
    protected ProviderRequest mProviderRequest;

    public GpsLocationProvider(Context context, ILocationManager ilocationManager, Looper looper) {
        mContext = context;
    }

    public void enable() {
        handleEnable();
    }

    protected void handleEnable() {
        mEnabled = native_init();
    }

    public boolean sendExtraCommand(String command, Bundle extras) {
        return "delete_aiding_data".equals(command) || "force_time_injection".equals(command)
                || "force_xtra_injection".equals(command);
    }

    public void setRequest(ProviderRequest request, WorkSource source) {
        mProviderRequest = request;
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println(" mEnabled=" + mEnabled + " mPositionMode=" + mPositionMode);
    }

    native boolean native_init();

    native void native_set_agps_server(int type, String hostname, int port);
}
