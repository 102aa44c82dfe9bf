package com.lge.config;

/**
 * The vendor's build-time feature flags (CAPP_* = carrier/common application features). Each is
 * fixed when the system is built.
 */
public final class ConfigBuildFlags {
    /** The vendor's emoji set. */
    public static final boolean CAPP_EMOJI = true;

    private ConfigBuildFlags() {
    }
}
