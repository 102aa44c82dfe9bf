/*
 * Windows are kept in one map by client binder, grouped by token and ordered per display; unlike
 * the platform's service, no input, layout, policy or surface work is done.
 */
package com.android.server.wm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.Display;
import android.view.IWindow;
import android.view.IWindowManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.android.server.display.DisplayManagerService;
import com.android.server.input.InputManagerService;
import com.android.server.power.PowerManagerService;

import java.util.HashMap;

import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the host's window manager service in its old form (DESIGN.md list 2b): it keeps the
 * displays and the windows added to them, bottom to top, and follows display changes. It draws,
 * lays out and animates nothing.
 */
public class WindowManagerService extends Binder implements DisplayManager.DisplayListener {
    /** The code of IWindowManager.getInitialDisplaySize, package-private in its Stub. */
    private static final int GET_INITIAL_DISPLAY_SIZE =
            ReflectionHelpers.getStaticField(IWindowManager.Stub.class, "TRANSACTION_getInitialDisplaySize");
    final Context mContext;
    final InputManagerService mInputManager;
    final DisplayManager mDisplayManager;
    final HashMap<IBinder, WindowState> mWindowMap = new HashMap<IBinder, WindowState>();
    final HashMap<IBinder, WindowToken> mTokenMap = new HashMap<IBinder, WindowToken>();
    final SparseArray<DisplayContent> mDisplayContents = new SparseArray<DisplayContent>(2);
    WindowState mCurrentFocus;

    protected WindowManagerService(Context context, PowerManagerService pm, DisplayManagerService displayManager,
            InputManagerService inputManager, boolean haveInputMethods, boolean showBootMsgs, boolean onlyCore) {
        mContext = context;
        mInputManager = inputManager;
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mDisplayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        for (Display display : mDisplayManager.getDisplays()) {
            getDisplayContentLocked(display.getDisplayId());
        }
    }

    DisplayContent getDisplayContentLocked(int displayId) {
        DisplayContent displayContent = mDisplayContents.get(displayId);
        if (displayContent == null) {
            Display display = mDisplayManager.getDisplay(displayId);
            if (display != null) {
                displayContent = new DisplayContent(display);
                mDisplayContents.put(displayId, displayContent);
            }
        }
        return displayContent;
    }

    WindowList getDefaultWindowListLocked() {
        return getDisplayContentLocked(Display.DEFAULT_DISPLAY).getWindowList();
    }

    public int addWindow(Session session, IWindow client, int seq, WindowManager.LayoutParams attrs,
            int viewVisibility, int displayId) {
        synchronized (mWindowMap) {
            DisplayContent displayContent = getDisplayContentLocked(displayId);
            if (displayContent == null) {
                return WindowManagerGlobal.ADD_INVALID_DISPLAY;
            }
            IBinder tokenBinder = attrs.token != null ? attrs.token : client.asBinder();
            WindowToken token = mTokenMap.get(tokenBinder);
            if (token == null) {
                token = new WindowToken(tokenBinder);
                mTokenMap.put(tokenBinder, token);
            }
            WindowState win = new WindowState(this, session, client, token, seq, attrs, viewVisibility,
                    displayContent);
            token.windows.add(win);
            // A client already in the map is replaced here; the platform's service refuses it with
            // ADD_DUPLICATE_ADD and checks the token and permissions first.
            mWindowMap.put(client.asBinder(), win);
            reAddWindowToListInOrderLocked(win);
            return WindowManagerGlobal.ADD_OKAY;
        }
    }

    public int relayoutWindow(Session session, IWindow client, int seq, WindowManager.LayoutParams attrs,
            int requestedWidth, int requestedHeight, int viewVisibility, int flags, Rect outFrame,
            Rect outOverscanInsets, Rect outContentInsets, Rect outVisibleInsets,
            Configuration outConfig, Surface outSurface) {
        synchronized (mWindowMap) {
            WindowState win = mWindowMap.get(client.asBinder());
            if (win == null) {
                return 0;
            }
            if (attrs != null) {
                win.mAttrs.copyFrom(attrs);
            }
            win.mViewVisibility = viewVisibility;
            win.mWinAnimator.mSurfaceShown = viewVisibility == View.VISIBLE;
            // No layout pass runs: the frame is just the requested size at the layout's x and y,
            // not one the platform's policy computes.
            win.mFrame.set(win.mAttrs.x, win.mAttrs.y, win.mAttrs.x + requestedWidth, win.mAttrs.y + requestedHeight);
            if (outFrame != null) {
                outFrame.set(win.mFrame);
            }
            return win.mWinAnimator.mSurfaceShown ? WindowManagerGlobal.RELAYOUT_RES_SURFACE_CHANGED : 0;
        }
    }

    public void removeWindowLocked(Session session, WindowState win) {
        mWindowMap.remove(win.mClient.asBinder());
        win.mToken.windows.remove(win);
        if (win.mToken.windows.isEmpty()) {
            mTokenMap.remove(win.mToken.token);
        }
        tmpRemoveWindowLocked(0, win);
        if (mCurrentFocus == win) {
            mCurrentFocus = null;
        }
    }

    int tmpRemoveWindowLocked(int interestingPos, WindowState win) {
        WindowList windows = win.mDisplayContent.getWindowList();
        int pos = windows.indexOf(win);
        if (pos >= 0) {
            windows.remove(pos);
            if (pos < interestingPos) {
                interestingPos--;
            }
        }
        return interestingPos;
    }

    /** Puts the window above every window of its type or a lower one, and renumbers the layers. */
    void reAddWindowToListInOrderLocked(WindowState win) {
        WindowList windows = win.mDisplayContent.getWindowList();
        int pos = windows.size();
        // Orders by the raw type value, where the platform's service orders by the layer its
        // policy gives each type, so stacking and layers can differ.
        while (pos > 0 && windows.get(pos - 1).mAttrs.type > win.mAttrs.type) {
            pos--;
        }
        windows.add(pos, win);
        for (int i = 0; i < windows.size(); i++) {
            windows.get(i).mLayer = (i + 1) * 5;
        }
    }

    /** Answers the host's IWindowManager call that the vendor's views make: the display's initial size. */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != GET_INITIAL_DISPLAY_SIZE) {
            return super.onTransact(code, data, reply, flags);
        }
        // Answers with the display's current real size, where the platform's service gives the
        // size recorded when the display was added; other codes reach Binder's default, which
        // handles none of IWindowManager's calls.
        data.enforceInterface(IWindowManager.Stub.DESCRIPTOR);
        Point size = new Point();
        Display display = mDisplayManager.getDisplay(data.readInt());
        if (display != null) {
            display.getRealSize(size);
        }
        reply.writeNoException();
        reply.writeInt(1);
        size.writeToParcel(reply, 0);
        return true;
    }

    boolean checkCallingPermission(String permission, String func) {
        return Binder.getCallingPid() == Process.myPid()
                || mContext.checkCallingPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void statusBarVisibilityChanged(int visibility) {
        synchronized (mWindowMap) {
            updateStatusBarVisibilityLocked(visibility);
        }
    }

    void updateStatusBarVisibilityLocked(int visibility) {
    }

    protected void handleDisplayAddedLocked(int displayId) {
        getDisplayContentLocked(displayId);
    }

    protected void handleDisplayRemovedLocked(int displayId) {
        mDisplayContents.delete(displayId);
    }

    @Override
    public void onDisplayAdded(int displayId) {
        synchronized (mWindowMap) {
            handleDisplayAddedLocked(displayId);
        }
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        synchronized (mWindowMap) {
            handleDisplayRemovedLocked(displayId);
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
    }
}
