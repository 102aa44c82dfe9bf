/*
 * Drives vibration through the "volumevibrator" system service using volume levels 0 to 7. Before
 * vibrating, each level is converted into a motor magnitude through the mVolumeValue table. The
 * table has built-in defaults, which the constructor can overwrite from the
 * ro.lge.vib_magnitude_index system property. The service proxy is a static field shared by all
 * instances; getService fetches it lazily, and it is cleared when its binder dies. When the
 * service can't be reached, methods do nothing and the getters return 0.
 */
package com.lge.systemservice.core;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import com.lge.loader.volumevibrator.IVolumeVibratorLoader;

public class VolumeVibratorManager implements IVolumeVibratorLoader {

     //Default Vibrator Volume
    public static final int VIBRATE_DEFAULT_VOLUME = 5;
    /**
     * Every level check uses this bound, so valid levels are 0 through 7, one for each of the
     * eight entries of mVolumeValue.
     */
    public static final int VIBRATE_MAX_VOLUME = 7;
    public static final int VIBRATE_NONE_VOLUME = -1;
    /**
     * Type checks reject any value at or above this count, leaving types 0, 1 and 2.
     */
    public static final int VIBRATE_NUM_TYPE = 3 ;
    public static final int VIBRATE_TYPE_RING = 0 ;
    public static final int VIBRATE_TYPE_NOTIFICATION = 1;
    public static final int VIBRATE_TYPE_HAPTIC = 2;

    public static final String FEATURE_NAME = "com.lge.software.volumevibrator";
    private static IVolumeVibratorManager sVolumeVibratorManager;

    private final Context mContext;
    /**
     * Created once per instance and passed unchanged with vibrate, vibratePattern, cancelVibrate
     * and setVibrateMute.
     */
    private final Binder mToken = new Binder();

    // We use Magnitude value instead of index value
    private int [] mVolumeValue = new int [] {0, 2000, 3000, 4000, 5000, 6125, 7531, 8000};

    private static final String TAG = VolumeVibratorManager.class.getSimpleName();

    /* package */ VolumeVibratorManager(Context context) {
        // Reads a comma-separated list of magnitudes, where entry i replaces mVolumeValue[i] and
        // missing entries keep their defaults. For example, "0,1500,2500" sets levels 0 to 2 to 0,
        // 1500 and 2500, while level 3 stays 4000. A missing or empty property leaves all eight
        // defaults in place.
        String result = SystemProperties.get("ro.lge.vib_magnitude_index", null);
       if ( result != null && result.length() > 0 ) {
            Log.i(TAG, "ro.lge.vib_magnitude_index = " + result);
            String[] index = result.split(",");
            int i = 0;
            for ( i = 0; i<index.length; i++ ) {
                mVolumeValue[i] = Integer.parseInt(index[i]);
                Log.i(TAG, "Initialize mVolumeValue[" + i + "] to " + mVolumeValue[i]);
            }
       }
       mContext = context;
    }

    /**
     * Because this is static, the proxy and its death link are shared by all instances.
     * Stub.asInterface returns null for a null binder, so a missing service surfaces as a
     * NullPointerException from asBinder, which is caught and turned into a null result. If
     * linkToDeath fails, the cache is cleared and null is returned, so the next call tries again.
     */
    private static IVolumeVibratorManager getService() {
        if (sVolumeVibratorManager == null) {
            try {
                sVolumeVibratorManager = IVolumeVibratorManager.Stub.asInterface(ServiceManager
                        .getService("volumevibrator"));

                sVolumeVibratorManager.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    public void binderDied() {
                        // Clearing the cache makes the next call fetch the restarted service.
                        sVolumeVibratorManager = null;
                    }
                }, 0);
            } catch (NullPointerException npe) {
                Log.e(TAG, "VolumeVibratorService is null", npe);
                return null;
            } catch (RemoteException e) {
                Log.w(TAG, "getService() could not link to " + sVolumeVibratorManager + " binder death");
                sVolumeVibratorManager = null;
            }
        }
        return sVolumeVibratorManager;
    }

    @Override
    public void cancel() {
        IVolumeVibratorManager service = getService();
        if (service != null) {
            try {
                Log.i(TAG, "cancel()");
                service.cancelVibrate(mToken);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to cancel vibration.", e);
            }
        }
    }

    @Override
    public int getVibrateVolume() {
        IVolumeVibratorManager service = getService();
        if (service != null) {
            try {
                Log.i(TAG, "getVibrateVolume");
                return service.getVibrateVolume();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to getVibrateVolume.", e);
            }
        }
        // 0 is returned when the service is unreachable or the call fails, and 0 is also a valid
        // level.
        return 0;
    }

    @Override
    public int getVibrateVolume(int vibrateType) {
        IVolumeVibratorManager service = getService();
        if (service != null) {
            // The range check runs only when the service is present; without the service, any type
            // returns 0 without throwing.
            if (vibrateType < 0 || vibrateType >= VIBRATE_NUM_TYPE)
                throw new ArrayIndexOutOfBoundsException();

            try {
                Log.i(TAG, "getVibrateVolume vibrateType " + vibrateType);
                return service.getVibrateVolumeType(vibrateType);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to setVibrateVolume.", e);
            }
        }
        return 0;
    }

    @Override
    public void setVibrateMute(boolean mute) {
        String pkgName = mContext.getOpPackageName();
        IVolumeVibratorManager service = getService();
        if (service != null) {
            try {
                Log.i(TAG, "setVibrateMute() change to " + mute + " called by " + pkgName);
                service.setVibrateMute(mute, pkgName, mToken);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to setVibrateMute.", e);
            }
        }
    }

    @Override
    public void setVibrateVolume(int volume) {
        IVolumeVibratorManager service = getService();
        if (service != null) {
            // The level itself is sent, not its magnitude from mVolumeValue as in vibrate.
            if (volume < 0 || volume > VIBRATE_MAX_VOLUME)
                throw new ArrayIndexOutOfBoundsException();

            try {
                service.setVibrateVolume(volume);
                Log.i(TAG, "setVibrateVolume() volumeIndex " + volume);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to setVibrateVolume.", e);
            }
        }
    }

    @Override
    public void setVibrateVolume(int vibrateType, int volume) {
        IVolumeVibratorManager service = getService();
        if (service != null) {
            // Both values are checked together, so an out-of-range level or type throws before any
            // remote call.
            if (volume < 0 || volume > VIBRATE_MAX_VOLUME || vibrateType < 0 || vibrateType >= VIBRATE_NUM_TYPE)
                throw new ArrayIndexOutOfBoundsException();

            try {
                service.setVibrateVolumeType(vibrateType, volume);
                Log.i(TAG, "setVibrateVolume vibrateType " + vibrateType + " volumeIndex " + volume);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to setVibrateVolume.", e);
            }
        }
    }

    /** 
     * This function executes the vibration with given time and volume index.
     *
     * @param milliseconds
     *          Intended vibration duration(ms)
     * @param volumeIndex
     *          Volume intensity of vibration (0~7)
     */
    @Override
    public void vibrate(long milliseconds, int volumeIndex) throws ArrayIndexOutOfBoundsException {
        IVolumeVibratorManager service = getService();
        if (service != null) {
            if (volumeIndex < 0 || volumeIndex > VIBRATE_MAX_VOLUME)
                throw new ArrayIndexOutOfBoundsException();

            try {
                Log.i(TAG, "vibrate() milliseconds " + milliseconds + " volumeIndex " + volumeIndex);
                // Converts the level to a magnitude: with the defaults, level 5 sends 6125 and
                // level 7 sends 8000.
                service.vibrate(milliseconds, mVolumeValue[volumeIndex], mToken);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to vibrate.", e);
            }
        }
    }

    /** 
     * This function applies the pattern of vibrations with given time, given repeat, and given volume index.
     *
     * @param pattern
     *          The pattern of vibrations
     * @param repeat
     *          Repeat value passed to the service; must be less than the pattern length
     *
     * @param volumeIndex
     *          Volume intensity of each vibration
     *          volumeIndex length should be the same as pattern length
     */
    @Override
    public void vibrate(long[] pattern, int repeat, int volumeIndex[]) throws ArrayIndexOutOfBoundsException {
        IVolumeVibratorManager service = getService();
        if (service != null) {

            // repeat must be below pattern.length, and negative values pass this check. Each
            // pattern slot needs a level at the same index.
            if (repeat >= pattern.length || pattern.length != volumeIndex.length)
                throw new ArrayIndexOutOfBoundsException();

            try {
                int [] volumeValue = new int[volumeIndex.length];
                int i = 0;
                // With the defaults, pattern {0, 200, 100, 300} with levels {0, 5, 0, 7} sends
                // magnitudes {0, 6125, 0, 8000}. Levels in the array are not range-checked, so a
                // level outside 0 to 7 throws ArrayIndexOutOfBoundsException from the table lookup
                // before the service is called.
                for ( i = 0; i< volumeIndex.length; i++ ) {
                    volumeValue[i] = mVolumeValue[volumeIndex[i]];
                }
                // Only the first level is logged.
                Log.i(TAG, "vibratePattern()  volumeIndex " + volumeIndex[0]);
                service.vibratePattern(pattern, repeat, volumeValue, mToken);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to vibrate.", e);
            }
        }
    }
}
