package com.brivitor.idiom;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The app's own start-up, with the INTERNET permission granted first, as Android does at install
 * and Robolectric does not. Robolectric uses this class in place of IdiomApplication
 * (robolectric.properties).
 */
public class TestIdiomApplication extends IdiomApplication {
  @Override
  public void onCreate() {
    shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
    super.onCreate();
  }
}
