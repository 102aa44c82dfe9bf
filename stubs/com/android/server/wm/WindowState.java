package com.android.server.wm;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.IWindow;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the host's old window state (DESIGN.md list 2b): the window's attributes, frame,
 * visibility and system UI flags as the window manager last set them.
 */
public class WindowState {
    final WindowManagerService mService;
    final Session mSession;
    final IWindow mClient;
    final WindowToken mToken;
    final DisplayContent mDisplayContent;
    final WindowManager.LayoutParams mAttrs = new WindowManager.LayoutParams();
    final WindowStateAnimator mWinAnimator = new WindowStateAnimator();
    final Rect mFrame = new Rect();
    int mSeq;
    int mViewVisibility;
    int mSystemUiVisibility;
    int mLayer;
    /** The last system UI visibility sent to the client: seq, global, local, changed. */
    int[] mDispatchedSystemUiVisibility;

    WindowState(WindowManagerService service, Session session, IWindow client, WindowToken token,
            int seq, WindowManager.LayoutParams attrs, int viewVisibility, DisplayContent displayContent) {
        mService = service;
        mSession = session;
        mClient = client;
        mToken = token;
        mSeq = seq;
        mAttrs.copyFrom(attrs);
        mViewVisibility = viewVisibility;
        mSystemUiVisibility = attrs.systemUiVisibility | attrs.subtreeSystemUiVisibility;
        mDisplayContent = displayContent;
    }

    public boolean isVisibleLw() {
        return isWinVisibleLw() && mWinAnimator.mSurfaceShown;
    }

    public boolean isWinVisibleLw() {
        return mViewVisibility == View.VISIBLE;
    }

    public Rect getFrameLw() {
        return mFrame;
    }

    public RectF getShownFrameLw() {
        return new RectF(mFrame);
    }

    public int getSurfaceLayer() {
        return mLayer;
    }

    public boolean isFocused() {
        return mService.mCurrentFocus == this;
    }

    public String getOwningPackage() {
        return mAttrs.packageName;
    }

    /** Where the old host called the client's IWindow, which SDK 35 no longer offers for this. */
    void dispatchSystemUiVisibilityChanged(int seq, int globalVisibility, int localValue, int localChanges)
            throws android.os.RemoteException {
        mDispatchedSystemUiVisibility = new int[] {seq, globalVisibility, localValue, localChanges};
    }
}
