/*
 * Writes the sysfs config_num node on the host file system and checks that
 * getMultipleConfiguration reads its number. Text that isn't a number and a missing node both give
 * 0.
 */
package android.hardware.usb;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LGUsbManagerTest {

    @Test
    public void readsTheConfigurationCountFromTheDeviceNode() throws Exception {
        File node = new File("/sys/class/android_usb/android0/config_num");
        node.getParentFile().mkdirs();
        // The trailing newline must not stop the number 2 from being read.
        Files.write(node.toPath(), "2\n".getBytes());
        assertEquals(2, LGUsbManager.getMultipleConfiguration());
        Files.write(node.toPath(), "none".getBytes());
        assertEquals(0, LGUsbManager.getMultipleConfiguration());
        node.delete();
        assertEquals(0, LGUsbManager.getMultipleConfiguration());
    }
}
