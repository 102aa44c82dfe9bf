/*
 * Stand-in for the host's AudioManager binding: volumes and the ringer mode are asked of and set
 * on the audio service registered as "audio" (the project's AudioServiceEx, when the start has
 * registered it), as they would be through its binder on a device; the wired headset and music
 * playback are asked of the audio hardware (AudioSystem), as the AudioManager of the 4.4 era does.
 */
package com.lge.stubs;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioService;
import android.media.AudioSystem;
import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(value = AudioManager.class, isInAndroidSdk = false)
public class ShadowAudioManagerEx extends ShadowAudioManager {

    private static AudioService audioService() {
        IBinder binder = ServiceManager.getService(Context.AUDIO_SERVICE);
        return binder instanceof AudioService ? (AudioService) binder : null;
    }

    @Implementation
    protected int getStreamVolume(int streamType) {
        AudioService service = audioService();
        return service != null ? service.getStreamVolume(streamType) : super.getStreamVolume(streamType);
    }

    @Implementation
    protected void setStreamVolume(int streamType, int index, int flags) {
        AudioService service = audioService();
        if (service != null) {
            service.setStreamVolume(streamType, index, flags,
                    RuntimeEnvironment.getApplication().getOpPackageName());
        } else {
            super.setStreamVolume(streamType, index, flags);
        }
    }

    @Implementation
    protected int getRingerMode() {
        AudioService service = audioService();
        return service != null ? service.getRingerMode() : super.getRingerMode();
    }

    @Implementation
    protected void setRingerMode(int ringerMode) {
        AudioService service = audioService();
        if (service != null) {
            service.setRingerMode(ringerMode);
        } else {
            super.setRingerMode(ringerMode);
        }
    }

    @Implementation
    protected boolean isWiredHeadsetOn() {
        return AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADSET, "")
                != AudioSystem.DEVICE_STATE_UNAVAILABLE
                || AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADPHONE, "")
                != AudioSystem.DEVICE_STATE_UNAVAILABLE;
    }

    @Implementation
    protected boolean isMusicActive() {
        return AudioSystem.isStreamActive(AudioSystem.STREAM_MUSIC, 0);
    }
}
