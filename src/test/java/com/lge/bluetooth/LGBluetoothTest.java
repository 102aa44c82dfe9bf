/*
 * Checks the Bluetooth helpers in three areas: UUID and request-type mapping, feature flags read
 * from a device config XML file, and flags driven by operator, country and system properties. The
 * mapping checks include the fallback for null or unknown UUIDs. Feature-config checks set
 * properties in sequence within one test, because later results depend on earlier settings and on
 * the build type.
 */
package com.lge.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;
import android.os.SystemProperties;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LGBluetoothTest {

    @Test
    public void mapsUuidsToRequestTypesAndBack() {
        // Mapping is not one-to-one: PBOOK_ACC gives 2, while both null and an unknown UUID give
        // 1. Type 2 maps back to no UUID, so only some types round-trip, as MNS does.
        assertEquals(LGBluetoothDevice.REQUEST_TYPE_MESSAGE_ACCESS, LGBluetoothDevice.getRequestServiceType(LGBluetoothDevice.MAP));
        assertEquals(LGBluetoothDevice.REQUEST_TYPE_OPP_ACCESS, LGBluetoothDevice.getRequestServiceType(BluetoothUuid.OBEX_OBJECT_PUSH));
        assertEquals(BluetoothUuid.OBEX_OBJECT_PUSH, LGBluetoothDevice.getServiceTypeToUuid(LGBluetoothDevice.REQUEST_TYPE_OPP_ACCESS));
        assertEquals(LGBluetoothDevice.MNS, LGBluetoothDevice.getServiceTypeToUuid(
                LGBluetoothDevice.getRequestServiceType(LGBluetoothDevice.MNS)));
        assertEquals(2, LGBluetoothDevice.getRequestServiceType(LGBluetoothDevice.PBOOK_ACC));
        assertEquals(1, LGBluetoothDevice.getRequestServiceType(null));
        assertEquals(1, LGBluetoothDevice.getRequestServiceType(ParcelUuid.fromString("0000ffff-0000-1000-8000-00805f9b34fb")));
        assertNull(LGBluetoothDevice.getServiceTypeToUuid(2));

        // The upper-case hex still matches, because ParcelUuid parsing yields the same UUID value
        // whatever the letter case.
        assertTrue(LGBluetoothDevice.isSerialPort(ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        assertTrue(LGBluetoothDevice.isOpp(BluetoothUuid.OBEX_OBJECT_PUSH));
        assertFalse(LGBluetoothDevice.isBip(LGBluetoothDevice.BPP));
    }

    @Test
    public void deviceFeaturesComeFromTheDeviceConfig() throws Exception {
        // where the device keeps it: the code reads it relative to the working directory, the root
        File file = new File("/etc/bluetooth/device_config.xml");
        // The parent directory is created for the write and removed in finally, so no file is left
        // at the root for other tests.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<device><OPP OPP_1.1=\"true\" OPP_1.2=\"false\"/>"
                + "<VIEW SPLIT_VIEW=\"TRUE\"/><BLEAPP BLEAPP_DISABLE=\"1\"/></device>").getBytes());
        try {
            // Only a true value counts, in either letter case: "true" and "TRUE" pass, "false" and
            // "1" fail, and an attribute that is absent, such as HFP_CLIENT, fails too.
            assertTrue(LGBluetoothDeviceConfig.isDeviceSupported("OPP_1.1"));
            assertFalse(LGBluetoothDeviceConfig.isDeviceSupported("OPP_1.2"));
            assertTrue(LGBluetoothDeviceConfig.isDeviceSupported("SPLIT_VIEW"));
            assertFalse(LGBluetoothDeviceConfig.isDeviceSupported("BLEAPP_DISABLE"));
            assertFalse(LGBluetoothDeviceConfig.isDeviceSupported("HFP_CLIENT"));
        } finally {
            file.delete();
            file.getParentFile().delete();
        }
    }

    @Test
    public void featureFlagsFollowTheOperatorAndProperties() {
        // read once when the class loads, as the device's build properties are
        SystemProperties.set("ro.build.target_operator", "SPR");
        // With this operator and country set, the two named features report as supported, while a
        // name the table lacks reports false.
        SystemProperties.set("ro.build.target_country", "US");
        assertTrue(LGBluetoothFeatureConfig.isServiceSupported("LGBT_COMMON_SCENARIO_OPTIMUS_HELP_GUIDE"));
        assertTrue(LGBluetoothFeatureConfig.isServiceSupported("LGBT_COMMON_FUNCTION_PAN_ENABLE"));
        assertFalse(LGBluetoothFeatureConfig.isServiceSupported("LGBT_NO_SUCH_FEATURE"));

        // A "qcom" vendor makes the QCT check true and the BRCM check false.
        SystemProperties.set("bluetooth.chip.vendor", "qcom");
        assertTrue(LGBluetoothFeatureConfig.isQCTSolution());
        assertFalse(LGBluetoothFeatureConfig.isBRCMSolution());
        // The map property set to false turns MAP off. FTP reports on and SAP off without any
        // property being set here.
        SystemProperties.set("persist.service.bt.support.map", "false");
        assertFalse(LGBluetoothFeatureConfig.isSupportMap());
        assertTrue(LGBluetoothFeatureConfig.isSupportFtp());
        assertFalse(LGBluetoothFeatureConfig.isSupportSap());

        // a carrier that takes PAN from its tether file: without the file PAN is off
        assertTrue(LGBluetoothFeatureConfig.isChameleonFeaturedCarrier());
        // Besides returning false, the PAN check writes "false" into the bluetooth.pan property,
        // which the next line reads back.
        assertFalse(LGBluetoothFeatureConfig.isSupportPan());
        assertEquals("false", SystemProperties.get("bluetooth.pan"));

        assertTrue(LGBluetoothFeatureConfig.isPrivacyLogsEnabled());
        LGBluetoothFeatureConfig.disablePrivacyLogsInUserBuild();
        // The disable call has no effect outside a user build; only after the type is set to
        // "user" does it turn privacy logs off.
        assertTrue(LGBluetoothFeatureConfig.isPrivacyLogsEnabled());
        ShadowBuild.setType("user");
        assertTrue(LGBluetoothFeatureConfig.isTargetBuildTypeUSER());
        LGBluetoothFeatureConfig.disablePrivacyLogsInUserBuild();
        assertFalse(LGBluetoothFeatureConfig.isPrivacyLogsEnabled());
    }
}
