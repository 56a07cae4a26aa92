/*
 * Runs one script in the given WebView when executed and ignores its result; evaluateJavascript
 * must be called on the UI thread.
 */
package com.brivitor.idiom;

import android.webkit.WebView;

public class EvaluateScriptTask implements Runnable {

    public final WebView webView;
    public final String script;

    public EvaluateScriptTask(MessageBridge messageBridge, WebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        this.webView.evaluateJavascript(this.script, null);
    }
}
