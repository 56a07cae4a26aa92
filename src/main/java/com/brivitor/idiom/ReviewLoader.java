/*
 * Runs off the main thread, reading every starred word and folding each run of neighbours with the
 * same url, title and sentence into one ReviewGroup. It then hands the groups to SetAdapterTask on
 * the UI thread. Only adjacent stars merge, so the order getAll returns matters: A and B from one
 * sentence, C from another, then D from A's sentence give three groups, [A, B], [C] and [D].
 */
package com.brivitor.idiom;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ReviewLoader implements Runnable {
    public final ReviewActivity activity;
    public final RecyclerView view;
    public final Context context;

    public ReviewLoader(ReviewActivity activity, RecyclerView view, Context context) {
        this.activity = activity;
        this.view = view;
        this.context = context;
    }

    @Override
    public void run() {
        List<UserData.StarredWord> stars = UserData.database.starredWordDao().getAll();
        ArrayList<ReviewActivity.ReviewGroup> groups = new ArrayList<>();
        for (UserData.StarredWord star : stars) {
            ReviewActivity.ReviewGroup last = (groups.size() > 0 ? groups.get(groups.size() - 1) : null);
            if (last == null ||
                    !(last.url == null ? star.url == null : last.url.equals(star.url)) ||
                    !(last.title == null ? star.title == null : last.title.equals(star.title)) ||
                    !last.context.equals(star.leftContext + star.inflected + star.rightContext)) {
                ReviewActivity.ReviewGroup group = activity.new ReviewGroup();
                group.url = star.url;
                group.title = star.title;
                group.context = star.leftContext + star.inflected + star.rightContext;
                group.stars = new ArrayList<>();
                group.stars.add(star);
                groups.add(group);
            }
            else {
                groups.get(groups.size() - 1).stars.add(star);
            }
        }

        activity.runOnUiThread(new SetAdapterTask(this, groups));
    }
}
