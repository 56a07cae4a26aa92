package com.brivitor.idiom;

import android.view.View;

/**
 * Hides progressBar with GONE, which also frees its layout space. Run it on the UI thread.
 */
public class HideViewTask implements Runnable {

    public final WebActivity activity;

    public HideViewTask(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.progressBar.setVisibility(View.GONE);
    }
}
