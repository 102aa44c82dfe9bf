/*
 * Wraps one native DRM object session and drives it through a fixed call order: newInstance takes
 * a native session handle, processInit trades it for a processing handle, processStatus,
 * processUpdate and setContentSize work on that handle, and processEnd releases it. The fields
 * validSession, nativeSession and nativeProcessHandle gate each public call, so calls made out of
 * order throw IllegalStateException. When processEnd reports a follow-up download for agent types
 * 2 or 6, the pending request and the native session move to a new session run by a DrmDldClient.
 * Private setters record failure details, the next request and the stored file name, and
 * postWaitResult announces a finished file.
 */
package com.lge.lgdrm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public final class DrmObjectSession {

    private static final String TAG = "DrmObjSes";
    
    /**
     * Indices into the int array returned by nativeProcessInit: slot 0 holds the processing handle
     * and slot 1 holds the type kept in nativeSLType.
     */
    private static final int PINIT_HND = 0;
    private static final int PINIT_SL = 1;
    
    /* Error related */
    private int failReason;
    private String errorMsg;
    private String redirectURL;
    
    /**
     * Set only when processEnd gets -1 from native code; getFailReason and getFailInfo throw until
     * it is true.
     */
    boolean bEndError;
    
    /* Context */
    private int downloadAgent;
    private Context context;
    /**
     * Native session handle; it is zero once processInit succeeds or the session is destroyed or
     * handed off, so destroySession and finalize skip it then.
     */
    private int nativeSession;
    
    /**
     * Non-zero between a successful processInit and processEnd; every process call after
     * processInit requires it.
     */
    private int nativeProcessHandle;
    /**
     * Type reported by processInit. A value of 2 gives a handed-off download agent type 3 and any
     * other value gives 4, and only 3 lets setContentSize reach native code.
     */
    private int nativeSLType;


    /**
     * Cleared by destroySession, a failing status or update, or a handoff; an invalid session
     * still accepts processEnd with userResponse 1.
     */
    private boolean validSession;
    /**
     * True only while the last processStatus returned 1 or 3; only then does processEnd accept a
     * result receiver.
     */
    private boolean waitFlag;

    private String storedFilename;
    /**
     * Pending request, handed out once by getNextRequest or passed to DrmDldClient by
     * startDldClient.
     */
    DrmDldRequest nextRequest;


    private DrmObjectSession(int downloadAgent, Context context, int session) {
        this.downloadAgent = downloadAgent;
        this.context = context;
        this.nativeSession = session;
        
        validSession = true;
    }
    
    static DrmObjectSession newInstance(int downloadAgent, Context context, int session) {

        if(context == null ) {
            throw new NullPointerException("context is null");
        }
        
        // Agent types outside 1 to 6 are rejected; 3 and 4 are the types startDldClient gives to
        // handed-off sessions.
        if(downloadAgent < 1 ||
                downloadAgent > 6) {
            throw new IllegalArgumentException("Invalid appType");
        }
        
        // The new session starts with the given native session handle
        return new DrmObjectSession(downloadAgent, context, session);
    }

    
    /**
     * resultReceiver must be "package;class", as processEnd builds it. The method returns early
     * and sends nothing if the file's basic DRM info can't be read. Otherwise a media scan
     * broadcast goes out first, and the later steps can still return without sending any further
     * intent.
     */
    private void postWaitResult(String resultReceiver, int waitResult, int waitType, String filename) {
        
        Log.d(TAG, "postWaitResult() : result = " + waitResult + " waitType = " + waitType + " filename = " + filename);
        
        if(resultReceiver == null || filename == null) {
            Log.e(TAG, "postWaitResult() : Invalid parameters");
            return;
        }
        
        String resultPackageName;
        Intent intent;
        Uri uri = null;

        // A string with no ';' splits into one token and is rejected; only the package part is
        // used after this.
        String[] resultTokens = resultReceiver.split(";");
        if(resultTokens.length == 1) {
            Log.e(TAG, "postWaitResult() : Fail to devide package;class");
            return;
        }
        resultPackageName = resultTokens[0];

        DrmContent content = new DrmContent(filename, 0, 0);
        int ret = -1;
        // Fills content with the DRM type flags and the content type; any non-zero result drops
        // the content and ends the method below.
        ret = nativeGetContentBasicInfo(content, filename, 0);
        if (ret!=0) {
            content = null;
        }
        if (content!=null) {
            uri = Uri.fromFile(new File(filename));
          if (uri == null) {
              Log.e(TAG, "postWaitResult() : Fail to make URI");
              return;
          }
          context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
        } else {
            return;
        }

        boolean isDownloadProvider = resultPackageName.equalsIgnoreCase("com.android.providers.downloads");
        // For waitType 2 or the system download provider, a result broadcast carrying the wait
        // result, type and file name is sent instead of a view intent.
        if( waitType == 2 || isDownloadProvider) {
            intent = new Intent("com.lge.lgdrm.action.DRM_PROCESS_RESULT");
            Log.d(TAG, "postWaitResult() : Intent (action wait result)");
            intent.putExtra("com.lge.lgdrm.extra.WAIT_RESULT", waitResult);
            intent.putExtra("com.lge.lgdrm.extra.WAIT_TYPE", waitType);
            intent.putExtra("com.lge.lgdrm.extra.FILE_NAME", filename);
        }
        else {
            
            intent = new Intent(Intent.ACTION_VIEW);
            Log.d(TAG, "postWaitResult() : Intent (action view)");
            String mimeType = null;
            
            int nContentType = content.getDrmContentType();

            // The bits are tested in order, so a type of 0x110 gets the message MIME type even
            // though 0x100 is also set. A type with none of the three bits sends nothing more.
            if((nContentType & 0x10) !=0 ) {
                mimeType = "application/vnd.oma.drm.message";
            }
            else if((nContentType & 0x100) !=0 ) {
                mimeType = "application/vnd.oma.drm.content";
            }
            else if((nContentType & 0x1000) !=0 ) {
                mimeType = "application/vnd.oma.drm.dcf";
            }
            else {
                return;
            }
            
            intent.setDataAndType(uri, mimeType);
            // Content types 1 to 4 map to category names; any other value returns without starting
            // a viewer.
            switch(content.getContentType()) {
            case 1:
                intent.addCategory("com.lge.lgdrm.IMAGE_CATEGORY");
                break;
            case 2:
                intent.addCategory("com.lge.lgdrm.AUDIO_CATEGORY");
                break;
            case 3:
                intent.addCategory("com.lge.lgdrm.VIDEO_CATEGORY");
                break;
            case 4:
                intent.addCategory("com.lge.lgdrm.GAME_CATEGORY");
                break;
            default:
                return;
            }
        }

        try {
            if( waitType == 2 || isDownloadProvider) {
                context.sendBroadcast(intent);
            } else if((content.getDrmContentType() & 0x100) !=0 ) {
                Intent rightsIntent = new Intent("com.lge.lgdrm.action.RIGHTS_RECEIVED");
                rightsIntent.putExtra("com.lge.lgdrm.extra.FILE_NAME", filename);
                rightsIntent.putExtra("com.lge.lgdrm.extra.CID", content.getContentInfo(3));
                context.sendBroadcast(rightsIntent);
            } else {
                // Agent types 3 and 4, the ones used for handed-off download sessions, never open
                // a viewer.
                if(downloadAgent != 3 && downloadAgent != 4) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }
    
    private void setFailInfo(int reason, String errorMsg, String redirectURL) {
        this.failReason = reason;
        this.errorMsg = errorMsg;
        this.redirectURL = redirectURL;
    }
    
    /**
     * Records the follow-up request and the native session it belongs to; startDldClient later
     * passes both to a new session. Returns 0 once the request is stored.
     */
    private int setNextRequest(int nativeSession, int requestType, int httpMethod, String url, byte[] data) {

        this.nativeSession = nativeSession;
        
        nextRequest = new DrmDldRequest();
        if (nextRequest == null) {
            return -1;
        }
        
        nextRequest.requestType = requestType;
        nextRequest.httpMethod = httpMethod;
        nextRequest.url = url;
        nextRequest.data = data;
        
        return 0;
    }

    private void setStoredFilename(String filename) {
        this.storedFilename = filename;
    }
    
    
    /**
     * Moves the native session and pending request into a fresh DrmObjectSession run by a
     * DrmDldClient. Zeroing nativeSession here keeps destroySession and finalize on this object
     * from destroying the session the client now owns. Example: nativeSLType 2 gives the new
     * session agent type 3, and any other value gives 4. Always returns 0 and leaves this session
     * invalid.
     */
    private int startDldClient() {
        int appType = nativeSLType == 2 ? 3 : 4;
        DrmObjectSession drmObjSession = new DrmObjectSession(appType, context, this.nativeSession);
        
        DrmDldClient dldClient = new DrmDldClient(drmObjSession, nextRequest, context);
        
        this.nativeSession = 0;
        nextRequest = null;
        
        
        
        dldClient.start();
        
        validSession = false;
        return 0;
    }

    
    /**
     * Reason must be 0 to 3, and 0 changes nothing. For other reasons an open processing handle is
     * cancelled through processEnd with response 1, which is still allowed after validSession is
     * cleared; without a processing handle, a remaining native session is destroyed with the given
     * reason.
     */
    public void destroySession(int reason) throws IllegalArgumentException{
        if(reason < 0 || reason > 3) {
            throw new IllegalArgumentException("Invalid reason");
        }

        if(reason == 0 ) {
            return;
        }

        validSession = false;

        if(nativeProcessHandle != 0) {
            processEnd(1, null);
        } else if(nativeSession != 0) {
            nativeDestroySession(nativeSession, reason);
        }
        
        this.nativeSession = 0;
        this.nativeProcessHandle = 0;
    }

    /**
     * Releases native resources the caller left open, preferring the processing handle over the
     * session handle, as destroySession does.
     */
    @Override
    protected void finalize() {
        if (nativeProcessHandle != 0) {
            Log.e(TAG, "finalize() : There still exists valid processing handle. Check impl");
            
            processEnd(1, null);
        } else if (nativeSession != 0) {
            Log.e(TAG, "finalize() : There still exists valid session. Check impl");
            
            destroySession(3);
        }
    }
    
    /**
     * Type 1 returns the error message and type 2 the redirect URL, both as recorded by
     * setFailInfo; either may be null.
     */
    public String getFailInfo(int nInfoType) throws IllegalStateException, IllegalArgumentException {

        if( !bEndError) {
        	throw new IllegalStateException("No error was occurred");
        }

        if(nInfoType == 1) {
            return errorMsg;
        }
        
        if ( nInfoType == 2) {
            return redirectURL;
        }

        throw new IllegalArgumentException("Invalid type");
    }
    
    public int getFailReason() throws IllegalStateException {
        if( !bEndError) {
            throw new IllegalStateException("No error was occurred");
        }

        return failReason;
    }

    /**
     * Hands the pending request out once: it is cleared before returning, so a second call throws
     * until a new request is set.
     */
    public DrmDldRequest getNextRequest() throws IllegalStateException {
        DrmDldRequest o = this.nextRequest;
        if(!validSession) {
            throw new IllegalStateException("Session is invalid");
        }

        if(o == null) {
            throw new IllegalStateException("Not exist next message");
        }
        
        nextRequest = null;
        return o;
    }

    public String getStoredFilename() {
        return storedFilename;
    }
    
    public boolean isValidSession() {
        return validSession;
    }
    
    /**
     * Requires an open processing handle and a response from 1 to 3. The handle and waitFlag are
     * cleared after the native call whatever it returns. A result of -1 marks an error for
     * getFailReason, and a result of 4 for agent types 2 or 6 hands the session to a download
     * client and is reported as 0.
     */
    public int processEnd( int userResponse, ComponentName resultReceiver) throws IllegalStateException, IllegalArgumentException {

        String result = null;

        if (nativeProcessHandle == 0) {
            throw new IllegalStateException("Init was not called successfully");
        }

        if (userResponse < 1 || userResponse > 3) {
            throw new IllegalArgumentException("Invalid userResponse");
        }

        if (!validSession && userResponse != 1 ) {
            throw new IllegalArgumentException("Invalid userResponse. Only permit PROC_RESP_CANCEL");
        }

        // The receiver is passed on as "package;class" only if the last processStatus put the
        // session in a wait state; otherwise it is logged and ignored.
        if (resultReceiver != null) {
            if (waitFlag) {
                result = resultReceiver.getPackageName() + ";" + resultReceiver.getClassName();
            }
            else{
                Log.e(TAG, "processEnd() : Invalid resultReceiver. Setup only based on processStatus()" );
            }
        }

        int respCode = nativeProcessEnd(nativeProcessHandle, userResponse, result);

        nativeProcessHandle = 0;
        waitFlag = false;

        if(respCode == -1) {
            bEndError = true;
        } else if(respCode == 4) {
            if(this.downloadAgent == 6 ||
                    this.downloadAgent == 2) {
                int nRet = startDldClient();
                respCode = nRet==0?0:-1;
            }
        }

        return respCode;
    }

    /**
     * Returns -1 when native code gives no array or a zero handle, which leaves the session usable
     * for another try. On success the native session handle is consumed and zeroed, so later
     * cleanup goes through processEnd.
     */
    public int processInit(String filename, String mimeType, int flag) throws IllegalStateException {

        if(!validSession) {
            throw new IllegalStateException("Session is invalid");
        }

        int[] initResults;
        initResults = nativeProcessInit(nativeSession, filename, mimeType, flag, this.downloadAgent);
        if (initResults == null || initResults[PINIT_HND] == 0) {
            return -1;
        }
        nativeSession = 0;
        this.nativeProcessHandle = initResults[PINIT_HND];
        this.nativeSLType = initResults[PINIT_SL];
 		return 0;
    }

    public int processStatus() throws IllegalStateException {
        if (!validSession) {
            throw new IllegalStateException("Session is invalid");
        }

        if (nativeProcessHandle == 0) {
            throw new IllegalStateException("Init was not called successfully");
        }

        int respCode;

        respCode = nativeProcessStatus(nativeProcessHandle);
        if (respCode == -1) {
            validSession = false;
        }

        // Status codes 1 and 3 open the window in which processEnd accepts a result receiver; any
        // other code closes it.
        waitFlag = (respCode == 1 ||
                   respCode == 3)?true:false;

        return respCode;
    }

    public int processUpdate( byte[] data, int length) throws IllegalStateException, NullPointerException, IllegalArgumentException {
        return processUpdate(data, 0, length);
    }

    /**
     * Checks that offset and length stay inside data: with a 10-byte array, offset 4 and length 6
     * pass but length 7 throws. Any non-zero native result invalidates the session and is returned
     * unchanged.
     */
    public int processUpdate( byte[] data, int offset, int length) throws IllegalStateException, NullPointerException, IllegalArgumentException {

        if (!validSession) {
        	throw new IllegalStateException("Session is invalid");
        }

        if(nativeProcessHandle == 0) {
        	throw new IllegalStateException("Init was not called successfully");
        }

        if (data == null) {
        	throw new NullPointerException("Parameter buf is null");
        }

        if (offset < 0 || offset > data.length) {
        	throw new IllegalArgumentException("Invalid offset");
        }

        if (length < 0 || length > data.length - offset) {
        	throw new IllegalArgumentException("Invalid length");
        }

        int respCode = nativeProcessUpdate(nativeProcessHandle, data, offset, length);
        if(respCode!= 0) {
        	validSession = false;
    		return respCode;
        }
        
        return 0;
    }

    public int setContentSize( long documentSize ) throws IllegalStateException, IllegalArgumentException {
        if (!validSession) {
            throw new IllegalStateException("Session is invalid");
        }

        if (nativeProcessHandle == 0) {
            throw new IllegalStateException("Init was not called successfully");
        }
        
        if(documentSize < 1) {
            throw new IllegalArgumentException("Invalid size");
        }
        
        // Only type 3 passes the size to native code; other types return 0 without a native call.
        return nativeSLType != 3 ? 0 :
            nativeSetContentSize(nativeProcessHandle, documentSize);
    }

    private native int nativeGetContentBasicInfo(DrmContent content, String filename, int flag);
    private native int[] nativeProcessInit(int nativeSession, String filename, String mimeType, int flag, int appType);
    private native int nativeProcessStatus(int handle);
    private native int nativeProcessUpdate(int handle, byte[] data, int offset, int length);
    private native int nativeProcessEnd(int handle, int userResponse, String resultReceiver);
    private native void nativeDestroySession(int nativeSession, int reason);
    private native int nativeSetContentSize(int handle, long documentSize);
}
