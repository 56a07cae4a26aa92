package com.brivitor.idiom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Connects to the billing client on construction, rechecks subscription purchases on each
 * connection callback, and sends purchased items to the server for a subscription token.
 */
public class BillingManager implements p0.f_2, p0.c_2 {
	public Context context;
	public com.android.billingclient.api.a_2 billingClient;
	public static BillingManager instance;
	public UiCallback listener;

	public BillingManager(Context context) {
		this.context = context;
		// context is stored before this check, but the throw stops construction before any billing
		// client exists.
		if (context == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		}
		billingClient = new com.android.billingclient.api.b_2(null, true, context, this);
		billingClient.a(this);
	}

	@Override
	public void a(p0.e_2 result) {
		// Every call re-queries purchases, whatever the result holds.
		queryPurchases();
	}

	@Override
	public void b() {

	}

	public void verifyPurchase(Purchase purchase) {
		// listener is always cast to HelmActivity; any other UiCallback implementation would throw
		// ClassCastException.
		if (listener != null) ((HelmActivity)listener).findViewById(R.id.activity_indicator).setVisibility(View.VISIBLE);

		Api.ApiModels.SubscribeRequest model = new Api.ApiModels.SubscribeRequest();
		model.anonymousId = q3.a_2.g(context).g.l().f();
		model.purchaseToken = purchase.a();

		Api.service.subscribe(model).j(new x4.d_2<Api.ApiModels.SubscriptionToken>() {
			@Override
			public void a(x4.b_2<Api.ApiModels.SubscriptionToken> call, x4.w_2<Api.ApiModels.SubscriptionToken> response) {
				if (response.a()) {
					SubscriptionChecker sub = SubscriptionChecker.instance;

					String token = response.b.token;
					// The token and the renew flag go through two separate edits, each applied
					// asynchronously.
					sub.getPrefs().edit().putString("subscriptionToken", token).apply();
					sub.getPrefs().edit().putBoolean("subscriptionRenews", true).apply();
					q3.a_2 analytics = q3.a_2.g(context);
					q3.e0_2 event = new q3.e0_2();
					event.b_4.put("plan", "helm_monthly");
					analytics.e("subscribe_to_plan_ok", event, null);

					// The "paid" trait is sent only without translation access, and the same check
					// picks the "trial" or "paid" event.
					if (!sub.hasTranslationAccess()) {
						q3.j0_2 traits = new q3.j0_2();
						traits.b_4.put("paid", Boolean.TRUE);
						q3.a_2 identifyAnalytics = q3.a_2.g(context);
						if (s3.b_2.g(null) && s3.b_2.h(traits)) {
							throw new IllegalArgumentException("Either userId or some traits must be provided.");
						}
						identifyAnalytics.s.submit(new q3.c_2(identifyAnalytics, null, traits, null));
					}

					if (sub.hasTranslationAccess()) {
						q3.a_2.g(context).e("trial", null, null);
					}
					else {
						q3.a_2.g(context).e("paid", null, null);
					}

					// A purchase with no "acknowledged" field counts as acknowledged, so
					// acknowledgement is sent only when the field is present and false.
					if (!purchase.c.optBoolean("acknowledged", true)) {
						String purchaseToken = purchase.a();
						if (purchaseToken == null) throw new IllegalArgumentException("Purchase token must be set");

						p0.a_2 params = new p0.a_2();
						params.a = purchaseToken;
						com.android.billingclient.api.a_2 client = BillingManager.this.billingClient;
						p0.b_2 ackListener = new p0.b_2() {};
						com.android.billingclient.api.b_2 clientImpl = (com.android.billingclient.api.b_2)client;
						if (!clientImpl.b()) {
							p0.e_2 result = p0.k_2.l;
						} else if (TextUtils.isEmpty(params.a)) {
							w1.a_2.f("BillingClient", "Please provide a valid purchase token.");
							p0.e_2 result = p0.k_2.i;
						} else if (!clientImpl.k) {
							p0.e_2 result = p0.k_2.b;
						} else if (clientImpl.f(new p0.p_2(clientImpl, params, ackListener), 30000L, new p0.i_2(ackListener), clientImpl.c()) == null) {
							clientImpl.e();
						}
					}

					if (listener != null) {
						HelmActivity activity = (HelmActivity)listener;
						activity.findViewById(R.id.activity_indicator).setVisibility(View.INVISIBLE);
						activity.onSubscribed();
					}
				}
				else {
					if (listener != null) {
						String error = response.a.e;
						((HelmActivity)listener).showError(error);
					}
				}
			}

			@Override
			public void b(x4.b_2<Api.ApiModels.SubscriptionToken> call, Throwable t) {
				if (listener != null) ((HelmActivity)listener).showError(t.getLocalizedMessage());
			}
		});
	}

	public void d(p0.e_2 billingResult, List<Purchase> purchases) {
		// Only a zero response code with a non-null list is processed; anything else is ignored.
		if (billingResult.a == 0 && purchases != null) {
			for (Purchase purchase : purchases) {
				// A raw state of 4 means pending; every other state counts as purchased
				int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
				if (purchaseState == 1) {
					verifyPurchase(purchase);
				}
			}
		}
	}

	public void queryPurchases() {
		com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2)billingClient;
		Purchase.a_2 purchasesResult;
		if (!client.b()) {
			purchasesResult = new Purchase.a_2(p0.k_2.l, null);
		} else if (TextUtils.isEmpty("subs")) {
			w1.a_2.f("BillingClient", "Please provide a valid SKU type.");
			purchasesResult = new Purchase.a_2(p0.k_2.f, null);
		} else {
			// The task gets 5000 ms, and the wait below is also capped at 5000 ms.
			Future future = client.f(new com.android.billingclient.api.c_2(client, "subs"), 5000L, null, client.c);
			try {
				purchasesResult = (Purchase.a_2)future.get(5000L, TimeUnit.MILLISECONDS);
			} catch (TimeoutException | CancellationException e) {
				purchasesResult = new Purchase.a_2(p0.k_2.m, null);
			} catch (Exception e) {
				purchasesResult = new Purchase.a_2(p0.k_2.j, null);
			}
		}
		if (purchasesResult.b.a == 0) {
			List<Purchase> purchases = purchasesResult.a;
			if (purchases != null) {
				SubscriptionChecker sub = SubscriptionChecker.instance;

				// Unacknowledged purchases are verified. So are acknowledged ones while no local
				// subscription is active. Otherwise only the stored auto-renew flag is synced.
				for (Purchase purchase : purchases) {
					int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
					if (purchaseState == 1) {
						if (!purchase.c.optBoolean("acknowledged", true)) {
							verifyPurchase(purchase);
						}
						else if (!sub.isSubscriptionActive()) {
							verifyPurchase(purchase);
						}
						else  {
							// optBoolean without a default reads a missing "autoRenewing" as
							// false.
							if (purchase.c.optBoolean("autoRenewing") != sub.getPrefs().getBoolean("subscriptionRenews", false)) {
								boolean autoRenewing = purchase.c.optBoolean("autoRenewing");
								sub.getPrefs().edit().putBoolean("subscriptionRenews", autoRenewing).apply();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Has no methods; every use casts the listener to HelmActivity.
	 */
	public interface UiCallback {

	}
}
