/*
 * Looks up the binder registered under the split-window service name and returns its in-process
 * policy object. A missing binder, a binder from another process (queryLocalInterface then gives
 * null) or an object of another type each give null.
 */
package com.lge.loader.splitwindow;

import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;

/** Finds the split-window policy that the split-window library registered; null without one. */
public final class SplitWindowCreatorHelper {
    private SplitWindowCreatorHelper() {
    }

    public static ISplitWindow.ISplitWindowPolicy getPolicyService() {
        IBinder binder = ServiceManager.getService(ISplitWindow.SERVICE_NAME);
        IInterface policy = binder == null ? null
                : binder.queryLocalInterface(ISplitWindow.ISplitWindowPolicy.DESCRIPTOR);
        return policy instanceof ISplitWindow.ISplitWindowPolicy ? (ISplitWindow.ISplitWindowPolicy) policy : null;
    }
}
