/*
 * Looks up the saved-article row for url on the thread that runs it and stores the row, or null,
 * in activity.savedArticle. It then posts invalidateOptionsMenu to the UI thread so the menu is
 * rebuilt from that field.
 */
package com.brivitor.idiom;

import java.net.URL;

/**
 * Finds whether the page the reader was opened with is saved, so the menu shows Save or Unsave.
 * Runs off the UI thread (Room refuses it); the menu is rebuilt on the UI thread afterwards.
 */
public class PageInfoTask implements Runnable {
    public final WebActivity activity;
    public final URL url;

    public PageInfoTask(WebActivity activity, URL url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.savedArticle = UserData.database.savedArticleDao().findByUrl(url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.invalidateOptionsMenu();
            }
        });
    }
}
