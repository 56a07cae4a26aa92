package com.brivitor.idiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class IdiomActivityTest {
  static Intent launcher() {
    Context context = RuntimeEnvironment.getApplication();
    return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
  }

  static Intent next(Activity activity, Class<?> expected) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return intent;
  }

  static int position(String language) {
    return Arrays.asList(TtsSpeaker.SUPPORTED_LANGUAGES).indexOf(language);
  }

  @Test
  public void startWithNoLanguageOpensOnboarding() {
    IdiomActivity activity = Robolectric.buildActivity(IdiomActivity.class, launcher()).setup().get();
    assertTrue(next(activity, MyLanguageActivity.class).getBooleanExtra("onboarding", false));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void onboardingSavesBothSettingsAndGoesOnToThePreview() {
    MyLanguageActivity my = Robolectric.buildActivity(MyLanguageActivity.class, new Intent().putExtra("onboarding", true)).setup().get();
    shadowOf(my.list).performItemClick(position("fr"));
    assertEquals("fr", LanguageSettings.getMyLanguage(my));
    RoboMenu menu = new RoboMenu(my);
    my.onCreateOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.next_action).isVisible());
    assertFalse(menu.findItem(R.id.done_action).isVisible());
    shadowOf(my).clickMenuItem(R.id.next_action);
    Intent intent = next(my, LearningLanguagesActivity.class);

    LearningLanguagesActivity learning = Robolectric.buildActivity(LearningLanguagesActivity.class, intent).setup().get();
    shadowOf(learning.list).performItemClick(position("de"));
    shadowOf(learning.list).performItemClick(position("es"));
    assertEquals(Arrays.asList("de", "es"), LanguageSettings.getLearningLanguages(learning));
    shadowOf(learning).clickMenuItem(R.id.next_action);
    assertTrue(next(learning, WebActivity.class).getBooleanExtra("onboarding", false));

    // Opened from the news menu, the same screens are settings with no Next.
    LearningLanguagesActivity settings = Robolectric.buildActivity(LearningLanguagesActivity.class).setup().get();
    assertTrue(settings.list.isItemChecked(position("de")));
    RoboMenu settingsMenu = new RoboMenu(settings);
    settings.onCreateOptionsMenu(settingsMenu);
    assertEquals(0, settingsMenu.size());
  }

  @Test
  public void withLanguagesTheNewsTabOpensTheNewsFeedAndIsRemembered() {
    Context context = RuntimeEnvironment.getApplication();
    LanguageSettings.setMyLanguage(context, "en");
    LanguageSettings.setLearningLanguages(context, Arrays.asList("fr"));
    IdiomActivity activity = Robolectric.buildActivity(IdiomActivity.class, launcher()).setup().get();
    BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation_view);
    assertEquals(R.id.news_item, navigation.getSelectedItemId());
    next(activity, NewsActivity.class);
    assertEquals(R.id.news_item, PreferenceManager.getDefaultSharedPreferences(context).getInt("lastTab", 0));
  }
}
