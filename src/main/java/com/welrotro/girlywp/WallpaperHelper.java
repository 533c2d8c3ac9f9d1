package com.welrotro.girlywp;

import android.app.Activity;
import android.content.Intent;

/**
 * How the wallpaper is set: through the chooser where the platform has one, with no fallback
 * setter of the app's own.
 */
public final class WallpaperHelper {
  public static boolean forceChooser() {
    return false;
  }

  public static boolean hasFallback() {
    return false;
  }

  /**
   * Opens the system's wallpaper picker
   */
  public static void runFallback(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }
}
