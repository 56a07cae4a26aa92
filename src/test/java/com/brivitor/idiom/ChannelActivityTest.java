/*
 * Starts each video list activity against the Backend test server with French as the learning
 * language, and waits for its adapter. It then forces a 1000 by 2000 pixel layout so rows exist,
 * and checks row text, item counts, and that a tap starts YoutubeActivity with the row's video id.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The two video lists: a channel's videos (ChannelActivity) and the search (VideoSearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
  @Before
  public void startBackend() throws Exception {
    Backend.start();
    LanguageSettings.setLearningLanguages(RuntimeEnvironment.getApplication(), Arrays.asList("fr"));
  }

  /** Waits for the list, lays it out and returns the row's title and detail. */
  static String row(RecyclerView recycler, int position) throws Exception {
    // The adapter appears only after the videos arrive, so the wait watches for it.
    idleUntil(() -> recycler.getAdapter() != null);
    // A fixed 1000 by 2000 pixel layout creates view holders for the first rows; without a layout,
    // findViewHolderForAdapterPosition finds none and the line below fails.
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    recycler.layout(0, 0, 1000, 2000);
    View view = recycler.findViewHolderForAdapterPosition(position).itemView;
    // Title and detail are joined with " / ", so expected strings read like "Recette de la soupe à
    // l'oignon / Cuisine facile".
    return ((TextView) view.findViewById(R.id.title)).getText() + " / " + ((TextView) view.findViewById(R.id.detail)).getText();
  }

  static void assertTapOpens(Activity activity, RecyclerView recycler, int position, String videoId) {
    recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    // The Intent started by the click is taken here. A click that starts nothing gives null, and
    // the next line then throws.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(YoutubeActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(videoId, intent.getStringExtra("videoId"));
  }

  @Test
  public void aChannelListsItsVideosAndATapPlaysOne() throws Exception {
    // The channel arrives as a JSON extra holding its id and title, and that title shows as each
    // row's detail.
    Intent intent = new Intent().putExtra("channel", "{\"id\":\"cuisine\",\"title\":\"Cuisine facile\"}");
    ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
    assertEquals("Recette de la soupe à l'oignon / Cuisine facile", row(activity.recycler, 0));
    assertEquals("La tarte aux pommes de grand-mère / Cuisine facile", row(activity.recycler, 1));
    assertEquals(2, activity.recycler.getAdapter().getItemCount());
    assertTapOpens(activity, activity.recycler, 1, "frVid00003");
  }

  @Test
  public void theSearchListsTheMatchesInTheLearningLanguagesAndATapPlaysOne() throws Exception {
    // "en" is in three titles, only one of them French.
    VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class, new Intent().putExtra("query", "en")).setup().get();
    assertEquals("en", activity.getTitle().toString());
    assertEquals("Apprendre le vélo en ville / En ville", row(activity.recycler, 0));
    assertEquals(1, activity.recycler.getAdapter().getItemCount());
    assertTapOpens(activity, activity.recycler, 0, "frVid00002");
  }
}
