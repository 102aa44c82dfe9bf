/*
 * Stand-in for the host's old (4.4-era) volume panel, android.view.VolumePanel, which android-all
 * 35 no longer holds. It is plain: a Handler on the creating thread's looper that dispatches the
 * panel messages (0 volume changed, 1 free resources, 2 play sound, 3 stop sounds, 4 vibrate,
 * 5 timeout, 6 ringer mode changed, 7 mute changed, 11 safe-volume warning) to overridable
 * methods, and reads and writes volumes through the audio service it was given. It draws nothing
 * itself; the project's VolumePanelEx builds the panel.
 */
package android.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioService;
import android.media.AudioSystem;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.SeekBar;

public class VolumePanel extends Handler implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {
    /** Pseudo stream types of the master volume and of remote (cast) playback. */
    protected static final int STREAM_MASTER = -100;
    protected static final int STREAM_REMOTE_MUSIC = -200;

    protected static final int MSG_VOLUME_CHANGED = 0;
    protected static final int MSG_FREE_RESOURCES = 1;
    protected static final int MSG_PLAY_SOUND = 2;
    protected static final int MSG_STOP_SOUNDS = 3;
    protected static final int MSG_VIBRATE = 4;
    protected static final int MSG_TIMEOUT = 5;
    protected static final int MSG_RINGER_MODE_CHANGED = 6;
    protected static final int MSG_MUTE_CHANGED = 7;
    protected static final int MSG_DISPLAY_SAFE_VOLUME_WARNING = 11;

    protected static AlertDialog sConfirmSafeVolumeDialog;
    protected static final Object sConfirmSafeVolumeLock = new Object();

    protected int PLAY_SOUND_DELAY = 300;
    protected int VIBRATE_DELAY = 300;
    protected int VIBRATE_DURATION = 300;

    protected Context mContext;
    protected AudioManager mAudioManager;
    protected AudioService mAudioService;
    protected int mActiveStreamType = -1;
    protected boolean mShowCombinedVolumes;
    protected boolean mRingIsSilent;
    protected boolean mVoiceCapable;
    protected ToneGenerator[] mToneGenerators;
    protected Vibrator mVibrator;

    /**
     * Unlike the 4.4 panel, whose constructor also builds its dialog and calls
     * listenToRingerMode(), this stub only caches the services and sizes the tone-generator array,
     * so ringer broadcasts reach the handler only after a subclass calls listenToRingerMode().
     */
    public VolumePanel(Context context, AudioService volumeService) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioService = volumeService;
        mToneGenerators = new ToneGenerator[AudioSystem.getNumStreamTypes()];
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    protected void listenToRingerMode() {
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removeMessages(MSG_RINGER_MODE_CHANGED);
                sendMessage(obtainMessage(MSG_RINGER_MODE_CHANGED));
            }
        }, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }

    protected int getStreamVolume(int streamType) {
        if (streamType == STREAM_MASTER) {
            return mAudioService.getMasterVolume();
        } else if (streamType == STREAM_REMOTE_MUSIC) {
            return mAudioService.getRemoteStreamVolume();
        }
        return mAudioService.getStreamVolume(streamType);
    }

    protected void setStreamVolume(int streamType, int index, int flags) {
        if (streamType == STREAM_MASTER) {
            mAudioService.setMasterVolume(index, flags);
        } else if (streamType == STREAM_REMOTE_MUSIC) {
            mAudioService.setRemoteStreamVolume(index);
        } else {
            mAudioService.setStreamVolume(streamType, index, flags, mContext.getPackageName());
        }
    }

    protected int getStreamMaxVolume(int streamType) {
        if (streamType == STREAM_MASTER) {
            return mAudioService.getMasterMaxVolume();
        } else if (streamType == STREAM_REMOTE_MUSIC) {
            return mAudioService.getRemoteStreamMaxVolume();
        }
        return mAudioService.getStreamMaxVolume(streamType);
    }

    protected boolean isMuted(int streamType) {
        if (streamType == STREAM_MASTER) {
            return mAudioService.isMasterMute();
        } else if (streamType == STREAM_REMOTE_MUSIC) {
            return false;
        }
        return mAudioService.isStreamMute(streamType);
    }

    public void postVolumeChanged(int streamType, int flags) {
        obtainMessage(MSG_VOLUME_CHANGED, streamType, flags).sendToTarget();
    }

    public void postMuteChanged(int streamType, int flags) {
        obtainMessage(MSG_MUTE_CHANGED, streamType, flags).sendToTarget();
    }

    public void postDisplaySafeVolumeWarning(int flags) {
        if (hasMessages(MSG_DISPLAY_SAFE_VOLUME_WARNING)) {
            return;
        }
        obtainMessage(MSG_DISPLAY_SAFE_VOLUME_WARNING, flags, 0).sendToTarget();
    }

    protected void forceTimeout() {
        removeMessages(MSG_TIMEOUT);
        sendMessage(obtainMessage(MSG_TIMEOUT));
    }

    protected void resetTimeout() {
        removeMessages(MSG_TIMEOUT);
        sendMessageDelayed(obtainMessage(MSG_TIMEOUT), 3000);
    }

    protected ToneGenerator getOrCreateToneGenerator(int streamType) {
        synchronized (this) {
            if (streamType < 0 || streamType >= mToneGenerators.length) {
                return null;
            }
            if (mToneGenerators[streamType] == null) {
                try {
                    mToneGenerators[streamType] = new ToneGenerator(streamType, 100);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return mToneGenerators[streamType];
        }
    }

    protected void onStopSounds() {
        synchronized (this) {
            for (ToneGenerator toneGen : mToneGenerators) {
                if (toneGen != null) {
                    toneGen.stopTone();
                }
            }
        }
    }

    protected void onFreeResources() {
        synchronized (this) {
            for (int i = 0; i < mToneGenerators.length; i++) {
                if (mToneGenerators[i] != null) {
                    mToneGenerators[i].release();
                }
                mToneGenerators[i] = null;
            }
        }
    }

    protected void onVibrate() {
        if (mAudioService.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && mVibrator != null) {
            mVibrator.vibrate(VIBRATE_DURATION);
        }
    }

    protected void onVolumeChanged(int streamType, int flags) {
    }

    protected void onMuteChanged(int streamType, int flags) {
    }

    protected void onPlaySound(int streamType, int flags) {
    }

    protected void onShowVolumeChanged(int streamType, int flags) {
    }

    protected void onDisplaySafeVolumeWarning(int flags) {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_VOLUME_CHANGED:
                onVolumeChanged(msg.arg1, msg.arg2);
                break;
            case MSG_MUTE_CHANGED:
                onMuteChanged(msg.arg1, msg.arg2);
                break;
            case MSG_FREE_RESOURCES:
                onFreeResources();
                break;
            case MSG_STOP_SOUNDS:
                onStopSounds();
                break;
            case MSG_PLAY_SOUND:
                onPlaySound(msg.arg1, msg.arg2);
                break;
            case MSG_VIBRATE:
                onVibrate();
                break;
            case MSG_DISPLAY_SAFE_VOLUME_WARNING:
                onDisplaySafeVolumeWarning(msg.arg1);
                break;
            // MSG_TIMEOUT and MSG_RINGER_MODE_CHANGED fall through to here and do nothing in this
            // stub, whereas the 4.4 panel dismisses its dialog on timeout and refreshes its
            // sliders on a ringer change; forceTimeout, resetTimeout and the ringer receiver
            // therefore only queue messages unless a subclass overrides handleMessage.
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
    }
}
