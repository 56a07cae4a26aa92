/*
 * Shows the home list, with bookmarks first and articles after them, and opens a YouTube player or
 * a web page when a row is tapped. onCreate sends the user to language onboarding when no language
 * is set. Otherwise it builds the refreshable list, runs NewsLoader on a background thread at
 * start and on each pull to refresh, and reopens a page URL stored under "lastURL". The search
 * action in the options menu hides the list while it is expanded and opens the query in
 * WebActivity when submitted. The lifecycle callbacks and a scroll listener keep the paused,
 * wasPaused and scrolled flags, which decide whether the review prompt that onResume schedules
 * five seconds later goes ahead.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class NewsActivity extends Activity {
    /**
     * Pull-to-refresh container; expanding the search action turns its spinner off.
     */
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * True from onPause until the next onResume; ReviewPrompt reads it when its delay ends.
     */
    public boolean paused;
    /**
     * Set on the first pause and never cleared in this class, so onResume considers the review
     * prompt only after the activity has been paused at least once, not on its first resume after
     * creation.
     */
    public boolean wasPaused;
    /**
     * Holds the list's adapter while the search view is expanded and the list is detached;
     * collapsing puts it back and clears this field.
     */
    public RecyclerView.Adapter savedAdapter;
    /**
     * Set by the scroll listener and reset in onResume, so it records whether the list moved since
     * the last resume; ReviewPrompt skips the prompt when it is true.
     */
    public boolean scrolled;

    /**
     * onBindViewHolder fills bookmark and context, and the click listener reads them at click
     * time, so a recycled holder opens the bookmark it is currently bound to.
     */
    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public UserData.Bookmark bookmark;
        public Context context;

        public BookmarkViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            image.setClipToOutline(true);
            title = view.findViewById(R.id.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    URL url = BookmarkViewHolder.this.bookmark.url;
                    String videoId;
                    // Only mobile YouTube watch pages play in YoutubeActivity: host m.youtube.com
                    // with path /watch and query v=abc gives videoId "abc". Other hosts or paths,
                    // or a watch URL without a v parameter (where getQueryParameter returns null),
                    // open in WebActivity instead.
                    if (url.getHost().equals("m.youtube.com") && url.getPath().equals("/watch")) {
                        videoId = Uri.parse(url.toString()).getQueryParameter("v");
                    }
                    else {
                        videoId = null;
                    }
                    if (videoId != null) {
                        Intent intent = new Intent(BookmarkViewHolder.this.context, YoutubeActivity.class);
                        intent.putExtra("videoId", videoId);
                        BookmarkViewHolder.this.context.startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(BookmarkViewHolder.this.context, WebActivity.class);
                        intent.putExtra("url", bookmark.url.toString());
                        BookmarkViewHolder.this.context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Besides the URL, a click passes the whole bound article serialized to JSON with Gson under
     * the "article" extra.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView detail;
        public Api.ApiModels.Article article;
        public Context context;

        public ArticleViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            image.setClipToOutline(true);
            title = view.findViewById(R.id.title);
            detail = view.findViewById(R.id.detail);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArticleViewHolder.this.context, WebActivity.class);
                    intent.putExtra("url", article.url.toString());
                    intent.putExtra("article", new Gson().toJson(article));
                    ArticleViewHolder.this.context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Presents both arrays as one list: positions below bookmarks.length are bookmarks, and the
     * rest are articles offset by that length. With 2 bookmarks and 3 articles, getItemCount gives
     * 5, positions 0 and 1 are view type 1, and positions 2 to 4 are type 2, showing articles[0]
     * to articles[2]. Both arrays must be non-null; an empty one gives no rows of that kind.
     */
    public class NewsAdapter extends RecyclerView.Adapter {
        public UserData.Bookmark[] bookmarks;
        public Api.ApiModels.Article[] articles;
        public Context context;

        public NewsAdapter(Context context, UserData.Bookmark[] bookmarks, Api.ApiModels.Article[] articles) {
            this.context = context;
            this.bookmarks = bookmarks;
            this.articles = articles;
        }

        @Override
        public int getItemCount() {
            return bookmarks.length + articles.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same split as onBindViewHolder, so the cast there matches the holder that
            // onCreateViewHolder built for this type; type 1 builds a bookmark row and any other
            // type an article row.
            if (position >= bookmarks.length) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (position >= bookmarks.length) {
                Api.ApiModels.Article article = articles[position - bookmarks.length];
                ArticleViewHolder articleViewHolder = (ArticleViewHolder) viewHolder;
                articleViewHolder.context = context;
                articleViewHolder.article = article;
                RequestCreator request = Picasso.get()
                        .load(article.image.toString());
                // The rounded-rectangle drawable shows until the image arrives, so a reused holder
                // does not keep showing the previous row's picture meanwhile.
                request.placeholder(R.drawable.round_rectangle);
                request.into(articleViewHolder.image, null);
                articleViewHolder.title.setText(article.title);
                // Age from publication to now, in whole seconds. Below 3600 it shows minutes,
                // below 86400 hours, and otherwise days, each by integer division: 200 s gives "3m
                // ago", 5400 s gives "1h ago" and 200000 s gives "2d ago".
                int seconds = (int) ((new Date().getTime() - article.published.getTime()) / 1000);
                String ago;
                if (seconds < 60 * 60) {
                    ago = String.format("%dm ago", seconds / 60);
                }
                else if (seconds < 24 * 60 * 60) {
                    ago = String.format("%dh ago", seconds / 60 / 60);
                }
                else {
                    ago = String.format("%dd ago", seconds / 60 / 60 / 24);
                }
                // The site name sits between the Unicode isolate marks U+2066 and U+2069, so a
                // right-to-left name cannot reorder the middle dot and the age that follow it.
                String text = String.format("\u2066%s\u2069 \u00b7 %s", article.site.name, ago);
                articleViewHolder.detail.setText(text);
            }
            else {
                UserData.Bookmark bookmark = bookmarks[position];
                BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) viewHolder;
                bookmarkViewHolder.context = context;
                bookmarkViewHolder.bookmark = bookmark;
                RequestCreator request = Picasso.get()
                        .load(context.getString(R.string.server_address) + "/favicons/" + bookmark.url.getHost());
                request.placeholder(R.drawable.round_rectangle);
                request.into(bookmarkViewHolder.image, null);
                bookmarkViewHolder.title.setText(bookmark.title);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new BookmarkViewHolder(
                        LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bookmark_view, parent, false));
            } else {
                return new ArticleViewHolder(
                        LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.article_view, parent, false));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a chosen language the activity starts onboarding and finishes before setting its
        // layout, so none of the fields below are set for this instance.
        if (LanguageSettings.getMyLanguage(this) == null) {
            Intent intent = new Intent(this, MyLanguageActivity.class);
            intent.putExtra("onboarding", true);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.news_activity);
        setTitle("News");

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { public void onRefresh() { AsyncTask.execute(new NewsLoader(NewsActivity.this)); } });

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration divider = new DividerItemDecoration(
                recyclerView.getContext(), ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        recyclerView.addItemDecoration(divider);

        // Sets scrolled on every onScrolled call, with no check on dx or dy.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) { scrolled = true; }
        };
        recyclerView.addOnScrollListener(scrollListener);

        Analytics.with(this).track("house", null, null);

        AsyncTask.execute(new NewsLoader(this));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lastURL = preferences.getString("lastURL", null);
        // A stored page URL opens WebActivity on top of the list right after the first load is
        // started.
        if (lastURL != null) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", lastURL);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search_action);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(NewsActivity.this, WebActivity.class);
                if (query.startsWith("http://") || query.startsWith("https://") || query.startsWith("about:")) {
                    intent.putExtra("url", query);
                }
                else {
                    intent.putExtra("url", "https://www.google.com/search?q=" + URLEncoder.encode(query) + "&hl=en");
                }
                startActivity(intent);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) { return false; }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapse undoes expand: it reinstates the adapter saved there and shows every
                // menu item again.
                recyclerView.setAdapter(savedAdapter);
                savedAdapter = null;
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setVisible(true);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding detaches the list's adapter and keeps it in savedAdapter, stops the
                // refresh spinner, and hides every menu item except search.
                savedAdapter = recyclerView.getAdapter();
                recyclerView.setAdapter(null);
                refreshLayout.setRefreshing(false);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    if (menuItem.getItemId() != R.id.search_action) {
                        menuItem.setVisible(false);
                    }
                }
                return true;
            }
        });
        // android.R.attr.width is a large constant, so the field is effectively unbounded
        searchView.setMaxWidth(android.R.attr.width);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Items that do not return true here go on to the superclass handler.
        if (item.getItemId() == R.id.videos_action) {
            Intent intent = new Intent(this, YoutubeActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.review_action) {
            Intent intent = new Intent(this, ReviewActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.my_language_action) {
            Intent intent = new Intent(this, MyLanguageActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.learning_languages_action) {
            Intent intent = new Intent(this, LearningLanguagesActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.helm_action) {
            Intent intent = new Intent(this, HelmActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing scrolled here means only scrolling after this resume can cancel a prompt
        // scheduled below.
        paused = false;
        scrolled = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The prompt is scheduled only when all four conditions hold: the activity has been paused
        // before, the "taps" count is at least 30, the language code is not "en", and "surveyed"
        // is not set. With 29 taps nothing is posted. The runnable goes to the main looper with a
        // 5000 ms delay and is not cancelled on pause.
        if (wasPaused &&
                PreferenceManager.getDefaultSharedPreferences(this).getInt("taps", 0) >= 30 &&
                !LanguageSettings.getMyLanguageCode(this).equals("en") &&
                !preferences.getBoolean("surveyed", false)) {
            new Handler(Looper.getMainLooper()).postDelayed(new ReviewPrompt(preferences), 5000);
        }

        // Clears the stored page URL on every resume, so onCreate reopens a stored value only
        // once.
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("lastURL").apply();

        Analytics.with(this).track("home", null, null);
    }

    /**
     * The delayed review prompt that onResume posts. ReviewListener reads paused and scrolled
     * through activity when the review info arrives.
     */
    public class ReviewPrompt implements Runnable {
        /**
         * The outer activity instance; run reads its flags and uses it as the review context when
         * it has no application context.
         */
        public final NewsActivity activity = NewsActivity.this;
        public final SharedPreferences preferences;

        public ReviewPrompt(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public void run() {
            // Runs on the main thread when the delay ends; a pause, or any scroll since the
            // resume, cancels the prompt here. The application context is preferred for
            // ReviewManagerFactory, and the review-flow request completes asynchronously, handing
            // its result to ReviewListener.
            if (!paused && !scrolled) {
                Context context = activity;
                Context applicationContext = context.getApplicationContext();
                Context reviewContext = applicationContext != null ? applicationContext : context;
                ReviewManager reviewManager = ReviewManagerFactory.create(reviewContext);
                ReviewListener listener = new ReviewListener(this, reviewManager, activity, preferences);
                reviewManager.requestReviewFlow().addOnCompleteListener(listener);
            }
        }
    }
}
