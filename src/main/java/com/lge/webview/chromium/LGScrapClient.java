package com.lge.webview.chromium;

import android.graphics.Bitmap;

/**
 * What the scrap feature asks of the WebView: whether scrap is on, the page and a screenshot of
 * the selected paragraph.
 */
public interface LGScrapClient {
    boolean isWebScrapEnabled();

    String getTitle();

    String getUrl();

    Bitmap getParagraphScreenShot();
}
