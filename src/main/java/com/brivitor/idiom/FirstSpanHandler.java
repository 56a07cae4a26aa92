/*
 * The bridge thread posts two tasks to the UI thread: first HideViewTask, then storing the web
 * view's current URL as audioUrl. Because both go through runOnUiThread from the same thread, they
 * run in that order.
 */
package com.brivitor.idiom;

import android.content.Context;

import org.json.JSONObject;

/**
 * Handles the page's "firstSpanDone": the reader script has prepared the page's first sentence,
 * so the loading view goes and Play may start reading the page aloud.
 */
public class FirstSpanHandler implements MessageBridge.MessageHandler {
    public final WebActivity activity;

    /**
     * The second argument is the same activity as a Context; it is not kept.
     */
    public FirstSpanHandler(WebActivity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void handle(String messageId, JSONObject args) {
        // Messages arrive on the bridge's thread; the views and the web view are the UI thread's.
        activity.runOnUiThread(new HideViewTask(activity));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Play does nothing while audioUrl is null.
                activity.audioUrl = activity.webView.getUrl();
            }
        });
    }
}
