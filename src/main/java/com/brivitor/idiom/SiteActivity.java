package com.brivitor.idiom;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import analytics.Analytics;
import json.Json;
import retrofit2.Call;
import widget.DividerDecoration;

/**
 * Lists the articles of one site. The site arrives as JSON in the "site" extra.
 */
public class SiteActivity extends Activity {
  public RecyclerView recycler;
  public Site site;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.site_activity);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    // The extra must be present and parse, because site.id is read below.
    site = (Site) new Json().fromJson(Site.class, getIntent().getStringExtra("site"));

    recycler = findViewById(R.id.recycler);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    recycler.setLayoutManager(layoutManager);
    recycler.setHasFixedSize(true);

    DividerDecoration itemDecoration =
        new DividerDecoration(recycler.getContext(), layoutManager.getOrientation());
    recycler.g(itemDecoration);

    IdiomService$Interface idiom = IdiomApi.service;

    Call<ArticleSummary[]> call =
        idiom.articlesBySites(Arrays.asList(new String[] {site.id}));
    call.enqueue(new ListCallback(5, this, this));

    Analytics.get(this).log("site", null);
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
