/*
 * Stand-in for the host's audio hardware behind android.media.AudioSystem: under Robolectric its
 * natives answer null or 0. This shadow keeps the parameters set (key=value pairs), the forced
 * uses, the connected output devices and the streams that play, and answers from them; output
 * routing is the plain one: speaker, or the wired headset / headphone when connected (earpiece
 * for calls), the speaker when forced.
 */
package com.lge.stubs;

import android.media.AudioDeviceAttributes;
import android.media.AudioSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioSystem;

@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class ShadowAudioSystemEx extends ShadowAudioSystem {
    private static final Map<String, String> sParameters = new HashMap<String, String>();
    private static final Map<Integer, Integer> sForceUse = new HashMap<Integer, Integer>();
    private static final Set<Integer> sConnected = new HashSet<Integer>();
    private static final Set<Integer> sActiveStreams = new HashSet<Integer>();

    @Implementation
    protected static synchronized int setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                sParameters.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return AudioSystem.AUDIO_STATUS_OK;
    }

    /** Answers "key=value" for each key asked that was set, "" otherwise. */
    @Implementation
    protected static synchronized String getParameters(String keys) {
        StringBuilder answer = new StringBuilder();
        for (String key : keys.split(";")) {
            if (sParameters.containsKey(key)) {
                answer.append(answer.length() > 0 ? ";" : "").append(key).append('=')
                        .append(sParameters.get(key));
            }
        }
        return answer.toString();
    }

    @Implementation
    protected static synchronized int setForceUse(int usage, int config) {
        sForceUse.put(usage, config);
        return AudioSystem.AUDIO_STATUS_OK;
    }

    @Implementation
    protected static synchronized int getForceUse(int usage) {
        Integer config = sForceUse.get(usage);
        return config == null ? AudioSystem.FORCE_NONE : config;
    }

    @Implementation
    protected static synchronized int setDeviceConnectionState(AudioDeviceAttributes attributes,
            int state, int codecFormat) {
        if (state == AudioSystem.DEVICE_STATE_AVAILABLE) {
            sConnected.add(attributes.getInternalType());
        } else {
            sConnected.remove(attributes.getInternalType());
        }
        return AudioSystem.AUDIO_STATUS_OK;
    }

    /**
     * The address is ignored, so any device of this type counts as connected, while the real
     * AudioSystem looks a device up by its type and address together.
     */
    @Implementation
    protected static synchronized int getDeviceConnectionState(int device, String address) {
        return sConnected.contains(device) ? AudioSystem.DEVICE_STATE_AVAILABLE
                : AudioSystem.DEVICE_STATE_UNAVAILABLE;
    }

    /**
     * Returns a single device, not a bitmask that can hold several outputs for one stream as the
     * real AudioSystem can.
     */
    @Implementation
    protected static synchronized int getDevicesForStream(int stream) {
        if (stream == AudioSystem.STREAM_VOICE_CALL || stream == AudioSystem.STREAM_BLUETOOTH_SCO) {
            if (getForceUse(AudioSystem.FOR_COMMUNICATION) == AudioSystem.FORCE_SPEAKER) {
                return AudioSystem.DEVICE_OUT_SPEAKER;
            }
        } else if (getForceUse(AudioSystem.FOR_MEDIA) == AudioSystem.FORCE_SPEAKER) {
            return AudioSystem.DEVICE_OUT_SPEAKER;
        }
        if (sConnected.contains(AudioSystem.DEVICE_OUT_WIRED_HEADSET)) {
            return AudioSystem.DEVICE_OUT_WIRED_HEADSET;
        }
        if (sConnected.contains(AudioSystem.DEVICE_OUT_WIRED_HEADPHONE)) {
            return AudioSystem.DEVICE_OUT_WIRED_HEADPHONE;
        }
        return stream == AudioSystem.STREAM_VOICE_CALL ? AudioSystem.DEVICE_OUT_EARPIECE
                : AudioSystem.DEVICE_OUT_SPEAKER;
    }

    /**
     * Ignores inPastMs, so only a stream marked as playing now counts; the real AudioSystem also
     * counts a stream that stopped within the last inPastMs milliseconds.
     */
    @Implementation
    protected static synchronized boolean isStreamActive(int stream, int inPastMs) {
        return sActiveStreams.contains(stream);
    }

    /** A player starts or stops playing on a stream. */
    public static synchronized void setStreamActive(int stream, boolean active) {
        if (active) {
            sActiveStreams.add(stream);
        } else {
            sActiveStreams.remove(stream);
        }
    }

    @Resetter
    public static synchronized void reset() {
        ShadowAudioSystem.reset();
        sParameters.clear();
        sForceUse.clear();
        sConnected.clear();
        sActiveStreams.clear();
    }
}
