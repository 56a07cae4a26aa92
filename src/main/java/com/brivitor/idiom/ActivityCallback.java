/*
 * Turns the dictionary popup's events into messages for the page through the activity's jsBridge.
 * A star becomes a "check" message with the action "add", and an unstar becomes one with "remove".
 * A dismissal becomes "popupDismissed" with an empty map. sendCheck builds the single check from
 * the starred word's inflected form and the sentence around it.
 */
package com.brivitor.idiom;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The dictionary popup's listener in the web reader (kind 10, the only one; WebActivity sets it
 * when the popup attaches). It tells the page of a star or unstar, so the page marks the word in
 * its sentence or unmarks it, and of the dismissal.
 */
public class ActivityCallback implements DictionaryFragment.HighlightListener {
    public final int kind;
    public final WebActivity activity;

    public ActivityCallback(int kind, WebActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onStarred(UserData.StarredWord word) {
        sendCheck("add", word);
    }

    @Override
    public void onUnstarred(UserData.StarredWord word) {
        sendCheck("remove", word);
    }

    @Override
    public void onDismissed() {
        activity.jsBridge.sendMessage("popupDismissed", new HashMap<String, String>());
    }

    /**
     * The popup calls this from a background thread; sendMessage posts to the UI thread itself.
     */
    public void sendCheck(String action, UserData.StarredWord word) {
        CheckAction.Check check = new CheckAction.Check();
        check.inflected = word.inflected;
        check.context = word.leftContext + word.inflected + word.rightContext;
        CheckAction message = new CheckAction();
        message.action = action;
        message.checks = new ArrayList<>();
        // Each message carries exactly one check, though checks is a list.
        message.checks.add(check);
        activity.jsBridge.sendMessage("check", message);
    }
}
