/*
 * Stand-in for the host's android.net.http.AndroidHttpClient, which android-all 35 no longer
 * has: the members DrmDldClient calls, handing the requests on to Apache httpclient 4.5 (plain
 * http only: android-all's older org.apache.http.conn.ssl classes shadow httpclient's).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {
    private final HttpParams mParams = new BasicHttpParams();
    private final CloseableHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        mClient = HttpClientBuilder.create()
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                .build()))
                .setUserAgent(userAgent)
                // a new connection per request: the 4.5 keep-alive check rejects the
                // "Connection: Keep Alive, Keep-Alive" header that DrmDldClient sends
                .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return mParams;
    }

    /** Runs the request with the socket timeout and redirect setting held in getParams(). */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        if (request instanceof HttpRequestBase) {
            ((HttpRequestBase) request).setConfig(RequestConfig.custom()
                    .setSocketTimeout(mParams.getIntParameter(CoreConnectionPNames.SO_TIMEOUT, 0))
                    .setRedirectsEnabled(
                            mParams.getBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true))
                    .build());
        }
        return mClient.execute(request);
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // nothing is left open
        }
    }
}
