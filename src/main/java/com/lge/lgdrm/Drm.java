package com.lge.lgdrm;

/**
 * Minimal version (owner: the DRM group): whether the vendor DRM engine is built in. Without
 * it, DrmManager's calls answer "not DRM".
 */
public final class Drm {
    public static final boolean LGDRM = false;

    private Drm() {
    }
}
