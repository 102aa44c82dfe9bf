/*
 * Extends the base audio service with device-specific volume, ringer and routing behaviour. It
 * installs its own per-stream tables, audio handler thread, volume panel and focus control, then
 * adds checks to volume calls: a fixed mirror-link speaker, quiet mode, a turn-off-all-sounds
 * notice, keyguard and TTY rules, and a headphone safe-volume toast. Headset, cover, locale, boot,
 * user-switch and Bluetooth-name broadcasts update shared flags and audio parameters that those
 * checks read. Work that must run on the audio thread goes through AudioHandlerEx messages,
 * including toasts, record-callback setup and recovery after the media server dies. A
 * sound-exception property makes the ring stream read as muted and blocks zero ring writes while
 * the ringer is not normal.
 */
package android.media;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.VolumePanelEx;

import com.lge.config.ConfigBuildFlags;
import com.lge.internal.R;
import com.lge.media.LGAudioSystem;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class AudioServiceEx extends AudioService implements IAudioServiceEx {
    /**
     * Maximum user-visible steps per stream, indexed by stream type; the twelve entries follow
     * STREAM_NAMES_Ex, so index 10 is FM and 11 is DMB. Entry 0 (voice call) is overwritten from a
     * system property on every updateStreamVolumeAlias call, and on the first call the whole array
     * replaces the base MAX_STREAM_VOLUME.
     */
    private static int[] MAX_STREAM_VOLUME_Ex = {5, 7, 7, 15, 7, 7, 15, 7, 15, 15, 15, 15};
    /**
     * Which stream's volume each stream shares, installed as STREAM_VOLUME_ALIAS; DTMF (index 8)
     * follows the ring stream, and TTS, FM and DMB follow music.
     */
    private static int[] STREAM_VOLUME_ALIAS_Ex = {0, 1, 2, 3, 4, 5, 6, 2, 2, 3, 3, 3};
    /**
     * Alias table installed as STREAM_VOLUME_ALIAS_NON_VOICE; it differs from the table above only
     * at entry 8, where DTMF follows music instead of ring.
     */
    private static int[] STREAM_VOLUME_ALIAS_NON_VOICE_Ex = {0, 1, 2, 3, 4, 5, 6, 2, 3, 3, 3, 3};
    /**
     * Printable names for each stream index; the order must match the three tables above.
     */
    private static String[] STREAM_NAMES_Ex = {"STREAM_VOICE_CALL", "STREAM_SYSTEM", "STREAM_RING", "STREAM_MUSIC",
            "STREAM_ALARM", "STREAM_NOTIFICATION", "STREAM_BLUETOOTH_SCO", "STREAM_SYSTEM_ENFORCED", "STREAM_DTMF",
            "STREAM_TTS", "STREAM_FM", "STREAM_DMB"};

    /**
     * Values carried in arg1 of MSG_SHOW_VOLUME_INFO; onShowVolumeInfo uses them to choose which
     * toast to show.
     */
    private static final int FLAG_TOAST_VOL_DOWN = 1;
    private static final int FLAG_TOAST_VOL_UP = 2;
    private static final int FLAG_TOAST_VOL_TTY_MODE = 3;
    private static final int FLAG_TOAST_ALL_VOLUME_MUTE = 4;
    /**
     * Shorter look-back window, in milliseconds, that getActiveStreamType uses while TalkBack is
     * enabled.
     */
    private static final int TALKBACK_OVERRIDE_DELAY_MS = 500;

    /**
     * Last record state reported by the native callback. It is static, so every instance shares
     * it, and the callback broadcasts only when a new value differs from it.
     */
    private static int mRecordState = 0;

    static {
        try {
            // Load the class ahead of use.
            Class.forName("android.media.AudioManagerEx");
        } catch (Exception e) {
            Log.e(TAG, "Exception e : " + e);
        }
    }
    /**
     * Used only from the constructor to call persistRingerMode; the handler that actually
     * processes messages is the one AudioSystemThreadEx stores in mAudioHandler.
     */
    private final AudioHandlerEx mAudioHandlerEx = new AudioHandlerEx();
    /**
     * May be null; each rotation-watcher call checks for that first.
     */
    private final IWindowManager mWindowManager = IWindowManager.Stub.asInterface(ServiceManager
            .getService(Context.WINDOW_SERVICE));
    /**
     * User that tablet mode broadcasts are sent to; 0 until ACTION_USER_SWITCHED arrives.
     */
    private int mCurrentUserId;
    /**
     * Called by the window manager when rotation changes; stores the new rotation and forwards it
     * to the audio system as a rotation parameter.
     */
    private final IRotationWatcher mRotationWatcher = new IRotationWatcher.Stub() {
        @Override
        public void onRotationChanged(int rotation) {
            Log.v(TAG, "onRotationChanged(): " + mLastRotation + "->" + rotation);
            mLastRotation = rotation;
            sendRotationParameter();
        }
    };
    /**
     * Rotation as reported by the window manager, 0 to 3; sendRotationParameter maps it to
     * degrees.
     */
    private int mLastRotation;
    /**
     * True while mRotationWatcher is registered. Registration is only attempted on tablet builds.
     */
    private boolean mWatchingRotation;
    private final int ROTATION_0 = 0;
    private final int ROTATION_90 = 1;
    private final int ROTATION_180 = 2;
    private final int ROTATION_270 = 3;
    /**
     * When true, each volume raise in adjustSuggestedStreamVolume flips the mirror-link parameter;
     * it starts false.
     */
    boolean MirroLinkTestKey = false;
    /**
     * Guards the one-time replacement of the base tables in updateStreamVolumeAlias.
     */
    private boolean mInited = false;
    /**
     * Read from a system property in the constructor; setModeInt sends mode broadcasts only when
     * this contains "sw".
     */
    private String mIsSWIrRC = "";
    /**
     * Turns the headphone safe-volume toasts and the warning dismissal on or off; read from a
     * resource in the constructor.
     */
    private Boolean mLgSafeMediaVolumeEnabled;

    /**
     * Voice-call volume, in user steps, that a wired headset connection lowers the call volume to.
     * It comes from ro.config.vc_call_vol_default and falls back to the platform's default
     * voice-call volume.
     */
    private int mSafeVoiceVolumeIndex;
    /**
     * The panel and focus control are replaced before anything else, because later methods cast
     * them to their Ex types. mSafeMediaVolumeIndex is stored in tenths: a configured index of 10
     * becomes 100, which matches the index scale of the volume states.
     */
    public AudioServiceEx(Context context) {
        super(context);
        // Replaces the base map with one sized by AudioManagerEx.NUM_SOUND_EFFECTS;
        // loadTouchSoundAssets writes rows 10 and 11 of it.
        SOUND_EFFECT_FILES_MAP = new int[AudioManagerEx.NUM_SOUND_EFFECTS][2];
        // Registers the callback that turns native record-state changes into broadcasts. The
        // media-server-died path later calls LGAudioSystem.setAudioRecordCallback through
        // MSG_SET_RECORDCALLBACK.
        LGAudioSystem.setRecordStateCallback(mLGAudioSystemCallback);
        mIsSWIrRC = SystemProperties.get("ro.lge.irrc.type");

        mVolumePanel = new VolumePanelEx(context, this);
        mMediaFocusControl = new MediaFocusControlEx(mAudioHandler.getLooper(),
                mContext, mVolumePanel, this);
        mSafeMediaVolumeIndex = mContext.getResources().getInteger(
                R.integer.config_safe_media_volume_index) * 10;
        mLgSafeMediaVolumeEnabled = mContext.getResources().getBoolean(
                com.lge.internal.R.bool.config_lg_safe_media_volume_enabled);

        mSafeVoiceVolumeIndex = SystemProperties.getInt("ro.config.vc_call_vol_default",
                AudioSystem.DEFAULT_STREAM_VOLUME[AudioSystem.STREAM_VOICE_CALL]);

        Log.d(TAG, "mLgSafeMediaVolumeEnabled : " + mLgSafeMediaVolumeEnabled);
        Log.d(TAG, "mSafeMediaVolumeState : " + mSafeMediaVolumeState);
        Log.d(TAG, "mSafeMediaVolumeIndex : " + mSafeMediaVolumeIndex);

        // Pushes the persisted mono audio and balance settings to the audio system; the same call
        // is repeated after a media server restart.
        readPersistedMABL();
        // This flag gates the ring-stream special cases in updateRingerModeAffectedStreams,
        // setRingerModeInt, setStreamVolumeInt, getStreamVolume, isStreamMute and
        // getLastAudibleStreamVolume.
        mIsSoundException = SystemProperties.getBoolean("ro.lge.audio_soundexception", false);
        if (updateRingerModeAffectedStreams()) { // the base constructor computed them without the flag
            // Reapplies the current ringer mode without persisting it, so that the recomputed
            // affected-streams mask takes effect.
            setRingerModeInt(getRingerMode(), false);
        }

        // A single receiver handles all of these actions. mCurrentUserId starts at 0 and changes
        // only when ACTION_USER_SWITCHED arrives.
        IntentFilter intentFilter = new IntentFilter(
                "com.lge.android.intent.action.ACCESSORY_COVER_EVENT"); // For
        // QuickCover
        intentFilter.addAction(
                Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(
                Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction("com.lge.mirrorlink.audio.started");
        intentFilter.addAction("com.lge.mirrorlink.audio.stopped");
        mCurrentUserId = 0;
        intentFilter.addAction(Intent.ACTION_USER_SWITCHED);
        intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);

        context.registerReceiver(mReceiver, intentFilter);

        // Rotation is tracked only on tablet builds. watchRotation returns the current rotation,
        // which seeds mLastRotation. If registration fails, mWatchingRotation stays false, and the
        // media-server-died path then skips re-registering.
        if ("tablet".equals(SystemProperties.get("ro.build.characteristics")) && !mWatchingRotation
                && mWindowManager != null) {
            try {
                mLastRotation = mWindowManager.watchRotation(mRotationWatcher, Display.DEFAULT_DISPLAY);
                Log.d(TAG, "mLastRotation=" + mLastRotation);
                mWatchingRotation = true;
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception when adding rotation watcher");
            }
        }
        // Goes through the overridden persistRingerMode, so the ringer mode is also written to
        // persist.sys.sound_enable.
        mAudioHandlerEx.persistRingerMode(getRingerMode());
    }

    /**
     * Checks by substring whether the turn-off-all-sounds accessibility service appears in the
     * enabled services setting; a null setting counts as off. The result is cached in
     * mIsAllSoundOff, which setStreamVolume and adjustSuggestedStreamVolume read without
     * refreshing.
     */
    private boolean isAllSoundOff() {
        boolean allSoundOff = false;

        String enabledServicesSetting = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting != null) {
            allSoundOff = enabledServicesSetting
                    .contains("com.android.settingsaccessibility/com.android.settingsaccessibility.turnoffallsounds.TurnOffAllSoundsService");
        }
        mIsAllSoundOff = allSoundOff;
        Log.d(TAG, "All Sound Off : " + mIsAllSoundOff);
        return allSoundOff;
    }

    // True if a wired headset or headphone is connected
    private boolean isSafeMediaVolumeDevices() {
        // Walks the set bits of the headset|headphone mask from lowest to highest and clears each
        // bit once tested, so the loop ends when the mask reaches zero. For a mask of 0b1100 it
        // skips bits 0 and 1, tests bit 2, then bit 3, and stops at the first one found connected.
        boolean safeMediavol = false;
        int device, i = 0, temp_source;

        for (temp_source = AudioSystem.DEVICE_OUT_WIRED_HEADSET
                | AudioSystem.DEVICE_OUT_WIRED_HEADPHONE; temp_source != 0;) {
            device = temp_source & (1 << i++);
            if (device == 0)
                continue;
            temp_source &= ~device;
            if (mConnectedDevices.containsKey(device)) {
                safeMediavol = true;
                break;
            }
        }
        return safeMediavol;
    }

    /**
     * True only when the audio system reports a virtual mirror-link device, the mode is neither
     * in-call nor communication, and the stream routes to the speaker; callers then refuse the
     * volume change. Because of the substring test, any parameter reply containing "true" counts.
     */
    private boolean isVirtualMirrorLinkDevicedConnected(int streamType) {
        String key = "isVirtualMirrorLinkDevice";
        if (AudioSystem.getParameters(key).contains("true")) {
            Log.v(TAG, "wkcp isVirtualMirrorLinkDevicedConnected... streamType > " + streamType);
            if (getMode() != AudioManager.MODE_IN_CALL
                    && getMode() != AudioManager.MODE_IN_COMMUNICATION
                    && (getDeviceForStream(streamType) == AudioManager.DEVICE_OUT_SPEAKER)) {
                Log.v(TAG, "wkcp isVirtualMirrorLinkDevicedConnected... volume fixed... ");
                return true;
            }
        }
        return false;
    }

    /**
     * Both settings default when unset, mono to 0 and balance to 31, and the values are passed to
     * the audio system unchanged.
     */
    private void readPersistedMABL() {
        int monoAudioSettingMode = Settings.System.getInt(mContentResolver, "mono_audio_settings", 0);
        int balanceChangeValue = Settings.System.getInt(mContentResolver, "balance_change_value", 31);
        Log.d(TAG, "monoAudioSettingMode:" + monoAudioSettingMode + ", balanceChangeValue:"
                + balanceChangeValue);
        LGAudioSystem.setMABLEnable(monoAudioSettingMode);
        LGAudioSystem.setMABLControl(balanceChangeValue, 62);
    }

    /**
     * Replacement audio thread whose only difference is creating an AudioHandlerEx, so the extra
     * message cases below run on the audio looper.
     */
    protected class AudioSystemThreadEx extends AudioSystemThread {
        AudioSystemThreadEx() {
            super();
        }

        @Override
        public void run() {
            // Set this thread up so the handler will work
            // on it
            Looper.prepare();

            // The handler is created and notify is called under the service monitor, so a thread
            // waiting on this object finds mAudioHandler set when it wakes.
            synchronized (AudioServiceEx.this) {
                mAudioHandler = new AudioHandlerEx();

                // Notify that the handler has been created
                AudioServiceEx.this.notify();
            }

            // Listen for volume change requests that are set by
            // VolumePanel
            Looper.loop();
        }
    }

    /**
     * Message codes added to the base handler's set; a code shared with a base message would be
     * taken over by the switch below.
     */
    private static final int MSG_SHOW_VOLUME_INFO = 29;
    private static final int MSG_SET_RECORDCALLBACK = 30;

    protected class AudioHandlerEx extends AudioHandler {
        protected AudioHandlerEx() {
            super();
        }

        /**
         * Handles the two added messages and extends two base ones; any other code falls through
         * to the base handler.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PERSIST_VOLUME:
                    Log.d(TAG, "handlemesasge: MSG_PERSIST_VOLUME");
                    persistVolume((VolumeStreamState) msg.obj, msg.arg1);
                    // The system stream volume is also mirrored to persist.sys.system_volume in
                    // rounded user steps: an index of 47 is written as (47 + 5) / 10 = 5.
                    if (((VolumeStreamState) msg.obj).mStreamType == AudioSystem.STREAM_SYSTEM) {
                        SystemProperties.set("persist.sys.system_volume",
                                Integer.toString((((VolumeStreamState) msg.obj)
                                        .getIndex(msg.arg1) + 5) / 10));
                        Log.d(TAG,
                                "persistVolume vol: "
                                        + (((VolumeStreamState) msg.obj).getIndex(msg.arg1) + 5)
                                        / 10);
                    }
                    break;
                case MSG_SHOW_VOLUME_INFO:
                    Log.i(TAG, "MSG_SHOW_VOLUME_INFO");
                    onShowVolumeInfo(msg.arg1);
                    break;
                case MSG_MEDIA_SERVER_DIED:
                    Log.e(TAG, "AudioServiceEx() handleMessage MEDIA_SERVER_DIED");
                    // The base restart handling runs first. Then the record callback is set again
                    // after 1000 ms, and the device-specific state that the new server does not
                    // have is restored.
                    super.handleMessage(msg);
                    sendMsg(mAudioHandler, MSG_SET_RECORDCALLBACK, SENDMSG_NOOP, 0, 0, null, 1000);

                    // restore mono audio / balance once the audio flinger is back
                    if (((AudioSystem.checkAudioFlinger() == AudioSystem.AUDIO_STATUS_OK)))
                        readPersistedMABL();

                    Log.i(TAG,
                            "AudioServiceEx() Reset AllSoundOff. allSoundEnable = "
                                    + mIsAllSoundOff);
                    // Uses the cached flag; it is not re-read from settings here.
                    if (mIsAllSoundOff) {
                        AudioSystem.setParameters("TurnOffAllSound=1");
                    }

                    // On tablets, the rotation watcher is registered again here and the current
                    // rotation is sent to the restarted server.
                    if ("tablet".equals(SystemProperties.get("ro.build.characteristics"))
                            && mWatchingRotation && mWindowManager != null) {
                        // The watcher is removed and then registered again; the rotation returned
                        // by the new registration replaces mLastRotation and is sent at once.
                        try {
                            mWindowManager.removeRotationWatcher(mRotationWatcher);
                            mWatchingRotation = false;
                            mLastRotation = mWindowManager.watchRotation(mRotationWatcher, Display.DEFAULT_DISPLAY);
                            mWatchingRotation = true;
                            sendRotationParameter();
                        } catch (RemoteException e) {
                            Log.e(TAG, "Remote exception when removing rotation watcher");
                        }
                    }
                    break;
                case MSG_SET_RECORDCALLBACK:
                    Log.e(TAG, "AudioServiceEx() handleMessage MSG_SET_RECORDCALLBACK");
                    LGAudioSystem.setAudioRecordCallback();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        @Override
        protected void persistRingerMode(int ringerMode) {
            super.persistRingerMode(ringerMode);
            // After the base persistence, the ringer mode is also exposed as a system property.
            SystemProperties.set(
                    "persist.sys.sound_enable",
                    Integer.toString(ringerMode));
        }
    }

    /**
     * Runs on the audio handler for MSG_SHOW_VOLUME_INFO. flag selects the case, and an unknown
     * flag does nothing.
     */
    private void onShowVolumeInfo(int flag) {
        Log.i(TAG, "onShowVolumeInfo mediavolume:" + this.getStreamVolume(AudioManager.STREAM_MUSIC) + " flag:" + flag);
        if (flag == FLAG_TOAST_VOL_DOWN) {
            // On a wired connection without SCO or speakerphone, a call volume above
            // mSafeVoiceVolumeIndex is cut down to it. This toast shows only during a call, and
            // the music toast below shows only outside one.
            if (this.getStreamVolume(AudioSystem.STREAM_VOICE_CALL) > mSafeVoiceVolumeIndex &&
                    !this.isBluetoothScoOn() && !this.isSpeakerphoneOn() && isSafeMediaVolumeDevices()) {
                Log.v(TAG, "onHeadsetVolumeScenario() set default call vol : "
                        + AudioSystem.DEFAULT_STREAM_VOLUME[AudioSystem.STREAM_VOICE_CALL]);
                this.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mSafeVoiceVolumeIndex, 0,
                        mContext.getPackageName());
                if (this.getMode() == AudioManager.MODE_IN_CALL) {
                    ((VolumePanelEx) mVolumePanel)
                            .safeMediaVolumeToast(com.lge.internal.R.string.sp_audio_earjack_vol_down_automatically_toast_NORMAL);
                }

            }

            // getStreamVolume returns user steps, so the safe index is first converted from tenths
            // with rounding: 100 becomes (100 + 5) / 10 = 10, and a music volume of 12 is then set
            // to 10.
            if (this.getStreamVolume(AudioSystem.STREAM_MUSIC) > (mSafeMediaVolumeIndex + 5) / 10) {
                this.setStreamVolume(AudioSystem.STREAM_MUSIC, (mSafeMediaVolumeIndex + 5) / 10, 0,
                        mContext.getPackageName());
                if (this.getMode() != AudioManager.MODE_IN_CALL) {
                    ((VolumePanelEx) mVolumePanel)
                            .safeMediaVolumeToast(com.lge.internal.R.string.sp_audio_earjack_vol_down_automatically_toast_NORMAL);
                }
            }
        } else if (flag == FLAG_TOAST_VOL_UP) {
            // Raising past the safe level only shows a warning; the volume stays where it was set.
            if (this.getMode() != AudioManager.MODE_IN_CALL) {
                ((VolumePanelEx) mVolumePanel)
                        .safeMediaVolumeToast(com.lge.internal.R.string.sp_audio_vol_up_warning_toast_NORMAL);
            }
        } else if (flag == FLAG_TOAST_VOL_TTY_MODE) {
            ((VolumePanelEx) mVolumePanel)
                    .safeMediaVolumeToast(com.lge.internal.R.string.sp_audio_vol_tty_mode_warning_toast_NORMAL);
        } else if (flag == FLAG_TOAST_ALL_VOLUME_MUTE) {
            ((VolumePanelEx) mVolumePanel)
                    .safeMediaVolumeToast(com.lge.internal.R.string.accessibility_turn_off_all_sounds_noti_description_3);
        }
    }

    /**
     * Rebuilds the mask of streams that ringer mode mutes, starting from the saved setting. Ring,
     * notification and system are forced in and music out; system-enforced is in unless camera
     * sound is forced; DTMF is in only when it aliases to ring; ring is dropped when
     * mIsSoundException is set. The setting is written, and true returned, only when the mask
     * changed.
     */
    boolean updateRingerModeAffectedStreams() {
        boolean changed = false;

        int ringerModeAffectedStreams = Settings.System.getIntForUser(mContentResolver,
                Settings.System.MODE_RINGER_STREAMS_AFFECTED,
                ((1 << AudioSystem.STREAM_RING) |
                        (1 << AudioSystem.STREAM_NOTIFICATION) |
                        (1 << AudioSystem.STREAM_SYSTEM) |
                        (1 << AudioSystem.STREAM_SYSTEM_ENFORCED)),
                UserHandle.USER_CURRENT);

        // ringing, notifications and system streams are always affected by
        // ringer mode
        ringerModeAffectedStreams |= (1 << AudioSystem.STREAM_RING) |
                (1 << AudioSystem.STREAM_NOTIFICATION) |
                (1 << AudioSystem.STREAM_SYSTEM);

        // music is never affected by ringer mode
        ringerModeAffectedStreams &= ~((1 << AudioSystem.STREAM_MUSIC));
        synchronized (mCameraSoundForced) {
            if (mCameraSoundForced) {
                ringerModeAffectedStreams &= ~(1 << AudioSystem.STREAM_SYSTEM_ENFORCED);
            } else {
                ringerModeAffectedStreams |= (1 << AudioSystem.STREAM_SYSTEM_ENFORCED);
            }
        }

        if (mStreamVolumeAlias[AudioSystem.STREAM_DTMF] == AudioSystem.STREAM_RING) {

            ringerModeAffectedStreams |= (1 << AudioSystem.STREAM_DTMF);
        } else {
            ringerModeAffectedStreams &= ~(1 << AudioSystem.STREAM_DTMF);
        }
        // On sound-exception devices ringer mode does not mute the ring stream; the
        // getStreamVolume, isStreamMute and setStreamVolumeInt overrides handle ring silence
        // instead.
        if (mIsSoundException)
            ringerModeAffectedStreams &= ~(1 << AudioSystem.STREAM_RING);

        if (ringerModeAffectedStreams != mRingerModeAffectedStreams) {
            /*
             * Ensure all stream types that should be affected by ringer mode
             * are in the proper state.
             */
            Settings.System.putIntForUser(mContentResolver,
                    Settings.System.MODE_RINGER_STREAMS_AFFECTED,
                    ringerModeAffectedStreams, UserHandle.USER_CURRENT);
            mRingerModeAffectedStreams = ringerModeAffectedStreams;
            changed = true;
        }
        return changed;
    }

    @Override
    protected void updateStreamVolumeAlias(boolean updateVolumes) {
        // Runs on every call, so a changed property is picked up at the next alias update. It
        // writes the shared static array, which after the first call is also MAX_STREAM_VOLUME.
        MAX_STREAM_VOLUME_Ex[0] = SystemProperties.getInt(
                "ro.config.vc_call_vol_steps", MAX_STREAM_VOLUME_Ex[0]);
        // The base static tables are replaced once, before the base class rebuilds the aliases
        // from them.
        if (!mInited) {
            mInited = true;
            MAX_STREAM_VOLUME = MAX_STREAM_VOLUME_Ex;
            STREAM_VOLUME_ALIAS = STREAM_VOLUME_ALIAS_Ex;
            STREAM_VOLUME_ALIAS_NON_VOICE = STREAM_VOLUME_ALIAS_NON_VOICE_Ex;
            STREAM_NAMES = STREAM_NAMES_Ex;
        }
        super.updateStreamVolumeAlias(updateVolumes);
    }

    @Override
    protected void createAudioSystemThread() {
        // Uses AudioSystemThreadEx so that the handler created on the audio looper is an
        // AudioHandlerEx; waitForAudioHandlerCreation runs after start so it can pair with the
        // thread's notify.
        mAudioSystemThread = new AudioSystemThreadEx();
        mAudioSystemThread.start();
        waitForAudioHandlerCreation();
    }

    /**
     * Handles a wired plug event while holding mConnectedDevices; state 0 means unplugged and any
     * other value means plugged. Unplugging a wired headset or headphone turns A2DP routing back
     * on and dismisses an active safe-volume warning. Plugging one in turns A2DP routing off,
     * queues the volume-down check for 30 ms later and schedules the music-active check for 60000
     * ms later.
     */
    protected void onSetWiredDeviceConnectionState(int device, int state, String name) {
        synchronized (mConnectedDevices) {
            if ((state == 0) && ((device == AudioManager.DEVICE_OUT_WIRED_HEADSET) ||
                    (device == AudioManager.DEVICE_OUT_WIRED_HEADPHONE))) {
                setBluetoothA2dpOnInt(true);

                if (mSafeMediaVolumeState == SAFE_MEDIA_VOLUME_ACTIVE && mLgSafeMediaVolumeEnabled) {
                    ((VolumePanelEx) mVolumePanel).postDismissSafeVolumeWarning(-1);
                }

            }
            // The headset name maps to a HeadsetState parameter: h2w gives 1, h2w_advanced 2 and
            // h2w_aux 3, and any unplug sends 0.
            if (ConfigBuildFlags.CAPP_AUDIO_HEADSET_TYPE) {
                if (name.equals("h2w")) {
                    AudioSystem.setParameters(state == 1 ? "HeadsetState=1" : "HeadsetState=0");
                } else if (name.equals("h2w_advanced")) {
                    AudioSystem.setParameters(state == 1 ? "HeadsetState=2" : "HeadsetState=0");
                } else if (name.equals("h2w_aux")) {
                    AudioSystem.setParameters(state == 1 ? "HeadsetState=3" : "HeadsetState=0");
                } else {
                    Log.e(TAG, "Unknown device name!!.");
                }
            }

            // Only USB devices pass their name to handleDeviceConnection; other devices are
            // registered with an empty name and get the connection intent below instead.
            boolean isUsb = ((device & AudioSystem.DEVICE_OUT_ALL_USB) != 0);

            handleDeviceConnection((state == 1), device, (isUsb ? name : ""));
            if (state != 0) {
                if ((device == AudioManager.DEVICE_OUT_WIRED_HEADSET) ||
                        (device == AudioManager.DEVICE_OUT_WIRED_HEADPHONE)) {
                    setBluetoothA2dpOnInt(false);
                }
                if ((device & (AudioSystem.DEVICE_OUT_WIRED_HEADSET
                        | AudioSystem.DEVICE_OUT_WIRED_HEADPHONE)) != 0) {
                    if (mLgSafeMediaVolumeEnabled) {
                        sendMsg(mAudioHandler, MSG_SHOW_VOLUME_INFO, SENDMSG_QUEUE,
                                FLAG_TOAST_VOL_DOWN, 0, null, 30);
                    }
                    sendMsg(mAudioHandler, MSG_CHECK_MUSIC_ACTIVE, SENDMSG_REPLACE, 0, 0, null, 60000);
                }
            }

            if (!isUsb) {
                sendDeviceConnectionIntent(device, state, name);
            }
        }
    }

    @Override
    protected void setRingerModeInt(int ringerMode, boolean persist) {
        // In sound-exception mode the native side is also given the resulting ringer mode.
        super.setRingerModeInt(ringerMode, persist);

        if (mIsSoundException) {
            LGAudioSystem.setRingerMode(mRingerMode);
        }
    }

    @Override
    protected void readPersistedSettings() {
        super.readPersistedSettings();

        // the FM stream is always affected by mute
        mMuteAffectedStreams |= (1 << AudioManagerEx.STREAM_FM);
    }

    /**
     * Keeps a stack of mode clients in mSetModeDeathHandlers, newest at index 0, and returns the
     * pid of the client that owns the resulting non-normal mode, or 0. The caller's earlier entry,
     * matched by pid, is removed and unlinked first, so each pid appears at most once. When the
     * audio system rejects a mode, that client is dropped and the loop retries with NORMAL, which
     * takes the mode of the next client down, until a mode succeeds or the stack is empty.
     */
    protected int setModeInt(int mode, IBinder cb, int pid) {
        int newModeOwnerPid = 0;
        if (cb == null) {
            Log.e(TAG, "setModeInt() called with null binder");
            return newModeOwnerPid;
        }
        SetModeDeathHandler hdlr = null;
        Iterator iter = mSetModeDeathHandlers.iterator();
        while (iter.hasNext()) {
            SetModeDeathHandler h = (SetModeDeathHandler) iter.next();
            if (h.getPid() == pid) {
                hdlr = h;
                iter.remove();
                hdlr.getBinder().unlinkToDeath(hdlr, 0);
                break;
            }
        }
        Log.d(TAG, "setModeInt().. mode = " + mode + ", pid = " + pid);

        int status = AudioSystem.AUDIO_STATUS_OK;

        do {
            // NORMAL pushes no entry; it takes on the mode of the top remaining client, or stays
            // NORMAL when the stack is empty.
            if (mode == AudioSystem.MODE_NORMAL) {
                // get new mode from client at top the list if any
                if (!mSetModeDeathHandlers.isEmpty()) {
                    hdlr = mSetModeDeathHandlers.get(0);
                    cb = hdlr.getBinder();
                    mode = hdlr.getMode();
                }
            } else if ((mode == AudioSystem.MODE_RINGTONE) && (mMode == AudioSystem.MODE_IN_COMMUNICATION)) {
                Log.d(TAG,
                        "setModeInt() Set ringtone mode when commnunication mode, so don't call setPhoneState.");
                mMode = mode;
            } else {
                if (hdlr == null) {
                    hdlr = new SetModeDeathHandler(cb, pid);
                }
                // Register for client death notification
                try {
                    cb.linkToDeath(hdlr, 0);
                } catch (RemoteException e) {
                    // Client has died!
                    Log.w(TAG, "setMode() could not link to " + cb + " binder death");
                }

                // Last client requesting non NORMAL mode is always
                // current
                mSetModeDeathHandlers.add(0, hdlr);
                hdlr.setMode(mode);
            }

            if (mode != mMode) {
                status = AudioSystem.setPhoneState(mode);
                if (status == AudioSystem.AUDIO_STATUS_OK) {
                    // Mode broadcasts are sent only when mIsSWIrRC contains "sw", and only for
                    // in-call, communication, ringtone, or a return to NORMAL from another mode.
                    // mMode is compared before it is updated.
                    if ((mIsSWIrRC != null)
                            && (mIsSWIrRC.contains("sw"))
                            && (mode == AudioManager.MODE_IN_CALL
                                    || mode == AudioManager.MODE_IN_COMMUNICATION
                                    || mode == AudioManager.MODE_RINGTONE || (mode == AudioSystem.MODE_NORMAL && mMode != AudioSystem.MODE_NORMAL))) {
                        sendAudioModeBroadcastIntent(mode);
                    }
                    mMode = mode;
                } else {
                    // A rejected mode removes this client. A NORMAL broadcast is sent if the
                    // current mode is not already NORMAL.
                    if (hdlr != null) {
                        mSetModeDeathHandlers.remove(hdlr);
                        cb.unlinkToDeath(hdlr, 0);
                    }
                    // force reading new top of mSetModeDeathHandlers stack
                    if (mMode != AudioSystem.MODE_NORMAL) {
                        sendAudioModeBroadcastIntent(AudioSystem.MODE_NORMAL);
                    }
                    mode = AudioSystem.MODE_NORMAL;
                }
            } else {
                status = AudioSystem.AUDIO_STATUS_OK;
            }
        } while (status != AudioSystem.AUDIO_STATUS_OK && !mSetModeDeathHandlers.isEmpty());

        // On success, the active stream's volume is reapplied on its current device, with remote
        // playback (-200) treated as music, and then the aliases are recomputed along with the
        // volumes.
        if (status == AudioSystem.AUDIO_STATUS_OK) {
            if (mode != AudioSystem.MODE_NORMAL) {
                if (!mSetModeDeathHandlers.isEmpty()) {
                    hdlr = mSetModeDeathHandlers.get(0);
                    newModeOwnerPid = hdlr.getPid();
                } else {
                    // force reset the mode client state
                    newModeOwnerPid = 0;
                    Log.e(TAG, "setMode() different from MODE_NORMAL with empty mode client stack");
                }
            }
            int streamType = getActiveStreamType(AudioManager.USE_DEFAULT_STREAM_TYPE);
            // remote playback is handled like local music playback
            if (streamType == -200) {
                streamType = AudioSystem.STREAM_MUSIC;
            }
            int device = getDeviceForStream(streamType);
            int index = mStreamStates[mStreamVolumeAlias[streamType]].getIndex(device);
            setStreamVolumeInt(mStreamVolumeAlias[streamType], index, device,
                    true);
            updateStreamVolumeAlias(true);
        } else {
            newModeOwnerPid = 0;
        }

        return newModeOwnerPid;
    }

    /**
     * The look-back window for recently active streams is 5000 ms, shortened to 500 ms while
     * TalkBack is on. FM is checked with 0 ms, so only current FM playback counts.
     */
    @Override
    public int getActiveStreamType(int suggestedStreamType) {
        int source;
        int delyMs = 5000;
        if (((VolumePanelEx) mVolumePanel).isTalkBackEnabled(mContext)) {
            delyMs = TALKBACK_OVERRIDE_DELAY_MS;
            Log.v(TAG, "getActiveStreamType: delyMs to " + TALKBACK_OVERRIDE_DELAY_MS);
        }
        // Voice-capable path: during communication the base rule applies. With no suggestion,
        // recent music, recent DMB or current FM playback wins over ring. An explicit suggestion
        // other than ring, notification or alarm is overridden only by music, DMB or FM playing at
        // this moment.
        if (mVoiceCapable) {
            if (isInCommunication()) {
                source = super.getActiveStreamType(suggestedStreamType);
            } else if (suggestedStreamType == AudioManager.USE_DEFAULT_STREAM_TYPE) {
                // only interrogate active music stream
                if (mMediaFocusControl.checkUpdateRemoteStateIfActive(AudioSystem.STREAM_MUSIC)) {
                    // remote playback
                    source = -200;
                } else if (AudioSystem.isStreamActive(AudioSystem.STREAM_MUSIC, delyMs) ||
                        AudioSystem.isStreamActive(AudioManagerEx.STREAM_DMB, delyMs) ||
                        AudioSystem.isStreamActive(AudioManagerEx.STREAM_FM, 0)) {
                    // DMB and FM count as music for volume keys.
                    source = AudioSystem.STREAM_MUSIC;
                } else {
                    source = AudioSystem.STREAM_RING;
                }
            } else if (suggestedStreamType != AudioSystem.STREAM_RING
                    && suggestedStreamType != AudioSystem.STREAM_NOTIFICATION
                    && suggestedStreamType != AudioSystem.STREAM_ALARM
                    && (AudioSystem.isStreamActive(AudioSystem.STREAM_MUSIC, 0) ||
                            AudioSystem.isStreamActive(AudioManagerEx.STREAM_DMB, 0) ||
                            AudioSystem.isStreamActive(AudioManagerEx.STREAM_FM, 0))) {
                source = AudioSystem.STREAM_MUSIC;
            } else {
                source = suggestedStreamType;
            }

        } else {
            // ASSUME non-voice capable device (tablet)
            if (isInCommunication()) {
                // Non-voice path: during communication, the forced communication route chooses
                // between SCO and voice call. Otherwise a recent notification or ring sound
                // selects notification. With no suggestion, music is chosen when it is recently or
                // currently active, remote playback gives -200, and anything else gives
                // notification.
                if (AudioSystem.getForceUse(AudioSystem.FOR_COMMUNICATION) ==
                        AudioSystem.FORCE_BT_SCO) {
                    source = AudioSystem.STREAM_BLUETOOTH_SCO;
                } else {
                    source = AudioSystem.STREAM_VOICE_CALL;
                }
            } else if (AudioSystem.isStreamActive(AudioSystem.STREAM_NOTIFICATION, delyMs)
                    || AudioSystem.isStreamActive(AudioSystem.STREAM_RING, delyMs)) {
                source = AudioSystem.STREAM_NOTIFICATION;
            } else if (suggestedStreamType == AudioManager.USE_DEFAULT_STREAM_TYPE) {
                // only interrogate active music stream
                if (isAfMusicActiveRecently(delyMs)) {
                    source = AudioSystem.STREAM_MUSIC;
                } else if (mMediaFocusControl
                        .checkUpdateRemoteStateIfActive(AudioSystem.STREAM_MUSIC)) {
                    // remote playback
                    source = -200;
                } else if (AudioSystem.isStreamActive(AudioSystem.STREAM_MUSIC, 0)) {
                    source = AudioSystem.STREAM_MUSIC;
                } else {
                    source = AudioSystem.STREAM_NOTIFICATION;
                }
            } else {
                source = suggestedStreamType;
            }
        }
        return source;
    }

    /**
     * Posts the panel update and the volume broadcast for a change from oldIndex to index, both in
     * tenths. On non-voice devices ring is reported as notification.
     */
    protected void sendVolumeUpdate(int streamType, int oldIndex, int index, int flags) {
        if (!mVoiceCapable && (streamType == AudioSystem.STREAM_RING)) {
            streamType = AudioSystem.STREAM_NOTIFICATION;
        }

        ((VolumePanelEx) mVolumePanel).postVolumeChanged(streamType, flags);

        // The volume-up warning needs safe volume not active, the feature enabled, a wired headset
        // or headphone connected and A2DP off. It fires when a music change crosses the safe index
        // upward and media is not forced to the speaker: with a safe index of 100, a change from
        // 100 to 110 warns, but 110 to 120 does not.
        if ((mSafeMediaVolumeState != SAFE_MEDIA_VOLUME_ACTIVE)
                && mLgSafeMediaVolumeEnabled
                && (mConnectedDevices.containsKey(AudioSystem.DEVICE_OUT_WIRED_HEADSET)
                || mConnectedDevices.containsKey(AudioSystem.DEVICE_OUT_WIRED_HEADPHONE))
                && !isBluetoothA2dpOn()) {
            Log.i(TAG, "stream : " + STREAM_VOLUME_ALIAS[streamType] + ", oldIndex = "
                    + oldIndex + ", newIndex = " + index + ", mSafeMediaVolumeIndex = "
                    + mSafeMediaVolumeIndex);
            if ((STREAM_VOLUME_ALIAS[streamType] == AudioSystem.STREAM_MUSIC)
                    && (oldIndex <= mSafeMediaVolumeIndex) && (index > mSafeMediaVolumeIndex)
                    && mContext.getResources().getBoolean(com.lge.internal.R.bool.config_vol_up_toast_enabled)
                    && (AudioSystem.getForceUse(AudioSystem.FOR_MEDIA) != AudioSystem.FORCE_SPEAKER)) {
                sendMsg(mAudioHandler, MSG_SHOW_VOLUME_INFO, SENDMSG_QUEUE,
                        FLAG_TOAST_VOL_UP, 0, null, 0);
            }
        }

        // Broadcast values are user steps rounded from tenths: 94 becomes (94 + 5) / 10 = 9. A
        // fixed-volume change sends no broadcast.
        if ((flags & AudioManager.FLAG_FIXED_VOLUME) == 0) {
            int oldVol = (oldIndex + 5) / 10;
            int newVol = (index + 5) / 10;

            Intent intent = new Intent(AudioManager.VOLUME_CHANGED_ACTION);
            intent.putExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, streamType);
            intent.putExtra(AudioManager.EXTRA_VOLUME_STREAM_VALUE, newVol);
            intent.putExtra(AudioManager.EXTRA_PREV_VOLUME_STREAM_VALUE, oldVol);
            sendBroadcastToAll(intent);
        }
    }

    /**
     * Writes one user-step index to the stream's alias on speaker, wired headset, wired headphone
     * and earpiece. The index is turned into tenths, rescaled from the stream's range to the
     * alias's range, and applied with force on each device.
     */
    @Override
    public void setStreamVolumeAll(int streamType, int index, int flags) {
        ensureValidStreamType(streamType);
        VolumeStreamState streamState = mStreamStates[mStreamVolumeAlias[streamType]];

        for (int i = 0; i < 4; i++) {
            int device = AudioManager.DEVICE_OUT_SPEAKER;

            if (i == 0)
                device = AudioManager.DEVICE_OUT_SPEAKER;
            else if (i == 1)
                device = AudioManager.DEVICE_OUT_WIRED_HEADSET;
            else if (i == 2)
                device = AudioManager.DEVICE_OUT_WIRED_HEADPHONE;
            else if (i == 3)
                device = AudioManager.DEVICE_OUT_EARPIECE;
            int rescaledIndex = rescaleIndex(index * 10, streamType,
                    mStreamVolumeAlias[streamType]);
            super.setStreamVolumeInt(mStreamVolumeAlias[streamType],
                    rescaledIndex, device, true);
        }
    }

    /**
     * Index 0 moves NORMAL to VIBRATE, or to SILENT without a vibrator, and leaves other modes
     * alone. Any other index sets NORMAL. FLAG_KEEP_RINGER_MODES leaves the ringer mode untouched.
     */
    @Override
    protected void onSetStreamVolume(int streamType, int index, int flags, int device) {
        // Ringer mode is considered only when the caller allows ringer changes or the stream
        // aliases to the master stream; the volume itself is set in both cases.
        if (((flags & AudioManager.FLAG_ALLOW_RINGER_MODES) != 0)
                || (mStreamVolumeAlias[streamType] == getMasterStreamType())) {
            int oldRingerMode = getRingerMode();
            int newRingerMode;
            if (index == 0) {
                // RINGER_MODE_VIBRATE or RINGER_MODE_SILENT, but only if
                // currently normal
                newRingerMode = oldRingerMode;
                if (AudioManager.RINGER_MODE_NORMAL == oldRingerMode) {
                    if (mHasVibrator) {
                        newRingerMode = AudioManager.RINGER_MODE_VIBRATE;
                    } else {
                        newRingerMode = AudioManager.RINGER_MODE_SILENT;
                    }
                }
            } else {
                newRingerMode = AudioManager.RINGER_MODE_NORMAL;
            }

            if ((flags & AudioManagerEx.FLAG_KEEP_RINGER_MODES) == 0) {
                setRingerMode(newRingerMode);
            }

        }
        // setStreamVolumeInt will call setDeviceVolume for the appropriate
        // stream
        setStreamVolumeInt(mStreamVolumeAlias[streamType], index, device, false);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // the AudioServiceEx interface is tried first, the base class always runs as well
        boolean handled = IAudioServiceEx.Stub.onTransasct(this, code, data, reply, flags);
        // Returns true when either the base class or the extended interface handled the code.
        return super.onTransact(code, data, reply, flags) || handled;
    }

    @Override
    public void adjustStreamVolume(int streamType, int direction, int flags,
            String callingPackage) {
        Log.e(TAG, "AudioServiceEx::adjustStreamVolume");
        ensureValidStreamType(streamType);
        int streamTypeAlias = mStreamVolumeAlias[streamType];
        VolumeStreamState streamState = mStreamStates[streamTypeAlias];
        int device = getDeviceForStream(streamTypeAlias);
        streamState.getIndex(device);
        int step = rescaleIndex(10, streamType, streamTypeAlias);

        // An ADJUST_SAME request carrying flag bit 0x200 marks the panel as visible for
        // checkForRingerModeChange; the adjustment itself is left to the base class.
        if (direction == AudioManager.ADJUST_SAME && (flags & 0x200) != 0)
            mIsVolumePanelVisible = true;
        super.adjustStreamVolume(streamType, direction, flags, callingPackage);
    }

    /**
     * Last media force-use this service requested. It starts at FORCE_NONE, so isSpeakerOnForMedia
     * is false until a permitted call sets it.
     */
    private int mForcedUseForMedia = AudioSystem.FORCE_NONE;

    @Override
    public void setSpeakerOnForMedia(boolean on) {
        if (!checkAudioSettingsPermission("setSpeakerphoneOn()")) {
            Log.w(TAG, "setSpeakerOnForMedia() permission denied!");
        } else {
            // The value is recorded at once, so isSpeakerOnForMedia reflects it before the queued
            // MSG_SET_FORCE_USE is handled.
            mForcedUseForMedia = on ? AudioSystem.FORCE_SPEAKER : AudioSystem.FORCE_NONE;
            sendMsg(mAudioHandler, MSG_SET_FORCE_USE, SENDMSG_QUEUE,
                    AudioSystem.FOR_MEDIA, mForcedUseForMedia, null, 0);
        }

    }

    @Override
    public boolean isSpeakerOnForMedia() {
        return mForcedUseForMedia == AudioSystem.FORCE_SPEAKER ? true : false;
    }

    /**
     * Both player queries delegate to the focus control, which the constructor creates as a
     * MediaFocusControlEx.
     */
    @Override
    public List<String> getPlayerList() {
        return ((MediaFocusControlEx) mMediaFocusControl).getPlayerList();
    }

    @Override
    public List<String> getPlayerPlayBackState() {
        return ((MediaFocusControlEx) mMediaFocusControl).getPlayerPlayBackState();
    }

    /**
     * Runs checks in order, and each can return early: fixed mirror-link speaker, quiet mode for
     * ring, a fixed-volume service, and app-op denial. Turn-off-all-sounds only queues a notice
     * and continues. The index arrives in user steps and is rescaled to tenths of the alias range
     * before the safe-volume check, which either applies it or holds it as the pending command
     * behind a warning.
     */
    public void setStreamVolume(int streamType, int index, int flags, String callingPackage) {
        if (isVirtualMirrorLinkDevicedConnected(streamType)) {
            Log.e(TAG, "Speaker volume is fixed!!!!!");
            return;
        }
        try {
            // Quiet mode blocks ring volume changes unless FLAG_KEEP_RINGER_MODES or
            // FLAG_IGNORE_QUIET_MODE_WARNING is set. A missing quiet_mode_status setting only
            // logs, and the change continues.
            if (streamType == AudioSystem.STREAM_RING &&
                    (flags & AudioManagerEx.FLAG_KEEP_RINGER_MODES) == 0 &&
                    (flags & AudioManagerEx.FLAG_IGNORE_QUIET_MODE_WARNING) == 0 &&
                    Settings.System.getInt(mContext.getContentResolver(), "quiet_mode_status") == 1) {
                ((VolumePanelEx) mVolumePanel).postDisplayQuietModeWarning();
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException - getDBQuietModeState()");
        }

        if (mUseFixedVolume) {
            return;
        }

        // Turn off all sounds: show the mute notice
        if (mIsAllSoundOff) {
            Log.d(TAG, "AudioServiceEx::setStreamVolume()..allSoundEnable = " + mIsAllSoundOff);
            // The hasMessages check stops repeated calls from stacking several mute notices.
            if (!mAudioHandler.hasMessages(MSG_SHOW_VOLUME_INFO)) {
                sendMsg(mAudioHandler, MSG_SHOW_VOLUME_INFO, SENDMSG_QUEUE,
                        FLAG_TOAST_ALL_VOLUME_MUTE, 0, null, 0);
            }
        }

        ensureValidStreamType(streamType);
        int streamTypeAlias = mStreamVolumeAlias[streamType];
        VolumeStreamState streamState = mStreamStates[streamTypeAlias];

        final int device = getDeviceForStream(streamType);

        if (mAppOps.noteOp(STEAM_VOLUME_OPS[streamTypeAlias], Binder.getCallingUid(), callingPackage)
                != AppOpsManager.MODE_ALLOWED) {
            return;
        }

        final int requestedIndex = index;
        int oldIndex;
        // reset any pending volume command
        synchronized (mSafeMediaVolumeState) {
            // A new request replaces any volume command still waiting on the safe-volume warning.
            mPendingVolumeCommand = null;

            oldIndex = streamState.getIndex(device);
            index = rescaleIndex(index * 10, streamType, streamTypeAlias);

            // The AVRCP absolute volume gets the caller's unscaled step value, and only when the
            // request did not carry FLAG_BLUETOOTH_ABS_VOLUME.
            if ((streamTypeAlias == AudioSystem.STREAM_MUSIC)
                    && AudioSystem.DEVICE_OUT_ALL_A2DP_SET.contains(device)
                    && ((flags & AudioManager.FLAG_BLUETOOTH_ABS_VOLUME) == 0)) {
                synchronized (mA2dpAvrcpLock) {
                    if (mA2dp != null && mAvrcpAbsVolSupported) {
                        mA2dp.setAvrcpAbsoluteVolume(requestedIndex);
                    }
                }
            }

            flags &= ~AudioManager.FLAG_FIXED_VOLUME;
            // no output device is configured as fixed volume
            if ((streamTypeAlias == AudioSystem.STREAM_MUSIC)
                    && ((device & 0) != 0)) {
                flags |= AudioManager.FLAG_FIXED_VOLUME;

                // Always toggle between max safe volume and 0 for fixed volume
                // devices where safe volume is enforced, and max and 0 for
                // the others.
                // This is simulated by stepping by the full allowed volume range
                if (index != 0) {
                    if (mSafeMediaVolumeState == SAFE_MEDIA_VOLUME_ACTIVE
                            && (device & (AudioSystem.DEVICE_OUT_WIRED_HEADSET
                                    | AudioSystem.DEVICE_OUT_WIRED_HEADPHONE)) != 0) {
                        index = mSafeMediaVolumeIndex;
                    } else {
                        index = streamState.getMaxIndex();
                    }
                }
            }

            // When the safe-volume check rejects the index, nothing is applied now and the pending
            // command keeps the rescaled index; sendVolumeUpdate still reports that requested
            // index.
            if (!checkSafeMediaVolume(streamTypeAlias, index, device)) {
                mVolumePanel.postDisplaySafeVolumeWarning(flags);
                mPendingVolumeCommand = new StreamVolumeCommand(streamType, index, flags, device);
            } else {
                onSetStreamVolume(streamType, index, flags, device);
                index = mStreamStates[streamType].getIndex(device);
            }
        }
        sendVolumeUpdate(streamType, oldIndex, index, flags);
    }

    @Override
    protected void setStreamVolumeInt(int streamType, int index, int device, boolean force) {
        // In sound-exception mode, zero writes to the ring stream are dropped while the ringer is
        // not normal, so the stored ring index keeps its value.
        if (mIsSoundException && mRingerMode != AudioManager.RINGER_MODE_NORMAL && index == 0
                && streamType == AudioSystem.STREAM_RING) {
            Log.w(TAG, "setStreamVolumeInt(), mRingerMode: " + mRingerMode + ", index: " + index
                    + ", streamType: " + streamType);
        } else {
            super.setStreamVolumeInt(streamType, index, device, force);
        }
    }

    /**
     * Reconfigures safe media volume when the mobile country code changes, or when forced while no
     * code has been recorded (mMcc is 0). The index is reloaded in tenths. If the resource enables
     * the feature, an inactive state stays inactive and any other state becomes active and is
     * enforced; if not, the state becomes disabled. The persisted state, DISABLED or ACTIVE, is
     * queued to the handler.
     */
    protected void onConfigureSafeVolume(boolean force) {
        int persistedState = SAFE_MEDIA_VOLUME_ACTIVE;
        synchronized (mSafeMediaVolumeState) {
            int mcc = mContext.getResources().getConfiguration().mcc;
            if ((mMcc != mcc) || ((mMcc == 0) && force)) {
                mSafeMediaVolumeIndex = mContext.getResources().getInteger(
                        R.integer.config_safe_media_volume_index) * 10;
                if (mContext.getResources().getBoolean(
                        com.lge.internal.R.bool.config_lge_safe_media_volume_enabled)) {
                    if (mSafeMediaVolumeState != SAFE_MEDIA_VOLUME_INACTIVE) {
                        mSafeMediaVolumeState = SAFE_MEDIA_VOLUME_ACTIVE;
                        enforceSafeMediaVolume();
                    }
                } else {
                    mSafeMediaVolumeState = SAFE_MEDIA_VOLUME_DISABLED;
                    persistedState = SAFE_MEDIA_VOLUME_DISABLED;
                }

                mMcc = mcc;
                sendMsg(mAudioHandler, MSG_PERSIST_SAFE_VOLUME_STATE, SENDMSG_QUEUE,
                        persistedState, 0, null, 0);
            }
        }
    }

    /**
     * Destroys the current panel, if there is one, and builds a new one from the given context;
     * the receiver calls this on locale change.
     */
    private void refreshVolumePanel(Context context) {
        if (mVolumePanel != null) {
            ((VolumePanelEx) mVolumePanel).destroyVolumePanel();
        }
        mVolumePanel = new VolumePanelEx(context, this);
    }

    /**
     * Broadcasts the audio mode. Tablet builds send it to mCurrentUserId only, and other builds
     * use a plain sendBroadcast.
     */
    private void sendAudioModeBroadcastIntent(int AudioMode) {
        Log.e(TAG, "sendAudioModeBroadcastIntent !!!!!! state = " + AudioMode);

        Intent intent = new Intent("com.lge.media.AUDIOMODE_STATE_CHANGED_ACTION");
        intent.putExtra("com.lge.media.EXTRA_AUDIOMODE_STATE", AudioMode);

        if ("tablet".equals(SystemProperties.get("ro.build.characteristics"))) {
            sendBroadcastToUser(intent);
        } else {
            mContext.sendBroadcast(intent);
        }
    }

    private void sendBroadcastToUser(Intent intent) {
        // Calling identity is cleared so the broadcast goes out as this service, and it is
        // restored in finally even if sending throws.
        final long ident = Binder.clearCallingIdentity();
        try {
            mContext.sendBroadcastAsUser(intent, new UserHandle(mCurrentUserId));
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    /**
     * Maps mLastRotation values 0 to 3 to a rotation parameter in degrees; any other value is only
     * logged and nothing is sent.
     */
    private void sendRotationParameter() {
        String parameter = null;
        switch (mLastRotation) {
            case ROTATION_0:
                parameter = "rotation=0";
                AudioSystem.setParameters(parameter);
                break;
            case ROTATION_90:
                parameter = "rotation=90";
                AudioSystem.setParameters(parameter);
                break;
            case ROTATION_180:
                parameter = "rotation=180";
                AudioSystem.setParameters(parameter);
                break;
            case ROTATION_270:
                parameter = "rotation=270";
                AudioSystem.setParameters(parameter);
                break;
            default:
                Log.e(TAG, "Unknown device rotation");
        }

    }

    private class LGAudioServiceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The cover counts as closed only when quick_view_enable is 1 and the state extra is
            // 1; every other combination clears the flag, which adjustSuggestedStreamVolume reads
            // under keyguard.
            if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                int quickcoveropen = Settings.Global.getInt(mContext.getContentResolver(),
                        "quick_view_enable", 0);

                boolean usequickcover = (quickcoveropen == 1);

                if (usequickcover) {
                    int quickCoverState = intent.getIntExtra(
                            "com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                    if (quickCoverState == 1) {
                        mIsQuickCoverClose = true;
                    } else if (quickCoverState == 0) {
                        mIsQuickCoverClose = false;
                    } else {
                        mIsQuickCoverClose = false;
                    }
                } else {
                    mIsQuickCoverClose = false;
                }
            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                refreshVolumePanel(context);

            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                // At boot, the wired state is read from the switch state file: 1 makes a wired
                // headset available, 2 a wired headphone, and any other value marks both
                // unavailable. A missing file, an empty read or a non-numeric value is only logged
                // and changes nothing.
                FileReader fr = null;

                try {
                    char[] inBuffer = new char[1024];
                    fr = new FileReader("/sys/class/switch/h2w/state");
                    int state = Integer.valueOf(new String(inBuffer, 0, fr.read(inBuffer, 0, 1024)).trim()).intValue();
                    // When headset types are enabled, the name file chooses the HeadsetState value
                    // for states 1 and 2; an unknown name sends nothing, and any other state sends
                    // 0.
                    if (ConfigBuildFlags.CAPP_AUDIO_HEADSET_TYPE) {
                        FileReader nameReader = null;
                        try {
                            char[] nameBuffer = new char[1024];
                            nameReader = new FileReader("/sys/class/switch/h2w/name");
                            String headsetName = new String(nameBuffer, 0,
                                    nameReader.read(nameBuffer, 0, 1024)).trim();
                            if ((state == 1) || (state == 2)) {
                                if (headsetName.equals("h2w")) {
                                    AudioSystem.setParameters("HeadsetState=1");
                                } else if (headsetName.equals("h2w_advanced")) {
                                    AudioSystem.setParameters("HeadsetState=2");
                                } else if (headsetName.equals("h2w_aux")) { // AUX
                                    AudioSystem.setParameters("HeadsetState=3");
                                }
                            } else {
                                AudioSystem.setParameters("HeadsetState=0");
                            }
                        } catch (FileNotFoundException e) {
                            Log.w(TAG,
                                    "/sys/class/switch/h2w/name not found while attempting to determine initial switch state");
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                        } finally {
                            if (nameReader != null)
                                try {
                                    nameReader.close();
                                } catch (IOException e) {
                                    Log.e(TAG, "", e);
                                }
                        }
                    }
                    if (state == 1) {
                        AudioSystem.setDeviceConnectionState(new AudioDeviceAttributes(
                                AudioSystem.DEVICE_OUT_WIRED_HEADSET, ""),
                                AudioSystem.DEVICE_STATE_AVAILABLE, AudioSystem.AUDIO_FORMAT_DEFAULT);
                    } else if (state == 2) {
                        AudioSystem.setDeviceConnectionState(new AudioDeviceAttributes(
                                AudioSystem.DEVICE_OUT_WIRED_HEADPHONE, ""),
                                AudioSystem.DEVICE_STATE_AVAILABLE, AudioSystem.AUDIO_FORMAT_DEFAULT);
                    } else {
                        AudioSystem.setDeviceConnectionState(new AudioDeviceAttributes(
                                AudioSystem.DEVICE_OUT_WIRED_HEADSET, ""),
                                AudioSystem.DEVICE_STATE_UNAVAILABLE, AudioSystem.AUDIO_FORMAT_DEFAULT);
                        AudioSystem.setDeviceConnectionState(new AudioDeviceAttributes(
                                AudioSystem.DEVICE_OUT_WIRED_HEADPHONE, ""),
                                AudioSystem.DEVICE_STATE_UNAVAILABLE, AudioSystem.AUDIO_FORMAT_DEFAULT);
                    }
                } catch (FileNotFoundException e) {
                    Log.w(TAG,
                            "/sys/class/switch/h2w/state not found while attempting to determine initial switch state");
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                } finally {
                    if (fr != null)
                        try {
                            fr.close();
                        } catch (IOException e) {
                            Log.e(TAG, "", e);
                        }
                }
            } else if (action.equals("com.lge.mirrorlink.audio.started")) {
                Log.v(TAG, "wkcp Broadcast Receiver: Got com.lge.mirrorlink.audio.started");
                // Mirror-link start and stop only set the parameter that
                // isVirtualMirrorLinkDevicedConnected reads back.
                AudioSystem.setParameters("isVirtualMirrorLinkDevice=true");
            } else if (action.equals("com.lge.mirrorlink.audio.stopped")) {
                Log.v(TAG, "wkcp Broadcast Receiver: Got com.lge.mirrorlink.audio.stopped");
                AudioSystem.setParameters("isVirtualMirrorLinkDevice=false");
            } else if (action.equals(Intent.ACTION_USER_SWITCHED)) {
                // If the extra is missing, -1 is stored as the user id.
                mCurrentUserId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
                Log.d(TAG, "mCurrentUserId ==> " + mCurrentUserId);
            } else if (action.equals(BluetoothDevice.ACTION_NAME_CHANGED)) {
                // A Bluetooth name change updates the route name only for the device currently
                // connected as A2DP, matched by address, and reports new routes only when the
                // alias actually differs.
                BluetoothDevice btDevice = (BluetoothDevice) intent.getExtra(BluetoothDevice.EXTRA_DEVICE, null);
                if (btDevice != null) {
                    String address = btDevice.getAddress();
                    boolean connected = mConnectedDevices
                            .containsKey(AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP)
                            && mConnectedDevices.get(AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP).equals(
                                    address);
                    if (connected) {
                        synchronized (mCurAudioRoutes) {
                            String newName = btDevice.getAlias();
                            if (!TextUtils.equals(mCurAudioRoutes.bluetoothName, newName)) {
                                mCurAudioRoutes.bluetoothName = newName;
                                sendMsg(mAudioHandler,
                                        MSG_REPORT_NEW_ROUTES, SENDMSG_NOOP, 0, 0, null, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set when a volume press only showed the panel and cleared by ADJUST_SAME;
     * checkForRingerModeChange requires it before a raise moves the ringer out of silent or
     * vibrate.
     */
    private boolean mIsVolumePanelVisible = false;
    private boolean mIsSoundException = false;

    /**
     * Refreshed by isAllSoundOff, which setMasterMute calls; the other readers use the cached
     * value.
     */
    private boolean mIsAllSoundOff = false;

    private final BroadcastReceiver mReceiver = new LGAudioServiceBroadcastReceiver();
    private boolean mIsQuickCoverClose = false;

    /**
     * Reduces a device mask to one device. A single bit is returned unchanged. With several bits,
     * speaker wins, then wired headset, then wired headphone, and otherwise only the A2DP bits are
     * kept. For example, speaker plus headset gives speaker, and headset plus A2DP gives headset.
     */
    @Override
    protected int getDeviceForStream(int stream) {
        int device = AudioSystem.getDevicesForStream(stream);
        // device & (device - 1) clears the lowest set bit, so the result is nonzero only when two
        // or more bits are set.
        if ((device & (device - 1)) != 0) {
            if ((device & AudioSystem.DEVICE_OUT_SPEAKER) != 0) {
                device = AudioSystem.DEVICE_OUT_SPEAKER;
            } else if ((device & AudioSystem.DEVICE_OUT_WIRED_HEADSET) != 0) {
                device = AudioSystem.DEVICE_OUT_WIRED_HEADSET;
            } else if ((device & AudioSystem.DEVICE_OUT_WIRED_HEADPHONE) != 0) {
                device = AudioSystem.DEVICE_OUT_WIRED_HEADPHONE;
            } else {
                device &= AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP | AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES
                        | AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER;
            }
        }
        return device;
    }

    /**
     * Returns the stream's index on its current device in rounded user steps. In sound-exception
     * mode, a ring stream routed to a wired device reads the speaker index while the ringer is not
     * normal.
     */
    public int getLastAudibleStreamVolume(int streamType) {
        ensureValidStreamType(streamType);
        int device = getDeviceForStream(streamType);
        if (mRingerMode != AudioManager.RINGER_MODE_NORMAL
                && (device == AudioSystem.DEVICE_OUT_WIRED_HEADPHONE
                        || device == AudioSystem.DEVICE_OUT_WIRED_HEADSET)
                && streamType == AudioSystem.STREAM_RING && mIsSoundException) {
            device = AudioSystem.DEVICE_OUT_SPEAKER;
        }
        return (mStreamStates[streamType].getIndex(device) + 5) / 10;
    }

    public int getMasterStreamType() {
        // The stream whose volume changes can switch the ringer mode: ring on voice-capable
        // devices and notification otherwise.
        return mVoiceCapable ? AudioSystem.STREAM_RING : AudioSystem.STREAM_NOTIFICATION;
    }

    @Override
    public int getStreamVolume(int streamType) {
        // In sound-exception mode, ring reads as volume 0 and as muted while the ringer is not
        // normal; the stored index is left untouched.
        return mIsSoundException && mRingerMode != AudioManager.RINGER_MODE_NORMAL
                && streamType == AudioSystem.STREAM_RING ? 0 : super.getStreamVolume(streamType);
    }

    @Override
    public boolean isStreamMute(int streamType) {
        return mIsSoundException && mRingerMode != AudioManager.RINGER_MODE_NORMAL
                && streamType == AudioSystem.STREAM_RING ? true : super.isStreamMute(streamType);
    }

    /**
     * Gates run in order, and each can return early: keyguard, fixed mirror-link speaker, quiet
     * mode, a first press on the master stream that only shows the panel, and TTY during a call.
     * The base adjustment then receives suggestedStreamType rather than the stream resolved here,
     * and afterwards a broadcast asks any notification sound still playing to stop.
     */
    @Override
    public void adjustSuggestedStreamVolume(int direction, int suggestedStreamType, int flags,
            String callingPackage) {
        Log.d(TAG, "AudioServiceEx::adjustSuggestedStreamVolume");
        // Test switch: each raise flips the mirror-link parameter between true and false.
        if (MirroLinkTestKey == true && direction == AudioManager.ADJUST_RAISE) {
            Log.w(TAG, "wkcp audio volume key");
            String key = "isVirtualMirrorLinkDevice";
            if (!AudioSystem.getParameters(key).contains("true")) {
                Log.w(TAG, "wkcp audio com.lge.mirrorlink.audio.started");
                AudioSystem.setParameters("isVirtualMirrorLinkDevice=true");
            } else {
                Log.w(TAG, "wkcp audio com.lge.mirrorlink.audio.stopped");
                AudioSystem.setParameters("isVirtualMirrorLinkDevice=false");
            }
        }

        int streamType;
        // A stream chosen through mVolumeControlStream overrides the active-stream guess.
        if (mVolumeControlStream != -1) {
            streamType = mVolumeControlStream;
        } else {
            streamType = getActiveStreamType(suggestedStreamType);
        }

        Log.d(TAG, "AudioServiceEx::adjustSuggestedStreamVolume()..allSoundEnable = "
                + mIsAllSoundOff);

        if (mIsAllSoundOff) {
            sendMsg(mAudioHandler, MSG_SHOW_VOLUME_INFO, SENDMSG_QUEUE, FLAG_TOAST_ALL_VOLUME_MUTE,
                    0, null, 0);
        }

        // Under keyguard and outside calls, the show-UI flag is dropped, and ring changes are
        // refused unless the panel is already showing. Music behind a closed quick cover keeps its
        // flags.
        if (mKeyguardManager != null && mKeyguardManager.isKeyguardLocked()) {
            if ((mIsQuickCoverClose) && (streamType == AudioManager.STREAM_MUSIC)) {
                // music volume stays fully adjustable behind a closed quick cover
            } else if (mMode != AudioManager.MODE_IN_CALL && mMode != AudioManager.MODE_IN_COMMUNICATION) {
                flags &= ~AudioManager.FLAG_SHOW_UI;
                if (streamType == AudioManager.STREAM_RING) {
                    if (!((VolumePanelEx) mVolumePanel).isShowing()) {
                        Log.d(TAG, "Volume exception eyguardLocked not showing volumepanel");
                        return;
                    }
                }
            }
        }
        if (isVirtualMirrorLinkDevicedConnected(streamType)) {
            Log.e(TAG, "Speaker the volume is fixed!!!!!");
            return;
        }

        try {
            if (streamType == AudioManager.STREAM_RING
                    && (flags & AudioManagerEx.FLAG_IGNORE_QUIET_MODE_WARNING) == 0 &&
                    Settings.System.getInt(mContext.getContentResolver(), "quiet_mode_status") == 1) {
                ((VolumePanelEx) mVolumePanel).postDisplayQuietModeWarning();
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException - getDBQuietModeState()");
        }

        // The first raise or lower on the master stream with UI only shows the panel and records
        // the direction; the next press, made while the panel is showing, adjusts the volume.
        // ADJUST_SAME clears the visible flag.
        if (streamType == getMasterStreamType() &&
                ((flags & AudioManager.FLAG_SHOW_UI) != 0)) {
            if (direction == AudioManager.ADJUST_LOWER
                    || direction == AudioManager.ADJUST_RAISE) {
                if (!((VolumePanelEx) mVolumePanel).isShowing()) {
                    ((VolumePanelEx) mVolumePanel).postVolumeChanged(streamType, flags);
                    mPrevVolDirection = direction;
                    mIsVolumePanelVisible = true;
                    Log.d(TAG, "AudioServiceEx::justVolumePanelVisible not adjust");
                    return;
                }
            } else if (direction == AudioManager.ADJUST_SAME) {
                mIsVolumePanelVisible = false;
            }
        }

        if (mMode == AudioManager.MODE_IN_CALL) {
            // During a call, any of the three TTY modes in the parameter reply blocks the change
            // and queues the TTY notice.
            String ttyMode = AudioSystem.getParameters("tty_mode");
            if (ttyMode.contains("tty_full") || ttyMode.contains("tty_hco")
                    || ttyMode.contains("tty_vco")) {
                Log.w(TAG, "adjustSuggestedStreamVolume() Cannot adjust the volume during TTY Mode : "
                        + ttyMode);
                sendMsg(mAudioHandler, MSG_SHOW_VOLUME_INFO, SENDMSG_QUEUE, FLAG_TOAST_VOL_TTY_MODE, 0, null, 0);
                return;
            }
        }

        super.adjustSuggestedStreamVolume(direction, suggestedStreamType, flags, callingPackage);
        if (AudioSystem.isStreamActive(AudioSystem.STREAM_NOTIFICATION, 0)) {
            Log.i(TAG, "adjustSuggestedStreamVolume: Stop notification sound");
            sendBroadcastToAll(new Intent("com.lge.media.STOP_NOTIFICATION"));
        }
    }

    /**
     * Picks the ringer mode after a key press and returns whether the volume index should still
     * move. step is one user step in tenths: with step 10, lowering an index of 15 in normal mode
     * with a vibrator finds 15 below 2 * 10, so the ringer switches to vibrate and the index
     * stays. Silent and vibrate keep the index, except vibrate without a vibrator. Every call ends
     * by setting the ringer mode and storing the direction.
     */
    protected boolean checkForRingerModeChange(int oldIndex, int direction, int step) {
        boolean adjustVolumeIndex = true;
        int newRingerMode = getRingerMode();

        switch (newRingerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                // From silent with a vibrator, a raise goes to vibrate only when the panel is
                // visible and the previous press was not a raise, and the stored direction becomes
                // ADJUST_SAME. Without a vibrator, any raise goes straight to normal.
                if (mHasVibrator) {
                    if (direction == AudioManager.ADJUST_RAISE) {
                        if (mIsVolumePanelVisible && mPrevVolDirection != AudioManager.ADJUST_RAISE) {
                            newRingerMode = AudioManager.RINGER_MODE_VIBRATE;
                            direction = AudioManager.ADJUST_SAME;
                        }
                    }
                } else {
                    // If ringer mode is SILENT and the handset has no vibrator,
                    // then it should be possible to toggle between VOLUME_MIN
                    // and the ringer mode NORMAL when pressing the volume
                    // keys
                    if (direction == AudioManager.ADJUST_RAISE) {
                        newRingerMode = AudioManager.RINGER_MODE_NORMAL;
                    }
                }
                adjustVolumeIndex = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!mHasVibrator) {
                    Log.e(TAG,
                            "checkForRingerModeChange() current ringer mode is vibratebut no vibrator is present");
                    break;
                }
                // Lowering from vibrate goes to silent unless the previous press was also a lower.
                // Raising goes to normal under the same panel and previous-direction rule as in
                // silent.
                if (direction == AudioManager.ADJUST_LOWER) {
                    if (mPrevVolDirection != AudioManager.ADJUST_LOWER) {
                        newRingerMode = AudioManager.RINGER_MODE_SILENT;
                    }
                } else if (direction == AudioManager.ADJUST_RAISE) {
                    if (mIsVolumePanelVisible && mPrevVolDirection != AudioManager.ADJUST_RAISE) {
                        newRingerMode = AudioManager.RINGER_MODE_NORMAL;
                    }
                }
                adjustVolumeIndex = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (direction == AudioManager.ADJUST_LOWER) {
                    if (mHasVibrator) {
                        if (oldIndex < 2 * step) {
                            // force new volume for audible volume index to be
                            // equal to vibrate volume index
                            newRingerMode = AudioManager.RINGER_MODE_VIBRATE;
                            adjustVolumeIndex = false;
                        }
                    } else {
                        // Without a vibrator, an index below one step switches to silent, and the
                        // index still moves because adjustVolumeIndex stays true.
                        if (oldIndex < step && mPrevVolDirection != AudioManager.ADJUST_LOWER) {
                            if (!mHasVibrator)
                                newRingerMode = AudioManager.RINGER_MODE_SILENT;
                        }
                    }
                }
                break;
            default:
                Log.e(TAG, "checkForRingerModeChange() wrong ringer mode: " + newRingerMode);
                break;
        }
        setRingerMode(newRingerMode);
        mPrevVolDirection = direction;

        return adjustVolumeIndex;
    }

    @Override
    public void setMasterMute(boolean state, int flags, IBinder cb) {
        if (mUseFixedVolume) {
            return;
        }
        Log.i(TAG, "setMasterMute() state = " + state + ", flags = " + flags + ", callingPID = "
                + Binder.getCallingPid());

        // TurnOffAllSound is set to 1 only when all sounds are off and camera sound is forced, and
        // to 0 otherwise; isAllSoundOff also refreshes the cached flag here.
        if (isAllSoundOff() && mCameraSoundForced) // Camera and turn off all
                                                   // sound both
        {
            AudioSystem.setParameters("TurnOffAllSound=1"); // remove the sound
                                                            // of camera
        } else {
            AudioSystem.setParameters("TurnOffAllSound=0");
        }

        super.setMasterMute(state, flags, cb);
    }

    /**
     * Native record-state callback. It broadcasts a new state only when it differs from
     * mRecordState, so repeated reports of the same state produce one broadcast.
     */
    private final LGAudioSystem.RecordStateCallback mLGAudioSystemCallback =
            new LGAudioSystem.RecordStateCallback() {
                @Override
                public void onRecordStateCb(int state) {
                    Log.d(TAG, "onRecordStateCallback() state " + state + " mRecordState "
                            + mRecordState);
                    if (mRecordState != state) {
                        mRecordState = state;
                        Intent intent = new Intent("com.lge.media.intent.action.AUDIORECORD_STATE_CHANGED");
                        intent.putExtra("com.lge.audio.intent.extra.EXTRA_AUDIORECORD_STATE", mRecordState);
                        sendBroadcastToAll(intent);
                    }
                }
            };

    @Override
    public void playSoundEffectVolume(int effectType, float volume) {
        // On tablets, the current user's sound-effects setting is read under the service's
        // identity, and a value of 0, or a missing setting, skips the effect. The identity is
        // restored before returning.
        if ("tablet".equals(SystemProperties.get("ro.build.characteristics"))) {
            final long ident = Binder.clearCallingIdentity();
            try {
                int sound_effects_enabled = Settings.System.getIntForUser(
                        mContext.getContentResolver(),
                        Settings.System.SOUND_EFFECTS_ENABLED, 0,
                        UserHandle.USER_CURRENT);
                if (sound_effects_enabled == 0) {
                    Log.i(TAG, "Prevent sound effect caused by Current User setting.");
                    return;
                }

            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
        super.playSoundEffectVolume(effectType, volume);
    }

    @Override
    protected void loadTouchSoundAssets() {
        Log.d(TAG, "loadTouchSoundAssets::start");

        super.loadTouchSoundAssets();

        // The two switch sounds are added to the end of the base list, and effects 10 and 11 point
        // in column 0 at the first list position holding each file.
        SOUND_EFFECT_FILES.add("switchon.ogg");
        SOUND_EFFECT_FILES.add("switchoff.ogg");

        SOUND_EFFECT_FILES_MAP[10][0] = SOUND_EFFECT_FILES.indexOf("switchon.ogg");
        SOUND_EFFECT_FILES_MAP[11][0] = SOUND_EFFECT_FILES.indexOf("switchoff.ogg");

        Log.d(TAG, "loadTouchSoundAssets::end");

    }

}
