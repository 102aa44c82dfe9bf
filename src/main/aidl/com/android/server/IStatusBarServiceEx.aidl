package com.android.server;

/** The vendor part of the status bar service: the bar backgrounds that the focused app asks for. */
interface IStatusBarServiceEx {
    void setSystemUiBackground(String packageName, int statusBarRes, int navigationBarRes);
}
