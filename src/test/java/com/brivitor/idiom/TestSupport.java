/*
 * Blocking helpers the tests use to wait for the app's background work. offMain runs a task on a
 * new thread and waits for its result. idleUntil polls a condition while draining the main looper.
 * assertTracked joins an analytics flush with a wait on the backend's received events.
 */
package com.brivitor.idiom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.segment.analytics.Analytics;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Waits for work that the app hands to other threads, as a device would. */
public class TestSupport {
  /** Room refuses queries on the main thread, where Robolectric runs the test. */
  public static <T> T offMain(Callable<T> work) throws Exception {
    // get() blocks the caller and rethrows any failure in the work wrapped in ExecutionException.
    return Executors.newSingleThreadExecutor().submit(work).get();
  }

  /** Uploads the analytics events and waits until the backend stand-in has received this one. */
  public static void assertTracked(String event) throws InterruptedException {
    Analytics.with(RuntimeEnvironment.getApplication()).flush();
    // Reads Backend.instance, so Backend.start must already have run in the calling test.
    idleUntil(() -> Backend.instance.tracked.contains(event));
  }

  /** Runs the main looper until the condition holds (for callbacks from the network or a pool). */
  public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
    // The deadline is ten seconds from the call. The condition is checked before each idle, so one
    // that already holds returns without idling.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out waiting");
      }
      shadowOf(Looper.getMainLooper()).idle();
      // The 10 ms sleep leaves time for background threads between idle rounds.
      Thread.sleep(10);
    }
  }
}
