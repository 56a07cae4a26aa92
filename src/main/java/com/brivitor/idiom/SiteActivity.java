/*
 * Shows the articles of one site. The site arrives as JSON in the "site" extra, and its id is sent
 * as the single sites[] parameter of articlesBySites. The asynchronous response goes to a
 * ListCallback built with index 5 and this activity. Each opening of the screen is tracked as a
 * "site" analytics event.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import com.brivitor.idiom.Api.ApiModels.*;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import retrofit2.Call;

public class SiteActivity extends Activity {
  public RecyclerView recycler;
  public Site site;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.site_activity);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    // Gson returns null for a missing extra, which leaves site null, so callers must always supply
    // the extra.
    site = new Gson().fromJson(getIntent().getStringExtra("site"), Site.class);

    recycler = findViewById(R.id.recycler);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    recycler.setLayoutManager(layoutManager);
    recycler.setHasFixedSize(true);

    DividerItemDecoration itemDecoration =
        new DividerItemDecoration(recycler.getContext(), layoutManager.getOrientation());
    recycler.addItemDecoration(itemDecoration);

    Call<Api.ApiModels.Article[]> call =
        Api.service.articlesBySites(Arrays.asList(site.id));
    call.enqueue(new ListCallback(5, this, this));

    Analytics.with(this).track("site", null);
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
