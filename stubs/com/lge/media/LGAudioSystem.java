/*
 * Stand-in for the vendor audio hardware's system calls (com.lge.media.LGAudioSystem), which
 * this machine can't have. It is plain: it keeps what it is given (mono/balance, ringer mode,
 * record hooking, the play condition of each stream) and reports the record state, when the
 * hardware's recorder changes it, through the callback registered with it.
 */
package com.lge.media;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class LGAudioSystem {
    public interface RecordStateCallback {
        void onRecordStateCb(int state);
    }

    private static RecordStateCallback sRecordStateCallback;
    private static int sMablEnable;
    private static int sMablThreshold;
    private static int sMablTimer;
    private static int sRingerMode;
    private static FileInputStream sRecordHook;
    private static final Set<Integer> sBlockedStreams = new HashSet<Integer>();

    public static void setRecordStateCallback(RecordStateCallback cb) {
        sRecordStateCallback = cb;
    }

    /**
     * Registers the record state callback with the hardware (again after a media server restart);
     * here the callback set with setRecordStateCallback is always registered.
     */
    public static void setAudioRecordCallback() {
    }

    /** The hardware's recorder reports a new record state. */
    public static void onRecordStateChanged(int state) {
        RecordStateCallback cb = sRecordStateCallback;
        if (cb != null) {
            cb.onRecordStateCb(state);
        }
    }

    public static int setMABLEnable(int level) {
        sMablEnable = level;
        return 0;
    }

    public static int setMABLControl(int threshold, int timer) {
        sMablThreshold = threshold;
        sMablTimer = timer;
        return 0;
    }

    public static int getMABLEnable() {
        return sMablEnable;
    }

    public static int[] getMABLControl() {
        return new int[] {sMablThreshold, sMablTimer};
    }

    public static int setRingerMode(int ringerMode) {
        sRingerMode = ringerMode;
        return 0;
    }

    public static int getRingerMode() {
        return sRingerMode;
    }

    /**
     * enable 1 opens the hooked record stream (bufNum buffers of bufSize bytes) and returns its
     * descriptor; enable 0 closes it and returns null.
     */
    public static synchronized FileDescriptor setRecordHookingEnabled(int enable, int bufNum,
            int bufSize) {
        try {
            if (sRecordHook != null) {
                sRecordHook.close();
                sRecordHook = null;
            }
            if (enable == 1 && bufNum > 0 && bufSize > 0) {
                File hook = File.createTempFile("record_hook", ".pcm");
                hook.deleteOnExit();
                sRecordHook = new FileInputStream(hook);
                return sRecordHook.getFD();
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** The hardware may refuse playback on a stream (for example while it is taken by a call). */
    public static boolean checkPlayCondition(int streamType) {
        synchronized (sBlockedStreams) {
            return !sBlockedStreams.contains(streamType);
        }
    }

    public static void setPlayCondition(int streamType, boolean allowed) {
        synchronized (sBlockedStreams) {
            if (allowed) {
                sBlockedStreams.remove(streamType);
            } else {
                sBlockedStreams.add(streamType);
            }
        }
    }
}
