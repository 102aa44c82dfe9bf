/*
 * Stand-in for the vendor's volume vibrator service ("volumevibrator") and its motor, which are
 * not part of this project. It keeps the vibrate volumes (global and per type), the packages that
 * muted vibration, and the vibration last started: its pattern, magnitudes, repeat, owner token
 * and whether it still runs. A muted caller's vibration is not started.
 */
package com.lge.stubs;

import android.os.IBinder;

import com.lge.systemservice.core.IVolumeVibratorManager;

import java.util.HashMap;
import java.util.Map;

public class VolumeVibratorService extends IVolumeVibratorManager.Stub {
    public long[] pattern;
    public int[] magnitudes;
    public int repeat;
    public boolean vibrating;
    private IBinder mOwner;
    private int mVolume;
    private final int[] mTypeVolumes = new int[3];
    private final Map<IBinder, String> mMuted = new HashMap<IBinder, String>();

    public VolumeVibratorService(int defaultVolume) {
        mVolume = defaultVolume;
        java.util.Arrays.fill(mTypeVolumes, defaultVolume);
    }

    public synchronized void cancelVibrate(IBinder token) {
        if (token == mOwner) {
            vibrating = false;
        }
    }

    public synchronized int getVibrateVolume() {
        return mVolume;
    }

    public synchronized int getVibrateVolumeType(int vibrateType) {
        return mTypeVolumes[vibrateType];
    }

    public synchronized void setVibrateMute(boolean mute, String pkgName, IBinder token) {
        if (mute) {
            mMuted.put(token, pkgName);
            cancelVibrate(token);
        } else {
            mMuted.remove(token);
        }
    }

    public synchronized boolean isMuted(String pkgName) {
        return mMuted.containsValue(pkgName);
    }

    public synchronized void setVibrateVolume(int volume) {
        mVolume = volume;
    }

    public synchronized void setVibrateVolumeType(int vibrateType, int volume) {
        mTypeVolumes[vibrateType] = volume;
    }

    public void vibrate(long milliseconds, int magnitude, IBinder token) {
        vibratePattern(new long[] {0, milliseconds}, -1, new int[] {0, magnitude}, token);
    }

    public synchronized void vibratePattern(long[] pattern, int repeat, int[] magnitude, IBinder token) {
        if (mMuted.containsKey(token)) {
            return;
        }
        this.pattern = pattern;
        this.repeat = repeat;
        this.magnitudes = magnitude;
        mOwner = token;
        vibrating = true;
    }
}
