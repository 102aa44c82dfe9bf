/*
 * Stand-in for the vendor's clip tray system service ("cliptray"), which is not part of this
 * project. It keeps the tray's visibility, its cue, the input type and the clips copied to the
 * clipboard (the tray's items), and shows its toasts; it draws no tray.
 */
package com.lge.stubs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lge.systemservice.core.ICliptrayService;

import java.util.ArrayList;
import java.util.List;

public class CliptrayService extends ICliptrayService.Stub {
    public final List<ClipData> items = new ArrayList<ClipData>();
    public int copyAnimations;
    public int inputType;
    private final Context mContext;
    private final ClipboardManager mClipboard;
    private int mVisibility = View.GONE;
    private boolean mCueShowing;

    public CliptrayService(Context context) {
        mContext = context;
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                items.add(mClipboard.getPrimaryClip());
            }
        });
    }

    public void doCopyAnimation() {
        copyAnimations++;
    }

    public void showImageLimitReachedToast() {
        toast("Image limit reached");
    }

    public void showCliptrayCopiedToast() {
        toast("Copied to Clip Tray");
    }

    public void showDecodeErrorToast() {
        toast("Unable to copy");
    }

    private void toast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    public int getVisibility() {
        return mVisibility;
    }

    public void cleanClipTrayItems() {
        items.clear();
    }

    /** Hides the tray and its cue. */
    public void hideCliptraycue() {
        mVisibility = View.GONE;
        mCueShowing = false;
    }

    public void hideCliptrayIfNeeded() {
        if (mVisibility == View.VISIBLE) {
            hideCliptraycue();
        }
    }

    public boolean isAvailable() {
        return mClipboard != null;
    }

    public boolean isCliptraycueShowing() {
        return mCueShowing;
    }

    public void setInputType(int type) {
        inputType = type;
    }

    /** Opens the tray, with the cue that closes it. */
    public void showCliptraycueClose() {
        mVisibility = View.VISIBLE;
        mCueShowing = true;
    }

    public void showCliptraycue() {
        mCueShowing = true;
    }
}
