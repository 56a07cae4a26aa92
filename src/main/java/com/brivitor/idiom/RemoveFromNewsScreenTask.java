/*
 * Looks up and deletes the bookmark on the thread that runs it, then posts the UI part through
 * handler, so handler must belong to the UI thread for the toast and the menu refresh. A URL with
 * no bookmark deletes nothing.
 */
package com.brivitor.idiom;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import java.net.URL;

/**
 * Removes the page's bookmark from the news screen, as YoutubeActivity does for a video.
 */
public class RemoveFromNewsScreenTask implements Runnable {
    public final WebActivity activity;
    public final URL url;
    public final Handler handler;

    public RemoveFromNewsScreenTask(WebActivity activity, URL url, Handler handler) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The bookmark is final so the posted runnable can read it to decide on the toast.
        final UserData.Bookmark bookmark = UserData.database.bookmarkDao().findByUrl(url);
        if (bookmark != null) {
            UserData.database.bookmarkDao().delete(bookmark);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The toast appears only if a bookmark was removed, but the menu is refreshed
                // either way.
                if (bookmark != null) {
                    Toast toast = Toast.makeText(activity, "Removed from News Screen", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                WebActivity.updateNewsScreenState(activity);
            }
        });
    }
}
