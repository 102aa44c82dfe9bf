package com.lge.config;

/** The features this build carries. */
public final class ConfigBuildFlags {
    public static final boolean CAPP_TOUCHCONTROL = true;
    public static final boolean CAPP_SPLITWINDOW = true;
    public static final boolean CAPP_EMERALDUI = false;
    public static final boolean CAPP_CLIPTRAY = true;

    private ConfigBuildFlags() {
    }
}
