/*
 * Holds GNSS configuration values and drives GPS tracking alerts (LED, looping sound and
 * vibration) for the location service. At class load it reads /etc/gps.conf into static int and
 * string maps, copies them as defaults, builds the XTRA user agent once, and reads a separate DCM
 * overlay file into its own map. Callers change values by writing /data/ext_gps.conf through
 * lgeSaveGnssConfig, which loadIntConfig and loadStrConfig re-read on every call, or restore the
 * copied defaults with lgeDefaultGnssConfig. The alert methods act on the public mTracking flag;
 * setContext must run before them, and the caller supplies nm and mVolumeVibrator.
 */
package com.android.server.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.lge.loader.volumevibrator.IVolumeVibratorLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The configuration maps, context and user agent are static and shared by all instances, while the
 * LED, sound and vibration on-flags and the sound player belong to each instance.
 */
public class LgeGpsConstants {
    private static final String LGE_GNSS_CONF_FILE = "/data/ext_gps.conf";
    private static final String LGE_GNSS_DCM_CONF_FILE = "/data/dcm_gnss.conf";
    private static final String TAG = "LgeGpsConstants";
    /**
     * Stays null until setContext is called; every method that reads settings, sends a broadcast
     * or gets the audio service dereferences it.
     */
    private static Context mLgeContext = null;
    private static HashMap<String, Integer> mGpsIntConfMap = null;
    private static HashMap<String, String> mGpsStrConfMap = null;
    private static HashMap<String, Integer> mGpsIntConfDefault = null;
    private static HashMap<String, String> mGpsStrConfDefault = null;
    private static String mUserAgent = null;
    private static String PROPERTIES_FILE = "/etc/gps.conf";
    private final int LED_GPS_ID = 7;
    private static int mAssistedEnable = 1;
    private static int mGlonassEnable = 1;
    private boolean mSoundOn = false;
    private boolean mVibratorOn = false;
    private boolean mLedOn = false;
    public boolean mTracking = false;
    private static HashMap<String, Integer> mGpsDcmConfMap = null;
    private static HashMap<String, String> mVendorNameMap = new HashMap<String, String>();
    /**
     * Built once and reused: normalLedCtrl sets its LED fields and ORs in flags on each switch-on,
     * and ORing the same bits again leaves them unchanged.
     */
    private Notification notification = new Notification(0, "LED_GPS",
            System.currentTimeMillis());
    public NotificationManager nm;
    private GPSSoundPlayer mGPSSoundPlayer;
    public IVolumeVibratorLoader mVolumeVibrator;

    static {
        mGpsIntConfMap = new HashMap<String, Integer>();
        mGpsStrConfMap = new HashMap<String, String>();
        Properties gpsConfig = new Properties();

        // If /etc/gps.conf is missing or fails to load, both maps stay empty, so the default
        // copies below are empty too.
        if (readFile(gpsConfig, PROPERTIES_FILE)) {
            mGpsStrConfMap.put("LgeSuplServerHost",
                    gpsConfig.getProperty("SUPL_HOST", null));
            mGpsStrConfMap.put("VendorName",
                    gpsConfig.getProperty("VENDOR", ""));
            // getParamFromProp gives 1 when the key is absent and 0 when its text is not an
            // integer.
            mGpsIntConfMap.put("PositionMode",
                    getParamFromProp(gpsConfig, "LGE_GPS_POSITION_MODE"));
            mGpsIntConfMap.put("LgeSuplServerPort",
                    getParamFromProp(gpsConfig, "SUPL_PORT"));
            mGpsIntConfMap.put("LgeTlsMode",
                    getParamFromProp(gpsConfig, "LGE_TLS_MODE"));
            // The SUPL type is not read from /etc/gps.conf; it starts at 0 and changes only
            // through SUPL_TYPE in /data/ext_gps.conf.
            mGpsIntConfMap.put("LgeSuplType",
                    Integer.valueOf(0));
        }
        // The device's values, which lgeDefaultGnssConfig brings back.
        mGpsIntConfDefault = new HashMap<String, Integer>(mGpsIntConfMap);
        mGpsStrConfDefault = new HashMap<String, String>(mGpsStrConfMap);
        // Must run after the string map is filled, because it reads VendorName from it.
        mUserAgent = initializeXTRAUserAgent();

        /* Load DCM GNSS Overlay */
        mGpsDcmConfMap = new HashMap<String, Integer>();
        Properties configDcmConfig = new Properties();
        if (readFile(configDcmConfig, LGE_GNSS_DCM_CONF_FILE)) {
            mGpsDcmConfMap.put("PositionMode", getParamFromProp(configDcmConfig, "LGE_GPS_POSITION_MODE"));
            // These two keys go straight to Integer.parseInt with no default, so the DCM file must
            // hold integers for both or class initialization throws.
            mGpsDcmConfMap.put("MsAssisted", Integer.parseInt(configDcmConfig.getProperty("LGE_GPS_MS_ASSISTED_ENABLE", null)));
            mGpsDcmConfMap.put("GlonassEnable", Integer.parseInt(configDcmConfig.getProperty("LGE_GLONASS_ENABLE", null)));
        }
    }

    private void emotionalLedCtrl(boolean isOn) {
        Log.d(TAG, "emotionalLedCtrl, isOn:" + isOn);
        boolean changeStatus = false;
        // True only when the requested state differs from mLedOn, so repeated calls with the same
        // value send no broadcast.
        changeStatus = (!mLedOn && isOn) ? true : (mLedOn && !isOn) ? true : false;
        if (changeStatus) {
            Intent intent = new Intent("com.lge.android.intent.action.GNSS_ALERT_LED_CHANGED");
            if (isOn) {
                intent.putExtra("com.lge.intent.extra.EXTRA_GNSS_LED_STATE", 1);
            } else {
                intent.putExtra("com.lge.intent.extra.EXTRA_GNSS_LED_STATE", 0);
            }
            // Needs setContext to have been called beforehand.
            mLgeContext.sendBroadcast(intent);
            this.mLedOn = isOn;
            Log.d(TAG, "emotionalLedCtrl, change to led status:" + this.mLedOn);
        }
    }

    /**
     * Looks up the CDMA home operator MCC-MNC property in a three-entry table; an empty or
     * unlisted value keeps the "Wholesale" default.
     */
    private static String getCarrierName() {
        String carrier = "Wholesale";
        String mccMncName = SystemProperties.get("ro.cdma.home.operator.numeric");
        Map<String, String> carrierNameMap = new HashMap();
        carrierNameMap.put("310120", "Sprint");
        carrierNameMap.put("311490", "Virgin");
        carrierNameMap.put("311870", "Boost");
        if (carrierNameMap.get(mccMncName) != null) {
            carrier = carrierNameMap.get(mccMncName);
        }
        return carrier;
    }

    /**
     * Splits the build date property on whitespace and keeps the 2nd, 3rd and 6th tokens as month
     * abbreviation, day and year, producing year_MM_DD; fewer than six tokens makes nextToken
     * throw.
     */
    private static String getDateString() {
        StringTokenizer buildTokenizer = new StringTokenizer(SystemProperties
                .get("ro.build.date"));
        buildTokenizer.nextToken();
        String mDateMMMString = buildTokenizer.nextToken();
        String mDateDDString = buildTokenizer.nextToken();
        buildTokenizer.nextToken();
        buildTokenizer.nextToken();
        String mDateYYYYString = buildTokenizer.nextToken();
        StringBuffer dateBuffer = new StringBuffer();
        dateBuffer.append(mDateYYYYString + "_");
        Map<String, String> monthMap = new HashMap();
        monthMap.put("Jan", "01");
        monthMap.put("Feb", "02");
        monthMap.put("Mar", "03");
        monthMap.put("Apr", "04");
        monthMap.put("May", "05");
        monthMap.put("Jun", "06");
        monthMap.put("Jul", "07");
        monthMap.put("Aug", "08");
        monthMap.put("Sep", "09");
        monthMap.put("Oct", "10");
        monthMap.put("Nov", "11");
        monthMap.put("Dec", "12");
        // A month abbreviation outside the table appends the text "null".
        dateBuffer.append(monthMap.get(mDateMMMString) + "_");
        int nDate = Integer.parseInt(mDateDDString);
        // Pads the day to two digits, so "5" becomes "05" and "12" stays "12".
        String dateStr = String.format("%02d", new Object[] {Integer.valueOf(nDate)});
        dateBuffer.append(dateStr);
        return dateBuffer.toString();
    }

    /**
     * The "1" default means a missing key yields 1 and value is never null; a value such as "abc"
     * is logged and yields 0.
     */
    public static int getParamFromProp(Properties platformInfoProps, String propKey) {
        String value = platformInfoProps.getProperty(propKey, "1");
        int returnVal = 0;
        if (value != null) {
            try {
                returnVal = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                Log.e(TAG, "unable to parse " + propKey + " : " + value);
            }
        }
        return returnVal;
    }

    public static String getXTRAUserAgent() {
        return mUserAgent;
    }

    /**
     * Only when VendorName is "SPR" does it build a slash-separated agent from carrier, model,
     * upper-cased board platform, software version and build date; otherwise the result is
     * "Android".
     */
    private static String initializeXTRAUserAgent() {
        String useragent = "Android";
        String vendorName = mGpsStrConfMap.get("VendorName");
        if ("SPR".equals(vendorName)) {
            String carrierName = getCarrierName();
            String deviceName = Build.MODEL;
            String chipsetName = SystemProperties.get("ro.board.platform")
                    .toUpperCase();
            String swVersion = SystemProperties.get("ro.lge.swversion");
            String dateStamp = getDateString();
            useragent = carrierName + "/LG/" + deviceName + "/" + chipsetName
                    + "/LTE-CDMA/" + swVersion + "/Android/" + dateStamp;
            Log.d(TAG, "gpsOneXTRA HTTP User-Agent : " + useragent);
        }
        return useragent;
    }

    private boolean isSupportELED() {
        return SystemProperties.getBoolean("ro.lge.capp_emotional_led", false);
    }

    /**
     * The key must have been put into the DCM map at class load; otherwise get returns null and
     * the unboxing in intValue throws.
     */
    public static int loadDcmIntConfig(String propKey) {
        return mGpsDcmConfMap.get(propKey).intValue();
    }

    public static int loadIntConfig(String propKey) {
        Properties configProps = new Properties();

        // The file is re-read on every call, and its values override those taken from
        // /etc/gps.conf. If the file is absent, the map keeps whatever it last held (the device's
        // values after lgeDefaultGnssConfig).
        if (readFile(configProps, LGE_GNSS_CONF_FILE)) {
                mGpsIntConfMap.put("PositionMode", getParamFromProp(configProps, "LGE_GPS_POSITION_MODE"));
                mGpsIntConfMap.put("LgeSuplType", getParamFromProp(configProps, "SUPL_TYPE"));
                mGpsIntConfMap.put("LgeSuplServerPort", getParamFromProp(configProps, "SUPL_PORT"));
                mGpsIntConfMap.put("LgeTlsMode", getParamFromProp(configProps, "LGE_TLS_MODE"));
        }
        // The Integer is unboxed on return, so the key must be in the map; with /etc/gps.conf
        // unread and no ext file the map is empty.
        return mGpsIntConfMap.get(propKey);
    }

    public static String loadStrConfig(String propKey) {
        Properties configProps = new Properties();
        if (readFile(configProps, LGE_GNSS_CONF_FILE)) {
                // If the ext file exists but lacks SUPL_HOST, null replaces the host taken from
                // /etc/gps.conf.
                mGpsStrConfMap.put("LgeSuplServerHost", configProps.getProperty("SUPL_HOST", null));
        }
        return mGpsStrConfMap.get(propKey);
    }

    /**
     * Same change detection as emotionalLedCtrl, but it posts or cancels a notification through nm
     * instead of broadcasting.
     */
    private void normalLedCtrl(boolean isOn) {
        Log.d(TAG, "emotionalLedCtrl, isOn:" + isOn);
        boolean changeStatus = false;
        changeStatus = (!mLedOn && isOn) ? true : (mLedOn && !isOn) ? true : false;
        if (changeStatus) {
            if (isOn) {
                notification.ledARGB = 255;
                notification.ledOnMS = 1000;
                notification.ledOffMS = 1000;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.flags |= Integer.MIN_VALUE;
                notification.priority = Notification.PRIORITY_DEFAULT;
                notification.flags |= 117440512;
                // The fixed ID lets the cancel call below remove this same notification.
                nm.notify(LED_GPS_ID, notification);
            } else {
                nm.cancel(LED_GPS_ID);
            }
            this.mLedOn = isOn;
            Log.d(TAG, "emotionalLedCtrl, change to led status:" + this.mLedOn);
        }
    }

    /**
     * Returns true only when the file exists and loads without an IOException; a missing file
     * returns false without logging.
     */
    public static boolean readFile(Properties props, String configPath) {
        boolean result = true;
        File configFile = new File(configPath);

        if (configFile.exists()) {
            try {
                FileInputStream stream = new FileInputStream(configFile);
                props.load(stream);
                stream.close();
            } catch (FileNotFoundException fnfe) {
                result = false;
                Log.e(TAG, "unable to open the file");
            } catch (IOException ioe) {
                result = false;
                Log.e(TAG, "unable to load or close the stream");
            }

        } else {
            result = false;
        }
        return result;
    }

    public static void setContext(Context context) {
        mLgeContext = context;
    }

    /**
     * Plays the alert file in a loop on a worker thread so creating and preparing the MediaPlayer
     * does not block the caller.
     */
    private static class GPSSoundPlayer implements Runnable {
        private static final String mGPSSound = "/system/media/audio/ui/GPS_Alert.ogg";
        private int mAudioStreamType = AudioManager.STREAM_SYSTEM;
        private MediaPlayer mPlayer;
        private Thread mThread;
        private int mSoundId;

        protected void finalize() {
            release();
        }

        /**
         * A worker thread is started only while none is recorded; release clears mThread, which
         * lets a later play start a fresh thread.
         */
        public void play() {
            if (mThread == null) {
                mThread = new Thread(this);
                mThread.start();
            }
            synchronized (this) {}
        }

        /**
         * Joining the worker first means run has finished setting or clearing mPlayer before it is
         * stopped and released here.
         */
        public void release() {
            if (mThread != null) {
                synchronized (this) {}
                try {
                    mThread.join();
                } catch (InterruptedException ex) {}
                mThread = null;
            }
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }

        public void run() {
            // On a missing or unreadable file the player is released and nulled, so release later
            // finds nothing to stop.
            this.mPlayer = new MediaPlayer();
            try {
                this.mPlayer.setAudioStreamType(this.mAudioStreamType);
                this.mPlayer.setDataSource(mGPSSound);
            } catch (IOException e) {
                Log.e("LgeGpsConstants", "Please, check sound file path!!!");
                this.mPlayer.release();
                this.mPlayer = null;
                return;
            }
            try {
                // Looping keeps the alert sounding until release or stop is called.
                this.mPlayer.setLooping(true);
                this.mPlayer.prepare();
            } catch (IOException e) {
                Log.e("LgeGpsConstants", "Error setting up sound " + this.mSoundId, e);
                this.mPlayer.release();
                this.mPlayer = null;
                return;
            }
            // Shares the monitor with stop, so starting and stopping the player cannot interleave.
            synchronized (this) {
                this.mPlayer.start();
            }
        }

        public void stop() {
            if (mThread != null) {
            }
            synchronized (this) {
                if (mPlayer != null) {
                    mPlayer.stop();
                }
            }
        }
    }

    /**
     * Reads the two LED settings from keys chosen by emotional LED support, then turns the LED on
     * only when both are 1 and tracking is active.
     */
    public void ledControl() {
        int nLedSettingAll = 1;
        int nLedSettingGps = 1;
        if (isSupportELED()) {
            nLedSettingAll = Settings.System.getInt(
                    mLgeContext.getContentResolver(), "lge_notification_light_pulse", 1);
            nLedSettingGps = Settings.System.getInt(
                    mLgeContext.getContentResolver(), "emotional_led_gps", 1);
        } else {
            nLedSettingAll = Settings.System.getInt(
                    mLgeContext.getContentResolver(), "front_key_all", 1);
            nLedSettingGps = Settings.System.getInt(
                    mLgeContext.getContentResolver(), "front_key_gps", 1);
        }
        Log.d(TAG, "nLedSettingAll :" + nLedSettingAll);
        Log.d(TAG, "nLedSettingGps :" + nLedSettingGps);
        if (nLedSettingAll == 1 && nLedSettingGps == 1 && this.mTracking) {
            if (isSupportELED()) {
                this.emotionalLedCtrl(true);
            } else {
                this.normalLedCtrl(true);
            }
        } else if (nLedSettingAll == 0 || nLedSettingGps == 0|| !this.mTracking) {
            if (isSupportELED()) {
                this.emotionalLedCtrl(false);
            } else {
                this.normalLedCtrl(false);
            }
        }
    }

    /**
     * Deletes the ext file so loadIntConfig and loadStrConfig stop overriding, then replaces the
     * maps with fresh copies of the class-load defaults.
     */
    public void lgeDefaultGnssConfig() {
        Log.d(TAG, "LGE GNSS Ext Config Default");
        try {
            File config = new File(LGE_GNSS_CONF_FILE);
            if (config.exists()) {
                if (!config.delete()) {
                    Log.e(TAG, "%s" + LGE_GNSS_CONF_FILE + " delete fail !!");
                }
            }
            mGpsIntConfMap = new HashMap<String, Integer>(mGpsIntConfDefault);
            mGpsStrConfMap = new HashMap<String, String>(mGpsStrConfDefault);
        } catch (Exception e) {
            Log.d(TAG, " LGE GNSS Ext Config Default Fail");
        }
    }

    /**
     * Overwrites the ext file with five key=value lines that loadIntConfig and loadStrConfig read
     * back; for example posMode 1 writes "LGE_GPS_POSITION_MODE=1", and a null host is written as
     * the text "null".
     */
    public void lgeSaveGnssConfig(int posMode, int suplType,
            String SUPL_HOST, int SUPL_PORT, int TLS_MODE) {
        FileWriter mFile = null;

        Log.d(TAG, "LGE GNSS Ext Config Save, posMode =" + posMode +
                ", SuplType =" + suplType +", SUPL_HOST =" + SUPL_HOST +
                ", SUPL_PORT =" + SUPL_PORT +", TLS_MODE =" + TLS_MODE);

        try {
            mFile = new FileWriter(new File(LGE_GNSS_CONF_FILE));
            mFile.append(String.format("%s=%d\n" + "%s=%d\n" + "%s=%s\n" +
                    "%s=%d\n" + "%s=%d\n",
                    "LGE_GPS_POSITION_MODE", posMode,
                    "SUPL_TYPE", suplType,
                    "SUPL_HOST", SUPL_HOST,
                    "SUPL_PORT", SUPL_PORT,
                    "LGE_TLS_MODE", TLS_MODE));
        } catch (IOException e) {
            Log.e(TAG, "LG GNSS Config File save Fail", e);
        } finally {
            if (mFile != null) {
                try {
                    mFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "LG GNSS Config File close Fail");
                }
            }
        }
    }

    /**
     * Derives two values from msAssisted by integer division: 0 gives mode 0 and position mode 0,
     * 1 gives 0 and 1, 2 gives 1 and 1.
     */
    public boolean saveDcmConfig(int msAssisted, int glonassEnable) {
        boolean result = true;
        boolean ret = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        Properties props = new Properties();
        if (props != null) {
            String mode = String.valueOf((msAssisted / 2));
            String pos_mode = String.valueOf((msAssisted + 1) / 2);
            String gnss_en = String.valueOf(glonassEnable);

            try {
                File mConfig = new File(LGE_GNSS_DCM_CONF_FILE);
                if(!mConfig.exists()) {
                    mConfig.createNewFile();
                }

                fis = new FileInputStream(mConfig);
                fos = new FileOutputStream(mConfig, true);
                props.load(fis);

                props.setProperty("LGE_GPS_POSITION_MODE", pos_mode);
                props.setProperty("LGE_GPS_MS_ASSISTED_ENABLE", mode);
                props.setProperty("LGE_GLONASS_ENABLE", gnss_en);

                props.store(fos, null);
                fos.flush();
            } catch (IOException io) {
                io.printStackTrace();
                ret = true;
            } finally {
                /**
                         * All resource objects which have been used should be closed.
                         */
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns false only when an IOException was caught; close failures are printed but do
            // not change the result.
            result = ret ? false : true;
        }
        return result;
    }

    /**
     * Reads the GPS sound setting, then chooses outputs from the ringer mode while tracking:
     * normal plays sound and vibrates, vibrate-only vibrates, any other mode does neither.
     */
    public void soundVibControl() {
        int nGpsSoundSetting = 1;
        nGpsSoundSetting = Settings.Global.getInt(mLgeContext
                .getContentResolver(), "sound_gps_enabled", 1);
        if (nGpsSoundSetting == 1 && this.mTracking) {
            AudioManager audio = (AudioManager) mLgeContext
                    .getSystemService(Context.AUDIO_SERVICE);
            int ringMode = audio.getRingerMode();
            if (ringMode == AudioManager.RINGER_MODE_NORMAL) {
                this.soundCtrl(true);
                this.vibratorCtrl(true);
            } else if (ringMode == AudioManager.RINGER_MODE_VIBRATE) {
                this.soundCtrl(false);
                this.vibratorCtrl(true);
            } else {
                this.soundCtrl(false);
                this.vibratorCtrl(false);
            }
        } else if (nGpsSoundSetting == 0 || !this.mTracking) {
            this.soundCtrl(false);
            this.vibratorCtrl(false);
        }
    }

    /**
     * Creates the sound player on first use and reuses it afterwards; mSoundOn guards against
     * starting a second thread while one is playing.
     */
    private void soundCtrl(boolean isOn) {
        Log.d(TAG, "soundCtrl, mSoundOn: " + this.mSoundOn + ", isOn:" + isOn);
        boolean changeStatus = false;
        changeStatus = (!mSoundOn && isOn) ? true : (mSoundOn && !isOn) ? true : false;
        if (changeStatus) {
            if (isOn) {
                if (mGPSSoundPlayer == null) {
                    mGPSSoundPlayer = new GPSSoundPlayer();
                }
                mGPSSoundPlayer.play();
                Log.d(TAG, "sound start");
            } else {
                if (mGPSSoundPlayer != null) {
                    // release ends the worker and frees the MediaPlayer but keeps the player
                    // object, so the next switch-on calls play on it again.
                    mGPSSoundPlayer.release();
                }
                Log.d(TAG, "sound stop");
            }
            this.mSoundOn = isOn;
        }
    }

    private void vibratorCtrl(boolean isOn) {
        Log.d(TAG, "vibratorCtrl, mVibratorOn: " + this.mVibratorOn
                + ", isOn:" + isOn);
        boolean changeStatus = false;
        changeStatus = (!mVibratorOn && isOn) ? true : (mVibratorOn && !isOn) ? true : false;
        // With no vibrator set, mVibratorOn is not updated, so a later call with the same request
        // tries again.
        if ((changeStatus) && (mVolumeVibrator != null)) {
            if (isOn) {
                long[] pattern = { 1000, 1000 };
                int[] amplitudes = { 0, 0 };
                int vibVol = mVolumeVibrator.getVibrateVolume(1);
                Log.d(TAG, "mVibrator vibVol" + vibVol);
                // Fills every amplitude entry with the same volume, so both steps of the pattern
                // use one strength.
                for (int i = 0, len = pattern.length; i < len; i++) {
                    amplitudes[i] = vibVol;
                }
                mVolumeVibrator.vibrate(pattern, 0, amplitudes);
                Log.d(TAG, "vib start");
            } else {
                mVolumeVibrator.cancel();
                Log.d(TAG, "vib stop");
            }
            this.mVibratorOn = isOn;
        }
    }
}
