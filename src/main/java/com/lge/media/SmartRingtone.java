/*
 * Raises the ring volume when a call rings in a noisy place, then puts it back. onNoiseEstimation
 * records a few short microphone frames on a worker thread, high-pass filters them and averages
 * them into a noise figure. It maps that figure to a level from 0 to 4 and posts a delayed message
 * whose handler adds the level to the current ring volume, capped at 7. restoreVolumeAfterStop,
 * called directly or when the ring player completes, writes back the saved volume and clears the
 * per-ring state. Only contexts whose string names a phone or call app take part.
 */
package com.lge.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioManagerEx;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

public class SmartRingtone {
	private static String TAG = "SmartRingtone";
	/**
	 * True only when ro.debuggable is 1; it gates the verbose logging.
	 */
	private static boolean LGE_DEBUG = SystemProperties.getInt("ro.debuggable", 0) == 1;

	/**
	 * Built on the first qualifying onNoiseEstimation call and kept afterward, so the volume
	 * change runs on that caller's looper rather than on the recording thread.
	 */
	private Handler mDelayedVolumeUpHandler = null;

	/**
	 * Holds the ring volume read just before a raise; -1 means no raise was attempted for the
	 * current ring, and restoreVolumeAfterStop writes it back only when it is above 0.
	 */
	private int mPrevVolume;
	private int mAdjustVolume;
	/**
	 * These thresholds are static, so each constructor overwrites them for every instance; the
	 * plain set applies when vibrate-when-ringing is off and the vib set when it is on.
	 */
	private static int smart_ringtone_level_1;
	private static int smart_ringtone_level_2;
	private static int smart_ringtone_level_3;
	private static int smart_ringtone_level_4;
	private static int smart_ringtone_level_vib_1;
	private static int smart_ringtone_level_vib_2;
	private static int smart_ringtone_level_vib_3;
	private static int smart_ringtone_level_vib_4;

	private AudioManager mAudioManager;
	private MediaPlayer mAudio;
	private Context mContext;

	// smart ringtone
	private static final int SAMPLE_RATE = 44100;
	/**
	 * Counts the filtered frames that are averaged; the loop reads one more, because the first
	 * frame is discarded.
	 */
	private static final int NUM_MAX_FRAMES = 15;
	/**
	 * Static and shared across instances; a measurement that averages to 0 leaves the previous
	 * nonzero value in place.
	 */
	private static int mNoiseAverage = 0;
	/**
	 * These are integer filter taps scaled by 2^15. Because the two numerator taps are equal and
	 * opposite, a constant input cancels out, so the DC offset is removed.
	 */
	private static final short[] FILT_NUM = { 28785, -28785 };
	private static final short FILT_DEN = -24804;

	/**
	 * Set when a measurement starts, so that repeated calls during one ring record only once;
	 * restoreVolumeAfterStop clears it.
	 */
	private boolean mMicTestDone = false;
	/**
	 * The recording loop polls this flag; it is reset to false at each start and set by
	 * onExitRecordingLoop to end the loop early.
	 */
	private boolean mExitThread;

	private boolean mIsFromPhoneApp = false;
	private int mSmartRingtoneLevel = 0;
	private Looper mInitializationLooper = null;

	private int mStreamType = AudioManager.STREAM_RING;

	// define audio record stuff
	AudioRecord arec;
	/**
	 * Allocated at the minimum record size, but each read uses only the first buffersize samples
	 * once that value is capped at 320.
	 */
	short[] buffer;
	int buffersize;

	public SmartRingtone(AudioManager am, Context ct) {
		mAudioManager = am;
		mContext = ct;

		if (LGE_DEBUG) Log.i(TAG, "mContext.toString() = " + mContext.toString());

		// The match is a substring test on the context's toString, not a package lookup.
		if((mContext.toString().contains("PhoneApp")) || (mContext.toString().contains("com.android.phone"))  // PhoneApp, CallApp, VideoTelphony
			|| (mContext.toString().contains("LTECallApp")) || (mContext.toString().contains("VideoTelephony"))){
			mIsFromPhoneApp = true;// is from PhoneApp ?
		}
		mPrevVolume = -1;

		smart_ringtone_level_1 = mContext.getResources().getInteger(com.lge.internal.R.integer.config_smart_ringtone_level_1);
		smart_ringtone_level_2 = mContext.getResources().getInteger(com.lge.internal.R.integer.config_smart_ringtone_level_2);
		smart_ringtone_level_3 = mContext.getResources().getInteger(com.lge.internal.R.integer.config_smart_ringtone_level_3);
		smart_ringtone_level_4 = mContext.getResources().getInteger(com.lge.internal.R.integer.config_smart_ringtone_level_4);

		smart_ringtone_level_vib_1 = mContext.getResources().getInteger(com.lge.internal.R.integer.config_smart_ringtone_level_vib_1);
		smart_ringtone_level_vib_2 = mContext.getResources().getInteger(com.lge.internal.R.integer.config_smart_ringtone_level_vib_2);
		smart_ringtone_level_vib_3 = mContext.getResources().getInteger(com.lge.internal.R.integer.config_smart_ringtone_level_vib_3);
		smart_ringtone_level_vib_4 = mContext.getResources().getInteger(com.lge.internal.R.integer.config_smart_ringtone_level_vib_4);

		if (LGE_DEBUG) Log.i(TAG, "vib_4 = " + smart_ringtone_level_vib_4);
		if (LGE_DEBUG) Log.i(TAG, "vib_3 = " + smart_ringtone_level_vib_3);
		if (LGE_DEBUG) Log.i(TAG, "vib_2 = " + smart_ringtone_level_vib_2);
		if (LGE_DEBUG) Log.i(TAG, "vib_1 = " + smart_ringtone_level_vib_1);

		if (LGE_DEBUG) Log.i(TAG, "level_4 = " + smart_ringtone_level_4);
		if (LGE_DEBUG) Log.i(TAG, "level_3 = " + smart_ringtone_level_3);
		if (LGE_DEBUG) Log.i(TAG, "level_2 = " + smart_ringtone_level_2);
		if (LGE_DEBUG) Log.i(TAG, "level_1 = " + smart_ringtone_level_1);
	}

	/**
	 * Picks the highest level whose threshold the average reaches, checking from 4 down. If the
	 * average is below the level-1 threshold, mSmartRingtoneLevel is left unchanged. For example,
	 * with vibrate off and an average between level_2 and level_3, the result is 2.
	 */
	private void calculateSmartRingtoneLevel(int _mNoiseAverage) {
		Log.i(TAG, "VIBRATE_WHEN_RINGING = " + Settings.System.getInt(mContext.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0));
		if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0) != 0) {
			if (_mNoiseAverage >= smart_ringtone_level_vib_4 ) {
				mSmartRingtoneLevel = 4;
			}
			else if (_mNoiseAverage >= smart_ringtone_level_vib_3) {
				mSmartRingtoneLevel = 3;
			}
			else if (_mNoiseAverage >= smart_ringtone_level_vib_2) {
				mSmartRingtoneLevel = 2;
			}
			else if (_mNoiseAverage >= smart_ringtone_level_vib_1) {
				mSmartRingtoneLevel = 1;
			}
		}
		else {
			if (_mNoiseAverage >= smart_ringtone_level_4 ) {
				mSmartRingtoneLevel = 4;
			}
			else if (_mNoiseAverage >= smart_ringtone_level_3) {
				mSmartRingtoneLevel = 3;
			}
			else if (_mNoiseAverage >= smart_ringtone_level_2) {
				mSmartRingtoneLevel = 2;
			}
			else if (_mNoiseAverage >= smart_ringtone_level_1) {
				mSmartRingtoneLevel = 1;
			}
		}
	}

	/**
	 * Returns true only when the config flag is set and the "smart_ringtone" setting is 1. A
	 * missing setting reads as 1 and is written back, and a SecurityException on that write is
	 * logged without changing the result.
	 */
	private boolean getSmartRingtoneMode()
	{
		boolean bRet = false;
		if ( mContext.getResources().getBoolean(com.lge.internal.R.bool.config_use_smart_ringtone) ) {
			int smartRingtoneFlag = Settings.System.getInt( mContext.getContentResolver(), "smart_ringtone", 1 );
			try {
				Settings.System.putInt( mContext.getContentResolver(), "smart_ringtone", smartRingtoneFlag );
			} catch ( SecurityException exception ) {
				Log.e(TAG,"[smart ringtone] AudioManager:getSmartRingtoneMode: ",exception );
			}
			if ( smartRingtoneFlag == 1 ) {	// Smart Ringtone ON(1) / OFF(0)
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Derives mAdjustVolume from mPrevVolume. It raises the volume only when the level is above 0,
	 * the ringer mode is normal and the stream's device set equals the speaker alone. For example,
	 * previous volume 3 at level 2 gives 5, while 5 at level 3 gives 8, which is capped to 7.
	 */
	private void setSmartRingtoneLevel( )
	{
		if (mSmartRingtoneLevel > 0 && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
			&& mAudioManager.getDevicesForStream(mStreamType) == AudioManager.DEVICE_OUT_SPEAKER) {

			if ( mAudioManager.getStreamVolume(mStreamType) == 0 ) {
				mAdjustVolume = mPrevVolume;	// if silent mode, don't adjust volume.
			} else {
				if (mSmartRingtoneLevel + mPrevVolume <= 7) {
					mAdjustVolume = mSmartRingtoneLevel + mPrevVolume;
				} else {
					mAdjustVolume = 7;
				}
			}
		} else {
			mAdjustVolume = mPrevVolume;
		}
	}

	/**
	 * Makes the worker's recording loop stop before it has read all of its frames.
	 */
	public void onExitRecordingLoop(){
		mExitThread = true;
	}

	/**
	 * Returns at once, and the recording runs on a new thread. It acts only for phone contexts,
	 * once per ring, and when smart ringtone is enabled.
	 */
	public void onNoiseEstimation() {
		if (mIsFromPhoneApp == true && mMicTestDone == false && getSmartRingtoneMode()) //  PhoneApp, CallApp, VideoTelphony
		{
			if (mDelayedVolumeUpHandler == null) {
				mInitializationLooper = Looper.myLooper();
				if (mInitializationLooper == null) {
					mInitializationLooper = Looper.getMainLooper();
				}
				if (mInitializationLooper != null) {
					mDelayedVolumeUpHandler = new Handler(mInitializationLooper) {
						@Override
						public void handleMessage(Message _msg) {
							synchronized(SmartRingtone.this) {
								try {
									// Acts only if the ring is still playing and a level was
									// chosen. At volume 1 the level gains one, so level 2 becomes
									// 3 and the volume is set to 4.
									if(mAudio.isPlaying() && mSmartRingtoneLevel>0) {
										mPrevVolume = mAudioManager.getStreamVolume(mStreamType);
										if(mPrevVolume == 1)	mSmartRingtoneLevel++;

										setSmartRingtoneLevel();

										if (mPrevVolume > 0 ) {
											mAudioManager.setStreamVolume(mStreamType, mAdjustVolume, AudioManagerEx.FLAG_KEEP_RINGER_MODES | AudioManagerEx.FLAG_IGNORE_QUIET_MODE_WARNING);
											if (LGE_DEBUG) Log.i(TAG, "setStreamVolume:: prev="+mPrevVolume+", adjust="+mAdjustVolume);
										}
									}
								} catch (Exception e) {
									Log.w(TAG, "smart ringtone exception: "+ e);
								}
							}
						}
					};
				}
			}

			// The flag is set before recording, so that failure paths below do not retry until
			// restoreVolumeAfterStop resets it.
			mMicTestDone = true;
			mExitThread = false;

			buffersize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

			if (mContext.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_DENIED) {
				Log.e(TAG, "Process doesn't have RECORD_AUDIO permission");
			} else {
				try {
					arec = new AudioRecord(AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "smart ringtone caught ", e);
					if (arec != null) arec.release();
					return;
				}

				if (arec.getState() == AudioRecord.STATE_UNINITIALIZED){
					Log.w(TAG, "arec AudioRecord.STATE_UNINITIALIZED");
					arec.release();
					arec = null;
				} else{
					buffer = new short[buffersize];
					arec.startRecording();

					// At 44100 Hz, 320 samples are about 7.3 ms, so the 15 averaged frames cover
					// roughly 109 ms of audio.
					if(buffersize > 320)	buffersize = 320;

					// The thread works on its own reference and clears arec only if arec still
					// points to that record.
					final AudioRecord rec = arec;
					new Thread(new Runnable() {
						public void run() {
							if (rec.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
								Log.w(TAG, "arec startRecording cannot started");
								rec.stop();
								Log.e(TAG, "arec.stop() getRecordingState = " + rec.getRecordingState());
								rec.release();
								if (arec == rec) arec = null;
							} else {
								short filt_x = 0;
								short filt_y = 0;
								int temp = 0;
								int i = 0;
								int j = 0;
								int[] sampleArray = new int[NUM_MAX_FRAMES];
								try {
									// the first read frame is skipped; later frames are high-pass filtered and averaged
									while(mExitThread == false && i < NUM_MAX_FRAMES) {
										sampleArray[i] = 0;
										rec.read(buffer, 0, buffersize);
										if (j >= 1) {
											for (int k = 0; k < buffersize; k++) {
												// The product is computed in int, and shifting right
												// by 15 scales the Q15 result back to sample range;
												// the absolute output values are then summed.
												temp = (buffer[k] * FILT_NUM[0] + filt_x * FILT_NUM[1]) - filt_y * FILT_DEN;
												filt_x = buffer[k];
												filt_y = (short) (temp >> 15);
												if(filt_y >= 0) {
													sampleArray[i] +=  filt_y;
												} else {
													sampleArray[i] += -filt_y;
												}
											}
											// Turns the frame's sum into its mean absolute
											// amplitude.
											sampleArray[i] /= buffersize;
											i++;
										}
										j++;
									}

									// The count i stays 0 if an exit was requested before a second
									// frame was read; the old average is then kept.
									if(i != 0) {
										int old_NoiseAverage = mNoiseAverage;
										mNoiseAverage = 0;
										for(int ii = 0; ii < i; ii++) {
											mNoiseAverage += sampleArray[ii];
										}
										mNoiseAverage /= i;
										if (mNoiseAverage == 0) {
											mNoiseAverage = old_NoiseAverage;
										}
									}
									if (LGE_DEBUG) Log.i(TAG, " mNoiseAverage = " + mNoiseAverage + " frameCount = "+ i);

								} catch (Exception e) {
									Log.e(TAG, "smart ringtone caught ",e);
								} finally {
									rec.stop();
									if (LGE_DEBUG) Log.i(TAG, "arec.stop() getRecordingState = " + rec.getRecordingState());
									rec.release();
									if (LGE_DEBUG) Log.i(TAG, "arec.release() getState = " + rec.getState());
									if (arec == rec) arec = null;
								}

								// Any stream other than the ring stream, a ringer mode other than
								// normal, or routing other than the speaker forces level 0, so the
								// handler does nothing.
								if (mStreamType != AudioManager.STREAM_RING || mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL || mAudioManager.getDevicesForStream(mStreamType) != AudioManager.DEVICE_OUT_SPEAKER) {
									mSmartRingtoneLevel = 0;
								} else {
									calculateSmartRingtoneLevel(mNoiseAverage);
									Log.i(TAG, "calculateSmartRingtoneLevel: mSmartRingtoneLevel = "+mSmartRingtoneLevel);

									if (mDelayedVolumeUpHandler != null) {
										Log.i(TAG, "mDelayedVolumeUpHandler.sendEmptyMessageDelayed");
										// The 3.5 s delay lets the ring start at the user's volume
										// before the raise.
										mDelayedVolumeUpHandler.sendEmptyMessageDelayed(0, 3500);
									}
								}
							}
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Synchronized on the same monitor as the handler, so a restore cannot interleave with a
	 * raise.
	 */
	public void restoreVolumeAfterStop() {
		synchronized(this){
			if (mIsFromPhoneApp == true)  //  PhoneApp, CallApp, VideoTelphony
			{
				if (LGE_DEBUG) Log.i(TAG, "prev "+ mPrevVolume + " getStreamVolume " + mAudioManager.getStreamVolume(mStreamType));

				// mPrevVolume is -1 at the start of each ring and is set only by the handler, so
				// the volume is restored only after a raise attempt.
				if (mPrevVolume > 0  && mMicTestDone) {
					mAudioManager.setStreamVolume(mStreamType, mPrevVolume, AudioManagerEx.FLAG_KEEP_RINGER_MODES | AudioManagerEx.FLAG_IGNORE_QUIET_MODE_WARNING);
				}
				// These resets let the next ring measure again and start from the no-raise state.
				mMicTestDone = false;
				mPrevVolume = -1;
				mSmartRingtoneLevel = 0;
			}
		}
	}

	/**
	 * The handler checks whether this player is playing. For the ring stream, completion triggers
	 * restoreVolumeAfterStop, replacing any completion listener set earlier.
	 */
	public void setMediaPlayer(MediaPlayer _audio){
		mAudio = _audio;
		if (mStreamType == AudioManager.STREAM_RING) {
			mAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer _mp) {
					Log.i(TAG, "onCompletion");
					restoreVolumeAfterStop();
				}
				});
		}
	}

	/**
	 * This must be called before setMediaPlayer for the completion listener to match the type, and
	 * the worker reads the value again after recording.
	 */
	public void setStreamType(int type) {
		mStreamType = type;
	}
};
