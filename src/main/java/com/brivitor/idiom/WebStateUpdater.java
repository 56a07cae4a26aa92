package com.brivitor.idiom;

import android.os.Handler;

import java.net.URL;

public class WebStateUpdater implements Runnable {


    public final WebActivity activity;
    public final URL url;
    public final Handler handler;

    public WebStateUpdater(WebActivity activity, URL url, Handler handler) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Both flags are set before the post, so the menu rebuilt on the handler's thread sees
        // them. bookmarkDao().findByUrl is only called for a non-null url.
        activity.canAddToNews = url != null;
        activity.inNewsScreen = url != null
            && UserData.database.bookmarkDao().findByUrl(url) != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.invalidateOptionsMenu();
            }
        });
    }
}
