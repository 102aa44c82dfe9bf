/*
 * Stand-in for the host's status bar service ("statusbar"), vendor part: keeps the bar
 * backgrounds it is told. Asked for the host's own IStatusBarService, it hands on the binder it
 * replaces under that name.
 */
package com.lge.stubs;

import android.os.IBinder;
import android.os.IInterface;

import com.android.server.IStatusBarServiceEx;

public class StatusBarServiceExStandIn extends IStatusBarServiceEx.Stub {
    private final IBinder mHostStatusBar;
    public String mPackageName;
    public int mStatusBarRes;
    public int mNavigationBarRes;

    public StatusBarServiceExStandIn(IBinder hostStatusBar) {
        mHostStatusBar = hostStatusBar;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        IInterface own = super.queryLocalInterface(descriptor);
        return own != null || mHostStatusBar == null ? own : mHostStatusBar.queryLocalInterface(descriptor);
    }

    @Override
    public void setSystemUiBackground(String packageName, int statusBarRes, int navigationBarRes) {
        mPackageName = packageName;
        mStatusBarRes = statusBarRes;
        mNavigationBarRes = navigationBarRes;
    }
}
