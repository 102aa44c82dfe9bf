/*
 * Checks that MetroPCSPurchase.getPageUrl finds a purchase page URL through the content ID carried
 * inside a DRM file. The test boots the system-server setup, inserts purchase rows through the
 * application's ContentResolver, then writes three files: a DCF holding a matching content ID, a
 * multipart message with no Content-ID header, and an empty file. Only the DCF is expected to
 * yield a URL; the other two yield null.
 */
package com.lge.browser.metropcs;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.lge.example.SystemServerStart;
import com.lge.stubs.LgDrmEngine;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetroPCSPurchaseTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Inserts one purchase row that pairs a content ID with its page URL, using the provider's own
     * column names and content URI.
     */
    void row(ContentResolver r, String cid, String url) {
        ContentValues v = new ContentValues();
        v.put(MetroPCSPurchase.Purchase.Column.CID, cid);
        v.put(MetroPCSPurchase.Purchase.Column.PAGE_URL, url);
        r.insert(MetroPCSPurchase.Purchase.CONTENT_URI, v);
    }

    @Test
    public void pageUrlOfTheContentId() throws Exception {
        SystemServerStart.boot(RuntimeEnvironment.getApplication());
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        row(r, "cid:tone@lge", "http://shop.example/tone");
        // A row whose content ID is the literal text "null"; because the file without a Content-ID
        // must still give null, the lookup must not match that file to this string.
        row(r, "null", "http://shop.example/none");
        File dcf = tmp.newFile("tone.dcf");
        // The payload and key bytes play no part in this test; what matters is the content ID
        // built into the DCF, which equals the first row's ID.
        Files.write(dcf.toPath(), LgDrmEngine.makeDcf("audio/mpeg", "cid:tone@lge", "", new byte[3],
                new byte[16]));
        File noCid = tmp.newFile("fl.dm");
        // Raw multipart body with a boundary and a single audio part but no Content-ID header, so
        // there is no ID to look up.
        Files.write(noCid.toPath(), "--b\r\nContent-Type: audio/mpeg\r\n\r\nx\r\n--b--".getBytes());
        assertEquals("http://shop.example/tone", MetroPCSPurchase.getPageUrl(r, dcf.getPath()));
        assertNull(MetroPCSPurchase.getPageUrl(r, noCid.getPath()));
        // An empty file made by the temporary folder, which is not a DRM file at all.
        assertNull(MetroPCSPurchase.getPageUrl(r, tmp.newFile("plain.mp3").getPath()));
    }
}
