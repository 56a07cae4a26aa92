/*
 * Turns a long press into an asynchronous promoSubscribe request carrying the analytics anonymous
 * id, with the activity indicator shown while it runs. On success the returned token goes into
 * SubscriptionChecker's preferences under "subscriptionToken" before onSubscribed is called. An
 * error answer or a failed call goes to showError with the response or exception message.
 */
package com.brivitor.idiom;

import android.view.View;

import com.segment.analytics.Analytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A long press on Subscribe asks the server for a promotional subscription token for this
 * install; the server decides, and a token it grants is stored like a purchased one.
 */
public class LongClickHandler implements View.OnLongClickListener {
  public final HelmActivity activity;

  public LongClickHandler(HelmActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View view) {
    activity.findViewById(R.id.activity_indicator).setVisibility(View.VISIBLE);
    Api.ApiModels.SubscribeRequest model = new Api.ApiModels.SubscribeRequest();
    model.anonymousId = Analytics.with(activity).getAnalyticsContext().traits().anonymousId();
    Api.service.promoSubscribe(model).enqueue(new Callback<Api.ApiModels.SubscriptionToken>() {
      @Override
      public void onResponse(Call<Api.ApiModels.SubscriptionToken> call, Response<Api.ApiModels.SubscriptionToken> response) {
        if (response.isSuccessful()) {
          // The token is written before onSubscribed runs, so anything onSubscribed reads from
          // those preferences already sees it.
          SubscriptionChecker.instance.getPrefs().edit().putString("subscriptionToken", response.body().token).apply();
          activity.findViewById(R.id.activity_indicator).setVisibility(View.INVISIBLE);
          activity.onSubscribed();
        } else {
          activity.showError(response.raw().message());
        }
      }

      @Override
      public void onFailure(Call<Api.ApiModels.SubscriptionToken> call, Throwable t) {
        activity.showError(t.getLocalizedMessage());
      }
    });
    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }
}
