/*
 * Serves two screens by kind and shares only the BillingManager singleton between them. For
 * billing, onBillingSetupFinished asks the billing client for the "helm_monthly" subscription and
 * passes this object as the response listener, so onSkuDetailsResponse runs next. That method
 * stores the details in BillingManager.instance, where ClickHandler's purchase flow reads them,
 * and writes the price line. For navigation, every selected tab's id is saved as "lastTab" in the
 * default preferences, and true is returned so the tab shows as selected.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Collections;
import java.util.List;

/**
 * Kind 2: HelmActivity's billing setup listener, which loads the monthly plan and shows its price.
 * Kind 3: IdiomActivity's bottom navigation listener, which stores the tab and shows its screen.
 */
public class ActivityHandler implements BottomNavigationView.OnNavigationItemSelectedListener,
    BillingClientStateListener, SkuDetailsResponseListener {
  public final int kind;
  public final Activity activity;
  public final Context context;

  public ActivityHandler(int kind, Activity activity, Context context) {
    this.kind = kind;
    this.activity = activity;
    this.context = context;
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // apply writes the preference asynchronously, so a tap never waits on the disk.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("lastTab", item.getItemId()).apply();
    if (item.getItemId() == R.id.news_item) {
      activity.startActivity(new Intent(activity, NewsActivity.class));
    }
    return true;
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    SkuDetailsParams params = SkuDetailsParams.newBuilder()
        .setSkusList(Collections.singletonList("helm_monthly")).setType("subs").build();
    BillingManager.instance.billingClient.querySkuDetailsAsync(params, this);
  }

  @Override
  public void onBillingServiceDisconnected() {
  }

  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
    // A response code of 0 is the billing library's OK. Any other code, or a null list, leaves the
    // stored details and the price line as they were.
    if (billingResult.getResponseCode() != 0 || skuDetailsList == null) {
      return;
    }
    // Each plan overwrites the loaded details and the price line, so the last one wins.
    for (SkuDetails details : skuDetailsList) {
      BillingManager.instance.skuDetails = details;
      TextView price = activity.findViewById(R.id.price_view);
      price.setText("Then " + details.getOriginalPrice() + "/month");
    }
  }
}
