// Stand-in for the ad service, which can't be had here: it serves no ad and hides the ad area.
package com.welrotro.girlywp;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdHelper {
  public static void loadAd(Activity activity, LinearLayout adLayout) {
    if (adLayout != null)
      adLayout.setVisibility(View.GONE);
  }
}
