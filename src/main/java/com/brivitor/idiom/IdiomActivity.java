/*
 * Main screen with bottom navigation. Without a saved "lang" preference it hands off to
 * MyLanguageActivity in onboarding mode and finishes. Otherwise it creates its helper objects,
 * routes tab selection through an ActivityHandler and restores the last selected tab.
 */
package com.brivitor.idiom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class IdiomActivity extends AppCompatActivity {
  public ReaderFragmentHost readerFragmentHost;
  public SessionManager sessionManager;
  public DictionaryHelper dictionaryHelper;
  public ArticleCache articleCache;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.idiom_activity);

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    String lang = settings.getString("lang", null);
    if (lang == null) {
      Intent intent = new Intent(this, MyLanguageActivity.class);
      intent.putExtra("onboarding", true);
      startActivity(intent);
      // Returning right after finish leaves the helper fields null on this path, so nothing in
      // this instance may use them afterwards.
      finish();
      return;
    }

    readerFragmentHost = new ReaderFragmentHost();
    sessionManager = new SessionManager();
    dictionaryHelper = new DictionaryHelper();
    articleCache = new ArticleCache();

    BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_view);
    bottomNavigationView.setOnNavigationItemSelectedListener(
        new ActivityHandler(3, this, this));

    // Falls back to the news tab when no tab has been saved.
    int selectedItemId = settings.getInt("lastTab", R.id.news_item);
    bottomNavigationView.setSelectedItemId(selectedItemId);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus == false) {
      // The window loses focus whenever another window or dialog covers it, so Session is paused
      // on each such loss, not only when the app is left.
      Session.pause();
    }
  }
}
