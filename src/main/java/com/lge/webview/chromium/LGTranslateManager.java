/*
 * Keeps one process-wide manager that sends the selected text to an external translator app and
 * tracks whether a translation is active. getInstance creates it with the first context passed and
 * replaces the client on every call. translate registers a receiver for TRANSLATE_EXIT on the
 * application context, then starts the translator. That broadcast either re-sends the selection
 * after a rotation, or ends translate mode, tells the client the selection is done and
 * unregisters. destroy unregisters and drops the instance, so the next getInstance builds a new
 * one.
 */
package com.lge.webview.chromium;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

public class LGTranslateManager implements ILGTranslateManager {

    private static final String LOG_TAG = "LGTranslateManager";
    private static final boolean DEBUG = true;
    private static final String EMAIL = "com.lge.email";
    private static final String TRANSLATOR = "com.lge.texttranslate";
    private static final String TRANSLATE_EXIT = "com.lge.texttranslate.EXIT";
    private static final int TRANSLATE_ROTATE_DELAY = 1500;

    private Context mContext;
    private BroadcastReceiver mTranslateReceiver = null;
    private boolean mReceiverRegistered = false;
    private boolean mTranslateMode = false;
    private ILGSelectActionPopupWindow.LGSelectActionItem mSelectActionItem = null;
    private LGTranslateClient mClient = null;
    /**
     * Read and cleared by destroy without the class lock that getInstance holds.
     */
    private static volatile LGTranslateManager sTranslateManager = null;

    private class TranslateActionItem extends ILGSelectActionPopupWindow.LGSelectActionItem {
        @Override
        public boolean onSelected() {
            // Returns false, so the popup stays open after the translator starts.
            translateSelection();
            return false;
        }

        @Override
        public boolean isVisible(Context context, boolean isEditableText, boolean isFloatingMode) {
            // Requires both translator packages to be enabled or in their default state; hidden
            // for editable text and in floating mode.
            return isPackageAvailable(TRANSLATOR)
                    && isPackageAvailable("com.cardcam.QTranslator")
                    && !isEditableText
                    && !isFloatingMode;
        }
    }

    private class TranslateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TRANSLATE_EXIT)) {
                boolean orientation = intent.getBooleanExtra("orientation", false);
                Log.v(LOG_TAG, "orientation is : " + orientation);
                if (orientation) {
                    // re-request the translation once the rotation has settled
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the delay ends, so a clear of translate mode in the
                            // meantime cancels the resend.
                            if (mTranslateMode) {
                                translateSelection();
                            }
                        }
                    }, TRANSLATE_ROTATE_DELAY);
                } else {
                    mTranslateMode = false;
                    // Goes to whichever client the latest getInstance call set.
                    mClient.selectionDone();
                    disableTranslateListener();
                }
            }
        }
    }

    /**
     * Unregisters even when nothing was registered; the IllegalArgumentException that raises is
     * caught in disableTranslateListener.
     */
    public static void destroy() {
        if (sTranslateManager != null) {
            sTranslateManager.disableTranslateListener();
            sTranslateManager = null;

        }
    }

    private LGTranslateManager()
    { }

    private void disableTranslateListener() {
        synchronized (this) {
            try {
                // Uses the application context, as registration does, so the same receiver is
                // matched.
                mContext.getApplicationContext().unregisterReceiver(
                        mTranslateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mReceiverRegistered = false;
            if (DEBUG) Log.d(LOG_TAG, "sTranslateManager is unregistered");
        }
    }

    private LGTranslateManager(Context context) {
        // Kept for the life of the singleton; contexts passed to later getInstance calls are
        // ignored.
        mContext = context;
        mTranslateReceiver = new TranslateBroadcastReceiver();
    }
    public static ILGTranslateManager getInstance(Context context, LGTranslateClient client) {
        synchronized (LGTranslateManager.class) {
            if (sTranslateManager == null) {
                sTranslateManager = new LGTranslateManager(context);
            }
            // Every call replaces the client, so callbacks go to the most recent caller.
            sTranslateManager.setClient(client);
            return sTranslateManager;
        }
    }

    @SuppressWarnings("unused")
    private String getRegisteredPackage() {
        return mContext.getApplicationInfo().packageName;
    }

    private boolean isPackageAvailable(String packagename) {
        try {
            int enabledSetting = mContext.getPackageManager().getApplicationEnabledSetting(packagename);
            // Disabled states, and unknown packages (which throw), count as unavailable.
            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
                return true;
        } catch (Exception e) {
            // an unknown package counts as unavailable
        }
        return false;
    }

    private void setClient(LGTranslateClient client) {
        mClient = client;
    }

    private void setupTranslateListener() {
        synchronized (this) {
            // Guards against registering the same receiver twice across repeated translations.
            if (mReceiverRegistered) {
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TRANSLATE_EXIT);
            mContext.getApplicationContext().registerReceiver(
                    mTranslateReceiver, intentFilter);
            mReceiverRegistered = true;
        }
    }

    // Requests a translation from the translator app.
    private void translate(String selection) {
        setupTranslateListener();
        // The intent action is the translator's package name. NEW_TASK is needed because mContext
        // need not be an activity.
        Intent intent = new Intent(TRANSLATOR);
        intent.putExtra("textString", selection);
        intent.putExtra("enable", TRANSLATOR);
        intent.putExtra("isWebView", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set before startActivity and undone in the catch, so a failed start leaves neither the
        // mode nor the receiver behind.
        mTranslateMode = true;
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If TRANSLATOR is not installed because of some reason.
            mTranslateMode = false;
            disableTranslateListener();
            e.printStackTrace();
        }
    }

    @Override
    public ILGSelectActionPopupWindow.LGSelectActionItem getActionItem() {
        if (mSelectActionItem == null) {
            mSelectActionItem = new TranslateActionItem();
        }
        return mSelectActionItem;
    }

    @Override
    public boolean getTranslateMode() {
        return mTranslateMode;
    }

    @Override
    public void setTranslateMode(boolean translateMode) {
        if (mTranslateMode != translateMode){
            mTranslateMode = translateMode;
        }
    }

    @Override
    public void translateSelection() {
        String selection = mClient.getSelection();

        // Only null is rejected; an empty string is still sent.
        if (selection == null) {
            Log.e(LOG_TAG, "translateSelection(): There is no selected text");
        } else {
            translate(selection);
        }
    }
}
