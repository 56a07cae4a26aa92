/*
 * Drives WebActivity under Robolectric, where the WebView is shadowed and loads no page. Tests
 * therefore call its WebViewClient callbacks by hand. They post JSON through the "englishReader"
 * JavaScript interface as the page's scripts would, and read the last script the activity
 * evaluated as its reply. A fresh options menu is built whenever item state is checked, and
 * idleUntil waits for results from network or database threads. Each test starts the backend and
 * gives every media clip a fixed length, so playback ends when the looper clock is moved past it.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.idleUntil;
import static com.brivitor.idiom.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
  static final String PAGE = "http://127.0.0.1:8765/pages/fr/marche.html";
  /**
   * Kept so tests can check which request paths the backend received.
   */
  Backend backend;

  @Before
  public void startBackend() throws Exception {
    // MediaInfo(1000, 0) is a duration of 1000 ms and a preparation delay of 0, so a clip is
    // prepared at once and completes one clock second after it starts.
    backend = Backend.start();
    // The media decoder is the device's: here every clip the app hands the player is one second.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    // No manifest merge happens here, so Robolectric doesn't start Picasso's provider itself.
  }

  /**
   * The Intent's extras choose what the activity shows: "url" for a page, "article" for a known
   * article as JSON, and "onboarding" for the welcome preview.
   */
  static WebActivity open(Intent intent) {
    return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
  }

  static WebActivity open(String url) {
    return open(new Intent().putExtra("url", url));
  }

  /**
   * A new RoboMenu is filled on every call, so visibility and enabled state reflect the activity's
   * fields at that moment rather than an earlier menu.
   */
  static RoboMenu menu(WebActivity activity) {
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    return menu;
  }

  /** What Android does when the page has loaded: the client's callbacks, on the UI thread. */
  static void pageLoads(WebActivity activity) {
    // Started is sent before finished, with the WebView's current url, in the order a real load
    // gives them.
    activity.webView.getWebViewClient().onPageStarted(activity.webView, activity.webView.getUrl(), null);
    activity.webView.getWebViewClient().onPageFinished(activity.webView, activity.webView.getUrl());
  }

  /** Sends a message as the page's scripts would, through window.englishReader.postMessage. */
  static void post(WebActivity activity, String json) throws Exception {
    // The object registered under "englishReader" may have a class that is not public, so
    // postMessage is found by reflection and made accessible before invoke.
    Object bridge = shadowOf(activity.webView).getJavascriptInterface("englishReader");
    Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
    postMessage.setAccessible(true);
    // This runs on the test's thread, which is the main thread here. Replies posted to the looper
    // need an idle or idleUntil before lastScript shows them.
    postMessage.invoke(bridge, json);
  }

  /** The last script the app ran in the page (its messages and replies to the page). */
  static String lastScript(WebActivity activity) {
    // Only the most recent script is kept, so each reply must be checked before the next message
    // overwrites it.
    return shadowOf(activity.webView).getLastEvaluatedJavascript();
  }

  static void idleUntilScript(WebActivity activity, String part) throws InterruptedException {
    // The null check comes first because no script may have run yet. The part can be a reply id
    // such as "\"id\":\"s1\"".
    idleUntil(() -> lastScript(activity) != null && lastScript(activity).contains(part));
  }

  /**
   * Picasso hands a loaded image on after a 200 ms batch delay on its own looper, which runs on
   * the clock Robolectric keeps: time goes on here as it would on a device.
   */
  static void idleUntilIcon(WebActivity activity) throws InterruptedException {
    idleUntil(() -> {
      // Each round moves the main looper's clock on by 100 ms, so two rounds cover the 200 ms
      // batch delay. A non-null siteIcon means the icon arrived.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return activity.siteIcon != null;
    });
  }

  @Test
  public void openingAPageLoadsItShowsProgressFindsItsSiteAndRemembersIt() throws Exception {
    ActivityController<WebActivity> controller =
        Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", PAGE)).setup();
    WebActivity activity = controller.get();
    // setup already asked the WebView to load the extra's url. Because the shadow loads nothing,
    // the page callbacks are sent by hand below.
    assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());
    activity.webView.getWebViewClient().onPageStarted(activity.webView, PAGE, null);
    // The progress bar shows between page started and page finished, and is GONE once the page has
    // finished.
    assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    activity.webView.getWebViewClient().onPageFinished(activity.webView, PAGE);
    assertEquals(View.GONE, activity.progressBar.getVisibility());
    // A finished page is remembered under "lastURL" in the default preferences.
    assertEquals(PAGE, PreferenceManager.getDefaultSharedPreferences(activity).getString("lastURL", null));

    // Without an article the site comes from /api/sites?url=, and its icon shows the site item.
    idleUntilIcon(activity);
    // requests is matched entry by entry, so the trailing space has to match how the backend
    // records the path.
    assertTrue(backend.requests.contains("/api/sites "));
    assertEquals("quotidien", activity.site.id);
    assertTrue(menu(activity).findItem(R.id.site).isVisible());
  }

  @Test
  public void theSiteItemListsTheSitesArticlesAndOneOpensInTheReader() throws Exception {
    // Fetches the article synchronously through the app's service and passes it as JSON in the
    // "article" extra. With it, the site's name is known as soon as setup returns.
    Api.ApiModels.Article article = Api.service.getArticlesByUrl(PAGE).execute().body()[0];
    WebActivity activity = open(new Intent().putExtra("url", PAGE).putExtra("article", new Gson().toJson(article)));
    assertEquals("Le Quotidien", activity.site.name);
    idleUntilIcon(activity);
    assertTrue(menu(activity).findItem(R.id.site).isVisible());

    // clickMenuItem goes through onOptionsItemSelected. The started SiteActivity Intent is read
    // from the shadow and built by hand.
    shadowOf(activity).clickMenuItem(R.id.site);
    Intent siteIntent = shadowOf(activity).getNextStartedActivity();
    assertEquals(SiteActivity.class.getName(), siteIntent.getComponent().getClassName());
    SiteActivity site = Robolectric.buildActivity(SiteActivity.class, siteIntent).setup().get();
    idleUntil(() -> site.recycler.getAdapter() != null);
    RecyclerView list = site.recycler;
    // The site has two articles. The list is measured and laid out at 480 by 800 pixels so that
    // child views exist, and child 1, the second article, opens velo.html.
    assertEquals(2, list.getAdapter().getItemCount());
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    list.getChildAt(1).performClick();
    Intent opened = shadowOf(site).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8765/pages/fr/velo.html", opened.getStringExtra("url"));
  }

  @Test
  public void savingStoresTheArticleWhichIsFoundOnReopeningAndUnsavingRemovesIt() throws Exception {
    WebActivity activity = open(PAGE);
    // Save becomes visible only after the activity has found out off the main thread whether the
    // page is saved.
    idleUntil(() -> menu(activity).findItem(R.id.save_article).isVisible());
    shadowOf(activity).clickMenuItem(R.id.save_article);
    // savedArticle is set once the row is stored. After that the row is in the database and Save
    // is hidden.
    idleUntil(() -> activity.savedArticle != null);
    assertNotNull(offMain(() -> UserData.database.savedArticleDao().findByUrl(new URL(PAGE))));
    assertFalse(menu(activity).findItem(R.id.save_article).isVisible());

    // A second activity on the same url finds the saved row while opening, so Unsave shows without
    // a click.
    WebActivity reopened = open(PAGE);
    idleUntil(() -> reopened.savedArticle != null);
    assertTrue(menu(reopened).findItem(R.id.unsave_article).isVisible());
    shadowOf(reopened).clickMenuItem(R.id.unsave_article);
    // Unsaving clears savedArticle, deletes the row and swaps the two menu items back.
    idleUntil(() -> reopened.savedArticle == null);
    assertNull(offMain(() -> UserData.database.savedArticleDao().findByUrl(new URL(PAGE))));
    assertTrue(menu(reopened).findItem(R.id.save_article).isVisible());
    assertFalse(menu(reopened).findItem(R.id.unsave_article).isVisible());
  }

  @Test
  public void addingToTheNewsScreenStoresABookmarkTheFeedShowsAndRemovingDeletesIt() throws Exception {
    WebActivity activity = open(PAGE);
    // Add to News Screen is enabled only after a page load, so the load callbacks run first.
    pageLoads(activity);
    idleUntil(() -> menu(activity).findItem(R.id.add_to_news_screen_action).isEnabled());
    shadowOf(activity).clickMenuItem(R.id.add_to_news_screen_action);
    // The test waits for both the toast and inNewsScreen, because the bookmark is written off the
    // main thread.
    idleUntil(() -> "Added to News Screen".equals(ShadowToast.getTextOfLatestToast()) && activity.inNewsScreen);
    assertTrue(menu(activity).findItem(R.id.remove_from_news_screen_action).isVisible());
    assertFalse(menu(activity).findItem(R.id.add_to_news_screen_action).isVisible());

    Context context = RuntimeEnvironment.getApplication();
    // A native and a learning language are set before NewsActivity opens. Its adapter's bookmarks
    // array then has this page first.
    LanguageSettings.setMyLanguage(context, "en");
    LanguageSettings.setLearningLanguages(context, Arrays.asList("fr"));
    NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
    idleUntil(() -> news.recyclerView.getAdapter() != null);
    UserData.Bookmark[] bookmarks = ((NewsActivity.NewsAdapter) news.recyclerView.getAdapter()).bookmarks;
    assertEquals(PAGE, bookmarks[0].url.toString());

    // Removing from the first activity deletes the bookmark for this url, so findByUrl returns
    // null and Add shows again.
    shadowOf(activity).clickMenuItem(R.id.remove_from_news_screen_action);
    idleUntil(() -> "Removed from News Screen".equals(ShadowToast.getTextOfLatestToast()) && !activity.inNewsScreen);
    assertNull(offMain(() -> UserData.database.bookmarkDao().findByUrl(new URL(PAGE))));
    assertTrue(menu(activity).findItem(R.id.add_to_news_screen_action).isVisible());
  }

  @Test
  public void textZoomStepsPerHostShareSendsTheUrlAndBackGoesBackInThePage() throws Exception {
    WebActivity activity = open(PAGE);
    shadowOf(activity).clickMenuItem(R.id.larger_text_action);
    assertEquals("110%", ShadowToast.getTextOfLatestToast());
    assertEquals(110, activity.webView.getSettings().getTextZoom());
    shadowOf(activity).clickMenuItem(R.id.smaller_text_action);
    shadowOf(activity).clickMenuItem(R.id.smaller_text_action);
    assertEquals("90%", ShadowToast.getTextOfLatestToast());
    assertEquals(90, PreferenceManager.getDefaultSharedPreferences(activity).getInt("text_zoom_127.0.0.1", 0));
    // Another host keeps its own zoom: its page starts at 100%.
    WebActivity other = open("http://localhost:8765/pages/fr/marche.html");
    pageLoads(other);
    assertEquals(100, other.webView.getSettings().getTextZoom());

    // Share starts a chooser. The ACTION_SEND Intent sits inside it under EXTRA_INTENT and carries
    // the page url as text.
    shadowOf(activity).clickMenuItem(R.id.share_action);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

    // With two history entries, onKeyDown returns true, goes back to PAGE in the WebView and does
    // not finish the activity.
    shadowOf(activity.webView).pushEntryToHistory(PAGE);
    shadowOf(activity.webView).pushEntryToHistory("http://127.0.0.1:8765/pages/fr/velo.html");
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(PAGE, activity.webView.getUrl());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void spanTermClickAndBookmarkMessagesAreAnswered() throws Exception {
    WebActivity activity = open(PAGE);
    // A "span" message with id "s1" gets a reply carrying the same id and a "surface" entry for
    // each word found, such as "chat" and "pleut".
    post(activity, "{\"type\":\"span\",\"id\":\"s1\",\"args\":{\"text\":\"Le chat dort. Il pleut.\",\"doclang\":\"fr\"}}");
    idleUntilScript(activity, "\"id\":\"s1\"");
    assertTrue(lastScript(activity).contains("\"surface\":\"chat\""));
    assertTrue(lastScript(activity).contains("\"surface\":\"pleut\""));

    // A termClick has no id and so gets no script reply. After one idle it opens the
    // DictionaryFragment tagged "dialog" and counts one tap under "taps".
    post(activity, "{\"type\":\"termClick\",\"args\":{\"inflected\":\"chat\",\"lhs\":\"Le \",\"rhs\":\" dort.\","
        + "\"doclang\":\"fr\",\"top\":10,\"height\":20}}");
    shadowOf(Looper.getMainLooper()).idle();
    DictionaryFragment popup = (DictionaryFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    assertEquals("chat", popup.inflected);
    assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("taps", 0));
    // Starring the word in the popup tells the page to mark it.
    popup.getView().findViewById(R.id.highlight_button).performClick();
    // The page is told to add a mark whose context is lhs + inflected + rhs: "Le " + "chat" + "
    // dort." gives "Le chat dort.".
    idleUntilScript(activity, "\"action\":\"add\"");
    assertTrue(lastScript(activity).contains("\"context\":\"Le chat dort.\""));

    // The bookmark is stored before getBookmarks is sent, so the reply to "b1" includes its title.
    offMain(() -> {
      UserData.Bookmark bookmark = new UserData.Bookmark();
      bookmark.id = UUID.randomUUID();
      bookmark.url = new URL("http://127.0.0.1:8765/pages/de/wald.html");
      bookmark.title = "Ein Tag im Wald";
      bookmark.bookmarkedAt = new Date();
      UserData.database.bookmarkDao().insert(bookmark);
      return null;
    });
    post(activity, "{\"type\":\"getBookmarks\",\"id\":\"b1\"}");
    idleUntilScript(activity, "\"id\":\"b1\"");
    assertTrue(lastScript(activity).contains("\"title\":\"Ein Tag im Wald\""));
  }

  @Test
  public void theTextsLanguageIsToldToThePage() throws Exception {
    WebActivity activity = open(PAGE);
    // The message carries texts but no doclang. The documentInfo the page is sent names "fr" for
    // these French sentences.
    post(activity, "{\"type\":\"addTexts\",\"args\":{\"texts\":[\"Le marché du samedi est plein de monde.\","
        + "\"Les enfants achètent des fruits et les parents boivent un café sur la place.\"]}}");
    idleUntilScript(activity, "documentInfo");
    assertTrue(lastScript(activity).contains("\"doclang\":\"fr\""));
  }

  @Test
  public void playReadsTheSentencesAloudAndTheToolbarFollowsThePage() throws Exception {
    WebActivity activity = open(PAGE);
    // Play waits for the reader script's first sentence.
    assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.play)));
    // Before firstSpanDone, selecting Play returns false and the audio toolbar stays hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.audio_toolbar).getVisibility());
    post(activity, "{\"type\":\"firstSpanDone\"}");
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(activity).clickMenuItem(R.id.play);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_toolbar).getVisibility());
    assertTrue(lastScript(activity).contains("playFromStart"));
    assertFalse(menu(activity).findItem(R.id.play).isEnabled());

    // Unsubscribed, the device's engine speaks the sentence; the clip plays and the page is told.
    ShadowTextToSpeech tts = shadowOf(activity.audioController.tts);
    tts.simulateSynthesizeToFileResult(0);
    // A delay of 0 lets playback start without waiting. The wait ends once the media player
    // reports it is playing.
    post(activity, "{\"type\":\"play\",\"args\":{\"text\":\"Le chat dort.\",\"doclang\":\"fr\",\"delay\":0}}");
    idleUntil(() -> activity.audioController.mediaPlayer.isPlaying());
    assertEquals("Le chat dort.", tts.getLastSynthesizeToFileText());
    // Two seconds pass the one-second clip, so the clip completes and the page gets playDone with
    // advance true.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(lastScript(activity).contains("\"type\":\"playDone\",\"args\":{\"advance\":true"));

    // A pause from the page shows Play in the center toolbar and stops the controller.
    // continuePlay then shows Pause and asks the page to repeat the sentence.
    post(activity, "{\"type\":\"pausePlay\"}");
    shadowOf(Looper.getMainLooper()).idle();
    Toolbar center = activity.findViewById(R.id.audio_toolbar_center);
    assertTrue(center.getMenu().findItem(R.id.play).isVisible());
    assertFalse(activity.audioController.isPlaying());
    post(activity, "{\"type\":\"continuePlay\"}");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(center.getMenu().findItem(R.id.pause).isVisible());
    assertTrue(lastScript(activity).contains("\"repeat\":true"));
    // The audio toolbar's Skip asks the page for the next sentence.
    ((Toolbar) activity.findViewById(R.id.audio_toolbar_right)).getMenu().performIdentifierAction(R.id.skip_action, 0);
    // Skip is sent as advance true and repeat false, the opposite of continuePlay's repeat.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(lastScript(activity).contains("{\"advance\":true,\"repeat\":false}"));
    // audioEnded hides the audio toolbar and enables Play in the options menu again.
    post(activity, "{\"type\":\"audioEnded\"}");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, activity.findViewById(R.id.audio_toolbar).getVisibility());
    assertTrue(menu(activity).findItem(R.id.play).isEnabled());
  }

  @Test
  public void theSelectionIsLookedUpOrCopied() throws Exception {
    WebActivity activity = open(PAGE);
    // Look-up first asks the page for the selection with then set to "translate". The reply opens
    // the popup with the selected text "du samedi" as its word.
    activity.selectionItemPressed(new RoboMenuItem(R.id.lookup_action));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(lastScript(activity).contains("\"type\":\"getSelection\",\"args\":{\"then\":\"translate\"}"));
    post(activity, "{\"type\":\"getSelectionReply\",\"args\":{\"then\":\"translate\",\"text\":\"du samedi\","
        + "\"lhs\":\"Le marché \",\"rhs\":\".\",\"doclang\":\"fr\",\"top\":300,\"height\":20}}");
    shadowOf(Looper.getMainLooper()).idle();
    DictionaryFragment popup = (DictionaryFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    assertEquals("du samedi", popup.inflected);

    // Copy asks with then set to "copy". The reply's text goes to the primary clip of the
    // clipboard.
    activity.selectionItemPressed(new RoboMenuItem(R.id.copy_action));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(lastScript(activity).contains("{\"then\":\"copy\"}"));
    post(activity, "{\"type\":\"getSelectionReply\",\"args\":{\"then\":\"copy\",\"text\":\"Le marché\"}}");
    shadowOf(Looper.getMainLooper()).idle();
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("Le marché", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void theOnboardingPreviewPlaysTheWelcomePageAndNextOpensTheSubscription() throws Exception {
    // With onboarding and no url, the welcome page is loaded through loadDataWithBaseURL with the
    // base "about:welcome". Play and Next show, and Done stays hidden.
    WebActivity activity = open(new Intent().putExtra("onboarding", true));
    assertEquals("about:welcome", shadowOf(activity.webView).getLastLoadDataWithBaseURL().baseUrl);
    RoboMenu menu = menu(activity);
    assertTrue(menu.findItem(R.id.play).isVisible());
    assertTrue(menu.findItem(R.id.next_action).isVisible());
    assertFalse(menu.findItem(R.id.done_action).isVisible());

    shadowOf(activity).clickMenuItem(R.id.play);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_toolbar).getVisibility());
    assertTrue(lastScript(activity).contains("playFromStart"));
    // The preview reads with the server's voice.
    post(activity, "{\"type\":\"play\",\"args\":{\"text\":\"Bonjour tout le monde.\",\"doclang\":\"fr\",\"delay\":0}}");
    // The preview does not use the device's engine. Playback waits for a /api/text-to-speech
    // request to the backend, so no synthesis is simulated here.
    idleUntil(() -> backend.requests.contains("/api/text-to-speech ") && activity.audioController.mediaPlayer.isPlaying());

    // Next starts HelmActivity and passes onboarding true on to it.
    shadowOf(activity).clickMenuItem(R.id.next_action);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(HelmActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("onboarding", false));
  }

  @Test
  public void theReadingSessionRunsWhileTheScreenIsShown() {
    ActivityController<WebActivity> controller =
        Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", PAGE)).setup();
    // readingSession records the view "web" and the page url. Its timer exists while the activity
    // is resumed, is null after pause and comes back on resume.
    TimeTracker session = controller.get().readingSession;
    assertEquals("web", session.viewName);
    assertEquals(PAGE, session.url);
    assertNotNull(session.timer);
    controller.pause();
    assertNull(session.timer);
    controller.resume();
    assertNotNull(session.timer);
  }
}
