package com.brivitor.idiom;

import android.view.View;

/**
 * Shows progressBar. Run it on the UI thread, which owns the view.
 */
public class ShowViewTask implements Runnable {

    public final WebActivity activity;

    public ShowViewTask(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.progressBar.setVisibility(View.VISIBLE);
    }

}
