/*
 * Runs one of two billing service requests on whichever thread invokes it. The constructor sets
 * kind: 0 acknowledges a purchase token, 1 asks the service for a buy intent for a SkuDetails.
 * Each constructor packs its arguments into the untyped first and second fields, and call() casts
 * them back, so the casts in each branch must match what the matching constructor stored.
 */
package app.billing;

import android.os.Bundle;
import android.os.RemoteException;

import app.billingutil.BillingHelper;
import app.billingutil.BillingService;

import com.android.billingclient.api.SkuDetails;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Implements the raw Callable, so call() returns Object: null on every kind-0 path, and the
 * service's getBuyIntent result for kind 1.
 */
public final class BillingCallable implements Callable {

    /**
     * Chooses the branch in call(); the constructors set it to 0 or 1, and it never changes after
     * that.
     */
    public final int kind;

    public final com.android.billingclient.api.b_2 client;
    /**
     * Kind 0 keeps an AcknowledgeParams and an AcknowledgeListener here, and kind 1 keeps a
     * SkuDetails and a String.
     */
    public final Object first;
    public final Object second;

    public BillingCallable(com.android.billingclient.api.b_2 simpleClient,
                           AcknowledgeParams params,
                           AcknowledgeListener listener) {
        this.kind = 0;
        this.client =  simpleClient;
        this.first = params;
        this.second = listener;
    }

    public BillingCallable(com.android.billingclient.api.b_2 simpleClient,
                           SkuDetails skuDetails,
                           String paramsString) {
        kind = 1;
        this.client = simpleClient;
        this.first = skuDetails;
        this.second = paramsString;
    }

    @Override
    public final Object call() throws RemoteException {
        // Kind 0 has its own case, and any other value, kind 1 included, takes the default
        // buy-intent branch.
        switch (kind) {
            case 0: {
                com.android.billingclient.api.b_2 billingClient =
                        (com.android.billingclient.api.b_2) client;

                AcknowledgeParams params = (AcknowledgeParams) this.first;
                AcknowledgeListener listener = (AcknowledgeListener) second;

                // A null client stops here with a NullPointerException, before any remote call is
                // made.
                Objects.requireNonNull(billingClient);
                Bundle result;
                try {
                    BillingService iInAppBillingService = billingClient.f;
                    String packageName = billingClient.e.getPackageName();
                    String purchaseToken = params.purchaseToken;
                    String str2 = billingClient.b;
                    int i = BillingHelper.initialValue;
                    Bundle bundle = new Bundle();
                    // The extras bundle holds only the client's b value, under the
                    // playBillingLibraryVersion key.
                    bundle.putString("playBillingLibraryVersion", str2);

                    // Any Exception from this call, RemoteException included, is caught below and
                    // logged, so on this path the failure never leaves call().
                    result = iInAppBillingService.acknowledgePurchase(9, packageName, purchaseToken, bundle);
                } catch (Exception e) {
                    String str2 = "Error acknowledge purchase; ex: ";
                    String valueOf2 = String.valueOf(e);
                    // The builder's extra capacity of 32 is exactly the length of the prefix text,
                    // so appending the exception text never makes it grow.
                    BillingHelper.logWarning("BillingClient", new StringBuilder(valueOf2.length() + 32).append(str2).append(valueOf2).toString());
                    BillingResponse remoteError = BillingResponses.remoteError;
                    Objects.requireNonNull(listener);
                    return null;
                }

                // Reads the response code and debug message through BillingHelper, passing the
                // same BillingClient tag that logWarning uses, and then returns null like the
                // failure path.
                BillingHelper.getResponseCode(result, "BillingClient");
                BillingHelper.getDebugMessage(result, "BillingClient");

                Objects.requireNonNull(listener);

                return null;
            }
            default: {
                com.android.billingclient.api.b_2 billingClient =
                        (com.android.billingclient.api.b_2) this.client;
                SkuDetails skuDetails = (SkuDetails) this.first;
                String string = (String) this.second;

                // Passes the value of skuDetails.a(), the stored String and a trailing null, and
                // returns the service result as is; any exception from getBuyIntent reaches the
                // caller of call().
                return billingClient.f.getBuyIntent(3, billingClient.e.getPackageName(), skuDetails.a(), string, null);
            }
        }


      }
}
