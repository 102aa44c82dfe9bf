package com.lge.systemservice.core;

/** The clip tray service that CliptrayManager talks to. */
interface ICliptrayService {
    void doCopyAnimation();
    void showImageLimitReachedToast();
    void showCliptrayCopiedToast();
    void showDecodeErrorToast();
    void cleanClipTrayItems();
    int getVisibility();
    void hideCliptraycue();
    void hideCliptrayIfNeeded();
    boolean isAvailable();
    boolean isCliptraycueShowing();
    void setInputType(int type);
    void showCliptraycue();
    void showCliptraycueClose();
}
