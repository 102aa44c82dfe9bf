package com.lge.loader.volumevibrator;

/** What VolumeVibratorManager offers to those that load it. */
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
