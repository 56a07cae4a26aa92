package com.brivitor.idiom;

import com.segment.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * Loads the bookmarks on the thread that runs it, then starts the article request on the thread of
 * recyclerView.
 */
public class NewsLoader implements Runnable {


    public final NewsActivity activity;

    public NewsLoader(NewsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        // Fetch the bookmarks
        List<UserData.Bookmark> allBookmarks = UserData.database.bookmarkDao().getAll();
        // The bookmarks are copied into a final array so the posted runnable and the callback work
        // on a fixed list.
        final UserData.Bookmark bookmarks[] = new UserData.Bookmark[allBookmarks.size()];
        allBookmarks.toArray(bookmarks);
        activity.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Run the network request from the main thread
                ArrayList<String> languages  = new ArrayList<>(LanguageSettings.getLearningLanguages(activity));
                // Languages are sent sorted, so the same set always yields the same request; the
                // anonymous id is sent upper-cased.
                Collections.sort(languages, new StringOrderComparator(activity));
                String anonymousId = Analytics.with(activity).getAnalyticsContext().traits().anonymousId();
                Call<Api.ApiModels.Article[]> apiCall = Api.service
                    .getArticles(anonymousId.toUpperCase(), languages);
                apiCall.enqueue(new NewsLoadCallback(activity, activity, bookmarks));
            }
        });

    }
}
