/*
 * Static entry points for DRM queries; most first test the Drm.LGDRM flag and return a neutral
 * value such as 0, -1, null or false without native calls when it is off, and several also demand
 * a native caller check. isSupportedExtension drives the private helpers in order: getExtension
 * derives a lowercase key, checkExtension maps it to an agent number for the media type,
 * checkSLExtMap looks it up in a shared cache, and updateSLExtMap asks the native layer and
 * records a positive answer. That cache is guarded by the class lock, which is taken both by the
 * synchronized static checkSLExtMap and by the block in updateSLExtMap.
 */
package com.lge.lgdrm;

import android.content.Context;

import java.util.HashMap;

public final class DrmManager {

    /**
     * Maps the lookup key (dotted extension, or the whole lowercased MIME type) to the agent
     * number stored once the native layer confirmed support; touched only under the DrmManager
     * class lock.
     */
    private static HashMap<String, Integer> sSLExtMap = new HashMap<String, Integer>();

    /**
     * A private constructor keeps the class from being instantiated, since every member is static.
     */
    private DrmManager() {
    }

    /**
     * Maps a file extension to the agent type for the given media type.<br>
     *
     * @return the matched type, -1 if the extension does not match, 0 for other media types.
     */
    private static int checkExtension(int type, String ext) {
        String e = ext;
        // compatible
        if ((2 == type)         ||
                (1 == type)  ||
                (9 == type)          ||
                (10 == type) ){
            if( e.equals(".dm") || e.equals(".dcf") ) {
                return 1;
            }
            else if( e.equals(".odf")  || e.equals(".o4a") ||
                    e.equals(".o4v") || e.equals(".o4i") ) {
                return 2;
            }
        } else if ((5 == type)  ||
                (7 == type) ) {
            if( e.equals(".wma") || e.equals(".wmv") ) {
                return 5;
            } else if( e.equals(".eny") || e.equals(".pya")  ||
                    e.equals(".pyv")) {
                return 7;
            }
        } else {
            // Any media type outside the two groups yields 0, which updateSLExtMap treats as a
            // signal to store the media type itself.
            return 0;
        }
        // Reached only when the type is in a group but the extension is in none of its lists; for
        // example, type 1 with ".mp3" gives -1, and isSupportedExtension then returns false.
        return -1;
    }

    /**
     * A hit counts if the stored agent equals media, or if media 2 finds a stored 1, or if media 7
     * finds a stored 5; for example, ".dcf" stored as 1 is accepted for media 2. A miss or any
     * other pairing returns false, so the caller consults the native layer.
     */
    private static synchronized boolean checkSLExtMap(int media, String ext) {
        Integer func = sSLExtMap.get(ext);
        if( null != func ) {
            int check = func.intValue();
            if( check == media ) {
                return true;
            } else if ( (media == 2)
                    &&(check == 1) ) {
                return true;
            } else if( (media == 7)
                    &&(check == 5) ) {
                return true;
            }
        }
        return false;
    }
    private static native int nativeIsDRM(String filename);

    private static native boolean nativeAuthCaller();

    private static native int nativeGetContentBasicInfo(DrmContent content, String path, int mediaType);

    private static native int[]  nativeGetSupportedAgent();

    private static native boolean nativeIsSupportedExtension(int media, String ext);

    private static native String nativeGetAgentInformation(int type);

    private static native int  nativeGetObjectDrmType(byte[] buf);

    private static native String nativeGetObjectMediaMimeType(byte[] buf);

    private static native String nativeGetObjectInfo(int type, byte[] buf);

    private static native int nativeManageDatabase(int operation);

    /**
     * Native request to set debug options.
     */
    private static native void nativeSetDebugOptions(int category, int index, int val);

    /**
     * A non-null path always wins: the result is the substring from its last dot, lowercased, so
     * "/x/Song.DCF" gives ".dcf", or null when there is no dot. The MIME type, lowercased whole,
     * is used only when path is null.
     */
    private static String getExtension(String path, String mimeType) {
        if(null != path) {
            int index = path.lastIndexOf(".");
            return ((0 > index)? null : path.substring(index).toLowerCase());
        } else {
            return mimeType.toLowerCase();
        }
    }
    public static void setDebugOptions(int category, int index, int val) throws SecurityException{
        if(!Drm.LGDRM) return;
        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }
        nativeSetDebugOptions(category, index, val);
    }
    /**
     * The native query runs outside the lock, and only a positive answer writes the cache. A
     * negative answer stores nothing, so the same extension is queried natively again on the next
     * call.
     */
    private static boolean updateSLExtMap(int media, String ext, int check) {
        if( nativeIsSupportedExtension(media, ext) ) {
            synchronized (DrmManager.class) {
                if( check != 0 ) {
                    sSLExtMap.put(ext, Integer.valueOf(check));
                } else {
                    sSLExtMap.put(ext, Integer.valueOf(media));
                }
            }
            return true;
        }
        return false;
    }
    /**
     * This function checks whether the given file is a DRM file.<br>
     *
     * @return the DRM type reported by the native layer.
     */

    public static int isDRM(String filename) throws NullPointerException {
        // Unlike most methods here, this one has no caller check.
        if(!Drm.LGDRM) return 0;
        if(null == filename) {
            throw new NullPointerException("Parameter filename is null");
        }
        return nativeIsDRM(filename);
    }
    /**
     * This function gets supported DRM agents.<br>
     *
     * @return type is contained in Drm.java
     */
    public static int[] getSupportedAgent() {
        if(!Drm.LGDRM) return null;
        return nativeGetSupportedAgent();
    }
    /**
     * This function checks supported DRM agent.<br>
     *
     * @param   agentType   specifies DRM agent type.
     * @return  true if this media type is supported. false if not supported
     */
    public static boolean isSupportedAgent(int agentType) throws SecurityException, IllegalArgumentException {
        // The 1..14 range is checked before anything else, so a bad type throws even when DRM is
        // off; with DRM off, getSupportedAgent returns null and the result is false.
        if(agentType < 1 || agentType >= 15) {
            throw new IllegalArgumentException("Invalid agentType");
        }
        int[] sta = getSupportedAgent();
        if (null == sta) {
            return false;
        }
        int nAgentSize = sta.length;
        for (int i = 0; i < nAgentSize; i++) {
            if (sta[i] == agentType)
                return true;
        }
        return false;
    }

    public static boolean isSupportedExtension(int type, String path, String mimeType) throws NullPointerException {
        if(!Drm.LGDRM) return false;
        if((path == null) && (mimeType == null)) {
            throw new NullPointerException("parameter is null");
        }
        // For example, with type 2 and "/x/a.dcf" the key is ".dcf" and checkExtension gives 1.
        // The first call misses the cache, and updateSLExtMap stores 1 if the native layer agrees;
        // later calls hit through the 2-finds-1 rule and skip the native query. Lookup and update
        // take the lock separately, so two threads can both reach the native query for one
        // extension.
        String e = getExtension(path, mimeType);
        if( null != e ) {
            int val = checkExtension(type, e);
            if( val != -1) {
                if( !checkSLExtMap(type, e) ) {
                    return updateSLExtMap(type, e, val);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns 0, whatever the flag or earlier calls.
     */
    public static long getLastError() {
        return (long)0;
    }
    /**
     * This function gets information about DRM agent.<br>
     *
     * @param agentType is an information type.
     * @return (String)detail information depending on type<br>
     */
    public static String getAgentInformation(int agentType) throws SecurityException, IllegalArgumentException {
        if(!Drm.LGDRM) return null;

        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }
        // Only types 0, 1 and 2 reach the native layer, and this range check runs after the caller
        // check.
        if (agentType < 0 ||
                agentType > 2) {
            throw new IllegalArgumentException("Invalid type");
        }

        return nativeGetAgentInformation(agentType);
    }

    public static DrmContentSession createContentSession(String path, Context context)
                    throws DrmException, NullPointerException {
        if(!Drm.LGDRM) return null;
        return DrmContentSession.newInstance(path, context);
    }

    public static DrmContentManager createContentManager(String path)
                    throws DrmException, NullPointerException {
        if(!Drm.LGDRM) return null;
        return DrmContentManager.newInstance(path);
    }

    public static DrmObjectSession createObjectSession(int mediaType, Context context)
                    throws NullPointerException, IllegalArgumentException {
        if(!Drm.LGDRM) return null;
        return DrmObjectSession.newInstance(mediaType, context, 0);

    }

    public static int getObjectDrmType(byte[] filename) throws NullPointerException{
        if(!Drm.LGDRM) return 0;
        if(null == filename)
            throw new NullPointerException("Parameter buf is null");
        return nativeGetObjectDrmType(filename);
    }

    public static String getObjectMediaMimeType(byte[] filename) throws DrmException, NullPointerException{
        if(!Drm.LGDRM) return null;
        if(null == filename)
            throw new NullPointerException("Parameter buf is null");
        return nativeGetObjectMediaMimeType(filename);
    }

    public static String getObjectInfo(int type, byte[] srcName) throws DrmException, NullPointerException, IllegalArgumentException{
        if(!Drm.LGDRM) return null;
        // The type range is checked before the null test, so a bad type with a null buffer throws
        // IllegalArgumentException.
        if (type < 1 ||
                type > 2) {
            throw new IllegalArgumentException("Invalid type");
        }
        if(null == srcName)
            throw new NullPointerException("Parameter buf is null");
        return nativeGetObjectInfo(type, srcName);
    }

    public static int manageDatabase(int operation) throws SecurityException, IllegalArgumentException {
        if(!Drm.LGDRM) return -1;
        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }
        // Operations 0 through 15 are passed on; anything else throws, but only after the caller
        // check has passed.
        if (operation < 0 ||
                operation >= 16){
            throw new IllegalArgumentException("Invalid operation");
        }
        return nativeManageDatabase(operation);
    }
}
