/*
 * Speaks text in a language, choosing between server audio and the device's TextToSpeech engine.
 * For a language in SUPPORTED_LANGUAGES, single words fetch clips from /data/audio and longer text
 * fetches synthesized speech, both returned as base64 audio and played by a new MediaPlayer per
 * reply; other cases go to the local engine. Each call also tracks a speak event whose quality
 * names the path taken. Online playback starts whenever its reply arrives, so quick calls can
 * overlap, while the local engine flushes its queue.
 */
package com.brivitor.idiom;

import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TtsSpeaker {
	public final TextToSpeech tts;
	public final Context context;

	public TtsSpeaker(Context context) {
		this.context = context;
		tts = new TextToSpeech(context, null);
	}

	public void speak(String text, String lang) {
		// A countSpans result of 0 or 1 counts as a single word, so empty text also takes the
		// single-word path.
		boolean isSingleWord = new InflectionCounter(lang).countSpans(text) < 2;
		boolean isSupported = false;
		// Matching is exact, so a tag such as en-GB or zh-TW is not found and goes to the local
		// engine.
		for (String supported : SUPPORTED_LANGUAGES) {
			if (supported.equals(lang)) {
				isSupported = true;
				break;
			}
		}
		// Single words use the online voice for everyone; longer text only with an active subscription
		boolean useOnline = isSupported && (isSingleWord || SubscriptionChecker.instance.isSubscriptionActive());
		if (useOnline) {
			if (isSingleWord) {
				String audioLang = lang;
				// English is requested as en-US; every other code is sent unchanged.
				if (audioLang.equals("en")) audioLang = "en-US";
				Api.service.getAudio(audioLang, text, "female").enqueue(new Callback<Api.ApiModels.AudioResponse>() {
					@Override
					public void onResponse(Call<Api.ApiModels.AudioResponse> call, Response<Api.ApiModels.AudioResponse> response) {
						if (response.isSuccessful()) {
							MediaPlayer mediaPlayer = new MediaPlayer();
							// Released when the clip ends; an error during playback also ends
							// in onCompletion, as no error listener is set.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {
									player.release();
								}
							});
							try {
								mediaPlayer.reset();
								// The base64 body is played as a data URI; prepare blocks until
								// the clip is ready.
								mediaPlayer.setDataSource("data:audio/mpeg;base64," + response.body().audio);
								mediaPlayer.prepare();
								mediaPlayer.start();
							} catch (IOException e) {
								e.printStackTrace();
								// If setup throws, the player is released here, since no
								// completion would follow.
								mediaPlayer.release();
							}
						}
					}

					@Override
					public void onFailure(Call<Api.ApiModels.AudioResponse> call, Throwable t) {
					}
				});
			}
			else {
				Api.service.getSpeech(text, lang, "female").enqueue(new Callback<Api.ApiModels.SpeechAudio>() {
					@Override
					public void onResponse(Call<Api.ApiModels.SpeechAudio> call, Response<Api.ApiModels.SpeechAudio> response) {
						if (response.isSuccessful()) {
							String audioUri = "data:audio/mpeg;base64," + response.body().audio;
							MediaPlayer mediaPlayer = new MediaPlayer();
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {
									player.release();
								}
							});
							try {
								mediaPlayer.reset();
								mediaPlayer.setDataSource(audioUri);
								mediaPlayer.prepare();
								mediaPlayer.start();
							} catch (IOException e) {
								e.printStackTrace();
								mediaPlayer.release();
							}
						}
					}

					@Override
					public void onFailure(Call<Api.ApiModels.SpeechAudio> call, Throwable t) {
					}
				});
			}
		}
		else {
			tts.setLanguage(Locale.forLanguageTag(lang));
			// QUEUE_FLUSH drops whatever the engine is still saying before speaking this text.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		}
		Analytics analytics = Analytics.with(context);
		Properties event = new Properties();
		event.putValue("text", text);
		event.putValue("lang", lang);
		// quality records the path chosen, not whether playback worked; it is tracked before any
		// online reply arrives.
		event.putValue("quality", useOnline ? "hq" : "offline");
		event.putValue("voice", "female");
		analytics.track("speak", event, null);
	}

	/**
	 * Codes are compared exactly against the lang argument; Chinese appears only as zh-CN.
	 */
	public static final String[] SUPPORTED_LANGUAGES = {"ar", "bn", "cs", "da", "de", "en", "es", "fi", "fr", "gu", "hi", "hu", "id", "it", "ja", "kn", "ko", "nb", "ml", "nl", "pl", "pt", "ru", "sk", "sv", "ta", "te", "tr", "uk", "vi", "zh-CN"};
}
