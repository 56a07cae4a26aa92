/*
 * Fills the star table with three starred words and drives ReviewActivity under Robolectric to
 * check how its list groups, draws, opens and deletes them. setUp starts the backend and inserts
 * the rows through offMain before any test runs. list() builds the activity and waits for the
 * first row to be laid out. row() idles the main looper before reading a bound view holder. The
 * deletion test clears the backend's tracked events first, so that after a Segment flush it can
 * count exactly the "unstar" events the long press caused.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.idleUntil;
import static com.brivitor.idiom.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.segment.analytics.Analytics;

import java.net.URL;
import java.util.Date;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {
  Backend backend;

  @Before
  public void setUp() throws Exception {
    // The started backend is kept so the deletion test can read which analytics events it
    // received.
    backend = Backend.start();
    // Newest first: the two stars on the market sentence, then one with a title only.
    star("marché", "Le ", " ouvre le samedi, le marché ferme à midi.", "http://127.0.0.1:8765/pages/fr/marche.html", "Le marché du samedi", 3000);
    // The left, word and right strings of this star and the one above join to the same sentence,
    // which is what merges them into one row.
    star("samedi", "Le marché ouvre le ", ", le marché ferme à midi.", "http://127.0.0.1:8765/pages/fr/marche.html", "Le marché du samedi", 2000);
    star("Wald", "Ein Tag im ", ".", null, "Ein Tag im Wald", 1000);
  }

  /**
   * Builds a StarredWord with a random id and the fixed language "fr", then inserts it. starredAt
   * is milliseconds since the epoch, so the values 3000, 2000 and 1000 order the rows newest
   * first.
   */
  static void star(String word, String left, String right, String url, String title, long starredAt) throws Exception {
    UserData.StarredWord star = new UserData.StarredWord();
    star.id = UUID.randomUUID();
    star.inflected = word;
    star.leftContext = left;
    star.rightContext = right;
    star.language = "fr";
    // A null url stays null and is never parsed. That row then has no page, which the tap test
    // relies on.
    star.url = url == null ? null : new URL(url);
    star.title = title;
    star.starredAt = new Date(starredAt);
    // The lambda returns null only because offMain takes a Callable. offMain blocks until the
    // insert is done, so the rows exist before any test builds the activity.
    offMain(() -> {
      UserData.database.starredWordDao().insert(star);
      return null;
    });
  }

  /**
   * setup() runs create, start and resume. The adapter arrives after loading, so this polls until
   * there is an adapter and at least one child view, and fails after ten seconds.
   */
  static RecyclerView list() throws Exception {
    ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class, new Intent()).setup().get();
    RecyclerView list = activity.findViewById(R.id.my_recycler_view);
    idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
    return list;
  }

  /**
   * Idling first lets pending binds finish. findViewHolderForAdapterPosition returns null for a
   * position that has no laid-out holder.
   */
  static TextView row(RecyclerView list, int position) {
    shadowOf(Looper.getMainLooper()).idle();
    return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void starsOnOneSentenceFormOneRowWithEveryFormHighlighted() throws Exception {
    RecyclerView list = list();
    // Three stars give two rows: the two "Le marché ouvre le samedi…" stars share one sentence,
    // and Wald stands alone.
    assertEquals(2, list.getAdapter().getItemCount());
    TextView market = row(list, 0);
    // A row is a newline, the sentence, a blank line, then host, en dash and title. The Wald row
    // has no url, so only its title follows the blank line.
    assertEquals("\nLe marché ouvre le samedi, le marché ferme à midi.\n\n127.0.0.1 \u2013 Le marché du samedi\n",
        market.getText().toString());
    Spanned text = (Spanned) market.getText();
    BackgroundColorSpan[] highlights = text.getSpans(0, text.length(), BackgroundColorSpan.class);
    // Three spans: "marché" occurs twice in the sentence and "samedi" once, so 2 + 1 = 3. Every
    // form of a starred word is marked, not only the starred one.
    assertEquals(3, highlights.length);
    assertEquals("\nEin Tag im Wald.\n\nEin Tag im Wald\n", row(list, 1).getText().toString());
  }

  @Test
  public void aTapAsksToOpenThePageOfARowWithAUrl() throws Exception {
    RecyclerView list = list();
    // Row 1 (Wald) has no url, so tapping it must not show a dialog.
    row(list, 1).performClick();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    row(list, 0).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Open page?", shadowOf(dialog).getTitle().toString());
    // Confirming posts work to the main looper. The idle lets the started WebActivity Intent be
    // recorded before it is read.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8765/pages/fr/marche.html", intent.getStringExtra("url"));
  }

  @Test
  public void aLongPressDeletesTheRowAndEachOfItsStars() throws Exception {
    RecyclerView list = list();
    // Drops events sent before the long press, so the count below comes only from this deletion.
    backend.tracked.clear();
    row(list, 0).performLongClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Delete entry?", shadowOf(dialog).getTitle().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The adapter drops the row on the main thread at once. The database deletes finish elsewhere,
    // so they are polled.
    assertEquals(1, list.getAdapter().getItemCount());
    idleUntil(() -> {
      try {
        // offMain throws a checked Exception, which BooleanSupplier cannot declare, so it is
        // rethrown unchecked and ends the wait. A size of 1 means only the Wald star is left, so
        // both stars of the merged row were deleted.
        return offMain(() -> UserData.database.starredWordDao().getAll()).size() == 1;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    // Segment batches events. The flush sends them, and two "unstar" events are expected, one for
    // each deleted star.
    Analytics.with(list.getContext()).flush();
    idleUntil(() -> backend.tracked.stream().filter("unstar"::equals).count() == 2);
  }
}
