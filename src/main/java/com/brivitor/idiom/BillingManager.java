/*
 * Connects to Google Play Billing and, for each subscription purchase in the purchased state,
 * posts its token to the server, then stores the returned token and a renewal flag in
 * SubscriptionChecker's preferences. The constructor starts the connection; once setup finishes,
 * queryPurchases scans the current subscriptions, while onPurchasesUpdated receives new ones, and
 * both hand purchases to verifyPurchase. After a successful server reply verifyPurchase tracks
 * analytics, acknowledges the purchase with Play if needed and notifies the screen. listener is
 * cast to HelmActivity wherever it is used, so when set it must be one.
 */
package com.brivitor.idiom;

import android.content.Context;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
	public Context context;
	public BillingClient billingClient;
	public static BillingManager instance;
	public UiCallback listener;
	// The monthly plan, once HelmActivity has loaded it.
	public SkuDetails skuDetails;

	public BillingManager(Context context) {
		this.context = context;
		if (context == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		}
		// enablePendingPurchases lets pending purchases reach onPurchasesUpdated; they are not
		// verified there, since only state 1 passes.
		billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
		// Setup finishes asynchronously in onBillingSetupFinished, so billing queries belong after
		// that callback.
		billingClient.startConnection(this);
	}

	@Override
	public void onBillingSetupFinished(BillingResult result) {
		// The setup result is not checked here; queryPurchases itself acts only on a response code
		// of 0.
		queryPurchases();
	}

	@Override
	public void onBillingServiceDisconnected() {

	}

	public void verifyPurchase(Purchase purchase) {
		// Shows the progress indicator while the server call runs; the success branch hides it
		// again.
		if (listener != null) ((HelmActivity)listener).findViewById(R.id.activity_indicator).setVisibility(View.VISIBLE);

		Api.ApiModels.SubscribeRequest model = new Api.ApiModels.SubscribeRequest();
		model.anonymousId = Analytics.with(context).getAnalyticsContext().traits().anonymousId();
		model.purchaseToken = purchase.getPurchaseToken();

		Api.service.subscribe(model).enqueue(new Callback<Api.ApiModels.SubscriptionToken>() {
			@Override
			public void onResponse(Call<Api.ApiModels.SubscriptionToken> call, Response<Api.ApiModels.SubscriptionToken> response) {
				if (response.isSuccessful()) {
					SubscriptionChecker sub = SubscriptionChecker.instance;

					String token = response.body().token;
					// Two separate edits save the token and set subscriptionRenews to true;
					// queryPurchases later syncs that flag with Play's isAutoRenewing.
					sub.getPrefs().edit().putString("subscriptionToken", token).apply();
					sub.getPrefs().edit().putBoolean("subscriptionRenews", true).apply();
					Analytics analytics = Analytics.with(context);
					Properties event = new Properties();
					event.putValue("plan", "helm_monthly");
					analytics.track("subscribe_to_plan_ok", event, null);

					// hasTranslationAccess is read after the new token is saved: when false the
					// user is identified and tracked as paid, otherwise tracked as trial.
					if (!sub.hasTranslationAccess()) {
						Traits traits = new Traits();
						traits.putValue("paid", Boolean.TRUE);
						Analytics identifyAnalytics = Analytics.with(context);
						identifyAnalytics.identify(traits);
					}

					if (sub.hasTranslationAccess()) {
						Analytics.with(context).track("trial", null, null);
					}
					else {
						Analytics.with(context).track("paid", null, null);
					}

					// Acknowledgement happens only after the server accepted the token, and the
					// empty listener discards its result.
					if (!purchase.isAcknowledged()) {
						String purchaseToken = purchase.getPurchaseToken();
						if (purchaseToken == null) throw new IllegalArgumentException("Purchase token must be set");

						AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
						BillingClient client = BillingManager.this.billingClient;
						AcknowledgePurchaseResponseListener ackListener = billingResult -> {};
						client.acknowledgePurchase(params, ackListener);
					}

					if (listener != null) {
						HelmActivity activity = (HelmActivity)listener;
						activity.findViewById(R.id.activity_indicator).setVisibility(View.INVISIBLE);
						activity.onSubscribed();
					}
				}
				else {
					if (listener != null) {
						// A non-success reply shows the HTTP reason phrase of the raw response.
						String error = response.raw().message();
						((HelmActivity)listener).showError(error);
					}
				}
			}

			@Override
			public void onFailure(Call<Api.ApiModels.SubscriptionToken> call, Throwable t) {
				if (listener != null) ((HelmActivity)listener).showError(t.getLocalizedMessage());
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// 0 is BillingResponseCode.OK; the purchase list can still be null, hence the check.
		if (billingResult.getResponseCode() == 0 && purchases != null) {
			for (Purchase purchase : purchases) {
				// A raw state of 4 means pending; every other state counts as purchased
				int purchaseState = purchase.getPurchaseState();
				// 1 is PurchaseState.PURCHASED; purchases in any other state are not verified.
				if (purchaseState == 1) {
					verifyPurchase(purchase);
				}
			}
		}
	}

	public void queryPurchases() {
		// Reads Play's cached subscription purchases synchronously on the calling thread.
		Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
		if (purchasesResult.getResponseCode() == 0) {
			List<Purchase> purchases = purchasesResult.getPurchasesList();
			if (purchases != null) {
				SubscriptionChecker sub = SubscriptionChecker.instance;

				for (Purchase purchase : purchases) {
					int purchaseState = purchase.getPurchaseState();
					if (purchaseState == 1) {
						// Three cases for a purchased subscription: unacknowledged, or not active
						// locally, means verify with the server again; otherwise only the stored
						// renewal flag is brought in line with Play.
						if (!purchase.isAcknowledged()) {
							verifyPurchase(purchase);
						}
						else if (!sub.isSubscriptionActive()) {
							verifyPurchase(purchase);
						}
						else  {
							if (purchase.isAutoRenewing() != sub.getPrefs().getBoolean("subscriptionRenews", false)) {
								boolean autoRenewing = purchase.isAutoRenewing();
								sub.getPrefs().edit().putBoolean("subscriptionRenews", autoRenewing).apply();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Has no methods; verifyPurchase casts it to HelmActivity to reach the views.
	 */
	public interface UiCallback {

	}
}
