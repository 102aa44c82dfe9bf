/*
 * Checks ObjectFinderEngineProxy's guard on its plug-in jar and the framing of its strings.
 * execute returns false when no jar exists at CLAYBOX_OFEIMPL_PATH. It also returns false when the
 * jar exists but holds only an unsigned classes.dex. sendString writes a four-byte big-endian
 * length followed by the string's bytes.
 */
package android.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectFinderEngineProxyTest {

    @Test
    public void refusesAMissingOrUnsignedPlugIn() throws Exception {
        ObjectFinderEngineProxy proxy = ObjectFinderEngineProxy.getInstance();
        // The path is a static field, so the value set here stays in place for later tests that
        // run in the same class loader.
        ObjectFinderEngineProxy.CLAYBOX_OFEIMPL_PATH = "/nonexistent/clayboxofeimpl.jar";
        assertFalse(proxy.execute("key", null, "msg", new ByteArrayOutputStream()));

        // A real jar with a single dex entry and no signature entries, so the file exists but is
        // not signed.
        File jar = File.createTempFile("clayboxofeimpl", ".jar");
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {'d', 'e', 'x'});
        }
        ObjectFinderEngineProxy.CLAYBOX_OFEIMPL_PATH = jar.getPath();
        assertFalse(proxy.execute("key", null, "msg", new ByteArrayOutputStream()));
    }

    @Test
    public void sendStringWritesTheLengthThenTheBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectFinderEngineProxy.getInstance().sendString("abc", out);
        // "abc" gives length bytes 0, 0, 0, 3 followed by 'a', 'b', 'c'.
        assertArrayEquals(new byte[] {0, 0, 0, 3, 'a', 'b', 'c'}, out.toByteArray());
    }
}
