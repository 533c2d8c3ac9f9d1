/*
 * Robolectric tests of the gallery screen: thumbnail loading and caching, cell spacing, late loads
 * kept off reused views, taps opening the detail screen, and the home button. Thumbnails are
 * checked by comparing the top-left pixel of the shown drawable with a fresh decode of the same
 * asset.
 */
package com.welrotro.girlywp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
  private static final String DIR = "Gallery203579/gallery_0/";

  @Before
  public void runTasksInline() {
    // Each task handed to the executor runs at once on the caller's thread, so its background
    // decode is done before execute returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  private static int colour(ImageView view) {
    // The cast fails if the view holds no BitmapDrawable, for instance when its load never
    // finished.
    return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
  }

  private static int colour(String path) throws IOException {
    try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
      return BitmapFactory.decodeStream(in).getPixel(0, 0);
    }
  }

  private static ImageView thumbnail(Gallery203579 gallery, int position) {
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    // The child index equals the adapter position only while the first cell is laid out at the
    // top.
    return recycler.getChildAt(position).findViewById(R.id.thumbnail);
  }

  @Test
  public void galleryOpensWithTitleAndEveryPhotosThumbnail() throws IOException {
    Gallery203579 gallery = Robolectric.buildActivity(Gallery203579.class).setup().get();
    // Idling runs the posted onPostExecute calls that put each thumbnail on its view.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("Girly Wallpapers", gallery.getSupportActionBar().getTitle().toString());
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    String[] files = gallery.getResources().getStringArray(R.array.Gallery203579_photo_index_files);
    assertEquals(files.length, recycler.getChildCount());
    for (int i = 0; i < files.length; i++) {
      // ThumbnailLoadTask clears the tag once it sets the matching drawable, so null means no load
      // is left pending for this cell.
      assertNull(thumbnail(gallery, i).getTag());
      assertEquals(colour(DIR + files[i]), colour(thumbnail(gallery, i)));
    }
    // 4dp of spacing at density 1, half on each side of a cell
    assertEquals(2, recycler.getLayoutManager().getLeftDecorationWidth(recycler.getChildAt(0)));
  }

  @Test
  public void cachedThumbnailsAppearAtOnce() {
    Robolectric.buildActivity(Gallery203579.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    // From here any task that reaches the executor fails the test, so the second gallery has to
    // take all three thumbnails from the process-wide ThumbnailCache that the first gallery
    // filled.
    ShadowPausedAsyncTask.overrideExecutor(task -> {
      throw new AssertionError("a cached thumbnail was loaded again");
    });

    Gallery203579 gallery = Robolectric.buildActivity(Gallery203579.class).setup().get();
    for (int i = 0; i < 3; i++) {
      assertNull(thumbnail(gallery, i).getTag());
      assertTrue(thumbnail(gallery, i).getDrawable() instanceof BitmapDrawable);
    }
  }

  @Test
  public void thumbnailStaysOffAViewRecycledForAnotherPath() {
    ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    // The tag already names p3.jpg, as it would after a cell is reused. The p1.jpg load is still
    // cached but must leave this view untouched.
    view.setTag(DIR + "p3.jpg");
    new ThumbnailLoadTask(view, DIR + "p1.jpg").execute();
    shadowOf(Looper.getMainLooper()).idle();

    assertNull(view.getDrawable());
    assertEquals(DIR + "p3.jpg", view.getTag());
  }

  @Test
  public void tapOpensTheDetailScreenOfThatPhoto() throws IOException {
    Gallery203579 gallery = Robolectric.buildActivity(Gallery203579.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();

    Intent intent = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery203579_Content.class.getName(), intent.getComponent().getClassName());
    // The second cell passes index 1, which the detail screen resolves through its photo_files
    // array to p2.png.
    assertEquals(1, intent.getIntExtra("index_position", -1));
    Gallery203579_Content content = Robolectric.buildActivity(Gallery203579_Content.class, intent).setup().get();
    ViewGroup root = content.findViewById(android.R.id.content);
    // The detail screen's ImageView is the only child of android.R.id.content because it is set
    // directly as the content view.
    assertEquals(colour(DIR + "p2.png"), colour((ImageView) root.getChildAt(0)));
  }

  @Test
  public void galleryHasNoUpArrowAndHomeFinishesIt() {
    Gallery203579 gallery = Robolectric.buildActivity(Gallery203579.class).setup().get();

    // The up flag is clear, yet the home item is still handled and finishes the screen.
    assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    assertTrue(gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    assertTrue(gallery.isFinishing());
  }
}
