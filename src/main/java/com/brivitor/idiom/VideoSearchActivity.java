/*
 * Searches videos for the query passed in the "query" intent extra across the user's learning
 * languages. The query also becomes the screen title. The asynchronous result goes to a
 * ResponseCallback built with index 3 and this activity, and each search is tracked as a "search"
 * event with view "videos".
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.brivitor.idiom.Api.ApiModels.*;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import retrofit2.Call;

public class VideoSearchActivity extends Activity {
  public RecyclerView recycler;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.video_search_activity);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    recycler = findViewById(R.id.recycler);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    recycler.setLayoutManager(layoutManager);
    recycler.setHasFixedSize(true);

    DividerItemDecoration itemDecoration =
        new DividerItemDecoration(recycler.getContext(), layoutManager.getOrientation());
    recycler.addItemDecoration(itemDecoration);

    Intent intent = getIntent();
    String query = intent.getStringExtra("query");
    // Each language becomes its own languages[] parameter, so an empty list sends none.
    List<String> langs = LanguageSettings.getLearningLanguages(this);

    setTitle(query);

    // This overload sends q without any sort parameter. Retrofit leaves q out altogether when the
    // extra is missing.
    Call<Video[]> call =
        Api.service.videos(query, new ArrayList<>(langs));
    call.enqueue(new ResponseCallback(3, this));

    Properties event = new Properties();
    event.putValue("view", "videos");
    Analytics.with(this).track("search", event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
