/*
 * Exercises NewsActivity, the feed that lists saved bookmarks before articles from the API, under
 * Robolectric with the Backend stub and with French plus German set before each test. Bookmarks
 * are inserted into UserData's database away from the main thread. feed builds the activity and
 * idles until an adapter is attached, and row reads view holders back by position. Tests cover
 * ordering and refresh, what each tap and menu item opens, the search box, the single reopening of
 * the last page, and the review prompt. Api.service is a shared static that one test replaces with
 * a recording client, and preferences carry lastURL, taps and surveyed between steps.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.assertTracked;
import static com.brivitor.idiom.TestSupport.idleUntil;
import static com.brivitor.idiom.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
  Backend backend;
  Context context;

  @Before
  public void setUp() throws Exception {
    backend = Backend.start();
    context = RuntimeEnvironment.getApplication();
    // Setting both languages keeps the feed from redirecting to onboarding; one test removes lang
    // to trigger that redirect.
    LanguageSettings.setMyLanguage(context, "fr");
    LanguageSettings.setLearningLanguages(context, Arrays.asList("fr", "de"));
  }

  /**
   * Stores a bookmark with a random id and the given time in milliseconds; larger times sort first
   * in the feed.
   */
  static void bookmark(String url, String title, long bookmarkedAt) throws Exception {
    UserData.Bookmark bookmark = new UserData.Bookmark();
    bookmark.id = UUID.randomUUID();
    bookmark.url = new URL(url);
    bookmark.title = title;
    bookmark.bookmarkedAt = new Date(bookmarkedAt);
    // offMain runs the insert away from the main thread; the lambda returns null because it must
    // yield a value.
    offMain(() -> {
      UserData.database.bookmarkDao().insert(bookmark);
      return null;
    });
  }

  /** Starts the feed and waits until its rows are laid out. */
  static NewsActivity feed() throws Exception {
    NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, new Intent()).setup().get();
    idleUntil(() -> activity.recyclerView.getAdapter() != null);
    return activity;
  }

  /**
   * Idles the main looper first so pending layout passes run; returns null for a position that is
   * not laid out.
   */
  static RecyclerView.ViewHolder row(NewsActivity activity, int position) {
    shadowOf(Looper.getMainLooper()).idle();
    return activity.recyclerView.findViewHolderForAdapterPosition(position);
  }

  /**
   * Pops the next started intent and asserts its target class, failing on a null intent if nothing
   * was started.
   */
  static Intent next(Activity activity, Class<?> expected) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test
  public void withNoLanguageSettingOnboardingOpensInstead() {
    PreferenceManager.getDefaultSharedPreferences(context).edit().remove("lang").commit();
    NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, new Intent()).setup().get();
    assertTrue(next(activity, MyLanguageActivity.class).getBooleanExtra("onboarding", false));
    assertTrue(activity.isFinishing());
  }

  /** The app's API on another address, recording the URLs it requests. */
  static Api.IdiomService service(String server, List<HttpUrl> sent) {
    OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
      sent.add(chain.request().url());
      return chain.proceed(chain.request());
    }).build();
    return new Retrofit.Builder().baseUrl(server).client(client).callbackExecutor(new Handler(Looper.getMainLooper())::post)
        .addConverterFactory(GsonConverterFactory.create()).build().create(Api.IdiomService.class);
  }

  @Test
  public void feedShowsBookmarksThenArticlesAndRefreshLoadsAgain() throws Exception {
    bookmark("http://127.0.0.1:8765/pages/fr/marche.html", "Mon marché", 1000);
    List<HttpUrl> sent = new CopyOnWriteArrayList<>();
    // Replaces the shared API so the feed's requests are recorded.
    Api.service = service("http://127.0.0.1:8765/", sent);
    NewsActivity activity = feed();
    // The first request lists the learning languages as languages[] in sorted order: de before fr,
    // although they were saved as fr, de.
    assertEquals(Arrays.asList("de", "fr"), sent.get(0).queryParameterValues("languages[]"));
    NewsActivity.NewsAdapter adapter = (NewsActivity.NewsAdapter) activity.recyclerView.getAdapter();
    // Four rows: the one bookmark, then three articles.
    assertEquals(4, adapter.getItemCount());
    NewsActivity.BookmarkViewHolder bookmarkRow = (NewsActivity.BookmarkViewHolder) row(activity, 0);
    assertEquals("Mon marché", bookmarkRow.title.getText().toString());
    // A known site's host has an icon on the server, which replaces the placeholder (after Picasso's batch delay).
    idleUntil(() -> {
      // Each round moves the clock 100 ms, so delayed image batches get delivered.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return bookmarkRow.image.getDrawable() instanceof BitmapDrawable;
    });
    NewsActivity.ArticleViewHolder article = (NewsActivity.ArticleViewHolder) row(activity, 1);
    assertEquals("Le marché du samedi", article.title.getText().toString());
    // The detail line is the site name between Unicode isolate marks, a middle dot, then an age
    // such as 5m, 3h or 2d followed by ago.
    assertTrue(article.detail.getText().toString(),
        article.detail.getText().toString().matches("\u2066Le Quotidien\u2069 \u00b7 \\d+[mhd] ago"));
    assertEquals("Ein Tag im Wald", ((NewsActivity.ArticleViewHolder) row(activity, 3)).title.getText().toString());

    // Pull to refresh, with the server out of reach: the bookmarks stay.
    Api.service = service("http://127.0.0.1:1/", sent);
    // The listener sits in SwipeRefreshLayout's private mListener field; reflection reads it so
    // the refresh can be called as a pull gesture would call it.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
    // A refresh installs a new adapter; with the server unreachable it holds only the bookmark,
    // and the spinner stops.
    idleUntil(() -> activity.recyclerView.getAdapter() != adapter);
    assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
    assertFalse(activity.refreshLayout.isRefreshing());
  }

  @Test
  public void tapsOpenArticlesPagesAndVideos() throws Exception {
    // The video bookmark (time 1000) is older than the page (2000), so the page is row 0, the
    // video row 1, and the first article row 2.
    bookmark("https://m.youtube.com/watch?v=abc123", "Video", 1000);
    bookmark("https://example.org/page", "Page", 2000);
    NewsActivity activity = feed();
    row(activity, 2).itemView.performClick();
    Intent article = next(activity, WebActivity.class);
    // A tap on an article passes its URL and the whole article as JSON, which reads back with the
    // same title.
    assertEquals("http://127.0.0.1:8765/pages/fr/marche.html", article.getStringExtra("url"));
    assertEquals("Le marché du samedi",
        new Gson().fromJson(article.getStringExtra("article"), Api.ApiModels.Article.class).title);

    // The newest bookmark comes first.
    NewsActivity.BookmarkViewHolder page = (NewsActivity.BookmarkViewHolder) row(activity, 0);
    NewsActivity.BookmarkViewHolder video = (NewsActivity.BookmarkViewHolder) row(activity, 1);
    page.itemView.performClick();
    assertEquals("https://example.org/page", next(activity, WebActivity.class).getStringExtra("url"));
    // A bookmark on a video watch URL opens the video screen, with only its v parameter as
    // videoId.
    video.itemView.performClick();
    assertEquals("abc123", next(activity, YoutubeActivity.class).getStringExtra("videoId"));
  }

  @Test
  public void searchOpensAddressesOrASearchAndHidesTheFeedWhileExpanded() throws Exception {
    NewsActivity activity = feed();
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    SearchView search = (SearchView) menu.findItem(R.id.search_action).getActionView();
    // Submitting about:blank opens it unchanged; plain words become a web search URL with the
    // query form-encoded (space as +, é as %C3%A9) and hl=en.
    search.setQuery("about:blank", true);
    assertEquals("about:blank", next(activity, WebActivity.class).getStringExtra("url"));
    search.setQuery("le marché", true);
    assertEquals("https://www.google.com/search?q=le+march%C3%A9&hl=en",
        next(activity, WebActivity.class).getStringExtra("url"));

    // Expanding search detaches the adapter and hides the review item; collapsing restores the
    // very same adapter instance, not a rebuilt one.
    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
    menu.findItem(R.id.search_action).expandActionView();
    assertNull(activity.recyclerView.getAdapter());
    assertFalse(menu.findItem(R.id.review_action).isVisible());
    assertTrue(menu.findItem(R.id.search_action).isVisible());
    menu.findItem(R.id.search_action).collapseActionView();
    assertSame(adapter, activity.recyclerView.getAdapter());
    assertTrue(menu.findItem(R.id.review_action).isVisible());
  }

  @Test
  public void menuItemsOpenTheirScreens() throws Exception {
    NewsActivity activity = feed();
    shadowOf(activity).clickMenuItem(R.id.videos_action);
    next(activity, YoutubeActivity.class);
    shadowOf(activity).clickMenuItem(R.id.review_action);
    next(activity, ReviewActivity.class);
    shadowOf(activity).clickMenuItem(R.id.my_language_action);
    // From the menu, the language screen opens with no onboarding extra at all, so it behaves as a
    // settings screen.
    assertFalse(next(activity, MyLanguageActivity.class).hasExtra("onboarding"));
    shadowOf(activity).clickMenuItem(R.id.learning_languages_action);
    next(activity, LearningLanguagesActivity.class);
    shadowOf(activity).clickMenuItem(R.id.helm_action);
    next(activity, HelmActivity.class);
  }

  @Test
  public void theLastPageReopensOnce() throws Exception {
    // A stored lastURL makes the first feed reopen that page; a second feed starts nothing, so the
    // page reopens once only.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("lastURL", "http://127.0.0.1:8765/pages/de/wald.html").commit();
    NewsActivity activity = feed();
    assertEquals("http://127.0.0.1:8765/pages/de/wald.html", next(activity, WebActivity.class).getStringExtra("url"));
    NewsActivity again = feed();
    assertNull(shadowOf(again).getNextStartedActivity());
  }

  @Test
  public void afterUseAndAPauseTheReviewFlowIsRequestedAndItsSuccessStored() throws Exception {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Seeds the tap count at 30; together with the pause and resume below, this leads the activity
    // to request the review flow, which the PlayCore log confirms.
    preferences.edit().putInt("taps", 30).commit();
    ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, new Intent()).setup();
    NewsActivity activity = controller.get();
    idleUntil(() -> activity.recyclerView.getAdapter() != null);
    controller.pause().resume();
    // Five seconds of main-looper time lets any delayed request run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    // Robolectric has no Play Store: the real library refuses the request, and nothing is stored.
    assertTrue(ShadowLog.getLogsForTag("PlayCore").stream()
        .anyMatch(log -> log.msg.contains("Play Store app is either not installed")));
    assertFalse(preferences.getBoolean("surveyed", false));

    // On Play's answer with the review info, the flow is launched and the prompt is not shown again.
    FakeReviewManager manager = new FakeReviewManager(activity);
    Task<ReviewInfo> info = manager.requestReviewFlow();
    // ReviewListener is called directly with the task from FakeReviewManager; ReviewPrompt is an
    // inner class of NewsActivity, hence activity.new.
    new ReviewListener(activity.new ReviewPrompt(preferences), manager, activity, preferences).onComplete(info);
    assertTrue(preferences.getBoolean("surveyed", false));
    assertTracked("survey");
  }
}
