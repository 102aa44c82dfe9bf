package com.lge.config;

/**
 * The vendor's build-time feature flags (CAPP_* = carrier/common application features). Each is
 * fixed when the system is built.
 */
public final class ConfigBuildFlags {
    /** Wired headsets report their kind (h2w, h2w_advanced, h2w_aux) to the audio hardware. */
    public static final boolean CAPP_AUDIO_HEADSET_TYPE = true;
    /** Clip tray key handling in the window policy. */
    public static final boolean CAPP_CLIPTRAY = true;
    /** DRM-protected ringtones through com.lge.lgdrm. */
    public static final boolean CAPP_DRM = true;
    /** The vendor's Emerald UI look (panel backgrounds, dialog titles). */
    public static final boolean CAPP_EMERALDUI = false;
    /** The vendor's emoji set. */
    public static final boolean CAPP_EMOJI = true;
    /** The vendor's own drawables for framework panels. */
    public static final boolean CAPP_RESOURCE = true;
    /** Split window (dual window). */
    public static final boolean CAPP_SPLITWINDOW = true;
    /** Touch control areas. */
    public static final boolean CAPP_TOUCHCONTROL = true;

    private ConfigBuildFlags() {
    }
}
