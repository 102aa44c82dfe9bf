/*
 * Adds vendor audio features on top of AudioManager: extra stream types, a default volume table
 * covering them, and calls into the extended audio service through IAudioServiceEx and into
 * LGAudioSystem. Service-backed methods share one lazily cached proxy. They turn a missing service
 * or a RemoteException into a log line and a fallback value (-100, false or null) rather than an
 * exception. Record hooking is opened and closed in pairs through openRecordHooking and
 * closeRecordHooking.
 */
package android.media;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.lge.media.LGAudioSystem;

import java.io.FileDescriptor;
import java.util.List;

public class AudioManagerEx extends AudioManager {
	public static final String ACTION_AUDIORECORD_STATE_CHANGED = "com.lge.media.intent.action.AUDIORECORD_STATE_CHANGED";
	public static final String ACTION_AUDIO_STOP_NOTIFICATION = "com.lge.media.STOP_NOTIFICATION";
	public static final String EXTRA_AUDIORECORD_STATE = "com.lge.audio.intent.extra.EXTRA_AUDIORECORD_STATE";
	public static final int FLAG_DEAD_OBJECT = -100;
	public static final int FLAG_EXPAND_VOLUME_PANEL = 512;
	public static final int FLAG_IGNORE_QUIET_MODE_WARNING = 128;
	public static final int FLAG_KEEP_RINGER_MODES = 256;
	public static final int FX_SWITCH_OFF = 11;
	public static final int FX_SWITCH_ON = 10;
	public static final int STREAM_DMB = 11;
    public static final int STREAM_FM = 10;
    public static final int STREAM_INCALL_MUSIC = 12;
    
    /**
     * Indexed by stream type. Its 13 entries extend the defaults to STREAM_FM (index 10, volume
     * 7), STREAM_DMB (11, 7) and STREAM_INCALL_MUSIC (12, 4).
     */
    public static int[] DEFAULT_STREAM_VOLUME_Ex = new int[] {4, 5, 5, 7, 6, 5, 7, 7, 11, 11, 7, 7, 4};
	
	private static IAudioServiceEx sService;
	private static final String TAG = "AudioManagerEx";
	public static int NUM_SOUND_EFFECTS = AudioManager.NUM_SOUND_EFFECTS;
	private boolean mUseMasterVolume;
	private final boolean mVoiceCapable;

	static {
		// Static initialisers run in source order, so this overrides the value copied from
		// AudioManager above and NUM_SOUND_EFFECTS ends as 12.
		NUM_SOUND_EFFECTS = 12;
	};
	
	public AudioManagerEx(Context context) {
		super(context);
		// Replaces the process-wide AudioSystem default table on every construction, so any code
		// reading it afterwards sees the extended 13-entry array.
		AudioSystem.DEFAULT_STREAM_VOLUME = DEFAULT_STREAM_VOLUME_Ex;
		mVoiceCapable = context.getResources().getBoolean(com.android.internal.R.bool.config_voice_capable);
	}

	public int getMasterStreamType() {
		// Voice-capable devices use the ring stream, others the notification stream.
		return mVoiceCapable ? STREAM_RING : STREAM_NOTIFICATION;
	}

	/**
	 * A NullPointerException while wrapping the service binder is logged and leaves sService null,
	 * so the next call retries.
	 */
	protected static IAudioServiceEx getServiceEx() {
		IAudioServiceEx audioServiceEx;
		if (sService != null) {
			audioServiceEx = sService;
		} else {
			try {
				sService = IAudioServiceEx.Stub.asInterface(getService());
			} catch (NullPointerException e) {
				Log.e(TAG, "AudioServiceEx is null", e);
				return null;
			}
			audioServiceEx = sService;
		}
		return audioServiceEx;
	}

	public void closeRecordHooking(FileDescriptor fd) {
		if (fd != null) {
			// The descriptor itself is neither read nor closed here. It only gates disabling
			// hooking with a zero buffer count and size.
			LGAudioSystem.setRecordHookingEnabled(0, 0, 0);
		}
	}

	public int getActiveStreamType(int streamType) {
		// -100 equals FLAG_DEAD_OBJECT and is what callers get when the service is missing or the
		// remote call fails.
		int streamTypeEx = -100;
		IAudioServiceEx service = getServiceEx();
		if (service != null) {
			try {
				streamTypeEx = service.getActiveStreamType(streamType);
			} catch (RemoteException e) {
				Log.e(TAG, "Dead object in getActiveStreamType", e);
			}
			return streamTypeEx;
		}
		Log.e(TAG, "AudioService is null in getActiveStreamType");
		return streamTypeEx;
	}

	@Override
	public int getDevicesForStream(int streamType) {
		switch (streamType) {
		case STREAM_FM:
		case STREAM_DMB:
			// FM and DMB streams are queried from AudioSystem directly, and every other type goes
			// to the base class.
			return AudioSystem.getDevicesForStream(streamType);
		default:
			return super.getDevicesForStream(streamType);
		}
	}

	public List<String> getPlayerList() {
		List<String> playerList = null;
		IAudioServiceEx service = getServiceEx();
		if (service != null) {
			try {
				playerList = service.getPlayerList();
			} catch (RemoteException e) {
				Log.e(TAG, "Dead object in getPlayerList", e);
			}
			return playerList;
		}
		Log.e(TAG, "AudioService is null in getPlayerList");
		return null;
	}

	public List<String> getPlayerPlayBackState() {
		List<String> playerPlayBackState = null;
		IAudioServiceEx service = getServiceEx();
		if (service != null) {
			try {
				playerPlayBackState = service.getPlayerPlayBackState();
			} catch (RemoteException e) {
				Log.e(TAG, "Dead object in getPlayerPlayBackState", e);
			}
			return playerPlayBackState;
		}
		Log.e(TAG, "AudioService is null in getPlayerPlayBackState");
		return null;
	}

	public boolean isRecording() {
		// Reports recording whenever the reply for audiorecording_state lacks the substring "off".
		return !AudioSystem.getParameters("audiorecording_state").contains("off") ? true : false;
	}

	public boolean isSpeakerOnForMedia() {
		boolean speakerOnForMedia = false;
		IAudioServiceEx service = getServiceEx();
		if (service != null) {
			try {
				speakerOnForMedia = service.isSpeakerOnForMedia();
			} catch (RemoteException e) {
				Log.e(TAG, "Dead object in isSpeakerOnForMedia", e);
			}
			return speakerOnForMedia;
		}
		Log.e(TAG, "AudioService is null in isSpeakerOnForMedia");
		return false;
	}

	public FileDescriptor openRecordHooking(int recHookBufNum_IN, int recHookBufSize_IN) {
		// Mode 1 enables hooking with the given buffer count and size, and closeRecordHooking
		// later disables it with mode 0.
		return LGAudioSystem.setRecordHookingEnabled(1, recHookBufNum_IN, recHookBufSize_IN);
	}

	public void setMABLControl(int mablThreshold, int mablTimer) throws UnsupportedOperationException {
		LGAudioSystem.setMABLControl(mablThreshold, mablTimer);
	}

	public void setMABLEnable(int level) throws UnsupportedOperationException {
		LGAudioSystem.setMABLEnable(level);
	}

	public void setSpeakerOnForMedia(boolean enable) {
		IAudioServiceEx service = getServiceEx();
		if (service != null) {
			try {
				service.setSpeakerOnForMedia(enable);
			} catch (RemoteException e) {
				Log.e(TAG, "Dead object in setSpeakerOnForMedia", e);
			}
		} else {
			Log.e(TAG, "AudioService is null in setSpeakerOnForMedia");
		}
	}

	public void setStreamVolumeAll(int streamType, int index, int flags) {
		IAudioServiceEx service = getServiceEx();
		if (service != null) {
			try {
				// Nothing is sent while mUseMasterVolume is set.
				if (!mUseMasterVolume) {
					service.setStreamVolumeAll(streamType, index, flags);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Dead object in setStreamVolumeAll", e);
			}
			return;
		}
		Log.e(TAG, "AudioService is null in getVoiceActivationState");
	}
}
