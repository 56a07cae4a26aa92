/*
 * Runs the lookup and the insert on the thread that runs it, which must not be the main thread,
 * since the DAO's insert asserts that. It then sets activity.savedArticle and posts a menu rebuild
 * to the UI thread.
 */
package com.brivitor.idiom;

import java.net.URL;
import java.util.Date;
import java.util.UUID;

/**
 * Saves the article under the URL the reader was opened with, off the UI thread, then rebuilds
 * the menu so it shows Unsave.
 */
public class SaveArticleTask implements Runnable {
    public final WebActivity activity;
    public final URL url;
    public final String title;

    public SaveArticleTask(WebActivity activity, URL url, String title) {
        this.activity = activity;
        this.url = url;
        this.title = title;
    }

    @Override
    public void run() {
        UserData.SavedArticleDao dao = UserData.database.savedArticleDao();
        // An article saved before under this URL is reused, so saving again adds no second row.
        UserData.SavedArticle article = dao.findByUrl(url);
        if (article == null) {
            article = new UserData.SavedArticle();
            // A new row gets a random UUID. An existing row keeps its id, so the INSERT OR REPLACE
            // overwrites that row in place.
            article.id = UUID.randomUUID();
        }
        article.url = url;
        article.title = title;
        // savedAt is refreshed on each save, so saving again makes this the newest row for the
        // URL.
        article.savedAt = new Date();
        dao.insert(article);
        activity.savedArticle = article;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.invalidateOptionsMenu();
            }
        });
    }
}
