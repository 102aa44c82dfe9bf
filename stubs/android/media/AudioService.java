/*
 * Stand-in for the host's old (4.4-era) system-server audio service, android.media.AudioService,
 * which android-all 35 no longer holds. It is plain: per-stream volume indexes (tenths of a UI
 * step, one per output device), ringer mode, audio mode stack, safe media volume, device
 * connections, and the handler thread the project's AudioServiceEx extends. It keeps the state
 * it is given and asks AudioSystem (the stand-in host's) for routing; it drives no hardware.
 */
package android.media;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothA2dp;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.VolumePanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AudioService extends Binder {
    protected static final String TAG = "AudioService";
    private static final String AUDIO_SERVICE_DESCRIPTOR = "android.media.IAudioService";

    protected static final int SENDMSG_REPLACE = 0;
    protected static final int SENDMSG_NOOP = 1;
    protected static final int SENDMSG_QUEUE = 2;

    protected static final int MSG_PERSIST_VOLUME = 1;
    protected static final int MSG_PERSIST_RINGER_MODE = 3;
    protected static final int MSG_MEDIA_SERVER_DIED = 4;
    protected static final int MSG_SET_FORCE_USE = 8;
    protected static final int MSG_LOAD_SOUND_EFFECTS = 7;
    protected static final int MSG_REPORT_NEW_ROUTES = 12;
    protected static final int MSG_CHECK_MUSIC_ACTIVE = 14;
    protected static final int MSG_CONFIGURE_SAFE_MEDIA_VOLUME = 15;
    protected static final int MSG_CONFIGURE_SAFE_MEDIA_VOLUME_FORCED = 16;
    protected static final int MSG_PERSIST_SAFE_VOLUME_STATE = 18;

    protected static final int SAFE_MEDIA_VOLUME_DISABLED = 1;
    protected static final int SAFE_MEDIA_VOLUME_INACTIVE = 2;
    protected static final int SAFE_MEDIA_VOLUME_ACTIVE = 3;

    protected static int[] MAX_STREAM_VOLUME = {5, 7, 7, 15, 7, 7, 15, 7, 15, 15};
    protected static int[] STREAM_VOLUME_ALIAS = {0, 2, 2, 3, 4, 2, 6, 2, 2, 3};
    protected static int[] STREAM_VOLUME_ALIAS_NON_VOICE = {0, 3, 2, 3, 4, 2, 6, 3, 3, 3};
    protected static String[] STREAM_NAMES = {"STREAM_VOICE_CALL", "STREAM_SYSTEM",
            "STREAM_RING", "STREAM_MUSIC", "STREAM_ALARM", "STREAM_NOTIFICATION",
            "STREAM_BLUETOOTH_SCO", "STREAM_SYSTEM_ENFORCED", "STREAM_DTMF", "STREAM_TTS"};
    protected static final int[] STEAM_VOLUME_OPS = {AppOpsManager.OP_AUDIO_VOICE_VOLUME,
            AppOpsManager.OP_AUDIO_MEDIA_VOLUME, AppOpsManager.OP_AUDIO_RING_VOLUME,
            AppOpsManager.OP_AUDIO_MEDIA_VOLUME, AppOpsManager.OP_AUDIO_ALARM_VOLUME,
            AppOpsManager.OP_AUDIO_NOTIFICATION_VOLUME, AppOpsManager.OP_AUDIO_BLUETOOTH_VOLUME,
            AppOpsManager.OP_AUDIO_MEDIA_VOLUME, AppOpsManager.OP_AUDIO_MEDIA_VOLUME,
            AppOpsManager.OP_AUDIO_MEDIA_VOLUME, AppOpsManager.OP_AUDIO_MEDIA_VOLUME,
            AppOpsManager.OP_AUDIO_MEDIA_VOLUME};

    protected static List<String> SOUND_EFFECT_FILES = new ArrayList<String>();
    protected static int[][] SOUND_EFFECT_FILES_MAP = new int[AudioManager.NUM_SOUND_EFFECTS][2];

    protected final Context mContext;
    protected final ContentResolver mContentResolver;
    protected final AppOpsManager mAppOps;
    protected final boolean mVoiceCapable;
    protected final boolean mHasVibrator;
    protected KeyguardManager mKeyguardManager;
    protected AudioSystemThread mAudioSystemThread;
    protected AudioHandler mAudioHandler;
    protected VolumePanel mVolumePanel;
    protected MediaFocusControl mMediaFocusControl;
    protected int[] mStreamVolumeAlias;
    protected volatile VolumeStreamState[] mStreamStates;
    protected int mMode = AudioSystem.MODE_NORMAL;
    protected int mRingerMode;
    protected int mRingerModeAffectedStreams;
    protected int mMuteAffectedStreams;
    protected int mPrevVolDirection = AudioManager.ADJUST_SAME;
    protected int mVolumeControlStream = -1;
    protected final ArrayList<SetModeDeathHandler> mSetModeDeathHandlers =
            new ArrayList<SetModeDeathHandler>();
    protected final HashMap<Integer, String> mConnectedDevices = new HashMap<Integer, String>();
    protected Boolean mCameraSoundForced = Boolean.FALSE;
    protected final AudioRoutesInfo mCurAudioRoutes = new AudioRoutesInfo();
    protected boolean mUseFixedVolume;
    protected Integer mSafeMediaVolumeState = SAFE_MEDIA_VOLUME_DISABLED;
    protected int mSafeMediaVolumeIndex;
    protected int mMcc;
    protected StreamVolumeCommand mPendingVolumeCommand;
    protected BluetoothA2dp mA2dp;
    protected final Object mA2dpAvrcpLock = new Object();
    protected boolean mAvrcpAbsVolSupported;
    private boolean mBluetoothA2dpEnabled = true;
    private boolean mMasterMute;
    private static final int MAX_MASTER_VOLUME = 100;
    private int mMasterVolume = MAX_MASTER_VOLUME;
    private final Object mSettingsLock = new Object();

    public AudioService(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
        mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        mVoiceCapable = context.getResources().getBoolean(
                com.android.internal.R.bool.config_voice_capable);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mHasVibrator = vibrator != null && vibrator.hasVibrator();
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        createAudioSystemThread();
        mContentResolver.registerContentObserver(Settings.System.getUriFor(
                Settings.System.MODE_RINGER_STREAMS_AFFECTED), false,
                new ContentObserver(mAudioHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        if (updateRingerModeAffectedStreams()) {
                            setRingerModeInt(getRingerMode(), false);
                        }
                    }
                });
        updateStreamVolumeAlias(false);
        readPersistedSettings();
        createStreamStates();
        setRingerModeInt(mRingerMode, false);

        mVolumePanel = new VolumePanel(context, this);
        mMediaFocusControl = new MediaFocusControl(mAudioHandler.getLooper(), mContext,
                mVolumePanel, this);
    }

    /** The boot step: loads the sound effects and configures safe media volume. */
    public void systemReady() {
        sendMsg(mAudioHandler, MSG_LOAD_SOUND_EFFECTS, SENDMSG_QUEUE, 0, 0, null, 0);
        sendMsg(mAudioHandler, MSG_CONFIGURE_SAFE_MEDIA_VOLUME_FORCED, SENDMSG_REPLACE, 0, 0,
                null, 0);
    }

    protected void createAudioSystemThread() {
        mAudioSystemThread = new AudioSystemThread();
        mAudioSystemThread.start();
        waitForAudioHandlerCreation();
    }

    protected void waitForAudioHandlerCreation() {
        synchronized (this) {
            while (mAudioHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted while waiting on volume handler.");
                }
            }
        }
    }

    private void createStreamStates() {
        int numStreamTypes = MAX_STREAM_VOLUME.length;
        VolumeStreamState[] streams = new VolumeStreamState[numStreamTypes];
        for (int i = 0; i < numStreamTypes; i++) {
            streams[i] = new VolumeStreamState(
                    "volume_" + STREAM_NAMES[mStreamVolumeAlias[i]].substring(7).toLowerCase(), i);
        }
        mStreamStates = streams; // set whole: the settings observer reads it on the audio thread
    }

    /**
     * updateVolumes is ignored here and only the alias table is chosen; the Android service also
     * aliases DTMF to the voice-call stream during a call and, when updateVolumes is true,
     * reapplies the volumes and the ringer mode.
     */
    protected void updateStreamVolumeAlias(boolean updateVolumes) {
        mStreamVolumeAlias = (mVoiceCapable ? STREAM_VOLUME_ALIAS : STREAM_VOLUME_ALIAS_NON_VOICE)
                .clone();
    }

    protected void readPersistedSettings() {
        synchronized (mSettingsLock) {
            int ringerMode = Settings.Global.getInt(mContentResolver, Settings.Global.MODE_RINGER,
                    AudioManager.RINGER_MODE_NORMAL);
            if (!AudioManager.isValidRingerMode(ringerMode)) {
                ringerMode = AudioManager.RINGER_MODE_NORMAL;
            }
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE && !mHasVibrator) {
                ringerMode = AudioManager.RINGER_MODE_SILENT;
            }
            mRingerMode = ringerMode;
            updateRingerModeAffectedStreams();
            mMuteAffectedStreams = Settings.System.getIntForUser(mContentResolver,
                    Settings.System.MUTE_STREAMS_AFFECTED,
                    (1 << AudioSystem.STREAM_MUSIC) | (1 << AudioSystem.STREAM_RING)
                            | (1 << AudioSystem.STREAM_SYSTEM),
                    UserHandle.USER_CURRENT);
        }
    }

    protected void loadTouchSoundAssets() {
        SOUND_EFFECT_FILES.clear();
        SOUND_EFFECT_FILES.add("Effect_Tick.ogg");
        SOUND_EFFECT_FILES.add("KeypressStandard.ogg");
        for (int[] row : SOUND_EFFECT_FILES_MAP) {
            row[0] = row == SOUND_EFFECT_FILES_MAP[0] ? 0 : 1;
            row[1] = -1;
        }
    }

    /**
     * Plays nothing, even for a valid effect, and only logs one that is out of range; the Android
     * service queues the effect to its handler, which plays it.
     */
    public void playSoundEffectVolume(int effectType, float volume) {
        if (effectType < 0 || effectType >= SOUND_EFFECT_FILES_MAP.length) {
            Log.w(TAG, "AudioService effectType value " + effectType + " out of range");
        }
    }

    /**
     * The host's AudioManager of SDK 35 asks the "audio" binder in the 35 protocol; of it, this
     * old service answers the calls the project's callers use: the devices of a stream, the
     * stream the volume keys are forced to, and the window policy's volume step and SCO and
     * speakerphone checks.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case IAudioService.Stub.TRANSACTION_getDeviceMaskForStream:
                data.enforceInterface(AUDIO_SERVICE_DESCRIPTOR);
                int devices = AudioSystem.getDevicesForStream(data.readInt());
                reply.writeNoException();
                reply.writeInt(devices);
                return true;
            case IAudioService.Stub.TRANSACTION_forceVolumeControlStream:
                data.enforceInterface(AUDIO_SERVICE_DESCRIPTOR);
                forceVolumeControlStream(data.readInt(), data.readStrongBinder());
                reply.writeNoException();
                return true;
            case IAudioService.Stub.TRANSACTION_adjustStreamVolume:
                data.enforceInterface(AUDIO_SERVICE_DESCRIPTOR);
                adjustStreamVolume(data.readInt(), data.readInt(), data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            case IAudioService.Stub.TRANSACTION_isBluetoothScoOn:
                data.enforceInterface(AUDIO_SERVICE_DESCRIPTOR);
                reply.writeNoException();
                reply.writeBoolean(isBluetoothScoOn());
                return true;
            case IAudioService.Stub.TRANSACTION_isSpeakerphoneOn:
                data.enforceInterface(AUDIO_SERVICE_DESCRIPTOR);
                reply.writeNoException();
                reply.writeBoolean(isSpeakerphoneOn());
                return true;
            // Codes other than these five fall to Binder's own onTransact, which answers only the
            // base binder transactions; the Android service, an IAudioService.Stub, answers every
            // IAudioService call.
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    // --- helpers

    protected static void sendMsg(Handler handler, int msg, int existingMsgPolicy, int arg1,
            int arg2, Object obj, int delay) {
        if (existingMsgPolicy == SENDMSG_REPLACE) {
            handler.removeMessages(msg);
        } else if (existingMsgPolicy == SENDMSG_NOOP && handler.hasMessages(msg)) {
            return;
        }
        handler.sendMessageDelayed(handler.obtainMessage(msg, arg1, arg2, obj), delay);
    }

    protected void ensureValidStreamType(int streamType) {
        if (streamType < 0 || streamType >= mStreamStates.length) {
            throw new IllegalArgumentException("Bad stream type " + streamType);
        }
    }

    protected int rescaleIndex(int index, int srcStream, int dstStream) {
        int srcMax = mStreamStates[srcStream].getMaxIndex();
        return (index * mStreamStates[dstStream].getMaxIndex() + srcMax / 2) / srcMax;
    }

    protected int getDeviceForStream(int stream) {
        return AudioSystem.getDevicesForStream(stream);
    }

    protected boolean checkAudioSettingsPermission(String method) {
        if (Binder.getCallingUid() == Process.myUid() || mContext.checkCallingOrSelfPermission(
                android.Manifest.permission.MODIFY_AUDIO_SETTINGS)
                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Log.w(TAG, "Audio Settings Permission Denial: " + method + " from pid="
                + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid());
        return false;
    }

    protected void sendBroadcastToAll(Intent intent) {
        final long ident = Binder.clearCallingIdentity();
        try {
            mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    // --- volumes

    public void adjustSuggestedStreamVolume(int direction, int suggestedStreamType, int flags,
            String callingPackage) {
        int streamType = mVolumeControlStream != -1 ? mVolumeControlStream
                : getActiveStreamType(suggestedStreamType);
        if (streamType == -200) {
            return; // remote playback: its volume is not kept here
        }
        if ((flags & AudioManager.FLAG_PLAY_SOUND) != 0 && streamType != AudioSystem.STREAM_RING) {
            flags &= ~AudioManager.FLAG_PLAY_SOUND;
        }
        adjustStreamVolume(streamType, direction, flags, callingPackage);
    }

    public void adjustStreamVolume(int streamType, int direction, int flags,
            String callingPackage) {
        ensureValidStreamType(streamType);
        int streamTypeAlias = mStreamVolumeAlias[streamType];
        VolumeStreamState streamState = mStreamStates[streamTypeAlias];
        final int device = getDeviceForStream(streamTypeAlias);
        int aliasIndex = streamState.getIndex(device);
        int step = rescaleIndex(10, streamType, streamTypeAlias);
        if (mAppOps.noteOp(STEAM_VOLUME_OPS[streamTypeAlias], Binder.getCallingUid(),
                callingPackage) != AppOpsManager.MODE_ALLOWED) {
            return;
        }
        synchronized (mSafeMediaVolumeState) {
            mPendingVolumeCommand = null;
        }
        boolean adjustVolume = true;
        if ((flags & AudioManager.FLAG_ALLOW_RINGER_MODES) != 0
                || streamTypeAlias == getMasterStreamType()) {
            if (getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                flags &= ~AudioManager.FLAG_VIBRATE;
            }
            adjustVolume = checkForRingerModeChange(aliasIndex, direction, step);
        }
        int oldIndex = mStreamStates[streamType].getIndex(device);
        if (adjustVolume && direction != AudioManager.ADJUST_SAME) {
            if (direction == AudioManager.ADJUST_RAISE
                    && !checkSafeMediaVolume(streamTypeAlias, aliasIndex + step, device)) {
                mVolumePanel.postDisplaySafeVolumeWarning(flags);
            } else if (streamState.adjustIndex(direction * step, device)) {
                sendMsg(mAudioHandler, MSG_PERSIST_VOLUME, SENDMSG_QUEUE, device, 0, streamState,
                        0);
            }
        }
        sendVolumeUpdate(streamType, oldIndex, mStreamStates[streamType].getIndex(device), flags);
    }

    public void setStreamVolume(int streamType, int index, int flags, String callingPackage) {
        ensureValidStreamType(streamType);
        int device = getDeviceForStream(streamType);
        int oldIndex = mStreamStates[streamType].getIndex(device);
        index = rescaleIndex(index * 10, streamType, mStreamVolumeAlias[streamType]);
        onSetStreamVolume(streamType, index, flags, device);
        sendVolumeUpdate(streamType, oldIndex, mStreamStates[streamType].getIndex(device), flags);
    }

    protected void onSetStreamVolume(int streamType, int index, int flags, int device) {
        setStreamVolumeInt(mStreamVolumeAlias[streamType], index, device, false);
    }

    protected void setStreamVolumeInt(int streamType, int index, int device, boolean force) {
        VolumeStreamState streamState = mStreamStates[streamType];
        if (streamState.setIndex(index, device) || force) {
            sendMsg(mAudioHandler, MSG_PERSIST_VOLUME, SENDMSG_QUEUE, device, 0, streamState, 0);
        }
    }

    protected void sendVolumeUpdate(int streamType, int oldIndex, int index, int flags) {
        mVolumePanel.postVolumeChanged(streamType, flags);
        Intent intent = new Intent(AudioManager.VOLUME_CHANGED_ACTION);
        intent.putExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, streamType);
        intent.putExtra(AudioManager.EXTRA_VOLUME_STREAM_VALUE, (index + 5) / 10);
        intent.putExtra(AudioManager.EXTRA_PREV_VOLUME_STREAM_VALUE, (oldIndex + 5) / 10);
        sendBroadcastToAll(intent);
    }

    public int getStreamVolume(int streamType) {
        ensureValidStreamType(streamType);
        if (mStreamStates[streamType].mMuted) {
            return 0;
        }
        return (mStreamStates[streamType].getIndex(getDeviceForStream(streamType)) + 5) / 10;
    }

    public int getStreamMaxVolume(int streamType) {
        ensureValidStreamType(streamType);
        return (mStreamStates[streamType].getMaxIndex() + 5) / 10;
    }

    public int getLastAudibleStreamVolume(int streamType) {
        ensureValidStreamType(streamType);
        return (mStreamStates[streamType].getIndex(getDeviceForStream(streamType)) + 5) / 10;
    }

    public boolean isStreamMute(int streamType) {
        return mStreamStates[streamType].mMuted;
    }

    public int getMasterStreamType() {
        return mVoiceCapable ? AudioSystem.STREAM_RING : AudioSystem.STREAM_NOTIFICATION;
    }

    public int getMasterVolume() {
        return mMasterMute ? 0 : mMasterVolume;
    }

    public int getMasterMaxVolume() {
        return MAX_MASTER_VOLUME;
    }

    /**
     * Only clamps the level to 0..100 and stores it, ignoring flags; the Android service also
     * passes the level to AudioSystem and announces the change.
     */
    public void setMasterVolume(int volume, int flags) {
        mMasterVolume = Math.max(0, Math.min(volume, MAX_MASTER_VOLUME));
    }

    public int getRemoteStreamVolume() {
        return mMediaFocusControl.getRemoteStreamVolume();
    }

    public int getRemoteStreamMaxVolume() {
        return mMediaFocusControl.getRemoteStreamMaxVolume();
    }

    public void setRemoteStreamVolume(int index) {
        mMediaFocusControl.setRemoteStreamVolume(index);
    }

    /**
     * Only records the state, ignoring flags and cb; the Android service sets the master mute in
     * AudioSystem and announces the change.
     */
    public void setMasterMute(boolean state, int flags, IBinder cb) {
        mMasterMute = state;
    }

    public boolean isMasterMute() {
        return mMasterMute;
    }

    public int getActiveStreamType(int suggestedStreamType) {
        if (isInCommunication()) {
            return AudioSystem.getForceUse(AudioSystem.FOR_COMMUNICATION) == AudioSystem.FORCE_BT_SCO
                    ? AudioSystem.STREAM_BLUETOOTH_SCO : AudioSystem.STREAM_VOICE_CALL;
        }
        if (suggestedStreamType == AudioManager.USE_DEFAULT_STREAM_TYPE) {
            return isAfMusicActiveRecently(0) ? AudioSystem.STREAM_MUSIC : getMasterStreamType();
        }
        return suggestedStreamType;
    }

    protected boolean isAfMusicActiveRecently(int delayMs) {
        return AudioSystem.isStreamActive(AudioSystem.STREAM_MUSIC, delayMs)
                || AudioSystem.isStreamActiveRemotely(AudioSystem.STREAM_MUSIC, delayMs);
    }

    // --- ringer mode

    public int getRingerMode() {
        synchronized (mSettingsLock) {
            return mRingerMode;
        }
    }

    public void setRingerMode(int ringerMode) {
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE && !mHasVibrator) {
            ringerMode = AudioManager.RINGER_MODE_SILENT;
        }
        if (ringerMode != getRingerMode()) {
            setRingerModeInt(ringerMode, true);
            Intent broadcast = new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION);
            broadcast.putExtra(AudioManager.EXTRA_RINGER_MODE, ringerMode);
            sendBroadcastToAll(broadcast);
        }
    }

    protected void setRingerModeInt(int ringerMode, boolean persist) {
        synchronized (mSettingsLock) {
            mRingerMode = ringerMode;
        }
        if (mStreamStates != null) {
            for (int streamType = 0; streamType < mStreamStates.length; streamType++) {
                mStreamStates[streamType].mMuted = isStreamAffectedByRingerMode(streamType)
                        && ringerMode != AudioManager.RINGER_MODE_NORMAL;
            }
        }
        if (persist) {
            sendMsg(mAudioHandler, MSG_PERSIST_RINGER_MODE, SENDMSG_REPLACE, 0, 0, null, 0);
        }
    }

    /**
     * Always lets the adjustment through and never changes ringer mode; the Android service can
     * switch between normal, vibrate and silent when the volume is lowered to the bottom or raised
     * from vibrate or silent, and then returns false so the index stays put.
     */
    protected boolean checkForRingerModeChange(int oldIndex, int direction, int step) {
        return true;
    }

    boolean updateRingerModeAffectedStreams() {
        int affected = Settings.System.getIntForUser(mContentResolver,
                Settings.System.MODE_RINGER_STREAMS_AFFECTED,
                (1 << AudioSystem.STREAM_RING) | (1 << AudioSystem.STREAM_NOTIFICATION)
                        | (1 << AudioSystem.STREAM_SYSTEM)
                        | (1 << AudioSystem.STREAM_SYSTEM_ENFORCED),
                UserHandle.USER_CURRENT);
        boolean changed = affected != mRingerModeAffectedStreams;
        mRingerModeAffectedStreams = affected;
        return changed;
    }

    public boolean isStreamAffectedByRingerMode(int streamType) {
        return (mRingerModeAffectedStreams & (1 << streamType)) != 0;
    }

    /**
     * cb is ignored, so the forced stream lasts until the next call; the Android service links to
     * cb and clears the forced stream when that binder dies.
     */
    public void forceVolumeControlStream(int streamType, IBinder cb) {
        mVolumeControlStream = streamType;
    }

    // --- mode

    public void setMode(int mode, IBinder cb) {
        synchronized (mSetModeDeathHandlers) {
            setModeInt(mode, cb, Binder.getCallingPid());
        }
    }

    /**
     * Only records the mode: cb and pid are ignored, no SetModeDeathHandler is kept and 0 is
     * always returned; the Android service keeps a stack of mode clients, sets the phone state in
     * AudioSystem and returns a pid of the new mode owner.
     */
    protected int setModeInt(int mode, IBinder cb, int pid) {
        mMode = mode;
        return 0;
    }

    public int getMode() {
        return mMode;
    }

    protected boolean isInCommunication() {
        return mMode == AudioManager.MODE_IN_CALL || mMode == AudioManager.MODE_IN_COMMUNICATION;
    }

    // --- routes and devices

    public boolean isBluetoothA2dpOn() {
        return mBluetoothA2dpEnabled;
    }

    protected void setBluetoothA2dpOnInt(boolean on) {
        mBluetoothA2dpEnabled = on;
        AudioSystem.setForceUse(AudioSystem.FOR_MEDIA,
                on ? AudioSystem.FORCE_NONE : AudioSystem.FORCE_NO_BT_A2DP);
    }

    public boolean isBluetoothScoOn() {
        return AudioSystem.getForceUse(AudioSystem.FOR_COMMUNICATION) == AudioSystem.FORCE_BT_SCO;
    }

    public boolean isSpeakerphoneOn() {
        return AudioSystem.getForceUse(AudioSystem.FOR_COMMUNICATION) == AudioSystem.FORCE_SPEAKER;
    }

    public void setWiredDeviceConnectionState(int device, int state, String name) {
        onSetWiredDeviceConnectionState(device, state, name);
    }

    protected void onSetWiredDeviceConnectionState(int device, int state, String name) {
        synchronized (mConnectedDevices) {
            handleDeviceConnection(state == 1, device, "");
            sendDeviceConnectionIntent(device, state, name);
        }
    }

    protected boolean handleDeviceConnection(boolean connected, int device, String params) {
        synchronized (mConnectedDevices) {
            boolean isConnected = mConnectedDevices.containsKey(device);
            if (isConnected == connected) {
                return false;
            }
            AudioSystem.setDeviceConnectionState(new AudioDeviceAttributes(device, params),
                    connected ? AudioSystem.DEVICE_STATE_AVAILABLE
                            : AudioSystem.DEVICE_STATE_UNAVAILABLE,
                    AudioSystem.AUDIO_FORMAT_DEFAULT);
            if (connected) {
                mConnectedDevices.put(device, params);
            } else {
                mConnectedDevices.remove(device);
            }
            return true;
        }
    }

    protected void sendDeviceConnectionIntent(int device, int state, String name) {
        if (device != AudioSystem.DEVICE_OUT_WIRED_HEADSET
                && device != AudioSystem.DEVICE_OUT_WIRED_HEADPHONE) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.putExtra("state", state);
        intent.putExtra("name", name);
        intent.putExtra("microphone", device == AudioSystem.DEVICE_OUT_WIRED_HEADSET ? 1 : 0);
        sendBroadcastToAll(intent);
    }

    // --- safe media volume

    protected boolean checkSafeMediaVolume(int streamType, int index, int device) {
        synchronized (mSafeMediaVolumeState) {
            return !(mSafeMediaVolumeState == SAFE_MEDIA_VOLUME_ACTIVE
                    && mStreamVolumeAlias[streamType] == AudioSystem.STREAM_MUSIC
                    && (device & (AudioSystem.DEVICE_OUT_WIRED_HEADSET
                            | AudioSystem.DEVICE_OUT_WIRED_HEADPHONE)) != 0
                    && index > mSafeMediaVolumeIndex);
        }
    }

    protected void enforceSafeMediaVolume() {
        VolumeStreamState streamState = mStreamStates[AudioSystem.STREAM_MUSIC];
        for (int device : new int[] {AudioSystem.DEVICE_OUT_WIRED_HEADSET,
                AudioSystem.DEVICE_OUT_WIRED_HEADPHONE}) {
            if (streamState.getIndex(device) > mSafeMediaVolumeIndex) {
                streamState.setIndex(mSafeMediaVolumeIndex, device);
            }
        }
    }

    public void disableSafeMediaVolume() {
        synchronized (mSafeMediaVolumeState) {
            mSafeMediaVolumeState = SAFE_MEDIA_VOLUME_INACTIVE;
            if (mPendingVolumeCommand != null) {
                onSetStreamVolume(mPendingVolumeCommand.mStreamType, mPendingVolumeCommand.mIndex,
                        mPendingVolumeCommand.mFlags, mPendingVolumeCommand.mDevice);
                mPendingVolumeCommand = null;
            }
        }
    }

    /**
     * Empty here, so the safe-volume state stays as set (DISABLED at start) and the forced message
     * from systemReady changes nothing; the Android service reads the safe-volume config, sets the
     * limit index and may make the state ACTIVE.
     */
    protected void onConfigureSafeVolume(boolean force) {
    }

    // --- inner classes

    protected class AudioSystemThread extends Thread {
        protected AudioSystemThread() {
            super("AudioService");
        }

        @Override
        public void run() {
            Looper.prepare();
            synchronized (AudioService.this) {
                mAudioHandler = new AudioHandler();
                AudioService.this.notify();
            }
            Looper.loop();
        }
    }

    protected class AudioHandler extends Handler {
        protected AudioHandler() {
            super();
        }

        protected void persistVolume(VolumeStreamState streamState, int device) {
            Settings.System.putIntForUser(mContentResolver, streamState.mVolumeIndexSettingName
                    + "_" + device, (streamState.getIndex(device) + 5) / 10,
                    UserHandle.USER_CURRENT);
        }

        protected void persistRingerMode(int ringerMode) {
            Settings.Global.putInt(mContentResolver, Settings.Global.MODE_RINGER, ringerMode);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PERSIST_VOLUME:
                    persistVolume((VolumeStreamState) msg.obj, msg.arg1);
                    break;
                case MSG_LOAD_SOUND_EFFECTS:
                    loadTouchSoundAssets();
                    break;
                case MSG_PERSIST_RINGER_MODE:
                    persistRingerMode(getRingerMode());
                    break;
                case MSG_SET_FORCE_USE:
                    AudioSystem.setForceUse(msg.arg1, msg.arg2);
                    break;
                case MSG_CONFIGURE_SAFE_MEDIA_VOLUME:
                case MSG_CONFIGURE_SAFE_MEDIA_VOLUME_FORCED:
                    onConfigureSafeVolume(msg.what == MSG_CONFIGURE_SAFE_MEDIA_VOLUME_FORCED);
                    break;
                case MSG_PERSIST_SAFE_VOLUME_STATE:
                    Settings.Global.putInt(mContentResolver, "audio_safe_volume_state", msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    public class VolumeStreamState {
        public final int mStreamType;
        protected final String mVolumeIndexSettingName;
        private final int mIndexMax;
        private final ConcurrentHashMap<Integer, Integer> mIndex =
                new ConcurrentHashMap<Integer, Integer>();
        boolean mMuted;

        VolumeStreamState(String settingName, int streamType) {
            mVolumeIndexSettingName = settingName;
            mStreamType = streamType;
            mIndexMax = MAX_STREAM_VOLUME[streamType] * 10;
        }

        public synchronized int getIndex(int device) {
            Integer index = mIndex.get(device);
            if (index == null) {
                int steps = AudioSystem.DEFAULT_STREAM_VOLUME.length > mStreamType
                        ? AudioSystem.DEFAULT_STREAM_VOLUME[mStreamType] : MAX_STREAM_VOLUME[mStreamType];
                return Math.min(steps * 10, mIndexMax);
            }
            return index;
        }

        public synchronized boolean setIndex(int index, int device) {
            index = Math.max(0, Math.min(index, mIndexMax));
            int oldIndex = getIndex(device);
            mIndex.put(device, index);
            return oldIndex != index;
        }

        public boolean adjustIndex(int deltaIndex, int device) {
            return setIndex(getIndex(device) + deltaIndex, device);
        }

        public int getMaxIndex() {
            return mIndexMax;
        }
    }

    protected class SetModeDeathHandler implements IBinder.DeathRecipient {
        private final IBinder mCb;
        private final int mPid;
        private int mMode = AudioSystem.MODE_NORMAL;

        public SetModeDeathHandler(IBinder cb, int pid) {
            mCb = cb;
            mPid = pid;
        }

        @Override
        public void binderDied() {
            synchronized (mSetModeDeathHandlers) {
                mSetModeDeathHandlers.remove(this);
                setModeInt(AudioSystem.MODE_NORMAL, mCb, mPid);
            }
        }

        public int getPid() {
            return mPid;
        }

        public void setMode(int mode) {
            mMode = mode;
        }

        public int getMode() {
            return mMode;
        }

        public IBinder getBinder() {
            return mCb;
        }
    }

    protected class StreamVolumeCommand {
        public final int mStreamType;
        public final int mIndex;
        public final int mFlags;
        public final int mDevice;

        StreamVolumeCommand(int streamType, int index, int flags, int device) {
            mStreamType = streamType;
            mIndex = index;
            mFlags = flags;
            mDevice = device;
        }
    }
}
