/*
 * Forwards power requests (short boosts, sleep, power mode policy and turning off the thermal
 * daemon) to the "lgpowermanagerhelper" system service over Binder. Each public method first calls
 * getService, which looks the service up and caches it in mService. The remote method runs only
 * when that lookup has produced a proxy. Failures never reach the caller: the int methods return
 * -1, and the void methods return either silently or after logging.
 */
package com.lge.systemservice.core;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.lge.loader.power.ILGPowerManagerLoader;

public class LGPowerManagerHelper implements ILGPowerManagerLoader {

    private static final String TAG = "LGPowerManagerHelper";

    public static final int ID_APP_LAUNCH = 1;
    public static final int ID_SCREEN_ROTATION = 2;
    public static final int ID_KNOCKON_WAKEUP = 3;
    public static final int ID_CALL_OUTGOING = 12;
    public static final int ID_APP_SWITCH = 13;
    public static final int ID_SOFT_KEY = 15;
    public static final int ID_BT_MUSIC_PLAY = 31;
    public static final int ID_MUSIC_SOUND_CONTROL = 32;

    private final Context mContext;
    private ILGPowerManagerHelper mService;

    public LGPowerManagerHelper(Context context) {
        mContext = context;
    }

    /**
     * Caches the first non-null proxy. A null lookup leaves mService null, so the next call tries
     * again.
     */
    private final ILGPowerManagerHelper getService()
    {
        if (mService == null) {
            mService = ILGPowerManagerHelper.Stub.asInterface(ServiceManager.getService("lgpowermanagerhelper"));
        }
        return mService;
    }

    /**
     * Returns the service's result, or -1 when the service is missing or the call throws. A
     * RemoteException is dropped without a log, while any other exception is logged.
     */
    public int boost(int aDuration) {
       int retVal = -1;
       try {
           getService();
           if(mService != null) {
               retVal = mService.boost(aDuration);
           }
       }
       catch (RemoteException e) {
       }
       catch (Exception e) {
           Log.e(TAG, "exception:", e);
       }
       return retVal;
    }

    /**
     * Every exception, including RemoteException, is swallowed without logging.
     */
    public void setGoToSleep() {
        try {
            mService=getService();
            if (mService!= null) {
                mService.setGoToSleep();
            }
        } catch(Exception e) {
        }
    }

   /**
    * Behaves like the two-argument form with persist set to true.
    */
   public int setPowerModePolicy(int acquired) {
        int result=-1;
        try {
            result=setPowerModePolicy(acquired, true);
        }catch (Exception e) {
            Log.e(TAG, "exception:", e);
        }
        return result;
    }

   public int setPowerModePolicy(int acquired, boolean persist) {
        int result=-1;
        // Locking on this makes policy changes from threads that share this helper run one at a
        // time; the other methods don't take the lock.
        synchronized (this)
        {
            try
            {
                getService();
                if(mService != null) {
                    result = mService.setPowerModePolicy(acquired, persist);
                }
            }
            catch (RemoteException e)
            {
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception:", e);
            }
        }
        return result;
    }

    /**
     * Unlike the other methods, a RemoteException here is logged with its own message.
     */
    public void turnOffThermald() {
        try {
            getService();
            if(mService != null) {
                mService.turnOffThermald();
            }
        }
        catch (RemoteException e) {
            Log.e(TAG, "Error while turning off thermal daemon.", e);
        }
        catch (Exception e) {
            Log.e(TAG, "exception:", e);
        }
    }

}
