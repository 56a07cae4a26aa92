/*
 * Tests ReadingModeActivity under Robolectric. Before each test a stub book folder is zipped into
 * an EPUB in the app's files directory, and tests open it, or pasted text, through an intent
 * extra. open builds the activity and idles until the recycler has rows, and row reads one row's
 * text. Tests check the title, paragraphs and language, the stored lastBook and lastText,
 * text-size limits, the saved and restored reading position, word taps that open the dictionary
 * popup, and that a file which is not an EPUB finishes the activity.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ReadingModeActivityTest {
  File book;
  SharedPreferences settings;

  @Before
  public void saveABook() throws Exception {
    Backend.start();
    book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "petit-jardin.epub");
    // Zips the stub book folder into a file that the activity opens by path.
    Files.write(book.toPath(), Backend.zipBook(Paths.get("stubs/server/books/petit-jardin")));
    settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  static ReadingModeActivity open(String extra, String value) throws Exception {
    ReadingModeActivity activity =
        Robolectric.buildActivity(ReadingModeActivity.class, new Intent().putExtra(extra, value)).setup().get();
    // Rows load asynchronously, so this waits until at least one is attached.
    idleUntil(() -> activity.recycler.getChildCount() > 0);
    return activity;
  }

  static String row(ReadingModeActivity activity, int index) {
    // The index counts attached child views, which matches the adapter position only while the
    // list is not scrolled.
    return ((IdiomTextView) activity.recycler.getChildAt(index)).getText().toString();
  }

  @Test
  public void aBookShowsItsTitleAndParagraphsAndIsStoredAsLastBook() throws Exception {
    ReadingModeActivity activity = open("epub", book.toString());
    assertEquals("Le petit jardin", activity.getTitle().toString());
    // Six blocks: the first is the heading text, the second the first paragraph, tagged fr.
    assertEquals(6, activity.recycler.getAdapter().getItemCount());
    assertEquals("Le printemps", row(activity, 0));
    assertEquals("Au printemps, Marie plante des tomates dans son petit jardin.", row(activity, 1));
    assertEquals("fr", ((IdiomTextView) activity.recycler.getChildAt(1)).doclang);
    String lastBook = settings.getString("lastBook", null);
    assertTrue(lastBook, lastBook.startsWith("book://"));
    assertEquals(activity.currentSource.url.toString(), lastBook);
  }

  @Test
  @Config(qualifiers = "w320dp-h240dp") // a screen that the six rows overfill
  public void theTextSizeStepsWithin1To32AndThePositionIsSavedAndRestored() throws Exception {
    // Starting at the maximum of 32, Larger keeps 32 and shows no toast.
    settings.edit().putInt("readingModeTextSize", 32).commit();
    ReadingModeActivity activity = open("epub", book.toString());
    shadowOf(activity).clickMenuItem(R.id.larger_text_action);
    assertEquals(32, activity.getTextSize());
    assertNull(ShadowToast.getTextOfLatestToast());

    // Scrolls 60 px so the first visible row is past the top and partly hidden, which gives a
    // nonzero offset to save.
    activity.recycler.scrollBy(0, 60);
    shadowOf(Looper.getMainLooper()).idle();
    LinearLayoutManager layout = (LinearLayoutManager) activity.recycler.getLayoutManager();
    int block = layout.findFirstVisibleItemPosition();
    int top = layout.findViewByPosition(block).getTop();
    assertTrue(block > 0 && top < 0);
    // Smaller steps from 32 to 31 and toasts 31pt; the change also saves the position under
    // book_position_ plus the source URL's host, as the block and the negated top in pixels.
    shadowOf(activity).clickMenuItem(R.id.smaller_text_action);
    assertEquals(31, activity.getTextSize());
    assertEquals("31pt", ShadowToast.getTextOfLatestToast());
    ReadingPosition saved = new Gson().fromJson(
        settings.getString("book_position_" + activity.currentSource.url.getHost(), null), ReadingPosition.class);
    assertEquals(block, saved.block);
    assertEquals(-top, saved.pixels);

    // Opened again, the book returns to where it was read.
    ReadingModeActivity again = open("epub", book.toString());
    LinearLayoutManager againLayout = (LinearLayoutManager) again.recycler.getLayoutManager();
    // Reopening restores the same first row at the same top offset.
    assertEquals(block, againLayout.findFirstVisibleItemPosition());
    assertEquals(top, againLayout.findViewByPosition(block).getTop());

    // At the minimum of 1, Smaller keeps 1.
    settings.edit().putInt("readingModeTextSize", 1).commit();
    shadowOf(again).clickMenuItem(R.id.smaller_text_action);
    assertEquals(1, again.getTextSize());
  }

  @Test
  public void pastedTextShowsAsOneBlockInItsLanguageAndIsStoredAsLastText() throws Exception {
    String text = "Le matin, les enfants vont à l'école. Ils apprennent à lire et à écrire.";
    ReadingModeActivity activity = open("text", text);
    // Pasted text gets a fixed title, stays one block whatever its sentence count, and is saved
    // verbatim as lastText.
    assertEquals("Pasted text", activity.getTitle().toString());
    assertEquals(1, activity.recycler.getAdapter().getItemCount());
    assertEquals(text, row(activity, 0));
    assertEquals(text, settings.getString("lastText", null));
    // The language is told from the text, and the row looks words up in it.
    idleUntil(() -> "fr".equals(((IdiomTextView) activity.recycler.getChildAt(0)).doclang));
  }

  /**
   * Sends a down and then, 50 ms later, an up at x and y=1, then idles so the click's effects run.
   */
  static void tap(IdiomTextView view, float x) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aTapOnAWordOpensTheDictionaryPopupForIt() throws Exception {
    ReadingModeActivity activity = open("epub", book.toString());
    IdiomTextView view = (IdiomTextView) activity.recycler.getChildAt(1);
    // Robolectric lays a row out as one block of text: its left edge is the first character's
    // offset, its right edge the offset after the last "." (no word there).
    tap(view, view.getWidth() - 1);
    // A tap past the last character finds no word, so no popup fragment is added.
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

    // A tap at x=0 hits the first word: the popup gets Au as the inflected form, an empty left
    // context, the rest of the sentence on the right, and the book title.
    tap(view, 0);
    DictionaryFragment popup = (DictionaryFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    assertEquals("Au", popup.getArguments().getString("inflected"));
    assertEquals("fr", popup.getArguments().getString("doclang"));
    assertEquals("", popup.getArguments().getString("lhs"));
    assertEquals(" printemps, Marie plante des tomates dans son petit jardin.", popup.getArguments().getString("rhs"));
    assertEquals("Le petit jardin", popup.getArguments().getString("title"));
    assertTrue(popup.isVisible());
    assertTrue(popup.listener instanceof ResponseCallback);
  }

  @Test
  public void aFileThatIsNoEpubFinishesTheActivity() throws Exception {
    File notEpub = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.epub");
    Files.write(notEpub.toPath(), "just some notes".getBytes());
    ReadingModeActivity activity =
        Robolectric.buildActivity(ReadingModeActivity.class, new Intent().putExtra("epub", notEpub.toString())).create().get();
    assertTrue(activity.isFinishing());
  }
}
