/*
 * Runs language identification for one text as a Callable, then reports the outcome back to the
 * identifier that owns the configuration. call() takes the confidence threshold from that
 * identifier, asks the native identifier for a language code, wraps the code in a result object
 * and hands it, the start time and an error code to the identifier's o0 method before returning
 * the code. A RuntimeException is reported to the same method with UNKNOWN_ERROR and then
 * rethrown.
 */
package app.langid;

import android.os.SystemClock;

import androidx.fragment.app.h_2;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import results.ResultBuilder;

import java.util.concurrent.Callable;

import app.collections.ErrorCode;
import app.collections.ResultWrapper;
import app.collections.FragmentStateHolder;
import errors.MlKitException;

public final class IdentifyCallable implements Callable {

  public final boolean possibleLanguages;
  public final LanguageIdentifierImpl identifier;
  public final LanguageIdentifierNative nativeIdentifier;
  public final String text;

  public IdentifyCallable(LanguageIdentifierImpl languageIdentifierImpl,
                   LanguageIdentifierNative languageIdentifierNative, String str, boolean possibleLanguages) {
    this.identifier = languageIdentifierImpl;
    this.nativeIdentifier = languageIdentifierNative;
    this.text = str;
    this.possibleLanguages = possibleLanguages;
  }

  @Override
  public final Object call() throws MlKitException {
    LanguageIdentifierImpl languageIdentifierImpl = this.identifier;
    LanguageIdentifierNative languageIdentifierNative = this.nativeIdentifier;
    String str = this.text;
    boolean possibleLanguages = this.possibleLanguages;
    // The threshold may be null; identification then falls back to 0.5.
    Float threshold = languageIdentifierImpl.b.a;
    // Taken before identification so that both the success and the failure report carry the same
    // start time.
    long elapsedRealtime = SystemClock.elapsedRealtime();
    // Math.min keeps the substring in range for short text: a 50-character text is passed whole,
    // while a 500-character text is cut to 200.
    try {
      // Only the first 200 characters are used for identification.
      String language = languageIdentifierNative.identify(str.substring(0, Math.min(str.length(), 200)), threshold != null ? threshold.floatValue() : 0.5f);
      h_2 holder = new h_2(12);
      ResultBuilder resultBuilder = new ResultBuilder();
      resultBuilder.languageCode = language;
      holder.c = new ResultWrapper(resultBuilder);
      languageIdentifierImpl.o0(elapsedRealtime, possibleLanguages, null, new FragmentStateHolder(holder), ErrorCode.NO_ERROR);
      return language;
    } catch (RuntimeException e) {
      // The failure report carries no result object, and rethrowing lets the caller of call()
      // still see the original exception.
      languageIdentifierImpl.o0(elapsedRealtime, possibleLanguages, null, null, ErrorCode.UNKNOWN_ERROR);
      throw e;
    }
  }
}
