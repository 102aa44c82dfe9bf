package com.lge.webview.chromium;

/**
 * What the translate feature asks of the WebView: the selected text, and closing the selection.
 */
public interface LGTranslateClient {
    void selectionDone();

    String getSelection();
}
