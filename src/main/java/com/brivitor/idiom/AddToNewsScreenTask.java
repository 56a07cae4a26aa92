/*
 * Saves or refreshes the bookmark for a URL, then reports it on the UI thread. run must be called
 * off the UI thread because it uses the Room DAO. It looks the URL up, fills in the url, title and
 * current time, and inserts the row. Only after the insert does it post the toast and
 * WebActivity.updateNewsScreenState, so the refreshed menu already sees the new row.
 */
package com.brivitor.idiom;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import java.net.URL;
import java.util.Date;
import java.util.UUID;

/**
 * Adds the page to the news screen as a bookmark, as YoutubeActivity does for a video: the
 * database work runs in the background, the toast and the menu refresh on the handler (made on
 * the UI thread).
 */
public class AddToNewsScreenTask implements Runnable {
    public final WebActivity activity;
    public final URL url;
    public final String title;
    public final Handler handler;

    public AddToNewsScreenTask(WebActivity activity, URL url, String title, Handler handler) {
        this.activity = activity;
        this.url = url;
        this.title = title;
        this.handler = handler;
    }

    @Override
    public void run() {
        UserData.Bookmark bookmark = UserData.database.bookmarkDao().findByUrl(url);
        // An existing bookmark for this URL is reused, so adding again updates its title and time
        // instead of adding a duplicate.
        if (bookmark == null) {
            bookmark = new UserData.Bookmark();
            // A random UUID gives a new row its own key; a reused row keeps the id it already has.
            bookmark.id = UUID.randomUUID();
        }
        bookmark.url = url;
        bookmark.title = title;
        bookmark.bookmarkedAt = new Date();
        UserData.database.bookmarkDao().insert(bookmark);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, "Added to News Screen", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                WebActivity.updateNewsScreenState(activity);
            }
        });
    }
}
