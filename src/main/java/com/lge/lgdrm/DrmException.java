package com.lge.lgdrm;

/**
 * Thrown when a file handed to the DRM API is not DRM protected content.
 */
public class DrmException extends Exception {

    public DrmException(String message) {
        super(message);
    }
}
