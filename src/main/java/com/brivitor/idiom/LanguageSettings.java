/*
 * Reads and writes both settings in the default SharedPreferences. Writes use apply(), so they
 * return before reaching disk, while later reads in the same process already see the new value.
 */
package com.brivitor.idiom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two language settings: my language (preference "lang", which IdiomActivity reads) and the
 * languages I learn (preference "learningLanguages", a comma-separated list).
 */
public class LanguageSettings {
  public static SharedPreferences getPrefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /** Null until onboarding has saved it. */
  public static String getMyLanguage(Context context) {
    return getPrefs(context).getString("lang", null);
  }

  public static String getMyLanguageCode(Context context) {
    // A null saved language is passed straight to normalizeLanguage, so the result for a
    // not-yet-onboarded user is whatever that method gives for null.
    return LocaleUtils.normalizeLanguage(getMyLanguage(context));
  }

  public static void setMyLanguage(Context context, String language) {
    getPrefs(context).edit().putString("lang", language).apply();
  }

  public static List<String> getLearningLanguages(Context context) {
    String languages = getPrefs(context).getString("learningLanguages", "");
    // The empty check keeps an empty stored string from reading back as a list holding one empty
    // entry, so saving an empty list and reading it back gives an empty list.
    return languages.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(languages.split(",")));
  }

  public static void setLearningLanguages(Context context, List<String> languages) {
    getPrefs(context).edit().putString("learningLanguages", TextUtils.join(",", languages)).apply();
  }
}
