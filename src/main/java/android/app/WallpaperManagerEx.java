/*
 * Extends the wallpaper manager so that each bitmap, resource or stream set through it also
 * records a boolean wallpaper type on the extended service. The constructor captures the display
 * size in natural orientation. setBitmap records true only when the bitmap matches that size
 * exactly, while setResource and setStream always record false. The extended service is fetched
 * lazily and cached statically, and its remote failures are ignored.
 */
package android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperManagerEx extends WallpaperManager {
    private static final String TAG = WallpaperManagerEx.class.getSimpleName();
    private int mDisplayWidth;
    private int mDisplayHeight;
    private static IWallpaperManagerEx sService = null;

    WallpaperManagerEx(Context context, Handler handler) {
        super(IWallpaperManager.Stub.asInterface(ServiceManager.getService(Context.WALLPAPER_SERVICE)), context, handler);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getRealMetrics(metrics);
        // Rotations 1 and 3 are the quarter turns, where real metrics report width and height
        // swapped. Swapping back stores the unrotated size, so a 1080x1920 screen held sideways,
        // reporting 1920x1080, still stores 1080 by 1920.
        int rotation = display.getRotation();
        if (rotation == 1 || rotation == 3) {
            this.mDisplayWidth = metrics.heightPixels;
            this.mDisplayHeight = metrics.widthPixels;
        } else {
            this.mDisplayWidth = metrics.widthPixels;
            this.mDisplayHeight = metrics.heightPixels;
        }
    }

    /**
     * Caches the proxy in a static shared by all instances. A NullPointerException while
     * connecting is logged and not cached, so the next call tries again.
     */
    private static IWallpaperManagerEx getServiceEx() {
        if (sService != null) {
            return sService;
        }
        try {
            sService = IWallpaperManagerEx.Stub.asInterface(IWallpaperManager.Stub.asInterface(ServiceManager.getService(Context.WALLPAPER_SERVICE)));
            return sService;
        } catch (NullPointerException e) {
            Log.e(TAG, "WallpaperManagerEx is null.", e);
            return null;
        }
    }

    public boolean getWallpaperType() {
        // Stays false when the service is unavailable or the remote call fails.
        boolean ret = false;
        try {
            IWallpaperManagerEx service = getServiceEx();
            if (service != null) {
                ret = service.getWallpaperType();
            }
        } catch (RemoteException e) {
        }
        return ret;
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws IOException {
        // The wallpaper is set first, so if this throws IOException no type is recorded.
        super.setBitmap(bitmap);
        boolean isScreen = true;
        try {
            IWallpaperManagerEx service = getServiceEx();
            if (service != null) {
                // With 1080x1920 stored, a 1080x1920 bitmap records true, while 1080x2160 or a
                // rotated 1920x1080 records false.
                if(! ((this.mDisplayWidth == bitmap.getWidth()) && (mDisplayHeight == bitmap.getHeight())) ) {
                    isScreen = false;
                }
                service.setWallpaperType(isScreen);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public void setResource(int resourceId) throws IOException {
        super.setResource(resourceId);
        try {
            IWallpaperManagerEx service = getServiceEx();
            if (service != null) {
                service.setWallpaperType(false);
            }
        } catch (RemoteException e) {
        }
    }

    @Override
    public void setStream(InputStream data) throws IOException {
        super.setStream(data);
        try {
            IWallpaperManagerEx service = getServiceEx();
            if (service != null) {
                service.setWallpaperType(false);
            }
        } catch (RemoteException e) {
        }
    }

    public void setWallpaperType(boolean type) {
        try {
            IWallpaperManagerEx service = getServiceEx();
            if (service != null) {
                service.setWallpaperType(type);
            }
        } catch (RemoteException e) {
        }
    }
}
