package com.brivitor.idiom;

import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * Holds the shared service used for every request and the models its responses are read into.
 */
public class Api {
	public static class ApiModels {
		public static class SubscribeRequest {
			public String anonymousId;
			public String purchaseToken;
		}

		public static class SubscriptionToken {
			public String token;
		}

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
		 * Nesting mirrors the response: groups hold entries, entries hold senses, and senses hold
		 * gloss strings.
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
		 * SpeechAudio and AudioResponse both carry base64 MPEG audio, which TtsSpeaker wraps in a
		 * data URI.
		 */
		public class SpeechAudio {
			public String audio;
		}

		public static class AudioResponse {
			public String audio;
		}

		public class Translation {
			public String translated;
		}

		public static class InstallChannel {
			public String channel;
			public String keyword;
		}
	}

	public interface IdiomService {
		@z4.f_2("/api/videos?sort=score&embed=channel")
		x4.b_2<ApiModels.Video[]> getVideos(@z4.t_2("languages[]") List<String> languages);

		@z4.f_2("/api/videos/{videoId}")
		x4.b_2<ApiModels.Video> getVideo(@z4.s_2("videoId") String videoId);

		@z4.f_2("/api/dict")
		x4.b_2<ApiModels.DictionaryResult> getDictionary(@z4.t_2("token") String token, @z4.t_2("doclang") String pageLanguage, @z4.t_2("lang") String dictionaryLanguage);

		@z4.f_2("/api/patterns")
		x4.b_2<ApiModels.PatternResult> getPatterns(@z4.t_2("doclang") String pageLanguage, @z4.t_2("term") String query, @z4.t_2("lhs") String lhs, @z4.t_2("rhs") String rhs, @z4.t_2("lang") String dictionaryLanguage);

		@z4.f_2("/api/translate")
		x4.b_2<ApiModels.Translation> translate(@z4.t_2("text") String text, @z4.t_2("format") String format, @z4.t_2("doclang") String pageLanguage, @z4.t_2("lang") String dictionaryLanguage);

		@z4.f_2("/api/text-to-speech")
		x4.b_2<ApiModels.SpeechAudio> getSpeech(@z4.t_2("text") String text, @z4.t_2("lang") String language, @z4.t_2("voice") String voice);

		/**
		 * Sends the text under "word" and lives under /data rather than /api; TtsSpeaker calls it
		 * only for single words.
		 */
		@z4.f_2("/data/audio")
		x4.b_2<ApiModels.AudioResponse> getAudio(@z4.t_2("lang") String language, @z4.t_2("word") String text, @z4.t_2("voice") String voice);

		@z4.f_2("/api/articles?sort=score&embed=site")
		x4.b_2<ApiModels.Article[]> getArticles(@z4.t_2("id") String siteId, @z4.t_2("languages[]") List<String> languages);

		/**
		 * Unlike getArticles, this carries no sort value.
		 */
		@z4.f_2("/api/articles?embed=site")
		x4.b_2<ApiModels.Article[]> getArticlesByUrl(@z4.t_2("url") String url);

		@z4.f_2("/data/gloss")
		x4.b_2<ApiModels.Gloss> getGloss(@z4.t_2("lang") String gloss_lang, @z4.t_2("word") String term, @z4.t_2("wordlang") String wordlang);

		@z4.f_2("/api/install-channel")
		x4.b_2<ApiModels.InstallChannel> getInstallChannel();

		@z4.o_2("/api/play-subscribe-token")
		x4.b_2<ApiModels.SubscriptionToken> subscribe(@z4.a_2 ApiModels.SubscribeRequest model);
	}

	/**
	 * Assigned outside this class and dereferenced directly at every call site, so it must be set
	 * before any request.
	 */
	public static IdiomService service;
}
