/*
 * A Retrofit callback for the site lookup. On a successful, non-empty answer it fills
 * WebActivity.site with the first site, unless a site is already set, and asks the activity to
 * load that site's icon. A failed call is only logged.
 */
package com.brivitor.idiom;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Kind 7, the only one: the answer of the site lookup by the page's URL (/api/sites?url=). When
 * the reader was opened without an article, the first site found becomes the page's site and its
 * icon is loaded, which shows the site item in the menu.
 */
public class SitesCallback implements Callback<Api.ApiModels.Site[]> {
    public final int kind;
    public final WebActivity activity;

    /**
     * The third argument is the same activity as a Context; it is not kept.
     */
    public SitesCallback(int kind, WebActivity activity, Context context) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Api.ApiModels.Site[]> call, Response<Api.ApiModels.Site[]> response) {
        // The article's own site, when it came with the Intent, stays.
        if (response.isSuccessful() && response.body().length > 0 && activity.site == null) {
            // Only the first site is taken, even when the lookup returns several.
            activity.site = response.body()[0];
            activity.loadSiteIcon();
        }
    }

    @Override
    public void onFailure(Call<Api.ApiModels.Site[]> call, Throwable t) {
        // The page reads the same without its site; only the site item stays hidden.
        t.printStackTrace();
    }
}
