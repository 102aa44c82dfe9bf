package com.lge.loader.splitwindow;

import android.os.RemoteException;

/** The split-window library's faces that the framework loads. */
public interface ISplitWindow {
    /** Name under which the split-window library registers its policy binder. */
    String SERVICE_NAME = "splitwindow";

    /** Whether the screen is split between two windows. */
    interface ISplitWindowPolicy {
        String DESCRIPTOR = "com.lge.loader.splitwindow.ISplitWindow.ISplitWindowPolicy";

        boolean isSplitMode() throws RemoteException;
    }
}
