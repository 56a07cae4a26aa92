/*
 * Shows the videos of one channel. The channel arrives as JSON in the "channel" intent extra, and
 * its id is sent as the single channels[] parameter of the videos request. The asynchronous
 * response goes to a ListCallback built with index 4 and this activity. The recycler is fully
 * configured before the request is queued, so the callback finds it ready.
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

public class ChannelActivity extends Activity {
  public RecyclerView recycler;
  public Channel channel;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.channel_activity);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    // Gson returns null for a missing extra, which leaves channel null, so callers must always
    // supply the extra.
    channel = new Gson().fromJson(
        getIntent().getStringExtra("channel"), Channel.class);

    recycler = findViewById(R.id.recycler);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    recycler.setLayoutManager(layoutManager);
    recycler.setHasFixedSize(true);

    DividerItemDecoration itemDecoration =
        new DividerItemDecoration(recycler.getContext(), layoutManager.getOrientation());
    recycler.addItemDecoration(itemDecoration);

    Call<Video[]> call =
        Api.service.videosByChannels(Arrays.asList(channel.id));
    call.enqueue(new ListCallback(4, this, this));

    Analytics.with(this).track("channel", null);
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
