/*
 * Builds a ListView over TtsSpeaker.SUPPORTED_LANGUAGES and drives it through three overridable
 * hooks: load gives the languages to check, save receives the checked ones after each tap, and
 * next names the following onboarding screen. Every tap saves at once, so Next only moves on and
 * confirms nothing.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses my language among the languages the app knows. With "onboarding" it is the first step,
 * and Next goes on to LearningLanguagesActivity; without it, it is a settings screen.
 */
public class MyLanguageActivity extends Activity {
  public boolean onboarding;
  public ListView list;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onboarding = getIntent().getBooleanExtra("onboarding", false);
    list = new ListView(this);
    setContentView(list);
    // Only LearningLanguagesActivity gets multiple choice, which lets one base class serve both
    // screens.
    boolean multiple = this instanceof LearningLanguagesActivity;
    list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
    list.setAdapter(new ArrayAdapter<>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
        : android.R.layout.simple_list_item_single_choice, TtsSpeaker.SUPPORTED_LANGUAGES));
    // Positions line up with SUPPORTED_LANGUAGES because the adapter is built from that same
    // array. A saved language not in it checks nothing, and a null my-language checks no row.
    List<String> chosen = load();
    for (int i = 0; i < TtsSpeaker.SUPPORTED_LANGUAGES.length; i++) {
      list.setItemChecked(i, chosen.contains(TtsSpeaker.SUPPORTED_LANGUAGES[i]));
    }
    list.setOnItemClickListener((parent, view, position, id) -> {
      List<String> checked = new ArrayList<>();
      // Choices come back by position. In single-choice mode the tapped row stays checked, so the
      // list built here holds just that language.
      SparseBooleanArray positions = list.getCheckedItemPositions();
      for (int i = 0; i < TtsSpeaker.SUPPORTED_LANGUAGES.length; i++) {
        if (positions.get(i)) {
          checked.add(TtsSpeaker.SUPPORTED_LANGUAGES[i]);
        }
      }
      save(checked);
    });
  }

  public List<String> load() {
    return Collections.singletonList(LanguageSettings.getMyLanguage(this));
  }

  public void save(List<String> checked) {
    // Only the first entry is kept; in single-choice mode there is only one.
    LanguageSettings.setMyLanguage(this, checked.get(0));
  }

  /** The next onboarding step. */
  public Class<?> next() {
    return LearningLanguagesActivity.class;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (onboarding) {
      getMenuInflater().inflate(R.menu.onboarding_menu, menu);
      menu.findItem(R.id.next_action).setVisible(true);
      menu.findItem(R.id.done_action).setVisible(false);
      return true;
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.next_action) {
      // next() is overridden, so this handler sends my-language to LearningLanguagesActivity and
      // learning-languages to WebActivity, always passing onboarding true so the next screen shows
      // Next as well.
      Intent intent = new Intent(this, next());
      intent.putExtra("onboarding", true);
      startActivity(intent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
