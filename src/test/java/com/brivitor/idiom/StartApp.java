/*
 * Builds activities one after another from each Intent the previous screen started, giving each
 * about a second of main-looper idling and sleeping so that background results land. The screen it
 * finally stops on has its title and visible text printed. The print step walks the window's view
 * tree depth first and prints only what a reader would see.
 */
package com.brivitor.idiom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The start command (README): starts the backend stand-in, then the app from the manifest's
 * launcher Intent, follows the screens it starts, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  @SuppressWarnings("unchecked")
  public void start() throws Exception {
    Backend.start();
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity activity = null;
    // The loop ends on a null Intent or one without a component. The last activity built is the
    // one printed.
    while (intent != null && intent.getComponent() != null) {
      Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      activity = Robolectric.buildActivity(screen, intent).setup().get();
      // Twenty rounds of idle plus a 50 ms sleep give other threads about one second before the
      // screen's started Intent is read.
      for (int i = 0; i < 20; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
      }
      intent = shadowOf(activity).getNextStartedActivity();
    }
    System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
    print(activity.getWindow().getDecorView());
  }

  static void print(View view) {
    // INVISIBLE or GONE views are skipped together with their whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // The checks run in order. A non-empty TextView prints its text, and an empty one prints
    // nothing. An AdapterView with an adapter prints each item's toString and is not descended
    // into, though it is a ViewGroup. Any other ViewGroup recurses into its children.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
      for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++) {
        System.out.println(((AdapterView<?>) view).getAdapter().getItem(i));
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
