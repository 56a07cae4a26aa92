/*
 * Does the preference read and the JSON parse on the worker thread, and all recycler work
 * afterwards on the UI thread. The key joins a fixed prefix with currentSource's host, so every
 * page of one host shares one saved position; currentSource must be set before the task runs.
 */
package com.brivitor.idiom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;

/**
 * Runs off the UI thread (ReadingModeActivity starts it with AsyncTask.execute before its
 * recycler is set): reads the position saved under "book_position_<host>", then on the UI thread
 * gives the recycler its rows and returns to that position.
 */
public class Preloader implements Runnable {
    public final Context context;
    public final ReadingModeActivity activity;

    public Preloader(Context context, ReadingModeActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void run() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String json = settings.getString(
                String.format("book_position_%s", activity.currentSource.url.getHost()), null);
        // Null when nothing is saved: the reader starts at the top.
        ReadingPosition position = new Gson().fromJson(json, ReadingPosition.class);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is set before the scroll so the layout manager has rows to position.
                activity.recycler.setAdapter(activity.bookLoader);
                if (position != null) {
                    // pixels is how far the block lay above the top, hence the negative offset.
                    ((LinearLayoutManager) activity.recycler.getLayoutManager())
                            .scrollToPositionWithOffset(position.block, -position.pixels);
                }
            }
        });
    }
}
