/*
 * Turns touch-controller gesture events and sensor readings into screen wake-ups and knock-code
 * unlocks. A uevent observer or a raw sensor listener reports a gesture, and uevents are handed to
 * the handler. The handler either wakes the screen on a double tap, or reads the tapped
 * coordinates from the driver's data file, converts them to a password and tries each registered
 * KnockCodeBehavior until one matches. The outcome is broadcast, may dismiss the keyguard or
 * switch users, and is written back to the same data file through LPWGResult. DriverNotifier keeps
 * the driver's gesture mode, tap count, screen, cover and sensor state in step by writing numbered
 * commands to a notify file, while the proximity, light and accelerometer listeners decide whether
 * gestures stay armed and how taps are rotated.
 */
package com.android.server.power;

import android.app.ActivityManagerNative;
import android.app.IUserSwitchObserver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.FloatMath;
import android.util.Slog;
import android.view.Display;
import android.view.WindowManager;

import com.android.internal.policy.impl.keyguard.KeyguardServiceDelegate;
import com.android.internal.widget.LockPatternUtilsEx;
import com.lge.loader.LGContextHelper;
import com.lge.loader.power.ILGPowerManagerLoader;
import com.lge.uicc.LGUiccManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class KnockOnPowerController {

	public static final String TAG = KnockOnPowerController.class.getSimpleName();
	public static final boolean DBG = true;
	/**
	 * True on every build type other than "user"; it only gates extra logging.
	 */
	public static final boolean NOTUSER_DEBUG = !("user").equals(Build.TYPE);

    /**
     * Only uevents whose device path matches this string are observed; the value stored under
     * LPWG_UEVENT_KEY names the gesture (WAKEUP, PASSWORD or SIGNATURE) and becomes the handler
     * message payload.
     */
    private static final String LPWG_UEVENT_MATCH = "DEVPATH=/devices/system/lge_touch/lge_touch0";
    private static final String LPWG_UEVENT_KEY 	= "TOUCH_GESTURE_WAKEUP";
    /**
     * Read as one "x y" pair per line to get the tapped points, and written with "1" or "0" by
     * LPWGResult to report the check result.
     */
    private static final String LPWG_DATA_PATH = "/sys/devices/virtual/input/lge_touch/lpwg_data";
    private static final String UEVENT_PASSWORD 	= "PASSWORD";
    private static final String UEVENT_SIGNATURE 	= "SIGNATURE";
    private static final String UEVENT_WAKEUP 	= "WAKEUP";

    /**
     * Each DriverNotifier command is written here as one line of space-separated integers, with
     * the command number first.
     */
    private static final String LPWG_NOTIFY_PATH = "/sys/devices/virtual/input/lge_touch/lpwg_notify";

    //for legacy touch driver
    private static final String LPWG_NOTIFY_LEGACY_PATH = "/sys/devices/virtual/input/lge_touch/touch_gesture";
    /**
     * If this file reads "1", the uevent-driven touch path is used; any other content falls back
     * to a resource flag in init.
     */
    private static final String TOUCH_KNOCK_ON_TYPE_PATH = "/sys/devices/virtual/input/lge_touch/knock_on_type";


    /**
     * Driver gesture modes; setLPWGmode clamps anything outside 0..3 to LPWG_DISABLED before
     * writing.
     */
    public static final int LPWG_DISABLED 	= 0;
    public static final int LPWG_DOUBLE_TAP  = 1;
    public static final int LPWG_PASSWORD  	= 2;
    public static final int LPWG_SIGNATURE  	= 3;

    /**
     * Sent to the driver by setSensorStatus and as the fourth field of the SET_LWPG_MODE2 command.
     */
    public static final int LPWG_DISABLED_BY_SENSOR 	= 0;
    public static final int LPWG_ENABLED_BY_SENSOR 	= 1;

    /**
     * mLight starts at ILLUMINANCE_DARK, so when no light sensor is used the sleep decision in
     * mRunnable depends on proximity alone.
     */
    private static final int ILLUMINANCE_DARK = 0;
    private static final int ILLUMINANCE_LIGHT = 1;

    private static final int MSG_LPWG = 1;
    private static final int MSG_USER_REMOVED = 2;

    /**
     * Cover types passed to updateCoverState; only COVERTYPE_COVER and COVERTYPE_LOLLIPOP disable
     * gestures while closed, and COVERTYPE_NONE forces the cover to count as open.
     */
    private static final int COVERTYPE_COVER 	= 0;
    private static final int COVERTYPE_VIEW 	= 1;
    private static final int COVERTYPE_LOLLIPOP = 2;
    private static final int COVERTYPE_CIRCLE = 3;
    private static final int COVERTYPE_NONE = 5;

    private static final int PROXIMITY_NEGATIVE = 0;
    private static final int PROXIMITY_POSITIVE = 1;
    /**
     * mProximity is set to PROXIMITY_UNKNOWN each time the proximity listener is enabled, so an
     * old reading is never taken as the current one.
     */
    private static final int PROXIMITY_UNKNOWN = -1;

    /**
     * Longest wait for an accelerometer sample before a rotated knock code is converted with the
     * fallback rotation.
     */
    private static final long ACCELEROMETER_SENSOR_TIMEOUT_MS = 700;

    /**
     * Sensor type that replaces the standard proximity sensor when config_lpwg_by_knockonproximity
     * is set and the device reports such a sensor.
     */
    private static final int KNOCKON_PROXIMITY = 33171017;

    private SensorManager mSensorManager;

    private PowerManager mPowerManager;
    private KnockOnObserver mKnokOnObserver;
    private Sensor mKnockOnSensor = null;
    private Sensor mProximitySensor = null;
    private Sensor mOrientationSensor = null;
    private static Sensor mLightSensor = null;

    private Context mContext;
    private UserManager mUserManager;
    private KeyguardServiceDelegate mKeyguardDelegate;
    /**
     * All uevent handling, the delayed sensor checks, user switches and result writes run on this
     * handler's looper.
     */
    private KnockOnPowerControllerHandler mHandler;

    private boolean mKnockOnSetting = false;
    private boolean mKnockCodeSetting = false;
    private boolean mInit = false;
    /**
     * Set by updateCoverState; it gates proximity monitoring, picks the active touch area and
     * feeds the cover field of the mode-2 command.
     */
    private boolean mCoverOpened = true;
    private boolean mSupportSmartCover = false;
    private int mCoverType = COVERTYPE_NONE;
    private int mPasswordLength;
    private boolean mIsSame1st2ndTap = false;
    private int mProximity = PROXIMITY_UNKNOWN;

    /**
     * Serializes the uevent observer, the delayed knock-code check and orientation updates from
     * the accelerometer.
     */
    private Object mLock = new Object();
    private MyKnockOnSensorListener mKnockOnListener;
    private MyProximitySensorListener mProximitySensorListener;
    private MyLightSensorListener mLightSensorListener;
    private MyOrientatioinListener mOrientationListener;

    /**
     * mTimeToSleep is the elapsedRealtime of the last screen-off; a knock less than 100 ms after
     * it, measured into mTimeAfterSleep, is ignored.
     */
    private long mTimeToSleep;
    private long mTimeAfterSleep;

    /**
     * A user whose failed-attempt count is at or above this value cannot unlock by knock code;
     * init replaces it with the resource value unless that value is 0 or missing.
     */
    private int WAKEUP_FAILED_ATTEMPTS = 6;
    /**
     * Every multiple of this failure count notifies the user and wakes the screen.
     */
    private int NOTIFY_FAILED_ATTEMPTS = 5;
    /**
     * Kept in a field because mKnockCodeWaker reads the points after a delay rather than from the
     * uevent call.
     */
    private ArrayList<Point> mTouchedPoints;
    private DriverNotifier mNotifier;
    /**
     * Result codes set while DefaultKnockCode and KidsModeKnockCode check a password.
     */
    private static int SUCCESS_DUPLICATED = 2;
	private static int SUCCESS_NORMAL = 1;
	private static int FAILED_NO_MATCHED = 0;

	private LockPatternUtilsEx mLockPatternUtils;

	ILGPowerManagerLoader mLGPowerManagerLoader = null;
	LGContextHelper mHelperBoost = null;

	/**
	 * Previous illuminance class, compared with mLight only to log a change.
	 */
	private int mPreLight = -1;
	private int mLight = 0;

	private Display mDisplay;
	/**
	 * Used as the reference rotation for orientation hysteresis, which is skipped while it is -1,
	 * and as the rotation for knock codes when the accelerometer gives none.
	 */
	private int mCurrentRotation = -1;
	private Point mDeviceLCDsize;
	private LPWGResult mLPWGResult = new LPWGResult();
	/**
	 * True selects the uevent path with proximity-gated driver modes; false selects the
	 * sensor-type-25 listener, with mRunnable deciding whether to sleep again.
	 */
	private static boolean mIsTouchKnockOn = false;
	private KnockCodeChecker mKnockCodeChecker;
	private static boolean mSecurityKnockon = false;
	private static boolean mRotatedKnockCode = false;
	private static boolean mMultiUserKnockCode = false;
	private IUserSwitchObserver mUserSwitchObserver;
	private static boolean mUsingLightSensor = false;
	private static boolean mUsingKnockonProximitySensor = false;

	/**
	 * Rebuilt by updateSettings in multi-user mode; DefaultKnockCode accepts a matched user only
	 * if that user's entry here has knockCodeSetting true.
	 */
	private ArrayList<SettingUserInfo> mSettingUserInfo = new ArrayList<SettingUserInfo>();
	private class SettingUserInfo {
		int userId;
		boolean knockOnSetting;
		boolean knockCodeSetting;
		int passwordLength;

		public SettingUserInfo(int id, boolean knockon, boolean knockcode, int length) {
			userId    	  		 = id;
			knockOnSetting		 = knockon;
			knockCodeSetting     = knockcode;
			passwordLength 		 = length;
		}
	}

	/**
	 * Reported as the wake-up reason in the broadcast; it is set by the failure paths and by
	 * DefaultKnockCode.launch, and the user switch observer reads it later, so keyguard dismissal
	 * after a switch needs it to still hold 512.
	 */
	private int mWakeupReason = 1;

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Removal of a user re-reads all settings on the handler, so the per-user list and the
			// combined tap count are rebuilt from the current user list.
			if (action.equals(Intent.ACTION_USER_REMOVED)) {
				Message msg = mHandler.obtainMessage(MSG_USER_REMOVED);
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Posted 700 ms after a proximity change when the light sensor is used, so light and proximity
	 * are judged together.
	 */
	private Runnable mRunnableCheckLight = new Runnable(){
		@Override
		public void run() {
			if(DBG) Slog.d(TAG, "@mRunnableCheckLight: mLight = " + mLight + ", mProximity = " + mProximity);

			// Only a dark reading together with a negative proximity (a reading of 0) gives false
			// and disables gestures in the driver; any lux above 1 or any positive proximity keeps
			// them armed.
			boolean positive = (mLight != ILLUMINANCE_DARK) || (mProximity != PROXIMITY_NEGATIVE);

			if(DBG) Slog.d(TAG, "@mRunnableCheckLight: positive = " + positive);

			if (mNotifier != null) {
				mNotifier.updateProximitySensorChangedLocked(positive);
			}

			setLightSensorEnabled(false);
		}
	};

	/**
	 * Runs 350 ms after a proximity reading on the sensor-type-25 path and puts the device back to
	 * sleep when the woken device sees a negative proximity in the dark.
	 */
	private Runnable mRunnable = new Runnable(){
		@Override
		public void run() {

			if(mUsingLightSensor) {
				setLightSensorEnabled(false);
			}

			setProximitySensorEnabled(false);

			// For example, with no light sensor mLight stays dark, so a proximity reading of 0
			// alone sends the device back to sleep.
			if ((mProximity == PROXIMITY_NEGATIVE) && (mLight == ILLUMINANCE_DARK)) {
				// Cleared before sleeping so the next wake does not reuse these readings.
				mProximity = PROXIMITY_UNKNOWN;
				mLight = ILLUMINANCE_DARK;

				mPowerManager.goToSleep(SystemClock.uptimeMillis());

				if(DBG) Slog.d(TAG, "goToSleep : proximity = " + mProximity);
			}
		}
	};

	/**
	 * Runs 700 ms after a knock-code uevent, or earlier when the orientation listener pulls it to
	 * the front of the queue on its first accelerometer sample.
	 */
	private Runnable mKnockCodeWaker = new Runnable() {
		@Override
		public void run() {
			synchronized (mLock) {
				int rotation = -1;

				if (mOrientationListener != null) {
					rotation = mOrientationListener.getRotation();
				}

				Slog.d(TAG, "mKnockCodeWaker: rotation = " + rotation);
				// A rotation of -1 means no accepted accelerometer sample, so the stored
				// mCurrentRotation is used instead.
				PasswordConverter.setOrientation(rotation == -1 ?
						mCurrentRotation : rotation);

				wakeUpByKnockCodeLocked(mTouchedPoints);

				// The accelerometer is needed for this one conversion only, so it is stopped once
				// the check has run.
				if (mOrientationListener != null) {
					mOrientationListener.disable();
				}
			}
		}
	};

	/**
	 * Registers the user-removed receiver and then runs init(), which creates every collaborator
	 * the other methods rely on.
	 */
	public KnockOnPowerController(Context context, Looper looper, SensorManager sensorManager) {
		mContext = context;
		mSensorManager = sensorManager;
		mHandler = new KnockOnPowerControllerHandler(looper);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_REMOVED);
        // The receiver only posts a message, so updateSettings runs on the handler's looper rather
        // than in the broadcast callback.
        mContext.registerReceiver(mIntentReceiver, filter);


		init();
	}

	/**
	 * Falls back to user 0 when the activity manager returns no user or the remote call fails.
	 */
	private int getCurrentUserId() {
		int id = 0;

		try {
			UserInfo getCurrentUser = ActivityManagerNative.getDefault().getCurrentUser();
			id = getCurrentUser != null ? getCurrentUser.id : 0;

		} catch (RemoteException e) {
			id = 0;
		}

		return id;
	}

	// get failed attempts
	private int getFailedAttempts(){
		return getFailedAttempts(getCurrentUserId());
	}

	/**
	 * In multi-user mode the count is the given user's own; otherwise it is the device policy
	 * manager's device-wide count and the id is ignored. Returns 0 when either helper is missing.
	 */
	private int getFailedAttempts(int id) {
		int attempts = 0;

		if (mLockPatternUtils != null) {
			if (mMultiUserKnockCode) {
				attempts = mLockPatternUtils.getCurrentFailedPasswordAttempts(id);
			} else {
				DevicePolicyManager dpm = mLockPatternUtils.getDevicePolicyManager();

				if (dpm != null) {
					attempts = dpm.getCurrentFailedPasswordAttempts();
				}
			}
		}

		return attempts;
	}

	/**
	 * Returns the first user, in UserManager's list order, whose lock screen type is knock code,
	 * or -1 when none has one or the list is null.
	 */
	private int getFirstUserHasKnockCode() {
		List<UserInfo> users = mUserManager.getUsers();
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				int userId = users.get(i).id;
				if (mLockPatternUtils != null
						&& LockPatternUtilsEx.LockScreenType.KNOCKCODE == mLockPatternUtils
								.getLockScreenType(userId)) {
					return userId;
				}
			}
		}

		return -1;
	}

	/**
	 * Parses the driver's data file line by line, e.g. "120 540" becomes Point(120, 540); the
	 * result is empty rather than null when the file is missing.
	 */
	private ArrayList<Point> getTouchedPosition() {
        BufferedReader reader = null;
        ArrayList<Point> touchedPoints = new ArrayList<Point>();

        try
        {
            reader = new BufferedReader(new FileReader(LPWG_DATA_PATH));

            for (;;)
            {
                String str = reader.readLine();

                // A null or empty line marks the end of the tapped points.
                if (str == null || str.length() == 0 )
                    break;

                StringTokenizer sToken = new StringTokenizer(str);

                Point point = new Point(0, 0);
                // A line with a single number throws here, and the catch below keeps the points
                // already read.
                point.x = Integer.valueOf(sToken.nextToken());
                point.y = Integer.valueOf(sToken.nextToken());

                touchedPoints.add(point);

                // A third token still leaves this line's point in the list, but reading stops
                // there.
                if (sToken.hasMoreTokens()) {
                    Slog.e(TAG, "error : mal-formatted touch position");
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Slog.e(TAG, "exception in getTouchPosition " + e);
        }
        finally
        {
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (Exception e)
            {

            }
        }

		return touchedPoints;
	}

	/**
	 * Counts every user whose lock screen type is knock code; 0 when the list is null.
	 */
	private int getUsersHaveKnockCode() {
		int userCodeCount = 0;
		List<UserInfo> users = mUserManager.getUsers();
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				int userId = users.get(i).id;
				if (mLockPatternUtils != null
						&& LockPatternUtilsEx.LockScreenType.KNOCKCODE == mLockPatternUtils
								.getLockScreenType(userId)) {
					userCodeCount++;
				}
			}
		}

		return userCodeCount;
	}

	/**
	 * Relies on mLockPatternUtils, which init creates, and uses the current user as reported by
	 * the activity manager.
	 */
	private boolean hasCurrentUserKnockCode() {
		int userId = getCurrentUserId();
		return (LockPatternUtilsEx.LockScreenType.KNOCKCODE == mLockPatternUtils.getLockScreenType(userId));
	}

	/**
	 * Reads the device configuration, picks sensors, builds the listeners and helpers, and sends
	 * the first values to the driver; later steps depend on fields set by earlier ones.
	 */
	private void init() {

		Slog.i(TAG, "KnockOnService init ...");

		Resources res = mContext.getResources();

		mInit = true;
		mTimeToSleep = 0;
		mTimeAfterSleep = 0;

		try
		{
			// readValue returns "" rather than null on any failure, so this comparison cannot
			// throw.
			if ((readValue(TOUCH_KNOCK_ON_TYPE_PATH)).equals("1")) {
				mIsTouchKnockOn = true;
			}
			else {
				mIsTouchKnockOn = res.getBoolean(com.lge.internal.R.bool.config_double_tap_wakeup_mode);
			}
		}
		catch(Resources.NotFoundException ex)
		{
			Slog.e(TAG, "can't find resource" + ex);
		}

		Slog.d(TAG, "mIsTouchKnockOn = " + mIsTouchKnockOn);

		// These flags are static and decide the multi-user, rotation, light-sensor and proximity
		// behaviour for the rest of the class.
		mSecurityKnockon = res.getBoolean(com.lge.internal.R.bool.config_security_knockon);
		mRotatedKnockCode = res.getBoolean(com.lge.internal.R.bool.config_rotated_knockcode);
		mMultiUserKnockCode = res.getBoolean(com.lge.internal.R.bool.config_multiuser_knockcode);
		mUsingLightSensor = res.getBoolean(com.lge.internal.R.bool.config_lpwg_by_lightsensor);
		mUsingKnockonProximitySensor = res.getBoolean(com.lge.internal.R.bool.config_lpwg_by_knockonproximity);

		if (!mIsTouchKnockOn) {
			// Sensor type 25 is looked up only for the non-touch path; the touch path gets
			// gestures from uevents instead.
			mKnockOnSensor = mSensorManager.getDefaultSensor(25);
		}

		if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
			mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		} else {
			Slog.w(TAG, "this device does'nt support proximity sensor!");
		}

		// When the device has the knock-on proximity sensor, it replaces the standard one and
		// turns light-sensor use off, so no light listener is created.
		if(mUsingKnockonProximitySensor)
		{
			Sensor sensor = mSensorManager.getDefaultSensor(KNOCKON_PROXIMITY);
			if(sensor != null)
			{
				mProximitySensor = sensor;
				mUsingLightSensor = false;
				Slog.w(TAG, "this device support knock on proximity sensor!");
			} else {
				Slog.w(TAG, "this device does'nt support knock on proximity sensor!");
			}
		}

		if(mUsingLightSensor)
		{
			if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)) {
				mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			} else {
				Slog.w(TAG, "this device does'nt support light sensor!");
			}
		}

		// The accelerometer is only used to rotate knock codes, so it is fetched only when rotated
		// knock codes are configured.
		if (mRotatedKnockCode) {
			mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		// Any one of the four cover configurations makes cover changes reach the driver.
		mSupportSmartCover = (res.getBoolean(com.lge.R.bool.config_using_window_cover) ||
				res.getBoolean(com.lge.R.bool.config_using_smart_cover) ||
				res.getBoolean(com.lge.R.bool.config_using_lollipop_cover) ||
				res.getBoolean(com.lge.internal.R.bool.config_using_circle_cover));

		// register user switch watcher
		mUserSwitchObserver = new IUserSwitchObserver.Stub() {
			public void onUserSwitching(int newUserId,
					IRemoteCallback reply) {
			}

			@Override
			public void onBeforeUserSwitching(int newUserId) {
			}

			@Override
			public void onForegroundProfileSwitch(int newProfileId) {
			}

			@Override
			public void onLockedBootComplete(int newUserId) {
			}

			// The user switch observer is registered only by DefaultKnockCode.launch before
			// switching to a matched user, and it finishes that unlock once the switch completes.
			@Override
			public void onUserSwitchComplete(int newUserId) throws RemoteException {
				// The keyguard is dismissed only when the new user's code is not flagged as
				// duplicated, that user still has attempts left, and launch set reason 512.
				if (mLockPatternUtils != null
						&& !mLockPatternUtils.isDupulicatedKnockCode(newUserId)
						&& verifyFailedAttempts(newUserId)) {
					if(mWakeupReason == 512) {
						reportSuccessfulPasswordAttempt(newUserId);
						keyguardDone();
					}
				}

				// Unregistered after every completed switch, whether or not it unlocked, so each
				// registration serves a single switch.
				unregisterUserSwitchObserver();
			}
		};


		mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
		mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		try {
			this.mHelperBoost = new LGContextHelper(mContext);
			if (mHelperBoost != null) {
				mLGPowerManagerLoader = (ILGPowerManagerLoader)this.mHelperBoost
						.getLGSystemService("lgpowermanagerhelper");
			}
		} catch (Exception ex) {
			Slog.e(TAG, "can't get boost loader!");
		}

		// A missing resource leaves the count at 0, which keeps the default limit of 6.
		int failedAttemptsCount = 0;
		try{
			failedAttemptsCount = res.getInteger(com.lge.internal.R.integer.config_wakeup_failed_attempts);
		} catch (Resources.NotFoundException e) {
			Slog.w(TAG, "can't find resource" + e);
		}

		if (failedAttemptsCount != 0) {
			WAKEUP_FAILED_ATTEMPTS = failedAttemptsCount;
		}

		// The notifier and lock helper must exist before mNotifier.init() below, and the checker
		// must exist before the behaviors register themselves with it.
		mKnokOnObserver = new KnockOnObserver();
		mNotifier = new DriverNotifier();
		mLockPatternUtils = new LockPatternUtilsEx(mContext);
		mKnockCodeChecker = new KnockCodeChecker();
		// KidsModeKnockCode is registered first, so it is checked before DefaultKnockCode for
		// every password.
		new KidsModeKnockCode(mKnockCodeChecker);
		new DefaultKnockCode(mKnockCodeChecker);

		if (!mIsTouchKnockOn) {
			mKnockOnListener = new MyKnockOnSensorListener();
		}
		if (mUsingLightSensor) {
			mLightSensorListener = new MyLightSensorListener();
		}
		mProximitySensorListener = new MyProximitySensorListener();

		if (mRotatedKnockCode) {
			mOrientationListener = new MyOrientatioinListener();
		}

		// If the window manager gives no display, the default display is requested from the
		// display manager.
		Display display =
				((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display == null) {
			display = ((DisplayManager) mContext.getSystemService(
					Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
		}

		mDisplay = display;
		// Stays 0 by 0 when no display is found, and that size is what the driver and
		// PasswordConverter then get.
		mDeviceLCDsize = new Point(0, 0);

		if (mDisplay != null) {
			mDisplay.getRealSize(mDeviceLCDsize);
		} else {
			Slog.e(TAG, "can't get default display");
		}

		// PasswordConverter receives the horizontal dpi and the real screen size in pixels to map
		// tapped points to a password.
		PasswordConverter.setDisplay(
				(int) res.getDisplayMetrics().xdpi,
				mDeviceLCDsize.x,
				mDeviceLCDsize.y);

		// Sends the LCD size and the initial active touch area to the driver.
		if (mNotifier != null && mLockPatternUtils != null) {
			mNotifier.init();
		} else {
			Slog.w(TAG, "warning : driver not be set init value!");
		}

		// Only the touch path listens for uevents; the other path relies on the sensor listener
		// registered in updateSettings.
		if (mIsTouchKnockOn) {
			if (mKnokOnObserver != null) {
				Slog.d(TAG, "knockon startObserving");
				mKnokOnObserver.startObserving(LPWG_UEVENT_MATCH);
			}
		}
	}

	private boolean isSimPinSecure() {
		// The SIM counts as PIN-secured only when the property reads exactly "1"; the default "0"
		// means unsecured.
		boolean secured = LGUiccManager.getProperty("simpin_secure", "0").equals("1");

		if (secured)
			Slog.d(TAG, "SimPin secured");

		return secured;
	}

	/**
	 * Skips the failed-attempt limit when multi-user codes are on and the current user cannot be
	 * the only candidate: e.g. users 0 and 10 both with codes, or only user 10 with one while user
	 * 0 is current, both return true; when only the current user has a code, its counter decides.
	 */
	private boolean isVerifyFailedAttempts()
	{
		boolean valid = true;

		int usersWithKnockCode = getUsersHaveKnockCode();

		if(mMultiUserKnockCode &&
				(usersWithKnockCode > 1 ||
				(usersWithKnockCode == 1 && !hasCurrentUserKnockCode()))) {
			if(DBG) Slog.d(TAG , "bypass verifying failed attempts");
		} else {
			valid = verifyFailedAttempts();
		}

		return valid;
	}

	/**
	 * Needs setKeyguard to have been called; without a delegate the unlock is only logged as an
	 * error.
	 */
	private void keyguardDone() {
		if (mKeyguardDelegate != null) {
			mKeyguardDelegate.keyguardDone(true, true);
		} else {
			Slog.e(TAG, "error : while getting keyguardservice!");
		}
	}

	/**
	 * Returns the first line of the file, or "" when the file is missing, empty or unreadable.
	 */
	private String readValue(String path) {
		BufferedReader reader=null;
		String value = "";

		try {
			reader = new BufferedReader(new FileReader(path));

			value = reader.readLine();

			reader.close();
		} catch (FileNotFoundException ex) {
			Slog.w(TAG, "cannot find file:" + path);
		} catch (Exception ex) {
			Slog.e(TAG, "cannot read file: " + path, ex);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception ex) {
				Slog.e(TAG, "I/O exception on close after exception", ex);
			}
		}

		return value != null ? value : "";
	}

	/**
	 * Lets onUserSwitchComplete finish an unlock after switchUser; unregisterUserSwitchObserver
	 * undoes it.
	 */
	private void registerUserSwitchObserver(){
		try {
			ActivityManagerNative.getDefault().registerUserSwitchObserver(mUserSwitchObserver, TAG);
		} catch (RemoteException e) {
			Slog.w(TAG, "Couldn't register user switch observer", e);
		}
	}

	/**
	 * Counts the failure against the current user in multi-user mode, otherwise against the
	 * device-wide counter.
	 */
	private void reportFailedPasswordAttempt(){

		if (mLockPatternUtils != null) {
			if(mMultiUserKnockCode){
				mLockPatternUtils.reportFailedPasswordAttempt(getCurrentUserId());
			} else {
				mLockPatternUtils.reportFailedPasswordAttempt();
			}
		}
	}

	private void reportSuccessfulPasswordAttempt() {
		reportSuccessfulPasswordAttempt(getCurrentUserId());
	}

	private void reportSuccessfulPasswordAttempt(int userId){

		if (mLockPatternUtils != null) {
			if(mMultiUserKnockCode){
				mLockPatternUtils.reportSuccessfulPasswordAttempt(userId);
			} else {
				mLockPatternUtils.reportSuccessfulPasswordAttempt();
			}
		}
	}

	/**
	 * A double tap is reported with wake-up reason 256 and any other type with 1, in both cases
	 * without asking to notify the user.
	 */
	private void sendIntent(int type, boolean success) {
		sendIntent(
				type,
				success,
				false,
				LPWG_DOUBLE_TAP == type ?
						256 :
						1);
	}

	private void sendIntent(int type, boolean success, boolean notifyUser, int wakeupReason) {
		sendIntent(type, success, notifyUser, wakeupReason, new ArrayList<UserInfo>(0));
	}

	/**
	 * Broadcasts the result to dynamically registered receivers of every user at foreground
	 * priority; the failed-attempt count is read at send time, so it already includes a failure
	 * reported just before.
	 */
	private void sendIntent(int type, boolean success, boolean notifyUser, int wakeupReason, ArrayList<UserInfo> launchedUsers) {
		Intent lpgw_intent = new Intent("com.lge.android.intent.action.ACTION_KNOCK_ON");

		lpgw_intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY |
				Intent.FLAG_RECEIVER_FOREGROUND);

		lpgw_intent.putExtra("com.lge.intent.extra.LPWG_TYPE", type);
		lpgw_intent.putExtra("com.lge.intent.extra.LPWG_RESULT", success);
		lpgw_intent.putExtra("com.lge.intent.extra.LPWG_FAILED_ATTEMPTS", getFailedAttempts());
		lpgw_intent.putExtra("com.lge.intent.extra.LPWG_NOTIFY_USER", notifyUser);
		lpgw_intent.putExtra("com.lge.intent.extra.LPWG_WAKEUP_REASON", wakeupReason);
		lpgw_intent.putParcelableArrayListExtra("com.lge.intent.extra.LPWG_MATCHED_USES", launchedUsers);
		mContext.sendBroadcastAsUser(lpgw_intent, UserHandle.ALL);
	}

	/**
	 * A no-op when no light listener exists, as happens whenever the light sensor is not used.
	 */
	private void setLightSensorEnabled(boolean enable) {
		if (mLightSensorListener != null) {
			if (enable) {
				mLightSensorListener.enable();
			} else {
				mLightSensorListener.disable();
			}
		}
	}

	/**
	 * Enabling resets mProximity to unknown and disabling drops any pending proximity decision,
	 * through the listener's enable and disable.
	 */
	private void setProximitySensorEnabled(boolean enable) {
		if (mProximitySensorListener != null) {
			if (enable) {
				mProximitySensorListener.enable();
			} else {
				mProximitySensorListener.disable();
			}
		}
	}

	/**
	 * Callers post this to the handler, so the switch runs after the current message has broadcast
	 * the result and woken the screen.
	 */
	private void switchUser(int userId) {
		Slog.d(TAG, "switchUser:" + userId);

		try {
			ActivityManagerNative.getDefault().switchUser(userId);
		} catch (RemoteException e) {
			Slog.e(TAG, "couldn't switch user " + e);
		}
	}

	private void unregisterUserSwitchObserver() {
		try {
			ActivityManagerNative.getDefault().unregisterUserSwitchObserver(mUserSwitchObserver);
		} catch (RemoteException e) {
			Slog.w(TAG, "Couldn't unregister user switch observer", e);
		}
	}

	private boolean verifyFailedAttempts() {
		return verifyFailedAttempts(getCurrentUserId());
	}

	/**
	 * Compares the user's failure count with WAKEUP_FAILED_ATTEMPTS: with the default 6, a count
	 * of 5 is valid and 6 is not.
	 */
	private boolean verifyFailedAttempts(int userId) {
		int numAttempts = getFailedAttempts(userId);

		boolean valid = numAttempts < WAKEUP_FAILED_ATTEMPTS;

		Slog.d(TAG, "verity failed attempts =" + numAttempts + ", id=" + userId);

		return valid;
	}

	/**
	 * Once the screen is on, the proximity and light checks are no longer needed, so both are
	 * stopped.
	 */
	private void wakeUp() {
		if (mPowerManager != null) {
            mPowerManager.wakeUp(SystemClock.uptimeMillis());
		}
		setProximitySensorEnabled(false);

		if(mUsingLightSensor) {
			setLightSensorEnabled(false);
		}
	}

	/**
	 * With rotated knock codes the check waits up to ACCELEROMETER_SENSOR_TIMEOUT_MS for an
	 * orientation; otherwise it runs at once on the handler.
	 */
	private void wakeUpByKnockCode(ArrayList<Point> touchedPoints) {

		if (mRotatedKnockCode) {
			mHandler.postDelayed(mKnockCodeWaker, ACCELEROMETER_SENSOR_TIMEOUT_MS);
		} else {
			wakeUpByKnockCodeLocked(touchedPoints);
		}
	}

	/**
	 * Handles a code that matched no behavior: either a multi-user refusal that wakes the screen,
	 * or a counted failure that normally leaves it off.
	 */
	private void wakeUpByKnockCodeFailedLocked() {

		boolean hasCurrentUserKnockcode = hasCurrentUserKnockCode();
		int knockUserCount = getUsersHaveKnockCode();
		boolean validFailedAttempts = verifyFailedAttempts();
		mWakeupReason = 1;

		if (mMultiUserKnockCode
				&& (hasCurrentUserKnockcode == false || validFailedAttempts == false)) {

			// When the current user has no code and the attempts are also exhausted, reason 2
			// overrides 4.
			if (hasCurrentUserKnockcode == false) {
				mWakeupReason = 4;
			}

			if (validFailedAttempts == false) {
				mWakeupReason = 2;
			}

			sendIntent(
					LPWG_PASSWORD,
					false,
					false,
					mWakeupReason);

			// Switches to the first user with a knock code so that user can enter the code after
			// waking.
			if (hasCurrentUserKnockcode == false) {
				final int userId = getFirstUserHasKnockCode();
				if (-1 != userId) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							switchUser(userId);
						}
					});
				}
			}

			wakeUp();
		} else {
			// The failure result is written 500 ms later unless a deliberate wake below resets the
			// delay to 0.
			mLPWGResult.setDelay();
			reportFailedPasswordAttempt();

			int failedAttempts = getFailedAttempts();
			// Traced with the default limits: count 5 notifies the user and wakes with reason 2,
			// count 6 wakes with reason 2 without notifying, and count 3 keeps reason 0 and leaves
			// the screen off.
			boolean notifyUser = ((failedAttempts % NOTIFY_FAILED_ATTEMPTS) == 0);
			boolean deliberateWake = false;
			mWakeupReason = 0;

			if ((failedAttempts % NOTIFY_FAILED_ATTEMPTS) == 0 ||
					((NOTIFY_FAILED_ATTEMPTS) == failedAttempts) ||
					WAKEUP_FAILED_ATTEMPTS == (failedAttempts)) {
				deliberateWake = true;
				mWakeupReason = 2;
			}

			sendIntent(
					LPWG_PASSWORD,
					false,
					notifyUser,
					mWakeupReason);

			if ( deliberateWake ) {
				mLPWGResult.setDelay(0);
				wakeUp();
			}
		}
	}

	/**
	 * Converts the points, checks them against the registered behaviors, then wakes, broadcasts
	 * and reports the result; called with mLock held when it comes from mKnockCodeWaker.
	 */
	private void wakeUpByKnockCodeLocked(ArrayList<Point> touchedPoints) {

		mLPWGResult.reset();
		// A null password skips every check and only the FAIL result from reset() is written.
		String password = PasswordConverter.convertPositionToPassword(touchedPoints);

		if (password != null) {
			boolean verify = isVerifyFailedAttempts();

			if (verify) {
				KnockCodeBehavior matchedPassword = mKnockCodeChecker.check(password);

				if (matchedPassword != null) {
					if (DBG) Slog.d(TAG, "success to check passwords");

					mWakeupReason = 256;
					// The matched users are read before launch(), which may replace mWakeupReason
					// with 2, 512 or 1024.
					ArrayList<UserInfo> launchedUsers = matchedPassword.getMatchedUsers();
					matchedPassword.launch();

					// mWakeupReason is read here, after launch(), so the broadcast carries
					// whatever reason launch set.
					sendIntent(
							LPWG_PASSWORD,
							true,
							false,
							mWakeupReason,
							launchedUsers);
					wakeUp();

					mLPWGResult.success();
				} else {
					if (DBG) Slog.d(TAG, "fail to check passwords");
					wakeUpByKnockCodeFailedLocked();
				}
			} else {
				// With the attempts exhausted, the password is not checked at all: the screen
				// wakes with reason 2 and the result stays FAIL.
				mWakeupReason = 2;

				sendIntent(
						LPWG_PASSWORD,
						false,
						false,
						mWakeupReason);

				wakeUp();
			}
		} else {
			Slog.w(TAG, "converted password is null ");
		}

		// Every path writes a result to the driver, FAIL unless success() was called.
		mLPWGResult.send();
	}

	/**
	 * Wakes only when the screen is off and more than 100 ms have passed since it went off; e.g. a
	 * knock 80 ms after screen-off is ignored and FAIL is written.
	 */
	private void wakeUpByKnockOn() {

		mLPWGResult.reset();
		mTimeAfterSleep = SystemClock.elapsedRealtime() - mTimeToSleep;
		Slog.d(TAG, "LPWG WAKEUP isScreenOn = " + mPowerManager.isScreenOn() + ", TimeAfterSleep = " + mTimeAfterSleep);

		if (!mPowerManager.isScreenOn() && mTimeAfterSleep > 100) {
			sendIntent(LPWG_DOUBLE_TAP, true);
			wakeUp();

			mLPWGResult.success();
		}

		mLPWGResult.send();
	}

	/**
	 * Returns true only when the write and flush succeed and closing does not throw; setLPWGmode
	 * relies on a false return to try the legacy path.
	 */
	private boolean writeValue(String path, String value)
	{
		BufferedWriter writer = null;
		boolean written = false;

		try {
			writer = new BufferedWriter(new FileWriter(path));
			writer.write(value);
			writer.flush();
			written = true;
		} catch (FileNotFoundException e) {
			if (DBG) Slog.w(TAG, "cannot find file:" + path);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException ex) {
				Slog.e(TAG, "I/O exception on close after exception", ex);
				ex.printStackTrace();
				written = false;
			}
		}

		return written;
	}

	/**
	 * Runs on the handler with the uevent's gesture name; a null name or SIGNATURE does nothing
	 * beyond the boost call.
	 */
	void handleLPWG(String type) {

		if(mLGPowerManagerLoader != null){
			// Calls boost(3) on the helper service obtained in init, when it was found.
			this.mLGPowerManagerLoader.boost(3);
		} else {
			Slog.e(TAG, "can't boost in wakeup by knockon");
		}

		if (type != null)
		{
			if (UEVENT_WAKEUP.equals(type)) {

				wakeUpByKnockOn();
			}
			else if (UEVENT_PASSWORD.equals(type)) {
				if (DBG) Slog.d(TAG , "LPWG PASSWORD");

				// With the SIM PIN still needed, the screen wakes without checking the code and
				// FAIL is written.
				if (isSimPinSecure()) {
					wakeUp();
					mLPWGResult.reset();
					mLPWGResult.send();
				} else {
					// The accelerometer is started before reading the points so it can deliver a
					// sample during the delayed check.
					if (mRotatedKnockCode && mOrientationListener != null) {
						mOrientationListener.enable();
					}

					ArrayList<Point> touchedPoints = getTouchedPosition();

					// With no points read, the accelerometer is stopped again and FAIL is written.
					if (touchedPoints != null && touchedPoints.size() > 0) {
						mTouchedPoints = touchedPoints;

						wakeUpByKnockCode(touchedPoints);
					} else {
						Slog.w(TAG, "no touched position!");
						if (mOrientationListener != null) {
							mOrientationListener.disable();
						}
						mLPWGResult.reset();
						mLPWGResult.send();
					}
				}
			}
			else if (UEVENT_SIGNATURE.equals(type)) {
			}
		}
	}

	public boolean hasBootCompletedIntentPosted()
	{
		// Boot counts as completed only when the property reads exactly "1".
		return ("1").equals(SystemProperties.get("sys.boot_completed"));
	}

	/**
	 * Reads the flag from the shared preferences of the launcher package named here; returns false
	 * when that package is missing or the key is absent.
	 */
	public boolean isEnabledKidsModeSetting()
	{
		SharedPreferences sharedPrefs=null;
		boolean ret = false;

		try{
			Context ctx = mContext.createPackageContext("com.lge.launcher2",Context.MODE_PRIVATE);

			if( ctx != null) {
				sharedPrefs = ctx.getSharedPreferences("show_the_kids_guide",
						Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

			}
		} catch (PackageManager.NameNotFoundException e){
		      Slog.w(TAG, "cannot find package" + e);
		}

		if(sharedPrefs != null){
			ret = sharedPrefs.getBoolean("plushome_mode_enable", false);
		}

		return ret;
	}

	public void setKeyguard(KeyguardServiceDelegate keyguardDelegate) {
		mKeyguardDelegate = keyguardDelegate;
	}

	/**
	 * Stores the new cover state, stops proximity monitoring on the touch path when the cover
	 * closes, and forwards the change to the driver.
	 */
	public void updateCoverState(boolean open, int type) {

		mCoverOpened = open;
		mCoverType = type;

		// With no cover attached the cover always counts as open, whatever open was passed.
		if (mCoverType == COVERTYPE_NONE) {
			// default : open
			mCoverOpened = true;
		}

		Slog.d(TAG, "[updateCoverState] state = " + open + ", type=" + type);

		if (mIsTouchKnockOn && !mCoverOpened) {
			Slog.i(TAG, "cover closed, stop prroximity sensor.");
			if (mUsingLightSensor) {
				setLightSensorEnabled(false);
			}
			setProximitySensorEnabled(false);
			try {
				// Blocks the calling thread for 70 ms after stopping the sensors on a closed
				// cover.
				Thread.sleep(70);
			} catch (Exception e) {
				Slog.e(TAG, "updateCoverState Error : " + e);
			}
		}

		if (mSupportSmartCover && mNotifier != null) {
			mNotifier.updateCoverStateChangedLocked(open, type);
		}
	}

	/**
	 * On screen-off, records the time for the 100 ms knock guard and restarts proximity
	 * monitoring; on screen-on, the touch path stops its sensors.
	 */
	public void updateScreenState(boolean screenOn) {
		Slog.d(TAG, "[updateScreenState] screen on = " + screenOn);

		if (screenOn) {
			if (mIsTouchKnockOn) {
				if (mUsingLightSensor) {
					setLightSensorEnabled(false);
				}

				setProximitySensorEnabled(false);
			}
		} else {
			mTimeToSleep = SystemClock.elapsedRealtime();

			if (mUsingLightSensor) {
				setLightSensorEnabled(false);
			}
			// Stopping first and then enabling resets mProximity, so the first reading after
			// screen-off is fresh; monitoring restarts only on the touch path, with the cover open
			// and at least one knock setting on.
			setProximitySensorEnabled(false);

			if (mIsTouchKnockOn && mCoverOpened && (mKnockOnSetting || mKnockCodeSetting)) {
				setProximitySensorEnabled(true);
			}
		}

		if (mNotifier != null) {
			// The driver gets the screen state and the full mode-2 line after the sensors are set.
			mNotifier.updateScreenState(screenOn);
		}
	}

	/**
	 * Reads the knock settings, pushes only changed values to the driver, and registers or
	 * unregisters the non-touch sensor listener.
	 */
	public void updateSettings() {
		boolean knockOnSetting     = false;
		boolean knockCodeSetting   = false;
		boolean isSame1st2ndTap    = false;
		int tapCount 			   = 0;

		if (mMultiUserKnockCode) {
		    List<UserInfo> users = mUserManager.getUsers();
		    mSettingUserInfo.clear();
			// In multi-user mode, knock-on follows the current user, while knock code and
			// same-first-tap are on if any user has them on.
			knockOnSetting = Settings.System.getIntForUser(mContext.getContentResolver(),
					"gesture_trun_screen_on", 0, UserHandle.CURRENT.getIdentifier()) == 1;

			if ( users != null) {
				// tap count of the owner (user 0)
				int ownerTapCount = 0;

				for (int i = 0; i < users.size(); i++) {
					int userId = users.get(i).id;
					boolean currentknockOnSetting = Settings.System.getIntForUser(mContext.getContentResolver(),
							"gesture_trun_screen_on", 0, userId) == 1;

					boolean currentknockCodeSetting = Settings.Secure.getIntForUser(
							mContext.getContentResolver(), "KNOCKON_LOCK_SET", 0, userId) == 1;
					knockCodeSetting = knockCodeSetting | currentknockCodeSetting;

					int currentTapCount = Settings.Secure.getIntForUser(
							mContext.getContentResolver(), "KNOCKON_LENGTH_KEY",
							0, userId);

					// The owner's tap count is remembered to cap the counts of later users.
					if( userId == 0 ) ownerTapCount = currentTapCount;

					isSame1st2ndTap = isSame1st2ndTap | (Settings.Secure.getIntForUser(
							mContext.getContentResolver(), "KNOCKON_SAME_KEY", 0, userId) == 1);

					// Keeps the largest count seen, capped at the owner's when the owner has at
					// least 2 taps: owner 4 then user 6 gives 4, owner 0 then user 5 gives 5; the
					// cap only applies to users listed after the owner.
					if (tapCount < currentTapCount) {
						tapCount = (ownerTapCount >= 2 && ownerTapCount < currentTapCount) ? ownerTapCount : currentTapCount;
					}

					mSettingUserInfo.add((new SettingUserInfo(
							userId,
							currentknockOnSetting,
							currentknockCodeSetting,
							currentTapCount)));
				}
			}
		} else {
			// In single-user mode, every setting is read for the user id -2.
			knockOnSetting = Settings.System.getIntForUser(
					mContext.getContentResolver(),
					"gesture_trun_screen_on", 0, -2) == 1;

			knockCodeSetting = Settings.Secure.getIntForUser(
					mContext.getContentResolver(),
					"KNOCKON_LOCK_SET", 0, -2) == 1;
			tapCount = Settings.Secure.getIntForUser(mContext.getContentResolver(),
					"KNOCKON_LENGTH_KEY", 0, -2);
			isSame1st2ndTap = Settings.Secure.getIntForUser(mContext.getContentResolver(),
					"KNOCKON_SAME_KEY", 0, -2) == 1;
		}

		// Captured first because the notifier block below overwrites mKnockOnSetting.
		boolean knockOnChanged = (knockOnSetting != mKnockOnSetting);

		if (mNotifier != null) {
			// The driver mode is rewritten only when either setting changed; updateSettingsLocked
			// derives the mode from both.
			if ((knockCodeSetting != mKnockCodeSetting) || (knockOnSetting != mKnockOnSetting)) {
				mKnockCodeSetting = knockCodeSetting;
				mKnockOnSetting = knockOnSetting;
				mNotifier.updateSettingsLocked(mKnockCodeSetting);
			}

			if(tapCount != mPasswordLength) {
				mPasswordLength = tapCount;
				mNotifier.updatePasswordLength(mPasswordLength);
			}

			if(isSame1st2ndTap != mIsSame1st2ndTap) {
				mIsSame1st2ndTap = isSame1st2ndTap;
				mNotifier.update1st2ndTap(mIsSame1st2ndTap);
			}
		}

		if(knockOnChanged) {
			mKnockOnSetting = knockOnSetting;

			// On the non-touch path the type-25 listener is registered only while knock-on is
			// enabled.
			if (!mIsTouchKnockOn) {

				if (mKnockOnSetting) {
					mSensorManager.registerListener(mKnockOnListener, mKnockOnSensor, SensorManager.SENSOR_DELAY_NORMAL);
				} else {
					mSensorManager.unregisterListener(mKnockOnListener);
				}
			}
		}

		Slog.d(TAG, "[updateSettings] mKnockOnSetting = " + mKnockOnSetting +
				", mKnockCodeSetting = " + mKnockCodeSetting +
				", tapcount = " + mPasswordLength +
				", mIsSame1st2ndTap =" + mIsSame1st2ndTap);
	}

	/**
	 * Lets KnockCodeBehavior implementations add or remove themselves from the checker in their
	 * constructors.
	 */
	public interface IKnockCodeChecker {
		public void register(KnockCodeBehavior klass);

		public void unregister(KnockCodeBehavior klass);
	}

	/**
	 * checkPassword must fill the matched users that getMatchedUsers returns, and launch runs only
	 * after a successful check.
	 */
	public interface KnockCodeBehavior {
		public boolean checkPassword(String touchProg);

		public ArrayList<UserInfo> getMatchedUsers();

		public void launch();
	}

	/**
	 * Formats and writes each driver command; its mode and sensor status persist between calls so
	 * that the mode-2 line always combines the latest values.
	 */
	private class DriverNotifier {

		/**
		 * Command numbers written as the first field of each notify line.
		 */
		private final static int SET_LWPG_MODE				= 1;
		private final static int SET_LCD_SIZE 				= 2;
		private final static int SET_ACTIVE_TOUCH_AREA 		= 3;
		private final static int SET_TAP_COUNT 				= 4;
		private final static int SET_LENGTH_BETWEEN_TAP 	= 5;
		private final static int SET_WAKEUP_SUSPEND 	    	= 6;
		private final static int SET_SENSOR_STATUS 			= 7;
		private final static int SET_1ST_2ND_DUP 			= 8;
		private final static int SET_LWPG_MODE2				= 9;

		private Point mLCDsize;
		private Point mCoverView1;
		private Point mCoverView2;
		private Point mActiveTouch1;
		private Point mActiveTouch2;

		private int mMode = LPWG_DISABLED;
		/**
		 * Separate from the outer mPasswordLength; it stays 2 until updatePasswordLength is
		 * called.
		 */
		private int mPasswordLength = 2;
		private boolean mScreenOn;
		private int mSensorStatus;
		private int mType;

		public DriverNotifier(){
		}

		/**
		 * Writes the area as "3 x1 x2 y1 y2", with both x values first; e.g. an open cover on a
		 * 1080x1920 screen writes "3 0 1080 0 1920".
		 */
		private void setActiveTouchArea()
		{
			mType = SET_ACTIVE_TOUCH_AREA;

			String aTouch = "";

			// If either corner is null, an empty line is written.
			if (mActiveTouch1 != null && mActiveTouch2 != null) {

				aTouch = String.format(Locale.US, "%d %d %d %d %d", mType,
						mActiveTouch1.x,
						mActiveTouch2.x,
						mActiveTouch1.y,
						mActiveTouch2.y);
			}

			writeValue(LPWG_NOTIFY_PATH,aTouch);
		}

		/**
		 * For a 1080x1920 screen this writes "2 1080 1920".
		 */
		private void setLCDSize()
		{
			mType = SET_LCD_SIZE;
			String lcdSize = String.format(Locale.US, "%d %d %d",mType, mLCDsize.x, mLCDsize.y);

			writeValue(LPWG_NOTIFY_PATH,lcdSize);
		}

		/**
		 * Writes "1 mode"; e.g. knock code gives "1 2".
		 */
		private void setLPWGmode()
		{
			mType = SET_LWPG_MODE;

			if (mMode < LPWG_DISABLED || mMode > LPWG_SIGNATURE) {
				mMode = LPWG_DISABLED;
			}

			String mode = "";

			mode = String.format(Locale.US, "%d %d", mType, mMode);
			Slog.i(TAG , "current mode = " + mMode + "  value = " + mode);

			// If the notify file cannot be written, the legacy file gets only 0 or 1, so mode 2 or
			// 3 is sent as "1".
			if (!writeValue(LPWG_NOTIFY_PATH,mode)) {
				//for legacy touch driver
				if (mMode < LPWG_DISABLED)
					mMode = LPWG_DISABLED;

				//Legacy driver support just on / off
				if (mMode > LPWG_DOUBLE_TAP)
					mMode = LPWG_DOUBLE_TAP;

				mode = String.format(Locale.US, "%d", mMode);
				writeValue(LPWG_NOTIFY_LEGACY_PATH, mode);
			}
		}

		/**
		 * Combines mode, screen, sensor status and cover state in one line; e.g. knock code,
		 * screen off, sensor enabled and cover open writes "9 2 0 1 0".
		 */
		private void setLPWGmode2()
		{
			mType = SET_LWPG_MODE2;

			int screenOn = (mScreenOn)?1:0;
			int status = 0;

			// Cover status is 1 when the cover is closed and 0 when it is open.
			if (mCoverOpened)
				status = 0;
			else
				status = 1;

			String mode = String.format(Locale.US, "%d %d %d %d %d", mType, mMode, screenOn, mSensorStatus, status);
			Slog.i(TAG , "[setLPWGmode2] current mode = " + mMode + "  value = " + mode);

			writeValue(LPWG_NOTIFY_PATH,mode);
		}

		private void setLengthBetweenTouch(int len)
		{
			mType = SET_LENGTH_BETWEEN_TAP;
			String lengthBetweenTap = String.format(Locale.US, "%d %d", mType, len);
			writeValue(LPWG_NOTIFY_PATH,lengthBetweenTap);
		}

		/**
		 * Writes "6 1" for screen on and "6 0" for screen off.
		 */
		private void setScreenState()
		{
			mType = SET_WAKEUP_SUSPEND;
			String screenOn = String.format(Locale.US, "%d %d",mType, mScreenOn?1:0);
			writeValue(LPWG_NOTIFY_PATH,screenOn);
		}

		private void setSensorStatus(){

			mType = SET_SENSOR_STATUS;
			String sensorStatus = String.format(Locale.US, "%d %d", mType, mSensorStatus);

			writeValue(LPWG_NOTIFY_PATH,sensorStatus);
		}

		/**
		 * Writes "4" followed by the tap count, e.g. "4 6".
		 */
		private void setTapCount()
		{
			mType = SET_TAP_COUNT;
			String tapCount = String.format(Locale.US, "%d %d", mType, mPasswordLength);

			writeValue(LPWG_NOTIFY_PATH,tapCount);
		}

		/**
		 * Sends the LCD size, computes the cover window and sends the starting active touch area;
		 * the gesture mode itself is not written here.
		 */
		public void init()
		{
			Slog.i(TAG, "set driver init ...");

			mLCDsize = mDeviceLCDsize;

			// set lcd size
			setLCDSize();

			Resources res = mContext.getResources();
			int coverWidth,coverHeight;
			int coverX = 0,coverY = 0;
			// initial values
			mScreenOn = true;
			// Until a proximity result arrives, the sensor status starts as enabled.
			mSensorStatus = 1;

			try {
				if (res.getBoolean(com.lge.internal.R.bool.config_using_circle_cover)) {
					coverWidth = res.getDimensionPixelSize(com.lge.R.dimen.config_circle_window_width);
					coverHeight = res.getDimensionPixelSize(com.lge.R.dimen.config_circle_window_height);
					coverX = res.getDimensionPixelOffset(com.lge.R.dimen.config_circle_window_x_pos);
					// A negative position centres the window: e.g. a 1080-pixel-wide screen with a
					// 600-pixel window gives x = (1080 - 600) / 2 = 240.
					if (coverX < 0 && mLCDsize != null) {
						coverX = (mLCDsize.x - coverWidth) / 2;
					}
					coverY = res.getDimensionPixelOffset(com.lge.R.dimen.config_circle_window_y_pos);
					if (coverY < 0 && mLCDsize != null) {
						coverY = (mLCDsize.y - coverHeight) / 2;
					}
				} else {
					coverWidth = res.getDimensionPixelSize(com.lge.R.dimen.config_cover_window_width);
					coverHeight = res.getDimensionPixelSize(com.lge.R.dimen.config_cover_window_height);
					coverX = res.getDimensionPixelOffset(com.lge.R.dimen.config_cover_window_x_pos);
					if (coverX < 0 && mLCDsize != null) {
						coverX = (mLCDsize.x - coverWidth) / 2;
					}
					coverY = res.getDimensionPixelOffset(com.lge.R.dimen.config_cover_window_y_pos);
					if (coverY < 0 && mLCDsize != null) {
						coverY = (mLCDsize.y - coverHeight) / 2;
					}
				}
			} catch (Resources.NotFoundException ex) {
				Slog.e(TAG, "can't find resource" + ex);
				// A missing dimension makes the window the whole screen, starting at whatever
				// position was already read.
				coverWidth = mLCDsize.x;
				coverHeight = mLCDsize.y;
			}

			Slog.i(TAG, "cover info : w=" + coverWidth + ", h=" + coverHeight + ", x=" + coverX + ", y=" + coverY );

			mCoverView1 = new Point(coverX, coverY);
			// The second corner is the origin plus the size, e.g. (240, 300) with 600x600 gives
			// (840, 900).
			mCoverView2 = new Point(coverWidth+coverX, coverHeight+coverY);

			// set cover state
			updateCoverStateChangedLocked();
		}

		public void update1st2ndTap(boolean enable)
		{
			mType = SET_1ST_2ND_DUP;
			String srt1st2ndDap = String.format(Locale.US, "%d %d",mType, enable?1:0);
			writeValue(LPWG_NOTIFY_PATH,srt1st2ndDap);
		}

		/**
		 * An open cover uses the whole screen, with the same Point object as the LCD size, and a
		 * closed cover limits touches to the cover window.
		 */
		public void updateCoverStateChangedLocked()
		{
			if (mCoverOpened)
			{
				mActiveTouch1 = new Point(0, 0);
				mActiveTouch2 = mLCDsize;
			}
			else
			{
				mActiveTouch1 = mCoverView1;
				mActiveTouch2 = mCoverView2;
			}

			setActiveTouchArea();
		}

		/**
		 * Mode: knock-on gives 1, and an open cover with knock code gives 2; a closed COVER or
		 * LOLLIPOP cover disables gestures when smart covers are supported. E.g. a closed view
		 * cover with both settings on gives 1.
		 */
		public void updateCoverStateChangedLocked(boolean open, int type) {

			int mode = (mKnockOnSetting)?LPWG_DOUBLE_TAP:LPWG_DISABLED;
			mode   	 = (open && mKnockCodeSetting)?LPWG_PASSWORD:mode;

			mMode	 = (mSupportSmartCover && !open && (type == COVERTYPE_COVER || type == COVERTYPE_LOLLIPOP))?
					LPWG_DISABLED:mode;

			setLPWGmode();
			setLPWGmode2();

			// update active touch area
			updateCoverStateChangedLocked();
		}

		public void updatePasswordLength(int tapCount){
			mPasswordLength = tapCount;
			setTapCount();
		}

		/**
		 * A positive reading restores the mode from the settings; a negative one disables gestures
		 * and reports the sensor as disabling, then the mode-2 line sends both.
		 */
		public void updateProximitySensorChangedLocked(boolean positive){
			int mode =  (positive)? ((mKnockOnSetting)?LPWG_DOUBLE_TAP:LPWG_DISABLED) :LPWG_DISABLED;
			mode		=  (positive && mKnockCodeSetting)?LPWG_PASSWORD:mode;

			mMode	 = mode;
			setLPWGmode();

			mSensorStatus = (positive)? LPWG_ENABLED_BY_SENSOR:LPWG_DISABLED_BY_SENSOR;
			setSensorStatus();

			setLPWGmode2();
		}

		public void updateScreenState(boolean screenOn)
		{
			mScreenOn = screenOn;
			setScreenState();
			setLPWGmode2();
		}

		/**
		 * Knock code takes precedence over knock-on: either setting alone gives 2 or 1, and both
		 * give 2.
		 */
		public void updateSettingsLocked(boolean knockCode)
		{
			int mode = (mKnockOnSetting)?LPWG_DOUBLE_TAP:LPWG_DISABLED;
			mode = (knockCode)?LPWG_PASSWORD:mode;

			mMode = mode;
			setLPWGmode();
		}
	}

	/**
	 * Receives uevents on the observer's own thread and hands the gesture name to the handler, so
	 * all handling runs on the looper.
	 */
	class KnockOnObserver extends UEventObserver {

		@Override
		public void onUEvent(UEvent event) {

			synchronized (mLock)
			{
				// mInit is set by init() before observing starts, so every event is forwarded.
				if (mInit)
				{
					updateLocked(
							event.get(LPWG_UEVENT_KEY));
				}

				if(!mInit)
				{
					mInit = true;
				}
			}
		}

		private void updateLocked(String result)
		{
			Message msg = mHandler.obtainMessage(MSG_LPWG, result);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * On the non-touch path, wakes the screen directly on a type-25 event and then starts
	 * proximity, and light if configured, so mRunnable can put the device back to sleep.
	 */
	class MyKnockOnSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			if ( event.sensor.getType() == 25)
			{
				if ( mInit ) {
					mTimeAfterSleep = SystemClock.elapsedRealtime() - mTimeToSleep;
					if (DBG) Slog.d(TAG, "KnockOnonSensorChanged: isScreenOn = " + mPowerManager.isScreenOn() + ", TimeAfterSleep = " + mTimeAfterSleep);

					// Uses the same screen-off and 100 ms guard as wakeUpByKnockOn.
					if (!mPowerManager.isScreenOn() && (mTimeAfterSleep > 100))  {

						sendIntent(LPWG_DOUBLE_TAP, true);
                        mPowerManager.wakeUp(SystemClock.uptimeMillis());
						if(mCoverOpened)
						{
							if(mUsingLightSensor) {
								setLightSensorEnabled(true);
							}
							setProximitySensorEnabled(true);
						}
					}
				}

				if ( !mInit ) {
					mInit = true;
				}
			}
		}
	}

	/**
	 * Classifies illuminance as dark or light while enabled; registration is guarded by the
	 * listener's monitor.
	 */
	class MyLightSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void disable() {

			synchronized (this) {
				if (mSensorManager != null) {
					Slog.d(TAG, "disable light sensor");
					mSensorManager.unregisterListener(this);

					// Also drops the pending decision for the active path, so no check runs after
					// the sensor stops.
					if(!mIsTouchKnockOn)
						mHandler.removeCallbacks(mRunnable);
					else
						mHandler.removeCallbacks(mRunnableCheckLight);
				}
			}
		}

		public void enable() {
			synchronized (this) {
				if (mSensorManager != null && mLightSensor != null) {
					Slog.d(TAG, "enable light sensor");
					// Starts from dark, so a light sensor that never reports counts as dark.
					mLight = ILLUMINANCE_DARK;
					mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_FASTEST);
				}
			}
		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			float lux = event.values[0];
			// For example, 0.5 lux counts as dark and 3 lux as light; exactly 1.0 counts as dark.
			int illuminance = (lux > 1.0f) ? ILLUMINANCE_LIGHT : ILLUMINANCE_DARK;

			mPreLight = mLight;
			mLight = (illuminance == ILLUMINANCE_LIGHT) ? ILLUMINANCE_LIGHT : ILLUMINANCE_DARK;

			// XOR gives 1 only when the class changed between dark and light, so only changes are
			// logged.
			if((mPreLight ^ mLight) == 1) {
				Slog.d(TAG, "Light onSensorChanged : mLight = " + mLight + "(0:DARK, 1:LIGHT)");
			}

			// Light readings are not needed on the touch path while the cover is closed.
			if(mIsTouchKnockOn && !mCoverOpened) {
				setLightSensorEnabled(false);
			}

		}

	}

	/**
	 * Records proximity and, depending on the path, reconfigures the driver or schedules the sleep
	 * decision.
	 */
	class MyProximitySensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void disable() {

			synchronized (this) {
				if (mSensorManager != null) {
					Slog.d(TAG, "disable proximity sensor");
					mSensorManager.unregisterListener(this);

					// Drops the pending decision so that it cannot run after monitoring stops.
					if(!mIsTouchKnockOn)
						mHandler.removeCallbacks(mRunnable);
					else if(mUsingLightSensor)
						mHandler.removeCallbacks(mRunnableCheckLight);
				}
			}
		}

		public void enable() {
			synchronized (this) {
				if (mSensorManager != null && mProximitySensor != null) {
					Slog.d(TAG, "enable proximity sensor");
					// Starts from unknown so that neither runnable sees an old reading as new.
					mProximity = PROXIMITY_UNKNOWN;
					mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY ||
				(mUsingKnockonProximitySensor && event.sensor.getType() == KNOCKON_PROXIMITY))
			{
				// Any reading above 0, e.g. 5.0, is positive; 0.0 is negative.
				boolean positive = (event.values[0] > 0);
				mProximity = positive ? PROXIMITY_POSITIVE : PROXIMITY_NEGATIVE;

				Slog.d(TAG, "proximity onSensorChanged : proximity = " + mProximity);

				if(mIsTouchKnockOn) {
					if (!mPowerManager.isScreenOn() && mCoverOpened) {

						if(NOTUSER_DEBUG) Slog.d(TAG, "proximity onSensorChanged : positive = " + positive);

						if(mUsingLightSensor) {
							// The light sensor is started only if a knock setting is on, and the
							// combined check runs 700 ms later in mRunnableCheckLight.
							setLightSensorEnabled((mKnockOnSetting || mKnockCodeSetting)?true:false);
							mHandler.postDelayed(mRunnableCheckLight, 700);
						}
						else if(mNotifier != null) {
							mNotifier.updateProximitySensorChangedLocked(positive);
						}
					} else if(!mCoverOpened) {
						setProximitySensorEnabled(false);
					}
				} else {
					// The sensor-type-25 path decides 350 ms later whether to sleep again.
					mHandler.postDelayed(mRunnable, 350);
				}
			}
		}
	}

	/**
	 * Built as an asynchronous handler on the looper passed to the constructor.
	 */
	final class KnockOnPowerControllerHandler extends Handler {
		public KnockOnPowerControllerHandler(Looper looper) {
			super(looper,null,true);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LPWG:
					handleLPWG(
							(String)msg.obj);
					break;
				case MSG_USER_REMOVED:
					updateSettings();
				default:
					break;
			}
		}
	}

	/**
	 * Collects one gesture's outcome; callers reset it at the start, may mark success or set a
	 * delay, and finish with send().
	 */
	private class LPWGResult {
		static final String SUCCESS = "1";
		static final String FAIL	= "0";
		static final int SEND_RESULT_WAIT_TIME_MS = 500;

		private String mResult = FAIL;
		private long mDelayTimeMs = 0;

		public void fail() {
			mResult = FAIL;
		}

		public void reset() {
			mResult = FAIL;
			mDelayTimeMs = 0;
		}

		public void send() {
			send(this.mResult,  this.mDelayTimeMs);
		}

		/**
		 * Writes the result to the data file on the handler after the given delay; 0 writes it as
		 * soon as the handler gets to it.
		 */
		public void send(final String result, final long delayMs) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Slog.d(TAG, "sendResult : " + result);
					writeValue(LPWG_DATA_PATH, result);
				}
			}, delayMs);
		}

		/**
		 * Used after a failed code so the failure result reaches the driver 500 ms later.
		 */
		public void setDelay() {
			setDelay(SEND_RESULT_WAIT_TIME_MS);
		}

		public void setDelay(long delayTimeMs) {
			mDelayTimeMs = delayTimeMs;
		}

		public void success() {
			mResult = SUCCESS;
		}
	}

	/**
	 * Returns the first registered behavior whose checkPassword accepts the password, or null when
	 * none does.
	 */
	public class KnockCodeChecker implements IKnockCodeChecker {
		private ArrayList<KnockCodeBehavior> mKnockCodes;

		public KnockCodeChecker() {
			mKnockCodes = new ArrayList<KnockCodeBehavior>();
		}

		public KnockCodeBehavior check(String password ) {
			KnockCodeBehavior matched = null;

			if (mKnockCodes != null) {
				for (KnockCodeBehavior behavior : mKnockCodes) {
					if (behavior != null) {
						if(behavior.checkPassword(password)) {
							matched = behavior;
							break;
						}
					}
				}
			}

			if (matched == null) {
				if(DBG) Slog.d(TAG, "no matched passwords");
			}

			return matched;
		}

		@Override
		public void register(KnockCodeBehavior klass) {
			// The list is created in the constructor, so normally the behavior is simply added.
			if (mKnockCodes == null) {
				mKnockCodes = new ArrayList<KnockCodeBehavior>();
			} else if (klass != null) {
				mKnockCodes.add(klass);
			}
		}

		@Override
		public void unregister(KnockCodeBehavior klass) {
			if (klass != null) {
				mKnockCodes.remove(klass);
			}
		}
	}

	/**
	 * Checks the password against the lock-screen knock code, and in multi-user mode keeps only
	 * the matched users whose knock code setting is on.
	 */
	public class DefaultKnockCode implements KnockCodeBehavior {
		private IKnockCodeChecker verifier;
		private List<UserInfo> mMatchedUsers;

		public DefaultKnockCode(IKnockCodeChecker ver) {
			verifier = ver;

			if (verifier != null) {
				verifier.register(this);
			}

			mMatchedUsers = new ArrayList<UserInfo>(0);
		}

		@Override
		public boolean checkPassword(String password) {
			boolean matches = false;

			// Cleared on every check so that getMatchedUsers reflects only the latest password.
			mMatchedUsers.clear();

			if (password != null && password.length() > 0) {
				if (mLockPatternUtils != null) {
					matches = false;

					int result = FAILED_NO_MATCHED;

					// In single-user mode a match returns true but leaves the matched user list
					// empty.
					if (!mMultiUserKnockCode) {
					    matches = mLockPatternUtils.checkPasswords(password);
					} else {
						List<UserInfo> users= mLockPatternUtils.checkPasswordsGetUsers(password);

						if (users != null) {
							// E.g. if users 0 and 10 match but user 10 has knock code turned off
							// in mSettingUserInfo, only user 0 is kept.
							if (!users.isEmpty() && mSettingUserInfo != null ) {
								for ( int i = 0; i < users.size(); i++) {
									UserInfo tempInfo = users.get(i);

									for( int j = 0; j < mSettingUserInfo.size(); j++) {
										if (mSettingUserInfo.get(j).userId == tempInfo.id && mSettingUserInfo.get(j).knockCodeSetting) {
											mMatchedUsers.add(tempInfo);
											matches = true;
											break;
										}
									}
								}
							}

							// When two or more kept users share the code, each of them is flagged
							// as duplicated.
							if (mMatchedUsers.size() > 1) {
								result = SUCCESS_DUPLICATED;
								for (int i = 0; i < mMatchedUsers.size(); i++) {
									mLockPatternUtils.setDupulicatedKnockCode(true, mMatchedUsers.get(i).id);
								}
							} else if (mMatchedUsers.size() == 1) {
								result = SUCCESS_NORMAL;
							} else {
								if (NOTUSER_DEBUG) Slog.d(TAG, "no matched users!");
							}

							if (NOTUSER_DEBUG) {
								Slog.d(TAG, "checkPassword = {");
								for (int i = 0; i < mMatchedUsers.size(); i++) {
									Slog.d(TAG, mMatchedUsers.get(i).toString() + "\n");
								}
								Slog.d(TAG, " }");
							}
						}
					}
				} else {
					matches = false;
				}
			} else {
				matches = false;
				Slog.w(TAG, "could't check passwords");
			}

			return matches;
		}

		@Override
		public ArrayList<UserInfo> getMatchedUsers() {
			// Returns the same list object that the next check clears.
			return (ArrayList<UserInfo>)mMatchedUsers;
		}

		@Override
		public void launch() {

			if (mMultiUserKnockCode) {
				int currentUserId = getCurrentUserId();
				boolean isSuccess;

				if (mMatchedUsers != null && 1 == mMatchedUsers.size()) {
					final UserInfo matchedUser = mMatchedUsers.get(0);

					if (NOTUSER_DEBUG) Slog.d(TAG, "currentUserId=" + currentUserId + ", matchedUser="
							+ matchedUser.id);

					// The current user matched: the keyguard is dismissed only if attempts remain
					// and the code is not flagged as duplicated, and exhausted attempts set reason
					// 2.
					if (matchedUser.id == currentUserId) {
						isSuccess = verifyFailedAttempts(currentUserId);

						if (mLockPatternUtils != null
								&& !mLockPatternUtils.isDupulicatedKnockCode(currentUserId)) {
							if(isSuccess) {
								reportSuccessfulPasswordAttempt(matchedUser.id);
								keyguardDone();
							}
						}

						if (!isSuccess) {
							mWakeupReason = 2;
						}
					} else {
						// Registered before the switch is posted, so onUserSwitchComplete can
						// finish the unlock with reason 512.
						registerUserSwitchObserver();
						isSuccess = verifyFailedAttempts(matchedUser.id);


						if ( isSuccess ) {
							// 512 lets the observer dismiss the keyguard; 1024 marks a duplicated
							// code and 2 marks exhausted attempts, and the observer dismisses the
							// keyguard in neither case.
							mWakeupReason = 512;

							if (mLockPatternUtils != null
									&& mLockPatternUtils.isDupulicatedKnockCode(matchedUser.id)) {
								mWakeupReason = 1024;
							}
						} else {
							mWakeupReason = 2;
						}

						// Posted so that the switch runs after this message has broadcast the
						// result and woken the screen.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								switchUser(matchedUser.id);
							}
						});
					}
				} else if (mMatchedUsers != null && 2 <= mMatchedUsers.size()) {
					// With several users matched, the reason is 1024 and only the first matched
					// user can be switched to.
					mWakeupReason = 1024;
					final UserInfo target = mMatchedUsers.get(0);

					if (target != null) {
						if(target.id != currentUserId && mLockPatternUtils != null && !mLockPatternUtils.isDupulicatedKnockCode(currentUserId)) {
							final int userId = target.id;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									switchUser(userId);
								}
							});
						}
					}
				} else {
					Slog.e(TAG, "omg! can't be here!");
				}
			} else {
				if(mLockPatternUtils != null)
					mLockPatternUtils.rollbackLockSettingForNormalMode();

				reportSuccessfulPasswordAttempt();
				keyguardDone();
			}
		}
	}

	/**
	 * Unlocks into the kids home when the knock code matches the one saved for kids mode.
	 */
	public class KidsModeKnockCode implements KnockCodeBehavior {
		private IKnockCodeChecker verifier;

		public KidsModeKnockCode(IKnockCodeChecker ver) {
			verifier = ver;

			if (verifier != null) {
				verifier.register(this);
			}
		}

		@Override
		public boolean checkPassword(String password) {
			boolean matches = false;

			// The check needs boot completed, the kids mode flag in the launcher, a saved
			// kids-mode knock code file and a lock helper.
			boolean boot = hasBootCompletedIntentPosted();
			boolean setting = isEnabledKidsModeSetting();

			int verificationNumber = FAILED_NO_MATCHED;

			if (password != null && password.length()> 0) {
				if( boot && setting && mLockPatternUtils != null && mLockPatternUtils.savedKidsModeFileExists("unlock_set_knockcode")) {
					if (mLockPatternUtils.checkPasswordsKidsMode(password, "unlock_set_knockcode")) {
						matches = true;
						verificationNumber = SUCCESS_NORMAL;
					}
				}
			} else {
				Slog.w(TAG, "could't check kidsmode passwords");
			}

			return matches;
		}

		@Override
		public ArrayList<UserInfo> getMatchedUsers()
		{
			return new ArrayList<UserInfo>(0);
		}

		@Override
		public void launch() {
			// Sets the home property, switches the lock settings, dismisses the keyguard and then
			// starts the kids home activity.
			SystemProperties.set("service.plushome.currenthome", "kids");

			if (mLockPatternUtils != null) {
				mLockPatternUtils.changeLockSettingForKidsMode();
			}

			reportSuccessfulPasswordAttempt();
			keyguardDone();
			launchKidsMode();
		}

		private void launchKidsMode() {
			Slog.i(TAG, "launch kids mode");

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setClassName("com.lge.launcher2",
					"com.lge.launcher2.plushome.kidshome.LGKidsHome");
			mContext.startActivity(intent);

			try {
				mContext.sendBroadcast(new Intent("com.lge.lockscreen.intent.action.START_KIDSHOME"));
			} catch (Exception e) {
				Slog.w(TAG, "sendBroadcast fail(com.lge.lockscreen.intent.action.START_KIDSHOME)");
			}
		}
	}

	/**
	 * Derives the device rotation from the accelerometer, so a knock code tapped in landscape is
	 * converted in its own orientation.
	 */
	class MyOrientatioinListener implements SensorEventListener {
		/**
		 * A constant indicating the current orientation is unknown.
		 */
		static final int ORIENTATION_UNKNOWN = -1;

		private static final int ACCELEROMETER_DATA_X = 0;
		private static final int ACCELEROMETER_DATA_Y = 1;
		private static final int ACCELEROMETER_DATA_Z = 2;

		private static final float RADIANS_TO_DEGREES = (float)(180 / Math.PI);

		private static final int MAX_TILT = 60;

		// The gap angle in degrees between adjacent orientation angles for hysteresis.
		private static final int ADJACENT_ORIENTATION_ANGLE_GAP = 30;

		// The tilt angle range in degrees for each orientation.
		private final int[][] TILT_TOLERANCE = new int[][] { { -25, 60 },
				{ -25, 60 }, { -25, 60 }, { -25, 60 } };

		private int mOrienation = ORIENTATION_UNKNOWN;

		public MyOrientatioinListener() {
		}

		/**
		 * Applies hysteresis against mCurrentRotation: e.g. with current 0 and a candidate of 1,
		 * lowerBound = 90 - 45 + 15 = 60, so an angle of 55 (nearest rotation 1) is rejected and
		 * the rotation stays unknown.
		 */
		private boolean isOrientationAngleAcceptableLocked(int orientation,
				int rotation) {
			// There is no need to apply hysteresis constraints
			// without a current rotation.
			final int current = mCurrentRotation;
			if (current >= 0) {
				// Apply hysteresis so that it is less likely for the system to switch
				// back and forth between two adjacent recentRotation when it is close
				// to a decision point.
				if (orientation == current
						|| orientation == (current + 1) % 4) {
					int lowerBound = orientation * 90 - 45
							+ ADJACENT_ORIENTATION_ANGLE_GAP / 2;
					if (orientation == 0) {
						if (rotation >= 315 && rotation < lowerBound + 360) {
							return false;
						}
					} else {
						if (rotation < lowerBound) {
							return false;
						}
					}
				}

				if (orientation == current || orientation == (current + 3) % 4) {
					int upperBound = orientation * 90 + 45
							- ADJACENT_ORIENTATION_ANGLE_GAP / 2;
					if (orientation == 0) {
						if (rotation <= 45 && rotation > upperBound) {
							return false;
						}
					} else {
						if (rotation > upperBound) {
							return false;
						}
					}
				}
			}
			return true;
		}

		private boolean isTiltAngleAcceptableLocked(int orientation, int tiltAngle) {
			return tiltAngle >= TILT_TOLERANCE[orientation][0]
					&& tiltAngle <= TILT_TOLERANCE[orientation][1];
		}

		public void disable() {

			synchronized (this) {
				if (mSensorManager != null) {
					mSensorManager.unregisterListener(this);
				}
			}
		}

		public void enable() {

			synchronized (this) {
				if (mSensorManager != null && mOrientationSensor != null) {
					mSensorManager.registerListener(this, mOrientationSensor,
							SensorManager.SENSOR_DELAY_FASTEST);
				}
			}
		}

		/**
		 * Returns ORIENTATION_UNKNOWN until a sample passes both checks, and again after a sample
		 * fails one.
		 */
		public int getRotation() {
			return mOrienation;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			synchronized (mLock) {
				int rotation = ORIENTATION_UNKNOWN;

				float x = event.values[ACCELEROMETER_DATA_X];
				float y = event.values[ACCELEROMETER_DATA_Y];
				float z = event.values[ACCELEROMETER_DATA_Z];

				// Samples whose magnitude is below 9 are dropped before any angle is computed.
				float magnitude = FloatMath.sqrt(x * x + y * y + z * z);
				Slog.v(TAG, "Raw acceleration vector: " + "x=" + x
						+ ", y=" + y + ", z=" + z + ", magnitude="
						+ magnitude);

				// Ignore the event if the magnitude (length) of the acceleration vector
				// is too small.
				if (magnitude < 9) {
					Slog.w(TAG, "abnormal sensor data!");
					return;
				}

				// Calculate the tilt angle, which is the angle between the up vector
				// and the gravity vector.
				int tiltAngle = (int)Math.round(
						Math.asin(z / magnitude)
								* RADIANS_TO_DEGREES);

				// Calculate the orientation angle, which is the angle between the
				// x-axis and the projection of the gravity vector onto the X-Y plane.
				int orientationAngle = (int)Math.round(
						-Math.atan2(-x, y)
								* RADIANS_TO_DEGREES);

				// Find the nearest recentRotation.
				if (orientationAngle < 0) {
					// atan2 returns [-180, 180] so normalize the angle to [0, 360].
					orientationAngle += 360;
				}

				// Rounds to the nearest quarter turn: an angle of 100 gives 145 / 90 = 1, and 330
				// gives 375 / 90 = 4, which wraps to 0.
				rotation = (orientationAngle + 45) / 90;
				if (rotation == 4) {
					rotation = 0;
				}

				Slog.v(TAG, "Result: orientationAngle=" + orientationAngle + ", tiltAngle=" + tiltAngle
						+ ", nearestRotation=" + rotation);

				if (isTiltAngleAcceptableLocked(rotation, tiltAngle)
						&& isOrientationAngleAcceptableLocked(rotation,
								orientationAngle)) {
					mOrienation = rotation;
				} else {
					mOrienation = ORIENTATION_UNKNOWN;

				}

				// The first sample after a knock-code uevent moves the pending check to the front
				// of the queue, so it runs without waiting the full 700 ms.
				if (mHandler.hasCallbacks(mKnockCodeWaker)) {
					mHandler.removeCallbacks(mKnockCodeWaker);
					mHandler.postAtFrontOfQueue(mKnockCodeWaker);
				}
			}
		}
	}
}
