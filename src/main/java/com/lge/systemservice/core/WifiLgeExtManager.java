package com.lge.systemservice.core;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * A class provides the API to manage Wi-Fi Private service.
 */
public class WifiLgeExtManager {

    /**
     * Every method logs under this tag, but the message prefixes differ between methods, so filter
     * on the tag.
     */
    private static final String TAG = "WifiLgeExtManager";
    /**
     * Set only by getIWifiLgeExtManager(). The constructor neither keeps its Context nor looks the
     * service up, so an instance can be created before the service is registered.
     */
    private IWifiLgeExtManager mWifiLgeExtManager;
    
    /**
     * Name looked up in ServiceManager. It has to match the name the service registers under;
     * otherwise every lookup returns null and every method returns its "unavailable" default.
     */
    static final String SERVICE_NAME = "wifiLgeExtService";

    /**
     * Create a new WifiLgeExtManager instance.
     * @param context the application context
     */
    WifiLgeExtManager(Context context){
    }

    /**
     * Get IWifiLgeExtManager service
     * @return IWifiLgeExtManager
     */
    private final IWifiLgeExtManager getIWifiLgeExtManager() {
        // While the service is missing, the field stays null and the lookup is repeated on every
        // call. After the first non-null result the proxy is kept for the life of this instance
        // and is never cleared, not even when a call throws RemoteException. No lock is taken, so
        // concurrent first calls may each do the lookup, and the last assignment is kept.
        if (mWifiLgeExtManager == null) {
            // ServiceManager.getService returns null when nothing is registered under
            // SERVICE_NAME, and the generated asInterface passes null through, so the field can
            // still be null after this line.
            mWifiLgeExtManager = IWifiLgeExtManager.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
        }
        // Callers must handle a null return; each public method below checks for it before making
        // the remote call.
        return mWifiLgeExtManager;
    }

    /**
     * Set the 5G DUT Frequency.
     * 
     * @param nChannel Channel number
     * @param nBandwidth Bandwidth
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean Channel5G_HiddenMenu(int nChannel, int nBandwidth) {
        // false stands for three cases at once: no service, a call that threw, or the service
        // answering false.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] Channel5G_HiddenMenu is called.");
                // Both values are forwarded as given; no range check is made on this side.
                mResult = mService.Channel5G_HiddenMenu(nChannel, nBandwidth);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] Channel5G_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                // A NullPointerException from the call is absorbed like a RemoteException, so this
                // method never throws to its caller. The same holds for every method below.
                Log.e(TAG, "[WifiManager] Channel5G_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Set the 2.4G DUT Frequency.
     * 
     * @param nChannel Channel number
     * @param nBandwidth Bandwidth
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean Channel_HiddenMenu(int nChannel, int nBandwidth) {
        // Same shape as Channel5G_HiddenMenu; only the remote method differs.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] Channel_HiddenMenu is called.");
                // nChannel and nBandwidth reach the service unchecked.
                mResult = mService.Channel_HiddenMenu(nChannel, nBandwidth);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] Channel_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] Channel_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Inactivates WiFi core driver.
     * 
     * @param type type for factory mode ('true'), for utf ('false')
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean CloseDUT_HiddenMenu(boolean type) {
        // The type flag is passed through as given. A false result does not tell whether the
        // service was missing or the call failed.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] CloseDUT_HiddenMenu is called.");
                mResult = mService.CloseDUT_HiddenMenu(type);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] CloseDUT_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] CloseDUT_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Returns the code rate according to the given MCD.
     * 
     * @param Mcd mcs index
     * @return the code rate if the operation succeeded,
     *         -1 if the service is unavailable
     */
    public int CodeRate_HiddenMenu(String Mcd) {
        // Starts at 0, not -1. A missing service or a RemoteException from the call sets -1; a
        // NullPointerException from the call leaves 0.
        int mResult = 0;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
            mResult = -1;
        } else {
            try {
                Log.v(TAG, "CodeRate_HiddenMenu called.");
                // Mcd is not checked here; any validation is left to the service.
                mResult = mService.CodeRate_HiddenMenu(Mcd);
            } catch (RemoteException e) {
                Log.e(TAG, "CodeRate_HiddenMenu failed", e);
                mResult = -1;
            } catch (NullPointerException e) {
                Log.e(TAG, "CodeRate_HiddenMenu failed.");
            }
        }
        return mResult;
    }

    /**
     * Returns the number of received packets that contain CRC errors.
     * 
     * @return a positive integer including number of the received packets that contain CRC errors if the operation succeeded,
     *         -1 if the operation failed
     */
    public int FRError_HiddenMenu() {
        // Starts at -1, so a missing service and a failed call both return -1.
        int mResult = -1;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] FRError_HiddenMenu is called.");
                // The count is passed back as received; a -1 from the service reads the same as a
                // failure.
                mResult = mService.FRError_HiddenMenu();
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] FRError_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] FRError_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Returns the number of good frames.
     * 
     * @return a positive integer including number of good frames if the operation succeeded,
     *         -1 if the operation failed
     */
    public int FRGood_HiddenMenu() {
        // Same -1 convention as FRError_HiddenMenu.
        int mResult = -1;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] FRGood_HiddenMenu is called.");
                mResult = mService.FRGood_HiddenMenu();
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] FRGood_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] FRGood_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Returns the total number of frames.
     * 
     * @return a positive integer including total number of frames if the operation succeeded,
     *         -1 if the operation failed
     */
    public int FRTotal_HiddenMenu() {
        // Same -1 convention. This is a remote call of its own, so a good/total ratio built with
        // FRGood_HiddenMenu combines two separate readings.
        int mResult = -1;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] FRTotal_HiddenMenu is called.");
                mResult = mService.FRTotal_HiddenMenu();
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] FRTotal_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] FRTotal_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Runs the 5G frequency accuracy test.
     * 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean FrequencyAccuracy5G_HiddenMenu(String str, int i) {
        // str and i reach the service unchecked. false covers a missing service as well as a
        // failed call.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager][devA] FrequencyAccuracy5G_HiddenMenu called.");
                mResult = mService.FrequencyAccuracy5G_HiddenMenu(str, i);
            } catch (RemoteException e) {
                Log.d(TAG, "[WifiManager][devA] FrequencyAccuracy5G_HiddenMenu failed");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager][devA] FrequencyAccuracy5G_HiddenMenu failed.");
            }
        }
        return mResult;
    }
    
    /**
     * Runs the frequency accuracy test.
     * 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean FrequencyAccuracy_HiddenMenu(String str, int i) {
        // str and i reach the service unchecked, as in FrequencyAccuracy5G_HiddenMenu.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager][devA] FrequencyAccuracy_HiddenMenu called.");
                mResult = mService.FrequencyAccuracy_HiddenMenu(str, i);
            } catch (RemoteException e) {
                Log.d(TAG, "[WifiManager][devA] FrequencyAccuracy_HiddenMenu failed");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager][devA] FrequencyAccuracy_HiddenMenu failed.");
            }
        }
        return mResult;
    }

    /**
     * Returns status about whether WiFi core driver is running.
     * 
     * @return {@code true} if the DUT is running, {@code false} otherwise
     */
    public boolean IsRunning_HiddenMenu() {
        // A false result does not prove the driver is stopped. It is also returned when the
        // service is missing or the call throws.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] IsRunning_HiddenMenu called.");
                mResult = mService.IsRunning_HiddenMenu();
            } catch (RemoteException e) {
                Log.d(TAG, "[WifiManager][devA] IsRunning_HiddenMenu failed");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager][devA] IsRunning_HiddenMenu failed.");
            }
        }
        return mResult;
    }
    
    /**
     * Set operation mode used for tx power control.
     * 
     * @param txPower Tx Power value
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean NoModTxStart_BCM_HiddenMenu(int txPower) {
        // txPower is forwarded without any range check.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] NoModTxStart_BCM_HiddenMenu is called.");
                mResult = mService.NoModTxStart_BCM_HiddenMenu(txPower);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] NoModTxStart_BCM_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] NoModTxStart_BCM_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Start normal/ramp transmit mode.
     * 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean NoModTxStart_HiddenMenu() {
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxStart_HiddenMenu is called.");
                mResult = mService.NoModTxStart_HiddenMenu();
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxStart_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxStart_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Stop transmit normal/ramp mode.
     * 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean NoModTxStop_HiddenMenu() {
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxStop_HiddenMenu is called.");
                mResult = mService.NoModTxStop_HiddenMenu();
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxStop_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxStop_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Returns the mode of operation from current used MCD
     * 
     * @return the operation mode if the operation succeeded,
     *         -1 if the service is unavailable
     * 
     */
    public int OpMode_HiddenMenu(String Mcd) {
        // Same 0/-1 split as CodeRate_HiddenMenu.
        int mResult = 0;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
            mResult = -1;
        } else {
            try {
                Log.v(TAG, "OpMode_HiddenMenu called.");
                mResult = mService.OpMode_HiddenMenu(Mcd);
            } catch (RemoteException e) {
                Log.e(TAG, "OpMode_HiddenMenu failed", e);
                mResult = -1;
            } catch (NullPointerException e) {
                Log.e(TAG, "OpMode_HiddenMenu failed.");
            }
        }
        return mResult;
    }

    /**
     * Returns the status about whether WiFi core driver was successfully loaded or not.
     * 
     * @param type type for factory mode ('true'), for utf ('false')
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean OpenDUT_HiddenMenu(boolean type) {
        // A false result covers three cases: the driver did not load, the service is missing, or
        // the call failed. The return value does not tell them apart.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] OpenDUT_HiddenMenu is called.");
                mResult = mService.OpenDUT_HiddenMenu(type);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] OpenDUT_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] OpenDUT_HiddenMenu is failed.");
            }
        }
        return mResult;
    }
    
    /**
     * Disable 802.11 OTA
     * 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean OtaDisable_HiddenMenu() {
        // OtaDisable_HiddenMenu and OtaEnable_HiddenMenu are independent calls, and nothing here
        // records which one was applied last.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] OtaDisable_HiddenMenu called.");
                mResult = mService.OtaDisable_HiddenMenu();
            } catch (RemoteException e) {
                Log.d(TAG, "[WifiManager][devA] OtaDisable_HiddenMenu failed");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager][devA] OtaDisable_HiddenMenu failed.");
            }
        }
        return mResult;
    }

    /**
     * Enable 802.11 OTA
     * 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean OtaEnable_HiddenMenu() {
        // false is also returned when the service is missing, so it does not confirm that OTA is
        // still disabled.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] OtaEnable_HiddenMenu called.");
                mResult = mService.OtaEnable_HiddenMenu();
            } catch (RemoteException e) {
                Log.d(TAG, "[WifiManager][devA] OtaEnabled_HiddenMenu failed");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager][devA] OtaEnabled_HiddenMenu failed.");
            }
        }
        return mResult;
    }

    /**
     * Returns the Rssi.
     * 
     * @return the Rssi if the operation succeeded,
     *         -1 if the operation failed
     * 
     */
    public int RSSI_HiddenMenu() {
        // -1 is returned for a missing service and for a failed call; a -1 sent by the service
        // itself cannot be told apart from these.
        int mResult = -1;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] RSSI_HiddenMenu is called.");
                mResult = mService.RSSI_HiddenMenu();
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] RSSI_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] RSSI_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Show RX PER.
     * 
     * @return the RX PER if the operation succeeded,
     *         -1 if the service is unavailable
     */
    public int RxPER_HiddenMenu(String MCD) {
        // Same 0/-1 split as CodeRate_HiddenMenu.
        int mResult = 0;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
            mResult = -1;
        } else {
            try {
                Log.v(TAG, "RxPER_HiddenMenu called.");
                mResult = mService.RxPER_HiddenMenu(MCD);
            } catch (RemoteException e) {
                Log.e(TAG, "RxPER_HiddenMenu failed", e);
                mResult = -1;
            } catch (NullPointerException e) {
                Log.e(TAG, "RxPER_HiddenMenu failed.");
            }
        }
        return mResult;
    }

    /**
     * Start reception with given parameters.
     * 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean RxStart_HiddenMenu(boolean txBandwidth) {
        // txBandwidth is forwarded as is. No state is kept here between RxStart_HiddenMenu and
        // RxStop_HiddenMenu.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] RxStart_HiddenMenu is called.");
                mResult = mService.RxStart_HiddenMenu(txBandwidth);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] RxStart_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] RxStart_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Stop reception.
     * 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean RxStop_HiddenMenu(boolean calc) {
        // calc is passed through as given.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] RxStop_HiddenMenu is called.");
                mResult = mService.RxStop_HiddenMenu(calc);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] RxStop_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] RxStop_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Initiates the 11n Preamble Format according to the given value [AUTO / HM / GF].
     * 
     * @param preamble value for [AUTO / HM / GF].
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean Set11nPreamble_HiddenMenu(int preamble) {
        // No mapping from AUTO / HM / GF to numbers is done here; the caller passes the raw value.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] Set11nPreamble_HiddenMenu is called.");
                mResult = mService.Set11nPreamble_HiddenMenu(preamble);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] Set11nPreamble_HiddenMenu is failed");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] Set11nPreamble_HiddenMenu is is failed.");
            }
        }
        return mResult;
    }

    /**
     * Sets options for expanded chains
     * Allows to manipulate number of chains as well as some specific bit configuration
     * to force specific single- and dual-chain capabilities.
     * 
     * @param chain 0x00 automatic number of chains, 0x01 single chains, 0x02 dual chains, 0x03 three chains (for 11ac devices) 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean SetChainExt_HiddenMenu(int chain) {
        // chain is not limited to 0x00..0x03 here; any int reaches the service.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] SetChainExt_HiddenMenu is called.");
                mResult = mService.SetChainExt_HiddenMenu(chain);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] SetChainExt_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] SetChainExt_HiddenMenu is failed2.");
            }
        }
        return mResult;
    }
    
    /**
     * Sets the number of chains which your device is using.
     * 
     * @param chain restricts the number of chains your wireless driver uses.
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean SetChain_HiddenMenu(int chain) {
        // chain is forwarded without a range check.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] SetChain_HiddenMenu is called.");
                mResult = mService.SetChain_HiddenMenu(chain);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] SetChain_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] SetChain_HiddenMenu is failed2.");
            }
        }
        return mResult;
    }

    /**
     * Initiates the Preamble Format according to the given value [long / short].
     * 
     * @param preamble value for [long / short].
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean SetPreamble_HiddenMenu(int preamble) {
        // The raw preamble value is forwarded; the long / short choice is not mapped here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] SetPreamble_HiddenMenu is called.");
                mResult = mService.SetPreamble_HiddenMenu(preamble);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] SetPreamble_HiddenMenu is failed");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] SetPreamble_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Enable(1) / disable(0) transmit beamforming for 11n or 11ac.
     * 
     * @param enable 1 for enable
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean SetTxBF_HiddenMenu(int enable) {
        // Only 1 is documented as enable, but other values are not rejected here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] SetTxBF_HiddenMenu is called.");
                mResult = mService.SetTxBF_HiddenMenu(enable);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] SetTxBF_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] SetTxBF_HiddenMenu is failed2.");
            }
        }
        return mResult;
    }

    /**
     * Support to set tx bandwidth for 40Mhz channel.
     * 
     * @param txBandwidth for 20MHz : 1, 40MHz : 2 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TXBW_40M_HiddenMenu(int txBandwidth) {
        // Values other than 1 and 2 are not rejected here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager][devA] TXBW_40M_HiddenMenu called.");
                mResult = mService.TXBW_40M_HiddenMenu(txBandwidth);
            } catch (RemoteException e) {
                Log.d(TAG, "[WifiManager][devA] TXBW_40M_HiddenMenu failed");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager][devA] TXBW_40M_HiddenMenu failed.");
            }
        }
        return mResult;
    }

    /**
     * Support to set tx bandwidth for 80Mhz channel.
     * 
     * @param txBandwidth for 20MHz : 1, 40MHz : 2, 80MHz : 3
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TXBW_80M_HiddenMenu(int txBandwidth) {
        // Values outside 1..3 are not rejected here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager][devB] TXBW_80M_HiddenMenu called.");
                mResult = mService.TXBW_80M_HiddenMenu(txBandwidth);
            } catch (RemoteException e) {
                Log.d(TAG, "[WifiManager][devB] TXBW_80M_HiddenMenu failed");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager][devB] TXBW_80M_HiddenMenu failed.");
            }
        }
        return mResult;
    }

    /**
     * Sets the burst frame count.
     * 
     * @param nframes 0 to n number of frames
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxBurstFrames_HiddenMenu(int nframes) {
        // nframes is not checked for negative values here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxBurstFrames_HiddenMenu is called.");
                mResult = mService.TxBurstFrames_HiddenMenu(nframes);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxBurstFrames_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxBurstFrames_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Sets the burst interval.
     * 
     * @param interval 0 to n time interval
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxBurstInterval_HiddenMenu(int interval) {
        // interval is not checked for negative values here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxBurstInterval_HiddenMenu is called.");
                mResult = mService.TxBurstInterval_HiddenMenu(interval);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxBurstInterval_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxBurstInterval_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Initiates the data rate based on the MCS index for 11ac.
     * 
     * @param index [3:0]: VHT MCS index(bit 6:4) / [7:4]:# of streams(bit 8:7) /
     *              [11:8]: BW 20/40/80M(MCD.IV[3:4]) / [15:12]: GI-800/400ns(MCD.IV[1])
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxDataRate11ac_HiddenMenu(int index, int value2, int value3, int value4) {
        // The four ints are forwarded exactly as given. No fields are packed or masked here, so
        // the caller has to build index in the layout above. Each field is one hex digit, so
        // 0x1321 holds 1 in [3:0], 2 in [7:4], 3 in [11:8] and 1 in [15:12].
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxDataRate11ac_HiddenMenu is called.");
                mResult = mService.TxDataRate11ac_HiddenMenu(index, value2, value3, value4);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11ac_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11ac_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Initiates the data rate based on the MCS index for 11n 40Mhz
     * 
     * @param index mcs index
     * @param value2 coding rate
     * @param value3 GI
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxDataRate11n40M_HiddenMenu(int index, int value2, int value3) {
        // index, value2 and value3 are forwarded as given; no mapping is done between coding rate
        // or GI and their numbers.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxDataRate11n40M_HiddenMenu is called.");
                mResult = mService.TxDataRate11n40M_HiddenMenu(index, value2, value3);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11n40M_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11n40M_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Initiates the data rate based on the MCS index for 11n 5G 40Mhz,
     * used for Wi-Fi Tx power control tests.
     * 
     * @param index mcs index
     * @param value2 coding rate
     * @param value3 GI
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxDataRate11n5G40M_HiddenMenu(int index, int value2, int value3) {
        // index, value2 and value3 are forwarded as given, as in TxDataRate11n40M_HiddenMenu.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxDataRate11n5G40M_HiddenMenu is called.");
                mResult = mService.TxDataRate11n5G40M_HiddenMenu(index, value2, value3);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11n5G40M_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11n5G40M_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Initiates the data rate based on the MCS index for 11n 5G,
     * used for Wi-Fi Tx power control tests.
     * 
     * @param index mcs index
     * @param value2 coding rate
     * @param value3 GI
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxDataRate11n5G_HiddenMenu(int index, int value2, int value3) {
        // index, value2 and value3 are forwarded as given, as in TxDataRate11n40M_HiddenMenu.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxDataRate11n5G_HiddenMenu is called.");
                mResult = mService.TxDataRate11n5G_HiddenMenu(index, value2, value3);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11n5G_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11n5G_HiddenMenu is failed.");
            }
        }
        return mResult;
    }
    
    /**
     * Initiates the Phy Data Rate value according to the given MCS for 11n
     * 
     * @param index mcs value
     * @param value2 coding rate value
     * @param value3 short GI setting
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxDataRate11n_HiddenMenu(int index, int value2, int value3) {
        // index, value2 and value3 are forwarded as given; the short GI setting is not interpreted
        // here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxDataRate11n_HiddenMenu is called.");
                mResult = mService.TxDataRate11n_HiddenMenu(index, value2, value3);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11n_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxDataRate11n_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Sets the 5G TX data rate.
     * 
     * @param index data rate
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxDataRate5G_HiddenMenu(String index) {
        // The rate is sent as a String and is not parsed here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxDataRate5G_HiddenMenu is called.");
                mResult = mService.TxDataRate5G_HiddenMenu(index);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxDataRate5G_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxDataRate5G_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Sets the TX data rate.
     * 
     * @param index data rate
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxDataRate_HiddenMenu(String index) {
        // The rate is sent as a String and is not parsed here, as in TxDataRate5G_HiddenMenu.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxDataRate_HiddenMenu is called.");
                mResult = mService.TxDataRate_HiddenMenu(index);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxDataRate_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxDataRate_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Sets destination address.
     * 
     * @param address MAC address of destination device
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxDestAddress_HiddenMenu(String address) {
        // address is not parsed or checked for a MAC format here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxDestAddress_HiddenMenu is called.");
                mResult = mService.TxDestAddress_HiddenMenu(address);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxDestAddress_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxDestAddress_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Sets the per chain TX power control value
     * 
     * @param value  The value for Tx power control 
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxGain_HiddenMenu(int value) {
        // value is forwarded without a range check.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxGain_HiddenMenu is called.");
                mResult = mService.TxGain_HiddenMenu(value);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxGain_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxGain_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Show TX PER result.
     * 
     * @return the TX PER if the operation succeeded,
     *         -1 if the service is unavailable
     */
    public int TxPER_HiddenMenu(String MCD) {
        // Same 0/-1 split as CodeRate_HiddenMenu.
        int mResult = 0;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
            mResult = -1;
        } else {
            try {
                Log.v(TAG, "TxPER_HiddenMenu called.");
                mResult = mService.TxPER_HiddenMenu(MCD);
            } catch (RemoteException e) {
                Log.e(TAG, "TxPER_HiddenMenu failed", e);
                mResult = -1;
            } catch (NullPointerException e) {
                Log.e(TAG, "TxPER_HiddenMenu failed.");
            }
        }
        return mResult;
    }

    /**
     * Sets tx payload length.
     * 
     * @param length payload length 0 to n
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxPayloadLength_HiddenMenu(int length) {
        // length is not checked for negative values here.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxPayloadLength_HiddenMenu is called.");
                mResult = mService.TxPayloadLength_HiddenMenu(length);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxPayloadLength_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxPayloadLength_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Start transmit with given parameters.
     * 
     * @param in true for 'merge', false for 'normal' tx mode.
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxStart_HiddenMenu(boolean in) {
        // true selects 'merge' and false selects 'normal'; the flag is forwarded as given.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxStart_HiddenMenu is called.");
                mResult = mService.TxStart_HiddenMenu(in);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxStart_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxStart_HiddenMenu is failed.");
            }
        }
        return mResult;
    }

    /**
     * Stop transmit with new parameters.
     * 
     * @param calc calc mode is 'true', normal tx mode is 'false'
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean TxStop_HiddenMenu(boolean calc) {
        // calc is forwarded as given. false also covers a missing service or a failed call, so it
        // does not prove that transmit is still running.
        boolean mResult = false;
        IWifiLgeExtManager mService = getIWifiLgeExtManager();
        if (mService == null) {
            Log.e(TAG, "[WifiManager] Cannot get IWifiLgeExtManager.");
        } else {
            try {
                Log.v(TAG, "[WifiManager] TxStop_HiddenMenu is called.");
                mResult = mService.TxStop_HiddenMenu(calc);
            } catch (RemoteException e) {
                Log.e(TAG, "[WifiManager] TxStop_HiddenMenu is failed.");
            } catch (NullPointerException e) {
                Log.e(TAG, "[WifiManager] TxStop_HiddenMenu is failed.");
            }
        }
        return mResult;
    }
}
