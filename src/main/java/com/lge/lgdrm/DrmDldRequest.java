package com.lge.lgdrm;

/**
 * One HTTP request of a DRM download chain, as the engine asks for it (setNextRequest) and
 * DrmDldClient sends it.
 */
public class DrmDldRequest {
    /** 1 for an OMA ROAP request; 4 to 9 for the SOAP requests of DrmDldClient. */
    public int requestType;
    /** 16 for GET, anything else POST. */
    public int httpMethod;
    public String url;
    /** The POST body. */
    public byte[] data;
}
