// Stand-in for the host: Robolectric 4.18.1's wallpaper shadow names this Android 16 (SDK 36)
// class, which the SDK 35 android-all jar lacks, so it only has to exist.
package android.app.wallpaper;

/**
 * Has no members, unlike Android 16's class of this name.
 */
public class WallpaperDescription {
}
