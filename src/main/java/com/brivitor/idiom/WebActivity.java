/*
 * Shows a web page or a bundled welcome page in a WebView, injects reader scripts through its web
 * view client and trades named messages with the page through a MessageBridge. Page messages are
 * sent to the handlers registered in onCreate, while native menu actions go back to the page as
 * bridge messages or evaluated script. Several fields (siteIcon, savedArticle, playing,
 * inNewsScreen, canAddToNews) are filled in by background tasks and callbacks and read again each
 * time the options menu is built. The onboarding extra switches the whole activity into a preview
 * mode with its own menu and no intent URL. Text zoom is kept per host in default shared
 * preferences, and the reading session is stopped on pause and started on resume.
 */
package com.brivitor.idiom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitor.idiom.Api.ApiModels.Article;
import com.brivitor.idiom.Api.ApiModels.Site;
import com.brivitor.idiom.UserData.SavedArticle;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Most fields start null or false and are filled in by onCreate or by the tasks and callbacks it
 * starts.
 */
public class WebActivity extends FragmentActivity {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Created in onCreate, and sendReply reads its webView, so sendReply needs onCreate to have
     * run first.
     */
    public MessageBridge jsBridge;
    public BackgroundTasks bgTasks;
    public AudioPlayer audioController;
    /**
     * Set on both onCreate paths; onPause and onResume use it with no null check, so it must exist
     * before the first resume.
     */
    public TimeTracker readingSession;

    /**
     * Parsed from the "article" intent extra and left null when that extra is absent.
     */
    public Article article;
    /**
     * Set only when an action mode starts while the web view has focus, and cleared when that same
     * mode finishes.
     */
    public ActionMode selectionMode;
    public String lastSelection;
    /**
     * While this is null, choosing play from the normal menu does nothing and returns false.
     */
    public String audioUrl;
    public ProgressBar progressBar;
    public long startTime;
    /**
     * Decides whether the save or the unsave menu item is shown.
     */
    public SavedArticle savedArticle;
    public WebView webView;
    /**
     * Taken from the article; loadSiteIcon reads its icon and the site menu item sends it to
     * SiteActivity as JSON.
     */
    public Site site;
    /**
     * When non-null it becomes the site menu item's icon; when null that item is hidden.
     */
    public Bitmap siteIcon;
    // Picasso holds its targets weakly, so the icon's target is kept here while it loads.
    public SiteIconTarget siteIconTarget;
    /**
     * Enables the add-to-news-screen item, while inNewsScreen chooses between the add and remove
     * items.
     */
    public boolean canAddToNews;
    public boolean inNewsScreen;
    public boolean onboarding;
    public boolean reading;
    /**
     * While true, the play menu item is disabled.
     */
    public boolean playing;

    /**
     * Sends the page's text split into sentences and spans to the page as a window message tagged
     * with source "er". The script is posted to the web view so it runs on the UI thread.
     */
    public static void sendReply(WebActivity webActivity, String replyId, String text, String language) {
        // The text is split using the given language, and the result goes into the reply field.
        com.brivitor.idiom.Article reply = new InflectionCounter(language).splitSentences(text);
        MessageBridge jsBridge = webActivity.jsBridge;
        ReplyMessage message = new ReplyMessage();
        message.source = "er";
        message.id = replyId;
        message.reply = reply;
        WebView webView = jsBridge.webView;
        // The JSON is inlined as a JavaScript object literal, and the '*' target origin delivers
        // the message whatever the page's origin is.
        String script = "window.postMessage(" + new Gson().toJson(message) + ", '*')";
        webView.post(new EvaluateJsTask(jsBridge, webView, script));
    }

    // Places the popup below the selection when it lies in the upper half of the page, else above it.
    public static WindowManager.LayoutParams popupLayoutParams(WebActivity webActivity, double top, double height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Compares the selection's midpoint with the web view's midpoint. Example: view y 0, view
        // height 1000, top 100, selection height 200: 100 + 100 = 200 < 500, so the popup goes at
        // the top with y 300.
        if ((((webActivity.webView.getY() + top) + (height / 2)) < webActivity.webView.getY() + (((double) webActivity.webView.getHeight()) / 2))) {
            // For top gravity, y is the selection's bottom edge: web view y plus top plus height,
            // which is 0 + 100 + 200 = 300 in the example above.
            layoutParams.y = (int) (webActivity.webView.getY() + top + height);
            layoutParams.gravity = Gravity.TOP;
        } else {
            // For bottom gravity, y counts up from the bottom, so web view height minus top puts
            // the popup's lower edge at the selection's top; height 1000 and top 700 give y 300.
            layoutParams.y = (int) (webActivity.webView.getHeight() - top);
            layoutParams.gravity = Gravity.BOTTOM;
        }
        return layoutParams;
    }

    public static void updateNewsScreenState(WebActivity webActivity) {
        // parseUrl returns null for a malformed URL, and that value is passed to WebStateUpdater
        // as it is.
        final URL url = parseUrl(webActivity.webView.getUrl());
        // Handler() binds to the calling thread's looper, so the background task can post work
        // back to this thread.
        final Handler handler = new Handler();
        AsyncTask.execute(new WebStateUpdater(webActivity, url, handler));
    }

    /**
     * Returns null rather than throwing on malformed input.
     */
    public static URL parseUrl(String str) {
        try {
            return new URL(str);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public final void onAttachFragment(Fragment fragment) {
        // Exact class match, so subclasses of DictionaryFragment get no listener.
        if (fragment.getClass() == DictionaryFragment.class) {
            ((DictionaryFragment) fragment).listener = new ActivityCallback(10, this);
        }
    }

    @Override
    public final void onActionModeFinished(ActionMode actionMode) {
        // Only the mode this activity took over is cleared; other action modes leave selectionMode
        // alone.
        if (actionMode == this.selectionMode) {
            this.selectionMode = null;
        }
        super.onActionModeFinished(actionMode);
    }

    @Override
    public final void onActionModeStarted(ActionMode actionMode) {
        // Only selections in the focused web view get the app's selection menu, and clear() drops
        // the system items before it is inflated.
        if (this.webView.isFocused()) {
            Menu menu = actionMode.getMenu();
            menu.clear();
            getMenuInflater().inflate(R.menu.selection_menu, menu);
            this.selectionMode = actionMode;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // invalidateContentRect exists from API 23, hence the version check; it makes the mode
            // recompute where its floating toolbar appears.
            actionMode.invalidateContentRect();
        }
        super.onActionModeStarted(actionMode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        // The extra defaults to false, so a plain launch is the normal reader.
        this.onboarding = getIntent().getBooleanExtra("onboarding", false);
        if (onboarding) {
            View toolbarLayout = toolbar.findViewById(R.id.toolbarLayout);
            toolbarLayout.setVisibility(View.GONE);
            setTitle("Preview");
        } else {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Toolbar toolbarLeft = (Toolbar) findViewById(R.id.audio_toolbar_left);
        toolbarLeft.inflateMenu(R.menu.audio_menu_left);
        // Each of the three audio toolbars gets its own listener, told apart by the second
        // argument.
        toolbarLeft.setOnMenuItemClickListener(new AudioMenuClickListener(this, 1));

        Toolbar toolbarCenter = (Toolbar) findViewById(R.id.audio_toolbar_center);
        toolbarCenter.inflateMenu(R.menu.audio_menu_center);
        toolbarCenter.setOnMenuItemClickListener(new AudioMenuClickListener(this, 0));

        Toolbar toolbarRight = (Toolbar) findViewById(R.id.audio_toolbar_right);
        toolbarRight.inflateMenu(R.menu.audio_menu_right);
        toolbarRight.setOnMenuItemClickListener(new AudioMenuClickListener(this, 2));

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        webView = (WebView) findViewById(R.id.webview);
        // Both reader scripts are loaded once here and handed to the web view client.
        String readerScript = new ScriptLoader(this).loadScript("reader");
        String preScript = new ScriptLoader(this).loadScript("reader-pre");

        webView.setWebViewClient(new ReaderWebViewClient(this, preScript, readerScript));
        webView.getSettings().setAllowFileAccess(false);
        // JavaScript must be on for the injected reader scripts and the message bridge to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();

        // Page messages are dispatched by name through this map; each BridgeHandler gets a code
        // that picks its action, and firstSpanDone uses its own handler class.
        jsBridge = new MessageBridge(webView);
        jsBridge.handlers.put("span", new BridgeHandler(this, 0));
        jsBridge.handlers.put("addTexts", new BridgeHandler(this, 1));
        jsBridge.handlers.put("firstSpanDone", new FirstSpanHandler(this, this));
        jsBridge.handlers.put("termClick", new BridgeHandler(this, 9));
        jsBridge.handlers.put("getBookmarks", new BridgeHandler(this, 10));
        jsBridge.handlers.put("play", new BridgeHandler(this, 2));
        jsBridge.handlers.put("getSelectionReply", new BridgeHandler(this, 3));
        jsBridge.handlers.put("nslog", new BridgeHandler(this, 4));
        jsBridge.handlers.put("error", new BridgeHandler(this, 5));
        jsBridge.handlers.put("pausePlay", new BridgeHandler(this, 6));
        jsBridge.handlers.put("continuePlay", new BridgeHandler(this, 7));
        jsBridge.handlers.put("audioEnded", new BridgeHandler(this, 8));
        // Both of these own executors, which onDestroy shuts down.
        bgTasks = new BackgroundTasks(this);
        audioController = new AudioPlayer(this, onboarding);

        // Onboarding returns early, so no intent URL, article, page info or site lookup is used on
        // this path.
        if (onboarding) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            readingSession = new TimeTracker(this, "welcome", "about:welcome");
            loadWelcome();
            return;
        }

        final String articleJson = getIntent().getStringExtra("article");
        final String urlString = getIntent().getStringExtra("url");

        final URL url = parseUrl(urlString);
        if (url != null) {
            // Page info is fetched only for a well-formed URL.
            AsyncTask.execute(new PageInfoTask(this, url));
        }

        if (articleJson != null) {
            // Gson maps the JSON to an Article, and its site drives the icon load that follows.
            article = new Gson().fromJson(articleJson, Article.class);
            site = article.site;

            loadSiteIcon();
        }

        if (urlString != null) {
            // enqueue runs the site lookup asynchronously and reports the result to SitesCallback.
            Api.service.sitesByUrl(urlString).enqueue(new SitesCallback(7, this, this));
        }

        readingSession = new TimeTracker(this, sourceName(), urlString);
        // urlString is dereferenced here with no null check, so the normal path needs the "url"
        // extra; the value about:welcome loads the bundled welcome page instead of a network page.
        if (urlString.equals("about:welcome")) {
            loadWelcome();
        } else {
            webView.loadUrl(urlString);
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Onboarding inflates both the onboarding and preview menus and skips the state-driven
        // items below.
        if (onboarding) {
            getMenuInflater().inflate(R.menu.onboarding_menu, menu);
            getMenuInflater().inflate(R.menu.preview_menu, menu);
            return true;
        }

        getMenuInflater().inflate(R.menu.web_menu, menu);
        // Visibility and enabled state are worked out from the current fields each time the menu
        // is built, so changes appear after invalidateOptionsMenu.
        MenuItem icon = menu.findItem(R.id.site);
        if (siteIcon != null) {
            icon.setVisible(true);
            icon.setIcon(new BitmapDrawable(getResources(), siteIcon));
        } else {
            icon.setVisible(false);
        }
        menu.findItem(R.id.save_article).setVisible(savedArticle == null);
        menu.findItem(R.id.unsave_article).setVisible(savedArticle != null);
        menu.findItem(R.id.play).setEnabled(!playing);
        menu.findItem(R.id.add_to_news_screen_action).setVisible(!inNewsScreen);
        menu.findItem(R.id.add_to_news_screen_action).setEnabled(canAddToNews);
        menu.findItem(R.id.remove_from_news_screen_action).setVisible(inNewsScreen);
        // The enable-ads item only appears when ScriptLoader's shared instance has an unblock
        // script.
        menu.findItem(R.id.enable_ads).setVisible(ScriptLoader.instance.hasUnblockScript());
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // shutdown lets tasks already submitted finish but rejects any new ones.
        bgTasks.executor.shutdown();
        audioController.executor.shutdown();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // It steps back through the web view's history before leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (onboarding) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }
            // Unlike the normal play branch, this one does not require audioUrl, and after sending
            // the message it falls through to the superclass call.
            if (item.getItemId() == R.id.play) {
                findViewById(R.id.audio_toolbar).setVisibility(View.VISIBLE);
                playing = true;
                invalidateOptionsMenu();
                updatePlayButtons(true);
                PlayMessage message = new PlayMessage();
                message.controls = "native";
                jsBridge.sendMessage("playFromStart", message);
            }
            else if (item.getItemId() == R.id.next_action) {
                // The next activity is started with the onboarding flag too, so the preview flow
                // continues.
                Intent intent = new Intent(this, HelmActivity.class);
                intent.putExtra("onboarding", true);
                startActivity(intent);
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.site) {
            Intent intent = new Intent(this, SiteActivity.class);
            // Gson writes a null site as the text "null".
            String siteString = new Gson().toJson(site);
            intent.putExtra("site", siteString);
            startActivity(intent);
        }
        else if (item.getItemId() == R.id.save_article) {
            // Saves the URL the activity was started with, not the web view's current URL, along
            // with the current page title.
            final URL url = parseUrl(this.getIntent().getStringExtra("url"));
            if (url != null) {
                final String title = this.webView.getTitle();
                AsyncTask.execute(new SaveArticleTask(this, url, title));
            }
            return true;
        }
        else if (item.getItemId() == R.id.unsave_article) {
            // Copied to a local so the task gets the saved article as it was when the item was
            // tapped.
            final SavedArticle saved = savedArticle;
            if (saved != null) {
                AsyncTask.execute(new UnsaveArticleTask(this, saved));
            }
            return true;
        }
        else if (item.getItemId() == R.id.play) {
            if (audioUrl == null) {
                return false;
            }

            findViewById(R.id.audio_toolbar).setVisibility(View.VISIBLE);
            playing = true;
            invalidateOptionsMenu();
            updatePlayButtons(true);

            PlayMessage message = new PlayMessage();
            message.controls = "native";
            jsBridge.sendMessage("playFromStart", message);
        }
        else if (item.getItemId() == R.id.add_to_news_screen_action) {
            // The news-screen actions use the web view's current URL, which may differ from the
            // launch URL after navigation.
            final URL url = parseUrl(this.webView.getUrl());
            final String title = this.webView.getTitle();
            final Handler handler = new Handler();
            if (url != null) {
                AsyncTask.execute(new AddToNewsScreenTask(this, url, title, handler));
            }
        }
        else if (item.getItemId() == R.id.remove_from_news_screen_action) {
            final URL url = parseUrl(this.webView.getUrl());
            final Handler handler = new Handler();
            if (url != null) {
                AsyncTask.execute(new RemoveFromNewsScreenTask(this, url, handler));
            }
        }
        else if (item.getItemId() == R.id.larger_text_action) {
            // Moves one step along the zoom table in changeTextZoom rather than by a fixed
            // percent.
            changeTextZoom(+1);
        }
        else if (item.getItemId() == R.id.smaller_text_action) {
            changeTextZoom(-1);
        }
        else if (item.getItemId() == R.id.enable_ads) {
            // The unblock script is loaded again and run in the current page, then tracked with
            // the page URL.
            String script = new ScriptLoader(this).loadScript("unblock");
            webView.evaluateJavascript(script, null);
            Properties props = new Properties();
            props.putValue("url", this.webView.getUrl());
            Analytics.with(this).track("enable_ads", props);
        }
        else if (item.getItemId() == R.id.share_action) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String url = webView.getUrl();
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sendIntent, null));
            Properties props = new Properties();
            props.putValue("url", url);
            props.putValue("view", sourceName());
            Analytics.with(this).track("share", props);
        }

        // Every branch that reaches this point returns false, even when it has handled the item;
        // only home, save and unsave return true.
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The reading session is stopped on every pause and started again in onResume.
        readingSession.stop();
        // Playback is paused here, but onResume does not restart it, so the buttons are set back
        // to show play.
        if (audioController.isPlaying()) {
            audioController.pause();
            updatePlayButtons(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        readingSession.start();
        // The launch URL is saved as "lastURL" on each resume; apply updates memory at once and
        // writes to disk in the background.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            pref.edit().putString("lastURL", url).apply();
        }
    }

    public final String sourceName() {
        // Used as the reading-session name and as the "view" property in share analytics.
        return onboarding ? "welcome" : "web";
    }

    public final void loadWelcome() {
        String script = new ScriptLoader(this).loadScript("welcome");
        // The welcome script is inlined by replacing the %@ placeholder in the template, and the
        // page gets about:welcome as both its base and history URL.
        String html = "<!doctype html><html><body><script>%@</script></body></html>".replace("%@", script);
        webView.loadDataWithBaseURL("about:welcome", html, "text/html", "utf8", "about:welcome");
    }

    public void selectionItemPressed(MenuItem item) {
        // Lookup and copy both ask the page for the selection, and the then field tells the page
        // what the reply is for; listen sends an empty map.
        if (item.getItemId() == R.id.lookup_action) {
            Conditional message = new Conditional();
            message.then = "translate";
            jsBridge.sendMessage("getSelection", message);
        }
        else if (item.getItemId() == R.id.listen_action) {
            jsBridge.sendMessage("playSelection", new HashMap<String, String>());
        }
        else if (item.getItemId() == R.id.copy_action) {
            Conditional message = new Conditional();
            message.then = "copy";
            jsBridge.sendMessage("getSelection", message);
        }
    }

    public final void loadSiteIcon() {
        final Picasso picasso = Picasso.get();
        // Reads site.icon, so it needs site to be set; onCreate calls it only after taking site
        // from the article.
        final RequestCreator request = picasso.load(site.icon);
        request.transform(new IconTransformation());
        request.into(siteIconTarget = new SiteIconTarget(this, this, 0));
    }

    public final String textZoomKey() {
        try {
            final URL url = new URL(webView.getUrl());
            if (url.getHost() != null) {
                return "text_zoom_" + url.getHost();
            }
        } catch (MalformedURLException e) { }
        return "text_zoom_default";
    }

    // Steps the per-host text zoom one level up or down.
    public final void changeTextZoom(int change) {
        // Zoom levels in percent, ascending so binarySearch works.
        int[] values = { 25, 33, 50, 67, 75, 80, 90, 100, 110, 125, 150, 175, 200, 250, 300, 400, 500 };
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // binarySearch returns a negative index for a value not in the table, so an unlisted
        // stored zoom resets to the index of 100, which is 7.
        int index = Arrays.binarySearch(values, pref.getInt(textZoomKey(), 100));
        if (index < 0) {
            index = Arrays.binarySearch(values, 100);
        }

        // Example: a stored 100 is index 7, and +1 gives 8, which is 110%. At 500 (index 16), +1
        // gives 17, which is out of range, so nothing is saved and no toast is shown.
        index += change;
        if (index >= 0 && index < values.length) {
            int zoom = values[index];
            pref.edit().putInt(textZoomKey(), zoom).apply();
            // Reads back the value just written; apply has already updated the in-memory
            // preferences, so this equals zoom.
            int savedZoom = PreferenceManager.getDefaultSharedPreferences(this).getInt(textZoomKey(), 100);
            webView.getSettings().setTextZoom(savedZoom);

            Properties props = new Properties();
            props.putValue("zoom", zoom);
            Analytics.with(this).track("update_text_zoom", props);
            Toast toast = Toast.makeText(this, Integer.valueOf(zoom).toString() + "%", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public final void updatePlayButtons(boolean isPlaying) {
        // Only the center audio toolbar swaps its play and pause items, and exactly one of the two
        // is visible.
        Toolbar toolbar = (Toolbar) findViewById(R.id.audio_toolbar_center);
        toolbar.getMenu().findItem(R.id.play).setVisible(!isPlaying);
        toolbar.getMenu().findItem(R.id.pause).setVisible(isPlaying);
    }
}
