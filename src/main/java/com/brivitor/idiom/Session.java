/*
 * Exposes the app's session calls as static methods with no shared state. pause does nothing, and
 * importText passes pasted text to the ML Kit language identifier; once it answers with a known
 * language, importText writes that language onto the given result's article and passes the result
 * to the caller's callback.
 */
package com.brivitor.idiom;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;

/**
 * The app's session calls: IdiomActivity pauses it when its window loses focus, and
 * ReadingModeActivity imports pasted text.
 */
public class Session {
  /**
   * Does nothing: a session holds nothing that could be paused. IdiomActivity calls it when its
   * window loses focus.
   */
  public static void pause() {
  }

  /**
   * Pasted text comes with no language: the reader shows it at once under a default, and this
   * tells the language from the text and sets it on the result's article, then calls the
   * callback on the main thread. When the language can't be told ("und"), the default stays and
   * the callback isn't called.
   */
  public static void importText(String text, ArticleResult result, ImportCallback callback) {
    LanguageIdentification.getClient().identifyLanguage(text).addOnSuccessListener(new OnSuccessListener<String>() {
      @Override
      public void onSuccess(String language) {
        // A failed identification reaches no listener either, because only a success listener is
        // attached, so it also leaves the callback uncalled.
        if (!language.equals(LanguageIdentifier.UNDETERMINED_LANGUAGE_TAG)) {
          result.article.lang = language;
          callback.onImported(result);
        }
      }
    });
  }
}
