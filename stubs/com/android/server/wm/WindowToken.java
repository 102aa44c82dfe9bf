package com.android.server.wm;

import android.os.IBinder;

/** Stand-in for the host's old window token: the windows added under one token (DESIGN.md list 2b). */
class WindowToken {
    final IBinder token;
    final WindowList windows = new WindowList();

    WindowToken(IBinder token) {
        this.token = token;
    }
}
