package com.lge.systemservice.core;

/** The clip tray service: shows and hides the tray and its cue, plays the copy animation and toasts. */
interface ICliptrayService {
    void doCopyAnimation();
    void showImageLimitReachedToast();
    void showCliptrayCopiedToast();
    void showDecodeErrorToast();
    int getVisibility();
    void cleanClipTrayItems();
    void hideCliptraycue();
    void hideCliptrayIfNeeded();
    boolean isAvailable();
    boolean isCliptraycueShowing();
    void setInputType(int type);
    void showCliptraycueClose();
    void showCliptraycue();
}
