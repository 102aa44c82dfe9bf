/*
 * Adds device-vendor GPS behaviour on top of the platform GPS provider, keyed on a vendor name
 * read from configuration at construction. The constructor loads that config, registers only the
 * broadcasts and settings observers the vendor needs, initialises both native layers and starts a
 * handler thread, waiting on a latch until its Handler exists. Broadcasts, observers and extra
 * commands all change the shared SUPL host, port, TLS mode and position mode, then push them to
 * the native layer as a server setting or as raw command strings. Work that touches location
 * settings or certificate injection is queued to the handler thread, and sendExtraCommand hands
 * any command a vendor handler rejects to the base class.
 */
package com.android.server.location;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.ILocationManager;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.WorkSource;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.location.ProviderRequest;
import com.lge.loader.InstanceCreator;
import com.lge.loader.RuntimeLibraryLoader;
import com.lge.loader.volumevibrator.IVolumeVibratorLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LgeGpsLocationProvider extends GpsLocationProvider {
    private static final boolean DEBUG = true;
    private static final String TAG = "LgeGpsLocationProvider";
    private static final String WAKELOCK_KEY = "LgeGpsLocationProvider";
    /**
     * Static, so every instance shares one SUPL host; getConfig, the extra commands and SIM-based
     * selection all overwrite it.
     */
    private static String mLgeSuplServerHost;
    /**
     * These three build properties are read once at class load and never change afterwards.
     */
    private static String targetOperator = SystemProperties.get("ro.build.target_operator");
    private static String targetCountry = SystemProperties.get("ro.build.target_country");
    private static String integratedSW = SystemProperties.get("ro.build.sbp");
    /**
     * Set by getConfig in the constructor; nearly every vendor branch in this class compares
     * against it, and it stays empty until then.
     */
    private static String mVendorName = "";
    /**
     * Snapshot of whether the "gps" provider was enabled, taken just before this class forces it
     * on or off.
     */
    private static boolean mSettingGpsEnable = false;
    private Properties mExtProperties;
    private Handler mLgeHandler;
    private int mLgeSuplServerPort;
    private int mLgeTlsMode;
    CharSequence mToastText;
    private final Thread mThread;
    private final Context mLgeContext;
    private final PowerManager.WakeLock mWakeLock;

    /**
     * Last lock mode sent to the modem; starting at GNSS_LOCK_NOT_SET guarantees the first
     * UpdateGnssLockMode call sends a command, because the new mode is always LOCK or UNLOCK.
     */
    private int oldGnssLockMode = GNSS_LOCK_NOT_SET;
    private int mLgeSuplType = 0;
    /**
     * Released by the handler thread once mLgeHandler is assigned; the constructor waits on it
     * before going on.
     */
    private final CountDownLatch mInitializedLatch = new CountDownLatch(1);
    /**
     * Certificate injection state: PENDING waits for navigation to stop, INJECTING is in progress,
     * IDLE allows a new request, DONTTRY blocks later requests after a failure.
     */
    private int mInjectCertPending = STATE_CERT_IDLE;
    private boolean isGpsRecorveryMode = false;

    /**
     * Both default to 1 and are overwritten by loadDcmConfig only when the DCM config file exists.
     */
    private int mAssistedEnable = 1;
    /**
     * Records which branch of CMCC_AGPS_SettingControl ran last.
     */
    private int mCMCCAGPS_Set_Cur;
    private int mGlonassEnable = 1;
    /**
     * Tracks the enabled extra of the GPS_ENABLED_CHANGE broadcast; while true, certificate
     * injection is deferred.
     */
    private boolean mNavigating = false;
    /**
     * Values stored in the "gps_device_managerment_enabled" system setting by LM_setGpsState.
     */
    public static final int GPS_ENABLED = 0;
    public static final int GPS_DISABLED = 1;
    public static final int GPS_FORCED = 2;

    /**
     * Position mode values written into the inherited mPositionMode.
     */
    private static final int GPS_POSITION_MODE_STANDALONE = 0;
    private static final int GPS_POSITION_MODE_MS_BASED = 1;
    private static final int GPS_POSITION_MODE_MS_ASSISTED = 2;

    /**
     * Counts CMCC tracking starts made in an assisted mode; reported back by the get_agpssessionid
     * command.
     */
    private int mCMCCAGPS_SessionID_num = 0;

    LgeGpsConstants mGpsConst = new LgeGpsConstants();

    /**
     * Holds one key, "GPSstate", with 1 or 0, so a later broadcast can restore the provider state
     * saved before it was forced.
     */
    HashMap<String, Integer> mMapGpsState = new HashMap<>();
    private static final String PROPERTIES_FILE = "/etc/gps.conf";
    private static final String LGE_GNSS_CONF_FILE = "/data/ext_gps.conf";
    private static final String LGE_GNSS_DCM_CONF_FILE = "/data/dcm_gnss.conf";
    /**
     * Lock mode values for oldGnssLockMode; 2 means no command has been sent yet.
     */
    private static final int GNSS_LOCK_NOT_SET = 2;
    private static final int GNSS_LOCK = 1;
    private static final int GNSS_UNLOCK = 0;
    /**
     * Message "what" codes handled by LgeHandler; LgeSendMessage keeps at most one pending message
     * per code.
     */
    private static final int MESSAGE_GPS_PROVIDER_ENABLE = 1;
    private static final int MESSAGE_ASSISTED_GPS_ENABLE = 2;
    private static final int MESSAGE_REQUEST_CERT = 3;

    private static final int CMCC_AGPS_SET_OFF = 0;
    private static final int CMCC_AGPS_SET_HOMENETWORK = 1;
    private static final int CMCC_AGPS_SET_ALL = 2;

    private static final int STATE_CERT_PENDING = 0;
    private static final int STATE_CERT_INJECTING = 1;
    private static final int STATE_CERT_IDLE = 2;
    private static final int STATE_CERT_DONTTRY = 3;

    /**
     * Type argument passed to every native_set_agps_server call in this class.
     */
    private static final int AGPS_TYPE_SUPL = 1;

    /**
     * Each branch matches an action that the constructor adds to the filter for the same vendor
     * condition, so the two places must be changed together.
     */
    private final BroadcastReceiver mLgeBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("LgeGpsLocationProvider", "Intent - " + action);
            if(action.equals("com.skt.intent.action.AGPS_ON") || action.equals("com.skt.intent.action.GPS_TURN_ON")) {
                mSettingGpsEnable = mLgeContext.getSystemService(LocationManager.class).isProviderEnabled("gps");
                // Saves the current provider state before forcing it on, so the matching OFF
                // broadcast can restore it.
                mMapGpsState.put("GPSstate", mSettingGpsEnable ? 1 : 0);
                LgeSendMessage(MESSAGE_GPS_PROVIDER_ENABLE, 1, null);
            } else if(action.equals("com.skt.intent.action.AGPS_OFF")
                    || action.equals("com.skt.intent.action.GPS_TURN_OFF")) {
                Log.i("LgeGpsLocationProvider", "settings - LocationProvider = OFF");
                Integer gpsState = mMapGpsState.get("GPSstate");
                // Restores the saved state. Example: with location off, AGPS_ON saves 0 and
                // enables; AGPS_OFF then sends 0 and disables it again. If nothing was saved, it
                // sends 1.
                LgeSendMessage(MESSAGE_GPS_PROVIDER_ENABLE, gpsState == null ? 1 : gpsState, null);
            } else if(action.equals("com.android.lge.action_at_timeout_uplus")) {
                Log.d("LgeGpsLocationProvider", "RIL recovery progress!");
                gpsRilRecovery();
            } else if(("VDF".equals(mVendorName) || "SFR".equals(mVendorName) || "1".equals(integratedSW))
                    && action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                Log.e("LgeGpsLocationProvider", "TelephonyIntents.ACTION_SIM_STATE_CHANGED");
                lgeUpdateSimState(intent);
            } else if(action.equals("android.intent.action.AIRPLANE_MODE")
                    && ("ATT".equals(mVendorName) || "AIO".equals(mVendorName))) {
                Log.d("LgeGpsLocationProvider",
                        "ACTION_AIRPLANE_MODE_CHANGED received, operator= ATT, mSettingGpsEnable =" + mSettingGpsEnable);
                // The "state" extra is true when airplane mode turns on; a missing extra counts as
                // off.
                if(intent.getBooleanExtra("state", false)) {
                    Log.d("LgeGpsLocationProvider", "Air plane ON!!! , mSettingGpsEnable =" + mSettingGpsEnable);
                    // remember the GPS setting so it can be restored when airplane mode is turned off
                    mSettingGpsEnable = mLgeContext.getSystemService(LocationManager.class).isProviderEnabled("gps");
                    mMapGpsState.put("GPSstate", mSettingGpsEnable ? 1 : 0);
                    // Forces the provider off while airplane mode is on; the else branch restores
                    // the saved state, or enables the provider if none was saved.
                    LgeSendMessage(MESSAGE_GPS_PROVIDER_ENABLE, 0, null);
                } else {
                    Integer gpsState = mMapGpsState.get("GPSstate");
                    LgeSendMessage(MESSAGE_GPS_PROVIDER_ENABLE, gpsState == null ? 1 : gpsState, null);
                }
            } else if("DCM".equals(mVendorName)) {
                if("android.media.RINGER_MODE_CHANGED".equals(action)
                        || "com.android.settings.gpsnotification.CHANGED".equals(action)) {
                    mGpsConst.soundVibControl();
                }
            } else if(action.equals("android.location.GPS_ENABLED_CHANGE")) {
                mNavigating = intent.getBooleanExtra("enabled", false);
                Log.d("LgeGpsLocationProvider", "GPS_ENABLED_CHANGE_ACTION! , mNavigating =" + mNavigating);
                // A certificate request that arrived during navigation is resent once navigation
                // stops.
                if(!mNavigating && mInjectCertPending == STATE_CERT_PENDING) {
                    Log.w("LgeGpsLocationProvider", "send REQUEST_CACERT after mNavigating turned false");
                    LgeSendMessage(MESSAGE_REQUEST_CERT, 0, null);
                }
            }
        }
    };

    /**
     * Each observer's Handler binds to the Looper of the thread that constructs the provider, so
     * callbacks run there and not on the LGE handler thread.
     */
    private ContentObserver mLocationPrivacyObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Registered only for the lock-mode vendors, so a change to the allowed providers
            // recomputes the GNSS lock.
            UpdateGnssLockMode();
        }
    };

    private ContentObserver mGPSSettingObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d("LgeGpsLocationProvider", "mGPSSettingObserver is called");
            boolean gpsEnabled = mLgeContext.getSystemService(LocationManager.class).isProviderEnabled("gps");
            Log.d("LgeGpsLocationProvider", "mGPSSettingObserver. Gps = " + gpsEnabled);
            // Tracking notifications are cleared only when GPS is turned off; enabling it leaves
            // them until setRequest reports tracking.
            if(!gpsEnabled) {
                mGpsConst.mTracking = false;
                mGpsConst.ledControl();
                mGpsConst.soundVibControl();
                Log.w("LgeGpsLocationProvider", "[test DCM] gpsSetting is changed so that gps notification is off. ");
            }
        }
    };

    /**
     * Registered for DCM only; refreshes the LED when either notification light setting changes.
     */
    private ContentObserver mNotificationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mGpsConst.ledControl();
        }
    };

    static {
        // The native library must be loaded and its class state set up before any native method of
        // this class is called.
        System.loadLibrary("hook_jni");
        lge_class_init_native();
    }

    public LgeGpsLocationProvider(Context context, ILocationManager ilocationManager, Looper looper) {
        super(context, ilocationManager, looper);
        Log.d("LgeGpsLocationProvider", "LgeGpsLocationProvider");
        // Must run first: the vendor checks below read mVendorName, which getConfig sets.
        getConfig();
        mLgeContext = context;
        IntentFilter filter = new IntentFilter();
        // Added for every vendor; the other actions are added only for the vendors whose receiver
        // branch handles them.
        filter.addAction("android.location.GPS_ENABLED_CHANGE");
        LgeGpsConstants.setContext(context);
        mWakeLock = ((PowerManager) mLgeContext.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
        // Reference counting means each acquire needs its own release; handleCertRequest pairs
        // them.
        mWakeLock.setReferenceCounted(true);
        if("SKT".equals(mVendorName)) {
            filter.addAction("com.skt.intent.action.AGPS_ON");
            filter.addAction("com.skt.intent.action.AGPS_OFF");
            filter.addAction("com.skt.intent.action.GPS_TURN_ON");
            filter.addAction("com.skt.intent.action.GPS_TURN_OFF");
        }

        if("LGU".equals(mVendorName)) {
            filter.addAction("com.android.lge.action_at_timeout_uplus");
        }

        if("ATT".equals(mVendorName) || "AIO".equals(mVendorName)) {
            filter.addAction("android.intent.action.AIRPLANE_MODE");
        }

        if("VDF".equals(mVendorName) || "SFR".equals(mVendorName) || "1".equals(integratedSW)) {
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        }

        if("DCM".equals(mVendorName)) {
            filter.addAction("android.media.RINGER_MODE_CHANGED");
            filter.addAction("com.android.settings.gpsnotification.CHANGED");
            // Looks up the volume/vibration helper; when it can't be found, or the lookup throws,
            // the failure is only logged and mVolumeVibrator is left unset.
            try {
                InstanceCreator creator = RuntimeLibraryLoader.getCreator(RuntimeLibraryLoader.VOLUME_MANAGER);
                if(creator != null) {
                    mGpsConst.mVolumeVibrator = (IVolumeVibratorLoader) creator.getDefaultInstance();
                } else {
                    Log.d("LgeGpsLocationProvider", "cannot get VOLUME_MANAGER from RuntimeLibraryLoader");
                }
            } catch(NullPointerException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
            mGpsConst.nm = ((NotificationManager) mLgeContext.getSystemService("notification"));
            // The true argument also delivers changes for descendant URIs of each setting.
            mLgeContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("lge_notification_light_pulse"),
                    true, mNotificationObserver);
            mLgeContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("emotional_led_gps"), true,
                    mNotificationObserver);
            mLgeContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("location_providers_allowed"),
                    true, mGPSSettingObserver);
            // Runs after getConfig, so a DCM config file overrides the configured position mode.
            loadDcmConfig();
        }

        // Registered only after the filter holds every vendor action; without a Handler argument,
        // onReceive runs on the context's main thread.
        mLgeContext.registerReceiver(mLgeBroadcastReciever, filter);
        // native_init comes from the base class; a failure is only logged and construction goes
        // on.
        if(!native_init()) {
            if(DEBUG)
                Log.d("LgeGpsLocationProvider", "native_init() failed");
        }

        mThread = new LgeGpsLocationProviderThread();
        mThread.start();
        // wait (at most one second) for the handler thread to create its Handler
        boolean interrupted = false;
        // An interrupted wait is retried, and the interrupt flag is restored afterwards. The
        // result of await is not checked, so the loop ends after the first wait that isn't
        // interrupted, whether or not the latch was released.
        while(true) {
            try {
                mInitializedLatch.await(1000L, TimeUnit.MILLISECONDS);
            } catch(InterruptedException e) {
                interrupted = true;
                continue;
            }
            if(interrupted) {
                Thread.currentThread().interrupt();
            }
            // Runs after the handler thread is up; its return value is ignored.
            native_lge_init();
            if("VZW".equals(mVendorName) || "VZW_TABLET".equals(mVendorName) || "CDMA_TRF".equals(mVendorName)
                    || "CRK".equals(mVendorName) || "SPR".equals(mVendorName) || "USC".equals(mVendorName)
                    || "ACG".equals(mVendorName) || "ATT".equals(mVendorName) || "TMO".equals(mVendorName)
                    || "AIO".equals(mVendorName) || "CCA".equals(mVendorName)) {
                // The first lock update runs on its own thread, and the observer handles later
                // changes to the allowed providers.
                new LgeGpsUpdateLockModeThread().start();
                mLgeContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("location_providers_allowed"),
                        true, mLocationPrivacyObserver);
            }
            return;
        }
    }

    // Falls back to standalone mode on LTE when CMCC AGPS is enabled
    private void CMCC_AGPS_Change_XTRA() {
        // Any nonzero CMCC setting counts here. setRequest calls this after
        // CMCC_AGPS_SettingControl, so on LTE it overrides whatever mode that method chose.
        int cmccAGPSSetting = Settings.Global.getInt(mLgeContext.getContentResolver(), "assisted_gps_enabled_for_cmcc", 0);
        Log.d("LgeGpsLocationProvider", "CMCC_AGPS_SettingControl =" + cmccAGPSSetting);
        if(cmccAGPSSetting != 0) {
            if(TelephonyManager.getDefault().getDataNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                mPositionMode = GPS_POSITION_MODE_STANDALONE;
            }
        }
    }

    /**
     * Maps the CMCC assisted-GPS setting onto mPositionMode. Only standalone is promoted to
     * MS-based; an MS-assisted mode is kept. Example: setting 1 while roaming gives standalone,
     * setting 1 at home with mode 0 gives mode 1, and setting 2 with mode 2 stays 2.
     */
    private void CMCC_AGPS_SettingControl() {
        int cmccAGPSSetting = Settings.Global.getInt(mLgeContext.getContentResolver(), "assisted_gps_enabled_for_cmcc", 0);
        Log.d("LgeGpsLocationProvider", "CMCC_AGPS_SettingControl =" + cmccAGPSSetting);
        if(cmccAGPSSetting == CMCC_AGPS_SET_OFF) { //off case
            mCMCCAGPS_Set_Cur = CMCC_AGPS_SET_OFF;
            mPositionMode = GPS_POSITION_MODE_STANDALONE;
        } else if(cmccAGPSSetting == CMCC_AGPS_SET_HOMENETWORK) {
            mCMCCAGPS_Set_Cur = CMCC_AGPS_SET_HOMENETWORK;
            if(TelephonyManager.getDefault().isNetworkRoaming()) { //roaming case
                mPositionMode = GPS_POSITION_MODE_STANDALONE;
            } else { //in home network case
                if(mPositionMode == GPS_POSITION_MODE_STANDALONE) {
                    mPositionMode = GPS_POSITION_MODE_MS_BASED;
                }
            }
        } else if(cmccAGPSSetting == CMCC_AGPS_SET_ALL) {
            // in all network case, roaming included
            mCMCCAGPS_Set_Cur = CMCC_AGPS_SET_ALL;
            if(mPositionMode == GPS_POSITION_MODE_STANDALONE) {
                mPositionMode = GPS_POSITION_MODE_MS_BASED;
            }
        } else { // default case
            mCMCCAGPS_Set_Cur = CMCC_AGPS_SET_HOMENETWORK;
            if(mPositionMode == GPS_POSITION_MODE_STANDALONE) {
                mPositionMode = GPS_POSITION_MODE_MS_BASED;
            }
        }
    }

    private int LM_getGpsState() {
        // Returns GPS_ENABLED when the setting has never been written.
        int state = Settings.System.getInt(mLgeContext.getContentResolver(), "gps_device_managerment_enabled",
                GPS_ENABLED);
        Log.d("LgeGpsLocationProvider", "LM_getGpsState return GPS State as" + state);
        return state;
    }

    /**
     * GPS_ENABLED only records the state and leaves the location toggle unchanged; DISABLED turns
     * location off and FORCED turns it on before recording. Any other value is ignored.
     */
    private void LM_setGpsState(int state) {
        Log.d("LgeGpsLocationProvider", "LM_setGpsState sets GPS State to" + state);
        switch(state) {
        case GPS_ENABLED:
            Settings.System.putInt(mLgeContext.getContentResolver(), "gps_device_managerment_enabled", GPS_ENABLED);
            break;
        case GPS_DISABLED:
            mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(false, android.os.Process.myUserHandle());
            mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(false, android.os.Process.myUserHandle());
            Settings.System.putInt(mLgeContext.getContentResolver(), "gps_device_managerment_enabled", GPS_DISABLED);
            break;
        case GPS_FORCED:
            mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(true, android.os.Process.myUserHandle());
            Settings.System.putInt(mLgeContext.getContentResolver(), "gps_device_managerment_enabled", GPS_FORCED);
            break;
        }
    }

    /**
     * Removing pending messages with the same code first means only the latest request of each
     * kind is handled. Example: enable then disable sent before the handler runs leaves only the
     * disable. mLgeHandler must already be assigned by the handler thread.
     */
    private void LgeSendMessage(int what, int arg1, Object obj) {
        mLgeHandler.removeMessages(what);
        Message msg = Message.obtain(mLgeHandler, what);
        msg.arg1 = arg1;
        msg.obj = obj;
        mLgeHandler.sendMessage(msg);
    }

    /**
     * Computes a lock mode from the allowed location providers and sends the matching raw command
     * to the modem. A null providers string changes nothing and keeps the previous lock mode.
     */
    private void UpdateGnssLockMode() {
        String lgeLockProvider = Settings.Secure.getString(mLgeContext.getContentResolver(), "location_providers_allowed");
        boolean lgeNetworkLocationOpt = mLgeContext.getSystemService(LocationManager.class).isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        int newGnssLockMode = GNSS_LOCK_NOT_SET;
        if(lgeLockProvider == null) {
            Log.e("LgeGpsLocationProvider", "loc_provider is null");
        } else if("VZW".equals(mVendorName) || "CDMA_TRF".equals(mVendorName) || "CRK".equals(mVendorName)
                || "SPR".equals(mVendorName) || "USC".equals(mVendorName) || "ACG".equals(mVendorName)) {
            Log.d("LgeGpsLocationProvider", "mLocationPrivacyObserver. , Loc_Provider =" + lgeLockProvider);
            // No allowed providers locks GNSS; the SPR vendor also locks when the network provider
            // is off. Example: an empty string gives LOCK, while "gps" gives UNLOCK.
            if(lgeLockProvider.isEmpty() || (mVendorName.equals("SPR") && !lgeNetworkLocationOpt)) {
                newGnssLockMode = GNSS_LOCK;
            } else {
                newGnssLockMode = GNSS_UNLOCK;
            }
            // The command is sent only when the mode changes. Example: old NOT_SET and new LOCK
            // sends enable; a second call with LOCK sends nothing.
            if(newGnssLockMode != oldGnssLockMode) {
                if(newGnssLockMode == GNSS_LOCK) {
                    // The command strings are ASCII, so the character count passed equals the byte
                    // array length.
                    if(!native_lge_gnss_command("lge.gps.extracmd.raw.setgnss_lock.enable".getBytes(),
                            "lge.gps.extracmd.raw.setgnss_lock.enable".length())) {
                        Log.d("LgeGpsLocationProvider", "lgeGnssLockMode fail");
                    }
                } else {
                    if(!native_lge_gnss_command("lge.gps.extracmd.raw.setgnss_lock.disable".getBytes(),
                            "lge.gps.extracmd.raw.setgnss_lock.disable".length())) {
                        Log.d("LgeGpsLocationProvider", "lgeGnssLockMode fail");
                    }
                }
            }
            // Updated even when the command fails, so a failed command is not resent until the
            // mode changes again.
            oldGnssLockMode = newGnssLockMode;
        } else if(("VZW_TABLET".equals(mVendorName) || "ATT".equals(mVendorName) || "TMO".equals(mVendorName)
                || "AIO".equals(mVendorName) || "CCA".equals(mVendorName)) && oldGnssLockMode != GNSS_UNLOCK) {
            Log.d("LgeGpsLocationProvider", "GNSS is unlocked(= GNSS was turned on( by GPS1_LOCK nv is 0)).");
            if(!native_lge_gnss_command("lge.gps.extracmd.raw.setgnss_lock.disable".getBytes(),
                    "lge.gps.extracmd.raw.setgnss_lock.disable".length())) {
                Log.d("LgeGpsLocationProvider", "lgeGnssLockMode fail");
            }
            oldGnssLockMode = GNSS_UNLOCK;
        }
    }

    /**
     * Also overwrites mPositionMode. lgeHandleExtraCmd calls it again after restoring the
     * defaults, to reload every value.
     */
    private void getConfig() {
        mLgeSuplServerHost = mGpsConst.loadStrConfig("LgeSuplServerHost");
        mVendorName = mGpsConst.loadStrConfig("VendorName");
        mPositionMode = mGpsConst.loadIntConfig("PositionMode");
        mLgeSuplServerPort = mGpsConst.loadIntConfig("LgeSuplServerPort");
        mLgeTlsMode = mGpsConst.loadIntConfig("LgeTlsMode");
        mLgeSuplType = mGpsConst.loadIntConfig("LgeSuplType");
    }

    /**
     * Returns null if the package manager throws or knows no name for the uid.
     */
    private String getListenerPackageName(int uid) {
        String packageName = null;
        try {
            PackageManager pm = mLgeContext.getPackageManager();
            packageName = pm.getNameForUid(uid);
            Log.i("LgeGpsLocationProvider", "getListenerPackageName() packages" + " = [" + packageName + "] " + " uid = ["
                    + uid + "]");
        } catch(Exception e) {
            Log.e("LgeGpsLocationProvider", "getListenerPackageName() packages" + " e = " + e);
        }
        return packageName;
    }

    /**
     * Only when the "ril.reset_progress" property is "1" is the raw command sent to the modem. The
     * flag is set and then cleared in the same call, so each call ends by calling super.enable()
     * and leaves the flag false.
     */
    private void gpsRilRecovery() {
        String resetProgress = SystemProperties.get("ril.reset_progress");
        boolean isRilResetOn = "1".equals(resetProgress);
        Log.e("LgeGpsLocationProvider", "isRilReset = " + isRilResetOn);
        if(isRilResetOn) {
            native_lge_gnss_command("20".getBytes(), "20".length());
        }
        if(!isGpsRecorveryMode) {
            Log.e("LgeGpsLocationProvider", "CP is resetting. Set isGpsRecorveryMode flag is TRUE ......");
            isGpsRecorveryMode = true;
        }
        if(isGpsRecorveryMode) {
            Log.e("LgeGpsLocationProvider",
                    "CP is resetting. Network is available after CP Reset, and then GPS Recorvery Mode Start ...... ");
            isGpsRecorveryMode = false;
            super.enable();
        }
    }

    /**
     * Runs on the handler thread. The wake lock, which times out after 60 seconds, is held only
     * while the certificate is fetched. Success returns to IDLE; a missing certificate or a failed
     * injection sets DONTTRY, which makes requestCert ignore later requests.
     */
    private void handleCertRequest() {
        Log.e("LgeGpsLocationProvider", "handleCertRequest");
        mWakeLock.acquire(60000L);

        byte[] cert = new LgeGpsCert().getCertFromAndroid(mLgeSuplServerHost, mLgeSuplServerPort);
        mWakeLock.release();
        if(cert != null) {
            if(native_lge_inject_cert(9, cert, cert.length)) {
                mInjectCertPending = STATE_CERT_IDLE;
            } else {
                Log.e("LgeGpsLocationProvider", "failed to inject cert into CP");
                mInjectCertPending = STATE_CERT_DONTTRY;
            }
        } else {
            Log.e("LgeGpsLocationProvider", "cert not found");
            mInjectCertPending = STATE_CERT_DONTTRY;
        }
    }

    private boolean handleGpsXTRAEnable(int enabled) {
        // Any value other than 1 disables; the result is always true, so callers can't detect a
        // failed command.
        if(enabled == 1) {
            native_lge_gnss_command("lge.gps.extracmd.raw.xtra.enable".getBytes(),
                    "lge.gps.extracmd.raw.xtra.enable".length());
        } else {
            native_lge_gnss_command("lge.gps.extracmd.raw.xtra.disable".getBytes(),
                    "lge.gps.extracmd.raw.xtra.disable".length());
        }
        return true;
    }

    /**
     * The match ignores case; a null mLgeSuplServerHost never matches, because equalsIgnoreCase
     * returns false for null.
     */
    private boolean isCertInjectSupported() {
        String[] hosts = new String[]{"supl.google.com", "supl.vodafone.com"};
        int i = hosts.length;
        for(int j = 0; j < i; j++) {
            String host = hosts[j];
            if(host.equalsIgnoreCase(mLgeSuplServerHost)) {
                if(DEBUG)
                    Log.d("LgeGpsLocationProvider", "support cert injection for " + mLgeSuplServerHost);
                return true;
            }
        }
        return false;
    }

    private boolean ktHandleExtraCmd(String command, Bundle extras) {
        boolean res = false;
        // The map turns activateGPS into 1 and deactivateGPS into 0 for the handler, which enables
        // or disables the location toggle.
        if(command.equals("activateGPS") || command.equals("deactivateGPS")) {
            HashMap states = new HashMap();
            states.put("activateGPS", 1);
            states.put("deactivateGPS", 0);
            Integer state = (Integer) states.get(command);
            if(state != null) {
                LgeSendMessage(MESSAGE_GPS_PROVIDER_ENABLE, state, null);
            } else {
                LgeSendMessage(MESSAGE_GPS_PROVIDER_ENABLE, 1, null);
            }
            return true;
        } else if(command.equals("activateAGPS") || command.equals("deactivateAGPS")) {
            return true;
        } else if(command.equals("setNativeServer")) {
            Log.d("LgeGpsLocationProvider", "KT_setNativeServer()");
            // Deleting the time aiding data through the base class comes before switching to the
            // fixed server and standalone mode.
            Bundle toDelete = new Bundle();
            toDelete.putBoolean("time", true);
            super.sendExtraCommand("delete_aiding_data", toDelete);
            native_set_agps_server(AGPS_TYPE_SUPL, "supl.google.com", 7276);
            mPositionMode = GPS_POSITION_MODE_STANDALONE;
            res = true;
        }
        if(extras != null) {
            if(command.equals("setOllehServer")) {
                String host = extras.getString("host");
                int port = extras.getInt("port");
                Log.d("LgeGpsLocationProvider", "KT_setOllehServer() -SUPL_HOST: " + host + "SUPL_PORT: " + port);
                // The server changes only for a non-null host and a positive port, but the command
                // reports success either way; a missing "port" reads as 0 and is rejected.
                if((host != null) && (port > 0)) {
                    Bundle toDelete = new Bundle();
                    toDelete.putBoolean("time", true);
                    super.sendExtraCommand("delete_aiding_data", toDelete);
                    mLgeSuplServerHost = host;
                    mLgeSuplServerPort = port;
                    native_set_agps_server(AGPS_TYPE_SUPL, host, port);
                }
                return true;
            } else if(command.equals("setMode")) {
                int mode = extras.getInt("mode");
                Log.d("LgeGpsLocationProvider", "KT_setMode() mode = " + mode);
                mPositionMode = mode;
                return true;
            } else if(command.equals("getMode")) {
                Log.d("LgeGpsLocationProvider", "KT_getMode() mode = " + mPositionMode);
                // getMode returns its answer by writing into the caller's bundle.
                extras.putInt("mode", mPositionMode);
                return true;
            } else {
                Log.w("LgeGpsLocationProvider", "ktHandleExtraCmd: unknown command " + command);
            }
        }
        return res;
    }

    /**
     * Handles framework commands. For the set and get commands extras must be non-null, because
     * they are read and written directly. Any unknown command returns false, so sendExtraCommand
     * passes it to the base class.
     */
    private boolean lgeHandleExtraCmd(String command, Bundle extras) {
        boolean res = true;
        if (DEBUG) Log.d(TAG, "LGE Framework Extra Command : " + command);

        if ("lge.gps.extracmd.fmw.setgnss_settinginfo".equals(command)) {
            mLgeSuplType = extras.getInt("supl_type");

            // A missing "supl_type" reads as 0 and takes the reset branch below, which restores
            // the defaults instead of applying the bundle.
            if(mLgeSuplType != 0) {
                mPositionMode = extras.getInt("pos_mode");

                String suplHost = extras.getString("supl_host");
                int suplPort = extras.getInt("supl_port");

                // The server is re-sent only when the host or port changes. Example: the same host
                // with port 7275 in place of 7276 updates the port and re-sends. A null host with
                // a changed port clears the host and sends nothing.
                if((suplHost != null && !suplHost.equals(mLgeSuplServerHost)) || suplPort != mLgeSuplServerPort) {
                    mLgeSuplServerHost = suplHost;
                    mLgeSuplServerPort = suplPort;
                    if(mLgeSuplServerHost != null) {
                        if (DEBUG) Log.d(TAG, "changed supl addr, after host : " + mLgeSuplServerHost
                            + ", port : " + mLgeSuplServerPort);
                        native_set_agps_server(AGPS_TYPE_SUPL, mLgeSuplServerHost, mLgeSuplServerPort);
                    }
                }

                if (extras.getInt("tls_mode") != mLgeTlsMode) {
                    if (DEBUG) Log.d(TAG, "changed tls mode, before mode : " + mLgeTlsMode);
                    mLgeTlsMode = extras.getInt("tls_mode");
                    String tlsModeCmd = String.format("lge.gps.extracmd.raw.tls.mode#%d", mLgeTlsMode);
                    // The result is true unless a changed TLS mode fails to reach the modem.
                    res = native_lge_gnss_command(tlsModeCmd.getBytes(), tlsModeCmd.length());
                }

                // The values, changed or not, are saved so they outlive this call.
                mGpsConst.lgeSaveGnssConfig(mPositionMode, mLgeSuplType, mLgeSuplServerHost,
                        mLgeSuplServerPort, mLgeTlsMode);
            } else {
                // Restores the default config, reloads it through getConfig, then re-applies the
                // server and TLS mode to the modem.
                mGpsConst.lgeDefaultGnssConfig();
                getConfig();
                native_set_agps_server(AGPS_TYPE_SUPL, mLgeSuplServerHost, mLgeSuplServerPort);
                lgeSetTlsMode();
            }
        } else if ("lge.gps.extracmd.fmw.getgnss_settinginfo".equals(command)) {
            // Fills the caller's bundle with the current values; cmccHandleExtraCmd reads the
            // address back through this path.
            extras.putInt("supl_type", mLgeSuplType);
            extras.putString("supl_host", mLgeSuplServerHost);
            extras.putInt("supl_port", mLgeSuplServerPort);
            extras.putInt("tls_mode", mLgeTlsMode);
            extras.putInt("pos_mode", mPositionMode);
        } else if ("lge.gps.extracmd.fmw.dns".equals(command)) {
            boolean dnsOn = extras.getBoolean("isDnsEnabled");
            String cmd;
            if(dnsOn) {
                cmd =  String.format("%s","lge.gps.extracmd.raw.dns.enable");
            } else {
                cmd =  String.format("%s","lge.gps.extracmd.raw.dns.disable");
            }
            res = native_lge_gnss_command(cmd.getBytes(), cmd.length());
        } else {
            Log.e(TAG, "invalid LGE Framework Extra Command : " + command);
            res = false;
        }
        return res;
    }

    private static native void lge_class_init_native();

    /**
     * Always returns false, so every command also reaches the base class; request_xtra_download
     * therefore sends force_xtra_injection first and is then passed on itself.
     */
    private boolean lguHandleExtraCmd(String command, Bundle extras) {
        boolean res = false;
        if("delete_aiding_data".equals(command)) {
            // left to the base provider
        } else if("request_xtra_download".equals(command)) {
            super.sendExtraCommand("force_xtra_injection", null);
        } else {
            Log.w("LgeGpsLocationProvider", "lguHandleExtraCmd: unknown command " + command);
        }
        return res;
    }

    /**
     * Without the file, the position mode from getConfig and the default flags of 1 stay in
     * effect.
     */
    private void loadDcmConfig() {
        File localFile = new File(LGE_GNSS_DCM_CONF_FILE);
        if(localFile.exists()) {
            mPositionMode = mGpsConst.loadDcmIntConfig("PositionMode");
            mAssistedEnable = mGpsConst.loadDcmIntConfig("MsAssisted");
            mGlonassEnable = mGpsConst.loadDcmIntConfig("GlonassEnable");
        }
    }

    /**
     * Takes the command as bytes with an explicit length; callers pass ASCII strings, so the
     * length is their character count.
     */
    private native boolean native_lge_gnss_command(byte[] command, int length);

    private native boolean native_lge_init();

    private native boolean native_lge_inject_cert(int type, byte[] cert, int length);

    /**
     * Queues a request only for a supported host while the state is PENDING or IDLE; INJECTING and
     * DONTTRY are ignored.
     */
    private void requestCert() {
        Log.d("LgeGpsLocationProvider", "requestCert called");
        if(!isCertInjectSupported()) {
            Log.d("LgeGpsLocationProvider", "not support cert injection for " + mLgeSuplServerHost);
        } else if((mInjectCertPending != STATE_CERT_DONTTRY) && (mInjectCertPending != STATE_CERT_INJECTING)) {
            LgeSendMessage(MESSAGE_REQUEST_CERT, 0, null);
        } else {
            Log.d("LgeGpsLocationProvider", "ignore cert request");
        }
    }

    private boolean sktHandleExtraCmd(String command, Bundle extras) {
        boolean res = false;
        // Null extras returns false, so the command goes on to the base class.
        if(extras != null) {
            String opType = extras.getString("opType");
            String cmdType = extras.getString("cmdType");
            Log.d("LgeGpsLocationProvider", "com.skt.intent.action.AGPS :cmdType: " + cmdType + ", opType: " + opType);
            if("on".equals(cmdType)) {
                res = true;
                // Time aiding data is deleted only when switching to MS-based; an "on" command
                // with any other opType returns true and leaves the mode as it is.
                if("msBased".equals(opType)) {
                    Bundle toDelete = new Bundle();
                    toDelete.putBoolean("time", true);
                    super.sendExtraCommand("delete_aiding_data", toDelete);
                    mPositionMode = GPS_POSITION_MODE_MS_BASED;
                } else if("msAssisted".equals(opType)) {
                    mPositionMode = GPS_POSITION_MODE_MS_ASSISTED;
                }
            } else if("off".equals(cmdType)) {
                res = true;
                mPositionMode = GPS_POSITION_MODE_STANDALONE;
            } else {
                Log.e("LgeGpsLocationProvider", "invalid sktHandleExtraCmd : " + command);
                res = false;
            }
        }
        return res;
    }

    /**
     * extras must be non-null for both known commands; the get command writes the LM_getGpsState
     * value into it.
     */
    private boolean sprHandleCarrierAppExtraCmd(String command, Bundle extras) {
        boolean res = true;
        Log.d("LgeGpsLocationProvider", "SPR Framework Carrier App Extra Command : " + command);
        if("spr.gps.extracmd.fmw.dm_set_gps_state".equals(command)) {
            Log.d("LgeGpsLocationProvider", "dm_set_gps_state");
            int mode = extras.getInt("mode");
            LM_setGpsState(mode);
        } else if("spr.gps.extracmd.fmw.dm_get_gps_state".equals(command)) {
            Log.d("LgeGpsLocationProvider", "dm_get_gps_state");
            extras.putInt("mode", LM_getGpsState());
        } else {
            Log.e("LgeGpsLocationProvider", "invalid SPR Framework Extra Command : " + command);
            res = false;
        }
        return res;
    }

    public boolean cmccHandleExtraCmd(String command, Bundle extras) {
        boolean res = true;
        Log.d("LgeGpsLocationProvider", "cmccHandleExtraCmd= " + command);
        if("lge.gps.extracmd.cmcc.get_agpssessionid".equals(command)) {
            Log.d("LgeGpsLocationProvider", "CMCC get AGPSsessionID : extras = " + extras);
            // Returns the count of CMCC assisted sessions started so far.
            extras.putInt("agps_session_id", mCMCCAGPS_SessionID_num);
        } else if("cmcc_dm_set_agps_addr".equals(command)) {
            String slp = extras.getString("slp");
            String addr = extras.getString("addr");
            // A missing port reads as -1, which fails the check below.
            int port = extras.getInt("port", -1);
            if(slp != null && addr != null && port >= 0) {
                res = false;
                // The "slp" string must equal "addr:port". Example: slp "host:7275", addr "host"
                // and port 7275 pass, and the values go to the set-setting-info command with SUPL
                // type 1 and the current position and TLS modes.
                if(slp.equals(addr + ":" + Integer.toString(port))) {
                    Bundle settingInfo = new Bundle();
                    settingInfo.putInt("supl_type", AGPS_TYPE_SUPL);
                    settingInfo.putString("supl_host", addr);
                    settingInfo.putInt("supl_port", port);
                    settingInfo.putInt("pos_mode", mPositionMode);
                    settingInfo.putInt("tls_mode", mLgeTlsMode);
                    res = lgeHandleExtraCmd("lge.gps.extracmd.fmw.setgnss_settinginfo", settingInfo);
                }
            } else {
                res = false;
            }
        } else if("cmcc_dm_get_agps_addr".equals(command)) {
            Bundle settingInfo = new Bundle();
            if(lgeHandleExtraCmd("lge.gps.extracmd.fmw.getgnss_settinginfo", settingInfo)) {
                String addr = settingInfo.getString("supl_host");
                int port = settingInfo.getInt("supl_port");
                // Rebuilds slp in the same "addr:port" form that the set command checks.
                extras.putString("slp", addr + ":" + Integer.toString(port));
                extras.putString("addr", addr);
                extras.putInt("port", port);
            } else {
                res = false;
            }
        } else {
            res = false;
        }
        return res;
    }

    public boolean dcmHandleExtraCmd(String command, Bundle extras) {
        boolean res = false;
        int agpsSetting;
        int glonassEnable;
        int nResult;
        if(command.equals("com.lge.extraCommand.AGPS")) {
            Log.d("LgeGpsLocationProvider", "agpsTestSetting() : extras = " + extras);
            if(extras != null) {
                String host = extras.getString("supl_address");
                int port = extras.getInt("supl_Port", 0);
                // The server changes only for a host longer than two characters and a nonzero
                // port, yet any non-null bundle returns true.
                if((host != null) && (host.length() > 2) && (port != 0)) {
                    mLgeSuplServerHost = host;
                    mLgeSuplServerPort = port;
                    native_set_agps_server(AGPS_TYPE_SUPL, mLgeSuplServerHost, mLgeSuplServerPort);
                    Log.w("LgeGpsLocationProvider", "set supl address = " + mLgeSuplServerHost + ":" + mLgeSuplServerPort);
                }
                Log.d("LgeGpsLocationProvider", "agpsTestSetting() : mSuplServerHost = " + mLgeSuplServerHost + ","
                        + "Host Port =" + mLgeSuplServerPort);
                return true;
            }
            return res;
        } else if(command.equals("com.lge.extraCommand.dcm.agpsSetting")) {
            agpsSetting = extras.getInt("agpsSetting", 0);

            glonassEnable = (extras.getInt("glonassEnable", 0));
            Log.d("LgeGpsLocationProvider", "agpsSetting() : agpsSetting = " + agpsSetting);
            Log.d("LgeGpsLocationProvider", "agpsSetting() : glonassEnable = " + glonassEnable);
            // Only the saved config and the modem are updated here; the in-memory mAssistedEnable
            // and mGlonassEnable keep their current values.
            res = mGpsConst.saveDcmConfig(agpsSetting, glonassEnable);
            // Example: glonassEnable 1 gives "lge.gps.extracmd.raw.glonass.enable_1"; the native
            // result is ignored, and only the save result is returned.
            String cmd = String.format("lge.gps.extracmd.raw.glonass.enable_%d", glonassEnable);
            native_lge_gnss_command(cmd.getBytes(), cmd.length());
            Log.d("LgeGpsLocationProvider", "result = " + res);
            return res;
        } else if(command.equals("com.lge.extraCommand.dcm.getAGPSProtocol")) {
            // Reports 0 for standalone, otherwise 1 when mAssistedEnable is 0 and 2 when it isn't.
            if(mPositionMode == GPS_POSITION_MODE_STANDALONE) {
                nResult = 0;
            } else {
                if(mAssistedEnable == 0)
                    nResult = 1;
                else
                    nResult = 2;
            }
            if(extras != null) {
                Log.d("LgeGpsLocationProvider", "agpsSetting() nResult = " + nResult + "  mGlonassEnable = "
                        + mGlonassEnable);
                extras.putInt("agpsSetting", nResult);
                extras.putInt("glonassEnable", mGlonassEnable);
                res = true;
            }
            return res;
        }

        return res;
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // The LGE values are printed after the base class dump.
        super.dump(fd, pw, args);
        StringBuilder sb = new StringBuilder();
        sb.append(" integratedSW=").append(integratedSW).append("\n");
        sb.append(" targetOperator=").append(targetOperator).append("\n");
        sb.append(" targetCountry=").append(targetCountry).append("\n");
        sb.append("\n");
        sb.append(" mLgeSuplServerHost=").append(mLgeSuplServerHost).append("\n");
        sb.append(" mLgeSuplServerPort=").append(mLgeSuplServerPort).append("\n");
        sb.append(" mLgeTlsMode=").append(mLgeTlsMode).append("\n");
        sb.append(" mLgeSuplType=").append(mLgeSuplType).append("\n");
        sb.append(" mVendorName=").append(mVendorName).append("\n");
        sb.append(" mPositionMode=").append(mPositionMode).append("\n");
        pw.append(sb);
    }

    /**
     * Re-applies the SUPL server and TLS mode each time the base provider is enabled; both are
     * skipped while the host is null.
     */
    public void handleEnable() {
        super.handleEnable();
        if(mLgeSuplServerHost != null) {
            native_set_agps_server(AGPS_TYPE_SUPL, mLgeSuplServerHost, mLgeSuplServerPort);
            String tlsModeCmd = String.format("lge.gps.extracmd.raw.tls.mode#%d", mLgeTlsMode);
            native_lge_gnss_command(tlsModeCmd.getBytes(), tlsModeCmd.length());
            Log.d("LgeGpsLocationProvider", "handleEnable :native_set_agps_server =" + mLgeSuplServerHost + ":"
                    + mLgeSuplServerPort + ", TlsMode =" + mLgeTlsMode);
        }
    }

    /**
     * Skipped when mLgeSuplType is 1; the test-SIM codes mcc 1 with mnc 1 or 2 are ignored as
     * well. Vendors other than VDF and SFR still re-send the current server and TLS mode.
     */
    public void lgeSetSlpFromSim(int mcc, int mnc) {
        if(mLgeSuplType != 1) {
            if((mcc == 1 && mnc == 1) || (mcc == 1 && mnc == 2)) {
                Log.d("LgeGpsLocationProvider", "Spirent SIM inserted, ignore Slp setting from SIM");
            } else {
                if("VDF".equals(mVendorName)) {
                    if((mcc == 262 && mnc == 2) // GERMANY
                            || (mcc == 214 && mnc == 1) // SPAIN
                            || (mcc == 214 && mnc == 6) // SPAIN
                            || (mcc == 222 && mnc == 10) // ITALY
                            || (mcc == 204 && mnc == 4) // NTHERLND
                            || (mcc == 268 && mnc == 1) // PORTUGAL
                            || (mcc == 226 && mnc == 1) // ROMANIA
                            || (mcc == 202 && mnc == 5) // GREECE
                            || (mcc == 505 && mnc == 3) // AUSTRALIA
                            || (mcc == 276 && mnc == 2) // ALBANIA
                            || (mcc == 234 && mnc == 15)) // UNITED KINGDOM
                    {
                        mLgeSuplServerHost = "supl.vodafone.com";
                        mLgeSuplServerPort = 7275;
                        mLgeTlsMode = 1;
                        // Only this subset of the matched networks also switches the SUPL version.
                        if((mcc == 262 && mnc == 2)
                                || (mcc == 214 && mnc == 1)
                                || (mcc == 214 && mnc == 6)
                                || (mcc == 222 && mnc == 10)) {
                            lgeSetSuplVer("0x20000");
                            if (DEBUG) Log.d(TAG, " SUPL Ver= 0x20000");
                        }
                    } else if((mcc == 208 && mnc == 10)   // FRANCE
                            || (mcc == 647 && mnc == 10))   // REUNION
                    {
                        mLgeSuplServerHost = "supl.google.com";
                        mLgeSuplServerPort = 7275;
                        mLgeTlsMode = 1;
                    } else {
                        mLgeSuplServerHost = "supl.google.com";
                        mLgeSuplServerPort = 7276;
                        mLgeTlsMode = 0;
                    }
                } else if("SFR".equals(mVendorName)) {
                    // For SFR, any other network keeps the current values, which are re-sent
                    // anyway.
                    if ((mcc == 208) && (mnc == 10)) {
                        mLgeSuplServerHost = "supl.google.com";
                        mLgeSuplServerPort = 7275;
                        mLgeTlsMode = 1;
                    }
                }

                native_set_agps_server(AGPS_TYPE_SUPL, mLgeSuplServerHost, mLgeSuplServerPort);
                lgeSetTlsMode();

                Log.d("LgeGpsLocationProvider",
                        "mPositionMode =" + mPositionMode + ", "
                                + "SUPL_HOST =" + mLgeSuplServerHost + ", "
                                + "SUPL_PORT =" + mLgeSuplServerPort + ", "
                                + "TLS_MODE =" + mLgeTlsMode + "," + "VendorName =" + targetOperator);
            }
        }
    }

    /**
     * Reads per-network SUPL settings from gps.conf. Keys use the decimal values, so leading zeros
     * are lost. Example: mcc 262, mnc 2 reads "SUPL_HOST_262_2". The branch is chosen by
     * targetOperator, not by mVendorName.
     */
    public void lgeSetSlpFromSimGlobal(int mcc, int mnc) {
        String supl_ver = null;

        if (DEBUG) Log.d(TAG, "lgeSetSlpFromSimGlobal called!");
        if(mLgeSuplType != 1) {
            if((mcc == 1 && mnc == 1) || (mcc == 1 && mnc == 2)) {
                Log.d("LgeGpsLocationProvider",  "Spirent SIM inserted, ignore Slp setting from SIM");
            } else {
                String strMcc = Integer.toString(mcc);
                String strMnc = Integer.toString(mnc);
                String operator = targetOperator;

                Properties gpsConfig = new Properties();
                if(mGpsConst.readFile(gpsConfig, PROPERTIES_FILE)) {
                    if("VDF".equals(operator) || "SFR".equals(operator)) {
                        mLgeSuplServerHost = gpsConfig.getProperty("SUPL_HOST_" + strMcc + "_" + strMnc);
                        mLgeSuplServerPort = mGpsConst.getParamFromProp(gpsConfig, "SUPL_PORT_" + strMcc + "_" + strMnc);
                        mLgeTlsMode = mGpsConst.getParamFromProp(gpsConfig, "LGE_TLS_MODE_" + strMcc + "_" + strMnc);
                        supl_ver = gpsConfig.getProperty("SUPL_VER_" + strMcc + "_" + strMnc);
                    } else if("UNF".equals(operator)) {
                        mLgeSuplServerHost = gpsConfig.getProperty("SUPL_HOST_UNF");
                        mLgeSuplServerPort = mGpsConst.getParamFromProp(gpsConfig, "SUPL_PORT_UNF");
                        mLgeTlsMode = mGpsConst.getParamFromProp(gpsConfig, "LGE_TLS_MODE_UNF");
                        mPositionMode = mGpsConst.getParamFromProp(gpsConfig, "LGE_GPS_POSITION_MODE_UNF");
                    } else if ("OPEN".equals(operator) && "AME".equals(targetCountry)) {
                        String suplHost = gpsConfig.getProperty("SUPL_HOST_" + strMcc + "_" + strMnc);
                        // Here a missing host keeps the current values; the VDF/SFR branch above
                        // instead overwrites them with null and falls back below.
                        if(suplHost != null) {
                            mLgeSuplServerHost = suplHost;
                            mLgeSuplServerPort = mGpsConst.getParamFromProp(gpsConfig, "SUPL_PORT_" + strMcc + "_" + strMnc);
                            mLgeTlsMode = mGpsConst.getParamFromProp(gpsConfig, "LGE_TLS_MODE_" + strMcc + "_" + strMnc);
                            supl_ver = gpsConfig.getProperty("SUPL_VER_" + strMcc + "_" + strMnc);
                        }
                    }
                    // A missing host, or a port of 0 or 1, falls back to the configured defaults
                    // for host, port and TLS mode.
                    if(mLgeSuplServerHost == null || mLgeSuplServerPort == 1 || mLgeSuplServerPort == 0) {
                        mLgeSuplServerHost = mGpsConst.loadStrConfig("LgeSuplServerHost");
                        mLgeSuplServerPort = mGpsConst.loadIntConfig("LgeSuplServerPort");
                        mLgeTlsMode = mGpsConst.loadIntConfig("LgeTlsMode");
                    }
                    native_set_agps_server(AGPS_TYPE_SUPL, mLgeSuplServerHost, mLgeSuplServerPort);
                }
                // These run even when gps.conf can't be read; a null supl_ver sends nothing.
                lgeSetTlsMode();
                lgeSetSuplVer(supl_ver);
                Log.d("LgeGpsLocationProvider",
                        "gps.conf - mPositionMode =" + mPositionMode + ", "
                                + "SUPL_HOST =" + mLgeSuplServerHost + ", "
                                + "SUPL_PORT =" + mLgeSuplServerPort + ", "
                                + "TLS_MODE =" + mLgeTlsMode + "," + "VendorName =" + operator + "," + "SUPL Ver=" + supl_ver);
            }
        }
    }

    // Switches the modem to SUPL 2.0 when requested
    public void lgeSetSuplVer(String supl_ver) {
        // Only this exact string triggers the command; any other value, null included, does
        // nothing.
        if ("0x20000".equals(supl_ver)) {
            try {
                native_lge_gnss_command("lge.gps.extracmd.raw.set_supl_version".getBytes(),
                        "lge.gps.extracmd.raw.set_supl_version".length());
            } catch (NumberFormatException e) {
                Log.e(TAG, "unable to parse SUPL_VER " + supl_ver);
            }
        }
    }

    public void lgeSetTlsMode() {
        // Example: mLgeTlsMode 1 gives "lge.gps.extracmd.raw.tls.mode#1".
        String tlsModeCmd = String.format("lge.gps.extracmd.raw.tls.mode#%d", mLgeTlsMode);
        if (tlsModeCmd != null) {
            try {
                native_lge_gnss_command(tlsModeCmd.getBytes(), tlsModeCmd.length());
            } catch (NumberFormatException e) {
                Log.e(TAG, "unable to parse LGE_TLS_MODE " + tlsModeCmd);
            }
        }
    }

    /**
     * Acts only once the SIM state extra is "LOADED".
     */
    public void lgeUpdateSimState(Intent intent) {
        String ss = intent.getStringExtra("ss");
        Log.d("LgeGpsLocationProvider", "lgeUpdateSimState : state=" + ss);
        if("LOADED".equals(ss)) {
            String numeric = SystemProperties.get("gsm.sim.operator.numeric");
            Log.i("LgeGpsLocationProvider", " getMccCode numeric " + numeric + "\n");

            int mcc = 0;
            int mnc = 0;
            // Needs at least five digits: the first three are the mcc and the rest the mnc.
            // Example: "26202" gives mcc 262, mnc 2, and "310260" gives mcc 310, mnc 260. A parse
            // failure is only logged.
            if((numeric != null) && (numeric.length() > 4)) {
                try {
                    mcc = Integer.parseInt(numeric.substring(0, 3));
                    mnc = Integer.parseInt(numeric.substring(3));
                    Log.i("LgeGpsLocationProvider", "- getMccCode mcc = " + mcc + " mnc = " + mnc + "\n");
                    // Integrated software builds with the GLOBAL vendor use the gps.conf lookup;
                    // all others use the built-in network table.
                    if("1".equals(integratedSW) && "GLOBAL".equals(mVendorName)) {
                        lgeSetSlpFromSimGlobal(mcc, mnc);
                    } else {
                        lgeSetSlpFromSim(mcc, mnc);
                    }
                } catch(Exception e) {
                    Log.e("LgeGpsLocationProvider", "Exception parsing mcc/mnc: ");
                }
            } else {
                Log.e("LgeGpsLocationProvider", "- getMccCode numeric is null or length is less than 4\n");
            }
        } else {
            Log.d("LgeGpsLocationProvider", "ICC records Load is not complete");
        }
    }

    public boolean sendExtraCommand(String command, Bundle extras) {
        boolean res = false;
        // The vendor handlers run under this process's own identity, for settings writes and
        // native calls; the caller's identity is restored before the base class fallback.
        long identity = Binder.clearCallingIdentity();

        // Command prefixes are checked before any vendor, so framework and raw commands work on
        // every vendor; only the first matching branch runs.
        if(command.contains("lge.gps.extracmd.fmw")) {
            res = lgeHandleExtraCmd(command, extras);
        } else if(command.contains("lge.gps.extracmd.raw")) {
            // Any command containing the raw prefix goes straight to the modem.
            res = native_lge_gnss_command(command.getBytes(), command.length());
        } else if("SKT".equals(mVendorName)) {
            res = sktHandleExtraCmd(command, extras);
        } else if("KT".equals(mVendorName)) {
            res = ktHandleExtraCmd(command, extras);
        } else if("LGU".equals(mVendorName)) {
            res = lguHandleExtraCmd(command, extras);
        } else if("DCM".equals(mVendorName)) {
            res = dcmHandleExtraCmd(command, extras);
        } else if("SPR".equals(mVendorName)) {
            res = sprHandleCarrierAppExtraCmd(command, extras);
        } else if("UNF".equals(targetOperator) && "MX".equals(targetCountry)) {
            res = unfMxHandleExtraCmd(command, extras);
        } else if("CMCC".equals(mVendorName)) {
            if (DEBUG) Log.d(TAG, "sendExtraCommand : CMCC =" + mCMCCAGPS_SessionID_num);
            res = cmccHandleExtraCmd(command, extras);
        }

        Binder.restoreCallingIdentity(identity);
        // A false result from any handler, or no matching branch, passes the command to the base
        // class.
        if(res)
            return res;
        else
            return super.sendExtraCommand(command, extras);
    }

    /**
     * Adjusts vendor state for the request before delegating to the base class, so any change to
     * mPositionMode is made first.
     */
    public void setRequest(ProviderRequest request, WorkSource source) {
        if(DEBUG)
            Log.d("LgeGpsLocationProvider", "enableLocationTracking - mPositionMode = " + mPositionMode);
        if(request.reportLocation == true) {
            if("DCM".equals(mVendorName)) {
                mGpsConst.mTracking = true;
                mGpsConst.ledControl();
                mGpsConst.soundVibControl();
            } else if("CMCC".equals(mVendorName)) {
                mGpsConst.mTracking = true;
                // The session counter is checked against the mode before CMCC_AGPS_SettingControl
                // changes it, so it counts the mode in effect from the previous request.
                if(mPositionMode != GPS_POSITION_MODE_STANDALONE) {
                    Log.d("LgeGpsLocationProvider", "CMCC setRequest - local session id :  =" + mCMCCAGPS_SessionID_num);
                    mCMCCAGPS_SessionID_num++;
                }
                Log.d("LgeGpsLocationProvider", "CMCC setRequest:setting Control");
                CMCC_AGPS_SettingControl();
                CMCC_AGPS_Change_XTRA();
            }
        } else {
            if("DCM".equals(mVendorName)) {
                mGpsConst.mTracking = false;
                mGpsConst.ledControl();
                mGpsConst.soundVibControl();
            } else if("CMCC".equals(mVendorName)) {
                mGpsConst.mTracking = false;
            }
        }
        super.setRequest(request, source);
    }

    /**
     * Commands are compared after trimming whitespace; an unknown command returns false and falls
     * through to the base class.
     */
    public boolean unfMxHandleExtraCmd(String command, Bundle extras) {
        boolean res = true;
        if("ms_based_mode".equals(command.trim())) {
            mPositionMode = GPS_POSITION_MODE_MS_BASED;
            Log.d("LgeGpsLocationProvider", "set mPositionMode : " + mPositionMode);
        } else if("ms_assisted_mode".equals(command.trim())) {
            mPositionMode = GPS_POSITION_MODE_MS_ASSISTED;
            Log.d("LgeGpsLocationProvider", "set mPositionMode : " + mPositionMode);
        } else if("ms_standalone_mode".equals(command.trim())) {
            mPositionMode = GPS_POSITION_MODE_STANDALONE;
            Log.d("LgeGpsLocationProvider", "set mPositionMode : " + mPositionMode);
        } else {
            Log.d("LgeGpsLocationProvider", "Error!!! no position mode");
            res = false;
        }
        return res;
    }

    private final class LgeGpsLocationProviderThread extends Thread {
        public LgeGpsLocationProviderThread() {
            super("LgeGpsLocationProvider");
        }

        /**
         * The order matters: the Looper must be prepared before LgeHandler is built, and the latch
         * is released only once mLgeHandler is set; Looper.loop then blocks for the thread's life.
         */
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Looper.prepare();
            mLgeHandler = new LgeHandler();
            mInitializedLatch.countDown();
            Looper.loop();
        }
    }

    private class LgeGpsUpdateLockModeThread extends Thread {
        private LgeGpsUpdateLockModeThread() {
        }

        /**
         * Runs the first lock update off the constructor thread.
         */
        public void run() {
            Log.d("LgeGpsLocationProvider", "LgeGpsUpdateLockModeThread run()");
            UpdateGnssLockMode();
        }
    }

    /**
     * Created inside the handler thread's run after Looper.prepare, so the no-argument Handler
     * binds to that thread's Looper and all messages run there, one at a time.
     */
    private final class LgeHandler extends Handler {
        public void handleMessage(Message msg) {
            Log.d("LgeGpsLocationProvider", "handleMessage : msg = " + msg.what);
            switch(msg.what) {
            case MESSAGE_GPS_PROVIDER_ENABLE:
                // Any arg1 other than 1 turns location off for the current user.
                if(msg.arg1 == 1) {
                    mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(true, android.os.Process.myUserHandle());
                } else {
                    mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(false, android.os.Process.myUserHandle());
                }
                break;
            case MESSAGE_ASSISTED_GPS_ENABLE:
                if(msg.arg1 == 1) {
                    Settings.Global.putInt(mLgeContext.getContentResolver(), "assisted_gps_enabled", 1);
                } else {
                    Settings.Global.putInt(mLgeContext.getContentResolver(), "assisted_gps_enabled", 0);
                }
                break;
            case MESSAGE_REQUEST_CERT:
                // While navigating, the request is only marked PENDING; the GPS_ENABLED_CHANGE
                // broadcast resends it when navigation stops.
                if(mNavigating) {
                    mInjectCertPending = STATE_CERT_PENDING;
                } else {
                    mInjectCertPending = STATE_CERT_INJECTING;
                    handleCertRequest();
                }
                break;
            }
        }
    }
}
