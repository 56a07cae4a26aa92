/*
 * Drives YoutubeActivity under Robolectric against the in-process Backend, which answers videos,
 * caption tracks and cues from its JSON data. The player's page never runs, so the tests act as
 * the page: start broadcasts a network change so the player loads its page, then sends the ready
 * events through the library's JavaScript bridge. Commands the activity sends to the page are read
 * back as the WebView's last loaded javascript: URL, after the main looper is idled. answerTracks
 * hands TrackListCallback the tracks the backend lists for the current video, in place of the
 * page's script.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.assertTracked;
import static com.brivitor.idiom.TestSupport.idleUntil;
import static com.brivitor.idiom.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {
  /**
   * One server for the whole process, since Backend.start returns the same instance on every call,
   * so requests accumulate across tests and the assertions check them with contains rather than
   * equality.
   */
  Backend backend;

  @Before
  public void startBackend() throws Exception {
    backend = Backend.start();
    // The activity lists videos by these learning languages; with only fr set, the browsing test
    // expects exactly the three fr videos of the data.
    LanguageSettings.setMyLanguage(RuntimeEnvironment.getApplication(), "en");
    LanguageSettings.setLearningLanguages(RuntimeEnvironment.getApplication(), Arrays.asList("fr"));
  }

  /** The player's WebView: under Robolectric its page never runs. */
  static WebView webView(View view) {
    // Depth-first through the children in order: the first WebView met wins, and null comes back
    // when the subtree holds none.
    if (view instanceof WebView) return (WebView) view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        WebView found = webView(((ViewGroup) view).getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The JavaScript interface the library registers for its page: the test plays the page. */
  static YouTubePlayerBridge page(YoutubeActivity activity) {
    // The cast relies on the library registering its bridge under this name; calling the bridge's
    // send methods makes the activity see the events a running page would report.
    return (YouTubePlayerBridge) shadowOf(webView(activity.findViewById(R.id.player_view)))
        .getJavascriptInterface("YouTubePlayerBridge");
  }

  static String lastCommand(YoutubeActivity activity) {
    // Idles first so that commands the activity posted reach the WebView; only the most recent
    // loaded URL is kept, so each check has to follow its own action before another command is
    // sent.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf((WebView) activity.player).getLastLoadedUrl();
  }

  /**
   * Starts the screen and has the page report the IFrame API and the player ready. The player
   * loads its page when Android reports the network, which Robolectric does not do by itself.
   */
  static YoutubeActivity start(Intent intent) {
    YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
    activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    // API-ready goes before ready, in the order a page reports them; the idle after them runs
    // whatever the activity posted in answer.
    page(activity).sendYouTubeIFrameAPIReady();
    page(activity).sendReady();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  static YoutubeActivity play(String videoId) throws Exception {
    YoutubeActivity activity = start(new Intent().putExtra("videoId", videoId));
    // currentVideo is only set once the video's details arrive from the backend asynchronously, so
    // one idle is not enough and the test polls.
    idleUntil(() -> activity.currentVideo != null);
    return activity;
  }

  /** What the "tracks" script answers: the video's caption tracks (videos.json). */
  static void answerTracks(YoutubeActivity activity) throws Exception {
    // The blocking OkHttp call runs through offMain; the URL is the app's own server_address plus
    // /api/videos/<id>, the route the backend answers from its videos data.
    String json = offMain(() -> new OkHttpClient().newCall(new Request.Builder()
        .url(RuntimeEnvironment.getApplication().getString(R.string.server_address) + "/api/videos/" + activity.currentVideo.id)
        .build()).execute().body().string());
    // Only the tracks array goes on, serialized back to a JSON string, the form onReceiveValue
    // takes.
    new TrackListCallback(activity).onReceiveValue(JsonParser.parseString(json).getAsJsonObject().get("tracks").toString());
  }

  static String text(YoutubeActivity activity) {
    return ((TextView) activity.findViewById(R.id.text_view)).getText().toString();
  }

  @Test
  public void withoutVideoIdTheLearningLanguagesVideosAreShuffledAndBrowsed() throws Exception {
    YoutubeActivity activity = start(new Intent());
    idleUntil(() -> activity.currentVideo != null);
    HashSet<String> ids = new HashSet<>();
    // The order of videos is shuffled, so the ids are compared as a set and the later checks index
    // activity.videos instead of naming ids.
    for (Api.ApiModels.Video video : activity.videos) {
      assertEquals("fr", video.language);
      ids.add(video.id);
    }
    assertEquals(new HashSet<>(Arrays.asList("frVid00001", "frVid00002", "frVid00003")), ids);
    assertEquals(activity.videos[0], activity.currentVideo);
    assertEquals("javascript:loadVideo('" + activity.videos[0].id + "', 0.0)", lastCommand(activity));
    // With three videos: at index 0 previous is off; two next clicks reach index 2 and turn next
    // off; two previous clicks come back to index 0.
    assertFalse(activity.findViewById(R.id.previous_button).isEnabled());
    assertTrue(activity.findViewById(R.id.next_button).isEnabled());

    activity.findViewById(R.id.next_button).performClick();
    assertEquals(activity.videos[1], activity.currentVideo);
    assertEquals("javascript:loadVideo('" + activity.videos[1].id + "', 0.0)", lastCommand(activity));
    assertTrue(activity.findViewById(R.id.previous_button).isEnabled());
    activity.findViewById(R.id.next_button).performClick();
    assertFalse(activity.findViewById(R.id.next_button).isEnabled());
    activity.findViewById(R.id.previous_button).performClick();
    activity.findViewById(R.id.previous_button).performClick();
    assertEquals(activity.videos[0], activity.currentVideo);
    assertTracked("load");
  }

  @Test
  public void withVideoIdThatVideoLoadsAndFailuresShowTheirMessage() throws Exception {
    YoutubeActivity activity = play("frVid00001");
    assertEquals("Recette de la soupe à l'oignon", activity.currentVideo.title);
    assertEquals("javascript:loadVideo('frVid00001', 0.0)", lastCommand(activity));
    assertFalse(activity.findViewById(R.id.previous_button).isEnabled());
    // With a videoId extra there is no list to browse, so both buttons stay disabled.
    assertFalse(activity.findViewById(R.id.next_button).isEnabled());

    // frVid09999 has the form of an id but is not in the data, so the backend answers 404, shown
    // as "Video is gone"; "not an id" fails the backend's id pattern and gets 500, whose code
    // appears in the message.
    YoutubeActivity gone = start(new Intent().putExtra("videoId", "frVid09999"));
    idleUntil(() -> text(gone).equals("Video is gone"));
    YoutubeActivity failed = start(new Intent().putExtra("videoId", "not an id"));
    idleUntil(() -> text(failed).equals("Failed to load video: 500"));
    assertNull(failed.currentVideo);
  }

  @Test
  public void subtitlesOfTheVideosLanguageFollowTheCurrentSecondAndMoveByCue() throws Exception {
    YoutubeActivity activity = play("frVid00001");
    answerTracks(activity);
    idleUntil(() -> activity.captions != null);
    // The logged entry ends with a space because the backend records each request as its path, a
    // space and the body, which is empty for a GET.
    assertTrue(backend.requests.contains("/tracks/frVid00001.fr-FR.vtt "));
    assertEquals("fr", activity.captions.language);
    assertEquals(4, activity.captions.cues.length);
    assertEquals("Bonjour, aujourd'hui on fait une soupe.", text(activity));
    // The dialogue dashes go; fromHtml then folds the line break into a space, as HTML does.
    assertEquals("Combien d'oignons ? Six, c'est parfait.", activity.captions.cues[2].text);
    assertEquals("On sert avec du pain grillé.", activity.captions.cues[3].text);
    assertEquals(9.0f, activity.captions.cues[2].start, 0.001);
    assertEquals(12.5f, activity.captions.cues[2].end, 0.001);

    // The page reports the current second; a cue shows from the end of the one before.
    YouTubePlayerBridge page = page(activity);
    // 4.2 lies before cue 1's start at 4.5 (the seek target below), yet cue 1's text shows because
    // the time is past the end of cue 0.
    page.sendVideoCurrentTime("4.2");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Il faut des oignons et du beurre.", text(activity));
    // 12.8 is past cue 2's end at 12.5, so cue 3 is current; 2.0 falls in cue 0, which starts at
    // 1.0.
    page.sendVideoCurrentTime("12.8");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, activity.cueIndex);
    page.sendVideoCurrentTime("2.0");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, activity.cueIndex);

    // From cue 0, fast forward moves to cue 1 and seeks to its start, 4.5.
    activity.findViewById(R.id.fast_forward_button).performClick();
    assertEquals(1, activity.cueIndex);
    assertEquals("javascript:seekTo(4.5)", lastCommand(activity));
    // Less than 3 seconds into a cue, rewind goes to the one before; later, to its own start.
    activity.findViewById(R.id.rewind_button).performClick();
    assertEquals(0, activity.cueIndex);
    assertEquals("javascript:seekTo(1.0)", lastCommand(activity));
    // 7.9 is 3.4 seconds into cue 1 (7.9 - 4.5), past the 3-second limit, so rewind returns to cue
    // 1's own start rather than to cue 0.
    page.sendVideoCurrentTime("7.9");
    shadowOf(Looper.getMainLooper()).idle();
    activity.findViewById(R.id.rewind_button).performClick();
    assertEquals(1, activity.cueIndex);
    assertEquals("javascript:seekTo(4.5)", lastCommand(activity));
    assertTracked("seek");
  }

  @Test
  public void theFirstTrackServesWithoutOneInTheLanguageAMalformedCueDropsAllAndNoTrackAsksTheServer() throws Exception {
    YoutubeActivity english = play("frVid00002");
    answerTracks(english);
    idleUntil(() -> english.captions != null);
    // frVid00002 has no French track, so the first one listed, English, is fetched, and its
    // language becomes the captions' language.
    assertTrue(backend.requests.contains("/tracks/frVid00002.en.vtt "));
    assertEquals("en", english.captions.language);
    assertEquals("Cycling in the city is easy.", text(english));

    YoutubeActivity malformed = play("esVid00001");
    // Cleared before the answer so that the wait below sees only the parser's message for this
    // video.
    ShadowLog.clear();
    answerTracks(malformed);
    idleUntil(() -> !ShadowLog.getLogsForTag("WebVTTParser").isEmpty());
    // The fixed pause and idle give the work that follows the parser's log line time to reach the
    // main thread before captions is checked.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(malformed.captions);
    // The malformed file leaves no captions at all and an empty text view, not the cues before the
    // bad one.
    assertEquals("", text(malformed));

    YoutubeActivity noTrack = play("frVid00003");
    answerTracks(noTrack);
    idleUntil(() -> noTrack.captions != null);
    // frVid00003 lists no tracks, so its cues come from /api/cues, which the backend picks from
    // its cues data by video and language.
    assertTrue(backend.requests.contains("/api/cues "));
    assertEquals(3, noTrack.captions.cues.length);
    assertEquals("Aujourd'hui, une tarte aux pommes.", text(noTrack));

    // The server's cues may be none (rewind then stays put) or null (no subtitles).
    YoutubeActivity noCues = play("itVid00001");
    answerTracks(noCues);
    idleUntil(() -> noCues.captions != null);
    assertEquals(0, noCues.captions.cues.length);
    noCues.findViewById(R.id.rewind_button).performClick();
    assertEquals("javascript:loadVideo('itVid00001', 0.0)", lastCommand(noCues));
    YoutubeActivity nullCues = play("itVid00002");
    answerTracks(nullCues);
    idleUntil(() -> text(nullCues).equals("No subtitles available"));
    assertNull(nullCues.captions);
  }

  @Test
  public void tappingAWordOpensTheDictionaryAndPlaybackResumesOnDismissal() throws Exception {
    YoutubeActivity activity = play("frVid00003");
    answerTracks(activity);
    idleUntil(() -> activity.captions != null);
    // The page reports PLAYING first, so that the tap below has playback to pause and the
    // dismissal has playback to restore.
    page(activity).sendStateChange("PLAYING");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_button).getVisibility());

    TextView textView = activity.findViewById(R.id.text_view);
    Spanned cue = (Spanned) textView.getText();
    int word = cue.toString().indexOf("pommes");
    // The span is found at the word's first character; spans[0] is the ClickableSpan covering
    // "pommes".
    ClickableSpan[] spans = cue.getSpans(word, word + 1, ClickableSpan.class);
    spans[0].onClick(textView);
    shadowOf(Looper.getMainLooper()).idle();
    DictionaryFragment popup = (DictionaryFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    // The popup receives the word as it appears in the cue, and lhs, the cue text before it,
    // trailing space included.
    assertEquals("pommes", popup.inflected);
    assertEquals("Aujourd'hui, une tarte aux ", popup.lhs);
    assertEquals("javascript:pauseVideo()", lastCommand(activity));
    page(activity).sendStateChange("PAUSED");
    shadowOf(Looper.getMainLooper()).idle();
    // Even after the page confirms PAUSED, the pause button is still the visible one while the
    // popup is open.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_button).getVisibility());

    popup.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
    // Dismissal alone sends playVideo, since no PLAYING report came from the page in between.
    assertEquals("javascript:playVideo()", lastCommand(activity));
    assertFalse(activity.resumeAfterDialog);
  }

  /**
   * A fresh RoboMenu on each call, filled by onCreateOptionsMenu, so item visibility reflects the
   * activity's state at that moment, such as inNewsScreen.
   */
  static RoboMenu menu(YoutubeActivity activity) {
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    return menu;
  }

  @Test
  public void addingAndRemovingTheVideoFromTheNewsScreenStoresTheBookmark() throws Exception {
    YoutubeActivity activity = play("frVid00002");
    // The video's watch URL, under which the bookmark is looked up in the database.
    URL url = new URL("https://m.youtube.com/watch?v=frVid00002");
    assertTrue(menu(activity).findItem(R.id.add_to_news_screen_action).isVisible());
    assertFalse(menu(activity).findItem(R.id.remove_from_news_screen_action).isVisible());

    shadowOf(activity).clickMenuItem(R.id.add_to_news_screen_action);
    // The toast and the flag are polled together, as adding completes asynchronously; the DAO is
    // then read through offMain, off the main thread.
    idleUntil(() -> "Added to News Screen".equals(ShadowToast.getTextOfLatestToast()) && activity.inNewsScreen);
    UserData.Bookmark bookmark = offMain(() -> UserData.database.bookmarkDao().findByUrl(url));
    assertEquals("Apprendre le vélo en ville", bookmark.title);
    assertTrue(menu(activity).findItem(R.id.remove_from_news_screen_action).isVisible());

    shadowOf(activity).clickMenuItem(R.id.remove_from_news_screen_action);
    idleUntil(() -> "Removed from News Screen".equals(ShadowToast.getTextOfLatestToast()) && !activity.inNewsScreen);
    assertNull(offMain(() -> UserData.database.bookmarkDao().findByUrl(url)));
    assertTrue(menu(activity).findItem(R.id.add_to_news_screen_action).isVisible());
  }

  @Test
  public void thePlayingStateRunsIntoTheMissingTracksScriptAndThrows() throws Exception {
    // The code's own error path rethrows unchecked on the main thread: on a device the app stops.
    YoutubeActivity activity = play("frVid00001");
    page(activity).sendStateChange("PLAYING");
    // sendStateChange only queues the event, so the exception surfaces from idle(), wrapped in a
    // RuntimeException whose cause is the FileNotFoundException.
    RuntimeException thrown = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    assertTrue(thrown.getCause() instanceof FileNotFoundException);
    assertNull(activity.tracks);
  }
}
