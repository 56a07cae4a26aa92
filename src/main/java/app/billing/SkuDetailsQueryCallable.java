/*
 * Fetches SkuDetails for a list of SkuEntry items from the billing service in batches, then writes
 * a price line for each result into a TextView. For each batch call() builds a request bundle and
 * calls getSkuDetailsExtra or getSkuDetails, depending on simpleClient.l. It parses every returned
 * string into a SkuDetails and stops at the first failure, leaving a numeric code in i4. Only when
 * all batches succeed does it cast the listener to HelmActivity$Purchase$SkuCallback and update
 * the view. It returns null in every case.
 */
package app.billing;

import android.os.Bundle;
import android.widget.TextView;

import app.billingutil.BillingHelper;
import app.text.HtmlTextBuilder;

import com.android.billingclient.api.SkuDetails;
import com.brivitor.idiom.HelmActivity$Purchase$SkuCallback;
import com.brivitor.idiom.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONException;

public final class  SkuDetailsQueryCallable implements Callable  {
  public final com.android.billingclient.api.b_2 client;
  public final String skuType;
  /**
   * Batching casts each element to SkuEntry when its id is read, so every element must be a
   * SkuEntry.
   */
  public final List skus;
  public final SkuDetailsListener listener;

  public SkuDetailsQueryCallable(com.android.billingclient.api.b_2 simpleClient, String str, List list, SkuDetailsListener skuDetailsListener) {
    this.client = simpleClient;
    this.skuType = str;
    this.skus = list;
    this.listener = skuDetailsListener;
  }

  @Override
  public final Object call() {
      com.android.billingclient.api.b_2 simpleClient = client;
      String type = this.skuType;
      List skusList = this.skus;
      SkuDetailsListener listener = this.listener;
      // A null client stops here, before any batch is sent.
      Objects.requireNonNull(simpleClient);

      int i4;
      ArrayList<SkuDetails> arrayList6 = new ArrayList<>();
      int size = skusList.size();
      // i5 is where the next batch starts; i4 ends as the overall code: 0 on success, otherwise
      // -1, 4, 6 or the service's own response code.
      int i5 = 0;
      // Queries the skus in batches of 20.
      loop:
      while (true) {
        // Normal exit once every index is fetched; an empty list has size 0 and leaves right away
        // with code 0 and nothing requested.
        if (i5 >= size) {
          i4 = 0;
          break;
        }
        int i6 = i5 + 20;
        // With 45 skus the batches are [0,20), [20,40) and [40,45), because min caps the end at
        // size.
        int min = i6 > size ? size : i6;
        ArrayList<SkuEntry> arrayList8 = new ArrayList<>(skusList.subList(i5, min));

        ArrayList<String> arrayList9 = new ArrayList<>();
        int length = arrayList8.size();
        for (int i9 = 0; i9 < length; i9++) {
          // Only the id of each SkuEntry is sent, in ITEM_ID_LIST.
          arrayList9.add(arrayList8.get(i9).id);
        }

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ITEM_ID_LIST", arrayList9);
        bundle.putString("playBillingLibraryVersion", simpleClient.b);

        Bundle sku_details;
        try {
          // simpleClient.l chooses the extra call, whose last argument comes from buildExtraParams
          // with the client's i, p and b, a null, and the SkuEntry batch.
          if (simpleClient.l) {
            sku_details = simpleClient.f.getSkuDetailsExtra(10, simpleClient.e.getPackageName(), type, bundle,
                    BillingHelper.buildExtraParams(simpleClient.i, simpleClient.p, simpleClient.b, null, arrayList8));
          } else {
            sku_details = simpleClient.f.getSkuDetails(3, simpleClient.e.getPackageName(), type, bundle);
          }
        } catch (Exception exception) {
          String valueOf = String.valueOf(exception);
          BillingHelper.logWarning("BillingClient", new StringBuilder(valueOf.length() + 63).append("querySkuDetailsAsync got a remote exception (try to reconnect).").append(valueOf).toString());
          i4 = -1;
          arrayList6 = null;
          break;
        }

        // A null response bundle ends the loop with code 4.
        if (sku_details == null) {
          BillingHelper.logWarning("BillingClient", "querySkuDetailsAsync got null sku details list");
          i4 = 4;
          arrayList6 = null;
          break;
        } else if (sku_details.containsKey("DETAILS_LIST")) {
          ArrayList<String> skuDetaikList = sku_details.getStringArrayList("DETAILS_LIST");
          // A DETAILS_LIST key that holds null also ends the loop with code 4.
          if (skuDetaikList == null) {
            BillingHelper.logWarning("BillingClient", "querySkuDetailsAsync got null response list");
            i4 = 4;
            arrayList6 = null;
            break;
          }
          for (int i15 = 0; i15 < skuDetaikList.size(); i15++) {
            String str5 = skuDetaikList.get(i15);
            SkuDetails skuDetails;
            try {
              // One string that cannot be parsed aborts the whole query with code 6 through the
              // labelled break, not just this batch.
              skuDetails = new SkuDetails(str5);
            } catch (JSONException e3) {
              BillingHelper.logWarning("BillingClient", "Got a JSON exception trying to decode SkuDetails.");
              i4 = 6;
              arrayList6 = null;
              break loop;
            }

            String valueOf2 = String.valueOf(skuDetails);
            BillingHelper.logInfo("BillingClient", new StringBuilder(valueOf2.length() + 17).append("Got sku details: ").append(valueOf2).toString());
            arrayList6.add(skuDetails);
          }
          // The loop moves to the next batch only after every entry of this one was parsed.
          i5 = min;
        } else {
          // Without DETAILS_LIST the bundle's own response code is used; a code of 0 here becomes
          // 6, because no details came back.
          i4 = BillingHelper.getResponseCode(sku_details, "BillingClient");
          BillingHelper.getDebugMessage(sku_details, "BillingClient");
          if (i4 != 0) {
            BillingHelper.logWarning("BillingClient", new StringBuilder(50).append("getSkuDetails() failed. Response code: ").append(i4).toString());
          } else {
            BillingHelper.logWarning("BillingClient", "getSkuDetails() returned a bundle with neither an error nor a detail list.");
            i4 = 6;
          }
          break;
        }
      }
      HelmActivity$Purchase$SkuCallback response = (HelmActivity$Purchase$SkuCallback) listener;

      // The view is updated only after full success; each result overwrites outer.val$a.skuDetails
      // and the price_view text, so the last SkuDetails in the list wins.
      if (i4 == 0 && arrayList6 != null) {
        for (SkuDetails data : arrayList6) {
          PriceSetup outer = response.this$1;
          outer.val$a.skuDetails = data;
          TextView twentyDollars = (TextView) outer.this$0.findViewById(R.id.price_view);

          StringBuilder spanny = HtmlTextBuilder.startWith("Then ");
          // Uses original_price from data.b when that key exists, otherwise price.
          if (data.b.has("original_price")) {
            spanny.append(data.b.optString("original_price"));
          } else {
            spanny.append(data.b.optString("price"));
          }
          spanny.append("/month.");

          twentyDollars.setText(spanny.toString());
        }
      }

      // Always null; the outcome shows only in the view update and the log lines.
      return null;
    }
}
