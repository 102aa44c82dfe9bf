/*
 * Checks that MemoryFileEx shares one memory region between an owner that creates it and a second
 * instance that adopts the owner's descriptor. ShadowMemoryFileEx mappings, looked up by address,
 * are used to read and write bytes, and a byte written through either address shows through the
 * other. Only the owner may change purging. A descriptor that is not such a region, or a null one,
 * is refused at construction.
 */
package android.os;

import static org.junit.Assert.*;

import com.lge.stubs.ShadowMemoryFileEx;

import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryFileExTest {
    @Test
    public void ownsItsRegionAndAdoptsAnotherInItsMode() throws Exception {
        MemoryFileEx owner = new MemoryFileEx("frames", 64);
        ShadowMemoryFileEx.mapping(owner.mAddress).put(0, (byte) 42);
        // The owner changes purging without an exception and gets false back; the adopter below
        // gets an IOException for the same call.
        assertFalse(owner.allowPurging(true));
        // Adopts the owner's descriptor with the same 64-byte length; 3 is the mode argument.
        MemoryFileEx adopted = new MemoryFileEx(owner.mFD, 64, 3);
        assertEquals(42, ShadowMemoryFileEx.mapping(adopted.mAddress).get(0));
        ShadowMemoryFileEx.mapping(adopted.mAddress).put(0, (byte) 1);
        assertEquals(1, ShadowMemoryFileEx.mapping(owner.mAddress).get(0));
        assertThrows(IOException.class, () -> adopted.allowPurging(true));
    }

    @Test
    public void refusesADescriptorThatIsNoMemoryFile() throws Exception {
        // An ordinary file's descriptor fails the region check with IllegalArgumentException, and
        // the stream is closed afterwards.
        try (FileInputStream in = new FileInputStream("/proc/self/status")) {
            assertThrows(IllegalArgumentException.class, () -> new MemoryFileEx(in.getFD(), 8, 1));
        }
        assertThrows(NullPointerException.class, () -> new MemoryFileEx(null, 8, 1));
    }
}
