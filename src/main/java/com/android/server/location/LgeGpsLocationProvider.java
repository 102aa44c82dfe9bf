package com.android.server.location;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
    private static String mLgeSuplServerHost;
    private static String targetOperator = SystemProperties.get("ro.build.target_operator");
    private static String targetCountry = SystemProperties.get("ro.build.target_country");
    private static String integratedSW = SystemProperties.get("ro.build.sbp");
    private static String mVendorName = "";
    private static boolean mSettingGpsEnable = false;
    private Properties mExtProperties;
    private Handler mLgeHandler;
    private int mLgeSuplServerPort;
    private int mLgeTlsMode;
    CharSequence mToastText;
    private final Thread mThread;
    private final Context mLgeContext;
    private final PowerManager.WakeLock mWakeLock;

    private int oldGnssLockMode = 2;
    private int mLgeSuplType = 0;
    private final CountDownLatch mInitializedLatch = new CountDownLatch(1);
    private int mInjectCertPending = 2;
    private boolean isGpsRecorveryMode = false;

    private int mAssistedEnable = 1;
    private int mCMCCAGPS_Set_Cur;
    private int mGlonassEnable = 1;
    private boolean mNavigating = false;
    public static final int GPS_ENABLED = 0;
    public static final int GPS_DISABLED = 1;
    public static final int GPS_FORCED = 2;

    private static final int GPS_POSITION_MODE_STANDALONE = 0;
    private static final int GPS_POSITION_MODE_MS_BASED = 1;
    private static final int GPS_POSITION_MODE_MS_ASSISTED = 2;

    private int mCMCCAGPS_SessionID_num = 0;

    LgeGpsConstants mGpsConst = new LgeGpsConstants();

    HashMap<String, Integer> mMapGpsState = new HashMap<>();
    private static final String PROPERTIES_FILE = "/etc/gps.conf";
    private static final String LGE_GNSS_CONF_FILE = "/data/ext_gps.conf";
    private static final String LGE_GNSS_DCM_CONF_FILE = "/data/dcm_gnss.conf";
    private static final int GNSS_LOCK_NOT_SET = 2;
    private static final int GNSS_LOCK = 1;
    private static final int GNSS_UNLOCK = 0;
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

    private static final int AGPS_TYPE_SUPL = 1;

    private final BroadcastReceiver mLgeBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("LgeGpsLocationProvider", "Intent - " + action);
            if(action.equals("com.skt.intent.action.AGPS_ON") || action.equals("com.skt.intent.action.GPS_TURN_ON")) {
                mSettingGpsEnable = mLgeContext.getSystemService(LocationManager.class).isProviderEnabled("gps");
                mMapGpsState.put("GPSstate", mSettingGpsEnable ? 1 : 0);
                LgeSendMessage(MESSAGE_GPS_PROVIDER_ENABLE, 1, null);
            } else if(action.equals("com.skt.intent.action.AGPS_OFF")
                    || action.equals("com.skt.intent.action.GPS_TURN_OFF")) {
                Log.i("LgeGpsLocationProvider", "settings - LocationProvider = OFF");
                Integer gpsState = mMapGpsState.get("GPSstate");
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
                if(intent.getBooleanExtra("state", false)) {
                    Log.d("LgeGpsLocationProvider", "Air plane ON!!! , mSettingGpsEnable =" + mSettingGpsEnable);
                    // remember the GPS setting so it can be restored when airplane mode is turned off
                    mSettingGpsEnable = mLgeContext.getSystemService(LocationManager.class).isProviderEnabled("gps");
                    mMapGpsState.put("GPSstate", mSettingGpsEnable ? 1 : 0);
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
                if(!mNavigating && mInjectCertPending == STATE_CERT_PENDING) {
                    Log.w("LgeGpsLocationProvider", "send REQUEST_CACERT after mNavigating turned false");
                    LgeSendMessage(MESSAGE_REQUEST_CERT, 0, null);
                }
            }
        }
    };

    private ContentObserver mLocationPrivacyObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            UpdateGnssLockMode();
        }
    };

    private ContentObserver mGPSSettingObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d("LgeGpsLocationProvider", "mGPSSettingObserver is called");
            boolean gpsEnabled = mLgeContext.getSystemService(LocationManager.class).isProviderEnabled("gps");
            Log.d("LgeGpsLocationProvider", "mGPSSettingObserver. Gps = " + gpsEnabled);
            if(!gpsEnabled) {
                mGpsConst.mTracking = false;
                mGpsConst.ledControl();
                mGpsConst.soundVibControl();
                Log.w("LgeGpsLocationProvider", "[test DCM] gpsSetting is changed so that gps notification is off. ");
            }
        }
    };

    private ContentObserver mNotificationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mGpsConst.ledControl();
        }
    };

    static {
        System.loadLibrary("hook_jni");
        lge_class_init_native();
    }

    public LgeGpsLocationProvider(Context paramContext, ILocationManager paramILocationManager, Looper paramLooper) {
        super(paramContext, paramILocationManager, paramLooper);
        Log.d("LgeGpsLocationProvider", "LgeGpsLocationProvider");
        getConfig();
        mLgeContext = paramContext;
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.location.GPS_ENABLED_CHANGE");
        LgeGpsConstants.setContext(paramContext);
        mWakeLock = ((PowerManager) mLgeContext.getSystemService("power")).newWakeLock(1, WAKELOCK_KEY);
        mWakeLock.setReferenceCounted(true);
        if("SKT".equals(mVendorName)) {
            localIntentFilter.addAction("com.skt.intent.action.AGPS_ON");
            localIntentFilter.addAction("com.skt.intent.action.AGPS_OFF");
            localIntentFilter.addAction("com.skt.intent.action.GPS_TURN_ON");
            localIntentFilter.addAction("com.skt.intent.action.GPS_TURN_OFF");
        }

        if("LGU".equals(mVendorName)) {
            localIntentFilter.addAction("com.android.lge.action_at_timeout_uplus");
        }

        if("ATT".equals(mVendorName) || "AIO".equals(mVendorName)) {
            localIntentFilter.addAction("android.intent.action.AIRPLANE_MODE");
        }

        if("VDF".equals(mVendorName) || "SFR".equals(mVendorName) || "1".equals(integratedSW)) {
            localIntentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        }

        if("DCM".equals(mVendorName)) {
            localIntentFilter.addAction("android.media.RINGER_MODE_CHANGED");
            localIntentFilter.addAction("com.android.settings.gpsnotification.CHANGED");
            try {
                InstanceCreator localInstanceCreator = RuntimeLibraryLoader.getCreator(RuntimeLibraryLoader.VOLUME_MANAGER);
                if(localInstanceCreator != null) {
                    mGpsConst.mVolumeVibrator = (IVolumeVibratorLoader) localInstanceCreator.getDefaultInstance();
                } else {
                    Log.d("LgeGpsLocationProvider", "cannot get VOLUME_MANAGER from RuntimeLibraryLoader");
                }
            } catch(NullPointerException localNullPointerException) {
                localNullPointerException.printStackTrace();
            } catch(Exception localException) {
                localException.printStackTrace();
            }
            mGpsConst.nm = ((NotificationManager) mLgeContext.getSystemService("notification"));
            mLgeContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("lge_notification_light_pulse"),
                    true, mNotificationObserver);
            mLgeContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("emotional_led_gps"), true,
                    mNotificationObserver);
            mLgeContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("location_providers_allowed"),
                    true, mGPSSettingObserver);
            loadDcmConfig();
        }

        mLgeContext.registerReceiver(mLgeBroadcastReciever, localIntentFilter);
        if(!native_init()) {
            if(DEBUG)
                Log.d("LgeGpsLocationProvider", "native_init() failed");
        }

        mThread = new LgeGpsLocationProviderThread();
        mThread.start();
        // wait (at most one second) for the handler thread to create its Handler
        boolean interrupted = false;
        while(true) {
            try {
                mInitializedLatch.await(1000L, TimeUnit.MILLISECONDS);
            } catch(InterruptedException localInterruptedException) {
                interrupted = true;
                continue;
            }
            if(interrupted) {
                Thread.currentThread().interrupt();
            }
            native_lge_init();
            if("VZW".equals(mVendorName) || "VZW_TABLET".equals(mVendorName) || "CDMA_TRF".equals(mVendorName)
                    || "CRK".equals(mVendorName) || "SPR".equals(mVendorName) || "USC".equals(mVendorName)
                    || "ACG".equals(mVendorName) || "ATT".equals(mVendorName) || "TMO".equals(mVendorName)
                    || "AIO".equals(mVendorName) || "CCA".equals(mVendorName)) {
                new LgeGpsUpdateLockModeThread().start();
                mLgeContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("location_providers_allowed"),
                        true, mLocationPrivacyObserver);
            }
            return;
        }
    }

    // Falls back to standalone mode on LTE when CMCC AGPS is enabled
    private void CMCC_AGPS_Change_XTRA() {
        int cmccAGPSSetting = Settings.Global.getInt(mLgeContext.getContentResolver(), "assisted_gps_enabled_for_cmcc", 0);
        Log.d("LgeGpsLocationProvider", "CMCC_AGPS_SettingControl =" + cmccAGPSSetting);
        if(cmccAGPSSetting != 0) {
            if(TelephonyManager.getDefault().getDataNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                mPositionMode = GPS_POSITION_MODE_STANDALONE;
            }
        }
    }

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
        int i = Settings.System.getInt(mLgeContext.getContentResolver(), "gps_device_managerment_enabled",
                GPS_ENABLED);
        Log.d("LgeGpsLocationProvider", "LM_getGpsState return GPS State as" + i);
        return i;
    }

    private void LM_setGpsState(int paramInt) {
        Log.d("LgeGpsLocationProvider", "LM_setGpsState sets GPS State to" + paramInt);
        switch(paramInt) {
        case GPS_ENABLED:
            ContentResolver localContentResolver1 = mLgeContext.getContentResolver();
            String str1 = "gps_device_managerment_enabled";
            Settings.System.putInt(localContentResolver1, str1, GPS_ENABLED);
            break;
        case GPS_DISABLED:
            ContentResolver localContentResolver2 = mLgeContext.getContentResolver();
            mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(false, android.os.Process.myUserHandle());
            localContentResolver2 = mLgeContext.getContentResolver();
            mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(false, android.os.Process.myUserHandle());
            ContentResolver localContentResolver3 = mLgeContext.getContentResolver();
            String str2 = "gps_device_managerment_enabled";
            Settings.System.putInt(localContentResolver3, str2, GPS_DISABLED);
            break;
        case GPS_FORCED:
            ContentResolver localContentResolver4 = mLgeContext.getContentResolver();
            mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(true, android.os.Process.myUserHandle());
            ContentResolver localContentResolver5 = mLgeContext.getContentResolver();
            String str3 = "gps_device_managerment_enabled";
            Settings.System.putInt(localContentResolver5, str3, GPS_FORCED);
            break;
        }
    }

    private void LgeSendMessage(int paramInt1, int paramInt2, Object paramObject) {
        mLgeHandler.removeMessages(paramInt1);
        Message localMessage = Message.obtain(mLgeHandler, paramInt1);
        localMessage.arg1 = paramInt2;
        localMessage.obj = paramObject;
        mLgeHandler.sendMessage(localMessage);
    }

    private void UpdateGnssLockMode() {
        String lgeLockProvider = Settings.Secure.getString(mLgeContext.getContentResolver(), "location_providers_allowed");
        boolean lgeNetworkLocationOpt = mLgeContext.getSystemService(LocationManager.class).isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        int newGnssLockMode = 2;
        if(lgeLockProvider == null) {
            Log.e("LgeGpsLocationProvider", "loc_provider is null");
        } else if("VZW".equals(mVendorName) || "CDMA_TRF".equals(mVendorName) || "CRK".equals(mVendorName)
                || "SPR".equals(mVendorName) || "USC".equals(mVendorName) || "ACG".equals(mVendorName)) {
            Log.d("LgeGpsLocationProvider", "mLocationPrivacyObserver. , Loc_Provider =" + lgeLockProvider);
            if(lgeLockProvider.isEmpty() || (mVendorName.equals("SPR") && !lgeNetworkLocationOpt)) {
                newGnssLockMode = 1;
            } else {
                newGnssLockMode = 0;
            }
            if(newGnssLockMode != oldGnssLockMode) {
                if(newGnssLockMode == 1) {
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
            oldGnssLockMode = newGnssLockMode;
        } else if(("VZW_TABLET".equals(mVendorName) || "ATT".equals(mVendorName) || "TMO".equals(mVendorName)
                || "AIO".equals(mVendorName) || "CCA".equals(mVendorName)) && oldGnssLockMode != 0) {
            Log.d("LgeGpsLocationProvider", "GNSS is unlocked(= GNSS was turned on( by GPS1_LOCK nv is 0)).");
            if(!native_lge_gnss_command("lge.gps.extracmd.raw.setgnss_lock.disable".getBytes(),
                    "lge.gps.extracmd.raw.setgnss_lock.disable".length())) {
                Log.d("LgeGpsLocationProvider", "lgeGnssLockMode fail");
            }
            oldGnssLockMode = 0;
        }
    }

    private void getConfig() {
        mLgeSuplServerHost = mGpsConst.loadStrConfig("LgeSuplServerHost");
        mVendorName = mGpsConst.loadStrConfig("VendorName");
        mPositionMode = mGpsConst.loadIntConfig("PositionMode");
        mLgeSuplServerPort = mGpsConst.loadIntConfig("LgeSuplServerPort");
        mLgeTlsMode = mGpsConst.loadIntConfig("LgeTlsMode");
        mLgeSuplType = mGpsConst.loadIntConfig("LgeSuplType");
    }

    private String getListenerPackageName(int paramInt) {
        String str = null;
        try {
            PackageManager localPackageManager = mLgeContext.getPackageManager();
            str = localPackageManager.getNameForUid(paramInt);
            Log.i("LgeGpsLocationProvider", "getListenerPackageName() packages" + " = [" + str + "] " + " uid = ["
                    + paramInt + "]");
        } catch(Exception localException) {
            Log.e("LgeGpsLocationProvider", "getListenerPackageName() packages" + " e = " + localException);
        }
        return str;
    }

    private void gpsRilRecovery() {
        String str = SystemProperties.get("ril.reset_progress");
        boolean isRilResetOn = "1".equals(str);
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

    private void handleCertRequest() {
        Log.e("LgeGpsLocationProvider", "handleCertRequest");
        mWakeLock.acquire(60000L);

        byte[] mHash = new LgeGpsCert().getCertFromAndroid(mLgeSuplServerHost, mLgeSuplServerPort);
        mWakeLock.release();
        if(mHash != null) {
            if(native_lge_inject_cert(9, mHash, mHash.length)) {
                mInjectCertPending = 2;
            } else {
                Log.e("LgeGpsLocationProvider", "failed to inject cert into CP");
                mInjectCertPending = 3;
            }
        } else {
            Log.e("LgeGpsLocationProvider", "cert not found");
            mInjectCertPending = 3;
        }
    }

    private boolean handleGpsXTRAEnable(int paramInt) {
        if(paramInt == 1) {
            native_lge_gnss_command("lge.gps.extracmd.raw.xtra.enable".getBytes(),
                    "lge.gps.extracmd.raw.xtra.enable".length());
        } else {
            native_lge_gnss_command("lge.gps.extracmd.raw.xtra.disable".getBytes(),
                    "lge.gps.extracmd.raw.xtra.disable".length());
        }
        return true;
    }

    private boolean isCertInjectSupported() {
        String[] arrayOfString = new String[]{"supl.google.com", "supl.vodafone.com"};
        int i = arrayOfString.length;
        for(int j = 0; j < i; j++) {
            String str = arrayOfString[j];
            if(str.equalsIgnoreCase(mLgeSuplServerHost)) {
                if(DEBUG)
                    Log.d("LgeGpsLocationProvider", "support cert injection for " + mLgeSuplServerHost);
                return true;
            }
        }
        return false;
    }

    private boolean ktHandleExtraCmd(String paramString, Bundle paramBundle) {
        boolean res = false;
        if(paramString.equals("activateGPS") || paramString.equals("deactivateGPS")) {
            HashMap localHashMap = new HashMap();
            localHashMap.put("activateGPS", 1);
            localHashMap.put("deactivateGPS", 0);
            Integer localInteger = (Integer) localHashMap.get(paramString);
            if(localInteger != null) {
                LgeSendMessage(1, localInteger, null);
            } else {
                LgeSendMessage(1, 1, null);
            }
            return true;
        } else if(paramString.equals("activateAGPS") || paramString.equals("deactivateAGPS")) {
            return true;
        } else if(paramString.equals("setNativeServer")) {
            Log.d("LgeGpsLocationProvider", "KT_setNativeServer()");
            Bundle localBundle = new Bundle();
            localBundle.putBoolean("time", true);
            super.sendExtraCommand("delete_aiding_data", localBundle);
            native_set_agps_server(1, "supl.google.com", 7276);
            mPositionMode = GPS_POSITION_MODE_STANDALONE;
            res = true;
        }
        if(paramBundle != null) {
            if(paramString.equals("setOllehServer")) {
                String str = paramBundle.getString("host");
                int i = paramBundle.getInt("port");
                Log.d("LgeGpsLocationProvider", "KT_setOllehServer() -SUPL_HOST: " + str + "SUPL_PORT: " + i);
                if((str != null) && (i > 0)) {
                    Bundle localBundle = new Bundle();
                    localBundle.putBoolean("time", true);
                    super.sendExtraCommand("delete_aiding_data", localBundle);
                    mLgeSuplServerHost = str;
                    mLgeSuplServerPort = i;
                    native_set_agps_server(1, str, i);
                }
                return true;
            } else if(paramString.equals("setMode")) {
                int mode = paramBundle.getInt("mode");
                Log.d("LgeGpsLocationProvider", "KT_setMode() mode = " + mode);
                mPositionMode = mode;
                return true;
            } else if(paramString.equals("getMode")) {
                Log.d("LgeGpsLocationProvider", "KT_getMode() mode = " + mPositionMode);
                paramBundle.putInt("mode", mPositionMode);
                return true;
            } else {
                Log.w("LgeGpsLocationProvider", "ktHandleExtraCmd: unknown command " + paramString);
            }
        }
        return res;
    }

    private boolean lgeHandleExtraCmd(String paramString, Bundle paramBundle) {
        boolean res = true;
        if (DEBUG) Log.d(TAG, "LGE Framework Extra Command : " + paramString);

        if ("lge.gps.extracmd.fmw.setgnss_settinginfo".equals(paramString)) {
            mLgeSuplType = paramBundle.getInt("supl_type");

            if(mLgeSuplType != 0) {
                mPositionMode = paramBundle.getInt("pos_mode");

                String suplHost = paramBundle.getString("supl_host");
                int suplPort = paramBundle.getInt("supl_port");

                if((suplHost != null && !suplHost.equals(mLgeSuplServerHost)) || suplPort != mLgeSuplServerPort) {
                    mLgeSuplServerHost = suplHost;
                    mLgeSuplServerPort = suplPort;
                    if(mLgeSuplServerHost != null) {
                        if (DEBUG) Log.d(TAG, "changed supl addr, after host : " + mLgeSuplServerHost
                            + ", port : " + mLgeSuplServerPort);
                        native_set_agps_server(1, mLgeSuplServerHost, mLgeSuplServerPort);
                    }
                }

                if (paramBundle.getInt("tls_mode") != mLgeTlsMode) {
                    if (DEBUG) Log.d(TAG, "changed tls mode, before mode : " + mLgeTlsMode);
                    mLgeTlsMode = paramBundle.getInt("tls_mode");
                    String tlsModeCmd = String.format("lge.gps.extracmd.raw.tls.mode#%d", mLgeTlsMode);
                    res = native_lge_gnss_command(tlsModeCmd.getBytes(), tlsModeCmd.length());
                }

                mGpsConst.lgeSaveGnssConfig(mPositionMode, mLgeSuplType, mLgeSuplServerHost,
                        mLgeSuplServerPort, mLgeTlsMode);
            } else {
                mGpsConst.lgeDefaultGnssConfig();
                getConfig();
                native_set_agps_server(1, mLgeSuplServerHost, mLgeSuplServerPort);
                lgeSetTlsMode();
            }
        } else if ("lge.gps.extracmd.fmw.getgnss_settinginfo".equals(paramString)) {
            paramBundle.putInt("supl_type", mLgeSuplType);
            paramBundle.putString("supl_host", mLgeSuplServerHost);
            paramBundle.putInt("supl_port", mLgeSuplServerPort);
            paramBundle.putInt("tls_mode", mLgeTlsMode);
            paramBundle.putInt("pos_mode", mPositionMode);
        } else if ("lge.gps.extracmd.fmw.dns".equals(paramString)) {
            boolean dnsOn = paramBundle.getBoolean("isDnsEnabled");
            String cmd;
            if(dnsOn) {
                cmd =  String.format("%s","lge.gps.extracmd.raw.dns.enable");
            } else {
                cmd =  String.format("%s","lge.gps.extracmd.raw.dns.disable");
            }
            res = native_lge_gnss_command(cmd.getBytes(), cmd.length());
        } else {
            Log.e(TAG, "invalid LGE Framework Extra Command : " + paramString);
            res = false;
        }
        return res;
    }

    private static native void lge_class_init_native();

    private boolean lguHandleExtraCmd(String paramString, Bundle paramBundle) {
        boolean res = false;
        if("delete_aiding_data".equals(paramString)) {
            // left to the base provider
        } else if("request_xtra_download".equals(paramString)) {
            super.sendExtraCommand("force_xtra_injection", null);
        } else {
            Log.w("LgeGpsLocationProvider", "lguHandleExtraCmd: unknown command " + paramString);
        }
        return res;
    }

    private void loadDcmConfig() {
        File localFile = new File(LGE_GNSS_DCM_CONF_FILE);
        if(localFile.exists()) {
            mPositionMode = mGpsConst.loadDcmIntConfig("PositionMode");
            mAssistedEnable = mGpsConst.loadDcmIntConfig("MsAssisted");
            mGlonassEnable = mGpsConst.loadDcmIntConfig("GlonassEnable");
        }
    }

    private native boolean native_lge_gnss_command(byte[] command, int length);

    private native boolean native_lge_init();

    private native boolean native_lge_inject_cert(int type, byte[] cert, int length);

    private void requestCert() {
        Log.d("LgeGpsLocationProvider", "requestCert called");
        if(!isCertInjectSupported()) {
            Log.d("LgeGpsLocationProvider", "not support cert injection for " + mLgeSuplServerHost);
        } else if((mInjectCertPending != 3) && (mInjectCertPending != 1)) {
            LgeSendMessage(3, 0, null);
        } else {
            Log.d("LgeGpsLocationProvider", "ignore cert request");
        }
    }

    private boolean sktHandleExtraCmd(String paramString, Bundle paramBundle) {
        boolean res = false;
        if(paramBundle != null) {
            String opType = paramBundle.getString("opType");
            String cmdType = paramBundle.getString("cmdType");
            Log.d("LgeGpsLocationProvider", "com.skt.intent.action.AGPS :cmdType: " + cmdType + ", opType: " + opType);
            if("on".equals(cmdType)) {
                res = true;
                if("msBased".equals(opType)) {
                    Bundle localBundle = new Bundle();
                    localBundle.putBoolean("time", true);
                    super.sendExtraCommand("delete_aiding_data", localBundle);
                    mPositionMode = GPS_POSITION_MODE_MS_BASED;
                } else if("msAssisted".equals(opType)) {
                    mPositionMode = GPS_POSITION_MODE_MS_ASSISTED;
                }
            } else if("off".equals(cmdType)) {
                res = true;
                mPositionMode = GPS_POSITION_MODE_STANDALONE;
            } else {
                Log.e("LgeGpsLocationProvider", "invalid sktHandleExtraCmd : " + paramString);
                res = false;
            }
        }
        return res;
    }

    private boolean sprHandleCarrierAppExtraCmd(String paramString, Bundle paramBundle) {
        boolean res = true;
        Log.d("LgeGpsLocationProvider", "SPR Framework Carrier App Extra Command : " + paramString);
        if("spr.gps.extracmd.fmw.dm_set_gps_state".equals(paramString)) {
            Log.d("LgeGpsLocationProvider", "dm_set_gps_state");
            int mode = paramBundle.getInt("mode");
            LM_setGpsState(mode);
        } else if("spr.gps.extracmd.fmw.dm_get_gps_state".equals(paramString)) {
            Log.d("LgeGpsLocationProvider", "dm_get_gps_state");
            paramBundle.putInt("mode", LM_getGpsState());
        } else {
            Log.e("LgeGpsLocationProvider", "invalid SPR Framework Extra Command : " + paramString);
            res = false;
        }
        return res;
    }

    public boolean cmccHandleExtraCmd(String paramString, Bundle paramBundle) {
        boolean res = true;
        Log.d("LgeGpsLocationProvider", "cmccHandleExtraCmd= " + paramString);
        if("lge.gps.extracmd.cmcc.get_agpssessionid".equals(paramString)) {
            Log.d("LgeGpsLocationProvider", "CMCC get AGPSsessionID : extras = " + paramBundle);
            paramBundle.putInt("agps_session_id", mCMCCAGPS_SessionID_num);
        } else if("cmcc_dm_set_agps_addr".equals(paramString)) {
            String slp = paramBundle.getString("slp");
            String addr = paramBundle.getString("addr");
            int port = paramBundle.getInt("port", -1);
            if(slp != null && addr != null && port >= 0) {
                res = false;
                if(slp.equals(addr + ":" + Integer.toString(port))) {
                    Bundle localBundle = new Bundle();
                    localBundle.putInt("supl_type", AGPS_TYPE_SUPL);
                    localBundle.putString("supl_host", addr);
                    localBundle.putInt("supl_port", port);
                    localBundle.putInt("pos_mode", mPositionMode);
                    localBundle.putInt("tls_mode", mLgeTlsMode);
                    res = lgeHandleExtraCmd("lge.gps.extracmd.fmw.setgnss_settinginfo", localBundle);
                }
            } else {
                res = false;
            }
        } else if("cmcc_dm_get_agps_addr".equals(paramString)) {
            Bundle localBundle = new Bundle();
            if(lgeHandleExtraCmd("lge.gps.extracmd.fmw.getgnss_settinginfo", localBundle)) {
                String addr = localBundle.getString("supl_host");
                int port = localBundle.getInt("supl_port");
                paramBundle.putString("slp", addr + ":" + Integer.toString(port));
                paramBundle.putString("addr", addr);
                paramBundle.putInt("port", port);
            } else {
                res = false;
            }
        } else {
            res = false;
        }
        return res;
    }

    public boolean dcmHandleExtraCmd(String paramString, Bundle paramBundle) {
        boolean res = false;
        int agpsSetting;
        int glonassEnable;
        int nResult;
        if(paramString.equals("com.lge.extraCommand.AGPS")) {
            Log.d("LgeGpsLocationProvider", "agpsTestSetting() : extras = " + paramBundle);
            if(paramBundle != null) {
                String str = paramBundle.getString("supl_address");
                int i = paramBundle.getInt("supl_Port", 0);
                if((str != null) && (str.length() > 2) && (i != 0)) {
                    mLgeSuplServerHost = str;
                    mLgeSuplServerPort = i;
                    native_set_agps_server(1, mLgeSuplServerHost, mLgeSuplServerPort);
                    Log.w("LgeGpsLocationProvider", "set supl address = " + mLgeSuplServerHost + ":" + mLgeSuplServerPort);
                }
                Log.d("LgeGpsLocationProvider", "agpsTestSetting() : mSuplServerHost = " + mLgeSuplServerHost + ","
                        + "Host Port =" + mLgeSuplServerPort);
                return true;
            }
            return res;
        } else if(paramString.equals("com.lge.extraCommand.dcm.agpsSetting")) {
            agpsSetting = paramBundle.getInt("agpsSetting", 0);

            glonassEnable = (paramBundle.getInt("glonassEnable", 0));
            Log.d("LgeGpsLocationProvider", "agpsSetting() : agpsSetting = " + agpsSetting);
            Log.d("LgeGpsLocationProvider", "agpsSetting() : glonassEnable = " + glonassEnable);
            res = mGpsConst.saveDcmConfig(agpsSetting, glonassEnable);
            String cmd = String.format("lge.gps.extracmd.raw.glonass.enable_%d", glonassEnable);
            native_lge_gnss_command(cmd.getBytes(), cmd.length());
            Log.d("LgeGpsLocationProvider", "result = " + res);
            return res;
        } else if(paramString.equals("com.lge.extraCommand.dcm.getAGPSProtocol")) {
            if(mPositionMode == GPS_POSITION_MODE_STANDALONE) {
                nResult = 0;
            } else {
                if(mAssistedEnable == 0)
                    nResult = 1;
                else
                    nResult = 2;
            }
            if(paramBundle != null) {
                Log.d("LgeGpsLocationProvider", "agpsSetting() nResult = " + nResult + "  mGlonassEnable = "
                        + mGlonassEnable);
                paramBundle.putInt("agpsSetting", nResult);
                paramBundle.putInt("glonassEnable", mGlonassEnable);
                res = true;
            }
            return res;
        }

        return res;
    }

    public void dump(FileDescriptor paramFileDescriptor, PrintWriter paramPrintWriter, String[] paramArrayOfString) {
        super.dump(paramFileDescriptor, paramPrintWriter, paramArrayOfString);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(" integratedSW=").append(integratedSW).append("\n");
        localStringBuilder.append(" targetOperator=").append(targetOperator).append("\n");
        localStringBuilder.append(" targetCountry=").append(targetCountry).append("\n");
        localStringBuilder.append("\n");
        localStringBuilder.append(" mLgeSuplServerHost=").append(mLgeSuplServerHost).append("\n");
        localStringBuilder.append(" mLgeSuplServerPort=").append(mLgeSuplServerPort).append("\n");
        localStringBuilder.append(" mLgeTlsMode=").append(mLgeTlsMode).append("\n");
        localStringBuilder.append(" mLgeSuplType=").append(mLgeSuplType).append("\n");
        localStringBuilder.append(" mVendorName=").append(mVendorName).append("\n");
        localStringBuilder.append(" mPositionMode=").append(mPositionMode).append("\n");
        paramPrintWriter.append(localStringBuilder);
    }

    public void handleEnable() {
        super.handleEnable();
        if(mLgeSuplServerHost != null) {
            native_set_agps_server(1, mLgeSuplServerHost, mLgeSuplServerPort);
            String tlsModeCmd = String.format("lge.gps.extracmd.raw.tls.mode#%d", mLgeTlsMode);
            native_lge_gnss_command(tlsModeCmd.getBytes(), tlsModeCmd.length());
            Log.d("LgeGpsLocationProvider", "handleEnable :native_set_agps_server =" + mLgeSuplServerHost + ":"
                    + mLgeSuplServerPort + ", TlsMode =" + mLgeTlsMode);
        }
    }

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
                    if ((mcc == 208) && (mnc == 10)) {
                        mLgeSuplServerHost = "supl.google.com";
                        mLgeSuplServerPort = 7275;
                        mLgeTlsMode = 1;
                    }
                }

                native_set_agps_server(1, mLgeSuplServerHost, mLgeSuplServerPort);
                lgeSetTlsMode();

                Log.d("LgeGpsLocationProvider",
                        "mPositionMode =" + mPositionMode + ", "
                                + "SUPL_HOST =" + mLgeSuplServerHost + ", "
                                + "SUPL_PORT =" + mLgeSuplServerPort + ", "
                                + "TLS_MODE =" + mLgeTlsMode + "," + "VendorName =" + targetOperator);
            }
        }
    }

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

                Properties localProperties = new Properties();
                if(mGpsConst.readFile(localProperties, PROPERTIES_FILE)) {
                    if("VDF".equals(operator) || "SFR".equals(operator)) {
                        mLgeSuplServerHost = localProperties.getProperty("SUPL_HOST_" + strMcc + "_" + strMnc);
                        mLgeSuplServerPort = mGpsConst.getParamFromProp(localProperties, "SUPL_PORT_" + strMcc + "_" + strMnc);
                        mLgeTlsMode = mGpsConst.getParamFromProp(localProperties, "LGE_TLS_MODE_" + strMcc + "_" + strMnc);
                        supl_ver = localProperties.getProperty("SUPL_VER_" + strMcc + "_" + strMnc);
                    } else if("UNF".equals(operator)) {
                        mLgeSuplServerHost = localProperties.getProperty("SUPL_HOST_UNF");
                        mLgeSuplServerPort = mGpsConst.getParamFromProp(localProperties, "SUPL_PORT_UNF");
                        mLgeTlsMode = mGpsConst.getParamFromProp(localProperties, "LGE_TLS_MODE_UNF");
                        mPositionMode = mGpsConst.getParamFromProp(localProperties, "LGE_GPS_POSITION_MODE_UNF");
                    } else if ("OPEN".equals(operator) && "AME".equals(targetCountry)) {
                        String suplHost = localProperties.getProperty("SUPL_HOST_" + strMcc + "_" + strMnc);
                        if(suplHost != null) {
                            mLgeSuplServerHost = suplHost;
                            mLgeSuplServerPort = mGpsConst.getParamFromProp(localProperties, "SUPL_PORT_" + strMcc + "_" + strMnc);
                            mLgeTlsMode = mGpsConst.getParamFromProp(localProperties, "LGE_TLS_MODE_" + strMcc + "_" + strMnc);
                            supl_ver = localProperties.getProperty("SUPL_VER_" + strMcc + "_" + strMnc);
                        }
                    }
                    if(mLgeSuplServerHost == null || mLgeSuplServerPort == 1 || mLgeSuplServerPort == 0) {
                        mLgeSuplServerHost = mGpsConst.loadStrConfig("LgeSuplServerHost");
                        mLgeSuplServerPort = mGpsConst.loadIntConfig("LgeSuplServerPort");
                        mLgeTlsMode = mGpsConst.loadIntConfig("LgeTlsMode");
                    }
                    native_set_agps_server(1, mLgeSuplServerHost, mLgeSuplServerPort);
                }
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
        String tlsModeCmd = String.format("lge.gps.extracmd.raw.tls.mode#%d", mLgeTlsMode);
        if (tlsModeCmd != null) {
            try {
                native_lge_gnss_command(tlsModeCmd.getBytes(), tlsModeCmd.length());
            } catch (NumberFormatException e) {
                Log.e(TAG, "unable to parse LGE_TLS_MODE " + tlsModeCmd);
            }
        }
    }

    public void lgeUpdateSimState(Intent paramIntent) {
        String ss = paramIntent.getStringExtra("ss");
        Log.d("LgeGpsLocationProvider", "lgeUpdateSimState : state=" + ss);
        if("LOADED".equals(ss)) {
            String numeric = SystemProperties.get("gsm.sim.operator.numeric");
            Log.i("LgeGpsLocationProvider", " getMccCode numeric " + numeric + "\n");

            int i = 0;
            int j = 0;
            if((numeric != null) && (numeric.length() > 4)) {
                try {
                    i = Integer.parseInt(numeric.substring(0, 3));
                    j = Integer.parseInt(numeric.substring(3));
                    Log.i("LgeGpsLocationProvider", "- getMccCode mcc = " + i + " mnc = " + j + "\n");
                    if("1".equals(integratedSW) && "GLOBAL".equals(mVendorName)) {
                        lgeSetSlpFromSimGlobal(i, j);
                    } else {
                        lgeSetSlpFromSim(i, j);
                    }
                } catch(Exception localException) {
                    Log.e("LgeGpsLocationProvider", "Exception parsing mcc/mnc: ");
                }
            } else {
                Log.e("LgeGpsLocationProvider", "- getMccCode numeric is null or length is less than 4\n");
            }
        } else {
            Log.d("LgeGpsLocationProvider", "ICC records Load is not complete");
        }
    }

    public boolean sendExtraCommand(String paramString, Bundle paramBundle) {
        boolean res = false;
        long l = Binder.clearCallingIdentity();

        if(paramString.contains("lge.gps.extracmd.fmw")) {
            res = lgeHandleExtraCmd(paramString, paramBundle);
        } else if(paramString.contains("lge.gps.extracmd.raw")) {
            res = native_lge_gnss_command(paramString.getBytes(), paramString.length());
        } else if("SKT".equals(mVendorName)) {
            res = sktHandleExtraCmd(paramString, paramBundle);
        } else if("KT".equals(mVendorName)) {
            res = ktHandleExtraCmd(paramString, paramBundle);
        } else if("LGU".equals(mVendorName)) {
            res = lguHandleExtraCmd(paramString, paramBundle);
        } else if("DCM".equals(mVendorName)) {
            res = dcmHandleExtraCmd(paramString, paramBundle);
        } else if("SPR".equals(mVendorName)) {
            res = sprHandleCarrierAppExtraCmd(paramString, paramBundle);
        } else if("UNF".equals(targetOperator) && "MX".equals(targetCountry)) {
            res = unfMxHandleExtraCmd(paramString, paramBundle);
        } else if("CMCC".equals(mVendorName)) {
            if (DEBUG) Log.d(TAG, "sendExtraCommand : CMCC =" + mCMCCAGPS_SessionID_num);
            res = cmccHandleExtraCmd(paramString, paramBundle);
        }

        Binder.restoreCallingIdentity(l);
        if(res)
            return res;
        else
            return super.sendExtraCommand(paramString, paramBundle);
    }

    public void setRequest(ProviderRequest paramProviderRequest, WorkSource paramWorkSource) {
        if(DEBUG)
            Log.d("LgeGpsLocationProvider", "enableLocationTracking - mPositionMode = " + mPositionMode);
        if(paramProviderRequest.reportLocation == true) {
            if("DCM".equals(mVendorName)) {
                mGpsConst.mTracking = true;
                mGpsConst.ledControl();
                mGpsConst.soundVibControl();
            } else if("CMCC".equals(mVendorName)) {
                mGpsConst.mTracking = true;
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
        super.setRequest(paramProviderRequest, paramWorkSource);
    }

    public boolean unfMxHandleExtraCmd(String paramString, Bundle paramBundle) {
        boolean res = true;
        if("ms_based_mode".equals(paramString.trim())) {
            mPositionMode = GPS_POSITION_MODE_MS_BASED;
            Log.d("LgeGpsLocationProvider", "set mPositionMode : " + mPositionMode);
        } else if("ms_assisted_mode".equals(paramString.trim())) {
            mPositionMode = GPS_POSITION_MODE_MS_ASSISTED;
            Log.d("LgeGpsLocationProvider", "set mPositionMode : " + mPositionMode);
        } else if("ms_standalone_mode".equals(paramString.trim())) {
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

        public void run() {
            android.os.Process.setThreadPriority(10);
            Looper.prepare();
            mLgeHandler = new LgeHandler();
            mInitializedLatch.countDown();
            Looper.loop();
        }
    }

    private class LgeGpsUpdateLockModeThread extends Thread {
        private LgeGpsUpdateLockModeThread() {
        }

        public void run() {
            Log.d("LgeGpsLocationProvider", "LgeGpsUpdateLockModeThread run()");
            UpdateGnssLockMode();
        }
    }

    private final class LgeHandler extends Handler {
        public void handleMessage(Message paramMessage) {
            Log.d("LgeGpsLocationProvider", "handleMessage : msg = " + paramMessage.what);
            switch(paramMessage.what) {
            case MESSAGE_GPS_PROVIDER_ENABLE:
                if(paramMessage.arg1 == 1) {
                    ContentResolver localContentResolver2 = mLgeContext.getContentResolver();
                    mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(true, android.os.Process.myUserHandle());
                } else {
                    ContentResolver localContentResolver1 = mLgeContext.getContentResolver();
                    mLgeContext.getSystemService(LocationManager.class).setLocationEnabledForUser(false, android.os.Process.myUserHandle());
                }
                break;
            case MESSAGE_ASSISTED_GPS_ENABLE:
                if(paramMessage.arg1 == 1) {
                    Settings.Global.putInt(mLgeContext.getContentResolver(), "assisted_gps_enabled", 1);
                } else {
                    Settings.Global.putInt(mLgeContext.getContentResolver(), "assisted_gps_enabled", 0);
                }
                break;
            case MESSAGE_REQUEST_CERT:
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
