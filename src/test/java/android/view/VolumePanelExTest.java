/*
 * Robolectric tests that drive the volume panel through a booted audio service. setUp clears
 * static state that outlives a test, boots the system services, reads the panel out of the service
 * by reflection and drains the loopers. Each test then changes a volume, ringer mode or device
 * state, posts a volume change, calls idle, and reads the panel's slider rows, icons and dialogs.
 * The order matters throughout: change state, drain with idle, then inspect, because the panel
 * updates on queued messages rather than inside the calls.
 */
package android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioServiceEx;
import android.media.AudioSystem;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;

import com.lge.example.SystemServerStart;
import com.lge.stubs.ShadowAudioSystemEx;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VolumePanelExTest {
    private Application mApp;
    /**
     * The audio service that the boot returns. Tests set volumes, ringer mode and wired devices on
     * it directly, and read volumes back to see what slider input wrote.
     */
    private AudioServiceEx mService;
    /**
     * The service's own panel, read from its mVolumePanel field, so posted changes and slider
     * callbacks reach the same object the service updates.
     */
    private VolumePanelEx mPanel;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Clears state held by the audio-system shadow, the same reset the policy tests call after
        // setting stream activity or forced routing.
        ShadowAudioSystemEx.reset();
        ReflectionHelpers.setStaticField(android.view.VolumePanel.class,
                "sConfirmSafeVolumeDialog", null); // one warning per process, not per test
        ShadowView.setUseRealViewAnimations(true); // the toast animates a window's root view
        // Drops AudioManager's cached service binder so that managers created after this boot talk
        // to the new audio service, not one left from an earlier test.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", null);
        // The cast relies on the boot registering an AudioServiceEx under AUDIO_SERVICE.
        mService = (AudioServiceEx) SystemServerStart.boot(mApp).get(Context.AUDIO_SERVICE);
        mPanel = ReflectionHelpers.getField(mService, "mVolumePanel");
        // Runs the work the boot queued, so every test begins with no pending panel messages.
        idle();
    }

    /**
     * Runs the audio handler's queued work first and the main looper's second, so anything the
     * audio messages post to the main looper runs in the same call. It makes one pass only: work
     * that the main looper posts back to the audio handler waits for the next idle.
     */
    private void idle() {
        android.os.Handler audioHandler = ReflectionHelpers.getField(mService, "mAudioHandler");
        shadowOf(audioHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Child 0 of this container is the row of the stream that last changed, as the first test
     * checks through its progress.
     */
    private ViewGroup sliders() {
        return ReflectionHelpers.getField(mPanel, "mSliderGroup");
    }

    /**
     * getChildAt returns null past the last row, so an index out of range throws
     * NullPointerException here rather than returning null.
     */
    private SeekBar slider(int index) {
        return (SeekBar) sliders().getChildAt(index).findViewById(com.lge.internal.R.id.seekbar);
    }

    /**
     * Returns the resource id that the row's icon drawable was created from, so tests compare
     * drawable ids and never bitmaps.
     */
    private int icon(int index) {
        return shadowOf(((android.widget.ImageView) sliders().getChildAt(index)
                .findViewById(com.lge.internal.R.id.stream_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Volume 14 on a wired headset is the request that the safe-volume tests expect the service to
     * hold back, with the warning dialog shown until it is accepted.
     */
    private void plugHeadsetAndAskForLoudMusic() {
        mService.setWiredDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADSET, 1, "h2w");
        mService.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 0, "p");
        idle();
    }

    @Test
    public void volumeChangeShowsThePanelWithTheActiveStreamFirstAndTimesOut() {
        mService.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0, "p");
        mPanel.postVolumeChanged(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        idle();
        assertTrue(mPanel.isShowing());
        assertFalse(mPanel.isExpanded());
        // Progress 9 on row 0 shows that the music row, the stream just set, comes first.
        assertEquals(9, slider(0).getProgress());
        // Four seconds of main-looper time is enough for the panel's timeout to hide it with no
        // further call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(mPanel.isShowing());

        // The same kind of post with bit 0x200 added to the flags, which the test expects to open
        // the panel expanded.
        mPanel.postVolumeChanged(AudioManager.STREAM_RING, AudioManager.FLAG_SHOW_UI | 0x200);
        idle();
        assertTrue(mPanel.isExpanded());
    }

    @Test
    public void iconsShowTheVibratingRingerAndThePluggedHeadset() {
        mService.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        mPanel.postVolumeChanged(AudioManager.STREAM_RING, AudioManager.FLAG_SHOW_UI);
        idle();
        // In vibrate ringer mode the ring row shows the vibrate drawable.
        assertEquals(com.lge.internal.R.drawable.ic_audio_ring_notif_vibrate, icon(0));
        // Once a wired headset is connected, the music row's icon becomes the headset drawable.
        mService.setWiredDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADSET, 1, "h2w");
        mPanel.postVolumeChanged(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        idle();
        assertEquals(com.lge.internal.R.drawable.ic_audio_headset, icon(0));
    }

    @Test
    public void ringerSliderIsLeftOutWhileBluetoothScoIsActive() {
        mPanel.postVolumeChanged(AudioSystem.STREAM_BLUETOOTH_SCO, AudioManager.FLAG_SHOW_UI);
        idle();
        String ringer = mApp.getString(com.lge.internal.R.string.label_ringtone);
        // The loop starts at 1 because row 0 is the SCO stream's own row. Every other row must
        // carry a content description other than the ringtone label.
        for (int i = 1; i < sliders().getChildCount(); i++) {
            assertFalse(ringer.equals(slider(i).getContentDescription()));
        }
    }

    @Test
    public void bluetoothScoBarRunsOneStepAboveTheIndex() {
        mService.setStreamVolume(AudioSystem.STREAM_BLUETOOTH_SCO, 3, 0, "p");
        mPanel.postVolumeChanged(AudioSystem.STREAM_BLUETOOTH_SCO, AudioManager.FLAG_SHOW_UI);
        idle();
        mService.setRingerMode(AudioManager.RINGER_MODE_VIBRATE); // the panel refreshes its bars
        idle();
        // SCO index 3 shows as progress 4. The bar sits one step above the stored index.
        assertEquals(4, slider(0).getProgress());
        // Going the other way, progress 5 is stored as SCO index 4.
        mPanel.onProgressChanged(slider(0), 5, true);
        assertEquals(4, mService.getStreamVolume(AudioSystem.STREAM_BLUETOOTH_SCO));
    }

    @Test
    public void sliderInputSetsTheVolumeAndQuietModeSnapsTheRingerBack() {
        mPanel.postVolumeChanged(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        idle();
        // With fromUser true the change counts as user input, so the service's music volume
        // follows the bar to 12.
        mPanel.onProgressChanged(slider(0), 12, true);
        assertEquals(12, mService.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Once quiet mode is on, a ringer drag must not stick.
        Settings.System.putInt(mApp.getContentResolver(), "quiet_mode_status", 1);
        mPanel.postVolumeChanged(AudioManager.STREAM_RING, AudioManager.FLAG_SHOW_UI);
        idle();
        int ring = mService.getStreamVolume(AudioManager.STREAM_RING);
        // The bar is set two steps above the current ring volume. On release it is expected to
        // snap back to that volume and to start the sound-profile question as an activity.
        slider(0).setProgress(ring + 2);
        mPanel.onStopTrackingTouch(slider(0));
        idle();
        assertEquals(ring, slider(0).getProgress());
        assertEquals("com.lge.settings.QUIET_MODE_ASK_SOUNDPROFILE",
                shadowOf(mApp).getNextStartedActivity().getAction());
    }

    @Test
    public void safeVolumeWarningAcceptedLiftsTheLimit() {
        plugHeadsetAndAskForLoudMusic();
        // While the warning is up, the service keeps music below the 14 requested.
        assertTrue(mService.getStreamVolume(AudioManager.STREAM_MUSIC) < 14);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Pressing the positive button accepts the warning, and after the queued work runs the
        // requested 14 applies.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(14, mService.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void safeVolumeWarningGoesWhenTheHeadsetIsUnplugged() {
        plugHeadsetAndAskForLoudMusic();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Unplugging the headset (state 0) is expected to close the open warning without any
        // button press.
        mService.setWiredDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADSET, 0, "h2w");
        idle();
        assertFalse(warning.isShowing());
    }

    @Test
    public void talkBackKeepsThePanelFocusableAndLonger() {
        // The enabled-services string names a single component in package/class form. The panel's
        // check must accept it before the panel is shown.
        Settings.Secure.putString(mApp.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.google.android.marvin.talkback/"
                + "com.google.android.marvin.talkback.TalkBackService");
        assertTrue(mPanel.isTalkBackEnabled(mApp));
        mPanel.postVolumeChanged(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        idle();
        android.app.Dialog dialog = ReflectionHelpers.getField(mPanel, "mDialog");
        // A zero FLAG_NOT_FOCUSABLE bit means the dialog window can take focus.
        assertEquals(0, dialog.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The same four seconds that hid the panel in the first test leave it showing here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(mPanel.isShowing());
    }

    @Test
    public void screenOffAndClosedCoverDismissThePanel() {
        mPanel.postVolumeChanged(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        idle();
        // The screen-off broadcast alone dismisses the panel.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(mPanel.isShowing());

        // With quick_view_enable at 1, a cover event carrying state 1 is expected to close the
        // panel as well.
        Settings.Global.putInt(mApp.getContentResolver(), "quick_view_enable", 1);
        mPanel.postVolumeChanged(AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
        idle();
        mApp.sendBroadcast(new Intent("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")
                .putExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 1));
        idle();
        assertFalse(mPanel.isShowing());
    }
}
