/*
 * Drives HelmActivity under Robolectric against the Backend stub started before each test. It
 * checks the subscribe and manage stacks, the refused billing flow, sending a purchase token to
 * the server and resending it, the store link and the promotion long-press, the onboarding menu,
 * and how SubscriptionChecker treats bad stored tokens. Billing and network replies arrive as
 * posted callbacks, so tests call idleUntil to run the main looper until a condition holds. State
 * is shared through singletons (BillingManager.instance, SubscriptionChecker.instance,
 * Api.service) and through the Backend's recorded requests, tracked events and headers.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.assertTracked;
import static com.brivitor.idiom.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.segment.analytics.Analytics;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HelmActivityTest {
  /**
   * Started again in startBackend before every test; its requests, tracked and lastHeaders fields
   * are read below to see what the app sent.
   */
  Backend backend;

  @Before
  public void startBackend() throws Exception {
    backend = Backend.start();
  }

  /**
   * setup runs the whole create-to-resume lifecycle with the onboarding extra already in the
   * intent, so the layout and menu see that flag from onCreate on.
   */
  static HelmActivity start(boolean onboarding) {
    Intent intent = new Intent().putExtra("onboarding", onboarding);
    return Robolectric.buildActivity(HelmActivity.class, intent).setup().get();
  }

  @Test
  public void unsubscribedShowsTheSubscribeStackAndThePlanPrice() throws Exception {
    HelmActivity activity = start(false);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribe_stack).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.manage_stack).getVisibility());
    TextView price = activity.findViewById(R.id.price_view);
    // The price text is filled in only after plan details load, so the test idles until it matches
    // instead of asserting at once.
    idleUntil(() -> price.getText().toString().equals("Then $4.99/month"));
    assertTracked("plan_detail");
  }

  @Test
  public void subscribingStartsTheBillingFlowWhichIsRefused() throws Exception {
    HelmActivity activity = start(false);
    // Waits for the sku details so that the click below acts on a loaded plan.
    idleUntil(() -> BillingManager.instance.skuDetails != null);
    activity.findViewById(R.id.subscribe_button).performClick();
    // Runs the posted billing result; afterwards the subscribe stack still shows and no token has
    // been stored.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribe_stack).getVisibility());
    assertNull(SubscriptionChecker.instance.getToken());
  }

  @Test
  public void aPurchaseIsSentToTheServerWhoseRefusalShowsTheError() throws Exception {
    HelmActivity activity = start(false);
    // Drops the events recorded while the activity started, so the event check below concerns this
    // purchase.
    backend.tracked.clear();
    // Injects an unacknowledged purchase, token-1 with purchaseState 0, whose signature is empty.
    BillingManager.instance.billingClient.addPurchase(
        new Purchase("{\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"acknowledged\":false}", ""));
    String anonymousId = Analytics.with(activity).getAnalyticsContext().traits().anonymousId();
    // The request must carry both this token and the device's anonymous id, so a request for
    // another purchase or user does not satisfy the wait.
    idleUntil(() -> backend.requests.stream().anyMatch(r -> r.startsWith("/api/play-subscribe-token")
        && r.contains("\"purchaseToken\":\"token-1\"") && r.contains(anonymousId)));
    // The server refuses the token and the refusal surfaces as an alert dialog; by then the
    // progress indicator is hidden and nothing is stored.
    idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_indicator).getVisibility());
    assertTracked("error");
    assertNull(SubscriptionChecker.instance.getToken());
    assertFalse(SubscriptionChecker.instance.isSubscriptionActive());

    // On the next connection the stored purchase is queried and sent again.
    int sent = count("/api/play-subscribe-token");
    // Restarting the connection, with BillingManager as its listener, makes the stored purchase
    // get queried again; counting before the restart proves that a new request went out and that
    // the wait is not met by the earlier one.
    BillingManager.instance.billingClient.startConnection(BillingManager.instance);
    idleUntil(() -> count("/api/play-subscribe-token") > sent);
  }

  /**
   * Counts recorded backend requests whose path starts with the given prefix, so a test can tell a
   * resend from the first send.
   */
  int count(String path) {
    return (int) backend.requests.stream().filter(r -> r.startsWith(path)).count();
  }

  @Test
  public void manageOpensTheStoreAndTheLongPressAsksForAPromotion() throws Exception {
    HelmActivity activity = start(false);
    activity.findViewById(R.id.manage_button).performClick();
    // The manage button starts a view intent toward the store; it is checked only by its action
    // and by its data mentioning subscriptions.
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertTrue(store.getData().toString().contains("subscriptions"));

    int sent = count("/api/promo-subscribe-token");
    // A long press on the subscribe button sends a promotion token request; the server refuses it,
    // so a dialog appears and no token is stored.
    activity.findViewById(R.id.subscribe_button).performLongClick();
    idleUntil(() -> count("/api/promo-subscribe-token") > sent && ShadowAlertDialog.getLatestAlertDialog() != null);
    assertNull(SubscriptionChecker.instance.getToken());
  }

  @Test
  public void onboardingShowsDoneOnlyWhichOpensTheMainScreen() {
    ActivityController<HelmActivity> controller =
        Robolectric.buildActivity(HelmActivity.class, new Intent().putExtra("onboarding", true)).setup();
    HelmActivity activity = controller.get();
    // The options menu is built by hand on a RoboMenu so that each item's visibility can be read.
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    assertFalse(menu.findItem(R.id.next_action).isVisible());
    assertTrue(menu.findItem(R.id.done_action).isVisible());
    // Selecting Done starts IdiomActivity and finishes this screen.
    activity.onOptionsItemSelected(menu.findItem(R.id.done_action));
    assertEquals(IdiomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void missingMalformedAndExpiredTokensAreInactiveAndSendNoAuthorization() throws Exception {
    // Its first segment holds an exp of 1000, long past, so the token is well formed but expired.
    String expired = Base64.encodeToString("{\"exp\":1000}".getBytes(), Base64.NO_WRAP) + ".e30.sig";
    // Covers no token at all (putString with null removes the key), one without dots, one whose
    // segments are not Base64, and the expired one; each is stored, must read as inactive, and
    // must leave the Authorization header off a real API call.
    for (String token : Arrays.asList(null, "not-a-token", "%%%.%%%", expired)) {
      SubscriptionChecker.instance.getPrefs().edit().putString("subscriptionToken", token).commit();
      assertFalse(token, SubscriptionChecker.instance.isSubscriptionActive());
      // Runs synchronously, so lastHeaders holds the headers of this call when the next line reads
      // them.
      Api.service.getVideos(Arrays.asList("fr")).execute();
      assertNull(token, backend.lastHeaders.get("Authorization"));
    }
  }
}
