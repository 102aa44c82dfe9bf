package com.lge.lgdrm;

/**
 * The DRM engine's switch: LGDRM is on once the engine library that the com.lge.lgdrm natives
 * live in has loaded, and off on a system that has none.
 */
public final class Drm {

    public static boolean LGDRM;

    static {
        try {
            System.loadLibrary("lgdrm");
            LGDRM = true;
        } catch (UnsatisfiedLinkError e) {
            LGDRM = false;
        }
    }

    private Drm() {
    }
}
