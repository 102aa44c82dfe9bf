package com.android.server.wm;

import android.view.Display;

/** Stand-in for the host's old display content: a display and its windows (DESIGN.md list 2b). */
class DisplayContent {
    private final Display mDisplay;
    private final WindowList mWindows = new WindowList();

    DisplayContent(Display display) {
        mDisplay = display;
    }

    int getDisplayId() {
        return mDisplay.getDisplayId();
    }

    WindowList getWindowList() {
        return mWindows;
    }
}
