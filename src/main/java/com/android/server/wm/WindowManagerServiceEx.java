/*
 * Extends the window manager service with dual-screen mode tracking, window metadata queries,
 * token reordering and a system UI visibility update. A handler recomputes a mode from the window
 * list of the second display returned by DisplayManager. That recompute is queued when a display
 * is added or removed, after a relayout while more than one display was last counted, and after a
 * window removal while in presentation mode. A mode change sets a system property and sends a
 * broadcast. The mode and the display count are static fields shared by the handler and the
 * overrides; the window-list work runs under mWindowMap.
 */
package com.android.server.wm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Slog;
import android.view.Display;
import android.view.IWindow;
import android.view.Surface;
import android.view.WindowManager;

import com.android.server.display.DisplayManagerService;
import com.android.server.input.InputManagerService;
import com.android.server.power.PowerManagerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WindowManagerServiceEx extends WindowManagerService implements IWindowManagerEx {
    /**
     * Count of every display DisplayManager returned, the default one included, written only by
     * the handler; it stays 0 until the handler first runs, so relayoutWindow triggers nothing
     * before then.
     */
    public static int m_ExtDisplayNum = 0;

    public WindowManagerServiceEx(Context context, PowerManagerService pm, DisplayManagerService displayManager,
            InputManagerService inputManager, boolean haveInputMethods, boolean showBootMsgs, boolean onlyCore) {
        super(context, pm, displayManager, inputManager, haveInputMethods, showBootMsgs, onlyCore);

        // The property starts at stop, and only the handler switches it to start when it finds
        // presentation mode.
        SystemProperties.set("sys.lge.dsdp.mode", STOP);
    }

    /**
     * Mode values are 0, 1 and 2; MIRRORING_DSDP and MIRRORING_MIRRORING share 1, and
     * MIRRORING_MONITOR and MIRRORING_NO_EXT share 0, so value checks cannot tell those pairs
     * apart.
     */
    static final int MIRRORING_DSDP = 1;
    static final int MIRRORING_MIRRORING = 1;
    static final int MIRRORING_MONITOR = 0;
    static final int MIRRORING_NO_EXT = 0;
    static final int MIRRORING_PRESENTATION = 2;
    /**
     * Last mode the handler settled on; the handler compares against it so a broadcast goes out
     * only on a real change.
     */
    public static int mDsdpMode = 0;

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the service. Message contents are ignored: every message recomputes the mode from scratch,
     * and the handler takes mWindowMap itself.
     */
    private Handler mDsdpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int newDsdpMode = MIRRORING_MONITOR;
            DisplayManager DM = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            Display[] d = DM.getDisplays();
            int checkDisplayId = Display.DEFAULT_DISPLAY;

            // Index 1 is treated as the external display. For example, the default display plus
            // one external display gives length 2, and d[1]'s ID is checked.
            m_ExtDisplayNum = d.length;
            if (m_ExtDisplayNum > 1) {
                checkDisplayId = d[1].getDisplayId();
            }

            synchronized (mWindowMap) {
                // With one display, newDsdpMode stays MIRRORING_MONITOR; the block further down
                // then sets the property to stop only if the stored mode differed.
                if (m_ExtDisplayNum == 1) {
                    Slog.v(TAG, "[DSDR][WMSE.java] No external Displays connected. sys.lge.dsdp.mode set to STOP");
                } else {
                    DisplayContent dc = getDisplayContentLocked(checkDisplayId);
                    // This early return resets the mode before the comparison further down, so no
                    // broadcast is sent for this reset.
                    if (dc == null) {
                        Slog.v(TAG, "[DSDR][WMSE.java] Display ID = " + checkDisplayId
                                + ", Display Content is NULL. sys.lge.dsdp.mode set to STOP");
                        SystemProperties.set("sys.lge.dsdp.mode", STOP);
                        mDsdpMode = MIRRORING_MONITOR;
                        return;
                    }
                    WindowList windows = dc.getWindowList();
                    final int N = windows.size();
                    // Presentation mode when the external display has a visible window
                    // or a window of type 2025
                    boolean foundVisible = false;
                    // The scan stops at the first match. An empty window list leaves foundVisible
                    // false, which gives dual-screen mode.
                    for (int i = 0; i < N; i++) {
                        WindowState win = windows.get(i);
                        if (win.isVisibleLw() || win.mAttrs.type == 2025) {
                            foundVisible = true;
                            break;
                        }
                    }

                    // For example, an external display holding only hidden windows yields 1, while
                    // one visible window yields 2.
                    if (!foundVisible) {
                        newDsdpMode = MIRRORING_DSDP;
                    } else {
                        newDsdpMode = MIRRORING_PRESENTATION;
                    }
                }
            }

            // Going from 1 to 2 sets the property to start and broadcasts Status 2. Going from 2
            // to 1 or 0 sets it to stop. An unchanged mode does nothing.
            if (mDsdpMode != newDsdpMode) {
                mDsdpMode = newDsdpMode;
                Intent intent = new Intent("com.lge.intent.action.DUAL_SCREEN_STATUS_CHANGED");
                // Before boot completes, only dynamically registered receivers get this intent.
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
                intent.putExtra("Status", mDsdpMode);
                if (mDsdpMode == MIRRORING_PRESENTATION) {
                    Slog.v(TAG, "[DSDR][WMSE.java] sys.lge.dsdp.mode set to START");
                    SystemProperties.set("sys.lge.dsdp.mode", START);
                } else {
                    Slog.v(TAG, "[DSDR][WMSE.java] sys.lge.dsdp.mode set to STOP");
                    SystemProperties.set("sys.lge.dsdp.mode", STOP);
                }

                mContext.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
                Slog.v(TAG, "[DSDR][WMSE.java]mDsdpHandler() : sending broadcast - mDsdpMode == " + mDsdpMode);
            }
        }
    };

    @Override
    protected void handleDisplayAddedLocked(int displayId) {
        // The base class handles the new display before the recompute is queued; the recompute
        // itself runs later, when the handler processes the message.
        super.handleDisplayAddedLocked(displayId);

        mDsdpHandler.sendEmptyMessage(0);
    }

    @Override
    protected void handleDisplayRemovedLocked(int displayId) {
        // The message is only queued here, and the handler reads the display list at the time it
        // runs.
        mDsdpHandler.sendEmptyMessage(0);
        super.handleDisplayRemovedLocked(displayId);
    }

    static final String START = "start";
    static final String STOP = "stop";
    static final String TAG = "WindowManager";

    /**
     * Keys of the Bundles that getWindowInfoList builds, one Bundle per window.
     */
    public static final String WIN_INFO_FRAME_SIZE = "FRAME_SIZE";
    public static final String WIN_INFO_IS_FOCUSED = "IS_FOCUSED";
    public static final String WIN_INFO_IS_VISIBLE = "IS_VISIBLE";
    public static final String WIN_INFO_IS_WIN_VISIBLE = "IS_WIN_VISIBLE";

    /** Bundle Keys used to store meta information about WindowLists **/
    public static final String WIN_INFO_PACKAGE = "PACKAGE";
    public static final String WIN_INFO_SHOWN_FRAME_SIZE = "SHOWN_FRAME_SIZE";
    public static final String WIN_INFO_SURFACE_LAYER = "SURFACE_LAYER";
    public static final String WIN_INFO_TITLE = "TITLE";
    public static final String WIN_INFO_WIN_NUM = "WIN_NUM";

    /**
     * Bit 0 means a window titled StatusBar of status-bar type has a shown surface no taller than
     * the dimension resource read below. Bit 1 means a NavigationBar window's surface is shown.
     * Both title and type must match. All displays are scanned, and the result is never cleared
     * back to 0 for the navigation bar.
     */
    @Override
    public int getSystemBarShownState() {
        synchronized (mWindowMap) {
            final int numOfDisplay = mDisplayContents.size();
            int state = 0;

            for (int displayNum = 0; displayNum < numOfDisplay; displayNum++) {
                final WindowList windows = mDisplayContents.valueAt(displayNum).getWindowList();
                final int N = windows.size();
                for (int i = 0; i < N; i++) {
                    WindowState win = windows.get(i);
                    if (win.mAttrs.getTitle().toString().equals("StatusBar")
                            && win.mAttrs.type == WindowManager.LayoutParams.TYPE_STATUS_BAR) {
                        // status bar height dimension
                        final int heightSystemStatus = mContext.getResources()
                                .getDimensionPixelSize(17104908);
                        // This stays 0 when the surface isn't shown, so the height test below
                        // cannot clear the bit in that case.
                        int realHeightStatus = 0;
                        if (win.mWinAnimator != null && win.mFrame != null
                                && win.mWinAnimator.mSurfaceShown) {
                            realHeightStatus = win.mFrame.bottom - win.mFrame.top;
                            state |= 0x0000001;
                        }
                        // A taller status bar frame clears bit 0. If the frame is 300 pixels tall
                        // and the dimension is smaller, bit 0 is dropped, and state is 2 when the
                        // navigation bar is shown.
                        if (realHeightStatus > heightSystemStatus) {
                            state &= ~0x0000001;
                        }
                    } else if (win.mAttrs.getTitle().toString().equals("NavigationBar")
                            && win.mAttrs.type == WindowManager.LayoutParams.TYPE_NAVIGATION_BAR) {
                        if (win.mWinAnimator != null && win.mWinAnimator.mSurfaceShown) {
                            state |= 0x0000002;
                        }
                    }
                }
            }
            return state;
        }
    }

    /**
     * Returns a list of Bundles, each Bundle containing some metadata about a
     * Window, or null if the display index is out of range.
     */
    @Override
    public List<Bundle> getWindowInfoList(int displayNum, boolean onlyVisibleSurfaces) {

        // The permission is checked before taking mWindowMap, so a denied caller never holds the
        // lock.
        if (!checkCallingPermission("android.permission.RETRIEVE_WINDOW_INFO", "getWindowInfo()")) {
            throw new SecurityException("Requires RETRIEVE_WINDOW_INFO permission.");
        }

        final List<Bundle> bundleList = new ArrayList<Bundle>();
        synchronized (mWindowMap) {
            final int numOfDisplay = mDisplayContents.size();
            // displayNum is a position in mDisplayContents, not a display ID. An out-of-range
            // index gives null, while a valid display with no matching windows gives an empty
            // list.
            if (displayNum < 0 || displayNum >= numOfDisplay) {
                return null;
            }

            final WindowList windows = mDisplayContents.valueAt(displayNum).getWindowList();
            for (int i = 0; i < windows.size(); i++) {
                WindowState ws = windows.get(i);

                if (!onlyVisibleSurfaces || ws.mWinAnimator.mSurfaceShown) {
                    Bundle data = new Bundle();
                    // i counts every window, including filtered ones. If window 1 has no shown
                    // surface, the list holds WIN_NUM 0 and 2.
                    data.putInt(WIN_INFO_WIN_NUM, i);
                    data.putInt(WIN_INFO_SURFACE_LAYER, ws.getSurfaceLayer());
                    data.putString(WIN_INFO_TITLE, ws.mAttrs.getTitle().toString());
                    data.putString(WIN_INFO_PACKAGE, ws.getOwningPackage());

                    data.putIntArray(
                            WIN_INFO_FRAME_SIZE,
                            new int[] { ws.getFrameLw().left, ws.getFrameLw().top,
                                    ws.getFrameLw().right, ws.getFrameLw().bottom });

                    data.putFloatArray(
                            WIN_INFO_SHOWN_FRAME_SIZE,
                            new float[] { ws.getShownFrameLw().left, ws.getShownFrameLw().top,
                                    ws.getShownFrameLw().right, ws.getShownFrameLw().bottom });

                    data.putBoolean(WIN_INFO_IS_VISIBLE, ws.isVisibleLw());
                    data.putBoolean(WIN_INFO_IS_WIN_VISIBLE, ws.isWinVisibleLw());
                    data.putBoolean(WIN_INFO_IS_FOCUSED, ws.isFocused());

                    bundleList.add(data);
                }
            }
        }
        return bundleList;
    }

    @Override
    public void moveWindowTokenToTop(IBinder token) {
        if (!checkCallingPermission("android.permission.MANAGE_APP_TOKENS", "moveWindowTokenToTop()")) {
            throw new SecurityException("Requires MANAGE_APP_TOKENS permission.");
        }
        // Clearing the calling identity makes the window calls below run as the system process
        // rather than as the binder caller.
        long origId = Binder.clearCallingIdentity();
        synchronized (mWindowMap) {
            WindowToken atoken = mTokenMap.get(token);
            if (atoken == null) {
                Slog.w(TAG, "Attempted to reorder non-existing token: " + token);
                Binder.restoreCallingIdentity(origId);
                return;
            }

            // Only the default display's window list supplies the ordering, so a window absent
            // from it gets index -1 and sorts first.
            final WindowList windows = getDefaultWindowListLocked();
            final int size = atoken.windows.size();

            // Sorting a copy leaves the order of the token's own window list untouched.
            ArrayList<WindowState> localmoveWindows = new ArrayList<WindowState>();
            for (int i = 0; i < size; i++) {
                localmoveWindows.add(atoken.windows.get(i));
            }

            // Keep the token's windows in their current relative order
            Collections.sort(localmoveWindows, new Comparator<WindowState>() {
                @Override
                public int compare(WindowState windowState1, WindowState windowState2) {
                    // indexOf scans the whole list on every comparison, so the sort cost grows
                    // with both the token's window count and the list length.
                    if (windows.indexOf(windowState1) < windows.indexOf(windowState2)) {
                        return -1;
                    }
                    if (windows.indexOf(windowState1) == windows.indexOf(windowState2)) {
                        return 0;
                    }
                    return 1;
                }
            });

            // All of the token's windows are removed before any is re-added, so each re-add sees a
            // list without the token's other windows.
            for (int i = 0; i < localmoveWindows.size(); i++) {
                tmpRemoveWindowLocked(0, localmoveWindows.get(i));
            }
            for (int i = 0; i < localmoveWindows.size(); i++) {
                reAddWindowToListInOrderLocked(localmoveWindows.get(i));
            }
        }
        Binder.restoreCallingIdentity(origId);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The extra interface's stub always sees the transaction first. The base onTransact still
        // runs, and the result is true if either one handled it.
        boolean bret = IWindowManagerEx.Stub.onTransasct(this, code, data, reply, flags);
        return super.onTransact(code, data, reply, flags) || bret;
    }

    @Override
    public int relayoutWindow(Session session, IWindow client, int seq, WindowManager.LayoutParams attrs,
            int requestedWidth, int requestedHeight, int viewVisibility, int flags, Rect outFrame,
            Rect outOverscanInsets, Rect outContentInsets, Rect outVisibleInsets,
            Configuration outConfig, Surface outSurface) {
        int res = super.relayoutWindow(session, client, seq, attrs, requestedWidth, requestedHeight,
                viewVisibility, flags, outFrame, outOverscanInsets, outContentInsets,
                outVisibleInsets, outConfig, outSurface);
        // The recompute is queued only when the last count saw an external display, so relayouts
        // on a single-display device cost nothing extra.
        if (m_ExtDisplayNum > 1) {
            mDsdpHandler.sendEmptyMessage(0);
        }
        return res;
    }

    @Override
    public void removeWindowLocked(Session session, WindowState win) {
        super.removeWindowLocked(session, win);
        // Presentation mode depends on a visible window existing, and only a removal can take that
        // away. In the other modes, a removal cannot make such a window appear.
        if (mDsdpMode == MIRRORING_PRESENTATION) {
            mDsdpHandler.sendEmptyMessage(0);
        }
    }

    /**
     * This updates the input manager's lights-out state, then merges the global visibility into
     * each default-display window's own flags.
     */
    void updateStatusBarVisibilityLocked(int visibility) {

        mInputManager.setSystemUiLightsOut((visibility & android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);
        WindowList allWindows = getDefaultWindowListLocked();
        final int N = allWindows.size();

        for (int i = 0; i < N; i++) {
            WindowState ws = allWindows.get(i);
            // Windows whose title equals this string keep their flags and get no dispatch.
            if (ws != null && "com.lge.findlostphone".equals(ws.mAttrs.getTitle().toString())) {
                continue;
            }
            try {
                final int curValue = ws.mSystemUiVisibility;
                // Clearable system UI flags that differ from the new global visibility.
                int changed = (curValue ^ visibility) & android.view.View.SYSTEM_UI_CLEARABLE_FLAGS;
                // It is a subtlety of the API that if a window has expressed an
                // interest in a specific SYSTEM_UI_FLAG_* attribute, and then
                // View.setSystemUiVisibility() is called with that SYSTEM_UI_FLAG_*
                // attribute set to 0, we should still clear it.
                changed &= ~visibility;

                // The transformed newVal has the changed clearable flags set
                // to the newly reported global visibility, and all other bits set
                // to that window's locally modified set.
                int newVal = (visibility & changed) | (curValue & ~changed);

                // Example bits, with a clearable mask of 0b111, curValue 0b110 and visibility
                // 0b011. changed is first 0b101, then 0b100 after removing visibility's bits, so
                // newVal is 0b010. The set flag 0b100 is cleared and the others are kept.
                if (newVal != curValue) {
                    ws.mSeq++;
                    ws.mSystemUiVisibility = newVal;
                }
                // Windows with system UI listeners are told even when their value is unchanged,
                // but mSeq is bumped only on a change. A RemoteException from one window is
                // swallowed so the loop continues.
                if ((newVal != curValue) || ws.mAttrs.hasSystemUiListeners) {
                    ws.dispatchSystemUiVisibilityChanged(ws.mSeq, visibility, newVal,
                            changed);
                }
            } catch (RemoteException e) {
            }
        }
    }
}
