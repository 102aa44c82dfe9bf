package com.lge.systemservice.core;

/** The "volumevibrator" service that VolumeVibratorManager talks to. */
interface IVolumeVibratorManager {
    void cancelVibrate(IBinder token);
    int getVibrateVolume();
    int getVibrateVolumeType(int vibrateType);
    void setVibrateMute(boolean mute, String pkgName, IBinder token);
    void setVibrateVolume(int volume);
    void setVibrateVolumeType(int vibrateType, int volume);
    void vibrate(long milliseconds, int magnitude, IBinder token);
    void vibratePattern(in long[] pattern, int repeat, in int[] magnitudes, IBinder token);
}
