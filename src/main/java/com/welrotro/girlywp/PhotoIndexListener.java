package com.welrotro.girlywp;

/**
 * Opens the detail screen of the photo at an index
 */
public interface PhotoIndexListener {
  void openPhotoContent(int photoIndex);
}
