package android.app.wallpaper;

/**
 * Host part: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in its method
 * signatures, and android-all 15 lacks it; without it WallpaperManager cannot load in tests.
 */
public final class WallpaperDescription {
}
