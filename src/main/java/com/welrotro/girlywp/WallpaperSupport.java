package com.welrotro.girlywp;

import android.os.Build;

/**
 * Tells whether the platform can set a wallpaper
 */
public final class WallpaperSupport {
  /**
   * True where the platform has no WallpaperManager (below API 5)
   */
  public static boolean isDisabled() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
  }
}
