/*
 * A Runnable that evaluates a script in a WebView and discards the result; post it to the UI
 * thread, which evaluateJavascript requires.
 */
package com.brivitor.idiom;

import android.webkit.WebView;

public class EvaluateJsTask implements Runnable {

    public final WebView webView;
    public final String script;

    public EvaluateJsTask(MessageBridge messageBridge, WebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        this.webView.evaluateJavascript(this.script, null);
    }
}
