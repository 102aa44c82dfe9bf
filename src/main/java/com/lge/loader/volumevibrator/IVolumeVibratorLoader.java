package com.lge.loader.volumevibrator;

/** The vibrator with per-type volumes, as the framework loads it at run time (see RuntimeLibraryLoader). */
public interface IVolumeVibratorLoader {
    int getVibrateVolume(int vibrateType);

    void vibrate(long[] pattern, int repeat, int[] volumeIndex);

    void cancel();
}
