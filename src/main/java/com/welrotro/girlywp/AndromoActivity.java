package com.welrotro.girlywp;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view, then the action bar (shown when the
 * screen enables its toolbar, with up when a parent screen is reachable).
 */
public abstract class AndromoActivity extends AppCompatActivity {

  /**
   * Tells whether a screen can go up to a parent screen
   */
  public static class ParentHelper {
    /**
     * True when the activity's parent class names name a screen other than its own.
     */
    public boolean isReachable(AndromoActivity activity, String style) {
      for (String name : activity.getParentClassNamesArray()) {
        if (!name.equals(activity.getClass().getName()))
          return true;
      }
      return false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (isToolbarEnabled()) {
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
      } else {
        actionBar.hide();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Sets the title shown in the action bar
   */
  protected void setToolbarTitle(int titleRes) {
    setTitle(titleRes);
  }

  /**
   * Hook for an ad load that waits until the screen is up
   */
  public void onDelayedAdLoad() {
  }

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean isDetailActivity();

  protected abstract void setContentView();

  public abstract String[] getParentClassNamesArray();

  protected abstract boolean getHandleCustomWindowColor();

  protected abstract boolean isToolbarEnabled();

  protected abstract boolean isParentReachable();
}
