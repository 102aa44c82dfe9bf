/*
 * Boots the framework services in Robolectric and checks WallpaperManagerEx's wallpaper type flag.
 * It is true only after a bitmap of the real screen size is set, and a smaller bitmap, a stream or
 * a resource each clear it.
 */
package android.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lge.example.SystemServerStart;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperManagerExTest {

    @Test
    public void recordsWhetherTheWallpaperIsScreenSized() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SystemServerStart.boot(context);
        WallpaperManagerEx wm = (WallpaperManagerEx) context.getSystemService(Context.WALLPAPER_SERVICE);
        // getRealMetrics gives the full display size, which the first bitmap must match for the
        // flag to be true.
        DisplayMetrics screen = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(screen);

        wm.setBitmap(Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888));
        assertTrue(wm.getWallpaperType());
        wm.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertFalse(wm.getWallpaperType());
        // The flag is set to true first, so the false that follows shows that setStream itself
        // cleared it; the same holds for setResource.
        wm.setWallpaperType(true);
        wm.setStream(new ByteArrayInputStream(new byte[0]));
        assertFalse(wm.getWallpaperType());
        wm.setWallpaperType(true);
        wm.setResource(android.R.drawable.btn_default);
        assertFalse(wm.getWallpaperType());
    }
}
