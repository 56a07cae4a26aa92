/*
 * Lists books for the user's learning languages and lets the user open a local EPUB file instead.
 * On create it requests books for the languages from LanguageSettings and hands the response to a
 * ResponseCallback built with index 0 and this activity. The Files menu item opens the system
 * document picker under request code 1. onActivityResult copies the chosen document into the app's
 * files directory and opens the copy in ReadingModeActivity. Copy failures are shown in a dialog,
 * tracked as an "error" analytics event and logged.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.brivitor.idiom.Api.ApiModels.Book;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import retrofit2.Call;
import okio.Okio;
import okio.Sink;
import okio.Source;
import okio.BufferedSink;
import androidx.recyclerview.widget.DividerItemDecoration;

public class AddBooksActivity extends Activity {
  /**
   * Index handed to ResponseCallback together with the books request.
   */
  public static final int initialIndex = 0;
  public Book[] books;
  public RecyclerView recycler;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.add_books_activity);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    recycler = findViewById(R.id.recycler);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    recycler.setLayoutManager(layoutManager);
    recycler.setHasFixedSize(true);

    DividerItemDecoration itemDecoration =
        new DividerItemDecoration(recycler.getContext(), layoutManager.getOrientation());
    recycler.addItemDecoration(itemDecoration);

    Api.IdiomService idiom = Api.service;

    List<String> langs = LanguageSettings.getLearningLanguages(this);
    // Retrofit sends each language as its own languages[] query parameter, so an empty list sends
    // none.
    Call<Book[]> call = idiom.books(new ArrayList<>(langs));
    // The call runs asynchronously, so results reach the screen only through the callback, after
    // onCreate has returned.
    call.enqueue(new ResponseCallback(initialIndex, this));

    Analytics.with(this).track("add_books", null);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.add_books_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (item.getItemId() == R.id.files_action) {
      // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to documents that can be
      // opened as a stream, and the type filters them to the EPUB MIME type.
      Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("application/epub+zip");

      // Request code 1 must match the check in onActivityResult, which passes any other code to
      // the superclass.
      startActivityForResult(intent, 1);

      Analytics.with(this).track("books_browse_files", null);

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1) { // Book from files
      if (resultCode == RESULT_OK) {
        // This runs only on RESULT_OK, so data is expected to carry the picked document's URI.
        Uri epubUri = data.getData();

        // The query is used only to read the document's display name, which becomes the local file
        // name.
        Cursor cursor =
            getContentResolver().query(epubUri, null, null, null, null, null);
        try {
          // A null or empty cursor skips the import without showing a dialog.
          if (cursor != null && cursor.moveToFirst()) {
            String displayName =
                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            // getName keeps only the last path segment, so a display name "a/b.epub" is saved as
            // "b.epub" directly under the files directory.
            File destination = new File(getFilesDir(), new File(displayName).getName());
            try {
              // The trailing separator keeps a sibling directory whose name merely starts with the
              // files directory's name from passing the prefix test. A name such as "..", which
              // resolves to the parent directory, fails the test and is reported through the
              // FileNotFoundException branch with the display name as its message.
              String base = getFilesDir().getCanonicalPath() + File.separator;
              if (!destination.getCanonicalPath().startsWith(base)) {
                throw new FileNotFoundException(displayName);
              }
              Source source =
                  Okio.source(getContentResolver().openInputStream(epubUri));
              Sink sink = Okio.sink(destination);
              BufferedSink writer = Okio.buffer(sink);
              // writeAll copies the whole stream, and the buffered writer must then be closed to
              // flush its last bytes before the reader opens the file.
              writer.writeAll(source);
              writer.close();
              source.close();

              Intent intent = new Intent(this, ReadingModeActivity.class);
              // ReadingModeActivity reads this path from its "epub" extra.
              intent.putExtra("epub", destination.toString());
              startActivity(intent);
            } catch (FileNotFoundException e) {
              String message = e.getMessage();
              new AlertDialog.Builder(this)
                  .setTitle(message)
                  .setPositiveButton(android.R.string.yes, null)
                  .show();

              Properties event = new Properties();
              event.putValue("localized_description", message);
              Analytics.with(this).track("error", event);
              Log.d("Utils", "Error: " + message);
            } catch (IOException e) {
              String message = e.getMessage();
              new AlertDialog.Builder(this)
                  .setTitle(message)
                  .setPositiveButton(android.R.string.yes, null)
                  .show();

              Properties event = new Properties();
              event.putValue("localized_description", message);
              Analytics.with(this).track("error", event);
              Log.d("Utils", "Error: " + message);
            }
          }
        } finally {
          // The cursor is closed whether the copy succeeded, failed or was skipped.
          if (cursor != null) {
            cursor.close();
          }
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
