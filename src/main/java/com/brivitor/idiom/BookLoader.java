/*
 * Each row is a single IdiomTextView built in code, with a full-width, content-height layout and a
 * TextListener for the activity. Binding sets the block's text, the activity's text size, the
 * weight by tag and the source's language. currentSource must be non-null whenever the list asks
 * for a count or a row.
 */
package com.brivitor.idiom;

import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The rows of the reading screen: one IdiomTextView per block of the activity's current source,
 * at the stored text size, with the source's language as the doclang of its dictionary lookups.
 * It reads the activity at bind time, so a refresh after a size or language change shows the new
 * value.
 */
public class BookLoader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ReadingModeActivity activity;

    public BookLoader(ReadingModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.currentSource.blocks.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No XML is inflated, so the view takes its look only from the calls made here and in
        // binding.
        IdiomTextView textView = new IdiomTextView(parent.getContext(), null);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setListener(new TextListener(activity));
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the holder
        // keeps nothing beyond itemView.
        return new RecyclerView.ViewHolder(textView) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Block block = activity.currentSource.blocks[position];
        IdiomTextView textView = (IdiomTextView) holder.itemView;
        textView.setText(block.text);
        // The size is in sp, the unit of setTextSize(float).
        textView.setTextSize(activity.getTextSize());
        // Headings ("h1" ... "h6") stand out in bold.
        textView.setTypeface(null, block.tag.startsWith("h") ? Typeface.BOLD : Typeface.NORMAL);
        textView.setDoclang(activity.currentSource.lang);
    }
}
