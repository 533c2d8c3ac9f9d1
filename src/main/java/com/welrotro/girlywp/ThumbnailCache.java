package com.welrotro.girlywp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The process's thumbnails, by asset path
 */
public final class ThumbnailCache {
  private static ThumbnailCache instance;

  private final Map<String, BitmapDrawable> thumbnails = new HashMap<String, BitmapDrawable>();

  public static synchronized ThumbnailCache getInstance(Context context) {
    if (instance == null)
      instance = new ThumbnailCache();
    return instance;
  }

  /**
   * The cached thumbnail of the path, or null after starting the task that loads it
   */
  public BitmapDrawable get(String path, ThumbnailLoadTask task) {
    BitmapDrawable b = thumbnails.get(path);
    if (b == null)
      task.execute();
    return b;
  }

  void put(String path, BitmapDrawable thumbnail) {
    thumbnails.put(path, thumbnail);
  }
}
