/*
 * Dispatches on kind, so one callback class can serve several callers. The activity field holds
 * the caller and is cast to a concrete screen only inside the branch that knows its type.
 */
package com.brivitor.idiom;

/**
 * Told when an import has filled in its article. Kind 4: ReadingModeActivity's pasted text, whose
 * language is known only now; its rows are bound again so their lookups use that language.
 */
public class ImportCallback {
    public final int kind;
    public final Object activity;

    public ImportCallback(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The result is not read here; kind 4 only re-notifies the adapter so rows that already exist
     * bind again, and every other kind does nothing.
     */
    public void onImported(ArticleResult result) {
        if (kind == 4) {
            ((ReadingModeActivity) activity).bookLoader.notifyDataSetChanged();
        }
    }
}
