package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class, for the host only: Robolectric 4.18.1's
 * ShadowWallpaperManager names it in its methods, so WallpaperManager fails to load on SDK 35
 * unless the class can be found. Nothing calls it.
 */
public final class WallpaperDescription {
}
