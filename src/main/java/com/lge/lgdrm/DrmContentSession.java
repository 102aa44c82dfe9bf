package com.lge.lgdrm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.FileDescriptor;

/**
 * Session for a DRM protected content file.
 */
public final class DrmContentSession {
	private static final String TAG = "DrmCntSes";
	private static final String DEFAULT_BROWSER_PACKAGE_NAME = "com.android.browser";
	private static final String DEFAULT_BROWSER_CLASS_NAME   = "com.android.browser.BrowserActivity";

    /**
     * Executes Content Activation depending on DRM Type and Contents Type
     * @param objectUrl Object Url
     * @param resultReceiver specification of result receiver
     * @return 0 if the activation activity was started, otherwise -1
     */
    private int activateContent(String objectUrl, String resultReceiver) {
        DrmContent selectedContent = getSelectedContent(false);
        // An object URL is required except for agentType 9, whose activation intent carries no
        // URL.
        if (null == selectedContent || (objectUrl == null && selectedContent.agentType != 9)) {
            return -1;
        }
        Intent intent = null;
        if (selectedContent.agentType == 9) {
        	intent = getIntent(selectedContent, "com.lge.lgdrm.action.DRM_LGU_ACTIVATION", objectUrl, resultReceiver);
        } 
        else if (selectedContent.getDrmContentType() == 12288
               && context instanceof Activity) {
            // This intent gets no FLAG_ACTIVITY_NEW_TASK, so it is only used from an Activity
            // context. Other contexts fall through to ACTION_VIEW, which always sets the flag.
            intent = getIntent(selectedContent, "com.lge.lgdrm.action.DRM_ACTIVATION", objectUrl, resultReceiver);
        } else {
            intent = getIntent(selectedContent, Intent.ACTION_VIEW, objectUrl, resultReceiver);
        }
        
        if(intent != null) {
        	context.startActivity(intent);
        	return 0;
        } else {
        	return -1;
        }
    }

    /** @hide */
    public static boolean getDrmTimeStatus(int agentType) throws IllegalArgumentException {
		if (!Drm.LGDRM) {
			// Drm is disabled
			return false;
		}
		// Valid agent types are 1..10 inclusive. When DRM is disabled, false is returned before
		// this check.
		if (agentType < 1 || agentType > 10) {
			throw new IllegalArgumentException("Invalid agentType");
		}
		// A native status of 0 maps to true.
		return (nativeGetDrmTimeStatus(agentType) == 0) ? true : false;
    }
    
    /** @hide */
	private Intent getIntent(DrmContent selectedContent, String action,
			String objectUrl, String resultReceiver) {
		
		Intent intent = null;
		intent = new Intent(action);
		
		if (action.equals("com.lge.lgdrm.action.DRM_LGU_ACTIVATION")) {
			intent.putExtra("com.lge.lgdrm.extra.FILE_NAME", selectedContent.filename);
			intent.putExtra("com.lge.lgdrm.extra.CONTENT_TYPE", selectedContent.getContentType());
			intent.putExtra("com.lge.lgdrm.extra.DRM_TYPE", selectedContent.getDrmContentType());
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			if(!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		else if (action.equals("com.lge.lgdrm.action.DRM_ACTIVATION")) {
			intent.putExtra("com.lge.lgdrm.extra.ACTIVATION_URL", objectUrl);
			intent.putExtra("com.lge.lgdrm.extra.FILE_NAME", selectedContent.filename);
			intent.putExtra("com.lge.lgdrm.extra.CONTENT_TYPE", selectedContent.getContentType());
			intent.putExtra("com.lge.lgdrm.extra.DRM_TYPE", selectedContent.getDrmContentType());
		} 
		else if (action.equals(Intent.ACTION_VIEW)) {
			// check browser enabled state
			intent.setData(Uri.parse(objectUrl));
			// Target the browser component explicitly only if that package is installed and
			// enabled. Otherwise the intent stays implicit and the system resolves a handler for
			// the URL.
			if (isEnableCheckPackage(context, DEFAULT_BROWSER_PACKAGE_NAME)) {
				intent.setClassName(DEFAULT_BROWSER_PACKAGE_NAME,	DEFAULT_BROWSER_CLASS_NAME);
			}
			// This is set for every ACTION_VIEW request regardless of the context type.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.lge.lgdrm.extra.FILE_NAME", selectedContent.filename);
			if (resultReceiver != null) {
				String arr[] = resultReceiver.split(";");
				if (arr == null) {
					return null;
				}
				intent.putExtra("com.lge.lgdrm.extra.RECEIVER_NAME", arr);
			}
		}
		else {
			// Any other action yields null, and activateContent then returns -1.
			intent = null;
		}
		
		return intent;
	}
	
    /** @hide */
	private boolean isEnableCheckPackage(Context context, String packageName) {

		String TAG = "isEnableCheckPackage";
		boolean result = false;
		PackageInfo packageInfo = null;
		
		// A null context or package name throws instead of returning false.
		if (context == null || packageName == null) {
			throw new IllegalArgumentException("context = "+context+", packageName = "+packageName);
		}
				
		PackageManager packageManager = context.getPackageManager();		
		if (packageManager != null) {			
			try {
				packageInfo = packageManager.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {				
				Log.w("DrmCntSes", TAG + "() is not found("
						+ packageName + ")");
				// A missing package is not an error: it is logged and reported as not enabled.
				return result;
			}
			if (packageInfo.applicationInfo != null) {
				// The package counts as usable only if the returned name matches and its
				// application is enabled.
				if (packageName.equals(packageInfo.packageName)
						&& packageInfo.applicationInfo.enabled) {
					Log.w("DrmCntSes",TAG + "() is exist("
							+ packageName + ")");
					result = true;
				}
			}
		}		
		return result;
	}
	
    /** @hide */
	private int isForwardActionSupported(DrmContent selectedContent) {

		int result = 0;
		// Forwarding is never allowed for agentType 5 or 7. For other content it is blocked if
		// either of the two lowest contentType bits is set; for example, contentType 3 is blocked
		// and 4 is allowed.
		if (selectedContent.agentType == 5
				|| selectedContent.agentType == 7) {
			result = -1;
		} else if ((selectedContent.contentType & 1) != 0
				|| (selectedContent.contentType & 2) != 0) {
			result = -1;
		} else {
			result = 0;
		}
		return result;
	}

    /** @hide */
	private int isRightRenewalActionSupported(DrmContent selectedContent) {

		// Any agentType not listed below stays unsupported (-1), for example agentType 3.
		int result = -1;
		if (selectedContent.agentType == 2
				|| selectedContent.agentType == 7) {
			result = 0;
		} else if (selectedContent.agentType == 1) {
			// For agentType 1, renewal is limited to contentType 768 or 769.
			if (selectedContent.contentType == 768
					|| selectedContent.contentType == 769) {
				result = 0;
			} else {
				result = -1;
			}
		} else if (selectedContent.agentType == 9) {
			result = 0;
		} else if (selectedContent.agentType == 10) {
			result = -1;
		}
		return result;
	}

    /** @hide */
	private int isSettingActionSupported(DrmContent selectedContent, int action) {

		// The native layer decides support. On success the content records a permission (actions 2
		// and 4 give 1, action 3 gives 2) and autoRightState, so isActionSupported(2..4) changes
		// content state.
		int result = nativeIsSettingsAvailable(selectedContent.filename, selectedContent.index, action);
		if (result == 0) {
			if (action == 2
					|| action == 4) {
				selectedContent.permisson = 1;
			} else if (action == 3) {
				selectedContent.permisson = 2;
			}
			selectedContent.autoRightState = true;
		}
		return result;
	}

    /** @hide */
	private int isTimeSyncActionSupported(DrmContent selectedContent) {

		int result = 0;
		if (selectedContent.agentType == 1) {
			// Time sync applies only to agentType 1, with contentType 81 or with bit 0x100 set;
			// for example, 0x101 qualifies.
			if (selectedContent.contentType == 81
					|| (selectedContent.contentType & 0x100) != 0) {
				result = 0;
			} else {
				result = -1;
			}
		} else {
			result = -1;
		}
		return result;
	}


    /** @hide */
	private native int nativeConsumeRight(String filename, int index,
			int previewContent, int permission, long currentDrmTime, long durationSec);
	
	/**
	 * @hide
	 * @param disable whether to disable the decryption info
	 * @param agentType agent type to set decryption info
	 * @param filename   Contents filename to set decryption info
	 * @param index      content index
	 * @param previewContent preview mode
	 */
	private native int nativeSetDecryptionInfo(boolean disable, int agentType , String filename, int index, int previewContent);
	
	/**
	 * 
	 * @param filename
	 * @return 0 if the file is not DRM protected
	 */
	static private native int nativeIsDRM(String filename);
	
	/**
	 * 
	 * @return native stream handle, 0 on failure
	 */
	static private native int nativeDrmOpen(String filename, int index, FileDescriptor fd, int previewContent, byte[] decInfo);
	
	/** @hide */
	static private native int nativeSetDrmTime(int agentType, long time);
	
	/** @hide */
	private native DrmContent[] nativeGetContentList(String filename);
	
	/** @hide */
	static private native int nativeGetDrmTimeStatus(int agentType);
	
	static private native int nativeGetContentBasicInfo(DrmContent result, String filename, int index);
	
	/** @hide */
	private native int nativeGetIndexByCID(String filename, String cid);
	
	private native int nativeGetRightInfo(DrmRight result, String filename, int index, int previewContent, int permission);
	
	/** @hide */
	private native long nativeGetDrmTime();

	private native byte[] nativeGetDecryptionInfo(int agentType, String filename, int index, int previewContent);

	private native int nativeActivateContent(int agentType, String filename, int index, String resultReceiver);

	private native int nativeIsSettingsAvailable(String filename, int index, int action);

	private native int nativeJudgeRight(String filename, int index, int previewContent ,int permission);

	/** @hide */
	private native int nativeDoRoap(int action, String filename, int index, String resultReceiver);

	private native void nativeDestroySession(int session, int requestType);
	
	static private native boolean nativeAuthCaller();

	private Context context;
	private DrmContent defaultContent;
	private DrmContent selectedContent;
	private DrmContent[] contentList;
	private int nativeSession;
	private DrmDldRequest nextRequest;

	private DrmContentSession(DrmContent content, Context context) throws NullPointerException {

		this.defaultContent = content;
		this.context = context;
	}

    /**
     * Creates new DrmContentSession for the given file
     * @param filename filename should be DRM protected
     * @return DrmContentSession if the content information was read, otherwise null
     * @throws DrmException If the given file is not a DRM protected file
     * @throws NullPointerException If filename is null
     */
	static DrmContentSession newInstance(String filename, Context context) throws DrmException {
		if (filename == null)
			throw new NullPointerException("Parameter filename is null");
		// A zero result means the file is not DRM protected.
		if(nativeIsDRM(filename) == 0)
			throw new DrmException("Not DRM protected content");
		
		DrmContent content = new DrmContent(filename, 0, 0);
		// Index 0 fills the default content. A nonzero native code yields null rather than an
		// exception.
		int returnCode = nativeGetContentBasicInfo(content, filename, 0);

		return (returnCode != 0 ? null : new DrmContentSession(content, context));
	}
	
	/**
	 * Opens the given DRM protected file as a stream.
	 * @param fd FileDescriptor should be DRM protected
	 * @param decInfo buffer of decryption information
	 * @return DrmStream if this fd is protected, otherwise null
	 * @throws NullPointerException if fd is null
	 * @throws NullPointerException if param decInfo is null
	 */
	static public DrmStream openDrmStream(FileDescriptor fd, byte[] decInfo)
		throws NullPointerException
	{
		// With DRM disabled, null is returned before argument checks, so null arguments do not
		// throw.
		if (!Drm.LGDRM)
			return null;
		if (fd == null) {
			throw new NullPointerException("Parameter fd is null");
		}
		if(decInfo == null) {
			throw new NullPointerException("Parameter decInfo is null");
		}
		int cipher = 0;
		// Opened by descriptor with no filename and index 0. A cipher handle of 0 means failure.
		cipher = nativeDrmOpen(null, 0, fd, 0, decInfo);
		return (cipher != 0 ? new DrmStream(null, cipher) : null);
	}
	
	/**
	 * Opens the given DRM protected file as a stream.
	 * @param path file path should be DRM protected
	 * @param decInfo buffer of decryption information
	 * @return DrmStream if this file is protected, otherwise null
	 * @throws NullPointerException if path is null
	 * @throws NullPointerException if param decInfo is null
	 */
	static public DrmStream openDrmStream(String path, byte[] decInfo)
		throws NullPointerException
	{
		if (!Drm.LGDRM)
			return null;
		if (path == null) {
			throw new NullPointerException("Parameter filename is null");
		}
		if(decInfo == null) {
			throw new NullPointerException("Parameter decInfo is null");
		}
		int cipher = 0;
		cipher = nativeDrmOpen(path, 0, null, 0, decInfo);
		return (cipher != 0 ? new DrmStream(path, cipher) : null);
	}
	
	/**
	 * @hide
	 */
	static public int setDrmTime(int agentType, long time)
		throws SecurityException, IllegalArgumentException
	{
		if (!Drm.LGDRM)
			return -1;

		// The order is: disabled check, then caller authorization, then argument checks. A time of
		// 0 is rejected; other values pass to native.
		if (!nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
		if (agentType < 1 || agentType > 10) {
			throw new IllegalArgumentException("Invalid agentType");
		}
		if (time == 0) {
			throw new IllegalArgumentException("Invalid time");
		}
		return nativeSetDrmTime(agentType, time);
	}

	/**
	 * Stores the native session handle and the next download request; startDldClient consumes
	 * both. The result is 0 when the request was stored.
	 */
	private int setNextRequest(int session, int action, int method, String url, byte[] body) {
		int ret;
		this.nativeSession = session;
		nextRequest = new DrmDldRequest();
		if (nextRequest == null)
			ret = -1;
		else {
			nextRequest.requestType = action;
			nextRequest.httpMethod  = method;
			nextRequest.url         = url;
			nextRequest.data        = body;
			ret = 0;
		}
		return ret;
	}

	private void startDldClient(DrmContent content) {
		int code;
		if (content.agentType == 2)
			code = 3;
		else
			code = 4;

		// The download client is built from the current nativeSession and nextRequest before both
		// are cleared, so a later call cannot reuse them. The only caller passes agentType 2, so
		// code is 3 there.
		DrmDldClient cli = new DrmDldClient(DrmObjectSession.newInstance(code, context, nativeSession), nextRequest, context);
		this.nativeSession = 0;
		this.nextRequest = null;
		cli.start();
	}

	/**
	 * Consumes the right of the selected content
	 * @param currentDrmTime start time
	 * @param durationSec duration
	 * @return result code of the native call, 0 if nothing was consumed, -1 if there is no content
	 * @throws IllegalArgumentException if a time is negative or both are 0
	 * @throws IllegalStateException if a right has to be selected first
	 */
	public int consumeRight(long currentDrmTime, long durationSec)
			throws IllegalArgumentException, IllegalStateException {

		int result = 0;
		if (currentDrmTime < 0 || durationSec < 0) {
			throw new IllegalArgumentException("Invalid time");
		}
		if (currentDrmTime == 0 && durationSec == 0) {
			throw new IllegalArgumentException("Invalid time");
		}
		DrmContent selectedContent = getSelectedContent(false);
		if (selectedContent == null) {
			result = -1;
		} else if (selectedContent.agentType != 9 && selectedContent.agentType != 10) {
			// A rightState of -4 blocks use until a right is settled. judgeRight sets rightState,
			// and isSettingActionSupported sets autoRightState, which bypasses this check.
			if (selectedContent.rightState == -4 && !selectedContent.autoRightState) {
				throw new IllegalStateException("Select Right first");
			}
			result = nativeConsumeRight(selectedContent.filename, selectedContent.index,
					selectedContent.previewContent, selectedContent.permisson, currentDrmTime, durationSec);
		}
		return result;
	}

	/**
	 * Destroys current session. Currently a no-op.
	 */
	public void destroySession(){
	}

	/**
	 * Retrieves DRM content which is identified by contentId from this session
	 * @param contentId ContentId associated with this session
	 * @return content if content which is identified by contentId from this session exists, otherwise null
	 * @throws NullPointerException param contentId is null
	 */
	public DrmContent getContent(String contentId) {

		DrmContent result = null;
		int returnCode;

		if (contentId == null) {
			throw new NullPointerException("Parameter cid is null");
		}
		// Lookup by content id is done only when the default content has agentType 2; every other
		// case returns null.
		if (this.defaultContent != null
				&& this.defaultContent.agentType == 2)
		{
			int index = nativeGetIndexByCID(this.defaultContent.filename, contentId);
			// -1 means the id is not present in the file. A fresh DrmContent is built on each
			// successful call.
			if (index != -1) {
				result = new DrmContent(this.defaultContent.filename, index, this.defaultContent.contentType);
				returnCode = nativeGetContentBasicInfo(result, this.defaultContent.filename, index);
				result = (returnCode == 0 ? result : null);
			}
		}
		return result;
	}

	/**
	 * Retrieves DrmContents of this session
	 * @return list of contents which were associated with this session, otherwise null
	 */
	public DrmContent[] getContentList() {

		DrmContent[] result = null;

		if (this.defaultContent != null) {
			if (this.contentList != null) {
				// Return a copy so callers cannot replace entries in the cached list. The
				// DrmContent objects themselves are shared.
				result = new DrmContent[this.contentList.length];
				System.arraycopy(this.contentList, 0, result, 0,	this.contentList.length);
			} else if (this.defaultContent.agentType != 2) {
				// Content of any other agentType is a single-entry list holding the default
				// content.
				result = new DrmContent[] { this.defaultContent };
			} else {
				DrmContent[] contents = nativeGetContentList(this.defaultContent.filename);

				if (contents != null) {
					// getContentList for agentType 2 keeps a private copy of the array in
					// contentList. The caller receives the native array, and both hold the same
					// element objects.
					contents[0] = this.defaultContent; // The first content must be the same object with defaultContent.
					this.contentList = new DrmContent[contents.length];
					if (this.contentList != null)
						System.arraycopy(contents, 0, this.contentList, 0, contents.length);
					result = (this.contentList != null ? contents : null);
				}
			}
		}
		return result;
	}

	/** @hide */
	public byte[] getDecryptionInfo() throws SecurityException, IllegalStateException {
		// Authorization is checked before content, so unauthorized callers throw even without
		// content.
		if (!nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}

		byte[] result = null;
		DrmContent selectedContent = getSelectedContent(false);
		if (selectedContent == null) {
			return null;
		}
		if (selectedContent.rightState == -4 && !selectedContent.autoRightState) {
			throw new IllegalStateException("Select Right first");
		}
		result = nativeGetDecryptionInfo(selectedContent.agentType, selectedContent.filename,
							selectedContent.index, selectedContent.previewContent);
		return result;
	}

	/**
	 * Retrieves DRM time
	 */
	public long getDrmTime() {
		return nativeGetDrmTime();
	}

	/**
	 * Retrieves DrmRights which can be used to playback contents in this session
	 * @param permission permission of the rights
	 * @return list of rights associated with this session.
	 *  
	 * @throws UnsupportedOperationException if this session doesn't support right selection
	 * @throws IllegalArgumentException if param permission is invalid
	 */
	public DrmRight[] getRightList(int permission)
		throws UnsupportedOperationException, IllegalArgumentException {
		// The range check comes first, so an invalid permission throws IllegalArgumentException.
		// Any valid permission still ends in UnsupportedOperationException.
		if (permission < 1 || permission > 128) {
			throw new IllegalArgumentException("Invalid permission");
		} else {
			throw new UnsupportedOperationException("Rights selection is not supported");
		}
	}

	/**
	 * Returns user selected content for this session. If user didn't select any content, default content will be returned
	 * @param def Whether or not to get default content
	 * @return selected or default content associated with this session
	 */
	public DrmContent getSelectedContent(boolean def) {
		// With def true, the default is returned even after selectContent. With def false, the
		// default is used until a content is selected, so this is null only when defaultContent is
		// null.
		return (def ? this.defaultContent : (this.selectedContent == null ? this.defaultContent : this.selectedContent));
	}

	/**
	 * Retrieves DRM rights information of the selected content.
	 * @return DrmRight if successfully retrieved, otherwise null
	 * @throws IllegalStateException In case of user didn't make valid rights, when this session should support right selection
	 */
	public DrmRight getSelectedRight(boolean def) throws IllegalStateException {
		DrmRight result = null;
		DrmContent selectedContent = getSelectedContent(false);
		if (selectedContent == null) {
			return null;
		}
		if (selectedContent.rightState == -4 && !selectedContent.autoRightState) {
			throw new IllegalStateException("Select Right first");
		}
		result = new DrmRight(selectedContent, this.context);
		int returnCode = nativeGetRightInfo(result, selectedContent.filename, selectedContent.index,
				selectedContent.previewContent, selectedContent.permisson);

		return (returnCode != 0 ? null : result);
	}


	/**
	 * Check given action is supported in this session.
	 * @param action action to check support
	 * @return true if given action is supported, otherwise false
	 * @throws IllegalArgumentException if param action is not defined.
	 */
	public boolean isActionSupported(int action) throws IllegalArgumentException {

		boolean result = false;
		int ret = -1;

		if (action < 1 || action > 8) {
			throw new IllegalArgumentException("Invalid action");
		}
		DrmContent selectedContent = getSelectedContent(false);
		if (selectedContent != null) {
			if (action == 1) {
				ret = isForwardActionSupported(selectedContent);
			} else if (action == 7) {
				ret = isRightRenewalActionSupported(selectedContent);
			} else if (action == 5) {
				ret = isTimeSyncActionSupported(selectedContent);
			} else if (action == 2
					|| action == 3
					|| action == 4) {
				ret = isSettingActionSupported(selectedContent, action);
			}
			// Only -1 means unsupported; any other return code counts as supported. Actions 6 and
			// 8 pass the range check but always give false.
			result = (ret != -1 ? true : false);
		}
		return result;
	}

	/**
	 * Checks current session is valid.
	 * @return true if valid session, otherwise false
	 */
	public boolean isValidSession() {

		return (this.defaultContent != null || this.selectedContent != null);
	}

	/**
	 * Checks given permission's right state
	 * @param permission permission to check right state
	 * @param playstate intended useage of content (false: getting right only , true: getting right & opening content)
	 * @return detail right state code.
	 * @throws IllegalArgumentException if param permission is not defined.
	 */
	public int judgeRight(int permission, boolean playstate) throws IllegalArgumentException {

		int result = 1;

		if (permission < 1 || permission > 128) {
			throw new IllegalArgumentException("Invalid permission");
		}
		DrmContent selectedContent = getSelectedContent(false);
		if (selectedContent == null) {
			return -1;
		}
		// Native judging runs when playstate is false, or always for agentType 2. Otherwise 1 is
		// returned and the content is left unchanged.
		if (!playstate || selectedContent.agentType == 2) {
			// playstate true forces preview 1. Otherwise preview is 1 only if the content's
			// previewContent is exactly 1.
			int preview = (playstate ? 1 : (selectedContent.previewContent == 1 ? 1 : 0));
			selectedContent.permisson = permission;
			result = nativeJudgeRight(selectedContent.filename, selectedContent.index, preview, permission);
			// The stored permission and rightState are read later by the "Select Right first"
			// checks and by consume and right queries.
			selectedContent.rightState = result;
		}
		return result;
	}

	/**
	 * Obtains new right internally (not user dependent)
	 * @param method What kind of method will be used to get new rights
	 * <li>1. activation
	 * <li>otherwise renewal
	 * @param resultReceiver specification of result receiver
	 * @return positive value if the request was started, otherwise 0
	 * @throws UnsupportedOperationException if this session doesn't support this action
	 * @throws NullPointerException param resultReceiver is null
	 */
	public int obtainNewRight(int method, ComponentName resultReceiver)
		throws UnsupportedOperationException, NullPointerException {
		int result = 1;
		int retValue = 0;

		// The support check runs before the null checks. Content without renewal support throws
		// UnsupportedOperationException even when resultReceiver is null.
		if (!this.isActionSupported(7)) {
			throw new UnsupportedOperationException("Rights renewal is not supported");
		} else if (resultReceiver == null || this.context == null) {
			throw new NullPointerException("Invalid parameters");
		} else {
			DrmContent selectedContent = getSelectedContent(false);
			if (null == selectedContent) {
				return 0;
			}
			// The receiver is encoded as "package;class", for example "pkg;pkg.Receiver".
			// getIntent splits it on ';' back into a two-element array.
			String mResultReceiver = resultReceiver.getPackageName() + ";"
					+ resultReceiver.getClassName();

			if (method == 1) {
				if (selectedContent.agentType == 9) {
					// A null objectUrl is accepted by activateContent only for agentType 9.
					retValue = activateContent(null, mResultReceiver);
					if (retValue != 0) {
						result = retValue;
					}
				} else {
					result = nativeActivateContent(selectedContent.agentType, selectedContent.filename, selectedContent.index, mResultReceiver);
				}
			} else {
				if (selectedContent.agentType == 2) {
					result = nativeDoRoap(method, selectedContent.filename,
							selectedContent.index, mResultReceiver);
					// A positive native result means the request started. Only then is the
					// download client launched.
					if (result > 0) {
						this.startDldClient(selectedContent);
					}
				} else {
					result = 0;
				}
			}
		}
		// Any non-positive result is reported as 0, so callers see either a positive "started"
		// value or 0. For agentType 9, activateContent returning 0 leaves result at 1.
		return (result > 0 ? result : 0);
	}

	/**
	 * Converts current selected conten from this session to stream buffer
	 * @return buffer of content
	 * @throws SecurityException If the caller doesn't have a DRM access permission
	 * @throws IllegalStateException
	 * <br>In case of user didn't make valid rights, when this session should support right selection
	 */
	public DrmStream openDrmStream()
			throws SecurityException, IllegalStateException {
		DrmStream ret = null;
		if (!nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
		DrmContent selectedContent = getSelectedContent(false);
		if (null == selectedContent) {
			return null;
		}
		if (selectedContent.rightState == -4 && !selectedContent.autoRightState) {
			throw new IllegalStateException("Select Right first");
		}
		int cipher = 0;
		// Opened by filename and index, with no descriptor and no decryption info buffer.
		cipher = nativeDrmOpen(selectedContent.filename, selectedContent.index, null, selectedContent.previewContent, null);
		return (cipher != 0 ? new DrmStream(selectedContent.filename, cipher) : null);
	}

       /**
	 * Selects contents from this session
	 * @param content valid content to this session
	 * @return 0 if successful, otherwise returns negative value
	 * @throws NullPointerException param content is null
	 * @throws IllegalArgumentException param content is not belongs to this session
	 */
	public int selectContent(DrmContent content)
			throws NullPointerException, IllegalArgumentException {

		int result = -1;
		if (content == null) {
			throw new NullPointerException("Parameter content is null");
		}
		if (this.defaultContent == null) {
			result = -1;
		} else if (this.defaultContent.isSibling(content)) {
			this.selectedContent = content;
			result = 0;
		} else {
			throw new IllegalArgumentException("Invalid content to this session");
		}
		return result;
	}

	/**
	 * Selects right from this session
	 * @param right valid right to this session
	 * @return 0 if successful, otherwise returns negative value
	 * @throws UnsupportedOperationException if this session doesn't support right selection
	 * @throws NullPointerException param right is null
	 * @throws IllegalArgumentException param right is not belongs to this session
	 */
	public int selectRight(DrmRight right)
			throws UnsupportedOperationException, NullPointerException,
			IllegalArgumentException {

		if (right == null) {
			throw new NullPointerException("Parameter right is null");
		}
		DrmContent selectedContent = getSelectedContent(false);
		if (selectedContent == null) {
			return -1;
		} else if (right.isMatched(selectedContent)) {
			throw new IllegalArgumentException("Invalid right to this session");
		} else {
			throw new UnsupportedOperationException("Rights selection is not supported");
		}
	}

	/** @hide */
	public int setDecryptionInfo(boolean disable) throws SecurityException, IllegalStateException {

		DrmContent selectedContent = getSelectedContent(false);
		int result;

		if (selectedContent == null) {
			return -1;
		}
		// Authorization is required only when autoRightState is not set.
		if (!selectedContent.autoRightState) {
			if (!nativeAuthCaller()) {
				throw new SecurityException("Need proper permission to access drm");
			}
		}
		// Disabling skips the right state check.
		if (!disable && selectedContent.rightState == -4 && !selectedContent.autoRightState) {
			throw new IllegalStateException("Select Right first");
		}
		result = nativeSetDecryptionInfo(disable, selectedContent.agentType, selectedContent.filename, selectedContent.index,
					selectedContent.previewContent);
		return result;
	}


	/** @hide */
	public int syncDrmTime(ComponentName resultReceiver)
		throws SecurityException, UnsupportedOperationException, NullPointerException {

		int result = 0;
		if (!nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
		// The checks run in this order: authorization, support, receiver, context.
		if (!isActionSupported(5)) {
			throw new UnsupportedOperationException("Time sync is not supported");
		} else if (resultReceiver == null) {
			throw new NullPointerException("Parameter resultReceiver is null");
		} else if (this.context == null) {
			throw new NullPointerException("context is null");
		} else if(!(this.context instanceof Activity)) {
			Log.e(TAG,"Use activity context instead");
		} else {
			Intent effectiveIntent = new Intent("com.lge.lgdrm.action.DRM_SYNC_TIME");
			DrmContent selectedContent = getSelectedContent(false);
			if (null == selectedContent) {
				return 0;
			}
			effectiveIntent.putExtra("com.lge.lgdrm.extra.FILE_NAME", selectedContent.filename);
			effectiveIntent.putExtra("com.lge.lgdrm.extra.CONTENT_TYPE", selectedContent.getContentType());
			effectiveIntent.putExtra("com.lge.lgdrm.extra.DRM_TYPE", selectedContent.getDrmContentType());
			this.context.startActivity(effectiveIntent);
			// 1 means the sync activity was started.
			return 1;
		}
		return result;
	}

	/** @hide */
	public int uploadRight(ComponentName resultReceiver)
		throws UnsupportedOperationException, NullPointerException {
		if (resultReceiver == null) {
			throw new NullPointerException("Parameter resultReceiver is null");
		} else if (this.context == null) {
			throw new NullPointerException("context is null");
		} else {
			DrmContent selectedContent = getSelectedContent(false);
			// With no content, 0 is returned. Otherwise uploading always throws.
			if (null == selectedContent) {
				return 0;
			}
			throw new UnsupportedOperationException("Rights upload is not supported");
		}
	}
}
