/*
 * Boots the system services and checks the storage volume list kept by the mount service. Two
 * volumes are expected: the emulated one first, then a removable SD card with a fixed path,
 * description and storage id.
 */
package com.android.server;

import static org.junit.Assert.*;

import android.os.storage.StorageVolume;

import com.lge.example.SystemServerStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LGMountServiceTest {

    @Test
    public void addsTheSdCardWithRenumberedStorageIds() {
        // boot returns the registered services by name, and "mount" is expected to be the
        // MountService instance.
        MountService mount = (MountService) SystemServerStart.boot(RuntimeEnvironment.getApplication()).get("mount");
        StorageVolume[] volumes = mount.getVolumeList();
        assertEquals(2, volumes.length);
        assertTrue(volumes[0].isEmulated());
        StorageVolume sd = volumes[1];
        assertEquals("/storage/external_SD", sd.getPath());
        assertEquals("SD card", sd.getDescription(RuntimeEnvironment.getApplication()));
        assertTrue(sd.isRemovable());
        // Expected storage id of the SD card, the second entry in the volume list.
        assertEquals(0x20001, mount.getStorageId(sd));
    }
}
