package com.android.server;

/**
 * The vendor part of the status bar service: the bar backgrounds that the focused app asks for.
 * It shares the "statusbar" binder with the host's IStatusBarService, so its code starts at 10000.
 */
interface IStatusBarServiceEx {
    void setSystemUiBackground(String packageName, int statusBarRes, int navigationBarRes) = 10000;
}
