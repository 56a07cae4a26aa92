/*
 * Each instance answers one page message type, chosen by kind. Most replies go through
 * jsBridge.sendMessage; a request that waits under a messageId is answered by posting a
 * window.postMessage script to the web view. The handlers share the activity's audioController,
 * playing, lastSelection, selectionMode and onboarding state. showPopup serves both term taps and
 * the "translate" selection reply, and both callers reach it on the UI thread. identifyLanguage
 * hands the ML Kit result to LanguageCallback and ErrorFallbackCallback, together with a success
 * target and a fallback without doclang.
 */
package com.brivitor.idiom;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Handles one type of the page's messages, chosen by kind (WebActivity binds one per type):
 * 0 "span", 1 "addTexts", 2 "play", 3 "getSelectionReply", 4 "nslog", 5 "error", 6 "pausePlay",
 * 7 "continuePlay", 8 "audioEnded", 9 "termClick", 10 "getBookmarks". Messages arrive on the
 * bridge's thread, so view work is posted to the UI thread, and database work goes to the
 * screen's background executor (Room refuses the UI thread).
 */
public class BridgeHandler implements MessageBridge.MessageHandler {
    public final WebActivity activity;
    public final int kind;

    public BridgeHandler(WebActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handle(final String messageId, final JSONObject args) {
        switch (kind) {
            case 0:
                // The page waits for the sentences and spans of its text under messageId.
                WebActivity.sendReply(activity, messageId, args.optString("text"), args.optString("doclang"));
                break;
            case 1:
                // A missing "texts" array arrives as null, which identifyLanguage treats as no
                // texts.
                identifyLanguage(args.optJSONArray("texts"));
                break;
            case 2:
                // The delay defaults to 0 when absent. This call is made on the bridge's thread,
                // while pause and resume are posted to the UI thread.
                activity.audioController.play(args.optString("text"), args.optString("doclang"), args.optLong("delay", 0));
                break;
            case 3:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectionReply(args);
                    }
                });
                break;
            case 4:
                // The page's log lines go to logcat under the tag "Remote".
                Log.d("Remote", args.optString("message"));
                break;
            case 5: {
                // Reported like the app's own errors, without a dialog, since the page goes on.
                String message = args.optString("message");
                Properties properties = new Properties();
                properties.putValue("localized_description", message);
                // Analytics.with returns the singleton set in IdiomApplication; the null third
                // argument passes no options.
                Analytics.with(activity).track("error", properties, null);
                Log.e("Remote", "Error: " + message);
                break;
            }
            case 6:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.audioController.pause();
                        activity.updatePlayButtons(false);
                    }
                });
                break;
            case 7:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The interrupted sentence is read again from its start.
                        activity.audioController.resume(false);
                        activity.updatePlayButtons(true);
                    }
                });
                break;
            case 8:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page has no sentence left: the toolbar goes and Play is enabled again.
                        activity.findViewById(R.id.audio_toolbar).setVisibility(View.GONE);
                        // playing is cleared before invalidateOptionsMenu, so the rebuilt menu
                        // sees the stopped state.
                        activity.playing = false;
                        activity.invalidateOptionsMenu();
                        activity.updatePlayButtons(false);
                    }
                });
                break;
            case 9:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tapped word arrives as "inflected", with lhs, rhs, doclang, top and
                        // height in the same args that showPopup reads.
                        showPopup(args.optString("inflected"), args);
                        // NewsActivity asks for a review only after enough taps.
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        // The read, increment and write all happen on the UI thread, so two taps
                        // never interleave their updates.
                        pref.edit().putInt("taps", pref.getInt("taps", 0) + 1).apply();
                    }
                });
                break;
            case 10:
                // Runs on the screen's single background thread because getAll is a Room query.
                activity.bgTasks.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        BookmarkList list = new BookmarkList();
                        list.bookmarks = new ArrayList<>();
                        for (UserData.Bookmark stored : UserData.database.bookmarkDao().getAll()) {
                            Bookmark bookmark = new Bookmark();
                            bookmark.title = stored.title;
                            // A bookmark stored without a URL goes to the page with a null url
                            // instead of failing.
                            bookmark.url = stored.url == null ? null : stored.url.toString();
                            list.bookmarks.add(bookmark);
                        }
                        ReplyMessage message = new ReplyMessage();
                        // The request's messageId goes back in id, along with a fixed source tag,
                        // so the reply can be paired with the request that asked for it.
                        message.source = "er";
                        message.id = messageId;
                        message.reply = list;
                        // Gson's JSON output is a valid JavaScript object literal, so it is put
                        // into the script as is; '*' lets a page of any origin receive it.
                        String script = "window.postMessage(" + new Gson().toJson(message) + ", '*')";
                        // The script is posted to the web view so that it runs on the UI thread
                        // rather than on this background thread.
                        activity.webView.post(new EvaluateJsTask(activity.jsBridge, activity.webView, script));
                    }
                });
                break;
        }
    }

    /**
     * Tells the page the language of its texts as DocumentInfo. When it can't be told ("und" or a
     * failure), doclang stays null.
     */
    public void identifyLanguage(JSONArray texts) {
        StringBuilder text = new StringBuilder();
        // A null array gives an empty text instead of throwing. Each entry ends with a newline, so
        // ["Hola", "amigo"] becomes "Hola\namigo\n".
        for (int i = 0; texts != null && i < texts.length(); i++) {
            text.append(texts.optString(i)).append('\n');
        }
        ValueCallback<String> target = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String language) {
                DocumentInfo info = new DocumentInfo();
                info.doclang = language;
                activity.jsBridge.sendMessage("documentInfo", info);
            }
        };
        Runnable fallback = new Runnable() {
            @Override
            public void run() {
                // The fallback sends a DocumentInfo whose doclang is left unset.
                activity.jsBridge.sendMessage("documentInfo", new DocumentInfo());
            }
        };
        LanguageIdentification.getClient().identifyLanguage(text.toString())
                .addOnSuccessListener(new LanguageCallback(activity, target, fallback))
                .addOnFailureListener(new ErrorFallbackCallback(activity, fallback));
    }

    /**
     * The page's answer to "getSelection": the selected text, copied or looked up as the
     * Conditional sent with the request said. Either way the selection menu closes.
     */
    public void selectionReply(JSONObject args) {
        String text = args.optString("text");
        // lastSelection is stored whatever "then" says, even when nothing else is done with the
        // text here.
        activity.lastSelection = text;
        String then = args.optString("then");
        // Any other "then" value only stores the text and closes the menu.
        if (then.equals("copy")) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The text serves as both the clip's label and its content.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        } else if (then.equals("translate")) {
            showPopup(text, args);
        }
        // selectionMode may be null, so it is checked before it is finished.
        if (activity.selectionMode != null) {
            activity.selectionMode.finish();
        }
    }

    /**
     * Opens the dictionary popup for the words the page names, beside them. The page gives their
     * top and height in CSS pixels, which the density turns into the view's pixels.
     */
    public void showPopup(String inflected, JSONObject args) {
        // For example, a word at top 100 with height 20 CSS pixels on a 2.5-density screen becomes
        // 250 and 50 view pixels. A missing top or height counts as 0.
        float density = activity.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams layoutParams = WebActivity.popupLayoutParams(activity,
                args.optDouble("top", 0) * density, args.optDouble("height", 0) * density);
        DictionaryFragment dialog = DictionaryFragment.newInstance(
                args.optString("doclang"),
                inflected,
                args.optString("lhs"),
                args.optString("rhs"),
                WebActivity.parseUrl(activity.webView.getUrl()),
                activity.webView.getTitle(),
                LanguageSettings.getMyLanguageCode(activity),
                activity.onboarding,
                layoutParams,
                false);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }
}
