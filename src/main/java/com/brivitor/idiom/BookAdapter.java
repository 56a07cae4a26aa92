/*
 * Adapts the activity's books array to a RecyclerView. The count and each row are read from the
 * array at call time, each holder keeps the book bound to it, and a tap on a row starts a
 * BookDownload for that book.
 */
package com.brivitor.idiom;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The rows of AddBooksActivity's list, one per book of its books: title and author. A tap fetches
 * the book's EPUB and opens it (BookDownload).
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
    public final AddBooksActivity activity;

    public BookAdapter(AddBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The array is read directly, so it must be set before the list lays out, and the adapter
        // must be notified whenever the array is replaced.
        return activity.books.length;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_row, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        // A recycled holder is rebound here, so book always matches the row the user taps.
        holder.book = activity.books[position];
        holder.title.setText(holder.book.title);
        holder.author.setText(holder.book.author);
    }

    public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView title;
        public final TextView author;
        public Api.ApiModels.Book book;

        public BookViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            author = view.findViewById(R.id.author);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The fetch is network work, which the UI thread may not do.
            AsyncTask.execute(new BookDownload(activity, book));
        }
    }
}
