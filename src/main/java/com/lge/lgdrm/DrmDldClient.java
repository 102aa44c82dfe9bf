/*
 * Runs one DRM download on its own thread: when a MIME type is given it first checks it with an
 * HTTP HEAD request, then sends a chain of GET or POST requests. Each response body is streamed
 * into a DrmObjectSession, which may hand back a follow-up request that the loop in processRequest
 * sends next. Progress, confirmation requests, success and errors go to an optional Handler as
 * messages. When the session asks for confirmation, the worker polls a volatile field that another
 * thread sets through setUserConfirm. setError keeps only the first error and destroys the
 * session. The user agent string is cached statically and rebuilt when the default locale changes.
 */
package com.lge.lgdrm;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Class for HTTP and OMA DRM related methods
 *
 */

public final class DrmDldClient extends Thread {
    /**
     * No error
     */
    public static final int ERROR_NONE = 0;

    /**
     * Error due to internal implementation fault
     */
    public static final int ERROR_INTERNAL = 1;

    /**
     * Error due to HTTP not found
     */
    public static final int ERROR_HTTP_404 = 2;

    /**
     * OMA DRM, Error due to connection or communication with ROAP server
     */
    public static final int ERROR_CONNECT = 3;

    /**
     * OMA DRM, RO file is currupted
     */
    public static final int ERROR_RO_CORRUPTED = 4;

    /**
     * Error due to storage full
     */
    public static final int ERROR_OUT_OF_STORAGE = 5;

    /**
     * Mime type mismatches
     */
    public static final int ERROR_MIME_MISMATCHED = 6;

    /**
     * Work was cancelled or interrupted
     */
    public static final int ERROR_INTERRUPTED = 7;

    /**
     * These are the Handler message what values sent by sendStatus; only STATUS_ERROR carries
     * extra data, the error code in arg1 and a FailInfo as obj when one exists.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_PROGRESS = 2;
    public static final int STATUS_GET_CONFIRM = 1;
    public static final int STATUS_ERROR = 3;

    /**
     * Built once at the start of run and used to create the HTTP client.
     */
    private String userAgent;
    /**
     * Holds the first error recorded by setError and stays ERROR_NONE until then; sendStatus drops
     * STATUS_ERROR while it is ERROR_NONE.
     */
    private int errorCode = 0;

    /**
     * Inner class that becomes the obj of the STATUS_ERROR message, built only when setError
     * receives a non-null message.
     */
    public class FailInfo
    {
        public int errorCode;
        public String errorMsg; // detail error message
        public String redirectURL; // redirect URL which contains detail fail
        // message

        public FailInfo(int aCode, String aMsg, String aURL)
        {
            errorCode = aCode;
            errorMsg = aMsg;
            redirectURL = aURL;
        }
    };

    /**
     * Set only together with the first error code, so it always matches errorCode.
     */
    private FailInfo failInfo;
    /**
     * Passed to processInit as the file name; it stays null when a session constructor is used.
     */
    private String filename;
    /**
     * When non-null, checkMimeType runs before any request, and a Content-Type header matches if
     * it contains this text anywhere.
     */
    private String mimeType;
    /**
     * Set when the confirmation wait is interrupted; isInterrupt also reports true from then on,
     * so later checks and sendStatus stop early.
     */
    private boolean interrupted = false;

    /**
     * Created and closed inside run, so checkMimeType and httpTransaction work only while run is
     * executing.
     */
    private AndroidHttpClient client;
    /**
     * Acts as a one-slot queue: processRequest takes and clears it, and processData refills it
     * when processEnd returns 4.
     */
    private DrmDldRequest nextRequest;
    /**
     * Either supplied by a constructor or created lazily in httpTransaction; it is destroyed and
     * set to null by setError on failure or at the end of a successful processRequest.
     */
    private DrmObjectSession objSession;
    /**
     * When null, no status messages are sent, no confirmation wait happens (processEnd gets mode 1
     * instead) and run lowers the thread priority.
     */
    private Handler handler;
    /**
     * 0 while no answer is pending, then 1 for accept and 2 for reject. The worker thread
     * polls it while another thread sets it.
     */
    private volatile int userConfirm;
    private static final String TAG = "DrmDldClient"; //$NON-NLS-1$
    /**
     * Size of each read buffer in processData.
     */
    private static final int READ_UNIT = 4096;
    private static final String PREVIOUS_VERSION = "3.1";
    /**
     * Seconds; run multiplies it by 1000 for the socket timeout, which is in milliseconds.
     */
    private final int HTTP_TIMEOUT = 30;
    /**
     * Used for the user agent resources and for creating a session when none was supplied.
     */
    private Context context;

    // processInit mode used for every request except type 1
    private final static int DONT_SAVE_RO = 8;

    /**
     * Constructs a DrmDldClient object
     * @param request HTTP/OMA DRM request
     * @param CID file name passed to the DRM session
     * @param mimeType
     * @param handler callback method for getting status
     * @param context
     */
    public DrmDldClient(DrmDldRequest request, String CID, String mimeType,
            Handler handler, Context context)
    {

        // No session is given here, so httpTransaction creates one on the first response.
        this.nextRequest = request;
        this.filename = CID;
        this.mimeType = mimeType;
        this.handler = handler;
        this.context = context;

    }


    /**
     * Constructs a DrmDldClient object with an existing DRM session
     * @param session existed DRM session
     * @param request HTTP/OMA DRM request
     * @param handler callback method for getting status
     * @param context
     */
    public DrmDldClient(DrmObjectSession session, DrmDldRequest request,
            Handler handler, Context context)
    {

        // The given session is reused for every request in the chain, and filename stays null.
        this.objSession = session;
        this.nextRequest = request;
        this.handler = handler;
        this.context = context;

    }


    /**
     * Constructor with an existing DRM session
     * @param session existed DRM session
     * @param request HTTP/OMA DRM request
     * @param context
     */
    protected DrmDldClient(DrmObjectSession session, DrmDldRequest request,
            Context context)
    {

        // Without a handler no status is reported, and confirmation statuses are resolved with
        // processEnd mode 1.
        this.objSession = session;
        this.nextRequest = request;
        this.context = context;

    }


    /**
     * Process HTTP HEAD request for checking mime type
     *
     * @return 0 if checking mime type is successful, -1 otherwise
     */
    private int checkMimeType()
    {
        // A missing request or URL is an internal error; no network call is made.
        if ((this.nextRequest == null) || (this.nextRequest.url == null))
        {
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }

        // Create a new HttpHead object with the given URL.
        HttpHead request = new HttpHead(this.nextRequest.url);

        HttpResponse response = null;

        try
        {
            // Any IOException from the HEAD request is reported as a connection error.
            response = client.execute(request);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setError(ERROR_CONNECT, null, null);

            return -1;
        }

        int statusCode = response.getStatusLine().getStatusCode();
        switch (statusCode)
        {
            case 200:
                // 502 is accepted like 200
            case 502:
                // Each Content-Type header is tested by substring, so a header value of
                // "audio/mpeg; charset=x" matches a mimeType of "audio/mpeg".
                Header[] contentType = response.getHeaders("Content-Type");

                if (contentType != null)
                {
                    for (int i = 0; i < contentType.length; i++)
                    {
                      if (contentType[i].getValue().contains(this.mimeType) == true)
                      {
                          return 0;
                      }
                    }
                }

                // None of the headers matched, so control falls through to the mismatch error
                // below the switch.
                break;
            case 404:
                setError(ERROR_HTTP_404, null, null);
                return -1;
            // Any status other than 200, 502 or 404 counts as a connection error.
            default:
                setError(ERROR_CONNECT, null, null);
                return -1;
        }

        setError(ERROR_MIME_MISMATCHED, null, null);
        return -1;
    }

    /**
     * Maps obsolete ISO language codes to their current ones
     *
     * @return the new iso code for this language
     */
    private static String convertObsoleteLanguageCodeToNew(String langCode) {
        // Null passes through unchanged; getCurrentUserAgent appends whatever this returns.
        if (langCode == null) {
            return null;
        }
        if ("iw".equals(langCode)) {
            // Hebrew
            return "he";
        } else if ("in".equals(langCode)) {
            // Indonesian
            return "id";
        } else if ("ji".equals(langCode)) {
            // Yiddish
            return "yi";
        }
        // Codes that are not in the three mapped pairs are returned as given.
        return langCode;
    }

    /**
     * Only tested for null, as a flag that the static cache has been initialized; all three
     * statics are read and written under the class lock in getUserAgentString.
     */
    private static Object sLockForLocaleSettings;
    /**
     * The locale that cachedUA was built for; it is shared by every instance.
     */
    private static Locale sLocale;
    private static String cachedUA;

    /**
     * Makes the user agent string from the build and locale settings.
     *
     * @return UA string
     */
    private String getCurrentUserAgent()
    {


        // getUserAgentString already holds the class lock when it calls this method, so the lock
        // on this adds nothing to how the shared statics are accessed.
        synchronized (this)
        {

            // Reads the static locale, which getUserAgentString has just set to the current
            // default before calling.
            Locale locale = sLocale;
            StringBuffer buffer = new StringBuffer();
            // Add version
            final String version = Build.VERSION.RELEASE;

            // A release such as "4.4.2" is appended as it stands, a name starting with a letter
            // becomes "3.1", and an empty one gives "1.0".
            if (version.length() > 0)
            {
                // Non-numeric release names fall back to PREVIOUS_VERSION
                if (Character.isDigit(version.charAt(0)))
                    buffer.append(version);
                else
                    buffer.append(PREVIOUS_VERSION);
            }
            else
            {
                // default to "1.0"
                buffer.append("1.0");
            }

            buffer.append("; ");

            // The language goes through convertObsoleteLanguageCodeToNew and the country is
            // lowercased, so language "iw" with country "IL" gives "he-il".
            final String language = locale.getLanguage();

            if (language != null)
            {
                buffer.append(convertObsoleteLanguageCodeToNew(language));

                final String country = locale.getCountry();

                if (country != null && country.length() > 0)
                {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            }
            else
            {
                // default to "en"
                buffer.append("en");
            }

            // The buffer now reads like "4.4.2; en-us;", and the model and build parts that follow
            // each start with a space.
            buffer.append(";");

            // add the model for the release build
            if ("REL".equals(Build.VERSION.CODENAME))
            {
                final String model = Build.MODEL;

                if (model.length() > 0)
                {
                    buffer.append(" ");
                    buffer.append(model);
                }
            }

            final String id = Build.ID;

            if (id.length() > 0)
            {
                buffer.append(" Build/");
                buffer.append(id);
            }

            // The target-content text is read from resources and then passed, together with the
            // built buffer, as the two arguments to the web_user_agent format string.
            String description = context.getResources()
                    .getText(com.lge.internal.R.string.
                            web_user_agent_target_content).toString();

            // The web_user_agent format is filled with the built buffer and the
            // target-content text.
            description = String.format(context.getResources().
                    getText(com.lge.internal.R.string.
                            web_user_agent).toString(), buffer,  description);
            return description;
        }
    }


    /**
     * Maps request types 4 to 9 to their SOAPAction URIs; any other type returns null, which makes
     * setHttpHeader fail and the request end as an internal error.
     */
    private String getSOAPActionHeader(int requestType)
    {
        String actionName = null;
        switch (requestType)
        {
            case 4:
                actionName = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense";
                break;
            case 5:
                actionName = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense";
                break;
            case 6:
                actionName = "http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain";
                break;
            case 7:
                actionName = "http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain";
                break;
            case 8:
                actionName = "http://schemas.microsoft.com/DRM/2007/03/protocols/ProcessMeteringData";
                break;
            case 9:
                actionName = "http://schemas.microsoft.com/DRM/2007/03/protocols/GetMeteringCertificate";
                break;

        }
        return actionName;
    }

    private String getUserAgentString()
    {
        // The class lock serializes every access to the static cache across all instances.
        synchronized (DrmDldClient.class)
        {
        // On the first call sLocale is set to the current default, so the rebuild below happens
        // then only because cachedUA is still null.
        if (sLockForLocaleSettings == null)
        {
            sLockForLocaleSettings = new Object();
            sLocale = Locale.getDefault();
        }

        Locale locale = Locale.getDefault();

        // rebuild the cached string when the locale changed
        if (!sLocale.equals(locale) ||
                (cachedUA == null))
        {
            // sLocale must be stored before the build, because getCurrentUserAgent reads the
            // locale from this field.
            sLocale = locale;
            cachedUA = getCurrentUserAgent();


        }

        return cachedUA;
        }

    }

    /**
     * Performs one request and feeds its response body to the session; it returns the result of
     * processData, or -1 after recording an error.
     */
    private int httpTransaction(DrmDldRequest request)
    {
        HttpRequestBase httpRequest = null;


        // 16: GET, otherwise POST
        if (request.httpMethod == 16)
        {
            httpRequest = new HttpGet(request.url);
        }
        else
        {
            httpRequest = new HttpPost(request.url);
        }
        int headerResult = -1;

        // The only failure from setHttpHeader is a POST request type with no SOAPAction, which is
        // reported as an internal error.
        headerResult = setHttpHeader(httpRequest, request);

        if (headerResult != 0)
        {
            setError(ERROR_INTERNAL, null, null);
            return -1;
        }


        // Checked before any network traffic, so a cancel that arrives early sends nothing.
        if (this.isInterrupt())
        {
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        }

        HttpResponse response = null;

        try
        {
            response = client.execute(httpRequest);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setError(ERROR_CONNECT, null, null);

            return -1;
        }

        int statusCode = response.getStatusLine().getStatusCode();

        switch (statusCode)
        {
            case 200:
                // 502 is accepted like 200
            case 502:
                break;

            // A 500 response is accepted for every request type except 1, so its body still goes
            // to the session; for type 1 it counts as a connection error.
            case 500:
                if (request.requestType != 1)
                {
                    break;
                }
                setError(ERROR_CONNECT, null, null);
                return -1;

            case 404:
                setError(ERROR_HTTP_404, null, null);
                return -1;
            default:
                setError(ERROR_CONNECT, null, null);
                return -1;

        }

       // A missing entity, Content-Type header or header value aborts the request and is reported
       // as an internal error.
       HttpEntity entity = response.getEntity();

       if (entity == null)
       {
           httpRequest.abort();
           setError(ERROR_INTERNAL, null, null);

           return -1;
       }

       Header contents = entity.getContentType();

       if (contents == null)
       {
           httpRequest.abort();
           setError(ERROR_INTERNAL, null, null);

           return -1;
       }

       String contentsString = contents.getValue();

       if (contentsString == null)
       {
           httpRequest.abort();
           setError(ERROR_INTERNAL, null, null);

           return -1;
       }

       // "multipart/related;
       // boundary=__id1230781776876634259__
       // ;
       // type=application/vnd.oma.drm.roap-pdu+xml
       // ;
       // start=<__id1230781776876634260__>"
       String contentTypes[] = contentsString.split("[;]");

       if (contentTypes == null)
       {
           httpRequest.abort();
           setError(ERROR_INTERNAL, null, null);
           return -1;
       }

       // Only the media type before the first semicolon is passed on, trimmed, so the multipart
       // example above yields "multipart/related".
       String contentType = contentTypes[0].trim();

       // Checked again after the headers arrive and before a session is created or any body is
       // read.
       if (this.isInterrupt())
       {
           setError(ERROR_INTERRUPTED, null, null);

           return -1;
       }


       // A session created here with the arguments 3, context and 0 stays in place for the later
       // requests in the chain until it is destroyed.
       if (objSession == null)
       {
           objSession = DrmObjectSession.newInstance(3, context, 0);
           if (objSession == null)
           {
               Log.e(TAG,"Failed to create DRM object session");
               httpRequest.abort();
               setError(ERROR_INTERNAL, null, null);
               return -1;
           }
       }

       InputStream in = null;

       try
       {
           in = entity.getContent();
       }
       catch (IOException e)
       {
           e.printStackTrace();
           setError(ERROR_CONNECT, null, null);
           return -1;
       }



       try
       {
           int mode;

           // Type 1 uses processInit mode 0, and every other type uses DONT_SAVE_RO.
           if (request.requestType == 1)
           {
               mode = 0;
           }
           else
           {
               mode = DONT_SAVE_RO;
           }

           // A non-zero result or an IllegalStateException from processInit aborts the request and
           // records an internal error.
           if (objSession.processInit(this.filename, contentType, mode) != 0)
           {
               httpRequest.abort();
               setError(ERROR_INTERNAL, null, null);
               return -1;
           }
       }
       catch (IllegalStateException e)
       {
           e.printStackTrace();
           httpRequest.abort();
           setError(ERROR_INTERNAL, null, null);
           return -1;
       }

       int result = -1;

       // Chunked bodies, and bodies whose length is unknown or zero, are read to end of stream
       // (length 0); otherwise processData reads until the declared length is reached.
       if (entity.isChunked() == true)
       {
           result = processData(in,0);
       }
       else
       {
           long length = entity.getContentLength();

           if (length <= 0)
           {
               result = processData(in,0);
           }
           else
           {
               result = processData(in,length);
           }
       }


       // The entity is consumed and the stream closed after processing, whatever processData
       // returned; a failure here returns -1, but setError keeps any earlier error code.
       try
       {
           entity.consumeContent();

           in.close();
       }
       catch (IOException e)
       {
           e.printStackTrace();
           setError(ERROR_CONNECT, null, null);
           return -1;
       }


       return result;
    }


    /**
     * Check interrupt
     * @return true if API was interrupted
     */
    private boolean isInterrupt()
    {
        // isInterrupted does not clear the thread's flag, so once either flag is set every later
        // check also returns true.
        if((Thread.currentThread().isInterrupted() == true) || (this.interrupted == true))
        {
          Log.w(TAG,"Thread was interrupted");
          return true;
        }
        else
        {
          return false;
        }
    }


    /**
     * process OMA DRM data
     * @param in input stream of HTTP response
     * @param length length of OMA DRM data
     * @return 0 if processing PDU data is fine, -1 otherwise
     */
    private int processData(InputStream in, long length)
    {
        // Streams the body into the session, asks for user confirmation when the session status
        // needs it, then finishes the session with processEnd and maps its fail reason to an
        // error.
        byte[] buffer = new byte[READ_UNIT];
        int count = 0;
        int result = 0;
        int status;
        // processEnd mode: 2 by default, or 1 when confirmation is needed but there is no handler
        // to ask.
        int mode = 2;

        try
        {

            // A length of 0 means read until end of stream.
            if(length == 0)
            {
                while ((count = in.read(buffer)) != -1)
                {
                    result = objSession.processUpdate(buffer, count);
                    if (result != 0)
                    {
                        setError(ERROR_INTERNAL, null, null);
                        return -1;
                    }
                }
            }
            else
            {

                int sum = 0;

                // The loop stops once sum reaches length, and an early end of stream is an
                // internal error; with length 5000, reads of 4096 and then 904 bytes bring sum to
                // 5000 and end the loop.
                while (sum < length)
                {
                    count = in.read(buffer);
                    if (count != -1)
                    {
                        result = objSession.processUpdate(buffer, count);
                        if (result != 0)
                        {
                            setError(ERROR_INTERNAL, null, null);
                            return -1;
                        }
                        sum += count;
                    }
                    else
                    {
                        setError(ERROR_INTERNAL, null, null);
                        return -1;
                    }
                }
            }

            if (isInterrupt())
            {
                setError(ERROR_INTERRUPTED, null, null);
                return -1;
            }

            // A status of -1 is an internal error, and status 2 or 3 needs the user's confirmation
            // before processEnd.
            status = objSession.processStatus();

            switch (status)
            {
                case -1:
                    setError(ERROR_INTERNAL, null, null);
                    return -1;

                case 2:
                case 3:
                    if (handler != null)
                    {
                        sendStatus(STATUS_GET_CONFIRM);

                        // wait until setUserConfirm() is called
                        while (userConfirm == 0)
                        {
                            // If the thread is interrupted while sleeping, the resulting
                            // InterruptedException goes to the catch below, which ends the wait.
                            Thread.sleep(500);
                        }

                        // A value of 2 means the user rejected, and that is reported as an
                        // interruption.
                        if (userConfirm == 0 || userConfirm == 2)
                        {
                            setError(ERROR_INTERRUPTED, null, null);
                            return -1;
                        }
                        // Reset so that a confirmation needed by a later request in the chain
                        // waits for a new answer.
                        userConfirm = 0;
                        sendStatus(STATUS_PROGRESS);
                    }
                    else
                    {
                        mode = 1;
                    }
                    break;

                default:
                    break;
            }

            result = objSession.processEnd(mode, null);

            if (result == -1)
            {
                // Reasons 1, 2 and 4 fetch a detail message and URL from the session
                // (getFailInfo(1) and getFailInfo(2)) but still use ERROR_INTERNAL; reason 3 maps
                // to a corrupted rights object and 5 to storage full.
                switch (objSession.getFailReason())
                {
                    case 0:
                        setError(ERROR_INTERNAL, null, null);
                        break;

                    // failures carrying detail information from the server
                    case 1:
                    case 2:
                    case 4:

                        String errMsg = objSession.getFailInfo(1);

                        String url = objSession.getFailInfo(2);

                        setError(ERROR_INTERNAL, errMsg, url);
                        break;

                    case 3:
                        setError(ERROR_RO_CORRUPTED, null, null);
                        break;

                    case 5:
                        setError(ERROR_OUT_OF_STORAGE, null, null);
                        break;
                    default:
                        setError(ERROR_INTERNAL, null, null);
                        break;

                }

                return -1;
            }

            // the session has a follow-up request to send
            if (result == 4)
            {
                nextRequest = objSession.getNextRequest();
            }

            return 0;

        }
        catch (InterruptedException e)
        {
            // Setting the flag makes isInterrupt return true from now on, so sendStatus also stops
            // sending messages, including STATUS_ERROR.
            this.interrupted = true;
            setError(ERROR_INTERRUPTED, null, null);
            return -1;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setError(ERROR_CONNECT, null, null);
            return -1;
        }

    }



    /**
     * Process DRM request (HTTP, ROAP)
     * @return 0 if all requests were processed, -1 otherwise
     */
    private int processRequest()
    {
        // Progress is sent before the MIME check, so the handler hears of progress even when the
        // check then fails.
        sendStatus(STATUS_PROGRESS);

        if (mimeType != null)
        {
            int result = checkMimeType();
            if (result != 0)
            {
                return -1;
            }
        }

        DrmDldRequest request;

        while (true)
        {
            // The slot is cleared before the transaction, so the loop continues only if
            // processData stores a new follow-up request.
            request = nextRequest;

            if (request == null)
            {
                break;
            }

            nextRequest = null;

            if (-1 == httpTransaction(request))
            {
                return -1;
            }

        }

       // Reached only on success, where the session is destroyed with argument 0; on failure
       // setError has already destroyed it with a reason code.
       if (objSession != null)
       {
            objSession.destroySession(0);
            objSession = null;
       }

       return 0;
    }


    /**
     * Call UI thread with inputed status information
     * @param status Status information, one of the STATUS_ constants
     */
    private void sendStatus(int status)
    {
        // Nothing is sent without a handler or once the thread has been interrupted, whatever the
        // status.
        if (handler == null || isInterrupt())
            return;

        if (status == STATUS_SUCCESS ) {
            handler.sendEmptyMessage(STATUS_SUCCESS);
        } else if (status == STATUS_PROGRESS) {
            handler.sendEmptyMessage(STATUS_PROGRESS);
        } else if (status == STATUS_GET_CONFIRM) {
            handler.sendEmptyMessage(STATUS_GET_CONFIRM);
        }
        else if (status == STATUS_ERROR)
        {
            // STATUS_ERROR is dropped when no error code was recorded.
            if (errorCode == ERROR_NONE) {
                return;
            }

            Message msg;
            // arg1 carries the error code and arg2 is always 0; obj is the FailInfo only when
            // setError received a message.
            if (failInfo != null)
                msg = handler.obtainMessage(STATUS_ERROR, errorCode, 0, failInfo);
            else
                msg = handler.obtainMessage(STATUS_ERROR, errorCode, 0);

            handler.sendMessage(msg);
        }
    }

    /**
     * Save error code
     * @param errCode Error code, please check ERROR_ constants
     * @param errMsg detail error message
     * @param url URL which contains detail error message. When errMsg is null, this will not be used
     */
    private void setError(int errCode, String errMsg, String url)
    {
        // The session is destroyed with 1 for a 404, 2 for a connection error and 3 otherwise, and
        // then set to null, so only the first call destroys it.
        if (objSession != null)
        {
            Log.d(TAG,"setError() : Destroy session errCode = " + errCode);
            if (errCode == ERROR_HTTP_404)
                objSession.destroySession(1);
            else if (errCode == ERROR_CONNECT)
                objSession.destroySession(2);
            else
                objSession.destroySession(3);
            objSession = null;
        }

        // Prevent that errorcode is overwrited
        if (this.errorCode == ERROR_NONE)
        {
            this.errorCode = errCode;
            if (errMsg != null)
                this.failInfo = new FailInfo(errCode, errMsg, url);
        }

    }

    /**
     * Set property for HTTP/OMA DRM request
     * @param httpRequest Instance of HTTP request
     * @param request HTTP/OMA DRM request
     * @return 0 if setting the request is successful, -1 otherwise
     */
    private int setHttpHeader(HttpRequestBase httpRequest,
            DrmDldRequest request)
    {


        // For GET, type 1 accepts the ROAP trigger, ROAP PDU and multipart types, and every other
        // type accepts anything.
        if (request.httpMethod == 16)
        {
            if (request.requestType == 1)
            {
                httpRequest
                        .addHeader(
                                "Accept",
                                "application/vnd.oma.drm.roap-trigger+xml, application/vnd.oma.drm.roap-pdu+xml, multipart/related");
            }
            else
            {
                httpRequest.addHeader("Accept", "*/*");
            }

        }
        else
        {
            if (request.requestType == 1)
            {
                httpRequest.addHeader("Accept",
                                      "application/vnd.oma.drm.roap-trigger+xml, multipart/related");
            }
            else
            {
                // Every POST type other than 1 must map to a SOAPAction, or the whole request
                // fails.
                String soapActionHeader = getSOAPActionHeader(request.requestType);
                if (soapActionHeader == null)
                {
                    return -1;
                }
                else
                {
                    httpRequest.addHeader("SOAPAction", soapActionHeader);
                }

            }

            InputStreamEntity body;

            // The POST body is read from request.data, with its array length sent as the content
            // length.
            body = new InputStreamEntity(
                    new ByteArrayInputStream(request.data), request.data.length);

            // Type 1 bodies are sent as ROAP PDUs, and all other types as UTF-8 XML.
            if (request.requestType == 1)
            {
                body.setContentType("application/vnd.oma.drm.roap-pdu+xml");
            }
            else
            {
                body.setContentType("text/xml; charset=utf-8");
            }

            ((HttpPost) httpRequest).setEntity(body);
        }

        httpRequest.addHeader("Connection", "Keep Alive, Keep-Alive");

        httpRequest.addHeader("Cache-Control", "no-cache");
        httpRequest.addHeader("Pragma", "no-cache");

        // The DRM-Version header is sent only for type 1 requests.
        if (request.requestType == 1)
        {
            httpRequest.addHeader("DRM-Version", "2.1");
        }

        return 0;
    }






    @Override
    public void run()
    {
        // Without a handler the work runs at background priority.
        if (handler == null)
        {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }

        // UAString generation
        userAgent = getUserAgentString();

        // A null user agent is treated as an internal error, reported before any client exists.
        if (userAgent == null)
        {
            Log.e(TAG,"run() : Fail to get UAString");
            setError(ERROR_INTERNAL, null, null);
            sendStatus(STATUS_ERROR);
            return;
        }


        client = AndroidHttpClient.newInstance(userAgent);

        if (client == null)
        {
            Log.e(TAG,"run() : Fail to create http client");
            setError(ERROR_INTERNAL, null, null);
            sendStatus(STATUS_ERROR);
            return;
        }
        // Sets a 30-second socket read timeout (HTTP_TIMEOUT times 1000 ms) and lets the client
        // follow redirects.
        client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
                HTTP_TIMEOUT * 1000);
        client.getParams().setBooleanParameter(
                ClientPNames.HANDLE_REDIRECTS, true);

        // Sends one final message: success when the whole request chain completed, or error
        // otherwise.
        if (processRequest() == 0)
        {
            sendStatus(STATUS_SUCCESS);
        }
        else
        {
            sendStatus(STATUS_ERROR);
        }

        Log.d(TAG,"Close HTTP Client");
        // The client is closed and cleared after every request, whether it succeeded or failed.
        client.close();
        client = null;
    }

    /**
     * Set User's Confirm value
     * @param confirm If true, update license. Otherwise caceled.
     */
    public void setUserConfirm(boolean confirm)
    {
        // Called from another thread; the volatile field makes the new value visible to the
        // worker's 500 ms polling loop, which keeps waiting until this is called or the thread is
        // interrupted.
        if (confirm)
            userConfirm = 1;
        else
            userConfirm = 2;
    }


}
