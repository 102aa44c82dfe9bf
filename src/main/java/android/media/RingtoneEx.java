/*
 * Extends the platform Ringtone with its own local MediaPlayer, URI and stream type, so playback,
 * titles and stopping use this class's state rather than the base class's. setUri builds and
 * prepares the local player: it resolves DRM-protected files through DrmFwExt and falls back to a
 * per-stream default file path when the source cannot be used. If no local player results, play
 * and stop hand off to the remote ringtone player or to the base class. An error listener swaps in
 * the default tone once, and an optional SmartRingtone is started in setUri and restored in stop.
 * Call setStreamType before setUri, because the stream type picks both the default path and the
 * stream set before prepare.
 */
package android.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.lge.config.ConfigBuildFlags;
import com.lge.internal.R;
import com.lge.lgdrm.DrmContentSession;
import com.lge.lgdrm.DrmFwExt;
import com.lge.lgdrm.DrmManager;
import com.lge.media.LGAudioSystem;
import com.lge.media.RingtoneManagerEx;
import com.lge.media.SmartRingtone;

import java.io.File;
import java.io.IOException;

public class RingtoneEx extends Ringtone {
	private static final String TAG = "RingtoneEx";
	private static final boolean LOGD = true;
	private static final String DEFAULT_RINGTONE_PROPERTY_PREFIX = "ro.config.";
	/**
	 * Each default path is built once at class load from a fixed directory plus the file name read
	 * from the system property "ro.config." followed by the setting key.
	 */
	public static final String DEFAULT_RINGTONES_FILEPATH = "/system/media/audio/ringtones/"
			+ SystemProperties.get(DEFAULT_RINGTONE_PROPERTY_PREFIX
					+ Settings.System.RINGTONE);
	public static final String DEFAULT_NOTIFICATIONS_FILEPATH = "/system/media/audio/notifications/"
			+ SystemProperties.get(DEFAULT_RINGTONE_PROPERTY_PREFIX
					+ Settings.System.NOTIFICATION_SOUND);
	public static final String DEFAULT_ALARMS_FILEPATH = "/system/media/audio/alarms/"
			+ SystemProperties.get(DEFAULT_RINGTONE_PROPERTY_PREFIX
					+ Settings.System.ALARM_ALERT);

	/**
	 * The root directory comes from a system property, with "/cust" as the fallback.
	 */
	private static final String CUPSS_RINGTONE_FILEPATH = SystemProperties
			.get("ro.lge.capp_cupss.rootdir", "/cust") + "/media/audio/ringtones/"
			+ SystemProperties.get(DEFAULT_RINGTONE_PROPERTY_PREFIX + Settings.System.RINGTONE);
	/**
	 * getDefaultPath checks this path first for the ring stream, before CUPSS_RINGTONE_FILEPATH.
	 */
	private static final String USER_RINGTONE_FILEPATH = "/data/local/media/audio/ringtones/"
			+ SystemProperties.get(DEFAULT_RINGTONE_PROPERTY_PREFIX + Settings.System.RINGTONE);
	private static final String CUPSS_ALARM_FILEPATH = SystemProperties
			.get("ro.lge.capp_cupss.rootdir", "/cust") + "/media/audio/alarms/"
			+ SystemProperties.get(DEFAULT_RINGTONE_PROPERTY_PREFIX + Settings.System.ALARM_ALERT);

	private static final String CUPSS_NOTIFICATION_FILEPATH = SystemProperties
			.get("ro.lge.capp_cupss.rootdir", "/cust") + "/media/audio/notifications/"
			+ SystemProperties.get(
					DEFAULT_RINGTONE_PROPERTY_PREFIX + Settings.System.NOTIFICATION_SOUND);

    // DRM state
	private int mDrmFile = 0;
	/**
	 * Only checkDRM sets this to true, once a content session accepts decryption; getProperty(1)
	 * reports it.
	 */
	private boolean mDrmValid = false;
	private DrmContentSession mDrmSession = null;
	private boolean mDrmConsume = false;

	/**
	 * Set by setUri when the DRM check returns 2; stop passes it back to DrmFwExt and clears it,
	 * so that call happens once per protected source.
	 */
	private String mDrmPath = null;

	/**
	 * When true, play starts the ring stream even at zero stream volume.
	 */
	private boolean mIsSoundException = false;

	// Own copies of the members that the base keeps private (or no longer has).
	private static final String[] MEDIA_COLUMNS = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE };
	private final Context mContext;
	private final AudioManager mAudioManager;
	private final boolean mAllowRemote;
	private final IRingtonePlayer mRemotePlayer;
	private final Binder mRemoteToken;
	private MediaPlayer mLocalPlayer;
	private Uri mUri;
	/**
	 * Kept in step with the base class through setStreamType; used to choose the default path, the
	 * audio type and the player's audio stream.
	 */
	private int mStreamType = AudioManager.STREAM_RING;

	/**
	 * Copies the base constructor's setup into this class's own fields. The remote player and
	 * token exist only when allowRemote is true, and every remote path checks mAllowRemote before
	 * using them.
	 */
	public RingtoneEx(Context context, boolean allowRemote) {
		super(context, allowRemote);
		mContext = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAllowRemote = allowRemote;
		mRemotePlayer = allowRemote ? mAudioManager.getRingtonePlayer() : null;
		mRemoteToken = allowRemote ? new Binder() : null;

		// SmartRingtone is created only when no music is playing. If construction fails it stays
		// null, and every later use checks for null.
		if (mSmartRingtone == null && mAudioManager.isMusicActive() == false) {
			try {
				mSmartRingtone = new SmartRingtone(mAudioManager, mContext);
			} catch (RuntimeException e) {
				Log.w(TAG, "Couldn't instantiate SmartRingtone", e);
				mSmartRingtone = null;
			}
		} else {
			Log.i(TAG, "Do NOT make smartRingtone because music is active.");
		}

		mIsSoundException = SystemProperties.getBoolean(
                "ro.lge.audio_soundexception", false);
	}


	/**
	 * Sets the stream type after the delegated constructor, replacing the STREAM_RING default.
	 */
	public RingtoneEx(Context context, boolean allowRemote, int streamType) {
		this(context, allowRemote);
		setStreamType(streamType);
	}

	/**
	 * Updates both the base class and the local copy, because only the local copy drives this
	 * class's default-path and player setup.
	 */
	@Override
	public void setStreamType(int streamType) {
		super.setStreamType(streamType);
		mStreamType = streamType;
	}

	/**
	 * Returns the URI that this class's setUri stored, not the base class's.
	 */
	@Override
	public Uri getUri() {
		return mUri;
	}

	/**
	 * Nulling the field lets play, setVolume and stop fall through to the remote or base
	 * behaviour.
	 */
	private void destroyLocalPlayer() {
		if (mLocalPlayer != null) {
			mLocalPlayer.reset();
			mLocalPlayer.release();
			mLocalPlayer = null;
		}
	}

	/**
	 * Returns 0 when the path is null, has an unsupported extension, or its isDRM value falls
	 * outside 16..12288. It returns 1 for an in-range file whose session cannot be created, cannot
	 * perform the action, or rejects decryption; any exception also leaves 1. Only a full success
	 * stores the session and returns 2.
	 */
	private int checkDRM(String path) {
		/*
		* return value 1 : default tone 2 : drm file
		*/
		int ret = 0;

		if (path != null
				&& DrmManager.isSupportedExtension(
						2, path, null)) {

			// The raw isDRM result is kept in mDrmFile because getProperty classifies it later.
			mDrmFile = DrmManager.isDRM(path);

			if ((mDrmFile >= 16)
					&& (mDrmFile <= 12288)) {
				ret = 1;

				try {
					DrmContentSession drmSession;

					drmSession = DrmManager.createContentSession(path, mContext);
					if (drmSession == null) {
						return ret;
					}

					if (!drmSession.isActionSupported(2)) {
						return ret;
					}

					//to consume right for drm content.
					int err = drmSession.setDecryptionInfo(false);
					if (err != 0) {
						return ret;
					}

					mDrmValid = true;

					mDrmSession = drmSession;
					ret = 2;
				} catch (Exception e) {
				}
			} else {
				 // Resetting to 0 makes getProperty report the file as non-DRM.
				 mDrmFile = 0;
			}


		}


		return ret;
	}
	/**
	 * Maps the stream type to a MediaStore flag column; any stream other than notification, ring
	 * and alarm gets IS_RINGTONE.
	 */
	private String getDefaultAudioType() {
		String audioType = MediaStore.Audio.Media.IS_RINGTONE;
		switch (mStreamType) {
			case AudioManager.STREAM_NOTIFICATION:
				audioType = MediaStore.Audio.Media.IS_NOTIFICATION;
				break;
			case AudioManager.STREAM_RING:
				audioType = MediaStore.Audio.Media.IS_RINGTONE;
				break;
			case AudioManager.STREAM_ALARM:
				audioType = MediaStore.Audio.Media.IS_ALARM;
				break;
			default:
				break;
		}
		Log.d(TAG, "getDefaultAudioType : " + audioType);
		return audioType;
	}
 	/**
 	 * For each stream it prefers a readable customization file over the system default. Any other
 	 * stream type returns DEFAULT_NOTIFICATIONS_FILEPATH. For example, STREAM_ALARM with no
 	 * readable CUPSS_ALARM_FILEPATH returns DEFAULT_ALARMS_FILEPATH.
 	 */
 	private String getDefaultPath() {
		String path = DEFAULT_NOTIFICATIONS_FILEPATH;
		switch (mStreamType) {
			case AudioManager.STREAM_NOTIFICATION:
				{
					File f = new File(CUPSS_NOTIFICATION_FILEPATH);
					if (f.exists() && f.canRead()) {
						path = CUPSS_NOTIFICATION_FILEPATH;
					} else {
						path = DEFAULT_NOTIFICATIONS_FILEPATH;
					}
				}
				break;
			case AudioManager.STREAM_RING:
				{
					// A resource flag decides whether the carrier path in
					// getDefaultRingtonePathChameleon replaces the file lookup.
					boolean chameleonSupported = mContext.getResources().getBoolean(com.lge.internal.R.bool.config_chameleon_supported);
					Log.d(TAG,"chameleonSupported : " + chameleonSupported);
					if (chameleonSupported) {
						path = getDefaultRingtonePathChameleon();
					} else {
						File f3 = new File(CUPSS_RINGTONE_FILEPATH);
						File f2 = new File(USER_RINGTONE_FILEPATH);
						// The lookup order is the user file, then CUPSS_RINGTONE_FILEPATH, then
						// DEFAULT_RINGTONES_FILEPATH, and each file must exist and be readable.
						if (f2.exists() && f2.canRead()) {
							// set user ringtone
							path = USER_RINGTONE_FILEPATH;
						} else if (f3.exists() && f3.canRead()) {
							// set cupss ringtone
							path = CUPSS_RINGTONE_FILEPATH;
						} else {
							// set oem ringtone
							path = DEFAULT_RINGTONES_FILEPATH;
						}
					}
				}
				break;
			case AudioManager.STREAM_ALARM:
				{
					File f = new File(CUPSS_ALARM_FILEPATH);
					if (f.exists() && f.canRead()) {
						path = CUPSS_ALARM_FILEPATH;
					} else {
						path = DEFAULT_ALARMS_FILEPATH;
					}
				}
				break;
		}

		Log.d(TAG, "default ringtone path: " + path);

		return path;
	}

	/**
	 * This checks only that the file exists, not that it is readable, unlike the other
	 * default-path checks.
	 */
	private String getDefaultRingtonePathChameleon() {
		String path = DEFAULT_RINGTONES_FILEPATH;
		String ringerPathChameleon = "/carrier/media/ringtones/default_ringer.mp3";
		File f = new File(ringerPathChameleon);
		if (f.exists()) {
			path = ringerPathChameleon;
			Log.i(TAG, "Ringtone in CP, set to CP tone : "+ringerPathChameleon);
		} else {
			Log.e(TAG, "No Ringtone in CP, set to OEM : "+path);
		}
		return path;
	}

	/**
	 * Looks up the default tone's title in the internal media store. A row must match the path,
	 * the "application/ogg" MIME type and a value of 1 in the type flag column. For the three
	 * default-type values listed, it forces the notification column and path; otherwise both come
	 * from mStreamType.
	 */
	private String getDefaultTitle(Context context) {
		ContentResolver res = context.getContentResolver();
		String actualtitle;
		String audioType, defaultRingtoneFilePath;
		if (RingtoneManagerEx.getDefaultType(mUri) == 2
			|| RingtoneManagerEx.getDefaultType(mUri) == 16
			|| RingtoneManagerEx.getDefaultType(mUri) == 256) {
			audioType = MediaStore.Audio.Media.IS_NOTIFICATION;
			defaultRingtoneFilePath = DEFAULT_NOTIFICATIONS_FILEPATH;
		}
		else {
			defaultRingtoneFilePath = getDefaultPath();
			audioType = getDefaultAudioType();
		}
		Cursor cursor = null;
		try {
			// A SecurityException leaves cursor null, so the fixed fallback string is returned.
			cursor = res.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.TITLE },
					MediaStore.Audio.Media.DATA + " =? AND " + MediaStore.Audio.Media.MIME_TYPE
					+ " =? " + " AND "
					+ audioType + " =? " , new String[] { defaultRingtoneFilePath, "application/ogg", "1"}, null);
		} catch (SecurityException ex) {}
		try {
			// Zero matches and more than one match both fall through to the fallback string.
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				actualtitle = cursor.getString(0);
				// The wording is chosen by mStreamType, even when the query used the notification
				// path because of the URI's default type.
				if(mStreamType == AudioManager.STREAM_NOTIFICATION) {
					actualtitle = context.getString(R.string.notification_default_with_actual, actualtitle);
				}
				else {
					actualtitle = context.getString(17040464, actualtitle);
				}
			} else {
				Log.e(TAG, "Default ringtone does NOT exist. ");
				actualtitle = context.getString(17040467);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return actualtitle;
	}

	/**
	 * A MediaStore URI yields the TITLE column of its single row. A Settings URI with
	 * defaultRingtone set resolves the actual URI and wraps that URI's title. Any other case
	 * returns null.
	 */
	protected static String getTitle(Context context, Uri uri, boolean defaultRingtone) {
		String title = null;
		ContentResolver res = context.getContentResolver();

		if (uri != null) {
			String authority = uri.getAuthority();

			if (!Settings.AUTHORITY.equals(authority)) {
				Cursor cursor = null;
				try {
					if (MediaStore.AUTHORITY.equals(authority)) {
						cursor = res.query(uri, MEDIA_COLUMNS, null, null, null);
					}
				} catch (SecurityException ex) {}
				try {
					if (cursor != null && cursor.getCount() == 1) {
						cursor.moveToFirst();
						// Index 2 is TITLE within MEDIA_COLUMNS.
						return cursor.getString(2);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else if (defaultRingtone) {
				int type = RingtoneManagerEx.getDefaultType(uri);
				Uri actualUri = RingtoneManagerEx.getActualDefaultRingtoneUri(
						context, type);
				// Passing false stops recursion if the resolved URI is also a Settings URI, so the
				// method goes at most one level deep.
				String actualTitle = getTitle(context, actualUri, false);
				if (actualTitle == null) { return null; }
				if (type == 2
					|| type == 16
					|| type == 256) {
					title = context.getString(R.string.notification_default_with_actual, actualTitle);
				}
				else {
					title = context.getString(
							17040464,
							actualTitle);
				}
				return title;
			}
		}

		return null;
	}

	/**
	 * A null descriptor leaves the player untouched; otherwise the descriptor is closed after the
	 * player has been given its range.
	 */
	private void setDataSourceFromResource(Resources resources,
			MediaPlayer player, int resId) throws IOException {
		AssetFileDescriptor afd = resources.openRawResourceFd(resId);
		if (afd != null) {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
		}
	}

	/**
	 * For what == 1 it returns 1 when the file is not DRM or has a valid session. For what == 2 it
	 * returns 0 for mDrmFile values 0, 49, 1281 and 6144 and 1 for any other value. Any other
	 * value of what returns 0. For example, mDrmFile 0 gives 1 for what == 1 and 0 for what == 2.
	 */
	public int getProperty(int what) {
		int ret = 0;

		if (what == 1) {

			ret = (((mDrmFile == 0) || (mDrmValid)) ? 1 : 0);

		} else if (what == 2) {

			ret = (((mDrmFile == 0)
					|| (mDrmFile == 49)
					|| (mDrmFile == 1281)
					|| (mDrmFile == 6144)) ? 0 : 1);
		}

		return ret;
	}

	/**
	 * A URI with an empty path gets a fixed string resource. A null URI or an unresolved title
	 * falls back to getDefaultTitle.
	 */
	@Override
	public String getTitle(Context context) {
		String title = null;

		if (mUri != null && mUri.getPath().equals("")) {
			title = context.getString(17040465);
		} else {
			title = getTitle(context, mUri, true);
		}

		return (title != null) ? title : getDefaultTitle(context);
	}

	@Override
	public boolean isPlaying() {
		// While the error listener is replacing the player, this returns false instead of querying
		// a player that may have been released.
		if (mLocalPlayer != null && mErrorCheck == 1) {
			Log.w(TAG, "Can't check isPlaying() during ErrorChecking");
			return false;
		}
		return mLocalPlayer != null ? mLocalPlayer.isPlaying() : super.isPlaying();
	}

	@Override
	public void play() {
		play(false);
	}

	/**
	 * Does nothing when LGAudioSystem rejects the stream, and stops SmartRingtone's recording loop
	 * before starting.
	 */
	public void play(boolean loop) {

        if (LGAudioSystem.checkPlayCondition(mStreamType) == false) {
            return;
        }
		// If mSmartRingtone is playing, stop it first.
		if (mSmartRingtone != null && mIsSmartRingtoneOnNoiseEstimation) {
			mSmartRingtone.onExitRecordingLoop();
		}

		if (mLocalPlayer != null) {
			// The listener is attached on every play, because setUri and the error fallback create
			// new players.
			mLocalPlayer.setOnErrorListener(errorListener);
			if (mAudioManager.getStreamVolume(mStreamType) != 0) {
				mLocalPlayer.setLooping(loop);
				mLocalPlayer.start();
			} else if (mIsSoundException) {
				if (mStreamType == AudioManager.STREAM_RING) {
					mLocalPlayer.setLooping(loop);
					mLocalPlayer.start();
				}
			}
		} else if (mAllowRemote) {
			// The remote player receives the canonical form of the URI.
			Uri canonicalUri = mUri.getCanonicalUri();
			try {
				mRemotePlayer.play(mRemoteToken, canonicalUri, getAudioAttributes(), 1.0f, loop);
			} catch (RemoteException ex) {
				Log.w(TAG, "Problem playing ringtone: " + ex);
			}
		} else {
			Log.w(TAG, "Neither local nor remote playback available");
		}
	}

	/**
	 * This affects only the current local player, so it must be set again after each setUri.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		if (mLocalPlayer != null) {
			if (LOGD) Log.d(TAG, "setOnCompletionListener");
			mLocalPlayer.setOnCompletionListener(listener);
		}
	}

	/**
	 * The value is recorded only when checkDRM established a valid session.
	 */
	public void setProperty(boolean value) {

		if (mDrmValid) {
			mDrmConsume = value;
		}
	}

	@Override
	public void setUri(Uri uri) {
		// This becomes 1 only when setup fails with SecurityException or IOException and remote
		// playback is not allowed. The default file is then tried locally.
		int setDefaultRingtone = 0;

		// The old player is released before the early returns, so a silent (empty) or null URI
		// leaves no local player.
		destroyLocalPlayer();
		mUri = uri;
		if (mUri != null) {
			if (mUri.equals(Uri.parse(""))) { //Silent mode.
				return;
			}
		}

		if (mUri == null) {
			return;
		}

		mLocalPlayer = new MediaPlayer();

		try {
			// Noise estimation starts here, and the flag tells play and stop that SmartRingtone is
			// active.
			if (mSmartRingtone != null) {
				Log.i(TAG, "setStreamType: " + "mSmartRingtone.onNoiseEstimation()");
				mSmartRingtone.onNoiseEstimation();
				mIsSmartRingtoneOnNoiseEstimation = true;
				mSmartRingtone.setMediaPlayer(mLocalPlayer);
			}

			String path = null;
			int drmCheck = 0;

			// DRM resolution runs only when the build flag is set; otherwise path stays null and
			// drmCheck stays 0.
			if (ConfigBuildFlags.CAPP_DRM)  {
				path = DrmFwExt.getActualRingtoneUri(mContext, mUri.getCanonicalUri());

				if (path != null) {
					/* Check DRM Content */
					drmCheck = DrmFwExt.checkDRMRingtone(mContext, path, true, false, false);
				}
			}

			if(drmCheck == 1) {
				// File can't be used
				mLocalPlayer.setDataSource(getDefaultPath());
			} else if(drmCheck == 2) {
				mLocalPlayer.setDataSource(path);
				mDrmPath = path;
			} else {
				try {
                    Log.d(TAG, "ringtone uri :"+ mUri +"  path :" + path);

					String uriAuthority = mUri.getAuthority();
					int defaultType = RingtoneManagerEx.getDefaultType(mUri);
					Uri actualDefaultRingtoneUri = RingtoneManagerEx.getActualDefaultRingtoneUri(mContext, defaultType);

					//If the uri cannot be recognized as anything
					if(Settings.AUTHORITY.equals(uriAuthority) && actualDefaultRingtoneUri == null){
						throw new Resources.NotFoundException();
					}

					// A resolved path whose file is missing is treated as having no path.
					if (path != null) {
						if(!(new File(path)).exists())
						{
							path = null;
							Log.e(TAG, "File not exists, Change path to null");
						}
					}

					// With path null, only android.resource URIs are opened directly; any other
					// URI, such as a content URI with the DRM flag off, plays getDefaultPath().
					if (path == null) {
						boolean isResourceUri = false;
						String uriScheme = mUri.getScheme();
						if(uriScheme != null)
							isResourceUri = uriScheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE);

						if(isResourceUri)
							mLocalPlayer.setDataSource(mContext, mUri);
						else
							mLocalPlayer.setDataSource(getDefaultPath());
					} else { // file
						mLocalPlayer.setDataSource(mContext, mUri);
					}
				} catch (IOException e) {
					Log.e(TAG, "Problem setDataSource; try to play default ringtone");
					mLocalPlayer.setDataSource(getDefaultPath());
				}
			}
			// setAudioStreamType must be called before prepare()
			mLocalPlayer.setAudioStreamType(mStreamType);
			// For this operator value only, a failed prepare is retried once on a fresh player
			// with the default path; a second failure goes to the outer handlers.
			if (
					("DCM".equals(SystemProperties.get("ro.build.target_operator"))))
			{
				// Fall back to the default ringtone if prepare fails
				try {
					Log.e(TAG, "[hy] mLocalPlayer.prepare();");
					mLocalPlayer.prepare();
				}
				catch(Exception e){
					Log.e(TAG,
							"[run][hy] exception is occurred. mLocalPlayer.prepare()"
									+ " Error: Try to play a default Ringtone!!!");

					mLocalPlayer.release();
					mLocalPlayer = null;
					mLocalPlayer = new MediaPlayer();
					mLocalPlayer.setDataSource(getDefaultPath());
					mLocalPlayer.setAudioStreamType(mStreamType);
					mLocalPlayer.prepare();
				}
			} else {
				mLocalPlayer.prepare();
			}
		} catch (SecurityException e) {
			destroyLocalPlayer();
			if (!mAllowRemote) {
				Log.w(TAG, "Remote playback not allowed: " + e);
				setDefaultRingtone = 1;
			} else {
				setDefaultRingtone = 0;
			}
		} catch (IOException e) {
			destroyLocalPlayer();
			if (!mAllowRemote) {
				Log.w(TAG, "Remote playback not allowed: " + e);
				setDefaultRingtone = 1;
			} else {
				setDefaultRingtone = 0;
			}
		} catch (Resources.NotFoundException e) {
			destroyLocalPlayer();
			if (!mAllowRemote) {
				Log.w(TAG, "Remote playback not allowed: " + e);
			}
			setDefaultRingtone = 0;
		}

		// If this retry fails, the local player is destroyed, and play then falls back to the
		// remote player or only logs.
		if (setDefaultRingtone == 1) {
			Log.i(TAG, "Set default ringtone!");
			try {
				mLocalPlayer = new MediaPlayer();
				mLocalPlayer.setDataSource(getDefaultPath());
				mLocalPlayer.setAudioStreamType(mStreamType);
				mLocalPlayer.prepare();
			} catch (IOException ex) {
				if (LOGD) Log.i(TAG, "setDefault Ringtone is errer:" + ex);
				destroyLocalPlayer();
			}
		}

		if (mLocalPlayer != null) {
			Log.d(TAG, "Successfully created local player");
		} else {
			Log.d(TAG, "Problem opening; delegating to remote player");
		}
	}

	/**
	 * Volume applies only to the local player; the remote player is not adjusted.
	 */
	@Override
	public void setVolume(float volume) {
		if (mLocalPlayer != null) {
			mLocalPlayer.setVolume(volume, volume);
		} else if (mAllowRemote) {
			Log.e(TAG, "setVolume is only supported by local playback");
		} else {
			Log.w(TAG, "Neither local nor remote playback available");
		}
	}

	/**
	 * The DRM path is handed back first, then SmartRingtone's volume is restored. Finally the
	 * local player is destroyed, or the base class stops remote playback.
	 */
	@Override
	public void stop() {
		if (mDrmPath != null) {
			DrmFwExt.checkDRMRingtone(mContext, mDrmPath, false, true, false);
			mDrmPath = null;
		}

		if (mSmartRingtone != null && mIsSmartRingtoneOnNoiseEstimation) {
			mSmartRingtone.restoreVolumeAfterStop();
			mIsSmartRingtoneOnNoiseEstimation = false;
		}

		if (mLocalPlayer != null) {
			destroyLocalPlayer();
		} else {
			super.stop();
		}
	}

	/**
	 * Starts at ERROR_CHECK_INIT and is only advanced by the listener, so the error fallback runs
	 * at most once while it is still INIT.
	 */
	private int mErrorCheck = ERROR_CHECK_INIT;

    private static final int ERROR_CHECK_INIT = 0;
    private static final int ERROR_CHECK_START = 1;
    private static final int ERROR_CHECK_SETDEFAULT = 2;


	private SmartRingtone mSmartRingtone = null;

	/**
	 * True from setUri's noise estimation until stop restores volume; play also uses it to stop
	 * the recording loop.
	 */
	private boolean mIsSmartRingtoneOnNoiseEstimation = false;

	/**
	 * On MEDIA_ERROR_SERVER_DIED it calls stop once and reports the error as handled. Other errors
	 * replace the local player with one playing the default file, or start the default tone
	 * remotely, then return false.
	 */
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			boolean handled = true;
			switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					if (mErrorCheck == ERROR_CHECK_INIT) {
						mErrorCheck = ERROR_CHECK_START;
						stop();
					}

					break;
				default:
					if (mLocalPlayer != null) {
						if (mErrorCheck == ERROR_CHECK_INIT) {
							if (LOGD) Log.d(TAG, "LocalPlayer play default ringtone.");
							mErrorCheck = ERROR_CHECK_START;
							// mErrorCheck is already START here, so isPlaying returns false while
							// the old player is released.
							mLocalPlayer.release();
							mLocalPlayer = null;
							String path = getDefaultPath();
							Log.i(TAG, "[LGE] OnErrorListener... set Default Ring... = " + path);
							if (path != null) {
								mLocalPlayer = new MediaPlayer();
								try {
									mLocalPlayer.setDataSource(path);
									mLocalPlayer.setAudioStreamType(mStreamType);
									mLocalPlayer.prepare();
								} catch (IOException e) {
									Log.e(TAG, "[LGE] default filepath is not set", e);
								}
								// play() calls play(false), so the replacement tone does not loop;
								// it also attaches this listener to the new player.
								play();
								mErrorCheck = ERROR_CHECK_SETDEFAULT;
							}
						}
					} else if (mAllowRemote) {
						try {
							if (LOGD) Log.d(TAG, "RemotePlayer play default ringtone.");
							// The default file path is passed to the remote player as a parsed
							// URI, with looping off.
							mRemotePlayer.play(mRemoteToken, Uri.parse(getDefaultPath()), getAudioAttributes(), 1.0f, false);
						} catch (RemoteException ex) {
							Log.w(TAG, "Problem playing default ringtone: " + ex);
						}
					}
					handled = false;
					break;
			}

			return handled;
		}
	};
}
