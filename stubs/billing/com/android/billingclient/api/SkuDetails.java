/* Stand-in for Play Billing's SkuDetails, read from a store listing's JSON (see BillingClient). */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
  private final JSONObject json;

  public SkuDetails(String jsonSkuDetails) throws JSONException {
    json = new JSONObject(jsonSkuDetails);
  }

  public String getSku() {
    return json.optString("productId");
  }

  public String getPrice() {
    return json.optString("price");
  }

  /** The listing's original price where it has one, else its price. */
  public String getOriginalPrice() {
    return json.has("original_price") ? json.optString("original_price") : getPrice();
  }
}
