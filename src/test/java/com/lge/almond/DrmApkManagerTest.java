package com.lge.almond;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DrmApkManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    String apk(String name, String dexMagic) throws Exception {
        File f = tmp.newFile(name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write((dexMagic + "035\0").getBytes("ISO-8859-1"));
        }
        return f.getPath();
    }

    @Test
    public void protectedAppHasNoValidLicence() throws Exception {
        ShadowSystemProperties.override("ro.lge.capp_almond", "true");
        String plain = apk("plain.apk", "dex\n");
        String locked = apk("locked.apk", "\u00c3\u0011\u00f0\u0007");
        assertFalse(DrmApkManager.isProtected(plain));
        assertNull(DrmApkManager.getProtectionInfo(plain));
        assertTrue(DrmApkManager.isProtected(locked));
        assertEquals(DrmApkManager.DrmApkInfo.APKLIC_STATUS_INVALID,
                DrmApkManager.getProtectionInfo(locked).getLicenseStatus());
        assertNull(DrmApkManager.getProtectionInfo(locked + ".odex"));
    }
}
