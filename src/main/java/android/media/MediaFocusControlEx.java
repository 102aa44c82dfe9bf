package android.media;

import android.content.Context;
import android.os.Looper;
import android.view.VolumePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The vendor's media focus control: reports the registered players and their playback states,
 * newest first, for IAudioServiceEx.getPlayerList / getPlayerPlayBackState.
 */
public class MediaFocusControlEx extends MediaFocusControl {

    public MediaFocusControlEx(Looper looper, Context cntxt, VolumePanel volPanel,
            AudioService as) {
        super(looper, cntxt, volPanel, as);
    }

    /** Package names of the registered players, the current one first. */
    public List<String> getPlayerList() {
        List<String> players = new ArrayList<String>();
        synchronized (mRCStack) {
            for (int i = mRCStack.size() - 1; i >= 0; i--) {
                players.add(mRCStack.get(i).mCallingPackageName);
            }
        }
        return players;
    }

    /** Playback state (RemoteControlClient.PLAYSTATE_*) of each player, in getPlayerList order. */
    public List<String> getPlayerPlayBackState() {
        List<String> states = new ArrayList<String>();
        synchronized (mRCStack) {
            for (int i = mRCStack.size() - 1; i >= 0; i--) {
                states.add(Integer.toString(mRCStack.get(i).mPlaybackState));
            }
        }
        return states;
    }
}
