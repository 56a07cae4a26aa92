/*
 * Lists the user's starred words, grouped by the sentence they were starred in. ReviewLoader
 * builds the groups off the main thread, and SetAdapterTask installs a ReviewAdapter over them.
 * Each row shows the sentence with the starred words highlighted and, below it, the page's host
 * and title in small italics. Tapping a row that has a page URL asks before opening it in
 * WebActivity. A long press asks before deleting the row, which then leaves the list at once while
 * one DeleteStarTask per star runs in the background.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ReviewActivity extends Activity {
    /**
     * Stars that ReviewLoader found next to each other with the same url, title and full sentence;
     * context holds that sentence. Being an inner class, it is created through an activity
     * instance, as ReviewLoader does.
     */
    public class ReviewGroup {
        public URL url;
        public String title;
        public String context;
        public ArrayList<UserData.StarredWord> stars;
    }

    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        public ReviewGroup group;
        public ReviewAdapter adapter;
        public TextView textView;
        public Context context;

        /**
         * The holder's group, adapter and context are set on every bind, so both listeners act on
         * the row currently shown.
         */
        public ReviewViewHolder(TextView view) {
            super(view);
            textView = view;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a page URL ignore taps; the dialog shows the row's whole text
                    // as its message.
                    if (ReviewViewHolder.this.group.url != null) {
                        TextView textView = (TextView)v;
                        new AlertDialog.Builder(ReviewViewHolder.this.context)
                                .setTitle("Open page?")
                                .setMessage(textView.getText())
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(ReviewViewHolder.this.context, WebActivity.class);
                                        intent.putExtra("url", ReviewViewHolder.this.group.url.toString());
                                        ReviewViewHolder.this.context.startActivity(intent);
                                    }})
                                .setNegativeButton(android.R.string.no, null).show();
                    }
                }
            });
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick (View v) {
                    final TextView textView = (TextView)v;
                    new AlertDialog.Builder(ReviewViewHolder.this.context)
                            .setTitle("Delete entry?")
                            .setMessage(textView.getText())
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ReviewAdapter reviewAdapter = ReviewViewHolder.this.adapter;
                                    ReviewGroup group = ReviewViewHolder.this.group;
                                    // The group is found in the live list at confirm time, matched
                                    // by identity since ReviewGroup has no equals override; its
                                    // index then drives the single-row removal notice.
                                    int index = reviewAdapter.groups.indexOf(group);
                                    reviewAdapter.groups.remove(index);
                                    reviewAdapter.notifyItemRangeRemoved(index, 1);
                                    // Each star is deleted by its own background task and reported
                                    // as an "unstar" event, with the sentence rebuilt from its
                                    // left context, word and right context.
                                    for (UserData.StarredWord star : group.stars) {
                                        AsyncTask.execute(new DeleteStarTask(reviewAdapter, star));
                                        Analytics analytics = Analytics.with(reviewAdapter.context);
                                        Properties event = new Properties();
                                        event.putValue("inflected", star.inflected);
                                        event.putValue("context", star.leftContext + star.inflected + star.rightContext);
                                        analytics.track("unstar", event, null);
                                    }
                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                    return true;
                }
            });
        }
    }

    public static class ReviewAdapter extends RecyclerView.Adapter {
        /**
         * The same list the loader built; holders remove entries from it directly when a row is
         * deleted.
         */
        public List<ReviewGroup> groups;
        public Context context;

        public ReviewAdapter(Context context, List<ReviewGroup> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public int getItemCount() { return groups.size(); }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ReviewViewHolder reviewViewHolder = (ReviewViewHolder) viewHolder;
            reviewViewHolder.context = context;
            reviewViewHolder.adapter = this;
            ReviewGroup group = groups.get(position);
            reviewViewHolder.group = group;
            SpannableStringBuilder sentence = new SpannableStringBuilder(group.context);
            // Every non-overlapping occurrence of each starred word in the sentence gets a
            // highlight, including matches inside other words. In "to be or not to be", "be" is
            // marked at 3 to 5 and at 16 to 18. Advancing start past each match ends the scan
            // after the last one.
            for (UserData.StarredWord star : group.stars) {
                int start = 0;
                while (true) {
                    start = group.context.indexOf(star.inflected, start);
                    if (start == -1) {
                        break;
                    }
                    sentence.setSpan(
                            new BackgroundColorSpan(Color.parseColor("#e0eeff")),
                            start,
                            start + star.inflected.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start += star.inflected.length();
                }
            }

            // Row layout: a blank line, the sentence, a blank line, the source line, then a final
            // newline.
            SpannableStringBuilder text = new SpannableStringBuilder();
            text.append("\n");
            text.append(sentence);
            text.append("\n");
            text.append("\n");

            // Offset where the source line begins, so the italic and size spans cover only that
            // line; with neither title nor URL they cover nothing.
            int source = text.length();
            // Title plus URL gives "host – title"; when only one of them is present it shows
            // alone, the URL in full.
            if (group.title != null && group.url != null) {
                text.append(group.url.getHost());
                text.append(" \u2013 ");
                text.append(group.title);
            }
            else if (group.title != null) {
                text.append(group.title);
            }
            else if (group.url != null) {
                text.append(group.url.toString());
            }
            text.setSpan(
                    new StyleSpan(Typeface.ITALIC),
                    source,
                    text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The size is 11 density-independent pixels, since the second argument is true.
            text.setSpan(
                    new AbsoluteSizeSpan(11, true),
                    source,
                    text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Appended after the spans are set, so the exclusive spans do not grow over this
            // newline.
            text.append("\n");

            reviewViewHolder.textView.setText(text);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // simple_list_item_1 has a TextView as its root, which this cast and the holder's
            // constructor rely on.
            TextView view = (TextView) LayoutInflater.from(viewGroup.getContext())
                    .inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            return new ReviewViewHolder(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        final RecyclerView recyclerView = findViewById(R.id.my_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(divider);

        // Passes this activity both as the activity and as the context the adapter will use.
        AsyncTask.execute(new ReviewLoader(this, recyclerView, this));

        Analytics.with(this).track("stars", null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action-bar up arrow behaves as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
