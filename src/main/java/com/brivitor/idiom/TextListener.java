/*
 * Opens DictionaryFragment for a tapped word. It builds full-width window attributes and passes
 * the row's doclang, the word with its left and right context, the activity's current source URL
 * and title, and the user's own language from LanguageSettings.
 */
package com.brivitor.idiom;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * What a tap on a word in a reading row does: opens the dictionary popup for the word, in the
 * row's language, with the rest of its sentence as left and right context. The reading screen's
 * source (its URL and title) is what a starred word records.
 */
public class TextListener {
    public final ReadingModeActivity activity;

    public TextListener(ReadingModeActivity activity) {
        this.activity = activity;
    }

    /**
     * rawY is the tap's height on the screen: the popup, full width, goes to the other half so it
     * doesn't cover the word.
     */
    public void onWordTapped(IdiomTextView view, String lhs, String word, String rhs, float rawY) {
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // heightPixels / 2 is integer division. On a 2000-pixel screen, a tap at rawY 800 puts the
        // popup at the bottom, and a tap at rawY 1000 or lower on the screen puts it at the top.
        attributes.gravity = rawY < metrics.heightPixels / 2 ? Gravity.BOTTOM : Gravity.TOP;
        // The eighth argument is the onboarding flag, in the same place where
        // DictionaryFragmentTest passes it, and it is false for reading rows.
        DictionaryFragment dialog = DictionaryFragment.newInstance(
                view.doclang,
                word,
                lhs,
                rhs,
                activity.currentSource.url,
                activity.currentSource.title,
                LanguageSettings.getMyLanguage(activity),
                false,
                attributes,
                false);
        // The activity's onAttachFragment gives the popup its listener.
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }
}
