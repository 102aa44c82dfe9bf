package com.android.server.wm;

/** Stand-in for the host's old window session of one client process (DESIGN.md list 2b). */
public class Session {
    final WindowManagerService mService;

    public Session(WindowManagerService service) {
        mService = service;
    }
}
