/*
 * Boots the system services under Robolectric, seeds the internal audio collection and the shadow
 * media player, then checks how RingtoneEx chooses a data source, plays, falls back and builds
 * titles. setUp runs before every test. It clears AudioManager's cached service, boots the
 * services and inserts two audio rows. It also gives a two-second MediaInfo to each file path and
 * URI that a test later hands to a player, so the shadow player can prepare those sources. Tests
 * reach the ringtone's player through the private mLocalPlayer field, so a swapped player, as
 * after an error, is only seen by calling player() again.
 */
package android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lge.example.SystemServerStart;
import com.lge.media.LGAudioSystem;
import com.lge.media.RingtoneManagerEx;
import com.lge.provider.LGSettings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RingtoneExTest {
    /**
     * A raw resource URI; the first test shows that a resource ringtone plays this URI directly
     * instead of a default file.
     */
    private static final Uri RESOURCE = Uri.parse("android.resource://com.lge.internal/raw/ring");
    /**
     * Expected to point at the Beep row, the first row that setUp inserts, whose data is
     * /data/tone.ogg.
     */
    private static final Uri BEEP = Uri.withAppendedPath(
            MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
    /**
     * A directory path; once it exists, a RING-stream ringtone with an unknown URI uses it as its
     * source instead of the default ringtones file.
     */
    private static final String USER_RINGTONES = "/data/local/media/audio/ringtones/";
    private Application mApp;
    private AudioServiceEx mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Drops AudioManager's cached service so that queries reach the AudioServiceEx booted for
        // this test, not one kept from an earlier test.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", null);
        // The service is kept so a test can change a stream's volume without going through
        // AudioManager.
        mService = (AudioServiceEx) SystemServerStart.boot(mApp).get(Context.AUDIO_SERVICE);
        addTone("/data/tone.ogg", "Beep", 1); // BEEP
        // Classic lies at the default ringtones path and is not a notification; its title is
        // expected for a RING-stream ringtone whose URI is unknown.
        addTone(RingtoneEx.DEFAULT_RINGTONES_FILEPATH, "Classic", 0);
        for (String path : new String[] {RingtoneEx.DEFAULT_RINGTONES_FILEPATH,
                RingtoneEx.DEFAULT_ALARMS_FILEPATH, RingtoneEx.DEFAULT_NOTIFICATIONS_FILEPATH,
                USER_RINGTONES}) {
            // Each default file and the user directory get a 2000 ms duration, so a player that
            // falls back to any of them can still prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        for (Uri uri : new Uri[] {RESOURCE, BEEP, LGSettings.DEFAULT_NOTIFICATION_SIM2_URI,
                Settings.System.DEFAULT_RINGTONE_URI}) {
            // The same duration goes to the URIs that players read directly, including the two
            // default-setting URIs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, uri),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
    }

    /** A row of the internal audio collection, as the media scanner writes it. */
    private void addTone(String data, String title, int isNotification) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, data);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.MIME_TYPE, "application/ogg");
        // Both rows are flagged as ringtones, and only the isNotification argument differs, given
        // as 1 or 0.
        row.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        row.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
        mApp.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
    }

    /**
     * Reads the private player field; call it again after any event that may replace the player.
     */
    private static MediaPlayer player(Ringtone ringtone) {
        return ReflectionHelpers.getField(ringtone, "mLocalPlayer");
    }

    @Test
    public void playsAResourceRingtoneOnItsStream() {
        // For a resource URI on the alarm stream, the player's source is the URI itself,
        // play(true) turns on looping, and setVolume and the completion listener act on that same
        // player.
        RingtoneEx ringtone = (RingtoneEx) RingtoneManagerEx.getRingtoneWithStreamType(mApp,
                RESOURCE, AudioManager.STREAM_ALARM);
        MediaPlayer player = player(ringtone);
        assertEquals(DataSource.toDataSource(mApp, RESOURCE), shadowOf(player).getDataSource());
        assertEquals(AudioManager.STREAM_ALARM, ringtone.getStreamType());
        ringtone.play(true);
        assertTrue(ringtone.isPlaying());
        assertTrue(player.isLooping());
        ringtone.setVolume(0.5f);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
        boolean[] completed = new boolean[1];
        ringtone.setOnCompletionListener(mp -> completed[0] = true);
        shadowOf(player).invokeCompletionListener();
        assertTrue(completed[0]);
        ringtone.stop();
        assertFalse(ringtone.isPlaying());
    }

    @Test
    public void theAudioHardwareMayRefusePlayback() {
        Ringtone ringtone = RingtoneManagerEx.getRingtoneWithStreamType(mApp, RESOURCE,
                AudioManager.STREAM_ALARM);
        // The play condition is static, so the finally block restores it; otherwise the alarm
        // stream would stay refused in later tests.
        LGAudioSystem.setPlayCondition(AudioManager.STREAM_ALARM, false);
        try {
            ringtone.play();
            assertFalse(ringtone.isPlaying());
        } finally {
            LGAudioSystem.setPlayCondition(AudioManager.STREAM_ALARM, true);
        }
    }

    @Test
    public void aRingtonePlaysOnlyAtAVolumeThatTheAudioServiceHolds() {
        Ringtone notification = RingtoneManagerEx.getRingtoneWithStreamType(mApp, RESOURCE,
                AudioManager.STREAM_NOTIFICATION);
        notification.play();
        assertTrue(notification.isPlaying());
        // The notification ringtone played at its untouched volume, while ring volume 0, set
        // through the service, keeps a new RING-stream ringtone from starting.
        mService.setStreamVolume(AudioManager.STREAM_RING, 0, 0, "p");
        Ringtone ring = RingtoneManagerEx.getRingtoneWithStreamType(mApp, RESOURCE,
                AudioManager.STREAM_RING);
        ring.play();
        assertFalse(ring.isPlaying());
    }

    @Test
    public void aSim2DefaultPlaysTheToneSetForIt() throws Exception {
        // Creates the file that the Beep row names, so the SIM2 setting points at a tone that
        // exists.
        new File("/data/tone.ogg").createNewFile();
        RingtoneManagerEx.setActualDefaultRingtoneUri(mApp,
                RingtoneManagerEx.TYPE_NOTIFICATION_SIM2, BEEP);
        Ringtone sim2 = RingtoneManagerEx.getRingtoneWithStreamType(mApp,
                LGSettings.DEFAULT_NOTIFICATION_SIM2_URI, AudioManager.STREAM_NOTIFICATION);
        // The player keeps the SIM2 default URI as its source, not the BEEP URI stored in the
        // setting.
        assertEquals(DataSource.toDataSource(mApp, LGSettings.DEFAULT_NOTIFICATION_SIM2_URI),
                shadowOf(player(sim2)).getDataSource());
    }

    @Test
    public void aPlayerErrorFallsBackToTheDefaultToneOnce() {
        Ringtone ringtone = RingtoneManagerEx.getRingtoneWithStreamType(mApp, RESOURCE,
                AudioManager.STREAM_ALARM);
        ringtone.play();
        // The first error swaps in a new player on the stream's default file, the alarms path for
        // STREAM_ALARM, and playback continues; a second error on that fallback leaves the same
        // player in place.
        shadowOf(player(ringtone)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        MediaPlayer fallback = player(ringtone);
        assertEquals(DataSource.toDataSource(RingtoneEx.DEFAULT_ALARMS_FILEPATH),
                shadowOf(fallback).getDataSource());
        assertTrue(ringtone.isPlaying());
        shadowOf(fallback).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(fallback == player(ringtone));
    }

    @Test
    public void aMediaRingtonePlaysItselfAndOthersTheDefaultFileOfTheStream() throws Exception {
        new File("/data/tone.ogg").createNewFile();
        Ringtone media = RingtoneManagerEx.getRingtoneWithStreamType(mApp, BEEP,
                AudioManager.STREAM_RING);
        assertEquals(DataSource.toDataSource(mApp, BEEP), shadowOf(player(media)).getDataSource());

        // A content URI outside the media store: for STREAM_RING it falls back to the default
        // ringtones file, then to USER_RINGTONES once that directory has been created.
        Uri other = Uri.parse("content://com.example.tones/7");
        Ringtone ring = RingtoneManagerEx.getRingtoneWithStreamType(mApp, other,
                AudioManager.STREAM_RING);
        assertEquals(DataSource.toDataSource(RingtoneEx.DEFAULT_RINGTONES_FILEPATH),
                shadowOf(player(ring)).getDataSource());
        assertTrue(new File(USER_RINGTONES).mkdirs());
        ring = RingtoneManagerEx.getRingtoneWithStreamType(mApp, other, AudioManager.STREAM_RING);
        assertEquals(DataSource.toDataSource(USER_RINGTONES),
                shadowOf(player(ring)).getDataSource());
        // Removes the directory so tests that run later see the default-file fallback again.
        new File(USER_RINGTONES).delete();
    }

    @Test
    public void titlesOfMediaDefaultAndUnknownRingtones() {
        // A media URI is titled from the TITLE column of its row.
        assertEquals("Beep", new RingtoneEx(mApp, false).getTitle(mApp, BEEP, true));
        RingtoneManagerEx.setActualDefaultRingtoneUri(mApp,
                RingtoneManagerEx.TYPE_NOTIFICATION_SIM2, BEEP);
        Ringtone sim2 = RingtoneManagerEx.getRingtoneWithStreamType(mApp,
                LGSettings.DEFAULT_NOTIFICATION_SIM2_URI, AudioManager.STREAM_NOTIFICATION);
        // A default URI is titled with a format string that wraps the title of the tone it
        // currently resolves to.
        assertEquals(mApp.getString(com.lge.internal.R.string.notification_default_with_actual,
                "Beep"), sim2.getTitle(mApp));
        RingtoneManagerEx.setActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_RINGTONE, BEEP);
        // The same format resource serves both the ringtone default and the unknown URI below; the
        // unknown URI resolves to the Classic row at the default ringtones path.
        assertEquals(mApp.getString(17040464, "Beep"), RingtoneManagerEx.getRingtoneWithStreamType(
                mApp, Settings.System.DEFAULT_RINGTONE_URI, AudioManager.STREAM_RING)
                .getTitle(mApp));
        Ringtone unknown = RingtoneManagerEx.getRingtoneWithStreamType(mApp,
                Uri.parse("content://com.example.tones/7"), AudioManager.STREAM_RING);
        assertEquals(mApp.getString(17040464, "Classic"), unknown.getTitle(mApp));
    }
}
