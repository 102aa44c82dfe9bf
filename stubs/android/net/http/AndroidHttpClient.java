/*
 * Minimal stand-in (owner: the DRM group) for the host's old android.net.http.AndroidHttpClient,
 * which android-all 35 no longer holds: an Apache HTTP client with the calls DrmDldClient makes.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;

public class AndroidHttpClient extends DefaultHttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        client.getParams().setParameter("http.useragent", userAgent);
        return client;
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
