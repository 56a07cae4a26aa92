/*
 * Removes one star through the DAO's delete, which matches the row by its primary key. Nothing is
 * posted back, so the caller must update the review rows itself.
 */
package com.brivitor.idiom;

/**
 * The background part of deleting a review row: removes one star from the database. Room refuses
 * queries on the UI thread, so ReviewActivity runs one of these per star with AsyncTask.execute.
 */
public class DeleteStarTask implements Runnable {
    public final ReviewActivity.ReviewAdapter adapter;
    public final UserData.StarredWord star;

    public DeleteStarTask(ReviewActivity.ReviewAdapter adapter, UserData.StarredWord star) {
        this.adapter = adapter;
        this.star = star;
    }

    @Override
    public void run() {
        UserData.database.starredWordDao().delete(star);
    }
}
