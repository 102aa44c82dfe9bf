/*
 * Drives AudioServiceEx, booted inside Robolectric by SystemServerStart, through its own calls and
 * through AudioManagerEx. It covers volume keys, ringer modes, headset handling, the mode stack
 * and speaker-for-media. It also checks what the service mirrors to AudioSystem parameters, system
 * properties and broadcasts. Each test runs on a fresh boot from setUp, after the cached binders
 * and the stub audio system are reset. Work the service posts runs only when idle pumps its
 * loopers, so assertions on broadcasts, panels and volumes come after an idle.
 */
package android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.VolumePanelEx;

import com.lge.example.SystemServerStart;
import com.lge.media.LGAudioSystem;
import com.lge.stubs.ShadowAudioSystemEx;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceExTest {
    private Application mApp;
    /**
     * The service the boot created, reached directly for its package-visible fields.
     */
    private AudioServiceEx mService;
    /**
     * The manager, which reaches the same service through the binder cache that setUp clears.
     */
    private AudioManagerEx mManager;

    /**
     * Runs before each test, and one test calls it again after writing settings that are read at
     * boot.
     */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Resets the stub audio system's state from the previous test.
        ShadowAudioSystemEx.reset();
        ReflectionHelpers.setStaticField(android.view.VolumePanel.class,
                "sConfirmSafeVolumeDialog", null); // one warning per process, not per test
        // Set before the boot below, so the services it starts see it.
        SystemProperties.set("ro.lge.irrc.type", "sw");
        // Clearing the cached binders makes both managers fetch this boot's service, not one from
        // an earlier test.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", null);
        ReflectionHelpers.setStaticField(AudioManagerEx.class, "sService", null);
        ShadowView.setUseRealViewAnimations(true); // the toast animates a window's root view
        mService = (AudioServiceEx) SystemServerStart.boot(mApp).get(Context.AUDIO_SERVICE);
        mManager = (AudioManagerEx) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Drains the messages the boot posted before any test acts.
        idle();
    }

    /**
     * Pumps the main looper and the audio handler's looper in turn, twice, so that work one of
     * them posts to the other within a round is also run.
     */
    private void idle() {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(mService.mAudioHandler.getLooper()).idle();
        }
    }

    /**
     * Walks the broadcasts the application sent from newest to oldest. Returns the latest with the
     * given action, or null when none was sent.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * The volume panel the service holds, cast to the vendor panel so tests can ask whether it
     * shows.
     */
    private VolumePanelEx panel() {
        return (VolumePanelEx) mService.mVolumePanel;
    }

    /**
     * The first raise with FLAG_SHOW_UI only brings up the panel and leaves the ring volume alone.
     * A second raise while the panel shows raises it one step, and the volume-changed broadcast
     * carries the new index.
     */
    @Test
    public void firstVolumeKeyPressOnlyShowsThePanelThenRaises() {
        int ring = mService.getStreamVolume(AudioManager.STREAM_RING);
        mService.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE,
                AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI, "pkg");
        idle();
        assertEquals(ring, mService.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(panel().isShowing());
        mService.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE,
                AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI, "pkg");
        idle();
        assertEquals(ring + 1, mService.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(ring + 1, lastBroadcast(AudioManager.VOLUME_CHANGED_ACTION)
                .getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_VALUE, -1));
    }

    /**
     * Three refusals in turn. In call with TTY full mode, the voice-call volume stays. With quiet
     * mode on, the ring volume stays and the quiet-mode sound-profile activity is started. With
     * the keyguard locked, the volume stays and the panel isn't shown despite FLAG_SHOW_UI.
     */
    @Test
    public void volumeKeysAreRefusedInTtyModeQuietModeAndBehindTheKeyguard() {
        int ring = mService.getStreamVolume(AudioManager.STREAM_RING);
        int call = mService.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        mService.mMode = AudioManager.MODE_IN_CALL;
        AudioSystem.setParameters("tty_mode=tty_full");
        mService.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_SAME, 0, "p");
        mService.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER,
                AudioManager.STREAM_VOICE_CALL, 0, "pkg");
        idle();
        assertEquals(call, mService.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // Mode back to normal, so the quiet-mode case below isn't refused by the TTY case.
        mService.mMode = AudioManager.MODE_NORMAL;

        Settings.System.putInt(mApp.getContentResolver(), "quiet_mode_status", 1);
        mService.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER,
                AudioManager.STREAM_RING, 0, "pkg");
        idle();
        assertEquals(ring, mService.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("com.lge.settings.QUIET_MODE_ASK_SOUNDPROFILE",
                shadowOf(mApp).getNextStartedActivity().getAction());
        // Quiet mode off again, so the keyguard case is refused for its own reason.
        Settings.System.putInt(mApp.getContentResolver(), "quiet_mode_status", 0);

        ShadowKeyguardManager keyguard = shadowOf(
                (android.app.KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE));
        keyguard.setKeyguardLocked(true);
        mService.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER,
                AudioManager.STREAM_RING, AudioManager.FLAG_SHOW_UI, "pkg");
        idle();
        assertEquals(ring, mService.getStreamVolume(AudioManager.STREAM_RING));
        assertFalse(panel().isShowing());
    }

    /**
     * Ring is set to index 1 with FLAG_KEEP_RINGER_MODES, so that setting it leaves the ringer
     * mode alone. One lower step with a notification stream marked active then drops to vibrate
     * and sends the STOP_NOTIFICATION broadcast.
     */
    @Test
    public void lowerRingFromOneStepGoesToVibrateAndStopsNotificationSound() {
        ShadowAudioSystemEx.setStreamActive(AudioManager.STREAM_NOTIFICATION, true);
        mService.setStreamVolume(AudioManager.STREAM_RING, 1, AudioManagerEx.FLAG_KEEP_RINGER_MODES,
                "pkg");
        mService.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER, AudioManager.STREAM_RING,
                0, "pkg");
        idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, mService.getRingerMode());
        assertTrue(lastBroadcast("com.lge.media.STOP_NOTIFICATION") != null);
    }

    /**
     * With FLAG_ALLOW_RINGER_MODES, ring volume 0 switches to vibrate unless
     * FLAG_KEEP_RINGER_MODES is also given. A music change is then reported by a broadcast naming
     * the stream and the index, here 6.
     */
    @Test
    public void setStreamVolumeKeepsOrChangesTheRingerModeByFlag() {
        mService.setStreamVolume(AudioManager.STREAM_RING, 0,
                AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManagerEx.FLAG_KEEP_RINGER_MODES, "p");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mService.getRingerMode());
        mService.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_ALLOW_RINGER_MODES,
                "p");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, mService.getRingerMode());
        mService.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0, "p");
        idle();
        Intent changed = lastBroadcast(AudioManager.VOLUME_CHANGED_ACTION);
        assertEquals(6, changed.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_VALUE, -1));
        assertEquals(AudioManager.STREAM_MUSIC,
                changed.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, -1));
    }

    @Test
    public void setStreamVolumeAllWritesEveryOutputOverTheBinder() {
        // The manager call goes over the binder. Each of the four outputs then holds 40, ten times
        // index 4, the scale the stream states keep indexes in.
        mManager.setStreamVolumeAll(AudioManager.STREAM_MUSIC, 4, 0);
        AudioService.VolumeStreamState music = mService.mStreamStates[AudioManager.STREAM_MUSIC];
        for (int device : new int[] {AudioSystem.DEVICE_OUT_SPEAKER,
                AudioSystem.DEVICE_OUT_WIRED_HEADSET, AudioSystem.DEVICE_OUT_WIRED_HEADPHONE,
                AudioSystem.DEVICE_OUT_EARPIECE}) {
            assertEquals(40, music.getIndex(device));
        }
    }

    /**
     * With nothing active the default stream is ring, and once FM is marked active it is music. In
     * MODE_IN_COMMUNICATION it is voice call even with FM still active.
     */
    @Test
    public void activeStreamCountsFmAndDmbAsMusic() {
        assertEquals(AudioManager.STREAM_RING,
                mManager.getActiveStreamType(AudioManager.USE_DEFAULT_STREAM_TYPE));
        ShadowAudioSystemEx.setStreamActive(AudioManagerEx.STREAM_FM, true);
        assertEquals(AudioManager.STREAM_MUSIC,
                mManager.getActiveStreamType(AudioManager.USE_DEFAULT_STREAM_TYPE));
        mService.mMode = AudioManager.MODE_IN_COMMUNICATION;
        assertEquals(AudioManager.STREAM_VOICE_CALL,
                mService.getActiveStreamType(AudioManager.USE_DEFAULT_STREAM_TYPE));
    }

    /**
     * A headset plugged as h2w gives HeadsetState=1, turns A2DP off and broadcasts a plug with
     * state 1. Music set to 14 is kept and shows the volume-up warning toast. Unplugging gives
     * HeadsetState=0. Plugging again as h2w_advanced gives HeadsetState=2, lowers music to 10 and
     * shows the automatic volume-down toast.
     */
    @Test
    public void headsetPlugLowersMusicToTheSafeLevelWithAToast() {
        mService.onSetWiredDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADSET, 1, "h2w");
        assertEquals("HeadsetState=1", AudioSystem.getParameters("HeadsetState"));
        assertFalse(mService.isBluetoothA2dpOn());
        assertEquals(1, lastBroadcast(Intent.ACTION_HEADSET_PLUG).getIntExtra("state", -1));
        // Advances the main looper's clock 50 ms, so messages the plug posted with a delay run
        // before the drains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        idle();
        // Safe volume is disabled so the set to 14 is kept as asked.
        mService.disableSafeMediaVolume();
        mService.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 0, "p");
        idle();
        assertEquals(14, mService.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(mApp.getString(com.lge.internal.R.string
                .sp_audio_vol_up_warning_toast_NORMAL), toastText());
        mService.onSetWiredDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADSET, 0, "h2w");
        assertEquals("HeadsetState=0", AudioSystem.getParameters("HeadsetState"));
        assertTrue(mService.isBluetoothA2dpOn());
        mService.onSetWiredDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADSET, 1,
                "h2w_advanced");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        idle();
        assertEquals("HeadsetState=2", AudioSystem.getParameters("HeadsetState"));
        idle();
        // The plug as h2w_advanced brought music down from 14 to 10.
        assertEquals(10, mService.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(mApp.getString(com.lge.internal.R.string
                .sp_audio_earjack_vol_down_automatically_toast_NORMAL), toastText());
    }

    /**
     * Finds the toast as the first visible window view holding a view with the vendor text id and
     * returns its text, or null when none shows.
     */
    private String toastText() {
        for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(mApp.getSystemService(
                        Context.WINDOW_SERVICE))).getViews()) {
            android.view.View text = view.findViewById(com.lge.internal.R.id.text);
            if (text != null && view.getVisibility() == android.view.View.VISIBLE) {
                return ((android.widget.TextView) text).getText().toString();
            }
        }
        return null;
    }

    /**
     * setModeInt returns 123, the pid passed in, when MODE_IN_CALL takes effect for the owner
     * binder, and the mode broadcast carries MODE_IN_CALL. It returns 0 when that owner goes back
     * to normal, and 0 when no binder is given.
     */
    @Test
    public void modeStackReturnsTheOwnerAndBroadcastsTheMode() {
        Binder owner = new Binder();
        assertEquals(123, mService.setModeInt(AudioManager.MODE_IN_CALL, owner, 123));
        assertEquals(AudioManager.MODE_IN_CALL, lastBroadcast(
                "com.lge.media.AUDIOMODE_STATE_CHANGED_ACTION")
                .getIntExtra("com.lge.media.EXTRA_AUDIOMODE_STATE", -1));
        assertEquals(0, mService.setModeInt(AudioManager.MODE_NORMAL, owner, 123));
        assertEquals(AudioManager.MODE_NORMAL, mService.getMode());
        assertEquals(0, mService.setModeInt(AudioManager.MODE_IN_CALL, null, 7));
    }

    /**
     * Speaker-for-media set through the manager forces FOR_MEDIA to FORCE_SPEAKER. A
     * remote-control client registered and set to playing comes first in the manager's player
     * list, with its state given as a string.
     */
    @Test
    public void speakerForMediaAndPlayersOverTheBinder() {
        mManager.setSpeakerOnForMedia(true);
        idle();
        assertTrue(mManager.isSpeakerOnForMedia());
        assertEquals(AudioSystem.FORCE_SPEAKER, AudioSystem.getForceUse(AudioSystem.FOR_MEDIA));
        int id = mService.mMediaFocusControl.registerRemoteControlClient("com.music");
        mService.mMediaFocusControl.setPlaybackStateForRcc(id, RemoteControlClient.PLAYSTATE_PLAYING);
        assertEquals("com.music", mManager.getPlayerList().get(0));
        assertEquals(String.valueOf(RemoteControlClient.PLAYSTATE_PLAYING),
                mManager.getPlayerPlayBackState().get(0));
    }

    /**
     * With the calling uid set to 12345 the call is refused, so the flag read back through the
     * manager stays false.
     */
    @Test
    public void speakerForMediaIsRefusedWithoutThePermission() {
        org.robolectric.shadows.ShadowBinder.setCallingUid(12345);
        mService.setSpeakerOnForMedia(true);
        org.robolectric.shadows.ShadowBinder.reset();
        assertFalse(mManager.isSpeakerOnForMedia());
    }

    /**
     * With the cached binders cleared and the audio service unavailable, the manager answers with
     * defaults instead of throwing: FLAG_DEAD_OBJECT for the active stream and false for
     * speaker-for-media.
     */
    @Test
    public void managerCallsAnswerTheirDefaultsWithoutTheService() {
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", null);
        ReflectionHelpers.setStaticField(AudioManagerEx.class, "sService", null);
        com.lge.stubs.ShadowServiceManagerEx.reset();
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability(
                Context.AUDIO_SERVICE, false);
        assertEquals(AudioManagerEx.FLAG_DEAD_OBJECT,
                mManager.getActiveStreamType(AudioManager.STREAM_MUSIC));
        assertFalse(mManager.isSpeakerOnForMedia());
    }

    /**
     * While MirrorLink audio runs, music volume changes are ignored, and its stop clears the
     * virtual device parameter. BOOT_COMPLETED reads the h2w switch files, state 2 named h2w_aux,
     * into HeadsetState=3 with music routed to wired headphones. A locale change replaces the
     * volume panel, and a user switch stores the new user id.
     */
    @Test
    public void broadcastsReachTheHardwareAndThePanel() throws Exception {
        mApp.sendBroadcast(new Intent("com.lge.mirrorlink.audio.started"));
        idle();
        int music = mService.getStreamVolume(AudioManager.STREAM_MUSIC);
        mService.setStreamVolume(AudioManager.STREAM_MUSIC, music + 1, 0, "p");
        assertEquals(music, mService.getStreamVolume(AudioManager.STREAM_MUSIC));
        mApp.sendBroadcast(new Intent("com.lge.mirrorlink.audio.stopped"));
        idle();
        assertEquals("isVirtualMirrorLinkDevice=false",
                AudioSystem.getParameters("isVirtualMirrorLinkDevice"));

        // The switch files that boot completion reads, written on the host file system.
        new File("/sys/class/switch/h2w").mkdirs();
        try (FileWriter state = new FileWriter("/sys/class/switch/h2w/state");
                FileWriter name = new FileWriter("/sys/class/switch/h2w/name")) {
            state.write("2\n");
            name.write("h2w_aux\n");
        }
        try {
            mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
        } finally { // the next boots read an unplugged headset again
            new File("/sys/class/switch/h2w/state").delete();
            new File("/sys/class/switch/h2w/name").delete();
        }
        assertEquals("HeadsetState=3", AudioSystem.getParameters("HeadsetState"));
        assertEquals(AudioSystem.DEVICE_OUT_WIRED_HEADPHONE,
                AudioSystem.getDevicesForStream(AudioManager.STREAM_MUSIC));

        VolumePanelEx before = panel();
        mApp.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        assertTrue(panel() != before);
        mApp.sendBroadcast(new Intent(Intent.ACTION_USER_SWITCHED)
                .putExtra(Intent.EXTRA_USER_HANDLE, 10));
        idle();
        assertEquals(10, (int) ReflectionHelpers.getField(mService, "mCurrentUserId"));
    }

    /**
     * Mono audio and balance 20 written before a second setUp reach the MABL values, and the
     * sound-enable property reads 2. The system volume and the record state are mirrored next.
     * Master mute with the turn-off-all-sounds service sets TurnOffAllSound=1, and unmuting sets
     * 0.
     */
    @Test
    public void stateIsMirroredToPropertiesHardwareAndBroadcasts() {
        Settings.System.putInt(mApp.getContentResolver(), "mono_audio_settings", 1);
        Settings.System.putInt(mApp.getContentResolver(), "balance_change_value", 20);
        // Boots again so the new service reads the two settings just written.
        setUp();
        assertEquals(1, LGAudioSystem.getMABLEnable());
        assertEquals(20, LGAudioSystem.getMABLControl()[0]);
        assertEquals("2", SystemProperties.get("persist.sys.sound_enable"));
        mService.setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0, "p");
        idle();
        assertEquals("3", SystemProperties.get("persist.sys.system_volume"));

        LGAudioSystem.onRecordStateChanged(1);
        assertEquals(1, lastBroadcast(AudioManagerEx.ACTION_AUDIORECORD_STATE_CHANGED)
                .getIntExtra(AudioManagerEx.EXTRA_AUDIORECORD_STATE, -1));
        LGAudioSystem.onRecordStateChanged(0);

        Settings.Secure.putString(mApp.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.android.settingsaccessibility/"
                + "com.android.settingsaccessibility.turnoffallsounds.TurnOffAllSoundsService");
        // With the turn-off-all-sounds service listed and camera sound forced, master mute gives
        // TurnOffAllSound=1; clearing both gives 0.
        mService.mCameraSoundForced = true;
        mService.setMasterMute(true, 0, new Binder());
        assertEquals("TurnOffAllSound=1", AudioSystem.getParameters("TurnOffAllSound"));
        mService.mCameraSoundForced = false;
        mService.setMasterMute(false, 0, new Binder());
        assertEquals("TurnOffAllSound=0", AudioSystem.getParameters("TurnOffAllSound"));
    }

    /**
     * Effects 10 and 11 map to the switch-on and switch-off sound files.
     */
    @Test
    public void switchSoundsAreAddedAsEffectsTenAndEleven() {
        assertEquals("switchon.ogg",
                AudioService.SOUND_EFFECT_FILES.get(AudioService.SOUND_EFFECT_FILES_MAP[10][0]));
        assertEquals("switchoff.ogg",
                AudioService.SOUND_EFFECT_FILES.get(AudioService.SOUND_EFFECT_FILES_MAP[11][0]));
    }

    /**
     * Calls the manager handles itself. Record hooking opens a valid descriptor that closing
     * invalidates, and the MABL values reach LGAudioSystem. isRecording follows the
     * audiorecording_state parameter, and with a wired headset plugged the FM stream routes to it.
     */
    @Test
    public void managerOwnCallsReachTheHardware() {
        java.io.FileDescriptor fd = mManager.openRecordHooking(4, 1024);
        assertTrue(fd.valid());
        mManager.closeRecordHooking(fd);
        assertFalse(fd.valid());
        mManager.setMABLEnable(1);
        mManager.setMABLControl(30, 5);
        assertEquals(1, LGAudioSystem.getMABLEnable());
        assertEquals(30, LGAudioSystem.getMABLControl()[0]);
        AudioSystem.setParameters("audiorecording_state=off");
        assertFalse(mManager.isRecording());
        AudioSystem.setParameters("audiorecording_state=on");
        assertTrue(mManager.isRecording());
        mService.onSetWiredDeviceConnectionState(AudioSystem.DEVICE_OUT_WIRED_HEADSET, 1, "h2w");
        assertEquals(AudioSystem.DEVICE_OUT_WIRED_HEADSET,
                mManager.getDevicesForStream(AudioManagerEx.STREAM_FM));
    }
}
