package com.lge.loader.volumevibrator;

/**
 * The volume vibrator as the loader hands it out: vibrations at volume indexes (0..7) and the
 * global and per-type vibrate volumes.
 */
public interface IVolumeVibratorLoader {

    void cancel();

    int getVibrateVolume();

    int getVibrateVolume(int vibrateType);

    void setVibrateMute(boolean mute);

    void setVibrateVolume(int volume);

    void setVibrateVolume(int vibrateType, int volume);

    void vibrate(long milliseconds, int volumeIndex);

    void vibrate(long[] pattern, int repeat, int[] volumeIndex);
}
