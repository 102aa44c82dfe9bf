package com.lge.lgdrm;

/**
 * Minimal version (owner: the DRM group): a DRM operation failed, for example on content that
 * is not DRM protected.
 */
public class DrmException extends Exception {
    public DrmException(String message) {
        super(message);
    }
}
