/*
 * Retrofit declaration of the app's HTTP endpoints; each method returns a Call that the caller
 * runs with execute or enqueue. Every path starts with a slash, so it resolves from the root of
 * the base URL's host, not beneath the base URL's path.
 */
package com.brivitor.idiom;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IdiomService$Interface {
  /**
   * Query parameters fixed in the path are kept and the annotated ones are appended. For example,
   * articles("s1", ["en","fr"]) requests
   * ?sort=score&embed=site&id=s1&languages[]=en&languages[]=fr.
   */
  @GET("/api/articles?sort=score&embed=site")
  Call<ArticleSummary[]> articles(
      @Query("id") String siteId, @Query("languages[]") List<String> languages);

  @GET("/api/articles?embed=site")
  Call<ArticleSummary[]> articlesBySites(@Query("sites[]") List<String> sites);

  @GET("/data/audio")
  Call<Audio> audio(@Query("lang") String lang,
      @Query("word") String word, @Query("voice") String voice);

  @GET("/api/books")
  Call<Book[]> books(@Query("languages[]") List<String> languages);

  @GET("/api/dict")
  Call<DictEntry> dict(@Query("token") String token,
      @Query("doclang") String doclang, @Query("lang") String lang);

  @GET("/data/gloss")
  Call<Gloss> gloss(@Query("lang") String lang,
      @Query("word") String word, @Query("wordlang") String wordlang);

  @GET("/api/install-channel")
  Call<InstallChannel> installChannel();

  @GET("/api/news-suggest")
  Call<NewsSuggestions> newsSuggest(@Query("q") String query);

  @GET("/api/phrases")
  Call<Phrase[]> phrases(@Query("doclang") String doclang,
      @Query("text") String text, @Query("lhs") String lhs, @Query("rhs") String rhs,
      @Query("lang") String lang);

  /**
   * POST bodies are serialized by the converter configured on the Retrofit instance that creates
   * this service.
   */
  @POST("/api/promo-subscribe-token")
  Call<PromoSubscribeResult> promoSubscribe(@Body PromoSubscribeRequest request);

  @GET("/api/sites")
  Call<Site[]> sitesByUrl(@Query("url") String urlString);

  @POST("/api/play-subscribe-token")
  Call<SubscribeResult> subscribe(@Body SubscribeRequest request);

  /**
   * The float rate is written into the query in its string form, so 1.0 is sent as rate=1.0.
   */
  @GET("/api/text-to-speech")
  Call<Speech> textToSpeech(@Query("text") String text,
      @Query("lang") String lang, @Query("voice") String voice, @Query("rate") float rate);

  @GET("/api/translate")
  Call<Translation> translate(@Query("text") String text,
      @Query("format") String format, @Query("doclang") String doclang, @Query("lang") String lang);

  /**
   * The video id is URL-encoded into the path segment.
   */
  @GET("/api/videos/{videoId}")
  Call<Video> video(@Path("videoId") String videoId);

  /**
   * Two overloads share the name videos. This search form adds q and has no sort parameter, while
   * the list-only form below sorts by score.
   */
  @GET("/api/videos?embed=channel")
  Call<Video[]> videos(
      @Query("q") String query, @Query("languages[]") List<String> languages);

  @GET("/api/videos?sort=score&embed=channel")
  Call<Video[]> videos(@Query("languages[]") List<String> languages);

  @GET("/api/videos?embed=channel&v=2")
  Call<Video[]> videosByChannels(@Query("channels[]") List<String> channels);

  @GET("/api/videos-suggest")
  Call<VideoSuggestions> videosSuggest(@Query("q") String query);
}
