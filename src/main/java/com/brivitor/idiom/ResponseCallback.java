/*
 * Serves as one Retrofit callback for two screens and as a highlight listener for a third, split
 * on kind. Kind 0 casts to AddBooksActivity, and any other kind to VideoSearchActivity. The body
 * is cast to that screen's array type and handed to a new adapter, while the listener methods
 * ignore kind.
 */
package com.brivitor.idiom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Kind 0: the answer of the books list (AddBooksActivity). Kind 3: the answer of the video search
 * (VideoSearchActivity), or the popup listener of the reading screen (ReadingModeActivity).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ResponseCallback implements Callback, DictionaryFragment.HighlightListener {
  public final int kind;
  public final Object activity;

  public ResponseCallback(int kind, Object activity) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void onResponse(Call call, Response response) {
    if (kind == 0) {
      // BOOKS: AddBooksActivity's list; an error answer leaves it empty, as a failure does.
      if (response.isSuccessful()) {
        AddBooksActivity booksActivity = (AddBooksActivity) activity;
        booksActivity.books = (Api.ApiModels.Book[]) response.body();
        // books is assigned first because BookAdapter is built from the activity, not from the
        // array.
        booksActivity.recycler.setAdapter(new BookAdapter(booksActivity));
      }
    } else {
      // VIDEOS: VideoSearchActivity's list; an error answer leaves it empty, as a failure does.
      if (response.isSuccessful()) {
        VideoSearchActivity searchActivity = (VideoSearchActivity) activity;
        // This is the same VideoAdapter that ChannelActivity's list uses, so rows look alike and a
        // tap opens YoutubeActivity the same way.
        searchActivity.recycler.setAdapter(new ListCallback.VideoAdapter(searchActivity, (Api.ApiModels.Video[]) response.body()));
      }
    }
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    // Neither kind shows an error; the list keeps whatever it had.
    if (kind == 0) {
      // BOOKS: nothing to list, the list stays empty.
    } else {
      // VIDEOS: nothing to list, the list stays empty.
    }
  }

  // READER: ReadingModeActivity's popup listener. The popup calls its listener on every star,
  // unstar and dismissal, so it needs one; the reader's rows show no star marks and nothing there
  // waits for the popup to close, so there is nothing to update.
  @Override
  public void onStarred(UserData.StarredWord word) {
  }

  @Override
  public void onUnstarred(UserData.StarredWord word) {
  }

  @Override
  public void onDismissed() {
  }
}
