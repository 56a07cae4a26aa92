/*
 * Holds a single-thread executor, so the page's database jobs run one at a time, in the order they
 * were queued, and never at once.
 */
package com.brivitor.idiom;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The web reader's own background thread, for the page messages' database work, which Room
 * refuses on the UI thread. WebActivity shuts it down in onDestroy, so queued work never runs
 * after the screen is gone.
 */
public class BackgroundTasks {
    public final ExecutorService executor;

    /**
     * The activity is not kept.
     */
    public BackgroundTasks(WebActivity activity) {
        this.executor = Executors.newSingleThreadExecutor();
    }
}
