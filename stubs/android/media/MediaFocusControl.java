/*
 * Stand-in for the host's old (4.4-era) media focus control, android.media.MediaFocusControl,
 * which android-all 35 no longer holds. It is plain: a stack of the registered media players
 * (remote control clients), each with its package, playback state, playback type and stream, as
 * the players report them; the top entry is the one that plays now.
 */
package android.media;

import android.content.Context;
import android.os.Looper;
import android.view.VolumePanel;

import java.util.Stack;

public class MediaFocusControl {
    protected final Context mContext;
    protected final VolumePanel mVolumePanel;
    protected final AudioService mAudioService;
    protected final Looper mLooper;
    protected final Stack<RemoteControlStackEntry> mRCStack = new Stack<RemoteControlStackEntry>();
    private int mNextRccId = 1;

    protected static class RemoteControlStackEntry {
        public final int mRccId;
        public final String mCallingPackageName;
        public int mPlaybackState = RemoteControlClient.PLAYSTATE_NONE;
        public int mPlaybackType = RemoteControlClient.PLAYBACK_TYPE_LOCAL;
        public int mPlaybackStream = AudioManager.STREAM_MUSIC;
        public int mPlaybackVolume;
        public int mPlaybackVolumeMax;

        RemoteControlStackEntry(int rccId, String callingPackageName) {
            mRccId = rccId;
            mCallingPackageName = callingPackageName;
        }
    }

    public MediaFocusControl(Looper looper, Context cntxt, VolumePanel volPanel,
            AudioService as) {
        mLooper = looper;
        mContext = cntxt;
        mVolumePanel = volPanel;
        mAudioService = as;
    }

    /** A player registers; it goes on top of the stack. Returns its client id. */
    public int registerRemoteControlClient(String callingPackageName) {
        synchronized (mRCStack) {
            RemoteControlStackEntry entry = new RemoteControlStackEntry(mNextRccId++,
                    callingPackageName);
            mRCStack.push(entry);
            return entry.mRccId;
        }
    }

    public void setPlaybackStateForRcc(int rccId, int state) {
        synchronized (mRCStack) {
            for (RemoteControlStackEntry entry : mRCStack) {
                if (entry.mRccId == rccId) {
                    entry.mPlaybackState = state;
                }
            }
        }
    }

    public void setPlaybackTypeForRcc(int rccId, int type, int stream, int volumeMax) {
        synchronized (mRCStack) {
            for (RemoteControlStackEntry entry : mRCStack) {
                if (entry.mRccId == rccId) {
                    entry.mPlaybackType = type;
                    entry.mPlaybackStream = stream;
                    entry.mPlaybackVolumeMax = volumeMax;
                }
            }
        }
    }

    /** The top player when it plays remotely, else null. */
    private RemoteControlStackEntry remotePlayer() {
        synchronized (mRCStack) {
            return !mRCStack.isEmpty()
                    && mRCStack.peek().mPlaybackType == RemoteControlClient.PLAYBACK_TYPE_REMOTE
                    ? mRCStack.peek() : null;
        }
    }

    public int getRemoteStreamVolume() {
        RemoteControlStackEntry entry = remotePlayer();
        return entry == null ? 0 : entry.mPlaybackVolume;
    }

    public int getRemoteStreamMaxVolume() {
        RemoteControlStackEntry entry = remotePlayer();
        return entry == null ? 0 : entry.mPlaybackVolumeMax;
    }

    public void setRemoteStreamVolume(int index) {
        RemoteControlStackEntry entry = remotePlayer();
        if (entry != null) {
            entry.mPlaybackVolume = Math.max(0, Math.min(index, entry.mPlaybackVolumeMax));
        }
    }

    /** True when the top player plays remotely on the given stream. */
    protected boolean checkUpdateRemoteStateIfActive(int streamType) {
        RemoteControlStackEntry top = remotePlayer();
        return top != null && top.mPlaybackStream == streamType
                && top.mPlaybackState == RemoteControlClient.PLAYSTATE_PLAYING;
    }
}
