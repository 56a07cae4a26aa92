package com.brivitor.idiom;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's own start-up, with the INTERNET permission granted first, as Android does at install
 * and Robolectric does not. Robolectric uses this class in place of IdiomApplication
 * (robolectric.properties).
 */
public class TestIdiomApplication extends IdiomApplication {
  @Override
  public void onCreate() {
    shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
    // Robolectric starts a new application for each test but keeps library statics; forgetting
    // Segment's singleton lets the start-up build it anew, as in a new process.
    try {
      Field singleton = Analytics.class.getDeclaredField("singleton");
      singleton.setAccessible(true);
      singleton.set(null, null);
      Field instances = Analytics.class.getDeclaredField("INSTANCES");
      instances.setAccessible(true);
      ((List<?>) instances.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    super.onCreate();
  }
}
