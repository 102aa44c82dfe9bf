package com.lge.config;

/**
 * The vendor's build-time feature flags (CAPP_* = carrier/common application features). Each is
 * fixed when the system is built.
 */
public final class ConfigBuildFlags {
    /** The vendor's emoji set. */
    public static final boolean CAPP_EMOJI = true;
    public static final boolean CAPP_TOUCHCONTROL = true;
    public static final boolean CAPP_SPLITWINDOW = true;
    public static final boolean CAPP_EMERALDUI = false;
    public static final boolean CAPP_CLIPTRAY = true;

    private ConfigBuildFlags() {
    }
}
