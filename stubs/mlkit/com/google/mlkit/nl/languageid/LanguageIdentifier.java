/*
 * Stand-in for ML Kit's LanguageIdentifier: identifyLanguage hands on to the optimaize
 * language-detector off the main thread and answers through a Task with the language tag, or
 * "und" when it can't tell.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A class here, where ML Kit's LanguageIdentifier is an interface that is also Closeable.
 */
public class LanguageIdentifier {
  public static final String UNDETERMINED_LANGUAGE_TAG = "und";

  private static final Executor executor = Executors.newSingleThreadExecutor();
  private static LanguageDetector detector;

  LanguageIdentifier() {
  }

  private static synchronized LanguageDetector detector() throws IOException {
    if (detector == null) {
      detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
          .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
    }
    return detector;
  }

  public Task<String> identifyLanguage(String text) {
    return Tasks.call(executor, () -> {
      Optional<LdLocale> locale = detector().detect(CommonTextObjectFactories.forDetectingOnLargeText().forText(text));
      return locale.isPresent() ? locale.get().toString() : UNDETERMINED_LANGUAGE_TAG;
    });
  }
}
