/*
 * With the sound-exception property set, checks three things: the ring stream is left out of the
 * ringer-mode affected streams; vibrate mode reports ring volume 0 and muted; normal mode brings
 * back the earlier ring level.
 */
package android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemProperties;

import com.lge.example.SystemServerStart;
import com.lge.media.LGAudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceExSoundExceptionTest {

    @Test
    public void soundExceptionModeKeepsTheRingLevelAndReportsItMuted() {
        // Set before the boot, so the service that the boot creates sees it.
        SystemProperties.set("ro.lge.audio_soundexception", "true");
        AudioServiceEx service = (AudioServiceEx) SystemServerStart.boot(
                RuntimeEnvironment.getApplication()).get(Context.AUDIO_SERVICE);
        assertEquals(0, service.mRingerModeAffectedStreams & (1 << AudioManager.STREAM_RING));
        int ring = service.getStreamVolume(AudioManager.STREAM_RING);
        service.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Writing index 0 while in vibrate must not lose the level that normal mode restores
        // below.
        service.setStreamVolumeInt(AudioManager.STREAM_RING, 0, AudioSystem.DEVICE_OUT_SPEAKER,
                false);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, LGAudioSystem.getRingerMode());
        assertEquals(0, service.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(service.isStreamMute(AudioManager.STREAM_RING));
        service.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(ring, service.getStreamVolume(AudioManager.STREAM_RING));
        // Drains the messages the mode changes left on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
