/*
 * Carries messages both ways between Java and the page scripts of one WebView. Page scripts call
 * window.englishReader.postMessage with a JSON string, and its "type" selects a handler from the
 * shared handlers map. sendMessage serializes a type, args and source envelope with Gson and runs
 * window.postMessage with it on the WebView's thread. A handler must be in the map before the page
 * sends its type.
 */
package com.brivitor.idiom;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBridge {

    public interface MessageHandler {
        void handle(String messageId, JSONObject args);
    }


    public WebView webView;
    public HashMap<String, MessageHandler> handlers;

    public MessageBridge(WebView webView) {
        this.webView = webView;

        // The local alias lets the anonymous object capture the map; both names refer to the same
        // map, so handlers added later are seen.
        final HashMap<String, MessageHandler> handlers = this.handlers = new HashMap<>();

        // Exposed to page scripts as window.englishReader.
        webView.addJavascriptInterface(new Object() {
            // The WebView calls this on its JavaBridge thread, not the UI thread, so handlers also
            // run on that thread.
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void postMessage(String data) {
                try {
                    JSONObject message = new JSONObject(data);
                    String messageType = message.getString("type");
                    MessageHandler handler = handlers.get(messageType);
                    if (handler != null) {
                        // Handlers always receive a non-null args object, while id is null when
                        // the message has none.
                        JSONObject empty = new JSONObject();
                        handler.handle(
                                message.has("id") ? message.getString("id") : null,
                                message.has("args") ? message.getJSONObject("args") : empty);
                    } else {
                        Log.w("Remote", "Unbound message type: " + messageType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "englishReader");
    }

    public void sendMessage(String messageType, final Object args) {
        OutgoingMessage message = new OutgoingMessage();
        message.type = messageType;
        message.args = args;
        message.source = "er";

        final WebView view = this.webView;

        Gson serializer = new Gson();
        final String json = serializer.toJson(message);

        final String code = new StringBuilder("window.postMessage(")
                .append(json)
                .append(", '*')")
                .toString();

        // evaluateJavascript must run on the UI thread, and posting the call lets sendMessage be
        // called from any thread.
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(code, null);
            }
        });
    }

}
