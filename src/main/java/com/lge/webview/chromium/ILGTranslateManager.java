package com.lge.webview.chromium;

/**
 * The WebView's translate feature: its bubble item, the translate mode, and translating the
 * selection.
 */
public interface ILGTranslateManager {
    ILGSelectActionPopupWindow.LGSelectActionItem getActionItem();

    boolean getTranslateMode();

    void setTranslateMode(boolean translateMode);

    void translateSelection();
}
