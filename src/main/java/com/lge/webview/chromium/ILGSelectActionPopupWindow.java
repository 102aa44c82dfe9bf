/*
 * Declares the contract for a popup of selection actions: callers add titled items, then show it
 * against a parent view, and the popup asks its client for selection geometry and mode flags.
 * Factory.create always returns a new LGSelectActionPopupWindow.
 */
package com.lge.webview.chromium;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public interface ILGSelectActionPopupWindow {

    /**
     * One entry in the popup, visible and enabled unless a subclass says otherwise. When
     * onSelected returns true, the popup hides and calls onSelectActionPopupDestroy on its client.
     */
    public abstract class LGSelectActionItem {
        public boolean isVisible(Context context, boolean isEditableText, boolean isFloatingMode) {
            return true;
        }

        public boolean isEnabled() {
            return true;
        }

        public abstract boolean onSelected();
    }

    public interface LGSelectActionPopupClient {
        /**
         * Selection bounds in client-local coordinates; the popup shifts them by
         * getClientLocationOnScreen, and a null result becomes an empty rectangle at the client's
         * origin.
         */
        Rect getClientSelectionRegion();
        void getClientLocationOnScreen(int[] location);
        boolean getClientGlobalVisibleRect(Rect r);
        boolean isEditableText();
        boolean isFloatingMode();
        void onSelectActionPopupDestroy();
    }

    public class Factory {
        public static ILGSelectActionPopupWindow create(Context context, LGSelectActionPopupClient client) {
            ILGSelectActionPopupWindow popup;
            popup = new LGSelectActionPopupWindow(context, client);
            return popup;
        }
    }

    public void addSelectActionItem(int titleID, LGSelectActionItem item);
    public void updateStatus();
    public void show(View parent);
    public void hide();
    public boolean isShowing();
}
