package android.app.wallpaper;

/**
 * Stand-in for a host class of a later SDK that android-all 35 lacks: Robolectric's wallpaper
 * shadow names it in its methods, so WallpaperManager cannot load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
