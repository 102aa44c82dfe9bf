package android.app;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the vendor wallpaper service, which is not in the project: it answers
 * IWallpaperManagerEx on the "wallpaper" binder and keeps the wallpaper type it is given.
 * createManager does the vendor service registry's part: the manager a context hands out
 * for "wallpaper".
 */
public class VendorWallpaperService extends Binder implements IWallpaperManagerEx {
    private boolean mType;

    public boolean getWallpaperType() {
        return mType;
    }

    public void setWallpaperType(boolean type) {
        mType = type;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return IWallpaperManagerEx.Stub.onTransact(this, code, data, reply, flags)
                || super.onTransact(code, data, reply, flags);
    }

    public static WallpaperManager createManager(Context context) {
        return new WallpaperManagerEx(context, new Handler(context.getMainLooper()));
    }
}
