/*
 * Stand-in for Play Billing's BillingClient (the library is not served here). Only the members
 * the app calls. It answers as for a user who has paid nothing: setup succeeds, no purchases,
 * and the purchase flow is refused. Only a test's own call to addPurchase adds a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
  public static final class SkuType {
    public static final String SUBS = "subs";
  }

  public static final class BillingResponseCode {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    public Builder enablePendingPurchases() {
      return this;
    }

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public BillingClient build() {
      if (listener == null) {
        throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
      }
      return new BillingClient(listener);
    }
  }

  /** The store's one listing: the monthly plan. */
  static final String MONTHLY_PLAN = "{\"productId\":\"helm_monthly\",\"type\":\"subs\",\"price\":\"$4.99\"}";

  private final PurchasesUpdatedListener listener;
  private final List<Purchase> purchases = new ArrayList<>();
  private final Handler main = new Handler(Looper.getMainLooper());

  BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public void startConnection(BillingClientStateListener stateListener) {
    // Always reports setup as OK and never calls onBillingServiceDisconnected, where Play Billing
    // can fail setup or lose the connection.
    main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
  }

  public Purchase.PurchasesResult queryPurchases(String skuType) {
    return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
  }

  /**
   * Only the one fixed listing can come back, whatever was asked for.
   */
  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
    List<SkuDetails> details = new ArrayList<>();
    try {
      SkuDetails plan = new SkuDetails(MONTHLY_PLAN);
      if (params.skus.contains(plan.getSku())) {
        details.add(plan);
      }
    } catch (org.json.JSONException e) {
      throw new IllegalStateException(e);
    }
    main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
  }

  /** Refused: no purchase can be made here. */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
  }

  /**
   * Always answers OK, and the purchase is not marked acknowledged, unlike the Play Store.
   */
  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
    main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
  }

  /** For tests only: a purchase as the store would report it after a completed flow. */
  public void addPurchase(Purchase purchase) {
    purchases.add(purchase);
    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
  }
}
