/*
 * Shows a confirmation dialog whose OK button asks PowerManager to reboot with a null reason,
 * while Cancel only closes it. showDialog builds the dialog, picks its window type from the
 * keyguard flag and keeps it in mDialog. isShowing and dismissDialog both act on that one stored
 * dialog.
 */
package com.android.internal.policy.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.WindowManager;

import com.lge.internal.R;

/**
 * The restart dialog of a long power press: OK restarts the phone. Over the keyguard it shows as
 * a keyguard dialog.
 */
public class RestartAction {
    private final Context mContext;
    /**
     * Null until the first showDialog and again after dismissDialog. Each showDialog call
     * overwrites it with a new dialog.
     */
    private AlertDialog mDialog;

    public RestartAction(Context context) {
        mContext = context;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void showDialog(boolean keyguardShowing) {
        mDialog = new AlertDialog.Builder(mContext)
                .setMessage(R.string.restart_action_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).reboot(null);
                    }
                })
                .create();
        // Set before show(), so the window is added with this type: the keyguard dialog type over
        // the keyguard, the system dialog type otherwise.
        mDialog.getWindow().setType(keyguardShowing ? WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG
                : WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so isShowing then reports false and a second dismissDialog does nothing.
            mDialog = null;
        }
    }
}
