/*
 * Must run off the main thread, because the DAO delete runs synchronously there. savedArticle is
 * cleared before the menu refresh is posted, so the rebuilt menu sees no saved article.
 */
package com.brivitor.idiom;

/**
 * Deletes the saved article off the UI thread, then rebuilds the menu so it shows Save.
 */
public class UnsaveArticleTask implements Runnable {
    public final WebActivity activity;
    public final UserData.SavedArticle article;

    public UnsaveArticleTask(WebActivity activity, UserData.SavedArticle article) {
        this.activity = activity;
        this.article = article;
    }

    @Override
    public void run() {
        UserData.database.savedArticleDao().delete(article);
        activity.savedArticle = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.invalidateOptionsMenu();
            }
        });
    }
}
