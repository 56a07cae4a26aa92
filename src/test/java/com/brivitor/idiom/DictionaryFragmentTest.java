/*
 * Robolectric tests of DictionaryFragment against the Backend test server. Each test opens the
 * popup in a bare FragmentActivity through open, waits with idleUntil for the asynchronous
 * lookups, and reads the visible groups and texts from rootView. Backend.requests records each
 * request, so tests can check which endpoints were or were not called, and the Listener records
 * star, unstar and dismiss calls. The cases cover gloss, dictionary and pattern results, machine
 * translation versus the web view, context cutting, offline behaviour, audio, starring and
 * dismissal.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.assertTracked;
import static com.brivitor.idiom.TestSupport.idleUntil;
import static com.brivitor.idiom.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.segment.analytics.Analytics;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DictionaryFragmentTest {
  Backend backend;
  FragmentActivity activity;
  Listener listener = new Listener();

  /** What the popup tells its host; the star calls come from a background thread. */
  static class Listener implements DictionaryFragment.HighlightListener {
    /**
     * These fields are volatile so the test thread, polling in idleUntil, sees values written on
     * the background thread.
     */
    volatile UserData.StarredWord starred;
    volatile UserData.StarredWord unstarred;
    volatile boolean dismissed;

    @Override public void onStarred(UserData.StarredWord word) { starred = word; }
    @Override public void onUnstarred(UserData.StarredWord word) { unstarred = word; }
    @Override public void onDismissed() { dismissed = true; }
  }

  @Before
  public void start() throws Exception {
    backend = Backend.start();
    // Cleared so that only requests made during this test count in requested.
    backend.requests.clear();
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
  }

  /** Opens the popup as TextListener does (the host activity's onAttachFragment sets the listener). */
  DictionaryFragment open(String docLang, String word, String lhs, String rhs, String lang, boolean onboarding) throws Exception {
    WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
    attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
    attributes.gravity = Gravity.BOTTOM;
    DictionaryFragment dialog = DictionaryFragment.newInstance(docLang, word, lhs, rhs,
        new URL("https://news.example.com/marche"), "Au marché", lang, onboarding, attributes, false);
    // Set directly because a bare FragmentActivity has no onAttachFragment that would set it.
    dialog.listener = listener;
    dialog.show(activity.getSupportFragmentManager(), "dialog");
    // Idling runs the pending fragment transaction, so rootView exists when open returns.
    shadowOf(Looper.getMainLooper()).idle();
    return dialog;
  }

  static String text(DictionaryFragment dialog, int id) {
    return ((TextView) dialog.rootView.findViewById(id)).getText().toString();
  }

  static boolean shown(DictionaryFragment dialog, int id) {
    return dialog.rootView.findViewById(id).getVisibility() == View.VISIBLE;
  }

  /**
   * Only direct TextView children are read, in order; other views in the group are skipped.
   */
  static List<String> texts(DictionaryFragment dialog, int groupId) {
    ViewGroup group = dialog.rootView.findViewById(groupId);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      if (group.getChildAt(i) instanceof TextView) {
        texts.add(((TextView) group.getChildAt(i)).getText().toString());
      }
    }
    return texts;
  }

  boolean requested(String path) {
    // Matches only when the path is followed by a space, so a longer path that shares the prefix
    // is not counted.
    return backend.requests.stream().anyMatch(r -> r.startsWith(path + " "));
  }

  @Test
  public void aWordShowsItsGlossDictionaryAndPatternsAndAFailureInGrey() throws Exception {
    DictionaryFragment dialog = open("fr", "marché", "Le ", " est bon.", "en", false);
    assertEquals("marché", text(dialog, R.id.title));
    // The three answers arrive separately, so the wait covers all of them before the groups are
    // read.
    idleUntil(() -> text(dialog, R.id.translation).equals("market")
        && shown(dialog, R.id.dict_group) && shown(dialog, R.id.patterns_group));
    assertTrue(shown(dialog, R.id.translation_group));
    assertEquals(List.of("Word list fr-en", "marché / marchés\nnoun.\n1. market\n2. deal; bargain"),
        texts(dialog, R.id.dict_group));
    assertEquals(List.of("bon marché / cheap", "faire son marché / do one's shopping", "marché aux puces / flea market"),
        texts(dialog, R.id.patterns_content_group));
    assertFalse(shown(dialog, R.id.webview_group));
    assertFalse(shown(dialog, R.id.translation_in_context_group));
    // A single word outside onboarding never asks for machine translation; its translation comes
    // from the gloss.
    assertFalse(requested("/api/translate"));
    assertTracked("dictionary");

    // A word the server doesn't know: the gloss answer's message, in grey; nothing else.
    dialog.dismiss();
    DictionaryFragment unknown = open("fr", "zut", "", "", "en", false);
    idleUntil(() -> text(unknown, R.id.translation).equals("Not Found"));
    Spanned grey = (Spanned) ((TextView) unknown.rootView.findViewById(R.id.translation)).getText();
    assertEquals(Color.GRAY, grey.getSpans(0, grey.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    // The dict and patterns answers may arrive after the gloss, so the test waits for both
    // requests and idles again before checking that their groups stay hidden.
    idleUntil(() -> requested("/api/dict") && requested("/api/patterns"));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(shown(unknown, R.id.dict_group));
    assertFalse(shown(unknown, R.id.patterns_group));
  }

  @Test
  public void aPhraseIsMachineTranslatedOnlyInOnboardingElseTheWebViewShows() throws Exception {
    DictionaryFragment web = open("fr", "bon marché", "", "", "en", false);
    assertTrue(shown(web, R.id.webview_group));
    assertFalse(shown(web, R.id.translation_group));
    WebView webView = web.rootView.findViewById(R.id.webview);
    // The web view's URL ends with the source and target languages and the form-encoded phrase, so
    // "é" appears as %C3%A9 and the space as +.
    assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&sl=fr&tl=en&text=bon+march%C3%A9"));
    idleUntil(() -> shown(web, R.id.patterns_group));
    assertFalse(requested("/api/translate"));
    web.dismiss();

    DictionaryFragment onboarding = open("fr", "bon marché", "", "", "en", true);
    idleUntil(() -> text(onboarding, R.id.translation).equals("good market"));
    assertTrue(requested("/api/translate"));
    assertFalse(shown(onboarding, R.id.webview_group));
    onboarding.dismiss();

    // Equal languages: the text itself, at once and with no request.
    backend.requests.clear();
    DictionaryFragment same = open("en", "the garden", "", "", "en", true);
    // Read right after open's idle, with no wait, because equal languages need no request.
    assertEquals("the garden", text(same, R.id.translation));
    idleUntil(() -> requested("/api/patterns") && requested("/api/dict"));
    assertFalse(requested("/api/translate"));
  }

  @Test
  public void contextIsCutAtSentenceMarksAndTheWordIsMarked() throws Exception {
    // Only the left context after its last "." and the right context up to its first "." are kept.
    // Here that gives "Le marché est bon", translated as "The market is good", with the bold span
    // on "market".
    DictionaryFragment dialog = open("fr", "marché", "Il fait beau. Le ", " est bon. Très bon.", "en", true);
    idleUntil(() -> text(dialog, R.id.translation_in_context).equals("The market is good"));
    Spanned inContext = (Spanned) ((TextView) dialog.rootView.findViewById(R.id.translation_in_context)).getText();
    StyleSpan bold = inContext.getSpans(0, inContext.length(), StyleSpan.class)[0];
    assertEquals(Typeface.BOLD, bold.getStyle());
    assertEquals("market", inContext.subSequence(inContext.getSpanStart(bold), inContext.getSpanEnd(bold)).toString());
  }

  @Test
  public void offlineShowsTheWebViewWithoutTranslationRequests() throws Exception {
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the popup treat itself as offline.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    DictionaryFragment dialog = open("fr", "marché", "Le ", " est bon.", "en", true);
    assertTrue(shown(dialog, R.id.webview_group));
    idleUntil(() -> requested("/api/dict") && requested("/api/patterns"));
    shadowOf(Looper.getMainLooper()).idle();
    // Offline, only the gloss and translate calls are skipped; dict and patterns are still
    // requested.
    assertFalse(requested("/data/gloss"));
    assertFalse(requested("/api/translate"));
    assertFalse(shown(dialog, R.id.translation_group));
    assertFalse(shown(dialog, R.id.translation_in_context_group));
  }

  @Test
  public void aWordPlaysServerAudioAndLongerTextTheDeviceVoice() throws Exception {
    // The stand-in's audio for "garden" asked for in "en-US" (WordList.audio).
    String audio = Base64.getEncoder().encodeToString("stand-in speech en-US female: garden".getBytes(StandardCharsets.UTF_8));
    // Registers a one-second clip for that data URI, so the shadow player knows its length and can
    // play it to the end.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("data:audio/mpeg;base64," + audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
    List<ShadowMediaPlayer> players = new ArrayList<>();
    // The create listener collects every shadow player. The test can then see the state of the
    // player the speak button creates, and later check that no second player was made.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

    DictionaryFragment word = open("en", "garden", "", "", "fr", false);
    word.rootView.findViewById(R.id.speak_button).performClick();
    idleUntil(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
    // The device engine stays silent while server audio plays.
    assertNull(shadowOf(word.speaker.tts).getLastSpokenText());
    // When the one-second clip ends, its player is released.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    word.dismiss();

    // Not subscribed: longer text goes to the device engine.
    DictionaryFragment phrase = open("en", "the garden", "", "", "fr", false);
    phrase.rootView.findViewById(R.id.speak_button).performClick();
    assertEquals("the garden", shadowOf(phrase.speaker.tts).getLastSpokenText());
    assertFalse(requested("/api/text-to-speech"));
    assertEquals(1, players.size());

    // Flushing sends queued analytics events to the Backend's /v1/import endpoint. The wait checks
    // that both an "hq" and an "offline" quality value were reported.
    Analytics.with(activity).flush();
    idleUntil(() -> backend.requests.stream().anyMatch(r -> r.startsWith("/v1/import") && r.contains("\"quality\":\"hq\""))
        && backend.requests.stream().anyMatch(r -> r.startsWith("/v1/import") && r.contains("\"quality\":\"offline\"")));
  }

  @Test
  public void starStoresTheWordAndRemoveDeletesIt() throws Exception {
    DictionaryFragment dialog = open("fr", "marché", "Le ", " est bon.", "en", false);
    // The buttons swap as soon as they are clicked, before the background store finishes, so they
    // are checked before waiting for the listener.
    dialog.rootView.findViewById(R.id.highlight_button).performClick();
    assertTrue(shown(dialog, R.id.remove_button));
    assertFalse(shown(dialog, R.id.highlight_button));
    idleUntil(() -> listener.starred != null);
    // offMain runs the DAO query off the main thread, as Room requires.
    UserData.StarredWord stored = offMain(() -> UserData.database.starredWordDao().findByWord("marché", "Le ", " est bon."));
    assertEquals(listener.starred.id, stored.id);
    assertEquals("fr", stored.language);
    assertEquals("https://news.example.com/marche", stored.url.toString());
    assertEquals("Au marché", stored.title);
    assertTracked("star");
    dialog.dismiss();

    // Reopened on the starred word, the popup offers to remove it.
    DictionaryFragment again = open("fr", "marché", "Le ", " est bon.", "en", false);
    idleUntil(() -> shown(again, R.id.remove_button));
    again.rootView.findViewById(R.id.remove_button).performClick();
    assertTrue(shown(again, R.id.highlight_button));
    idleUntil(() -> listener.unstarred != null);
    assertEquals(stored.id, listener.unstarred.id);
    // The delete is asynchronous, so the lookup is retried until it returns null. offMain's
    // checked exception is wrapped so the lambda can throw it.
    idleUntil(() -> {
      try {
        return offMain(() -> UserData.database.starredWordDao().findByWord("marché", "Le ", " est bon.")) == null;
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
  }

  @Test
  public void dismissTellsTheListener() throws Exception {
    DictionaryFragment dialog = open("fr", "marché", "", "", "en", false);
    // Cancelling the dialog, as a tap outside it or Back would, must reach the listener's
    // onDismissed.
    dialog.getDialog().cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(listener.dismissed);
  }
}
