/*
 * Robolectric tests of the long-press photo menu. They cover its two items, copying a photo to
 * Pictures/Girlpaper and handing it to a wallpaper chooser through MediaStore, and the storage
 * permission request with its rationale dialog. They also cover falling back to WallpaperManager
 * when no chooser resolves, and sharing through FileAssetProvider. Each test opens the gallery
 * with tasks run inline and the main looper idled, then drives the menu by long-pressing a cell
 * and clicking an item by index.
 */
package com.welrotro.girlywp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {
  private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  private final Application app = RuntimeEnvironment.getApplication();
  private Gallery203579 gallery;

  @Before
  public void openGallery() {
    // Tasks run inline, so the gallery's thumbnails have loaded before any cell is pressed.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    gallery = Robolectric.buildActivity(Gallery203579.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Long-presses a cell and returns the context menu that shows. */
  private AlertDialog longPress(int position) {
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
    // The cast expects a platform AlertDialog for the menu, whereas the rationale dialog is a
    // support AlertDialog.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private void choose(int position, int item) {
    // Item 0 is wallpaper and item 1 is share, in the order the first test checks. Idling runs
    // whatever the click posted.
    shadowOf(longPress(position)).clickOnItem(item);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static File saved(String name) {
    // Saved photos go under the public Pictures directory, in the Girlpaper folder.
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Girlpaper/" + name);
  }

  private byte[] photo(String name) throws IOException {
    try (InputStream in = app.getAssets().open("Gallery203579/gallery_0/" + name)) {
      return in.readAllBytes();
    }
  }

  @Test
  public void longPressOffersWallpaperAndShareForThatCell() {
    AlertDialog menu = longPress(2);

    assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
    ListAdapter items = menu.getListView().getAdapter();
    assertEquals(2, items.getCount());
    MenuItem wallpaper = (MenuItem) items.getItem(0);
    MenuItem share = (MenuItem) items.getItem(1);
    assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
    // Both items carry item id 2, so only the group id, 1 for wallpaper and 3 for share, tells
    // them apart.
    assertEquals(1, wallpaper.getGroupId());
    assertEquals(2, wallpaper.getItemId());
    assertEquals(gallery.getString(R.string.photo_context_menu_share), share.getTitle().toString());
    assertEquals(3, share.getGroupId());
    assertEquals(2, share.getItemId());
  }

  @Test
  public void wallpaperIsCopiedUnderANewNameAndOfferedThroughMediaStore() throws IOException {
    shadowOf(app).grantPermissions(WRITE);
    // Choosing wallpaper twice for p1.jpg keeps the first copy: the second lands as
    // wallpaper1.jpg. p2.png keeps its own extension and, with no wallpaper.png yet, takes the
    // bare name.
    choose(0, 0);
    choose(0, 0);
    choose(1, 0);

    assertArrayEquals(photo("p1.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
    assertArrayEquals(photo("p1.jpg"), Files.readAllBytes(saved("wallpaper1.jpg").toPath()));
    assertArrayEquals(photo("p2.png"), Files.readAllBytes(saved("wallpaper.png").toPath()));
    // the last chooser, for p2.png
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps an ATTACH_DATA intent whose data is a MediaStore URI. Its DATA column
    // gives back the saved file's path.
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    try (Cursor row = app.getContentResolver().query(attach.getData(),
        new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
      assertTrue(row.moveToFirst());
      assertEquals(saved("wallpaper.png").getAbsolutePath(), row.getString(0));
    }
  }

  @Test
  public void withoutPermissionItIsRequestedAndAGrantSetsTheWallpaper() {
    // Without the permission, the menu requests it with request code 2 and writes nothing yet.
    choose(0, 0);
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    assertFalse(saved("wallpaper.jpg").exists());

    shadowOf(app).grantPermissions(WRITE);
    // Delivering a grant for code 2 carries out the pending copy, so the file now exists.
    gallery.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
    assertTrue(saved("wallpaper.jpg").exists());
  }

  @Test
  public void afterARefusalTheRationaleAsksAgainOnOkOnly() {
    // With a rationale due, the menu shows an explanatory dialog instead of requesting at once.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
    choose(0, 0);
    ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Cancelling the rationale dialog requests nothing.
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    choose(0, 0);
    ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // OK requests the permission under the same code 2, but no file appears until a grant arrives.
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    assertFalse(saved("wallpaper.jpg").exists());
  }

  @Test
  public void withoutAChooserWallpaperManagerSetsItAndTheChangeIsToasted() {
    shadowOf(app).grantPermissions(WRITE);
    // With activity checking on, starting an intent that nothing resolves fails. The chooser
    // cannot open, and WallpaperManager receives the bitmap instead.
    shadowOf(app).checkActivities(true);
    choose(1, 0);

    assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    // The broadcast is sent by hand here, and the toast shows only once the app handles it on the
    // main looper.
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareSendsAUriThatTheProviderServes() throws IOException {
    // Share for the first cell, p1.jpg.
    choose(0, 1);

    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(gallery.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The stream URI is served by FileAssetProvider: getType guesses from the .jpg name, and
    // openInputStream returns the asset's exact bytes.
    assertEquals("image/jpeg", app.getContentResolver().getType(stream));
    try (InputStream in = app.getContentResolver().openInputStream(stream)) {
      assertArrayEquals(photo("p1.jpg"), in.readAllBytes());
    }
  }
}
