/*
 * Serves as one Retrofit callback for two screens, chosen by kind. Kind 4 casts the body to a
 * Video array and the activity to ChannelActivity. Any other kind takes the article path with
 * SiteActivity. The adapters keep the body array and hand context and the row's item to a view
 * holder at bind time, so a holder's tap acts on whatever was last bound to it. Raw types let one
 * class accept both response types.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Kind 4: the answer of ChannelActivity's request, the channel's videos. Kind 5: the answer of
 * SiteActivity's request, the site's articles. The rows become the adapter of the activity's
 * list; context is what the rows start their screens from.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ListCallback implements Callback {
  public final int kind;
  public final Activity activity;
  public final Context context;

  public ListCallback(int kind, Activity activity, Context context) {
    this.kind = kind;
    this.activity = activity;
    this.context = context;
  }

  @Override
  public void onResponse(Call call, Response response) {
    // An error answer is handled like a failed request: the list stays empty.
    if (!response.isSuccessful()) {
      return;
    }
    // Any kind other than 4 goes to the article branch, so the kind decides both casts.
    if (kind == 4) {
      ((ChannelActivity) activity).recycler.setAdapter(new VideoAdapter(context, (Api.ApiModels.Video[]) response.body()));
    } else {
      ((SiteActivity) activity).recycler.setAdapter(new ArticleAdapter(context, (Api.ApiModels.Article[]) response.body()));
    }
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    // Nothing to list: the list stays empty.
  }

  /**
   * Video rows (ChannelActivity and VideoSearchActivity): the title and the channel.
   */
  public static class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
    public final Context context;
    public final Api.ApiModels.Video[] videos;

    public VideoAdapter(Context context, Api.ApiModels.Video[] videos) {
      this.context = context;
      this.videos = videos;
    }

    @Override
    public int getItemCount() {
      // The count comes straight from the response array, which the adapter keeps as given without
      // copying or filtering.
      return videos.length;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new VideoViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.video_view, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
      Api.ApiModels.Video video = videos[position];
      // Holders are recycled, so context and video are reassigned on every bind rather than fixed
      // in the constructor.
      holder.context = context;
      holder.video = video;
      holder.title.setText(video.title);
      // The video requests embed the channel.
      holder.detail.setText(video.channel.title);
    }
  }

  /**
   * Row for a video. context and video are filled in at bind time; a tap plays the video in
   * YoutubeActivity.
   */
  public static class VideoViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView detail;
    public Api.ApiModels.Video video;
    public Context context;

    public VideoViewHolder(View view) {
      super(view);
      title = view.findViewById(R.id.title);
      detail = view.findViewById(R.id.detail);
      // The listener is set once per holder and reads video only when tapped, so it opens the
      // video last bound to this holder, not the one it was created for.
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(VideoViewHolder.this.context, YoutubeActivity.class);
          // Only the id crosses to YoutubeActivity, under the "videoId" extra.
          intent.putExtra("videoId", video.id);
          VideoViewHolder.this.context.startActivity(intent);
        }
      });
    }
  }

  /**
   * SiteActivity's article rows, in the news feed's row (NewsActivity.ArticleViewHolder opens the
   * article on a tap). All rows are of one site, so the detail is only the age.
   */
  public static class ArticleAdapter extends RecyclerView.Adapter<NewsActivity.ArticleViewHolder> {
    public final Context context;
    public final Api.ApiModels.Article[] articles;

    public ArticleAdapter(Context context, Api.ApiModels.Article[] articles) {
      this.context = context;
      this.articles = articles;
    }

    @Override
    public int getItemCount() {
      return articles.length;
    }

    @Override
    public NewsActivity.ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new NewsActivity.ArticleViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.article_view, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsActivity.ArticleViewHolder holder, int position) {
      Api.ApiModels.Article article = articles[position];
      holder.context = context;
      holder.article = article;
      // Picasso loads the image asynchronously; a new into() on the same image view replaces any
      // earlier request, so a recycled row does not keep a stale picture.
      Picasso.get().load(article.image.toString()).into(holder.image);
      holder.title.setText(article.title);
      // The age is relative to now; for example, a date two hours back reads as 2 hours ago in the
      // device's language.
      holder.detail.setText(DateUtils.getRelativeTimeSpanString(article.published.getTime()));
    }
  }
}
