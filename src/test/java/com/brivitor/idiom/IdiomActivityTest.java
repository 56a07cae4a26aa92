/*
 * Checks entry routing and language onboarding under Robolectric. With no language saved, the
 * launcher screen hands off to MyLanguageActivity; the onboarding chain saves my language and the
 * learning languages, then moves on. With languages set, the bottom navigation opens the news feed
 * and remembers the tab. Choices persist through LanguageSettings, and later steps in the same
 * test read them back. The last test launches every activity in the manifest with the extras it
 * needs and checks that none finishes.
 */
package com.brivitor.idiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class IdiomActivityTest {
  /**
   * Resolves the package's launcher intent, so IdiomActivity starts as it would from the home
   * screen.
   */
  static Intent launcher() {
    Context context = RuntimeEnvironment.getApplication();
    return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
  }

  /**
   * Pops the next intent the activity started and asserts its target class; if nothing was started
   * the intent is null and the test fails there.
   */
  static Intent next(Activity activity, Class<?> expected) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /**
   * Gives a language code's index in TtsSpeaker.SUPPORTED_LANGUAGES, used below as the list row to
   * click; an unsupported code gives -1.
   */
  static int position(String language) {
    return Arrays.asList(TtsSpeaker.SUPPORTED_LANGUAGES).indexOf(language);
  }

  @Test
  public void startWithNoLanguageOpensOnboarding() {
    IdiomActivity activity = Robolectric.buildActivity(IdiomActivity.class, launcher()).setup().get();
    // The hand-off carries onboarding true, and the launcher screen finishes so Back does not
    // return to it.
    assertTrue(next(activity, MyLanguageActivity.class).getBooleanExtra("onboarding", false));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void onboardingSavesBothSettingsAndGoesOnToThePreview() {
    MyLanguageActivity my = Robolectric.buildActivity(MyLanguageActivity.class, new Intent().putExtra("onboarding", true)).setup().get();
    // A tap on French saves it at once, before any menu action.
    shadowOf(my.list).performItemClick(position("fr"));
    assertEquals("fr", LanguageSettings.getMyLanguage(my));
    RoboMenu menu = new RoboMenu(my);
    my.onCreateOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.next_action).isVisible());
    assertFalse(menu.findItem(R.id.done_action).isVisible());
    // Next passes the onboarding intent on to the learning-languages screen, and the returned
    // intent builds that screen.
    shadowOf(my).clickMenuItem(R.id.next_action);
    Intent intent = next(my, LearningLanguagesActivity.class);

    LearningLanguagesActivity learning = Robolectric.buildActivity(LearningLanguagesActivity.class, intent).setup().get();
    // Two taps check two rows, and the saved list comes back as de then es.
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
    // The selected tab id is stored under lastTab, so the next launch can reopen the same tab.
    assertEquals(R.id.news_item, PreferenceManager.getDefaultSharedPreferences(context).getInt("lastTab", 0));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void everyScreenInTheManifestOpensFromItsIntent() throws Exception {
    Backend.start();
    Context context = RuntimeEnvironment.getApplication();
    LanguageSettings.setMyLanguage(context, "en");
    LanguageSettings.setLearningLanguages(context, Arrays.asList("fr"));
    // Screens that need input get it through these intents, keyed by simple class name; any other
    // screen gets an empty intent.
    Map<String, Intent> extras = new HashMap<>();
    extras.put("WebActivity", new Intent().putExtra("url", "http://127.0.0.1:8765/pages/fr/marche.html"));
    extras.put("YoutubeActivity", new Intent().putExtra("videoId", "frVid00001"));
    extras.put("ReadingModeActivity", new Intent().putExtra("text", "Le marché ouvre tôt."));
    // Channel and site travel as JSON strings, not as parcelables.
    extras.put("ChannelActivity", new Intent().putExtra("channel", "{\"id\":\"cuisine\",\"title\":\"Cuisine facile\"}"));
    extras.put("SiteActivity", new Intent().putExtra("site", "{\"id\":\"quotidien\",\"name\":\"Le Quotidien\"}"));
    extras.put("VideoSearchActivity", new Intent().putExtra("query", "vélo"));
    ActivityInfo[] screens = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
    // Pins the manifest at thirteen activities, so adding or removing one fails here until the
    // extras map is checked.
    assertEquals(13, screens.length);
    for (ActivityInfo screen : screens) {
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.name);
      // setClassName aims the chosen intent at the screen being tried.
      Intent intent = extras.getOrDefault(type.getSimpleName(), new Intent()).setClassName(context, screen.name);
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      // Runs posted work, so a screen that finishes only in a later callback is caught too.
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(screen.name, activity.isFinishing());
    }
  }
}
