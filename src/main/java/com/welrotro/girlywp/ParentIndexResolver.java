package com.welrotro.girlywp;

import java.util.Arrays;

/**
 * Finds the position of a screen among its parent class names
 */
public final class ParentIndexResolver {
  /**
   * The caller's own class's position in its parent class names, -1 when absent
   */
  public static int resolve(AndromoActivity activity) {
    return Arrays.asList(activity.getParentClassNamesArray()).indexOf(activity.getClass().getName());
  }
}
