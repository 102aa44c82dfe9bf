/*
 * Shows a bubble popup of text items, one per LGSelectActionItem, placed above, below or centered
 * on the client's selection. Each added item gets an inflated TextView in the tracks container,
 * and mActionItems maps that view back to its item. show first calls updateStatus to refresh each
 * item's visibility and enabled state from the client's current flags. It then calls
 * getLocalPosition to measure the content and pick a position, and hides the popup when the
 * selection lies outside the client's visible rectangle. Touches on the item views run the item's
 * action and may hide the popup.
 */
package com.lge.webview.chromium;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lge.internal.R;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * LGSelectActionPopupWindow provides client's Action Item custom.
 */
public class LGSelectActionPopupWindow implements ILGSelectActionPopupWindow {
    private static final int POPUP_TEXT_LAYOUT = com.lge.internal.R.layout.bubble_item;
    private static final String TAG = "LGSelectActionPopupWindow";
    private PopupWindow mPopupWindow;
    private ViewGroup mContentView;
    private ViewGroup mTracks;
    /**
     * Keyed by the inflated view so a touch can find its item; created by the first
     * addSelectActionItem. Screen order comes from addView, not from this table.
     */
    private Hashtable<TextView, LGSelectActionItem> mActionItems = null;
    private Context mClientContext;
    private LGSelectActionPopupClient mClient;
    private int mPositionX;
    private int mPositionY;
    private boolean mIsEditableText = false;
    private boolean mIsFloatingMode = false;
    /**
     * Number of items the last updateStatus found visible; show displays nothing while it is zero.
     */
    private int mVisibleItem = 0;

    public LGSelectActionPopupWindow(Context context, LGSelectActionPopupClient client){

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (client == null) {
            throw new IllegalArgumentException("LGSelectActionPopupClient cannot be null");
        }
        mClientContext = context;
        mClient = client;

        mPopupWindow =
            new PopupWindow(mClientContext, null, android.R.attr.textSelectHandleWindowStyle);

        if (mPopupWindow != null) {

            // In floating mode the popup is a TYPE_PHONE window with clipping off, so it may
            // extend past the screen edges.
            if(mClient.isFloatingMode()) {
                mPopupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_PHONE);
                mPopupWindow.setClippingEnabled(false);
            } else {
                mPopupWindow.setClippingEnabled(true);
            }

            // This is made to hide only when users touch out of popupwindow area.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);
            // Consuming ACTION_OUTSIDE skips the popup's own outside-touch handling, so a touch
            // outside does not dismiss it. Dismissal comes from hide, called by the item handler
            // and by show.
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if( event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });

            LayoutInflater inflater = (LayoutInflater) mClientContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContentView = (ViewGroup) inflater.inflate(com.lge.internal.R.layout.bubble_action, null);
            // bubble background of the popup
            mContentView.setBackgroundResource(17303103);
            mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            mPopupWindow.setContentView(mContentView);

            // Item views are added to this container, so the bubble_action layout must provide it
            // before any item is added.
            mTracks = (ViewGroup) mContentView.findViewById(com.lge.internal.R.id.tracks);
        }
    }

    /**
     * Builds and attaches the view only; addSelectActionItem records the view-to-item mapping.
     */
    private TextView initSelectActionItem(int titleID, LGSelectActionItem item) {
        TextView tv = null;

        if (item == null) {
            throw new IllegalArgumentException("LGSelectActionItem cannot be null");
        }
        LayoutInflater inflater = (LayoutInflater) mClientContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        tv = (TextView) inflater.inflate(POPUP_TEXT_LAYOUT, null);

        if (tv == null) {
            throw new IllegalArgumentException("Unable to inflate POPUP_TEXT_LAYOUT");
        }

        tv.setLayoutParams(layoutParams);
        CharSequence cs = mClientContext.getText(titleID);
        if(cs == null) {
            cs = "No name";
            Log.e(TAG,"Fail to getTitle");
        }
        tv.setText(cs);

        // Returning true for every event consumes the whole gesture on this view.
        tv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // for react when it touched
                        view.setBackgroundColor(0xFFC3D2D7);
                        break;
                    // A cancelled gesture clears the highlight without running the item.
                    case MotionEvent.ACTION_CANCEL:
                        view.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case MotionEvent.ACTION_UP:
                        // sound effect for touch
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        view.setBackgroundColor(Color.TRANSPARENT);
                        // The item is looked up by the touched view. If onSelected returns true
                        // the popup hides and the client is told; otherwise it stays open. Either
                        // way updateStatus then refreshes the items, since the action may have
                        // changed their state.
                        if (mActionItems != null) {
                            LGSelectActionItem item = mActionItems.get(view);
                            if (item != null) {
                                if (item.onSelected() == true) {
                                    hide();
                                    mClient.onSelectActionPopupDestroy();
                                }
                            }
                        }
                        updateStatus();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        mTracks.addView(tv);
        return tv;
    }

    /**
     * Measures the wrap-content size capped at the display size, so the measured width and height
     * are valid before the window is shown.
     */
    private void measureContent() {
        final DisplayMetrics displayMetrics = mClientContext.getResources().getDisplayMetrics();
        mContentView.measure(
            View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
    }

    /**
     * Each call adds a new view, so adding the same item twice gives two entries that both run it.
     */
    @Override
    public void addSelectActionItem(int titleID, LGSelectActionItem item) {
        if (item == null) {
            throw new IllegalArgumentException("LGSelectActionItem cannot be null");
        }

        if (mActionItems ==  null) {
            mActionItems = new Hashtable<TextView, LGSelectActionItem>();
        }

        TextView tv = initSelectActionItem(titleID, item);

        if((mActionItems != null) && (tv != null)) {
                mActionItems.put(tv, item);
            }
    }

    /**
     * The selection is shifted to screen coordinates and compared with the client's visible
     * rectangle. The popup is then placed 150 px above or below the selection, or centered, and
     * null is returned when the selection lies outside the rectangle.
     */
    protected Point getLocalPosition(View webView) {
        Point localPos = new Point();
        boolean ret = true;

        measureContent();
        int popupWidth = mContentView.getMeasuredWidth();
        int popupHeight = mContentView.getMeasuredHeight();
        int[] location = new int[2];
        mClient.getClientLocationOnScreen(location);

        Rect selectedRegion = mClient.getClientSelectionRegion();

        if (selectedRegion == null) {
            selectedRegion = new Rect();
        }

        // Offsets the client's rectangle in place, from client-local to screen coordinates.
        selectedRegion.left += location[0];
        selectedRegion.right += location[0];
        selectedRegion.top += location[1];
        selectedRegion.bottom += location[1];

        Rect webviewRect = new Rect();
        mClient.getClientGlobalVisibleRect(webviewRect);

        int webviewLeft = webviewRect.left;
        int webviewRight = webviewRect.right;
        int webviewTop = webviewRect.top;
        int webviewBottom = webviewRect.bottom;

        // Only in floating mode is the visible rectangle shifted by the client's screen location
        // too.
        if (mClient.isFloatingMode()) {
                webviewLeft = webviewRect.left + location[0];
                webviewRight = webviewRect.right + location[0];
                webviewTop = webviewRect.top + location[1];
                webviewBottom = webviewRect.bottom + location[1];
        }

        //done for the case that selected text is not included in webview
        if ((selectedRegion.right < webviewLeft) || (selectedRegion.left > webviewRight)) {
            ret = false;
        }

        if (ret) {
            // Centers the popup on the selection: for left 100, right 300 and width 200, x = 300 -
            // (200 + 200) / 2 = 100. It is then clamped to 0 on the left and to webviewRight -
            // popupWidth on the right; a width of 0 gives 0.
            localPos.x = selectedRegion.right - ((selectedRegion.right - selectedRegion.left + popupWidth)/2);
            if (popupWidth <= 0 || localPos.x < 0) {
                localPos.x = 0;
            } else if ((webviewRight - popupWidth) < localPos.x) {
                localPos.x = webviewRight - popupWidth;
            }
        }

        // Above is tried before below, with a 150 px gap either way. With top 800, webviewTop 100
        // and height 120, the test 120 < 800 - 100 - 150 = 550 passes, so y = 800 - 120 - 150 =
        // 530.
        if (ret == true) {
            //done for the case that selected text is not included in webview
            if ((selectedRegion.bottom < webviewTop) || (selectedRegion.top > webviewBottom)) {
                ret = false;
            } else if (popupHeight < (selectedRegion.top - webviewTop - 150)) {
                // enough room above the selection
                localPos.y = selectedRegion.top - popupHeight - 150;
            } else if (popupHeight < (webviewBottom - selectedRegion.bottom - 150)) {
                // enough room below the selection
                localPos.y = selectedRegion.bottom + 150;
            } else {
                // otherwise center the popup vertically in the webview
                localPos.y = ((webviewBottom -webviewTop - popupHeight)/2) + webviewTop;
            }
        }

        if (ret == false) {
            localPos = null;
        }

        return localPos;
    }

    @Override
    public void hide() {
        mPopupWindow.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    @Override
    public void show(View parent) {
        // Refreshes visibility first so mVisibleItem reflects the client's current mode.
        updateStatus();
        // With no visible items the popup is neither shown nor hidden, so a popup already on
        // screen stays as it is.
        if (mVisibleItem <= 0) {
            Log.d("TAG","There is no visible Select Action item");
        } else {
            Point point = getLocalPosition(parent);
            if(point == null) {
                // A selection outside the visible area hides the popup.
                hide();
            } else {
                mPositionX = point.x;
                mPositionY = point.y;
                if(isShowing()) {
                    // Width and height of -1 keep the current size, so only y moves.
                    mPopupWindow.update(0, mPositionY, -1, -1);
                } else {
                    // A new window takes only the computed y. It is centered horizontally with x
                    // offset 0, as update also does.
                    mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mPositionY);
                }
            }
        }
    }

    @Override
    public void updateStatus() {
        LGSelectActionItem item;
        boolean ret;

        // Reset before counting; with no items it stays 0.
        mVisibleItem = 0;

        if (mActionItems != null) {

            // New State Update
            if(mClient != null) {
                // Flags are re-read on each call, so items see the client's mode as of now.
                mIsFloatingMode = mClient.isFloatingMode();
                mIsEditableText = mClient.isEditableText();
            }

            Enumeration<TextView> items = mActionItems.keys();
            TextView tv;
            while(items.hasMoreElements()) {
                tv = items.nextElement();
                if (tv != null) {
                    item = mActionItems.get(tv);
                    if(item != null) {
                        ret = item.isVisible(mClientContext, mIsEditableText, mIsFloatingMode);
                        if(ret) {
                            mVisibleItem++;
                        }
                        // GONE removes a hidden item from the layout, so the bubble shrinks to the
                        // visible ones.
                        tv.setVisibility(ret ? View.VISIBLE : View.GONE);
                        tv.setEnabled(item.isEnabled());
                        // A disabled view does not call its touch listener, so its item cannot be
                        // selected; the grey text marks it.
                        tv.setTextColor(item.isEnabled() ? 0xFF000000 : 0xFF888888);
                    }
                }
            }

        }

    }
}
