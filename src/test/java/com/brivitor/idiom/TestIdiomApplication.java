/*
 * Prepares every Robolectric test application before IdiomApplication's own start-up runs: it
 * grants permissions, starts the image provider and resets Segment's static state through
 * reflection.
 */
package com.brivitor.idiom;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.segment.analytics.Analytics;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The app's own start-up, after what Android does first and Robolectric does not: the INTERNET
 * permission granted and Picasso's provider started. Robolectric uses this class in place of
 * IdiomApplication (robolectric.properties).
 */
public class TestIdiomApplication extends IdiomApplication {
  @Override
  public void onCreate() {
    // The permission and the provider are set up before super.onCreate, so the app's start-up
    // finds them in place.
    shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
    Robolectric.setupContentProvider(PicassoProvider.class);
    // Robolectric starts a new application for each test but keeps library statics; forgetting
    // Segment's singleton lets the start-up build it anew, as in a new process.
    try {
      // The fields are looked up by name. If one is not found, getDeclaredField throws, and the
      // catch turns that into an IllegalStateException that stops the application from starting.
      Field singleton = Analytics.class.getDeclaredField("singleton");
      singleton.setAccessible(true);
      singleton.set(null, null);
      // Clearing this list as well as nulling singleton leaves no Analytics client from an earlier
      // test for the start-up to meet.
      Field instances = Analytics.class.getDeclaredField("INSTANCES");
      instances.setAccessible(true);
      ((List<?>) instances.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    // Called last, so the app's start-up runs only after the reset.
    super.onCreate();
  }
}
