/*
 * Builds a new NewsAdapter from the outcome of an article request, using the bookmarks given at
 * construction and either the returned articles or an empty array, then stops the refresh
 * indicator. Success and failure end the same way: a savedAdapter that is already set is replaced,
 * and otherwise the adapter is put on the recycler view.
 */
package com.brivitor.idiom;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsLoadCallback implements Callback<Api.ApiModels.Article[]> {

    public final NewsActivity activity;
    public final Context context;
    public final UserData.Bookmark[] bookmarks;

    public NewsLoadCallback(NewsActivity activity, Context context, UserData.Bookmark[] bookmarks) {
        this.activity = activity;
        this.context = context;
        this.bookmarks = bookmarks;
    }

    @Override
    public void onResponse(Call<Api.ApiModels.Article[]> call, Response<Api.ApiModels.Article[]> response) {
        // Articles are used only when code() is 200 and body() is non-null. Otherwise
        // the adapter gets an empty array but still receives the bookmarks.
        Api.ApiModels.Article articles[] = new Api.ApiModels.Article[0];
        if (response.code() == 200 && response.body() != null) {
            articles = response.body();
        }
        NewsActivity.NewsAdapter adapter = activity.new NewsAdapter(context, bookmarks, articles);
        // A non-null savedAdapter is overwritten, and the recycler view is left as it is.
        if (activity.savedAdapter != null) {
            activity.savedAdapter = adapter;
        } else {
            activity.recyclerView.setAdapter(adapter);
        }
        activity.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(Call<Api.ApiModels.Article[]> call, Throwable error) {
        // A failed call, such as a network error, ends like a non-200 response: no articles, with
        // the bookmarks still passed to the adapter.
        Api.ApiModels.Article articles[] = new Api.ApiModels.Article[0];
        NewsActivity.NewsAdapter adapter = activity.new NewsAdapter(context, bookmarks, articles);
        if (activity.savedAdapter != null) {
            activity.savedAdapter = adapter;
        } else {
            activity.recyclerView.setAdapter(adapter);
        }
        activity.refreshLayout.setRefreshing(false);
    }

}
