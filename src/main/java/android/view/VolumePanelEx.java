/*
 * Shows a volume overlay dialog that starts with one slider for the stream being changed and can
 * expand into rows for related streams, and turns slider drags back into stream volume changes.
 * postVolumeChanged builds the per-stream controls in lgStreamControls on first use and posts
 * MSG_VOLUME_CHANGED. onVolumeChanged then moves the active stream's row to index 0 of
 * mSliderGroup through reorderSliders, and onShowVolumeChanged refreshes the row, lays out and
 * shows the dialog. resetTimeout schedules MSG_TIMEOUT, which handleMessage turns into a dismiss
 * that clears mActiveStreamType. Broadcast receivers for screen-off and cover events and a static
 * safe-volume confirmation dialog, guarded by sConfirmSafeVolumeLock, share that state, and
 * destroyVolumePanel unregisters the receivers.
 */
package android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.StatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioManagerEx;
import android.media.AudioService;
import android.media.AudioSystem;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Message;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.config.ConfigBuildFlags;
import com.lge.internal.R;
import com.lge.media.RingtoneManagerEx;
import com.lge.view.SafevolumeToast;

import java.util.HashMap;

/**
 * Displays recent volume changes.
 */
public class VolumePanelEx extends VolumePanel {


	/**
	 * Gates debug logging only in the cover receiver, onVolumeChanged and onStopTrackingTouch; the
	 * Log.d calls in destroyVolumePanel and reorderSliders run regardless.
	 */
	private static boolean LOGD = true;

    /**
     * Chosen by resetTimeout when mIsTalkBackOn is set; that flag is refreshed by
     * updateTalkBackState each time onShowVolumeChanged runs.
     */
    private static final int TIMEOUT_DELAY_TALKBACK = 8000;

    public static final int ENFORCE_SAFE_SOUND_DELAY = 50 ;

    /**
     * isTalkBackEnabled looks for this component string as a substring of the secure setting that
     * lists the enabled accessibility services.
     */
    private static final String TALKBACK_PREFERENCE_KEY = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";

    /**
     * These three public values are copied by value into the superclass's PLAY_SOUND_DELAY,
     * VIBRATE_DELAY and VIBRATE_DURATION in the constructor, so changing them after construction
     * does not change the delays in use.
     */
    public int PLAY_SOUND_DELAY_EX = 50;

    public int VIBRATE_DELAY_EX = 50;

    public int VIBRATE_DURATION_EX = 200;

    /**
     * Private message codes handled in handleMessage; since handleMessage also forwards every
     * message to the superclass, a code equal to one the superclass handles would be acted on
     * twice.
     */
    private static final int MSG_DISPLAY_QUIETMODE_WARNING = 12;

    private static final int MSG_DISMISS_SAFE_VOLUME_WARNING = 13;

    private static final int MSG_SET_ENFORCE_SAFE_VOLUME = 14;

    /**
     * Every stream that createSliders gives a control to; the map it fills is keyed by stream
     * type, so this order only decides the order of creation. The entries are static enum
     * constants shared by all instances.
     */
    private static final LGStreamResources[] LGSTREAMS = new LGStreamResources[] {
            LGStreamResources.BluetoothSCOStream,
            LGStreamResources.RingerStream,
            LGStreamResources.VoiceStream,
            LGStreamResources.MediaStream,
            LGStreamResources.NotificationStream,
            LGStreamResources.AlarmStream,
			LGStreamResources.FMStream,
			LGStreamResources.MasterStream,
			LGStreamResources.RemoteStream,
			LGStreamResources.DMBStream,
            LGStreamResources.SYSTEMStream,
    };

    /**
     * Candidate rows that addOtherVolumes appends below the active row, in this order, after its
     * skip rules drop some of them.
     */
    private static final LGStreamResources[] STREAMS_EXPANDED = new LGStreamResources[] {
            LGStreamResources.RingerStream,
            LGStreamResources.NotificationStream,
            LGStreamResources.SYSTEMStream,
            LGStreamResources.MediaStream,
    };

    /**
     * Its children are the row groups built by createSliders, each tagged with its
     * LGStreamControl; showDescription, updateMusicIcon and updateStates cast every child's tag,
     * so nothing else may be added here. Index 0 is the active stream after reorderSliders.
     */
    private final ViewGroup mSliderGroup;

    /**
     * A click reaches onClick, which expands the panel; collapse hides the button for voice call,
     * Bluetooth SCO and, with the cover closed, music.
     */
    private final ImageView mMoreButton;

    private final View mDivider;

    private final View mView;

    private final boolean mPlayMasterStreamTones;

    private SafevolumeToast mToast;

    private final ViewGroup mPanel;

    private int prevStream;

    /**
     * Stays null until postVolumeChanged first calls createSliders; reorderSliders, onMuteChanged,
     * onShowVolumeChanged and setMusicIcon read it without a null check and so depend on that
     * first call.
     */
    private HashMap<Integer, LGStreamControl> lgStreamControls;

    private final Dialog mDialog;

    /**
     * Read once at class load; onDisplaySafeVolumeWarning compares it case-insensitively to choose
     * between the two sets of dialog wording and buttons.
     */
    private static String mOperatorCode = SystemProperties.get("ro.build.target_operator");
    /**
     * Applied to the panel background in onVolumeChanged: 204 of 255 (80% opacity) for music, 255
     * (opaque) for every other stream, and only while collapsed.
     */
    private final int alphaValue = 204;
    private final int nonAlphaValue = 255;
    private Drawable panelAlpha;

    /**
     * Written only by updateTalkBackState and read by resetTimeout to pick the dismissal delay.
     */
    private boolean mIsTalkBackOn = false;

    /**
     * Set by the cover receiver; true only while the quick view setting is 1 and the last cover
     * event carried state 1. collapse, onShowVolumeChanged and onDisplaySafeVolumeWarning read it
     * to change layout, button visibility and dialog theme.
     */
    private boolean mIsQuickCoverClose = false;

    private boolean mIsSoundException = false;

    /**
     * Both receivers are kept so destroyVolumePanel can unregister them and then null them out.
     */
    private BroadcastReceiver mAccessoryEventReceiver;

    private BroadcastReceiver mScreenStatusReceiver;

    /**
     * Assigns the superclass fields, inflates the panel, builds the overlay dialog and registers
     * the screen and cover receivers; the per-stream rows are not made here but later by
     * createSliders.
     */
    public VolumePanelEx(Context context, AudioService volumeService) {
        super(context, volumeService);

        // The superclass delays are overwritten with the 50 ms instance values, so MSG_PLAY_SOUND
        // and MSG_VIBRATE in this class are scheduled 50 ms after the change.
        PLAY_SOUND_DELAY = PLAY_SOUND_DELAY_EX;

        VIBRATE_DELAY = VIBRATE_DELAY_EX ;

        VIBRATE_DURATION = VIBRATE_DURATION_EX ;

        mContext = context;

        // The cast throws at construction if the audio service object is not an AudioManagerEx;
        // the later ((AudioManagerEx) mAudioManager) casts depend on this assignment.
        mAudioManager = (AudioManagerEx) context.getSystemService(Context.AUDIO_SERVICE);

        mAudioService = volumeService;

        // Because LGSTREAMS holds static enum constants, the show flags changed here stay changed
        // for the whole process, not just for this panel.
        if (context.getResources().getBoolean(17891344)) {
            // Only the master stream is shown
            for (int i = 0; i < LGSTREAMS.length; i++) {
                LGStreamResources r = LGSTREAMS[i];
                // Each entry ends with show true only if its stream type equals STREAM_MASTER, and
                // false otherwise.
                r.show = r.streamType == STREAM_MASTER;
            }
        }

        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.volume_adjust, null);

        // Any touch in the panel restarts the dismissal timer; returning false leaves the event
        // unconsumed so the seek bars and buttons still get it.
        mView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                resetTimeout();
                return false;
            }
        });

        mPanel = (ViewGroup)mView.findViewById(R.id.visible_panel);
        if (ConfigBuildFlags.CAPP_RESOURCE) {
            mPanel.setBackgroundResource(R.drawable.dialog_full_holo_light);
        }

        panelAlpha = (Drawable)mPanel.getBackground();

        mSliderGroup = (ViewGroup) mView.findViewById(R.id.slider_group);

        mMoreButton = (ImageView) mView.findViewById(R.id.expand_button);
        mMoreButton.setImageResource(R.drawable.ic_volume_setting);
        mMoreButton.setContentDescription(mContext
                .getString(R.string.adjust_volume_settings));
        mDivider = (ImageView) mView.findViewById(R.id.expand_button_divider);

        // Outside touches reach this only because FLAG_WATCH_OUTSIDE_TOUCH is added below; each
        // one ends the panel through forceTimeout unless a safe-volume confirmation exists.
        mDialog = new Dialog(context, 16974602) {

            public boolean onTouchEvent(MotionEvent event) {
                if (isShowing() && event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // While sConfirmSafeVolumeDialog is non-null an outside touch is not consumed
                    // and the panel is not timed out.
                    if (sConfirmSafeVolumeDialog == null) {
                        forceTimeout();
                        return true;
                    }
                }
                return false;
            }
        };

        mDialog.setTitle("Volume control");
        mDialog.setContentView(mView);
        // collapse reads mActiveStreamType before it is cleared, so the more button's visibility
        // is chosen for the stream that was shown; passing -1 to forceVolumeControlStream then
        // leaves no stream forced.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Clean up
                if (mShowCombinedVolumes) {
                    // Hide the optional controls
                    collapse(mActiveStreamType);
                }

                mActiveStreamType = -1;

                mAudioManager.forceVolumeControlStream(mActiveStreamType);
            }
        });

        // The overlay is top-anchored with no token, in the volume overlay window type, sized to
        // its content and offset down by a dimension resource.
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = null;
        lp.y = mContext.getResources().getDimensionPixelOffset(17104979);
        lp.type = WindowManager.LayoutParams.TYPE_VOLUME_OVERLAY;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Not focusable, so key events stay with the window underneath; not touch modal, so
        // touches outside pass through; watching outside touches delivers ACTION_OUTSIDE to the
        // dialog's onTouchEvent.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        mToneGenerators = new ToneGenerator[12];
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        mVoiceCapable = context.getResources().getBoolean(17891384);

        // Assigned true just before the test, so the else branch always runs and the more button
        // always gets this panel as its click listener.
        mShowCombinedVolumes = true;

        if (!mShowCombinedVolumes) {
            mMoreButton.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        } else {
            mMoreButton.setOnClickListener(this);
        }

        // Reads the same resource boolean as the show-flag loop above; mPlayMasterStreamTones is
        // true only when both resource flags are true.
        boolean allowUnderSystemStream = mContext.getResources().getBoolean(17891344);
        boolean removeMasterToneStream = mContext.getResources().getBoolean(17891345);

        // Both receivers are registered here on the panel's context; without a later
        // destroyVolumePanel call they stay registered.
        listenToScreenStatus();

        listenQuickCoverStatus();

        mPlayMasterStreamTones = allowUnderSystemStream && removeMasterToneStream;
        super.listenToRingerMode();

        mToast = new SafevolumeToast(mContext);

        mIsSoundException = SystemProperties.getBoolean("ro.lge.audio_soundexception", false);

    }

    /**
     * Static per-stream settings: the stream type, the string used for the seek bar's content
     * description and the row label, the normal and muted icons, and a show flag.
     */
    private enum LGStreamResources {
        BluetoothSCOStream(AudioSystem.STREAM_BLUETOOTH_SCO,
                17040458,
                R.drawable.ic_audio_bt, R.drawable.ic_audio_bt, false),
        RingerStream(AudioSystem.STREAM_RING,
                R.string.label_ringtone,
                R.drawable.ic_audio_ring_notif,
                R.drawable.ic_audio_vol_mute, false),
        VoiceStream(
                AudioSystem.STREAM_VOICE_CALL,
                17040460,
                R.drawable.ic_audio_phone, R.drawable.ic_audio_phone,false)
                ,
        AlarmStream(
                AudioSystem.STREAM_ALARM,
                17040455,
                R.drawable.ic_audio_alarm, R.drawable.ic_audio_alarm_mute,false),
        MediaStream(
                AudioSystem.STREAM_MUSIC,
                R.string.volume_media_description,
                R.drawable.ic_audio_media, R.drawable.ic_audio_media_mute,
                true),
         DMBStream(
                AudioManagerEx.STREAM_DMB,
                17040461,
                R.drawable.ic_audio_vol,R.drawable.ic_audio_vol_mute,
                true),
        NotificationStream(
                AudioSystem.STREAM_NOTIFICATION,
                R.string.sp_sound_noti_NORMAL,
                R.drawable.ic_audio_notification,R.drawable.ic_audio_notification_mute,
                true),
        FMStream(
                AudioManagerEx.STREAM_FM,
                17040461,
                R.drawable.ic_audio_vol,R.drawable.ic_audio_vol_mute,
                true),
        SYSTEMStream(
        		AudioSystem.STREAM_SYSTEM,
                R.string.sp_volume_popup_feedback_system_NORMAL,
                R.drawable.ic_audio_system, R.drawable.ic_audio_system_mute, true),
		MasterStream(
                STREAM_MASTER,
                17040461,
                R.drawable.ic_audio_vol,R.drawable.ic_audio_vol_mute,
                false),
		RemoteStream(
                STREAM_REMOTE_MUSIC,
                17040461,
                17302316,
                17302304,
                false);

        private LGStreamResources(int streamType, int descRes, int iconRes,
                int iconMuteRes, boolean show) {
            this.streamType = streamType;
            this.descRes = descRes;
            this.iconRes = iconRes;
            this.iconMuteRes = iconMuteRes;
            this.show = show;
        }

        int streamType;

        int descRes;

        int iconRes;

        int iconMuteRes;

        boolean show;

    }

    /**
     * View holder for one stream row; the same object is set as tag on the row group, the icon and
     * the seek bar, so listeners can get from a view back to its stream. setMusicIcon can replace
     * iconRes and iconMuteRes later to follow the audio route.
     */
    private class LGStreamControl {

        int streamType;

        ViewGroup group;

        ImageView icon;

        TextView description;

        SeekBar seekbarView;

        int iconRes;

        int iconMuteRes;

        /**
         * Divider under a row; shown only by showDescription(true), and never under the last row.
         */
        ImageView hDivider;
    }

    /**
     * Hides every row except index 0 and all labels and dividers. A -1 stream type, passed for the
     * remote stream and by the dismiss path, falls into the else branch and leaves the more button
     * visible.
     */
    private void collapse(int streamType) {

        // Voice call and Bluetooth SCO never offer the more button; with the cover closed, music
        // does not either. The divider becomes GONE with the cover closed so it takes no width,
        // and INVISIBLE otherwise so it keeps its space.
        if (streamType == AudioSystem.STREAM_VOICE_CALL || streamType == AudioSystem.STREAM_BLUETOOTH_SCO || (mIsQuickCoverClose && streamType == AudioSystem.STREAM_MUSIC)) {
            mMoreButton.setVisibility(View.GONE);
            if (mIsQuickCoverClose) {
                mDivider.setVisibility(View.GONE);
            } else {
                mDivider.setVisibility(View.INVISIBLE);
            }
        } else {
            mMoreButton.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
        showDescription(false);
        int count = mSliderGroup.getChildCount();
        // Starting at 1 keeps the active row that reorderSliders placed at index 0.
        for (int i = 1; i < count; i++) {
            View view = mSliderGroup.getChildAt(i);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Any cover event while the quick view setting is on ends the panel through forceTimeout and
     * then records the state: 1 gives true, 0 or any other value gives false. With the setting off
     * the flag is cleared and the panel is left alone.
     */
    private void listenQuickCoverStatus() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");

        BroadcastReceiver accessoryEventReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                if (!intent.getAction().equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                    return;
                }

                // A missing setting reads as the default 0 and counts as off.
                boolean isQuickWindowEnabled = Settings.Global.getInt(mContext.getContentResolver(), "quick_view_enable", 0)==1;

                if (isQuickWindowEnabled) {
                    int state = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                    if (LOGD) Log.d("VolumePanel","ACTION_ACCESSORY_EVENT QucikCoverMode: "+state);

                    // The flag is updated after the timeout, and onShowVolumeChanged only rebuilds
                    // the layout when the dialog is not showing, so the new state takes effect on
                    // the next show.
                    forceTimeout();
                    if (state == 1) {
                        mIsQuickCoverClose = true;
                    } else if (state == 0) {
                        mIsQuickCoverClose = false;
                    } else {
                        mIsQuickCoverClose = false;
                    }
                } else {
                    mIsQuickCoverClose = false;
                }
            }
        };
        mAccessoryEventReceiver = accessoryEventReceiver;
        mContext.registerReceiver(accessoryEventReceiver, intentFilter);
    }

    /**
     * On screen off a showing panel is dismissed and mActiveStreamType cleared, so the next
     * FLAG_SHOW_UI change differs from it and reorderSliders rebuilds the rows.
     */
    private void listenToScreenStatus() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                    return;

                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                    mActiveStreamType = -1;
                }
            }
        };

        mScreenStatusReceiver = broadcastReceiver;
        mContext.registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * Replaces the row's icon pair and shows the muted icon when the stream is muted or at volume
     * 0; a stream type with no control does nothing.
     */
    private void setMusicIcon(int resId, int resMuteId,  int streamType) {
        LGStreamControl control = lgStreamControls.get(streamType);
        if (control != null) {
            control.iconRes = resId;
            control.iconMuteRes = resMuteId;
            if (isMuted(control.streamType) || mAudioManager.getStreamVolume(control.streamType) == 0) {
                control.icon.setImageResource(control.iconMuteRes);
            } else {
                control.icon.setImageResource(control.iconRes);
            }
        }
    }

    /**
     * With visible true each row except the last gets its divider: with 3 rows, rows 0 and 1 show
     * dividers and row 2 does not. With false every label and divider is hidden.
     */
    private void showDescription(boolean visible) {
        int count = mSliderGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            LGStreamControl control = (LGStreamControl) mSliderGroup.getChildAt(
                    i).getTag();
            if (visible) {
                control.description.setVisibility(View.VISIBLE);
                if (i < (count - 1))
                control.hDivider.setVisibility(View.VISIBLE);
            } else {
                control.description.setVisibility(View.GONE);
                control.hDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks row icons from the current route of STREAM_MUSIC. For music, a device mask with any of
     * the three A2DP bits set gives the Bluetooth icons; otherwise a wired headset with the
     * speaker not forced for media gives the headset icons; otherwise the default media icons.
     */
    private void updateMusicIcon() {
        int count = mSliderGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            LGStreamControl control = (LGStreamControl) mSliderGroup.getChildAt(
                    i).getTag();
            switch(control.streamType) {
                case AudioManager.STREAM_MUSIC :
                    boolean ON = (mAudioManager.getDevicesForStream(AudioManager.STREAM_MUSIC)
                            & (AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES | AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER | AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP)) != 0;
                    if(ON) {
                        setMusicIcon(R.drawable.ic_audio_bt, R.drawable.ic_audio_bt_mute, control.streamType);
                    }
                    else if(mAudioManager.isWiredHeadsetOn() && !((AudioManagerEx) mAudioManager).isSpeakerOnForMedia())
                        setMusicIcon(R.drawable.ic_audio_headset, R.drawable.ic_audio_headset_mute, control.streamType);
                    else
                        setMusicIcon(R.drawable.ic_audio_media, R.drawable.ic_audio_media_mute, control.streamType);
                    break;
                // FM always gets the generic volume icons, regardless of route.
                case AudioManagerEx.STREAM_FM :
                    setMusicIcon(R.drawable.ic_audio_vol, R.drawable.ic_audio_vol_mute, control.streamType);
                    break;
                // The DMB row uses the same routing test on STREAM_MUSIC devices; when the
                // wired-headset case holds, its icons are left as they were.
                case AudioManagerEx.STREAM_DMB :
                    boolean ifON = (mAudioManager.getDevicesForStream(AudioManager.STREAM_MUSIC)
                            & (AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES | AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER | AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP)) != 0;
                    if (ifON)
                        setMusicIcon(17302174, 17302175, control.streamType);
                    else if (mAudioManager.isWiredHeadsetOn() && !((AudioManagerEx) mAudioManager).isSpeakerOnForMedia())
                        break;
                    else
                        setMusicIcon(17302188, 17302190, control.streamType);
                        break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads the accessibility state and clears FLAG_NOT_FOCUSABLE while the service is on so the
     * dialog can take focus, then restores the flag when it is off; each flag is changed only when
     * it differs from the wanted state.
     */
    private void updateTalkBackState() {
        mIsTalkBackOn =  isTalkBackEnabled(mContext);
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        if (mIsTalkBackOn) {
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } else {
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                w.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }
    /**
     * Add the other bars
     */
    public void addOtherVolumes() {
        // Appends the expanded rows after index 0, each set GONE until expand. Example: active
        // STREAM_MUSIC on a voice-capable device gives ring, notification, system; active voice
        // call gives notification, system, music; active alarm gives ring, system, music.
        if (mShowCombinedVolumes) {
            /* Build the rest of the volumes */
            for (int i = 0; i < STREAMS_EXPANDED.length; i++) {
                LGStreamControl sc = null;

                int streamType = STREAMS_EXPANDED[i].streamType;

                // These rules leave out some streams. The active stream is already at index 0. The
                // ringer is left out during a voice call or Bluetooth SCO, and on devices that are
                // not voice capable. Notification is left out while the alarm stream is active.
                if(streamType == mActiveStreamType) continue;
                if(streamType == AudioSystem.STREAM_RING && (mActiveStreamType == AudioSystem.STREAM_VOICE_CALL || mActiveStreamType == AudioSystem.STREAM_BLUETOOTH_SCO)) continue;
                if(streamType == AudioSystem.STREAM_NOTIFICATION && mActiveStreamType == AudioSystem.STREAM_ALARM) continue;
                if(streamType == AudioSystem.STREAM_RING && !mVoiceCapable) continue;
                // addView rejects a view that already has a parent, which is why reorderSliders
                // removes all rows before this runs.
                if ((sc = lgStreamControls.get(streamType)) != null && sc.group != null) {
                    mSliderGroup.addView(sc.group);
                    sc.group.setVisibility(View.GONE);
                    // Brings the hidden row's progress, icon and enabled state up to date, so it
                    // is correct when expand shows it.
                    updateSlider(sc);
                }
            }
        }
    }

    /**
     * Builds one row per LGSTREAMS entry and stores it by stream type; calling it again replaces
     * the map and every row view. postVolumeChanged calls it once, under the panel's monitor.
     */
    public void createSliders() {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        lgStreamControls = new HashMap<Integer,LGStreamControl>(
                LGSTREAMS.length
                );

        Resources res = mContext.getResources();

        for (int i = 0; i < LGSTREAMS.length; i++) {
            LGStreamResources streamRes = LGSTREAMS[i];

            int streamType = streamRes.streamType;

            LGStreamControl sc = new LGStreamControl();
            sc.streamType = streamType;
            sc.group = (ViewGroup) inflater.inflate(R.layout.volume_adjust_item, null);
            sc.group.setTag(sc);
            sc.icon = (ImageView) sc.group.findViewById(R.id.stream_icon);
            sc.icon.setTag(sc);
            sc.iconRes = streamRes.iconRes;
            sc.iconMuteRes = streamRes.iconMuteRes;
            sc.icon.setImageResource(sc.iconRes);
            sc.seekbarView = (SeekBar) sc.group.findViewById(R.id.seekbar);
            // Voice call and Bluetooth SCO bars get one extra step to match the +1 that
            // updateSlider and onShowVolumeChanged add to their index: a stream maximum of 5 gives
            // a bar maximum of 6.
            int plusOne = (streamType == AudioSystem.STREAM_BLUETOOTH_SCO || streamType == AudioSystem.STREAM_VOICE_CALL) ? 1 : 0;
            sc.seekbarView.setMax(plusOne + getStreamMaxVolume(streamType));
            // This panel listens to every bar; onProgressChanged and onStopTrackingTouch find the
            // stream through the tag set on the next line.
            sc.seekbarView.setOnSeekBarChangeListener(this);
            sc.seekbarView.setTag(sc);
            sc.seekbarView.setContentDescription(res.getString(streamRes.descRes));

            // Labels and dividers start GONE; only expand, through showDescription(true), makes
            // them visible.
            if (sc.group != null) {
                sc.description = (TextView) sc.group.findViewById(R.id.volume_description);
                sc.description.setText(res.getString(streamRes.descRes));
                sc.description.setVisibility(View.GONE);
                sc.hDivider = (ImageView) sc.group.findViewById(R.id.expand_item_divider);
                sc.hDivider.setVisibility(View.GONE);
            }

            lgStreamControls.put(streamType, sc);
        }
    }

    /**
     * Frees resources, unregisters both receivers, clears the rows and dismisses the dialog.
     * Nulling each receiver makes a second call skip unregisterReceiver, which throws
     * IllegalArgumentException for a receiver that is no longer registered.
     */
    public void destroyVolumePanel() {
        Log.d("VolumePanel", "destroyVolumePanel");
        onFreeResources();
        if (mAccessoryEventReceiver != null) {
            mContext.unregisterReceiver(mAccessoryEventReceiver);
            mAccessoryEventReceiver = null;
        }
        if (mScreenStatusReceiver != null) {
            mContext.unregisterReceiver(mScreenStatusReceiver);
            mScreenStatusReceiver = null;
        }
        if (mView != null) {
            mView.setOnTouchListener(null);
            mView.destroyDrawingCache();
        }
        if (mSliderGroup != null) {
            mSliderGroup.removeAllViews();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Shows every row with its label and divider and hides the more button; afterwards isExpanded
     * reports true whenever there are at least two rows.
     */
    public void expand() {
        int count = mSliderGroup.getChildCount();

        mMoreButton.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);

        showDescription(true);

        for (int i = 0; i < count; i++) {
            View view = mSliderGroup.getChildAt(i);
            view.setVisibility(View.VISIBLE);
        }
    }

    
    /**
     * Handles the local codes and some superclass codes here, then always forwards the message to
     * super.handleMessage, so the superclass's handling of the same code also runs afterwards.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIMEOUT: {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                    mActiveStreamType = -1;
                }
                break;
            }
            // Rows are refreshed for a ringer mode change only while the panel is visible; a
            // hidden panel is brought up to date by updateSlider when it is next reordered.
            case MSG_RINGER_MODE_CHANGED: {
                if (mDialog.isShowing()) {
                    updateStates();
                }
                break;
            }
            case MSG_DISPLAY_SAFE_VOLUME_WARNING: {
                // The panel is closed only when it is expanded.
                if (mDialog.isShowing() && isExpanded()) {
                    mDialog.dismiss();
                    mActiveStreamType = -1;
                }
                break;
            }
            // Posted from onStopTrackingTouch: the panel is timed out, the quiet-mode settings
            // activity is started, and the rows are refreshed.
            case MSG_DISPLAY_QUIETMODE_WARNING: {
                forceTimeout();
                onDisplayQuietModeWarning();
                updateStates();
                break;
            }
            // arg1 carries the stream type given to postDismissSafeVolumeWarning.
            case MSG_DISMISS_SAFE_VOLUME_WARNING: {
                onDismissSafeVolumeWarning(msg.arg1);
                break;
            }
            default:
                break;
        }
        super.handleMessage(msg);
    }

    /**
     * True only with at least two rows and the last one visible; one row never counts. Example: 3
     * rows with row 2 GONE after collapse gives false.
     */
    public boolean isExpanded() {
        int count = mSliderGroup.getChildCount();
        if (count > 1 && mSliderGroup.getChildAt(count - 1).getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * A null setting, meaning no list is stored, gives false; otherwise the result is a plain
     * substring match on the component string.
     */
    public boolean isTalkBackEnabled(Context context) {
        String enabled = Settings.Secure.getString(
                 context.getContentResolver(),
                 Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled != null) {
            return enabled.contains(TALKBACK_PREFERENCE_KEY);
        }
        return false;
    }

    /**
     * Any click restarts the timer; only the more button also changes the group's layout direction
     * and expands it.
     */
    public void onClick(View v) {

        if (v == mMoreButton) {
            mSliderGroup.setLayoutDirection(3);
            expand();
        }
        resetTimeout();
    }

    /**
     * Dismissing the dialog runs its LGWarningDialogReceiver dismiss listener, which unregisters
     * it and clears sConfirmSafeVolumeDialog.
     */
    protected void onDismissSafeVolumeWarning(int wantedStreamType) {
        synchronized (sConfirmSafeVolumeLock) {
            if ((sConfirmSafeVolumeDialog != null) && sConfirmSafeVolumeDialog.isShowing()) {
                sConfirmSafeVolumeDialog.dismiss();
            }
        }
    }

    /**
     * Collapses the status bar panels and starts the quiet-mode activity; FLAG_ACTIVITY_NEW_TASK
     * is needed to start an activity from a non-activity context. If no activity handles the
     * action, the exception is swallowed and nothing happens.
     */
    protected void onDisplayQuietModeWarning() {
        Intent intent = new Intent();
        intent.setAction("com.lge.settings.QUIET_MODE_ASK_SOUNDPROFILE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        StatusBarManager mStatusBarMgr = (StatusBarManager) mContext.getSystemService(Context.STATUS_BAR_SERVICE);
        if(mStatusBarMgr!=null)
        {
        	mStatusBarMgr.collapsePanels();
        }

        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) { }
		
    }

    /**
     * Only one confirmation exists at a time, through the static field under
     * sConfirmSafeVolumeLock. Otherwise one of four dialogs is built, chosen by cover state and
     * operator code, and its positive or neutral button calls disableSafeMediaVolume while the
     * negative button only closes it.
     */
    protected void onDisplaySafeVolumeWarning(int wantedStreamType) {
        synchronized (sConfirmSafeVolumeLock) {
            if (sConfirmSafeVolumeDialog != null) {
                return;
            }

            StatusBarManager mStatusBarMgr = (StatusBarManager) mContext.getSystemService(Context.STATUS_BAR_SERVICE);
            if(mStatusBarMgr!=null)
            {
                mStatusBarMgr.collapsePanels();
            }
            // With the cover closed the dialog uses the cover theme and is moved to the top of the
            // screen.
            if (mIsQuickCoverClose) {

                String positiveText = mContext.getResources().getString(R.string.alert_dialog_yes);
                String negativeText = mContext.getResources().getString(R.string.alert_dialog_no);
                
                if (ConfigBuildFlags.CAPP_EMERALDUI) {
                    positiveText = " ";
                    negativeText = " ";
                }


                if (mOperatorCode.equalsIgnoreCase("VZW")) {

                    sConfirmSafeVolumeDialog = new AlertDialog.Builder(mContext, R.style.Theme_LGE_White_Dialog_Alert_SmartCover)
						.setMessage(R.string.sp_audio_safe_media_volume_warning_short)
						.setNeutralButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mAudioService.disableSafeMediaVolume();
							}
						})
						.create();
                    
                } else {

                    sConfirmSafeVolumeDialog = new AlertDialog.Builder(mContext, R.style.Theme_LGE_White_Dialog_Alert_SmartCover)
                        .setMessage(R.string.sp_audio_safe_media_volume_warning)
                        .setPositiveButton(positiveText,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mAudioService.disableSafeMediaVolume();
                                    }
                                }
                                )
                        .setNegativeButton(negativeText, null)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .create();
                }

                if (ConfigBuildFlags.CAPP_EMERALDUI) {
                  sConfirmSafeVolumeDialog.setTitle(R.string.always_req_notice);
                }
                // Copying the existing attributes first keeps everything but the gravity.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(sConfirmSafeVolumeDialog.getWindow().getAttributes());
                lp.gravity = Gravity.TOP;
                sConfirmSafeVolumeDialog.getWindow().setAttributes(lp);

            } else {
                if (mOperatorCode.equalsIgnoreCase("VZW")) {

                    sConfirmSafeVolumeDialog = new AlertDialog.Builder(mContext)
						.setMessage(R.string.sp_audio_safe_media_volume_warning_short)
						.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                mAudioService.disableSafeMediaVolume();
							}
						})
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.create();
                    
                } else {

                    sConfirmSafeVolumeDialog = new AlertDialog.Builder(mContext)
                        .setMessage(R.string.sp_audio_safe_media_volume_warning)
                        .setPositiveButton(R.string.alert_dialog_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mAudioService.disableSafeMediaVolume();
                                    }
                                }
                                )
                        .setNegativeButton(R.string.alert_dialog_no, null)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .create();
                }
            }

            // The receiver registers for ACTION_CLOSE_SYSTEM_DIALOGS as it is created and
            // unregisters only in onDismiss, so the dialog must be dismissed for that registration
            // to end.
            LGWarningDialogReceiver mWarningDialogReceiver = new LGWarningDialogReceiver(mContext, sConfirmSafeVolumeDialog,this);
            sConfirmSafeVolumeDialog.setOnDismissListener(mWarningDialogReceiver);
            // The keyguard dialog window type lets the confirmation appear over the lock screen.
            sConfirmSafeVolumeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            sConfirmSafeVolumeDialog.show();
        }
        // Reached only after a new dialog was shown; the early return above skips both the refresh
        // and the timer reset.
        updateStates();
        resetTimeout();
    }

    /**
     * Updates the row icon, then sends the change through onVolumeChanged, so mute changes follow
     * the same show, sound and timeout path as volume changes.
     */
    protected void onMuteChanged(int streamType, int flags) {
        LGStreamControl sc = lgStreamControls.get(streamType);
        if (sc != null) {
            sc.icon
                    .setImageResource(isMuted(sc.streamType) ? sc.iconMuteRes : sc.iconRes);			
        }
        onVolumeChanged(streamType, flags);
    }

    protected void onPlaySound(int streamType, int flags) {
        // A pending MSG_STOP_SOUNDS means an earlier tone is still scheduled to stop, so it is
        // stopped now instead.
        if (hasMessages(MSG_STOP_SOUNDS)) {
            removeMessages(MSG_STOP_SOUNDS);
            onStopSounds();
        }
        // Shares the panel's monitor with onVolumeChanged and postVolumeChanged; a null tone
        // generator plays nothing.
        synchronized (this) {
            ToneGenerator toneGen = getOrCreateToneGenerator(streamType);
            if (toneGen != null) {
                // Nothing to play unless the ringer is in normal mode
                if (mAudioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    toneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
                    // MSG_STOP_SOUNDS stops the beep 150 ms after it starts.
                    sendMessageDelayed(obtainMessage(MSG_STOP_SOUNDS), 150);
                }
            }
        }
    }

    
    /**
     * Only drags by the user change volume. Volume 3 dragged to 0 takes the first branch with
     * FLAG_SHOW_UI. Dragging up from 0 also shows the UI, and for the ringer adds
     * FLAG_ALLOW_RINGER_MODES so the ringer mode may change. Other moves set the volume with no
     * flags. Any progress change, including one set in code, restarts the timer.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        Object tag = seekBar.getTag();
        if (fromUser && tag instanceof LGStreamControl) {
            LGStreamControl sc = (LGStreamControl) tag;
            if (progress == 0 && getStreamVolume(sc.streamType) != progress) {
                setStreamVolume(sc.streamType, progress, AudioManager.FLAG_SHOW_UI);
            } else {
                if (progress > 0 && getStreamVolume(sc.streamType) == 0) {
                    if (sc.streamType == AudioSystem.STREAM_RING)
                        setStreamVolume(sc.streamType, progress, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
                    else
                        setStreamVolume(sc.streamType, progress, AudioManager.FLAG_SHOW_UI);
                } else {
                    // Voice-call and Bluetooth SCO bars run one step above the stream index (see
                    // createSliders and updateSlider), so the progress is shifted back before it
                    // is applied. With a stream maximum of 5 the bar has max 6, and progress 4
                    // sets index 3.
                    if (progress > 0 && (sc.streamType == AudioSystem.STREAM_VOICE_CALL
                            || sc.streamType == AudioSystem.STREAM_BLUETOOTH_SCO)) {
                        setStreamVolume(sc.streamType, progress - 1, 0);
                    } else { 
                        setStreamVolume(sc.streamType, progress, 0);
                    }
                }
            }
        }
        resetTimeout();
    }

    /**
     * While the confirmation is showing, sets music to index 10 with FLAG_SHOW_UI.
     */
    protected void onSetEnforceSafeVolume() {
        synchronized (sConfirmSafeVolumeLock) {
            if ((sConfirmSafeVolumeDialog != null) && sConfirmSafeVolumeDialog.isShowing()) {
                setStreamVolume(AudioSystem.STREAM_MUSIC, 10, AudioManager.FLAG_SHOW_UI);
            }
        }
    }


    /**
     * Refreshes the changed stream's row and, if the dialog is hidden, lays it out and shows it.
     * Voice call and SCO add 1 to both index and max: index 3 of 5 gives progress 4 of 6. A
     * missing default ringtone or notification sound sets mRingIsSilent, which onVolumeChanged
     * checks after this returns to skip the feedback sound.
     */
    public void onShowVolumeChanged(int streamType, int flags) {
        int index = getStreamVolume(streamType);
        mRingIsSilent = false;
        updateTalkBackState();

        int max = getStreamMaxVolume(streamType);

        switch (streamType) {
            case AudioSystem.STREAM_VOICE_CALL:
                index ++;
                max ++;
                break;
            case AudioSystem.STREAM_RING:
                Uri ringtoneUri = RingtoneManagerEx.getActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE);
                if (ringtoneUri == null) {
                    mRingIsSilent = true;
                }
                break;
            case AudioSystem.STREAM_NOTIFICATION:
                Uri notificationUri = RingtoneManagerEx.getActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION);
                if (notificationUri == null) {
                    mRingIsSilent = true;
                }
                break;
            case AudioSystem.STREAM_BLUETOOTH_SCO:
                index ++;
                max ++;
                break;
            default:
                break;
        }

        updateMusicIcon();

        LGStreamControl sc = lgStreamControls.get(streamType);
        if (sc != null) {

            if (sc.seekbarView.getMax() != max) {
                sc.seekbarView.setMax(max);
            }
            sc.seekbarView.setProgress(index);
            // The bar is disabled for FLAG_FIXED_VOLUME, or when the stream is muted and is
            // neither the master stream nor the remote stream.
            if ((flags & AudioManager.FLAG_FIXED_VOLUME) != 0
                    || (streamType != ((AudioManagerEx) mAudioManager).getMasterStreamType() && streamType != STREAM_REMOTE_MUSIC
                    && isMuted(streamType))) {
                sc.seekbarView.setEnabled(false);
            } else {
                sc.seekbarView.setEnabled(true);
            }
        }
        // Layout and expand state are set only when the dialog is hidden, so changes while it is
        // visible only update progress.
        if (!mDialog.isShowing()) {
            int streamTypeDialog = streamType;
            // The remote stream is passed on as -1 to both forceVolumeControlStream and
            // collapse. As a result no stream is forced, and the more button stays visible.
            if(streamType ==  STREAM_REMOTE_MUSIC)
                streamTypeDialog = -1;

            //ADD for Quick Window begin
            int mPanelWidth = mContext.getResources().getDimensionPixelSize(R.dimen.quick_window_volume_panel_width);
            // With the cover closed, voice call, SCO and music use a fixed-width slider group and
            // a content-width panel; every other case gives the group a zero width weighted to
            // fill a full-width panel.
            if (mIsQuickCoverClose && (streamType == AudioSystem.STREAM_VOICE_CALL || streamType == AudioSystem.STREAM_BLUETOOTH_SCO || streamType == AudioSystem.STREAM_MUSIC)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPanelWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                mSliderGroup.setLayoutParams(params);

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mView.setLayoutParams(params);

                if (ConfigBuildFlags.CAPP_EMERALDUI && ConfigBuildFlags.CAPP_RESOURCE) {
                    mPanel.setBackgroundResource(R.drawable.bg_quickcircle_vol_popup);
                }
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                mSliderGroup.setLayoutParams(params);

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mView.setLayoutParams(params);

                if (ConfigBuildFlags.CAPP_EMERALDUI && ConfigBuildFlags.CAPP_RESOURCE) {
                    mPanel.setBackgroundResource(R.drawable.dialog_full_holo_light);
                }
            }
            //ADD for Quick Window end

     		mAudioManager.forceVolumeControlStream(streamTypeDialog);
			mDialog.setContentView(mView);
			// When the 0x200 bit of flags is set the panel opens expanded; otherwise it opens
			// collapsed around streamTypeDialog.
			if ((flags & 0x200) != 0) {
				mSliderGroup.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
				expand();
			} else {
				mSliderGroup.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				collapse(streamTypeDialog);
				}
	            	mDialog.show();
        }
        
        // Vibration feedback is queued only in vibrate ringer mode and never for the remote
        // stream. MSG_VIBRATE is delayed by VIBRATE_DELAY, which is 50 ms here.
        if (streamType != STREAM_REMOTE_MUSIC && (flags & AudioManager.FLAG_VIBRATE) != 0 && (mAudioService.isStreamAffectedByRingerMode(streamType) || streamType == AudioSystem.STREAM_RING)) {
            // A vibration is queued only in vibrate ringer mode, and only for a stream affected by
            // ringer mode or the ringer itself.
            boolean playEnabled = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
            if (playEnabled) {
                // Vibrate
                sendMessageDelayed(obtainMessage(MSG_VIBRATE), VIBRATE_DELAY);
            }
        }
    }


    
    /**
     * Runs its checks in order. A ringer drag while quiet_mode_status is 1 snaps the bar back to
     * the current volume, posts the quiet-mode warning and returns before the rest. The remote bar
     * is reset to the stream's volume. Voice call or SCO below 1 is applied again with
     * FLAG_SHOW_UI. In vibrate ringer mode a vibration is queued.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        Object tag = seekBar.getTag();

        if (tag instanceof LGStreamControl) {
            LGStreamControl sc = (LGStreamControl) tag;
            if (sc.streamType == AudioSystem.STREAM_RING) {
                try {
                    // getInt without a default throws SettingNotFoundException when the key is
                    // absent; that case is only logged, and the remaining checks still run.
                    int quietModeStatus = Settings.System
                          .getInt(mContext.getContentResolver(),
                              "quiet_mode_status");
                    if(quietModeStatus == 1) {
                        // setProgress from code reaches onProgressChanged with fromUser false, so
                        // snapping the bar back does not change the volume.
                        seekBar.setProgress(getStreamVolume(sc.streamType));
                        postDisplayQuietModeWarning();
                        return;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    Log.e("VolumePanel","SettingNotFoundException - getDBQuietModeState()");
                }

            }
        }

        if (tag instanceof LGStreamControl) {
            LGStreamControl sc = (LGStreamControl) tag;
            if (sc.streamType == STREAM_REMOTE_MUSIC) {
                seekBar.setProgress(getStreamVolume(sc.streamType));
            }
        }

        if (tag instanceof LGStreamControl) {
            LGStreamControl sc = (LGStreamControl) tag;
            if ((sc.streamType == AudioSystem.STREAM_VOICE_CALL)
                    || (sc.streamType == AudioSystem.STREAM_BLUETOOTH_SCO)) {
                if (getStreamVolume(sc.streamType) < 1) {
                    if(LOGD) Log.d("VolumePanel","onStopTrackingTouch(getStreamVolume = "+getStreamVolume(sc.streamType));
                    setStreamVolume(sc.streamType,
                            getStreamVolume(sc.streamType), AudioManager.FLAG_SHOW_UI);
                }
            }
        }
        if (tag instanceof LGStreamControl) {
            LGStreamControl sc = (LGStreamControl) tag;
            if (sc.streamType != STREAM_REMOTE_MUSIC) {
                if ((mAudioService.isStreamAffectedByRingerMode(sc.streamType) || sc.streamType == AudioSystem.STREAM_RING)) {
                    boolean playEnabled = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
                    if (playEnabled) {
                        // Vibrate
                        sendMessageDelayed(obtainMessage(MSG_VIBRATE), VIBRATE_DELAY);
                    }
                }
            }
        }

        if (tag instanceof LGStreamControl) {
            LGStreamControl sc = (LGStreamControl) tag;
        }

    }

    /*
     * Updates the slider.
     */
    protected void onVolumeChanged(int streamType, int flags) {

        // The alpha is changed only while collapsed, so an expanded list keeps the alpha it was
        // opened with.
        if (!isExpanded()) {
            if (streamType == AudioManager.STREAM_MUSIC) {
                mPanel.getBackground().setAlpha(alphaValue);
            } else {
                mPanel.getBackground().setAlpha(nonAlphaValue);
            }
        }

        if(LOGD) Log.d("VolumePanel","onVolumeChanged(streamType: "+streamType+", flags: "+flags+")");
        // Rows are reordered only when the stream differs from the active one, unless expanded.
        // Example: music active, then a ringer change gives reorderSliders(STREAM_RING), which
        // puts the ringer row at index 0.
        if ((flags & AudioManager.FLAG_SHOW_UI) != 0) {
            synchronized (this) {
                if (mActiveStreamType != streamType) {
                    reorderSliders(streamType);
                }
                onShowVolumeChanged(streamType, flags);
            }
        }

        // Only the latest pending MSG_PLAY_SOUND is kept. Without FLAG_SHOW_UI, mRingIsSilent
        // keeps the value from the last call that showed the UI.
        if ((flags & AudioManager.FLAG_PLAY_SOUND) != 0 && !mRingIsSilent) {
            removeMessages(MSG_PLAY_SOUND);
            sendMessageDelayed(
                    obtainMessage(MSG_PLAY_SOUND, streamType, flags),
                    PLAY_SOUND_DELAY);
        }
        // This drops pending sound and vibrate messages and stops any tone that is playing.
        if ((flags & AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE) != 0) {
            removeMessages(MSG_PLAY_SOUND);
            removeMessages(MSG_VIBRATE);
            onStopSounds();
        }
      
        // Re-posting on every change keeps MSG_FREE_RESOURCES 10 s after the last change.
        removeMessages(MSG_FREE_RESOURCES);
        // Each volume change pushes MSG_FREE_RESOURCES back to 10 s from now.
        sendMessageDelayed(obtainMessage(MSG_FREE_RESOURCES), 10000);

        // The dismissal timer restarts only when this change showed the UI.
        if ((flags & AudioManager.FLAG_SHOW_UI) != 0) {
            resetTimeout();
        }
    }

    /**
     * Posts only when none is pending, so repeated calls before handling yield one message.
     */
    public void postDismissSafeVolumeWarning(int wantedStreamType) {
        if (!hasMessages(MSG_DISMISS_SAFE_VOLUME_WARNING)) {
            obtainMessage(MSG_DISMISS_SAFE_VOLUME_WARNING, wantedStreamType, 0).sendToTarget();
        }
    }

    public void postDisplayQuietModeWarning() {
        if (!hasMessages(MSG_DISPLAY_QUIETMODE_WARNING)) {
            obtainMessage(MSG_DISPLAY_QUIETMODE_WARNING, 0, 0).sendToTarget();
        }
    }

    
    /**
     * Creates the rows on first use under the panel's monitor, cancels any pending
     * MSG_FREE_RESOURCES, and posts the change for handleMessage. onVolumeChanged re-posts the
     * free-resources message later.
     */
    public void postVolumeChanged(int streamType, int flags) {
        synchronized (this) {
            if (lgStreamControls == null) {
                createSliders();

            }
        }

        removeMessages(MSG_FREE_RESOURCES);

        obtainMessage(MSG_VOLUME_CHANGED, streamType, flags).sendToTarget();
    }

    /**
     * Does nothing while expanded, so an open list is not rebuilt. A stream with no control sets
     * mActiveStreamType to -1 and leaves only the hidden rows that addOtherVolumes appends, none
     * of them visible.
     */
    public void reorderSliders(int activeStreamType) {
        if (isExpanded()) {
            return;
        }
        mSliderGroup.removeAllViews();

        LGStreamControl active = lgStreamControls.get(activeStreamType);

        if (active == null) {
            mActiveStreamType = -1;
        } else {
            mSliderGroup.addView(active.group);
            mActiveStreamType = activeStreamType;
            active.group.setVisibility(View.VISIBLE);
            updateSlider(active);
            Log.d("VolumePanel", "reorderSliders else");
        }
        addOtherVolumes();
    }


    /**
     * Both overloads show through the single SafevolumeToast made in the constructor and pass it
     * the same 3000 value.
     */
    public void safeMediaVolumeToast(int resId) {
        mToast.showToast(mContext.getText(resId).toString(), 3000);
      
    }

    public void safeMediaVolumeToast(String msg) {
        mToast.showToast(msg.toString(), 3000);
    }

    
    /**
     * Syncs progress, icon and enabled state. Music also shows the muted icon at volume 0 while
     * unmuted. In vibrate ringer mode the master stream's icon is replaced by the vibrate icon.
     */
    public void updateSlider(LGStreamControl sc) {

        // The voice-call and Bluetooth SCO bars are offset as in createSliders, or the thumb
        // sits one step off.
        if (sc.streamType == AudioSystem.STREAM_VOICE_CALL || sc.streamType == AudioSystem.STREAM_BLUETOOTH_SCO)
            sc.seekbarView.setProgress(getStreamVolume(sc.streamType) + 1);
        else
            sc.seekbarView.setProgress(getStreamVolume(sc.streamType));
        boolean muted = isMuted(sc.streamType);

        if (sc.streamType == AudioSystem.STREAM_MUSIC) {
            boolean showMuteIcon = muted || (mAudioManager.getStreamVolume(sc.streamType) == 0);
            sc.icon.setImageResource(showMuteIcon ? sc.iconMuteRes : sc.iconRes);
        } else {
            sc.icon.setImageResource(muted ? sc.iconMuteRes : sc.iconRes);
        }

        /*
         * add vibrator icon for master
         */
        if(sc.streamType == ((AudioManagerEx) mAudioManager).getMasterStreamType() && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
            sc.icon.setImageResource(R.drawable.ic_audio_ring_notif_vibrate); 
        // The remote bar is always enabled; any other bar is disabled when it is muted and is not
        // the master stream.
        if(sc.streamType == STREAM_REMOTE_MUSIC) {
            sc.seekbarView.setEnabled(true);
            } else {
                if (sc.streamType != ((AudioManagerEx) mAudioManager).getMasterStreamType()
                        && muted) {
                    sc.seekbarView.setEnabled(false);
                } else {
                    sc.seekbarView.setEnabled(true);
                }
            }
    }

    /**
     * Refreshes every row present, visible or not; it runs after ringer mode changes, the
     * quiet-mode warning, and the safe-volume dialog's show and clean-up.
     */
    public void updateStates() {
        int count = mSliderGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            LGStreamControl sc = (LGStreamControl) mSliderGroup.getChildAt(i).getTag();
            updateSlider(sc);
        }
    }

    
    /**
     * Uses mIsTalkBackOn as last set by updateTalkBackState, which runs only in
     * onShowVolumeChanged.
     */
    protected void resetTimeout() {
            removeMessages(MSG_TIMEOUT);
            // With TalkBack on, the panel stays 8 s instead of 3 s. Each call replaces any pending
            // timeout message.
            if (mIsTalkBackOn) {
                sendMessageDelayed(obtainMessage(MSG_TIMEOUT), TIMEOUT_DELAY_TALKBACK);
            } else {
                sendMessageDelayed(obtainMessage(MSG_TIMEOUT), 3000);
            }
        }

    /**
     * Ties the confirmation dialog's lifetime to its registration. The close-system-dialogs
     * broadcast cancels the dialog, and the resulting dismissal unregisters the receiver and
     * clears the static dialog so a new one can be built.
     */
    private static class LGWarningDialogReceiver extends BroadcastReceiver
        implements DialogInterface.OnDismissListener {

        private Context mContext;

        private Dialog mDialog;

        private VolumePanelEx mVolumePanelEx;

        LGWarningDialogReceiver(Context context, Dialog dialog, VolumePanelEx volumePanelEx) {

            mContext = context;
            mDialog = dialog;
            mVolumePanelEx = volumePanelEx;
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        /**
         * Clears the static dialog under the same lock that onDisplaySafeVolumeWarning checks,
         * then times out the panel and refreshes its rows.
         */
        private void cleanUp() {
            synchronized (sConfirmSafeVolumeLock) {
                sConfirmSafeVolumeDialog = null;
            }
            // Force the volume controls to refresh
            mVolumePanelEx.forceTimeout();
            mVolumePanelEx.updateStates();
        }


        public void onDismiss(DialogInterface dialog) {
            mContext.unregisterReceiver(this);
            cleanUp();
        }


        /**
         * cancel dismisses the dialog, which leads to onDismiss; cleanUp is also called directly
         * here.
         */
        public void onReceive(Context context, Intent intent) {
            mDialog.cancel();
            cleanUp();
        }
    }
}
