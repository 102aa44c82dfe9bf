/*
 * Each raw command is matched by its text and recorded in a public field: a trailing number for
 * tls.mode# and glonass.enable_, and an .enable ending read as true for the flags. Unmatched text
 * answers false.
 */
package com.lge.stubs;

import com.android.server.location.LgeGpsLocationProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPS chip's vendor hook library (hook_jni): keeps the TLS mode, GNSS lock, DNS,
 * GLONASS, SUPL version and injected certificate that the raw commands send, and refuses commands
 * it does not know.
 */
@Implements(LgeGpsLocationProvider.class)
public class ShadowLgeGpsLocationProvider extends ShadowGpsLocationProvider {
    private static final String RAW = "lge.gps.extracmd.raw.";
    public int tlsMode = -1;
    public Boolean gnssLocked;
    public Boolean dnsEnabled;
    public int glonass = -1;
    public boolean suplVersion2;
    public boolean xtraEnabled;
    public int rilResets;
    public byte[] cert;

    @Implementation
    protected static void lge_class_init_native() {
    }

    @Implementation
    protected boolean native_lge_init() {
        return true;
    }

    @Implementation
    protected boolean native_lge_gnss_command(byte[] command, int length) {
        String cmd = new String(command, 0, length);
        if (cmd.equals("20")) {
            rilResets++;
        } else if (cmd.startsWith(RAW + "tls.mode#")) {
            tlsMode = Integer.parseInt(cmd.substring((RAW + "tls.mode#").length()));
        } else if (cmd.startsWith(RAW + "setgnss_lock.")) {
            gnssLocked = cmd.endsWith(".enable");
        } else if (cmd.startsWith(RAW + "dns.")) {
            dnsEnabled = cmd.endsWith(".enable");
        } else if (cmd.startsWith(RAW + "glonass.enable_")) {
            glonass = Integer.parseInt(cmd.substring((RAW + "glonass.enable_").length()));
        } else if (cmd.equals(RAW + "set_supl_version")) {
            suplVersion2 = true;
        } else if (cmd.startsWith(RAW + "xtra.")) {
            xtraEnabled = cmd.endsWith(".enable");
        } else {
            return false;
        }
        return true;
    }

    @Implementation
    protected boolean native_lge_inject_cert(int type, byte[] cert, int length) {
        this.cert = java.util.Arrays.copyOf(cert, length);
        return true;
    }
}
