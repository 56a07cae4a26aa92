/*
 * Reuses MyLanguageActivity's screen by overriding its three hooks: load and save use the
 * learning-languages preference, and next leads on to WebActivity.
 */
package com.brivitor.idiom;

import java.util.List;

/**
 * Chooses the languages I learn (several). With "onboarding", Next goes on to the welcome
 * preview in WebActivity.
 */
public class LearningLanguagesActivity extends MyLanguageActivity {
  @Override
  public List<String> load() {
    return LanguageSettings.getLearningLanguages(this);
  }

  @Override
  public void save(List<String> checked) {
    LanguageSettings.setLearningLanguages(this, checked);
  }

  @Override
  public Class<?> next() {
    return WebActivity.class;
  }
}
