/*
 * Tests the GPS location provider in several vendor configurations. Helpers write the vendor name
 * and default SUPL settings into the provider's static configuration maps, build a provider on the
 * main looper, and read back what the shadow chip recorded. Each test then drives the provider
 * through extra commands, broadcasts, settings or location requests, and checks the chip state,
 * the stored files, the notifications or the sound. The vendor has to be set before the provider
 * is constructed, and tearDown deletes the config files and resets the vendor to an empty string,
 * because the static maps are shared by every test.
 */
package com.android.server.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;

import com.android.internal.location.ProviderRequest;
import com.lge.example.SystemServerStart;
import com.lge.loader.volumevibrator.IVolumeVibratorLoader;
import com.lge.systemservice.core.VolumeVibratorManager;
import com.lge.stubs.ShadowLgeGpsLocationProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LgeGpsLocationProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Both files are written by the commands under test, and a leftover file would change what
        // the next provider reads at startup.
        new File("/data/ext_gps.conf").delete();
        new File("/data/dcm_gnss.conf").delete();
        device("");
    }

    /** The vendor that the device's gps.conf names, as LgeGpsConstants read it at class load. */
    @SuppressWarnings("unchecked")
    private static void device(String vendor) throws Exception {
        // The configuration maps are static and were filled when the class loaded, so changing
        // them here sets the defaults that every provider built afterwards reads.
        Field f = LgeGpsConstants.class.getDeclaredField("mGpsStrConfMap");
        f.setAccessible(true);
        ((Map<String, String>) f.get(null)).put("VendorName", vendor);
        f = LgeGpsConstants.class.getDeclaredField("mGpsIntConfMap");
        f.setAccessible(true);
        ((Map<String, Integer>) f.get(null)).put("PositionMode", 1);
        ((Map<String, Integer>) f.get(null)).putAll(Map.of("LgeSuplServerPort", 7276, "LgeTlsMode", 0, "LgeSuplType", 0));
        f = LgeGpsConstants.class.getDeclaredField("mGpsStrConfMap");
        f.setAccessible(true);
        ((Map<String, String>) f.get(null)).put("LgeSuplServerHost", "supl.google.com");
        // targetOperator is a separate static copy of the vendor and must be kept in sync with
        // VendorName.
        f = LgeGpsLocationProvider.class.getDeclaredField("targetOperator");
        f.setAccessible(true);
        f.set(null, vendor);
    }

    private LgeGpsLocationProvider provider(String vendor) throws Exception {
        device(vendor);
        // No location manager is passed, and the main looper is used so the tests can run posted
        // work by idling it.
        return new LgeGpsLocationProvider(app, null, Looper.getMainLooper());
    }

    /**
     * Returns the shadow that records every call the provider makes to the chip, such as the SUPL
     * host, port, TLS mode and flags.
     */
    private static ShadowLgeGpsLocationProvider chip(LgeGpsLocationProvider p) {
        return Shadow.extract(p);
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 10 ms each time (about 2
     * seconds), then asserts, so a condition that never holds fails the test instead of hanging
     * it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean gpsOn() {
        return app.getSystemService(LocationManager.class).isProviderEnabled("gps");
    }

    @Test
    public void constructsAsTheLocationServiceDoesAndSendsTheSuplServerOnEnable() {
        // Built by the service boot under "gps", exactly as in normal startup, rather than through
        // the provider helper.
        LgeGpsLocationProvider p = (LgeGpsLocationProvider) SystemServerStart.boot(app).get("gps");
        // the handler thread released the constructor's wait, which did not run out
        assertEquals(0, ((CountDownLatch) ReflectionHelpers.getField(p, "mInitializedLatch")).getCount());
        ShadowLgeGpsLocationProvider chip = chip(p);
        assertTrue(chip.initialized);
        assertEquals("supl.google.com", chip.suplHost);
        assertEquals(7276, chip.suplPort);
        assertEquals(0, chip.tlsMode);
        // The provider registers its broadcast receivers during construction.
        assertFalse(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void readsTheConfiguration() throws Exception {
        assertEquals("supl.google.com", LgeGpsConstants.loadStrConfig("LgeSuplServerHost"));
        assertEquals(7276, LgeGpsConstants.loadIntConfig("LgeSuplServerPort"));
        assertEquals("Android", LgeGpsConstants.getXTRAUserAgent());
        Properties props = new Properties();
        assertFalse(LgeGpsConstants.readFile(props, "/data/none.conf"));
        props.setProperty("A", "x");
        // A key set to "x" yields 0, and a missing key yields the fallback 1.
        assertEquals(0, LgeGpsConstants.getParamFromProp(props, "A"));
        assertEquals(1, LgeGpsConstants.getParamFromProp(props, "B"));
    }

    @Test
    public void settingInfoIsSavedReadBackAndReset() throws Exception {
        LgeGpsLocationProvider p = provider("");
        Bundle set = new Bundle();
        set.putInt("supl_type", 1);
        set.putInt("pos_mode", 2);
        set.putString("supl_host", "supl.example.org");
        set.putInt("supl_port", 7275);
        set.putInt("tls_mode", 1);
        // supl_type 1 applies the host, port, TLS and position values to the chip at once.
        assertTrue(p.sendExtraCommand("lge.gps.extracmd.fmw.setgnss_settinginfo", set));
        assertEquals("supl.example.org", chip(p).suplHost);
        assertEquals(1, chip(p).tlsMode);
        Bundle got = new Bundle();
        // A second provider is built here, so the values it reports must have been stored, not
        // only held in memory by the first one.
        assertTrue(provider("").sendExtraCommand("lge.gps.extracmd.fmw.getgnss_settinginfo", got));
        assertEquals("supl.example.org", got.getString("supl_host"));
        assertEquals(7275, got.getInt("supl_port"));
        assertEquals(2, got.getInt("pos_mode"));
        assertEquals(1, got.getInt("tls_mode"));
        Bundle reset = new Bundle();
        reset.putInt("supl_type", 0);
        // supl_type 0 deletes the stored file and brings back the static defaults (port 7276, TLS
        // 0, position mode 1).
        assertTrue(p.sendExtraCommand("lge.gps.extracmd.fmw.setgnss_settinginfo", reset));
        assertFalse(new File("/data/ext_gps.conf").exists());
        assertEquals("supl.google.com", chip(p).suplHost);
        assertEquals(7276, chip(p).suplPort);
        assertEquals(0, chip(p).tlsMode);
        got = new Bundle();
        assertTrue(p.sendExtraCommand("lge.gps.extracmd.fmw.getgnss_settinginfo", got));
        assertEquals("supl.google.com", got.getString("supl_host"));
        assertEquals(7276, got.getInt("supl_port"));
        assertEquals(1, got.getInt("pos_mode"));
        assertEquals(0, got.getInt("tls_mode"));
    }

    @Test
    public void dnsAndRawCommandsGoToTheChipAndUnknownOnesToTheBase() throws Exception {
        LgeGpsLocationProvider p = provider("");
        Bundle dns = new Bundle();
        dns.putBoolean("isDnsEnabled", true);
        // Commands with the fmw and raw prefixes go to the chip; unknown names under those
        // prefixes return false.
        assertTrue(p.sendExtraCommand("lge.gps.extracmd.fmw.dns", dns));
        assertTrue(chip(p).dnsEnabled);
        assertTrue(p.sendExtraCommand("lge.gps.extracmd.raw.xtra.enable", null));
        assertTrue(chip(p).xtraEnabled);
        assertFalse(p.sendExtraCommand("lge.gps.extracmd.raw.nonsense", null));
        assertFalse(p.sendExtraCommand("lge.gps.extracmd.fmw.nonsense", null));
        // Names without the prefix go to the base provider, which accepts force_xtra_injection and
        // rejects anything else.
        assertTrue(p.sendExtraCommand("force_xtra_injection", null));
        assertFalse(p.sendExtraCommand("nonsense", null));
    }

    @Test
    public void vendorCommands() throws Exception {
        LgeGpsLocationProvider p = provider("KT");
        Bundle b = new Bundle();
        b.putInt("mode", 2);
        assertTrue(p.sendExtraCommand("setMode", b));
        Bundle got = new Bundle();
        assertTrue(p.sendExtraCommand("getMode", got));
        assertEquals(2, got.getInt("mode"));
        assertTrue(p.sendExtraCommand("setNativeServer", null));
        // setNativeServer sends the configured default port 7276 to the chip.
        assertEquals(7276, chip(p).suplPort);

        p = provider("SKT");
        b = new Bundle();
        b.putString("cmdType", "off");
        assertTrue(p.sendExtraCommand("agps", b));
        // An agps command with cmdType "off" sets the position mode to 0.
        assertEquals(0, p.mPositionMode);

        p = provider("SPR");
        b = new Bundle();
        b.putInt("mode", LgeGpsLocationProvider.GPS_FORCED);
        assertTrue(p.sendExtraCommand("spr.gps.extracmd.fmw.dm_set_gps_state", b));
        got = new Bundle();
        assertTrue(p.sendExtraCommand("spr.gps.extracmd.fmw.dm_get_gps_state", got));
        assertEquals(LgeGpsLocationProvider.GPS_FORCED, got.getInt("mode"));
        // Setting GPS_FORCED through the state command also enables the gps provider.
        assertTrue(gpsOn());

        p = provider("CMCC");
        b = new Bundle();
        b.putString("slp", "supl.example.org:7275");
        b.putString("addr", "supl.example.org");
        b.putInt("port", 7275);
        assertTrue(p.sendExtraCommand("cmcc_dm_set_agps_addr", b));
        got = new Bundle();
        assertTrue(p.sendExtraCommand("cmcc_dm_get_agps_addr", got));
        assertEquals("supl.example.org:7275", got.getString("slp"));
        b.putString("slp", "other:1");
        // Only slp is changed here, so it no longer agrees with addr and port, and the set is
        // expected to fail.
        assertFalse(p.sendExtraCommand("cmcc_dm_set_agps_addr", b));

        p = provider("DCM");
        b = new Bundle();
        b.putInt("agpsSetting", 2);
        b.putInt("glonassEnable", 1);
        assertTrue(p.sendExtraCommand("com.lge.extraCommand.dcm.agpsSetting", b));
        // The DCM setting both turns on the chip's GLONASS flag and writes position mode 1 and
        // MS-assisted 1 to /data/dcm_gnss.conf.
        assertEquals(1, chip(p).glonass);
        Properties dcm = new Properties();
        try (FileInputStream in = new FileInputStream("/data/dcm_gnss.conf")) {
            dcm.load(in);
        }
        assertEquals("1", dcm.getProperty("LGE_GPS_POSITION_MODE"));
        assertEquals("1", dcm.getProperty("LGE_GPS_MS_ASSISTED_ENABLE"));
        got = new Bundle();
        assertTrue(p.sendExtraCommand("com.lge.extraCommand.dcm.getAGPSProtocol", got));
        assertEquals(2, got.getInt("agpsSetting"));
    }

    @Test
    public void suplServerFromTheSim() throws Exception {
        LgeGpsLocationProvider p = provider("VDF");
        // The SIM-loaded broadcast makes the provider read this operator number and choose the
        // SUPL server for it; the idle runs the receiver.
        SystemProperties.set("gsm.sim.operator.numeric", "26202");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("supl.vodafone.com", chip(p).suplHost);
        assertEquals(7275, chip(p).suplPort);
        assertEquals(1, chip(p).tlsMode);
        assertTrue(chip(p).suplVersion2);
        // An operator pair without a specific entry falls back to the default host, with TLS off.
        p.lgeSetSlpFromSim(310, 260);
        assertEquals("supl.google.com", chip(p).suplHost);
        assertEquals(0, chip(p).tlsMode);

        Path conf = Paths.get("/etc/gps.conf");
        byte[] original = Files.readAllBytes(conf);
        // The entries are appended under keys carrying the same two numbers passed below, and the
        // original bytes are restored in finally so later tests read an unchanged gps.conf.
        Files.write(conf, "SUPL_HOST_234_15=supl.example.org\nSUPL_PORT_234_15=7280\n".getBytes(),
                StandardOpenOption.APPEND);
        try {
            p.lgeSetSlpFromSimGlobal(234, 15);
        } finally {
            Files.write(conf, original);
        }
        assertEquals("supl.example.org", chip(p).suplHost);
        assertEquals(7280, chip(p).suplPort);
    }

    @Test
    public void trackingAlertsFollowTheSettingsAndTheRingerMode() throws Exception {
        // Registering the alert file with ShadowMediaPlayer (1000 ms long, no prepare delay) lets
        // the player prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/system/media/audio/ui/GPS_Alert.ogg"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        LgeGpsLocationProvider p = provider("DCM");
        // The default vibrator is replaced with a recorder, so the test can see the start and
        // cancel calls and the volume passed.
        assertTrue(p.mGpsConst.mVolumeVibrator instanceof VolumeVibratorManager);
        List<String> vibrator = new ArrayList<>();
        p.mGpsConst.mVolumeVibrator = new IVolumeVibratorLoader() {
            public int getVibrateVolume(int type) { return 5; }
            public void vibrate(long[] pattern, int repeat, int[] volume) { vibrator.add("on " + volume[0]); }
            public void cancel() { vibrator.add("off"); }
            public int getVibrateVolume() { return 5; }
            public void setVibrateMute(boolean mute) { }
            public void setVibrateVolume(int volume) { }
            public void setVibrateVolume(int type, int volume) { }
            public void vibrate(long milliseconds, int volume) { }
        };
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // In vibrate mode, starting a session posts notification 7 and vibrates at volume 5, and
        // stopping removes the notification and cancels the vibration.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ProviderRequest request = new ProviderRequest();
        request.reportLocation = true;
        p.setRequest(request, null);
        assertNotNull(shadowOf(nm).getNotification(7));
        assertEquals(List.of("on 5"), vibrator);
        request.reportLocation = false;
        p.setRequest(request, null);
        assertNull(shadowOf(nm).getNotification(7));
        assertEquals(List.of("on 5", "off"), vibrator);

        // With front_key_gps at 0 and the ringer on normal, starting a session shows no
        // notification and plays the sound instead, and it starts asynchronously, so the test
        // waits for it.
        Settings.System.putInt(app.getContentResolver(), "front_key_gps", 0);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        request.reportLocation = true;
        p.setRequest(request, null);
        assertNull(shadowOf(nm).getNotification(7));
        await(() -> player(p) != null && shadowOf(player(p)).getState() == ShadowMediaPlayer.State.STARTED);
        MediaPlayer player = player(p);
        Settings.System.putInt(app.getContentResolver(), "front_key_gps", 1);
        request.reportLocation = false;
        // After front_key_gps goes back to 1, stopping the session is expected to leave the player
        // in the END state.
        p.setRequest(request, null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Reads the MediaPlayer that the provider's sound player holds through reflection, and wraps
     * any reflection failure in AssertionError so the await lambda can call it without checked
     * exceptions.
     */
    private static MediaPlayer player(LgeGpsLocationProvider p) {
        try {
            Field f = LgeGpsConstants.class.getDeclaredField("mGPSSoundPlayer");
            f.setAccessible(true);
            Object soundPlayer = f.get(p.mGpsConst);
            f = soundPlayer.getClass().getDeclaredField("mPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(soundPlayer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cmccCountsSessionsAndFollowsTheAgpsSetting() throws Exception {
        LgeGpsLocationProvider p = provider("CMCC");
        ProviderRequest request = new ProviderRequest();
        request.reportLocation = true;
        // Starting one session makes the session id 1 and the position mode 0, and keeps the
        // request object itself.
        p.setRequest(request, null);
        Bundle got = new Bundle();
        assertTrue(p.sendExtraCommand("lge.gps.extracmd.cmcc.get_agpssessionid", got));
        assertEquals(1, got.getInt("agps_session_id"));
        assertEquals(0, p.mPositionMode);
        assertSame(request, p.mProviderRequest);
    }

    @Test
    public void gnssLockFollowsLocationPrivacy() throws Exception {
        // With no allowed providers, a VZW provider locks GNSS; adding "gps" unlocks it, and an
        // ATT provider built while gps is allowed is not locked.
        Settings.Secure.putString(app.getContentResolver(), "location_providers_allowed", "");
        LgeGpsLocationProvider p = provider("VZW");
        await(() -> Boolean.TRUE.equals(chip(p).gnssLocked));
        Settings.Secure.putString(app.getContentResolver(), "location_providers_allowed", "gps");
        await(() -> Boolean.FALSE.equals(chip(p).gnssLocked));
        LgeGpsLocationProvider att = provider("ATT");
        await(() -> Boolean.FALSE.equals(chip(att).gnssLocked));
    }

    @Test
    public void broadcastsTurnGpsOffAndOn() throws Exception {
        // Location is turned on first, so the airplane-mode-off broadcast below has an on state to
        // return to.
        app.getSystemService(LocationManager.class).setLocationEnabledForUser(true, Process.myUserHandle());
        provider("ATT");
        app.sendBroadcast(new Intent("android.intent.action.AIRPLANE_MODE").putExtra("state", true));
        await(() -> !gpsOn());
        app.sendBroadcast(new Intent("android.intent.action.AIRPLANE_MODE").putExtra("state", false));
        await(this::gpsOn);

        LgeGpsLocationProvider lgu = provider("LGU");
        // With the reset flag set, the timeout broadcast is expected to record one RIL reset and
        // keep the default SUPL host.
        SystemProperties.set("ril.reset_progress", "1");
        app.sendBroadcast(new Intent("com.android.lge.action_at_timeout_uplus"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chip(lgu).rilResets);
        assertEquals("supl.google.com", chip(lgu).suplHost);
    }

    @Test
    public void dumpAddsTheVendorFields() throws Exception {
        StringWriter out = new StringWriter();
        provider("KT").dump(null, new PrintWriter(out), new String[0]);
        assertTrue(out.toString().contains(" mEnabled="));
        // Each vendor field is printed as " name=value" followed by a newline, after the base
        // provider's own fields such as mEnabled.
        assertTrue(out.toString().contains(" mVendorName=KT\n"));
        assertTrue(out.toString().contains(" mLgeSuplServerHost=supl.google.com\n"));
    }
}
