package com.lge.webview.chromium;

/**
 * The WebView's scrap feature: its bubble item, and scrapping the selection.
 */
public interface ILGScrapManager {
    ILGSelectActionPopupWindow.LGSelectActionItem getActionItem();

    void scrapSelection();
}
