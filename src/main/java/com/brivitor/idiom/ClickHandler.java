/*
 * Two buttons of one screen share this class. Kind 0 launches the purchase with
 * BillingManager.instance.skuDetails, which ActivityHandler stores once the plan has loaded. Any
 * other kind opens the subscriptions page through an ACTION_VIEW intent.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.BillingFlowParams;

/**
 * HelmActivity's buttons. Kind 0 subscribes through the billing flow with the loaded plan; kind 1
 * opens the store's page for managing the subscription.
 */
public class ClickHandler implements View.OnClickListener {
  public final Activity activity;
  public final Context context;
  public final int kind;

  public ClickHandler(Activity activity, Context context, int kind) {
    this.activity = activity;
    this.context = context;
    this.kind = kind;
  }

  @Override
  public void onClick(View view) {
    if (kind == 0) {
      BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(BillingManager.instance.skuDetails).build();
      BillingManager.instance.billingClient.launchBillingFlow(activity, params);
    } else {
      // The package name lets that page show this app's subscription.
      Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions?sku=helm_monthly&package=" + context.getPackageName());
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
  }
}
