package com.android.server.wm;

/** Stand-in for the host's old window animator: whether the window's surface is shown (DESIGN.md list 2b). */
class WindowStateAnimator {
    boolean mSurfaceShown;
}
