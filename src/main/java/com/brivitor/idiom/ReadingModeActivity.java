/*
 * Reading screen for an imported EPUB or a block of pasted text. onCreate builds currentSource
 * either by loading the book named in the "epub" extra, or from the "text" extra as a
 * one-paragraph article that is also passed to Session.importText. When both extras are present
 * the text wins, because it is handled second. onCreate then starts a Preloader in the background,
 * sets up the list and labels the view by URL scheme for analytics and for the TimeTracker, which
 * runs from onResume to onPause. Text size and reading position are kept in the default shared
 * preferences.
 */
package com.brivitor.idiom;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.google.gson.Gson;

public class ReadingModeActivity extends FragmentActivity {
  public ArrayList list;
  public RecyclerView recycler;
  public TimeTracker readingTracker;
  public BookLoader bookLoader;
  public EpubBook epubBook;
  public Article currentSource;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.reading_mode_activity);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    bookLoader = new BookLoader(this);

    if (getIntent().getStringExtra("epub") != null) {
      try {
        epubBook = new EpubBook(new File(getIntent().getStringExtra("epub")));
        currentSource = epubBook.load();
      } catch (IOException e) {
        // A book that fails to load closes the screen before any view is set up.
        finish();
        return;
      }
    }

    String text = getIntent().getStringExtra("text");
    if (text != null) {
      Block block = new Block();
      // The pasted text becomes one paragraph block as a whole; it is not split into paragraphs
      // here.
      block.tag = "p";
      block.text = text;

      Article article = new Article();
      article.title = "Pasted text";
      article.blocks = new Block[] { block };
      try {
        article.url = new URL("data:text/plain");
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
      // The language of pasted text is always set to "en", whatever the text contains.
      article.lang = "en";

      ImportCallback callback = new ImportCallback(4, this);
      // The import result goes to an ImportCallback with index 4, and currentSource is set without
      // waiting for it.
      Session.importText(text, new ArticleResult(article), callback);

      currentSource = article;
    }

    // One of the two extras must have set currentSource before this line.
    setTitle(currentSource.title);

    // The Preloader runs on AsyncTask's shared background executor.
    AsyncTask.execute(new Preloader(this, this));

    recycler = findViewById(R.id.recycler);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    recycler.setLayoutManager(layoutManager);
    recycler.setHasFixedSize(true);

    String view = "text";
    // Only the scheme decides the label: "book" gives book, "data" gives text and anything else
    // gives read. The initial "text" is always overwritten.
    if (currentSource.url.getProtocol().equals("book")) view = "book";
    else if (currentSource.url.getProtocol().equals("data")) view = "text";
    else view = "read";

    readingTracker = new TimeTracker(this, view, currentSource.url.toString());

    Properties event = new Properties();
    event.putValue("url", currentSource.url.toString());
    event.putValue("view", view);
    Analytics.with(this).track("load", event);
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    // Matches the exact class only, so a subclass of DictionaryFragment gets no listener.
    if (fragment.getClass() == DictionaryFragment.class) {
      ((DictionaryFragment) fragment).listener = new ResponseCallback(3, this);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.reading_mode_menu, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (item.getItemId() == R.id.smaller_text_action) {
      // The size stays within 1 to 32 points. At 1, the smaller action changes nothing but still
      // reports the item as handled.
      if (getTextSize() > 1) {
        int size = getTextSize() - 1;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // apply updates the in-memory preferences at once, so getTextSize below already returns
        // the new value; 16 becomes 15 and the toast shows 15pt.
        settings.edit().putInt("readingModeTextSize", size).apply();

        // The position is saved before the rebind, while the rows still have their old layout.
        saveReadingPosition();
        recycler.getAdapter().notifyDataSetChanged();

        Toast toast = Toast.makeText(
            this, String.format("%dpt", getTextSize()), Toast.LENGTH_SHORT);
        toast.show();
      }
      return true;
    } else if (item.getItemId() == R.id.larger_text_action) {
      if (getTextSize() < 32) {
        int size = getTextSize() + 1;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings.edit().putInt("readingModeTextSize", size).apply();

        saveReadingPosition();
        recycler.getAdapter().notifyDataSetChanged();

        Toast toast = Toast.makeText(
            this, String.format("%dpt", getTextSize()), Toast.LENGTH_SHORT);
        toast.show();
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  public void saveReadingPosition() {
    LinearLayoutManager layoutManager =
        (LinearLayoutManager) recycler.getLayoutManager();
    if (layoutManager != null) {
      int index = layoutManager.findFirstVisibleItemPosition();
      // NO_POSITION means no row is laid out, in which case nothing is saved.
      if (index != RecyclerView.NO_POSITION) {
        View itemView = layoutManager.findViewByPosition(index);
        float y = itemView.getY();

        ReadingPosition position = new ReadingPosition();
        position.block = index;
        // The offset is stored as a positive scroll amount: if row 5 is first visible with its top
        // at -120 px, block 5 and pixels 120 are saved.
        position.pixels = (int) -y;

        String json = new Gson().toJson(position);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Positions are keyed by the URL host, so sources with the same host share one saved
        // position.
        settings.edit()
            .putString(
                String.format("book_position_%s", currentSource.url.getHost()), json)
            .apply();
      }
    }
  }

  public int getTextSize() {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    // 16 points is the size until the user changes it.
    return settings.getInt("readingModeTextSize", 16);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with stop in onPause, so only time spent in the foreground is tracked.
    readingTracker.start();

    if (currentSource.url.getProtocol().equals("book")) {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
      // Remembers the last opened source: the book URL, or for pasted text the text of its single
      // block.
      settings.edit().putString("lastBook", currentSource.url.toString()).apply();
    } else if (currentSource.url.getProtocol().equals("data")) {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
      settings.edit().putString("lastText", currentSource.blocks[0].text).apply();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    readingTracker.stop();
  }
}
