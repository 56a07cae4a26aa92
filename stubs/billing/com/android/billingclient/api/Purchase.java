/* Stand-in for Play Billing's Purchase, read from the store's purchase JSON (see BillingClient). */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;
  }

  public static class PurchasesResult {
    private final BillingResult billingResult;
    private final List<Purchase> purchases;

    PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
      this.billingResult = billingResult;
      this.purchases = purchases;
    }

    public int getResponseCode() {
      return billingResult.getResponseCode();
    }

    public List<Purchase> getPurchasesList() {
      return purchases;
    }
  }

  private final JSONObject json;

  /**
   * The signature is dropped, where Play Billing's Purchase keeps it for getSignature.
   */
  public Purchase(String originalJson, String signature) throws JSONException {
    json = new JSONObject(originalJson);
  }

  public String getPurchaseToken() {
    return json.optString("purchaseToken", null);
  }

  /** The store's raw state 4 is pending; every other state counts as purchased. */
  public int getPurchaseState() {
    return json.optInt("purchaseState", 1) != 4 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
  }

  public boolean isAcknowledged() {
    return json.optBoolean("acknowledged", true);
  }

  public boolean isAutoRenewing() {
    return json.optBoolean("autoRenewing");
  }
}
