/*
 * Runs DrmDldClient against a local HttpServer and checks both the requests it sends and the last
 * status message it posts to a main-looper Handler. The server records each request's method,
 * Accept and User-Agent headers in seen. It answers paths starting "/ro" with a two-byte body
 * typed as a ROAP trigger, and every other path with a DRM message. The three cases are a download
 * that is preceded by a HEAD request, a rights request that ends in an internal error, and a MIME
 * mismatch that stops before the download.
 */
package com.lge.lgdrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.stubs.LgDrmEngine;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrmDldClientTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    HttpServer server;
    final List<String> seen = new ArrayList<String>();
    final List<Message> messages = new ArrayList<Message>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which get() reads back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            seen.add(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Accept") + " "
                    + x.getRequestHeaders().getFirst("User-Agent"));
            boolean ro = x.getRequestURI().getPath().startsWith("/ro");
            byte[] body = ro ? new byte[] { 3, 1 } : DrmTest.message("dl@lge");
            x.getResponseHeaders().add("Content-Type", ro
                    ? "application/vnd.oma.drm.roap-trigger+xml" : LgDrmEngine.MIME_MESSAGE);
            // A HEAD answer is sent with length -1, which means no response body.
            x.sendResponseHeaders(200, x.getRequestMethod().equals("HEAD") ? -1 : body.length);
            x.getResponseBody().write(x.getRequestMethod().equals("HEAD") ? new byte[0] : body);
            // Closing the exchange finishes the response.
            x.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    void run(DrmDldRequest req, String cid, String mime) throws Exception {
        // Messages are copied because the Looper recycles each one after handleMessage.
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                messages.add(Message.obtain(m));
            }
        };
        DrmDldClient c = new DrmDldClient(req, cid, mime, h, RuntimeEnvironment.getApplication());
        // The client runs on its own thread; the test waits up to 20 s for it to end.
        c.start();
        c.join(20000);
        // Status messages sit in the paused main looper until it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    DrmDldRequest get(String path, int type) {
        DrmDldRequest r = new DrmDldRequest();
        r.requestType = type;
        // Both tests send this method value; request type 2 is used for the object downloads and 1
        // for the rights request.
        r.httpMethod = 16;
        r.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        return r;
    }

    @Test
    public void downloadsADrmObject() throws Exception {
        String target = new File(tmp.getRoot(), "dl.dm").getPath();
        run(get("/song.dm", 2), target, LgDrmEngine.MIME_MESSAGE);
        assertEquals(2, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("HEAD"));
        assertTrue(seen.get(1), seen.get(1).startsWith("GET */* Mozilla/5.0 (Linux; U; Android "));
        assertTrue(seen.get(1), seen.get(1).contains("Mobile Safari"));
        assertEquals(DrmDldClient.STATUS_SUCCESS, messages.get(messages.size() - 1).what);
        // The stored file holds exactly the bytes the server sent.
        assertArrayEquals(DrmTest.message("dl@lge"), Files.readAllBytes(new File(target).toPath()));
    }

    @Test
    public void rightsIssuerAnswerIsRefused() throws Exception {
        run(get("/ro", 1), null, null);
        // A rights request skips the HEAD probe and asks for the ROAP trigger type.
        assertTrue(seen.get(0), seen.get(0).startsWith("GET application/vnd.oma.drm.roap-trigger"));
        Message last = messages.get(messages.size() - 1);
        assertEquals(DrmDldClient.STATUS_ERROR, last.what);
        assertEquals(DrmDldClient.ERROR_INTERNAL, last.arg1);
        // The failure carries a FailInfo with a message in obj.
        assertNotNull(((DrmDldClient.FailInfo) last.obj).errorMsg);
    }

    @Test
    public void mimeMismatchStopsBeforeTheDownload() throws Exception {
        run(get("/song.dm", 2), "/x.dm", "image/jpeg");
        // The served message type does not match the expected image/jpeg, so only the HEAD request
        // is made.
        assertEquals(1, seen.size());
        assertEquals(DrmDldClient.ERROR_MIME_MISMATCHED, messages.get(messages.size() - 1).arg1);
    }
}
