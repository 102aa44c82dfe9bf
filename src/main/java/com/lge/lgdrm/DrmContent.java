package com.lge.lgdrm;

import java.util.HashMap;

/**
 * This class represents DRM protected content. With this class, you can access
 * attributes of DRM protected media like meta data and content information.
 * 
 */
public final class DrmContent {

    protected boolean autoRightState;

    protected int agentType;

    protected String filename;

    protected int index = 0;

    /**
     * Starts at -4, and none of the methods here change it.
     */
    protected int rightState = -4;

    protected int contentType;

    protected int permisson = 0;

    /**
     * Defaults to 0, which selectPreviewContent uses for preview. Native calls get 0 until
     * selectPreviewContent(false) is called.
     */
    protected int previewContent;

    private DrmContentMetaData metadata;

    private int mediaType;

    /*
     * Cache forwardlock icon state to reduce # of times to call native
     * interface
     */
    private static int FLIconStatus = -1;

    /**
     * Keys 1 and 2 hold the mime type and URI given at construction. Keys 3 to 6 are filled lazily
     * from native. The cache key is the type alone, so changing previewContent later does not
     * refresh an entry.
     */
    private HashMap<Integer, String> contentInfoMap = new HashMap<Integer, String>();

    /**
     * -1 means not fetched yet. A native result of -1 is therefore fetched again on every call.
     */
    private long contentSize = -1;

    @SuppressWarnings("unused")
    private DrmContent()
    {
    }

    // FL constructor
    protected DrmContent(String filename, int index, int contentType) {
        this.filename = filename;
        this.index = index;
        this.contentType = contentType;
        // Map the DRM content format to its agent type
        if (contentType == 6144) {
            agentType = 9;
        } else if (contentType == 1281) {
            agentType = 10;
        } else if (contentType > 0x10 && contentType < 0x1000) {
            agentType = 1;
        } else if (contentType == 0x3000) {
            agentType = 2;
        } else if ((contentType & 0x10000) != 0) {
            agentType = 5;
        } else if (contentType == 524288) {
            agentType = 6;
        } else if ((contentType & 0x100000) != 0
                || contentType == 8388608) {
            agentType = 7;
        }
    }

    // values constructor
    private DrmContent(String filename, int index,
                         int contentType,
                         String mime, String contentURI, int mediaType) {

        this.filename = filename;
        this.index = index;
        this.contentType = contentType;
        contentInfoMap.put(1, mime);
        contentInfoMap.put(2, contentURI);
        this.mediaType = mediaType;
        if (contentType == 6144) {
            agentType = 9;
        } else if (contentType == 1281) {
            agentType = 10;
        } else if (contentType > 0x10 && contentType < 0x1000) {
            agentType = 1;
        } else if (contentType == 0x3000) {
            agentType = 2;
        } else if ((contentType & 0x10000) != 0) {
            agentType = 5;
        } else if (contentType == 524288) {
            agentType = 6;
        } else if ((contentType & 0x100000) != 0
                || contentType == 8388608) {
            agentType = 7;
        }

    }

    /**
     * Checks if current content is preview content
     * 
     * @return true if current content is preview
     */
    public boolean checkPreviewContent() {
        // Only agent 2 reaches native. Every other agent gets false.
        if (agentType == 2) {
            return nativeCheckPreviewContent(filename, index);
        }
        return false;
    }

    /**
     * Returns drmcontent basic info (application related)
     * 
     * @param type -
     *            drm information type.
     * @return Drm Information.
     * @throws IllegalArgumentException
     */
    public String getContentInfo(int type) throws IllegalArgumentException {
        String result = null;
        if (type < 1
                || type > 6) {
            throw new IllegalArgumentException("Invalid type");
        }
        // Types 1 and 2 come from the map only and never from native. They are null when the FL
        // constructor was used and setBasicInfo was never called.
        if (type == 1
                || type == 2) {
            result = contentInfoMap.get(type);
        } else if (agentType == 1
                || agentType == 2
                || agentType == 9
                || agentType == 10) {

            // Types 3 and 4 are served for agents 1, 2, 9 and 10, and types 5 and 6 only for
            // agents 2 and 9. Any other pairing returns null.
            if (type == 3
                    || type == 4
                    || ((agentType == 2 || agentType == 9)
                            && (type == 5 || type == 6))) {
                result = contentInfoMap.get(type);
                // A null native result is stored too, and it reads back as null, so native is
                // asked again next time.
                if (result == null) {
                    result = nativeGetContentInfo(type, filename,
                                                  index, previewContent);
                    contentInfoMap.put(type, result);
                }
            }
        }

        return result;
    }

    /**
     * Returns content size
     * 
     * @return content size
     */
    public long getContentSize() {
        // Once fetched, the size is kept even if selectPreviewContent changes afterwards.
        if (contentSize != -1) {
            return contentSize;
        }
        contentSize = nativeGetContentSize(filename, index, previewContent);
        return contentSize;
    }

    /**
     * Returns media type - values can be checked in Drm class.
     * 
     * @return media type - values can be checked in Drm class.
     */
    public int getContentType() {
        return mediaType;
    }

    /**
     * Returns drm content type - values can be checked in Drm class.
     * 
     * @return drm content type - values can be checked in Drm class.
     */
    public int getDrmContentType() {
        return contentType;
    }

    /**
     * Returns drmcontent metadata information
     * 
     * @return drmcontent metadata.
     */
    public DrmContentMetaData getMetaData() {
        DrmContentMetaData retdata = null;
        // Metadata exists only for agents 1, 2, 9 and 10.
        if ((agentType != 1)
                && (agentType != 2)
                && (agentType != 9)
                && (agentType != 10)) {
            return null;
        } else if (metadata != null) {
            retdata = metadata;

        } else {

            DrmContentMetaData newMetaData = new DrmContentMetaData();

            // A non-zero native result returns null and caches nothing, so the next call retries.
            if (nativeGetMetaData(newMetaData, filename,
                                  index, previewContent) == 0) {
                // The object is cached only while action 15 is unsupported, and
                // isActionSupported(15) returns false here.
                if (!isActionSupported(15)) {
                    metadata = newMetaData;
                    retdata = newMetaData;
                } else {
                    retdata = newMetaData;
                }
            }
        }
        return retdata;
    }

    /**
     * Check if an action is supported or not
     * 
     * @param action -
     *            action to be checked
     * @return true if the action is supported, false if not.
     * @throws IllegalArgumentException
     */
    public boolean isActionSupported(int action) throws IllegalArgumentException {
        // 15 is the only accepted action, and it reports false. Any other value throws.
        if (action != 15) {
            throw new IllegalArgumentException("Invalid action");
        }
        return false;
    }

    /**
     * Compares two objects to test if they are identical. Object identity is
     * decided by path and index values.
     * 
     * @param obj -
     *            drmcontent object to be compared.
     * @return true if objects belong to the same file and have the same index
     *         values.
     */

    protected boolean isIdentical(DrmContent obj) {
        // Both filenames must be non-null, or compareTo throws.
        if (obj != null && obj.filename.compareTo(filename) == 0
                && obj.index == index) {
            return true;
        }
        return false;
    }

    /**
     * Compares two objects to test if they are siblings. Sibling is decided by
     * path values only.
     * 
     * @param obj -
     *            drmcontent object to be compared.
     * @return true if objects belong to the same file.
     */

    protected boolean isSibling(DrmContent obj) {
        if (obj != null && obj.filename.compareTo(filename) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Resets meta data information - not permitted
     * 
     * @return result code
     * @throws UnsupportedOperationException
     */

    public int resetMetaData() throws UnsupportedOperationException {
        throw new UnsupportedOperationException(
                                                "Meta dat editing is not permitted");
    }


    /**
     * @description Selects preview / full content
     * @param select
     *            - true to select preview content.
     * 
     */
    public void selectPreviewContent(boolean select) {
        // The mapping is inverted: true selects 0 and false selects 1.
        if (select) { // preview
            previewContent = 0;
        } else { // full content
            previewContent = 1;
        }
    }

    /**
     * Sets meta data - not permitted
     * 
     * @param metaData
     *            metadata object
     * @throws NullPointerException
     *             raised when input variable is null.
     * @throws UnsupportedOperationException
     *             raised otherwise.
     * @return result code.
     */

    public int setMetaData(DrmContentMetaData metaData)
    throws NullPointerException, UnsupportedOperationException {

        if (metaData == null) {
            throw new NullPointerException("Parameter metaData is null");
        }

        throw new UnsupportedOperationException(
                                                "Meta dat editing is not permitted");

    }

    private native boolean nativeCheckPreviewContent(String filename,
                                                     int index);

    private static native String nativeGetContentInfo(int type,
                                                      String filename,
                                                      int index,
                                                      int previewContent);

    private native long nativeGetContentSize(String filename, int index,
                                             int previewContent);

    private native int nativeGetMetaData(DrmContentMetaData metadata,
                                         String filename,
                                         int index,
                                         int previewContent);

    private static native boolean nativeIsForwardlockIconVisible();

    private static native int nativeIsDRM(String filename);

    private static native int nativeGetContentType(String filename,
                                                   int index,
                                                   int previewContent);

    /**
     * If the new type matches no branch, agentType keeps its previous value. The filename is left
     * unchanged.
     */
    private void setBasicInfo(int index, int contentType, String mime,
                              String contentURI, int mediaType) {
        this.index = index;
        this.contentType = contentType;
        contentInfoMap.put(1, mime);
        contentInfoMap.put(2, contentURI);
        this.mediaType = mediaType;
        if (contentType == 6144) {
            agentType = 9;
        } else if (contentType == 1281) {
            agentType = 10;
        } else if (contentType > 0x10 && contentType < 0x1000) {
            agentType = 1;
        } else if (contentType == 0x3000) {
            agentType = 2;
        } else if ((contentType & 0x10000) != 0) {
            agentType = 5;
        } else if (contentType == 524288) {
            agentType = 6;
        } else if ((contentType & 0x100000) != 0
                || contentType == 8388608) {
            agentType = 7;
        }
    }

    /**
     * Index, contentType and agentType stay as they were. Cached info types 3 to 6 are not
     * cleared.
     */
    private void setBasicInfo(String mime, String contentURI, int mediaType) {
        contentInfoMap.put(1, mime);
        contentInfoMap.put(2, contentURI);
        this.mediaType = mediaType;
    }

    /**
     * Returns drmcontent type (application related)
     * 
     * @param filename -
     *            drm protected content
     * @return Drm Common Information.
     */
    public static int getContentType(String filename)
    throws NullPointerException, DrmException {
        int common_info = 0;
        // When LGDRM is off, this returns 0 without any checks, even for a null filename.
        if (Drm.LGDRM) {
            if (filename == null) {
                throw new NullPointerException(
                                               "Parameter filename is null");
            }

            if (nativeIsDRM(filename) == 0) {

                throw new DrmException("Not DRM protected content");
            }

            // Always asks about index 0 with preview value 0.
            common_info = nativeGetContentType(filename, 0, 0);
        }

        return common_info;
    }

    /**
     * Returns drmcontent basic info (application related)
     * 
     * @param filename -
     *            drm protected content
     * @param type -
     *            drm information type.
     * @return Drm Information.
     * @throws IllegalArgumentException 
     */
    public static String getContentInfo(String filename, int type)
    throws NullPointerException,
    IllegalArgumentException, DrmException {
        String result = null;
        // When LGDRM is off, this returns null without checking its arguments. Unlike the instance
        // method, it has no cache, sends types 1 and 2 to native as well, and applies no agent
        // filter.
        if (Drm.LGDRM) {
            if (filename == null) {
                throw new NullPointerException(
                                               "Parameter filename is null");
            }
            if (type < 1
                    || type > 6) {
                throw new IllegalArgumentException("Invalid type");
            }
            if (nativeIsDRM(filename) == 0) {

                throw new DrmException("Not DRM protected content");
            }
            result = nativeGetContentInfo(type, filename, 0, 0);
        }

        return result;
    }

    /**
     * This API can be used to check the visibility of icon for forward lock
     * content.
     * 
     * @return - boolean - true if icon is visible else it is false.
     */
    public static boolean isForwardlockIconVisible() {
        boolean ret = false;

        if (!Drm.LGDRM) {
            return ret;
        }

        // Native is asked only on the first call while LGDRM is on. Later calls reuse the cached
        // answer.
        if (FLIconStatus == -1) {
            if (nativeIsForwardlockIconVisible()) {
                FLIconStatus = 1;
            } else {
                FLIconStatus = 0;
            }
        }
        ret = (FLIconStatus == 1);

        return ret;
    }

}
