/*
 * Gives callers one shared handle to the "nfcvendor" binder service when lge.nfc.vendor reads
 * "sony", using the same lookup-and-cache scheme as NfcAdapterBrcm. get() retries the lookup under
 * the class lock and creates the singleton and a shared NfcUtilityManager once. The two query
 * methods forward to the cached proxy and fall back to false. waitSimBoot first stores the
 * caller's callback in the shared manager and then passes that manager to the service. get() must
 * have run before any instance method is used, since the manager is created there.
 */
package com.lge.nfcaddon;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class NfcUtility {
	private static final boolean DBG = true;
	private static final String TAG = "NfcUtility";

	private static INfcUtility sService;
	private static NfcUtility sSingleton;
	private static NfcUtilityManager nfcUtilManager;

	private static final int CHECK_LOOP_MAX_COUNT = 2;

	/**
	 * A caller passes this to waitSimBoot, which places it in the shared NfcUtilityManager before
	 * that manager is handed to the service.
	 */
	public interface NfcUtilityCallback {
		public void SimBootComplete();
	}

	private NfcUtility() {
	}

	public static NfcUtility get(NfcAdapter adapter) {
		if (DBG)
			Log.d(TAG, "get()");

		Context context = adapter.getContext();

		if (context == null) {
			throw new UnsupportedOperationException(
					"You must pass a context to your NfcAdapter to use the NFC Utility APIs");
		}

		synchronized (NfcUtility.class) {
			initServivce(adapter);

			if (sSingleton == null) {
				try {
					{
						sSingleton = new NfcUtility();
						// The manager is created together with the singleton, so every waitSimBoot
						// call on any handle shares this one manager instance.
						nfcUtilManager = new NfcUtilityManager();
					}
				} finally {
					if (sSingleton == null) {
						sService = null;
					}
				}
			}
		}
		return sSingleton;
	}

	private static INfcUtility getNfcUtilityInterface() {
		INfcUtility service = null;
		String vendor = SystemProperties.get("lge.nfc.vendor");

		// Any vendor value other than "sony", including an unset property, yields null, and every
		// method then reports false.
		if (vendor.equals("sony")) {
			IBinder b = ServiceManager.getService("nfcvendor");
			if (b != null) {
				service = INfcUtility.Stub.asInterface(b);
			} else {
				Log.e(TAG, "nfcsony binder null!!");
			}
		}

		return service;
	}

	private static void initServivce(NfcAdapter adapter) {
		if (DBG)
			Log.d(TAG, "initServivce()");

		for (int count = 0; count < CHECK_LOOP_MAX_COUNT; count++) {
			INfcUtility service = getNfcUtilityInterface();
			if (service != null) {
				if (DBG)
					Log.d(TAG,
							"[initServivce] get INfcUtility service instance.");
				sService = service;
				break;
			} else {
				Log.e(TAG, "[initServivce] service is null...");
			}
		}
	}

	/**
	 * Returns false both when the service reports no lock and when no proxy is cached or the
	 * remote call fails.
	 */
	public boolean isNfcLock() {
		boolean isNfcLock = false;
		try {
			if (sService != null) {
				isNfcLock = sService.isNfcLock();
			} else {
				if (DBG)
					Log.e(TAG, "isNfcLock sServie is null ...");
			}
		} catch (RemoteException e) {
			if (DBG)
				Log.e(TAG, "isNfcLock sServie is null ...");
		}

		return isNfcLock;
	}

	public boolean isNfcRecoveryMode() {
		boolean isNfcRecoveryMode = false;
		try {
			if (sService != null) {
				isNfcRecoveryMode = sService.isNfcRecoveryMode();
			} else {
				if (DBG)
					Log.e(TAG, "isNfcRecoveryMode sServie is null ...");
			}
		} catch (RemoteException e) {
			if (DBG)
				Log.e(TAG, "isNfcRecoveryMode sServie is null ...");
		}

		return isNfcRecoveryMode;
	}

	/**
	 * wait is forwarded unchanged to waitSimBootCallback. If no proxy is cached, the callback is
	 * never stored and the result is false; a RemoteException also yields false.
	 */
	public boolean waitSimBoot(NfcUtilityCallback callback, boolean wait) {
		if (DBG)
			Log.d(TAG, "waitSimBoot(NfcUtilityCallback)");

		boolean isSimBootComplete = false;

		if (sService == null) {
			if (DBG)
				Log.e(TAG, "waitSimBoot sServie is null ...");
		} else {
			try {
				if (DBG)
					Log.d(TAG, "sService.waitSimBoot() start");

				// Must come before the remote call, so that the manager already holds this
				// callback when the service receives it.
				nfcUtilManager.setNfcUtilityCallback(callback);
				isSimBootComplete = sService.waitSimBootCallback(
						nfcUtilManager, wait);

				if (DBG)
					Log.d(TAG, "sService.waitSimBoot() end");
			} catch (RemoteException e) {
				if (DBG)
					Log.e(TAG, "waitSimBoot sServie is null ...");
			}
		}

		return isSimBootComplete;
	}

}
