package com.brivitor.idiom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        List<UserData.Bookmark> allBookmarks = UserData.UserDataProvider.get().getBookmarks();
        // The bookmarks are copied into a final array so the posted runnable and the callback work
        // on a fixed list.
        final UserData.Bookmark bookmarks[] = new UserData.Bookmark[allBookmarks.size()];
        allBookmarks.toArray(bookmarks);
        activity.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Run the network request from the main thread
                ArrayList<String> languages  = new ArrayList<>(ActivityLanguages.languagesOf(activity));
                // Languages are sent sorted, so the same set always yields the same request; the
                // country is sent upper-cased.
                Collections.sort(languages, new StringOrderComparator(activity));
                String country = q3.a_2.g(activity).g.l().f();
                x4.b_2<Api.ApiModels.Article[]> apiCall = Api.service
                    .getArticles(country.toUpperCase(), languages);
                apiCall.j(new NewsLoadCallback(activity, activity, bookmarks));
            }
        });

    }
}
