/*
 * Checks the vendor ringtone types of RingtoneManagerEx: their default URIs and settings, the
 * stream chosen for each type, and the lookup of a valid ringtone from the internal media table.
 * Two tests wrap the application so it names itself as the phone app, then open a ringtone through
 * getRingtoneWithStreamType. One of them feeds loud samples to the audio record shadow and expects
 * the ring volume to rise during play and return on stop. The other expects the ringtone to open
 * on a thread without a Looper. setUp resets the audio state and boots the services before each
 * test, so volumes and rows never carry over.
 */
package com.lge.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.media.AudioServiceEx;
import android.media.Ringtone;
import android.media.RingtoneEx;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lge.example.SystemServerStart;
import com.lge.provider.LGSettings;
import com.lge.stubs.ShadowAudioSystemEx;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RingtoneManagerExTest {
    /**
     * The tests expect this to equal the URI of the single row setUp inserts.
     */
    private static final Uri BEEP = Uri.withAppendedPath(
            MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
    private Application mApp;
    private AudioServiceEx mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Clears the shadow audio state and AudioManager's cached static service so this test's
        // AudioManager binds to the service booted next, not one from an earlier test.
        ShadowAudioSystemEx.reset();
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", null);
        // Kept so the smart-ringtone test can read stream volumes directly from the booted
        // service.
        mService = (AudioServiceEx) SystemServerStart.boot(mApp).get(Context.AUDIO_SERVICE);
        addRingtone("/data/tone.ogg", "Beep");
    }

    /** Adds an internal ringtone's row as the media scanner writes it. */
    private Uri addRingtone(String path, String title) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.TITLE, title);
        // The lookup tests expect rows flagged as ringtones this way to be found.
        row.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        return mApp.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
    }

    @Test
    public void eachVendorTypeHasItsDefaultUriAndSetting() {
        // Every vendor type, plus the raw value 0x200, must map its default URI back to the same
        // type, count as a default, and store and return a chosen ringtone.
        int[] types = {RingtoneManagerEx.TYPE_RINGTONE_SIM2, RingtoneManagerEx.TYPE_NOTIFICATION_SIM2,
                RingtoneManagerEx.TYPE_RINGTONE_VIDEOCALL, RingtoneManagerEx.TYPE_ALRAM_TIMER,
                RingtoneManagerEx.TYPE_RINGTONE_SIM3, RingtoneManagerEx.TYPE_NOTIFICATION_SIM3, 0x200};
        for (int type : types) {
            Uri uri = RingtoneManagerEx.getDefaultUri(type);
            assertEquals(type, RingtoneManagerEx.getDefaultType(uri));
            assertTrue(RingtoneManagerEx.isDefault(uri));
            RingtoneManagerEx.setActualDefaultRingtoneUri(mApp, type, BEEP);
            assertEquals(BEEP, RingtoneManagerEx.getActualDefaultRingtoneUri(mApp, type));
        }
        // For the SIM2 ringtone type, the setter writes the URI's string to the System setting
        // "ringtone_sim2".
        assertEquals(BEEP.toString(), Settings.System.getString(mApp.getContentResolver(),
                "ringtone_sim2"));
        assertEquals(LGSettings.DEFAULT_RINGFORME_URI, Settings.System.getUriFor("ringforme"));
        // An ordinary media URI is not a default. Type 0 has no default URI, and setting it is
        // ignored, so reading it back gives null.
        assertFalse(RingtoneManagerEx.isDefault(BEEP));
        assertNull(RingtoneManagerEx.getDefaultUri(0));
        RingtoneManagerEx.setActualDefaultRingtoneUri(mApp, 0, BEEP);
        assertNull(RingtoneManagerEx.getActualDefaultRingtoneUri(mApp, 0));
    }

    @Test
    public void streamTypeFollowsTheTypeAndAValidRingtoneIsFound() {
        // inferStreamType follows the last setType: SIM2 notification maps to the notification
        // stream, alarm to the alarm stream, and the video-call ringtone to the ring stream.
        RingtoneManagerEx manager = new RingtoneManagerEx(mApp);
        manager.setType(RingtoneManagerEx.TYPE_NOTIFICATION_SIM2);
        assertEquals(AudioManager.STREAM_NOTIFICATION, manager.inferStreamType());
        manager.setType(RingtoneManager.TYPE_ALARM);
        assertEquals(AudioManager.STREAM_ALARM, manager.inferStreamType());
        manager.setType(RingtoneManagerEx.TYPE_RINGTONE_VIDEOCALL);
        assertEquals(AudioManager.STREAM_RING, manager.inferStreamType());
        assertEquals(BEEP, RingtoneManagerEx.getValidRingtoneUri(mApp));
    }

    @Test
    public void validRingtoneIsTheFirstByTitle() {
        Uri amber = addRingtone("/data/amber.ogg", "Amber Chime");
        // Rows are ordered by title, so "Amber Chime" wins over "Beep" even though it was inserted
        // later.
        assertEquals(amber, RingtoneManagerEx.getValidRingtoneUri(mApp)); // before "Beep"
    }

    @Test
    public void ringtoneWithStreamTypeIsNullWhenItCantBeOpened() {
        // No provider serves this authority, so the ringtone cannot be opened and null is returned
        // instead of a Ringtone.
        assertNull(RingtoneManagerEx.getRingtoneWithStreamType(mApp,
                Uri.parse("content://com.example.tones/7"), AudioManager.STREAM_RING));
    }

    @Test
    public void smartRingtoneRaisesTheRingInANoisyRoomAndRestoresIt() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Behaves as mApp except that toString gives the phone app's class name.
        Context phone = new ContextWrapper(mApp) {
            @Override
            public String toString() {
                return "com.android.phone.PhoneApp";
            }
        };
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // The ring volume starts at 2, and both final asserts are measured against it.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Alternating ±3000 samples give the same loud level on every read.
                    data[offset + i] = (short) (i % 2 == 0 ? 3000 : -3000); // loud noise
                }
                return size;
            }
        });
        Uri tone = Uri.parse("android.resource://com.lge.internal/raw/ring");
        // Registers a 20000 ms clip with no preparation delay for this exact context and URI, so
        // ShadowMediaPlayer can open the ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(phone, tone),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        Ringtone ringtone = RingtoneManagerEx.getRingtoneWithStreamType(phone, tone,
                AudioManager.STREAM_RING);
        // Reads private fields by reflection: the ringtone's SmartRingtone and that object's
        // delayed volume-up handler.
        SmartRingtone smart = ReflectionHelpers.getField(ringtone, "mSmartRingtone");
        android.os.Handler volumeUp = ReflectionHelpers.getField(smart, "mDelayedVolumeUpHandler");
        // Polls up to 100 times at 50 ms, about 5 s, until message 0 is queued. The test treats
        // this as the sign that the measurement is done.
        for (int i = 0; i < 100 && !volumeUp.hasMessages(0); i++) {
            Thread.sleep(50); // the noise is measured on a thread of its own before the ring
        }
        ringtone.play();
        // Advancing the main looper by 3.5 s lets the delayed volume-up message run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(5, mService.getStreamVolume(AudioManager.STREAM_RING)); // 2 + level 3
        ringtone.stop();
        // Stopping puts back the volume that was set before play.
        assertEquals(2, mService.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void aPhoneRingtoneOpensOnAThreadWithoutALooper() throws Exception {
        Context phone = new ContextWrapper(mApp) {
            @Override
            public String toString() {
                return "com.android.phone.PhoneApp";
            }
        };
        Uri tone = Uri.parse("android.resource://com.lge.internal/raw/ring");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(phone, tone),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        // A one-element array lets the lambda pass the result back to the test thread.
        Ringtone[] ringtone = new Ringtone[1];
        // A plain Thread has no Looper. The test expects the ringtone to be created anyway.
        Thread worker = new Thread(() -> ringtone[0] = RingtoneManagerEx.getRingtoneWithStreamType(
                phone, tone, AudioManager.STREAM_RING));
        worker.start();
        // join makes the worker's write visible before the assert reads it.
        worker.join();
        assertNotNull(ringtone[0]);
    }
}
