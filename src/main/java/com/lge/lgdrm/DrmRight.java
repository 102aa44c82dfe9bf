/*
 * Holds the rights attached to one DRM content item, identified by file name and index, and
 * answers queries about its constraints, summary text and metering. setRightInfo fills the state
 * and translates the time units in the summary strings into localized words. isValidRight asks
 * native code whether the right still holds and wipes the constraint state when it does not.
 * Static helpers expose the registration code, random sample and key lookup calls, each gated on
 * Drm.LGDRM and a native caller permission check.
 */
package com.lge.lgdrm;

import android.content.Context;

import com.lge.internal.R;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public final class DrmRight {

    private Context context;
    private String filename;
    private int index;
    private int previewContent;
    private int permission;
    
    private boolean unlimited;
    private boolean metering;
    private String useLeft, validFor;
    private String mid;
    
    /**
     * Keys 1 to 7 map to the constraint strings stored by setRightInfo; a null value means that
     * constraint is absent.
     */
    private HashMap<Integer, String> constraintsMap = new HashMap<Integer, String>();


    private DrmRight() {
    }
    
    protected DrmRight(DrmContent content, Context context) {
        filename = content.filename;
        index = content.index;
        previewContent = content.previewContent;
        permission = content.permisson;
        this.context = context;
    }


    /**
     * Returns null without any permission check when Drm.LGDRM is false; otherwise throws
     * SecurityException unless nativeAuthCaller approves.
     */
    public static String getRegistrationCode() throws SecurityException {
        if(!Drm.LGDRM) {
            return null;
        }
        
        if(!nativeAuthCaller()) {
            throw new SecurityException("Need proper permission to access drm");
        }

        return nativeGetRegistrationCode();
    }
    
    public static void setRandomSample() throws SecurityException {
        if(!Drm.LGDRM) {
            return;
        }
        
    	if(!nativeAuthCaller()) {
    		throw new SecurityException("Need proper permission to access drm");
    	}

    	nativeSetRandomSample();
    }

	/**
	 * Returns -1 when Drm.LGDRM is false. Both arrays must hold at least 16 bytes before native
	 * code is called.
	 */
	public static int getKeyByCID( String cid, byte[] encKey, byte[] authSeed ) throws SecurityException, NullPointerException, IllegalArgumentException {
	   if(!Drm.LGDRM) {
	       return -1;
	   }
		if(!nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
		if(cid == null) {
			throw new NullPointerException("cid is null");
		}
		
		if(encKey==null || authSeed==null) {
			throw new NullPointerException("one of the key is null");
		}
		
		if(encKey.length < 16) {
			throw new IllegalArgumentException("encKey length is invalid");
		}
		
		if(authSeed.length < 16) {
			throw new IllegalArgumentException("authSeed length is invalid");
		}
		
		return nativeGetKeyByCID(cid, encKey, authSeed);
	}
	
	/**
	 * Stores everything at once: useLeft and validFor pass through translateSummaryInfo, and the
	 * seven constraint strings go under keys 1 to 7 in the numbering that getConstraint uses.
	 */
	private void setRightInfo(boolean unlimited, boolean meteringRight, String useLeft,
            String validFor, String playCount, String intervalTime, String accumulatedTime,
            String intervalTimeWithCount, String accumulatedTimeWithCount, 
            String accumlatedCountWithTime, String accumlatedCountWithTimeAndCount, String mid) {
	    
	    this.unlimited = unlimited;
        this.useLeft = translateSummaryInfo(useLeft);
        this.validFor = translateSummaryInfo(validFor);
        constraintsMap.put(1, playCount);
        constraintsMap.put(2, intervalTime);
        constraintsMap.put(3, accumulatedTime);
        constraintsMap.put(4, intervalTimeWithCount);
        constraintsMap.put(5, accumulatedTimeWithCount);
        constraintsMap.put(6, accumlatedCountWithTime);
        constraintsMap.put(7, accumlatedCountWithTimeAndCount);
        metering = meteringRight;
        this.mid = mid;
    }

	
	public boolean isMeteringRight() {
	    return metering;
	}
	
	public int enableMetering() {
	    return nativeManageMetering(mid, true);
	}
	
	public int disableMetering() {
	    return nativeManageMetering(mid, false);
	}
	
	public boolean isMeteringEnabled() {
	    return nativeCheckMetering(mid);
	}
	
	public int getPermission() {
	    return permission;
	}
	
	/**
	 * An unlimited right returns null before the range check, so an out-of-range type throws only
	 * for limited rights.
	 */
	public String getConstraint(int constraint) throws IllegalArgumentException {

	    if(this.unlimited) {
	        return null;
	    }

	    if (constraint < 1 || constraint > 7) {
			throw new IllegalArgumentException("Invalid type");
		}

	    return constraintsMap.get(constraint);
	}

	/**
	 * Collects the keys whose value is non-null, so the result has 1 to 7 entries. Example: with
	 * only play count and accumulated time set, the result holds 1 and 3 in the HashMap's
	 * iteration order. Returns null when the right is unlimited or no constraint is set.
	 */
	public int[] getConstraintList() {
	    
	    if(this.unlimited) {
	        return null;
	    }
	    
	    int[] list = new int[8];
	    list[0] = 0;

	    int listCount = 0;
	    for (Map.Entry<Integer, String> item: constraintsMap.entrySet()) {
	        if(item.getValue()!=null) {
	            list[listCount++] = item.getKey();
	        }
	    }
	    
	    if(listCount == 0) {
	        return null;
	    }
	    
	    int[] realList = new int[listCount];
	    System.arraycopy(list, 0, realList, 0, listCount);
	    
	    return realList;
	}
	
	public boolean isUnlimited() {
	    return this.unlimited;
	}
	
	/**
	 * Type 1 is the valid-for text and type 2 the use-left text, both as translated by
	 * setRightInfo.
	 */
	public String getSummaryInfo(int type)  throws IllegalArgumentException {
		if (type == 1 ) {
			return validFor;
		}

		if (type == 2) {
			return useLeft;
		}

		throw new IllegalArgumentException("Invalid type");
		
	}
	
	/**
	 * A non-zero native result resets unlimited, metering, mid and the constraints, so
	 * getConstraintList then returns null; useLeft and validFor keep their old values.
	 */
	public boolean isValidRight() {
		
		if(nativeGetRightInfo(filename, index, previewContent, permission) != 0) {
		    this.unlimited = false;
		    this.metering = false;
		    this.mid = null;
		    constraintsMap.clear();
		    return false;
		}
		
		return true;
	}

	protected boolean isMatched(DrmContent content) {
        return filename.compareTo(content.filename)==0 &&
            index == content.index;
	}

	/**
	 * Splits on spaces and ')' and keeps the delimiters, so "(2 day)" yields "(2", " ", "day", ")"
	 * and is rebuilt with only "day" replaced. Each of day, hour, min and sec is replaced at its
	 * first occurrence only, tracked by a bit in usedToken, and later repeats stay untranslated.
	 * Without a context the text is returned unchanged.
	 */
	private String translateSummaryInfo(String summary) {
        if (summary == null) {
            return null;
        }

        if(context == null) {
            return summary;
        }



        int usedToken = 0;
        StringBuilder builder = new StringBuilder(summary.length());
        StringTokenizer st = new StringTokenizer(summary, " )", true);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if(token.equals(" ")) {
                builder.append(token);
                continue;
            }

            if ((usedToken & 1) == 0 && token.equals("day" )) {
                builder.append(context.getString(R.string.day));
                usedToken |= 1;
                continue;
            }

            if ((usedToken & 2) == 0 && token.equals("hour")) {
                builder.append(context.getString(R.string.hour));
                usedToken |= 2;
                continue;
            }

            if ((usedToken & 4) == 0 && token.equals("min" )) {
                builder.append(context.getString(R.string.minute));
                usedToken |= 4;
                continue;
            }

            if ((usedToken & 8) == 0 && token.equals("sec" )) {
                builder.append(context.getString(R.string.second));
                usedToken |= 8;
                continue;
            }
            builder.append(token);
        }
        return builder.toString();
    }

	private static native  boolean nativeAuthCaller();
	private native boolean nativeCheckMetering(String mid);
	private native int nativeManageMetering(String mid, boolean enable);
	private native int nativeGetRightInfo(String filename, int index, int preview, int permission);
	private static native void nativeSetRandomSample();
	private static native int nativeGetKeyByCID( String cid, byte[] encKey, byte[] authSeed);
	private static native String nativeGetRegistrationCode();
}
