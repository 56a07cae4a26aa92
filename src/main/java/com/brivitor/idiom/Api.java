/*
 * Declares the server endpoints the app calls through Retrofit and the field-only models their
 * request and response bodies map to. Each IdiomService method returns a Call that does nothing
 * until it runs; the callers here start it with enqueue and read the model from the response body.
 * Some path strings carry fixed query parameters (sort, embed, v) that are sent along with the
 * annotated @Query arguments. The static service field holds the one shared implementation, and
 * every call depends on it having been assigned first.
 */
package com.brivitor.idiom;

import java.net.URL;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class Api {
	public static class ApiModels {
		/**
		 * Body of both subscribe endpoints: the analytics anonymous id and the Play purchase
		 * token, as BillingManager.verifyPurchase fills it.
		 */
		public static class SubscribeRequest {
			public String anonymousId;
			public String purchaseToken;
		}

		/**
		 * Returned by the subscribe endpoints; BillingManager saves token in SubscriptionChecker's
		 * preferences under subscriptionToken.
		 */
		public static class SubscriptionToken {
			public String token;
		}

		/**
		 * An entry of the article lists; site is the embedded object that all three article calls
		 * request with embed=site.
		 */
		public static class Article {
			public String lang;
			public URL url;
			public String title;
			public URL image;
			public Date published;
			public Site site;
		}

		public static class Site {
			public String id;
			public String name;
			public String icon;
		}

		/**
		 * A video list entry; channel is the embedded object that the list calls request with
		 * embed=channel.
		 */
		public static class Video {
			public String id;
			public String title;
			public String language;
			public Channel channel;
		}

		public static class Channel {
			public String id;
			public String title;
			public URL icon;
		}

		/**
		 * A dictionary lookup nested three deep: groups hold entries, each entry holds word forms,
		 * a part of speech and senses, and each sense holds glosses.
		 */
		public static class DictionaryResult {
			public DictionaryGroup[] dictionaries;

			public class DictionaryGroup {
				public String title;
				public DictionaryEntry[] entries;

				public class DictionaryEntry {
					public String[] forms;
					public DictionarySense[] senses;
					public String pos;

					public class DictionarySense {
						public String[] glosses;
					}
				}
			}
		}

		/**
		 * patterns and matches both hold PatternMatch pairs of source text and its translation.
		 */
		public static class PatternResult {
			public PatternMatch[] patterns;
			public PatternMatch[] matches;

			public class PatternMatch {
				public String text;
				public String translated;
			}
		}

		public static class Gloss {
			public String gloss;
		}

		/**
		 * Reply of text-to-speech; TtsSpeaker plays audio after prefixing it with a base64
		 * audio/mpeg data-URI header.
		 */
		public class SpeechAudio {
			public String audio;
		}

		/**
		 * Reply of /data/audio, played by TtsSpeaker the same way as SpeechAudio.
		 */
		public static class AudioResponse {
			public String audio;
		}

		/**
		 * Reply of translate; Translator passes translated to its success callback.
		 */
		public class Translation {
			public String translated;
		}

		/**
		 * A book of the books endpoint: what the list shows and where its EPUB lies.
		 */
		public static class Book {
			public String title;
			public String author;
			public String language;
			public URL epub;
		}

		public static class InstallChannel {
			public String channel;
			public String keyword;
		}
	}

	/**
	 * Retrofit builds the implementation from these annotations, so a method's path and parameter
	 * names are exactly what goes on the wire.
	 */
	public interface IdiomService {
		/**
		 * A List bound to a name ending in [] is sent as one repeated parameter per element, so
		 * ["fr", "de"] yields two languages[] parameters.
		 */
		@GET("/api/videos?sort=score&embed=channel")
		Call<ApiModels.Video[]> getVideos(@Query("languages[]") List<String> languages);

		@GET("/api/videos/{videoId}")
		Call<ApiModels.Video> getVideo(@Path("videoId") String videoId);

		/**
		 * doclang is the language of the page being read and lang the language it is explained in;
		 * patterns and translate use the same pair.
		 */
		@GET("/api/dict")
		Call<ApiModels.DictionaryResult> getDictionary(@Query("token") String token, @Query("doclang") String pageLanguage, @Query("lang") String dictionaryLanguage);

		@GET("/api/patterns")
		Call<ApiModels.PatternResult> getPatterns(@Query("doclang") String pageLanguage, @Query("term") String query, @Query("lhs") String lhs, @Query("rhs") String rhs, @Query("lang") String dictionaryLanguage);

		@GET("/api/translate")
		Call<ApiModels.Translation> translate(@Query("text") String text, @Query("format") String format, @Query("doclang") String pageLanguage, @Query("lang") String dictionaryLanguage);

		@GET("/api/text-to-speech")
		Call<ApiModels.SpeechAudio> getSpeech(@Query("text") String text, @Query("lang") String language, @Query("voice") String voice);

		/**
		 * Sends the text as word; TtsSpeaker calls it only for single words and maps en to en-US
		 * first.
		 */
		@GET("/data/audio")
		Call<ApiModels.AudioResponse> getAudio(@Query("lang") String language, @Query("word") String text, @Query("voice") String voice);

		/**
		 * Sends the analytics anonymous id as id, the same id BillingManager posts when
		 * subscribing.
		 */
		@GET("/api/articles?sort=score&embed=site")
		Call<ApiModels.Article[]> getArticles(@Query("id") String anonymousId, @Query("languages[]") List<String> languages);

		@GET("/api/articles?embed=site")
		Call<ApiModels.Article[]> getArticlesByUrl(@Query("url") String url);

		@GET("/data/gloss")
		Call<ApiModels.Gloss> getGloss(@Query("lang") String glossLanguage, @Query("word") String term, @Query("wordlang") String wordLanguage);

		@GET("/api/install-channel")
		Call<ApiModels.InstallChannel> getInstallChannel();

		@GET("/api/articles?embed=site")
		Call<ApiModels.Article[]> articlesBySites(@Query("sites[]") List<String> sites);

		@GET("/api/books")
		Call<ApiModels.Book[]> books(@Query("languages[]") List<String> languages);

		@GET("/api/sites")
		Call<ApiModels.Site[]> sitesByUrl(@Query("url") String urlString);

		/**
		 * Searches by query ("q"); unlike getVideos it carries no sort value.
		 */
		@GET("/api/videos?embed=channel")
		Call<ApiModels.Video[]> videos(@Query("q") String query, @Query("languages[]") List<String> languages);

		@GET("/api/videos?embed=channel&v=2")
		Call<ApiModels.Video[]> videosByChannels(@Query("channels[]") List<String> channels);

		/**
		 * Both subscribe endpoints take the same SubscribeRequest body and return a
		 * SubscriptionToken.
		 */
		@POST("/api/play-subscribe-token")
		Call<ApiModels.SubscriptionToken> subscribe(@Body ApiModels.SubscribeRequest model);

		@POST("/api/promo-subscribe-token")
		Call<ApiModels.SubscriptionToken> promoSubscribe(@Body ApiModels.SubscribeRequest model);
	}

	/**
	 * Shared by every caller here; as a static field it stays null until assigned.
	 */
	public static IdiomService service;
}
