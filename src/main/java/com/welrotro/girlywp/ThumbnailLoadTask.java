package com.welrotro.girlywp;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset's thumbnail off the main thread, caches it, and shows it on the view while
 * the view's tag still names the path.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
  private final ImageView view;
  private final String path;

  public ThumbnailLoadTask(ImageView view, String path) {
    this.view = view;
    this.path = path;
  }

  @Override
  protected BitmapDrawable doInBackground(Void... params) {
    try {
      InputStream is = view.getContext().getAssets().open(path);
      try {
        return new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(is));
      } finally {
        is.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  protected void onPostExecute(BitmapDrawable b) {
    if (b == null)
      return;
    ThumbnailCache.getInstance(view.getContext()).put(path, b);
    if (path.equals(view.getTag())) {
      view.setImageDrawable(b);
      view.setTag(null);
    }
  }
}
