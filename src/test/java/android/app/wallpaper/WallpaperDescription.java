package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * methods, so WallpaperManager cannot load on the SDK 35 sandbox without it. Nothing calls it.
 */
public final class WallpaperDescription {
}
