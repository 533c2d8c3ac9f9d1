/*
 * Shows a grid of photo thumbnails drawn from the app's assets, and lets the user open a photo,
 * set it as wallpaper or share it. The adapter reads thumbnail names from one string array, while
 * wallpaper and share actions map the same adapter position to a full asset path through a second
 * array. A long press builds a context menu whose item id is the position. Wallpaper requests
 * first obtain storage permission, carrying the position in pendingItemId across the permission
 * callback. The photo is then either copied to a public Pictures folder and offered through a "Set
 * as" chooser, or streamed straight to WallpaperManager. A receiver registered in onCreate and
 * released in onDestroy shows a success toast only for changes this activity marked as pending.
 */
package com.welrotro.girlywp;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own PhotoIndexListener, so taps on the adapter's view holders come back here as
 * openPhotoContent calls with the tapped position.
 */
public class Gallery203579 extends AndromoActivity implements PhotoIndexListener {
  /**
   * Static, so the static nested PhotoViewHolder can read both flags to decide whether to attach a
   * context menu and which items to add. wallpaperEnabled is computed once, when the class loads.
   */
  private static boolean          wallpaperEnabled              = !WallpaperSupport.isDisabled();
  private static boolean          shareEnabled                  = true;

  private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();

  /**
   * One instance is kept so that the same object registered in onCreate can be passed to
   * unregisterReceiver in onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
  protected RecyclerView          recyclerView;
  protected RecyclerView.LayoutManager
                                  layoutManager;
  /**
   * Resolved by name with Class.forName in openPhotoContent. If no class of that name exists, a
   * tap does nothing.
   */
  private static final String     CONTENT_PACKAGENAME = "com.welrotro.girlywp";
  private static final String     CONTENT_CLASSNAME = CONTENT_PACKAGENAME+".Gallery203579_Content";

  /**
   * This is the adapter used to provide the photo thumbnails
   */
  PhotoAdapter adapter;
  private static final String FILE_PROVIDER_SCHEME          = "content";
  private static final String FILE_PROVIDER_AUTHORITY       = CONTENT_PACKAGENAME + ".provider.FileAssetProvider";

  /**
   * Activity index this activity is under
   */
  int parentIndex = -1;

  /**
   * Request code of the pending permission request
   */
  int pendingRequestCode;
  
  /**
   * Adapter position picked from the context menu, kept so onRequestPermissionsResult can set the
   * same photo once permission arrives.
   */
  private int pendingItemId;
  
  private int selectedIndex = -1;
  
  private Uri buildWallpaperUri(int photoIndex, boolean forWallpaper) {
    Uri r = null, galleryItem = null;
    
    String srcFile = getPhotoPath(photoIndex);
    if (srcFile != "") {
      galleryItem = Uri.parse(srcFile);
      if (galleryItem != null) {
        String name, ext;
        String lastSegment = galleryItem.getLastPathSegment();
        // ext keeps the dot, so "beach.png" gives ".png".
        int extIdx = lastSegment.lastIndexOf(".");
        ext = lastSegment.substring(extIdx);
        if (forWallpaper) {
          if (lastSegment != null && !"".equals(lastSegment)) {
            name = "wallpaper";
            extIdx = lastSegment.lastIndexOf(".");
            ext = lastSegment.substring(extIdx);
          } else {
            name = "wallpaper";
            ext = ".jpg";
          }
        } else {
          if (lastSegment != null && !"".equals(lastSegment)) {
            name = lastSegment;
          } else {
            name = "image";
            ext = ".jpg";
          }
        }
        
        // Before FROYO there is no public-directory API, so the same Pictures/Girlpaper path is
        // built by hand under external storage.
        File saveDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          saveDir = new File(Environment
            .getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES),
                File.separator + "Girlpaper");
        else
          saveDir = new File(Environment
              .getExternalStorageDirectory()
              + File.separator + "Pictures"
              + File.separator + "Girlpaper");
        // Creates the folder tree on first use so the FileOutputStream in copyAssetToFile can open
        // the target file.
        if (!saveDir.exists())
          saveDir.mkdirs();
        String destFile = saveDir.getAbsolutePath();
        if (destFile != null) {
          destFile = uniqueFilePath(destFile, name, ext);
        }
        if (destFile != null) {
          r = Uri.parse(destFile);
        }
        File wallpaperFile = null;
        if (r != null) {
          wallpaperFile = new File(r.getPath());
        }
        if (wallpaperFile != null) {
          try {
            // openFd needs the asset to be stored uncompressed in the package. Otherwise it throws
            // an IOException, which lands in the catch below.
            AssetFileDescriptor descriptor = getResources()
                    .getAssets().openFd(srcFile);
            copyAssetToFile(descriptor,
                wallpaperFile);
            // Lets MediaStore index the copy. findMediaUri queries by this same absolute path and
            // inserts a row itself if the scan has not run yet.
            Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, r);
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written copy. The Uri is still returned, and findMediaUri then sees
            // no file and returns null, so the chooser step is skipped.
            wallpaperFile.delete();
          }
        }
      }
    }
    return r;
  }

  /**
   * Set while a wallpaper change started here is pending
   */
  private boolean wallpaperPending = false;
  
  /**
   * Wallpaper changed receiver. Used to determine when wallpaper changed OK.
   */
  final class WallpaperChangedReceiver extends BroadcastReceiver {
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      // The flag is true only while a WallpaperManager.setStream call from this activity is
      // pending. Changes made through the chooser or by other apps produce no toast, and clearing
      // the flag keeps a later change from toasting again.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully,
            Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
  /**
   * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
   * returns the first match. If there is no row and the file exists, it inserts one named after the
   * file and then sets its DATA, which MediaStore refuses on insert. It returns null when the file
   * does not exist.
   */
  private static Uri findMediaUri(Context context, File file) {
    String path = file.getAbsolutePath();
    String where = MediaStore.Images.Media.DATA + "=? ";
    String[] choice = new String[] { path };
    Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Images.Media._ID }, where,
        choice, null);
    // Uses the first matching row's _ID. For example, id 42 yields EXTERNAL_CONTENT_URI with "42"
    // appended.
    if (cursor != null && cursor.moveToFirst()) {
      int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      int id = cursor.getInt(idIndex);
      cursor.close();
      return Uri.withAppendedPath(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          String.valueOf(id));
    } else {
      // The cursor is closed on both branches before any return.
      if (cursor != null)
        cursor.close();
      if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        Uri uri = context.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values);
        // The same ContentValues, now also holding DATA, are applied to the newly inserted row.
        values.put(MediaStore.Images.Media.DATA, path);
        context.getContentResolver().update(uri, values, null, null);
        return uri;
      } else {
        return null;
      }
    }
  }
  private final static String uniqueFilePath(String basePath, String baseFileName, String fileExt) {
    File newFile;
    int index = 0;
    String fullName = baseFileName + fileExt;
    newFile = new File (basePath, fullName);
    while (newFile.exists()) {
      index++;
      fullName = baseFileName + index + fileExt;
      newFile = new File (basePath, fullName);
    }
    return "file://" + basePath + File.separator + fullName;
  }
    
  /**
   * Streams the asset into outFile in 8192-byte chunks. Any IOException is printed and rethrown to
   * the caller, which deletes the file. The finally block closes both streams again, which has no
   * effect on streams already closed.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException {
    final int COPY_BUFFER_SIZE = 8192;
    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    try {
      byte[] buffer = new byte[COPY_BUFFER_SIZE];

      in = new BufferedInputStream(afd.createInputStream());
      out = new BufferedOutputStream(
          new FileOutputStream(outFile));
      // read returns -1 at end of stream and may fill less than the whole buffer, so only len
      // bytes are written each pass.
      for (int len; (len = in.read(buffer)) != -1;) {
        out.write(buffer, 0, len);
      }
      in.close();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  } 
  
  /**
   * Get content asset path for given file index
   * 
   * @param photoIndex
   * @return
   */
  private final String getPhotoPath(int photoIndex) {
    // Maps an adapter position to "Gallery203579/gallery_0/<name>" using
    // R.array.Gallery203579_photo_files, or returns "" for an empty entry. Positions come from the
    // adapter, which counts R.array.Gallery203579_photo_index_files, so the two arrays must line
    // up entry for entry. An index past the end throws ArrayIndexOutOfBoundsException.
    String r = "";
    
    String[] photoArray = getResources().getStringArray(
        R.array.Gallery203579_photo_files);
    if (photoArray[photoIndex] != "") {
      r = "Gallery203579/gallery_0/" + photoArray[photoIndex];
    }
    return r;
  }
  
  /**
   * Set wallpaper based on content asset index
   * 
   * @param photoIndex
   */
  private final void setWallpaper(int photoIndex) {
    // When wallpaperEnabled is false, the wallpaper action does nothing. From GINGERBREAD on, or
    // when WallpaperHelper forces it, the chooser path is used. Otherwise the asset stream goes
    // straight to WallpaperManager.
    if (!wallpaperEnabled)
      return;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.forceChooser()) {
      this.setWallpaperWithChooser(photoIndex);
    } else {
      // Use standard wallpaper manager
      String srcPath = getPhotoPath(photoIndex);
      if (srcPath != "") {
        try {
          // Set before setStream so that the WALLPAPER_CHANGED receiver, which may fire as soon as
          // the wallpaper changes, sees it. It is cleared again on failure.
          wallpaperPending = true;
          InputStream is = getResources().getAssets().open(srcPath);
          try {
            WallpaperManager.getInstance(this).setStream(is);
          } finally {
            is.close();
          }
          getActivityTitleForAnalytics();
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper,
              Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Copies the asset to public storage, gets its MediaStore content Uri and offers it to apps that
   * accept ACTION_ATTACH_DATA, the "Set as" action, through a chooser. If no app can take it, it
   * runs WallpaperHelper's fallback when one exists, and otherwise streams the asset to
   * WallpaperManager as setWallpaper does.
   */
  private final void setWallpaperWithChooser(int photoIndex) {
    if (!wallpaperEnabled)
      return;
    String srcPath = getPhotoPath(photoIndex);
    if (srcPath != "") {
      // The guard above returned when wallpaperEnabled was false, so it is true here, and the copy
      // is named wallpaper<N>.<ext>.
      Uri photoUri = buildWallpaperUri(photoIndex, wallpaperEnabled);
      Uri mediaUri = findMediaUri(this, new File(photoUri.getPath()));
      // A null result means the copied file does not exist, and then nothing is launched.
      if (mediaUri != null) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(mediaUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The receiving app gets a content Uri owned by MediaStore, so the grant flags allow it to
        // open that Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent,
            getString(R.string.set_as_chooser_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try {
          startActivity(chooser);
          return;
        } catch(ActivityNotFoundException e2) {
          if (WallpaperHelper.hasFallback())
            WallpaperHelper.runFallback(this);
          else {
            try {
              if (srcPath != "") {
                try {
                  wallpaperPending = true;
                  InputStream is = getResources().getAssets().open(srcPath);
                  try {
                    WallpaperManager.getInstance(this).setStream(is);
                  } finally {
                    is.close();
                  }
                  getActivityTitleForAnalytics();
                } catch (IOException e) {
                  wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper,
                      Toast.LENGTH_LONG).show();
                }
              }
            } catch (NullPointerException e) {
            }
          }
        }
      }
    }
    
  }
  /**
   * Open a photo content detail for photo index
   * 
   * @param photoIndex
   */
  @Override
  public final void openPhotoContent(int photoIndex) {
    // Opens the detail activity with the position in the "index_position" extra. CLEAR_TOP reuses
    // an existing instance of that activity already in the task rather than stacking another one.
    try {
      Class<?> clazz = Class.forName(CONTENT_CLASSNAME);
      Intent intent = new Intent(this, clazz);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", photoIndex);
      ActivityLauncher.start(this, intent);
    } catch (ClassNotFoundException e) {
      return;
    }
  }
  /**
   * Cell layout mode: 0 list, 1 grid
   */
  private int layoutMode = 1;
  

  /**
   * Adapter for the photo grid
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {

    Resources resources;
    String[] photoFiles;
    private final LayoutInflater inflater;
    /**
     * Thumbnail names come from this array, and its length sets the item count.
     */
    int photoArrayRes = R.array.Gallery203579_photo_index_files;
    /**
     * Side length in pixels of each square thumbnail, computed in the activity's onCreate.
     */
    private int columnWidth;
    private PhotoIndexListener listener;
    private ThumbnailCache thumbnailCache = null;
    /**
     * User our own holder class to contain the image view
     */
    public static final class PhotoViewHolder extends
      RecyclerView.ViewHolder implements
      View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;
      private PhotoIndexListener clickListener;
      
      /**
       * Sizes the thumbnail to a columnWidth-by-columnWidth square. The context menu listener is
       * attached only if at least one menu action is enabled, so with both off a long press shows
       * no menu.
       */
      public PhotoViewHolder(View itemView, int columnWidth, PhotoIndexListener listener) {
        super(itemView);
        this.clickListener = listener;
        itemView.setOnClickListener(this);
        if (wallpaperEnabled || shareEnabled)
          itemView.setOnCreateContextMenuListener(this);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null)
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
      }
      
      /* (non-Javadoc)
       * @see android.view.View.OnClickListener#onClick(android.view.View)
       */
      @Override
      public final void onClick(View v) {
        // User selected one of the entries. Handle them
        if (clickListener != null) {
          // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, while the item is
          // changing.
          int position = this.getAdapterPosition();
          clickListener.openPhotoContent(position);
        }
      }
      
      /* (non-Javadoc)
       * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
       */
      @Override
      public final void onCreateContextMenu(ContextMenu menu, View v,
              ContextMenu.ContextMenuInfo menuInfo) {
          // The position becomes the menu item id. Group 1 (wallpaper) and group 3 (share) are the
          // values onContextItemSelected switches on.
          int position = this.getAdapterPosition();
          menu.setHeaderTitle(R.string.photo_context_menu_title);
          if (wallpaperEnabled)
              menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
          if (shareEnabled)
              menu.add(3, position, 0, R.string.photo_context_menu_share);
      }
    }
    /**
     * Loads the thumbnail name array once. Later changes to that resource are not seen by this
     * adapter.
     */
    public PhotoAdapter(Context context, int columnWidth, PhotoIndexListener listener) {
      super();
      this.inflater = LayoutInflater.from(context);
      thumbnailCache = ThumbnailCache.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoArrayRes);
      this.columnWidth = columnWidth;
      this.listener = listener;
    }
    /* (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }
    /* (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Sets the path as the view's tag before the cache lookup. On a hit, the drawable is applied
      // at once and the tag is cleared. On a miss, get returns null, and the view keeps its tag
      // and current drawable, with the ThumbnailLoadTask passed to the cache.
      PhotoViewHolder pvh = (PhotoViewHolder) holder;
      String photoPath;
      if (pvh != null && pvh.thumbnail != null) {
        photoPath = "Gallery203579/gallery_0/" + photoFiles[position];
        ThumbnailLoadTask task =
            new ThumbnailLoadTask(pvh.thumbnail,
                photoPath);
        pvh.thumbnail.setTag(photoPath);
        BitmapDrawable b = thumbnailCache.get(photoPath, task);
        if (b != null) {
          pvh.thumbnail.setImageDrawable(b);
          pvh.thumbnail.setTag(null);
        }
      }
    }
    /* (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout params but not attached, since RecyclerView adds the
        // view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.index_grid_entry, viewGroup, false);
        return new PhotoViewHolder(v, columnWidth, listener);
    }
  }
  
  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onCreateOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Both are set in onCreate. columnWidth is then passed to the adapter for square cells.
   */
  private int columnCount      = 0;
  private int columnWidth      = 0;

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IntentFilter intentFilter = new IntentFilter(
        Intent.ACTION_WALLPAPER_CHANGED);
    // Registered before anything else in onCreate and paired with unregisterReceiver in onDestroy.
    registerReceiver(wallpaperReceiver, intentFilter);
    
    // Make sure we have parent Index set
    if (parentIndex == -1) {
      // Resolved only while still at its -1 default.
      parentIndex = ParentIndexResolver.resolve(this);
    }
    
    setToolbarTitle(R.string.Gallery203579_activity_title);
    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null) {
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Starts from a third of the shorter screen side, then rounds the column count up. At
        // 1080x1920: min(360,640)=360, 1080/360=3, with no remainder, so 3 columns of 360. At
        // 1920x1080: 360 again, 1920/360=5 but 5<5.33, so 6 columns.
        columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
        columnCount = (display.getWidth() / columnWidth);
        if (columnCount < (double)display.getWidth() / columnWidth)
            columnCount++;
        // Width is recomputed so the columns span the full screen width, for example 1920/6=320
        // pixels.
        columnWidth = display.getWidth() / columnCount;
        recyclerView.setHasFixedSize(true);
        // layoutMode is 1 by default, which selects the grid. Any other value gives a
        // single-column list.
        switch (layoutMode) {
          case 0:
              layoutManager = new LinearLayoutManager(this);
              break;
          case 1:
              layoutManager = new GridLayoutManager(this, columnCount);
              break;
          default:
              layoutManager = new LinearLayoutManager(this);
              break;
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter(this, columnWidth, this);
        if (layoutMode == 1) {
            // The spacing decoration is added only in grid mode.
            recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
        }
        recyclerView.setAdapter(adapter);
    }
    // Also called again from onDelayedAdLoad.
    AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onContextItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id is the adapter position stored when the menu was built. -1 is
    // RecyclerView.NO_POSITION and goes to super.
    int position = item.getItemId();
    if (position != -1) {
      switch (item.getGroupId()) {
      case 1:
        if (!wallpaperEnabled)
          return true;
        // Request code 2 is the value onRequestPermissionsResult checks before setting
        // pendingItemId's wallpaper.
        pendingRequestCode = 2;
        pendingItemId = position;
        // The permission is checked because buildWallpaperUri writes into the public Pictures
        // folder.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
          // True when the user has denied the permission before. The dialog's OK button repeats
          // the request, and Cancel leaves the wallpaper unchanged.
          if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final String message = getString(
                    R.string.file_save_permission_request);
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // And try again, supposedly with permission granted
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Kick off new permission request
                        ActivityCompat.requestPermissions(
                                Gallery203579.this,
                                new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                pendingRequestCode);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    }
                }
            };

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener);

            dialogBuilder.create().show();
          } else {
            // Kick off new permission request
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    pendingRequestCode);
          }
        } else {
          // With permission already held, the wallpaper is set right away, without a callback.
          setWallpaper(pendingItemId);
        }
        return true;
      // Group 2 is consumed without any action.
      case 2:
        return true;
      // The placement of the default label does not matter, so group 3 still reaches its own case
      // below.
      default:
        return super.onContextItemSelected(item);
      case 3:
        if (!shareEnabled)
          return true;
        Intent sendIntent = null;
        if (shareEnabled) {
          sendIntent = new Intent(Intent.ACTION_SEND);
          // The type is image/jpeg whatever the asset's actual format.
          sendIntent.setType("image/jpeg");
          String path = getPhotoPath(position);
          if (path != "") {
            // Points at the asset path through the app's file provider authority, not at a copied
            // file.
            String uri = FILE_PROVIDER_SCHEME + "://"
                + FILE_PROVIDER_AUTHORITY + "/" + path;
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
          } else
            sendIntent = null;
        }
        // sendIntent is null only when the asset path is empty, and then nothing is started.
        if (sendIntent != null)
          startActivity(sendIntent);
        return true;
      }
    }
    // Reached when the position is -1.
    return super.onContextItemSelected(item);
  }
  
  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onDelayedAdLoad()
   */
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    // Loads the ad again once the base class signals a delayed load.
    AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onStart()
   */
  @Override
  public void onStart() {
    super.onStart();
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onResume()
   */
  @Override
  public void onResume() {
    super.onResume();
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onPause()
   */
  @Override
  public void onPause() {
    super.onPause();
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onStop()
   */
  @Override
  public void onStop() {
    super.onStop();
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onDestroy()
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregisters the receiver registered in onCreate. Without that registration,
    // unregisterReceiver throws IllegalArgumentException.
    unregisterReceiver(wallpaperReceiver);
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#onBackPressed()
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#getActivityTitleForAnalytics()
   */
  @Override
  protected String getActivityTitleForAnalytics() {
    // The same string resource is used for the toolbar title in onCreate.
    return getString(R.string.Gallery203579_activity_title);
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#getActivityTypeForAnalytics()
   */
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#isDetailActivity()
   */
  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#setContentView()
   */
  @Override
  protected void setContentView() {
    // The layout is expected to hold R.id.recycler and R.id.contentAdLayout. onCreate skips all
    // grid setup when the recycler is absent.
    setContentView(R.layout.photo_index_main);
  }
  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#getParentClassNamesArray()
   */
  @Override
  public String[] getParentClassNamesArray() {
    // Class names of possible parent activities, read from R.array.activity_000_classes.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#getHandleCustomWindowColor()
   */
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#isToolbarEnabled()
   */
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /* (non-Javadoc)
   * @see com.welrotro.girlywp.AndromoActivity#isParentReachable()
   */
  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared static helper, passing the "material" key.
    return parentHelper.isReachable(this, "material");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
          int[] grantResults) {
      // Case 2 matches the pendingRequestCode set in onContextItemSelected. Other codes go to the
      // base class.
      switch (requestCode) {
      case 2: {
          // If request is cancelled, the result arrays are empty.
          if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              // Uses the position saved before the request, since the callback carries no item
              // data.
              setWallpaper(pendingItemId);
          }
          return;
      }

      default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
  }


}
