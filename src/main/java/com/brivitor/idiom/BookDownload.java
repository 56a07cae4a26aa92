/*
 * Copies the book's epub URL stream into a file in the app's files directory, then passes that
 * file's path to ReadingModeActivity under the "epub" extra. Both streams close in
 * try-with-resources before the activity starts, so the reader opens a complete file. Any
 * IOException from opening, reading or writing shows a dialog titled with its message. Both
 * outcomes touch views, so they go through runOnUiThread.
 */
package com.brivitor.idiom;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Runs off the UI thread: fetches a book's EPUB into the files directory, under the last segment
 * of its URL, and opens it in ReadingModeActivity, as a picked file is opened. A failed fetch shows
 * the error dialog with its message, as a failed copy does.
 */
public class BookDownload implements Runnable {
    public final AddBooksActivity activity;
    public final Api.ApiModels.Book book;

    public BookDownload(AddBooksActivity activity, Api.ApiModels.Book book) {
        this.activity = activity;
        this.book = book;
    }

    @Override
    public void run() {
        // Only the last path segment is used: a URL ending in "/books/moby.epub" lands at
        // files/moby.epub, and a later book with the same file name overwrites it.
        File destination = new File(activity.getFilesDir(), new File(book.epub.getPath()).getName());
        try {
            try (Source source = Okio.source(book.epub.openStream());
                 BufferedSink sink = Okio.buffer(Okio.sink(destination))) {
                sink.writeAll(source);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, ReadingModeActivity.class);
                    intent.putExtra("epub", destination.toString());
                    activity.startActivity(intent);
                }
            });
        } catch (IOException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle(e.getMessage())
                            .setPositiveButton(android.R.string.yes, null)
                            .show();
                }
            });
        }
    }
}
