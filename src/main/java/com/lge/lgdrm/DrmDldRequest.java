package com.lge.lgdrm;

/**
 * Minimal version (owner: the DRM group): the next download request a DRM session asks for.
 */
public class DrmDldRequest {
    public int requestType;
    public int httpMethod;
    public String url;
    public byte[] data;
}
