/*
 * Hooks the web view's page lifecycle. onPageStarted shows the progress view, applies the host's
 * text zoom and runs preScript; onPageFinished runs readerScript, hides the progress view and
 * refreshes the news-screen state. Both scripts are given once at construction, so every page in
 * this view gets the same pair.
 */
package com.brivitor.idiom;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs the reader's scripts in every page the web view loads: the pre script as the page starts,
 * the reader script once it has loaded. The progress bar shows while a page loads.
 */
public class ReaderWebViewClient extends WebViewClient {
    public final WebActivity activity;
    public final String preScript;
    public final String readerScript;

    public ReaderWebViewClient(WebActivity activity, String preScript, String readerScript) {
        this.activity = activity;
        this.preScript = preScript;
        this.readerScript = readerScript;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // These callbacks arrive on the UI thread, so runOnUiThread runs the task at once rather
        // than queueing it.
        activity.runOnUiThread(new ShowViewTask(activity));
        // The text zoom is remembered per host (changeTextZoom), so each page gets its host's.
        view.getSettings().setTextZoom(PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.textZoomKey(), 100));
        // The null callback discards the script's result, so nothing waits for the script to
        // finish.
        view.evaluateJavascript(preScript, null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(readerScript, null);
        activity.runOnUiThread(new HideViewTask(activity));
        // Whether the page can be added to the news screen, and whether it is there already.
        WebActivity.updateNewsScreenState(activity);
    }
}
