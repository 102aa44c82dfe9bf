/*
 * Writes the device's NFC XML files under /system/etc/nfc and two SIM properties, then checks how
 * NfcConfigParser picks the best config and network entries and how NfcConfigure resolves device
 * features from them. writeDeviceFiles is public and static so NfcAdapterAddonTest can lay down
 * the same files. The parser's constructor takes operator, country and device, and the static
 * lookups depend on it. For example, getDefaultConfig answers differently after construction with
 * d1 than with d2.
 */
package com.lge.nfcconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemProperties;

import com.lge.example.SystemServerStart;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NfcConfigureTest {

    /** The device's NFC configuration files; every test writes the same ones. */
    public static void writeDeviceFiles() throws Exception {
        // Lists the devices d0, d1 and d2 in order. The PowerSaveType ranges "~d1" and "d2~" are
        // read against this order: d1 falls in the first range and d2 in the second.
        write("target_list.xml", "<TargetList><Target>d0</Target><Target>d1</Target><Target>d2</Target></TargetList>");
        write("config.xml", "<Configs><Config><IndicatorType>two_toggleL</IndicatorType>"
                + "<PowerSaveType TargetModel=\"d2~\">all</PowerSaveType>"
                + "<PowerSaveType TargetModel=\"~d1\">rwp2p</PowerSaveType></Config></Configs>");
        // Empty attributes act as wildcards. The entries run from a fully generic one, through
        // one-attribute and two-attribute entries, to one that names operator, country and device.
        write("config_COM.xml", "<Configs>"
                + "<Config operator=\"\" country=\"\" device=\"\"><DefaultOnOffType>open</DefaultOnOffType>"
                + "<MccMncSupport>true</MccMncSupport><HandoverSupportType>directbeam_mtkbt</HandoverSupportType></Config>"
                + "<Config operator=\"SKT\" country=\"KR\" device=\"\"><IndicatorType>three_toggleV1L</IndicatorType></Config>"
                + "<Config operator=\"SKT\" country=\"\" device=\"\"><IndicatorType>three_toggleV2L</IndicatorType></Config>"
                + "<Config operator=\"\" country=\"KR\" device=\"\"><IndicatorType>three_toggleV2C</IndicatorType></Config>"
                + "<Config operator=\"SKT\" country=\"KR\" device=\"d1\"><IndicatorType>two_toggleC</IndicatorType></Config>"
                + "</Configs>");
        // One network has an extra element that targets another operator. The network with empty
        // mcc and mnc is the fallback.
        write("mcc_list.xml", "<networks>"
                + "<network mcc=\"450\" mnc=\"05\" long_name=\"K\" short_name=\"K\"><DefaultOnOffType>oncard</DefaultOnOffType>"
                + "<DefaultOnOffType TargetOperator=\"KT\">offp2p</DefaultOnOffType></network>"
                + "<network mcc=\"\" mnc=\"\" long_name=\"\" short_name=\"\"><DefaultOnOffType>oncardrw</DefaultOnOffType></network>"
                + "</networks>");
        SystemProperties.set("gsm.sim.state", "READY");
        // "45005" is mcc 450 plus mnc 05, so "open" resolves through that network to "oncard".
        SystemProperties.set("gsm.sim.operator.numeric", "45005");
    }

    private static void write(String name, String xml) throws Exception {
        // mkdirs creates the folder when needed. Files.write truncates an existing file, so each
        // call replaces its contents.
        File file = new File("/system/etc/nfc/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes());
    }

    @Before
    public void setUp() throws Exception {
        // Rewritten before each test, because anEmptyConfigElementKeepsTheDefault overwrites
        // config_COM.xml.
        writeDeviceFiles();
    }

    @Test
    public void parserChoosesTheBestConfigAndNetwork() {
        new NfcConfigParser("SKT", "KR", "d1");
        // A full match picks the three-attribute entry. Device d9 falls back to the
        // operator-and-country entry, country US to the operator-only entry, and operator KT to
        // the country-only entry.
        assertEquals("two_toggleC", NfcConfigParser.searchConfig("SKT", "KR", "d1").IndicatorType);
        assertEquals("three_toggleV1L", NfcConfigParser.searchConfig("SKT", "KR", "d9").IndicatorType);
        assertEquals("three_toggleV2L", NfcConfigParser.searchConfig("SKT", "US", "d1").IndicatorType);
        assertEquals("three_toggleV2C", NfcConfigParser.searchConfig("KT", "KR", "d1").IndicatorType);
        // the generic entry, over the base config.xml
        NfcConfigParser.Config generic = NfcConfigParser.searchConfig("KT", "US", "d1");
        assertEquals("two_toggleL", generic.IndicatorType);
        assertEquals("open", generic.DefaultOnOffType);

        // the on/off type of a network; an element for another operator does not apply
        assertEquals("oncard", NfcConfigParser.searchMcc("450", "05").DefaultOnOffType);
        // A network with no entry falls back to the one with empty mcc and mnc.
        assertEquals("oncardrw", NfcConfigParser.searchMcc("999", "01").DefaultOnOffType);
    }

    @Test
    public void anEmptyConfigElementKeepsTheDefault() throws Exception {
        // An empty IndicatorType element counts as unset, so the base two_toggleL stays, while
        // PowerSaveType "all" overrides the base value.
        write("config_COM.xml", "<Configs><Config operator=\"LGU\" country=\"KR\" device=\"d1\">"
                + "<IndicatorType/><PowerSaveType>all</PowerSaveType></Config></Configs>");
        new NfcConfigParser("LGU", "KR", "d1");
        NfcConfigParser.Config config = NfcConfigParser.searchConfig("LGU", "KR", "d1");
        assertEquals("two_toggleL", config.IndicatorType);
        assertEquals("all", config.PowerSaveType);
    }

    @Test
    public void defaultValueFollowsTheDeviceRangeAndMissingNodesAreEmpty() {
        new NfcConfigParser("SKT", "KR", "d1");
        assertEquals("rwp2p", NfcConfigParser.getDefaultConfig("PowerSaveType"));
        new NfcConfigParser("SKT", "KR", "d2");
        assertEquals("all", NfcConfigParser.getDefaultConfig("PowerSaveType"));
        // A node that exists nowhere yields an empty string, not null.
        assertEquals("", NfcConfigParser.getDefaultConfig("NoSuchNode"));
    }

    @Test
    public void resolvesTheDeviceFeaturesAndAnswersThroughTheAddon() {
        Context context = RuntimeEnvironment.getApplication();
        SystemServerStart.boot(context);
        NfcConfigure configure = NfcConfigure.getInstance();

        // From "directbeam_mtkbt", the test expects handover type directbeam with
        // MTKBluetoothEnable set.
        assertEquals(NfcConfigure.HandoverScenarioList.directbeam, NfcConfigure.HandoverSupportType);
        assertTrue(NfcConfigure.MTKBluetoothEnable);
        assertEquals(NfcConfigure.IndicatorList.two_toggleL, NfcConfigure.IndicatorType);
        // "open" is resolved from the SIM's network
        assertEquals("oncard", NfcConfigure.DefaultOnOffType);
        // The map is keyed by the value of NFC_HANDOVER_TYPE, not by the constant's name, so the
        // name itself finds nothing.
        assertEquals("directbeam", configure.getConfigMap().get(NfcConfigure.NFC_HANDOVER_TYPE));
        assertNull(configure.getConfigMap().get("NFC_HANDOVER_TYPE"));

        // The check compares against the resolved value ("oncard", not "open"), and null never
        // matches.
        assertTrue(NfcConfigure.IsNfcConfigureValue("DefaultOnOffType", "oncard"));
        assertTrue(NfcConfigure.IsNfcConfigureValue("MccMncSupport", "true"));
        assertFalse(NfcConfigure.IsNfcConfigureValue("HandoverSupportType", "googlenative"));
        assertFalse(NfcConfigure.IsNfcConfigureValue("HandoverSupportType", null));
    }

    @Test
    public void simChangeResolvesOpenAgainAndDumpLogs() {
        SystemServerStart.boot(RuntimeEnvironment.getApplication());
        // 99901 has no network entry, so "open" resolves to the fallback "oncardrw", and the
        // config map is updated as well.
        SystemProperties.set("gsm.sim.operator.numeric", "99901");
        assertEquals("oncardrw", NfcConfigure.resetOpenarrayPowerStatus());
        assertEquals("oncardrw", NfcConfigure.getInstance().getConfigMap().get("DefaultOnOffType"));
        // With no SIM, the test expects "oncardrwp2p" instead of any value from mcc_list.xml.
        SystemProperties.set("gsm.sim.state", "ABSENT");
        assertEquals("oncardrwp2p", NfcConfigure.resetOpenarrayPowerStatus());

        // Each value is logged under the tag NfcConfigure as "key : value / ", and the test looks
        // for the line for DefaultOnOffType.
        NfcConfigure.printDefaultConfig();
        assertTrue(ShadowLog.getLogsForTag("NfcConfigure").stream()
                .anyMatch(log -> log.msg.equals("DefaultOnOffType : oncardrwp2p / ")));
    }
}
