/*
 * Reads a photo index from the launching intent, finds that file name in the photo_files string
 * array, and decodes the matching asset into an ImageView that fills the whole content view.
 */
package com.welrotro.girlywp;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Detail screen: shows the photo at the extra "index_position"
 */
public class Gallery203579_Content extends AppCompatActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ImageView photo = new ImageView(this);
    setContentView(photo);
    // A missing extra falls back to 0, the first photo. An index past the array's end throws.
    int index = getIntent().getIntExtra("index_position", 0);
    String file = getResources().getStringArray(R.array.Gallery203579_photo_files)[index];
    try {
      InputStream is = getAssets().open("Gallery203579/gallery_0/" + file);
      try {
        photo.setImageBitmap(BitmapFactory.decodeStream(is));
      } finally {
        // Closing in finally releases the asset stream even when decoding fails.
        is.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
