/*
 * Subscription screen for the monthly plan. On create it reads the onboarding flag, fills the
 * price from BillingManager's cached SkuDetails and starts the billing client connection with an
 * ActivityHandler listener. It also wires the subscribe button (tap and long press) and the manage
 * button, then picks which stack to show. updateSubscriptionView chooses between the subscribe and
 * manage stacks from SubscriptionChecker's expiry date, and it runs again when onSubscribed
 * arrives. During onboarding the menu offers Done, which restarts the app at IdiomActivity.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import java.text.DateFormat;
import java.util.Date;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

/**
 * Subscription screen. It shows either the subscribe or the manage controls, depending on the
 * subscription's expiry date. It acts as BillingManager.instance.listener from resume until destroy.
 */
public class HelmActivity extends Activity implements BillingManager.UiCallback {
  public static final int initialIndex = 0;
  /**
   * True when the screen was opened from onboarding. It switches both the options menu and how
   * menu items are handled.
   */
  public boolean onboarding;
  public SkuDetails skuDetails;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.helm_activity);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    Intent intent = getIntent();
    onboarding = intent.getBooleanExtra("onboarding", false);

    // The icon text is replaced only on API level 28 and above; older devices keep the layout's
    // own text.
    if (Build.VERSION.SDK_INT >= 28) {
      TextView icon = findViewById(R.id.icon_view);
      icon.setText("\ud83e\udded");
    }

    // The price line is filled only when BillingManager already holds the listing details;
    // otherwise the layout's text stays.
    if (BillingManager.instance.skuDetails != null) {
      TextView price = findViewById(R.id.price_view);
      // Shows the original price when the listing has one
      SkuDetails details = BillingManager.instance.skuDetails;
      price.setText("Then "
          + details.getOriginalPrice()
          + "/month");
    }

    BillingManager.instance.billingClient.startConnection(new ActivityHandler(2, this, this));

    View startTrialButton = findViewById(R.id.subscribe_button);
    // Both buttons share ClickHandler and are told apart by its last argument: 0 for subscribe, 1
    // for manage.
    startTrialButton.setOnClickListener(new ClickHandler(this, this, 0));
    startTrialButton.setOnLongClickListener(new LongClickHandler(this));

    findViewById(R.id.manage_button).setOnClickListener(new ClickHandler(this, this, 1));

    updateSubscriptionView();

    Properties event = new Properties();
    event.putValue("plan", "helm_monthly");
    Analytics.with(this).track("plan_detail", event);
  }

  public void updateSubscriptionView() {
    SubscriptionChecker session = SubscriptionChecker.instance;
    Date expiryDate = session.getExpiry();
    // An expiry equal to or before now counts as lapsed. With expiry at 10:00 and now at 10:00,
    // after() is false, so the subscribe stack shows.
    if (expiryDate == null || !expiryDate.after(new Date())) {
      findViewById(R.id.subscribe_stack).setVisibility(View.VISIBLE);
      findViewById(R.id.manage_stack).setVisibility(View.GONE);
    } else {
      findViewById(R.id.subscribe_stack).setVisibility(View.GONE);
      findViewById(R.id.manage_stack).setVisibility(View.VISIBLE);

      DateFormat formatter = DateFormat.getDateInstance();

      // The renew flag is read from the default preferences of SubscriptionChecker's context. It
      // defaults to false, which shows "Expires".
      Context context = session.context;
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      boolean subscriptionRenews = settings.getBoolean("subscriptionRenews", false);
      String renews = subscriptionRenews ? "Renews" : "Expires";
      TextView statusView = findViewById(R.id.status_view);
      // For a renewing subscription this shows "Renews" followed by the expiry in the locale's
      // default date format.
      statusView.setText(renews + " " + formatter.format(expiryDate));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (onboarding) {
      getMenuInflater().inflate(R.menu.onboarding_menu, menu);
      // The onboarding menu is reused here with Next hidden and Done shown, since Done ends
      // onboarding on this screen.
      menu.findItem(R.id.next_action).setVisible(false);
      menu.findItem(R.id.done_action).setVisible(true);
      return true;
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (onboarding) {
      if (item.getItemId() == android.R.id.home) {
        onBackPressed();
        return true;
      } else if (item.getItemId() == R.id.done_action) {
        Intent intent = new Intent(this, IdiomActivity.class);
        startActivity(intent);
        // finishAffinity closes this activity and the activities below it that share its affinity
        // in the task, so Back from IdiomActivity does not return to onboarding.
        finishAffinity();
        return true;
      }

      return super.onOptionsItemSelected(item);
    } else {
      if (item.getItemId() == android.R.id.home) {
        onBackPressed();
        return true;
      }

      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    BillingManager.instance.listener = this;
  }

  @Override
  public void onDestroy() {
    // The listener is cleared only if it is still this instance, so a newer screen that registered
    // in its own onResume keeps its registration.
    if (BillingManager.instance.listener == this) BillingManager.instance.listener = null;
    super.onDestroy();
  }

  /**
   * Called by BillingManager once a subscription token is stored: shows the manage stack.
   */
  public void onSubscribed() {
    updateSubscriptionView();
  }

  public void showError(String errorMessage) {
    // The progress indicator is hidden first so that it does not stay visible after the failure.
    findViewById(R.id.activity_indicator).setVisibility(View.INVISIBLE);
    new AlertDialog.Builder(this)
        .setTitle(errorMessage)
        .setPositiveButton(android.R.string.yes, null)
        .show();

    Properties event = new Properties();
    event.putValue("localized_description", errorMessage);
    Analytics.with(this).track("error", event);
    Log.d("Utils", "Error: " + errorMessage);
  }
}
