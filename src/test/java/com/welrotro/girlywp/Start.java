/*
 * Runs the app without a device from a plain main method. main hands this class to JUnitCore so
 * the Robolectric runner builds the environment, then prints each failure's stack trace to
 * standard error and exits 1 on any failure, 0 otherwise. The single test finds the launcher
 * activity from the package manager's launch intent and starts it with that intent.
 */
package com.welrotro.girlywp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start, not a test: Robolectric stands in for the phone. It starts the launcher
 * activity that the manifest names, lets the thumbnails load, writes the window to
 * target/screen.png and prints the action bar's title and the number of grid cells.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(Start.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    // Inline tasks plus the idle below let every thumbnail land before the window is drawn.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Class<? extends AppCompatActivity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
    AppCompatActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    View window = activity.getWindow().getDecorView();
    // The decor view's size comes from layout during setup. A zero width or height would make
    // createBitmap throw.
    Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screen));
    // The target directory must already exist, or FileOutputStream throws. PNG is lossless, so the
    // quality argument of 100 has no effect.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("title: " + activity.getSupportActionBar().getTitle());
    System.out.println("cells: " + ((RecyclerView) activity.findViewById(R.id.recycler)).getChildCount());
  }
}
