/*
 * Robolectric tests of AddBooksActivity against the Backend test server, with French as the only
 * learning language. They cover the book list with its download-and-open path, and the system
 * document picker. The Documents provider, registered under the "documents" authority, answers the
 * picker. pick drives the picker from the menu and returns whatever activity was started next, so
 * a test can check both an opened reader and cases that open nothing.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddBooksActivityTest {
  Backend backend;
  AddBooksActivity activity;

  @Before
  public void open() throws Exception {
    backend = Backend.start();
    LanguageSettings.setLearningLanguages(RuntimeEnvironment.getApplication(), Arrays.asList("fr"));
    Robolectric.setupContentProvider(Documents.class, "documents");
    activity = Robolectric.buildActivity(AddBooksActivity.class).setup().get();
  }

  @Test
  public void listsTheBooksOfTheLearningLanguagesAndATapOpensTheDownloadedBook() throws Exception {
    // The list fills asynchronously, so the test waits until a row is attached before reading the
    // count and the title.
    idleUntil(() -> activity.recycler.getChildCount() > 0);
    assertEquals(1, activity.recycler.getAdapter().getItemCount());
    assertEquals("Le petit jardin", ((TextView) activity.recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
    assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("/api/books")));

    activity.recycler.getChildAt(0).performClick();
    Intent[] started = new Intent[1];
    // The download runs before the reader starts, so the test keeps idling until an Intent
    // appears. The one-element array lets the lambda hand that Intent out.
    idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
    assertEquals(ReadingModeActivity.class.getName(), started[0].getComponent().getClassName());
    File epub = new File(started[0].getStringExtra("epub"));
    assertEquals(new File(activity.getFilesDir(), "petit-jardin.epub"), epub);
    // Loading the copy as an EpubBook shows that the downloaded file parses as a book with the
    // expected title.
    assertEquals("Le petit jardin", new EpubBook(epub).load().title);
  }

  /** The document picker's provider: one document, of this name and content. */
  public static class Documents extends ContentProvider {
    /**
     * These fields are static because Robolectric creates the provider itself; pick sets both
     * before the picker's result is delivered.
     */
    static String displayName;
    static byte[] content;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
      cursor.addRow(new Object[] {displayName});
      return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      try {
        // Each open writes the content to a fresh temporary file in the cache and returns it
        // read-only. An IOException is rethrown as FileNotFoundException, the only checked
        // exception openFile declares.
        File file = File.createTempFile("document", null, getContext().getCacheDir());
        Files.write(file.toPath(), content);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
      } catch (IOException e) {
        throw new FileNotFoundException(e.getMessage());
      }
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "application/epub+zip"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  /** Starts the picker from the menu and answers it with a document of that display name. */
  Intent pick(String displayName, byte[] content, int resultCode) {
    shadowOf(activity).clickMenuItem(R.id.files_action);
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    assertEquals("application/epub+zip", picker.getType());
    assertEquals(picker, shadowOf(activity).getNextStartedActivity());

    Documents.displayName = displayName;
    Documents.content = content;
    Uri uri = Uri.parse("content://documents/document/1");
    // Delivers the picker's result with the provider URI, then idles the main looper so the
    // activity's handling, and any dialog or activity start it makes, finishes before the next
    // started activity is read. A null result means nothing was started.
    shadowOf(activity).receiveResult(picker, resultCode, new Intent().setData(uri));
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void aPickedEpubIsCopiedIntoTheFilesDirectoryAndOpened() throws Exception {
    // The book is zipped from the Backend's book directory, so the copied bytes can be compared
    // exactly with what the provider served.
    byte[] epub = Backend.zipBook(Paths.get("stubs/server/books/alter-hafen"));
    Intent reader = pick("Der alte Hafen.epub", epub, Activity.RESULT_OK);
    assertEquals(ReadingModeActivity.class.getName(), reader.getComponent().getClassName());
    File copy = new File(activity.getFilesDir(), "Der alte Hafen.epub");
    assertEquals(copy.toString(), reader.getStringExtra("epub"));
    assertArrayEquals(epub, Files.readAllBytes(copy.toPath()));
  }

  @Test
  public void aNameOutsideTheFilesDirectoryShowsTheErrorAndACancelledPickDoesNothing() throws Exception {
    // A display name of ".." would point outside the files directory. The activity must refuse it,
    // show the name as an error dialog's title, and start no reader.
    assertNull(pick("..", new byte[] {1}, Activity.RESULT_OK));
    assertEquals("..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

    ShadowAlertDialog.reset();
    assertNull(pick("Cancelled.epub", new byte[] {1}, Activity.RESULT_CANCELED));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertFalse(new File(activity.getFilesDir(), "Cancelled.epub").exists());
  }
}
