package com.brivitor.idiom;

import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.io.IOException;
import java.util.Locale;

/**
 * Plays text aloud. Supported languages use server audio (always for single words, and for longer
 * text only with an active subscription). Everything else goes to the device TextToSpeech engine.
 */
public class TtsSpeaker {
	public final TextToSpeech tts;
	public final Context context;

	public TtsSpeaker(Context context) {
		this.context = context;
		tts = new TextToSpeech(context, null);
	}

	public void speak(String text, String lang) {
		// Fewer than two counted units is treated as a single word, so empty text also takes the
		// single-word path.
		boolean isSingleWord = new InflectionCounter(lang).count(text) < 2;
		boolean isSupported = false;
		// Exact, case-sensitive match against SUPPORTED_LANGUAGES, so a tag such as "en-GB" is not
		// matched and uses the device engine.
		for (String lang2 : SUPPORTED_LANGUAGES) {
			if (lang2.equals(lang)) {
				isSupported = true;
				break;
			}
		}
		// Single words use the online voice for everyone; longer text only with an active subscription
		boolean useOnline = isSupported && (isSingleWord || SubscriptionChecker.instance.isSubscriptionActive());
		if (useOnline) {
			if (isSingleWord) {
				String lang2 = lang;
				// The word-audio endpoint gets "en-US" for plain "en"; other codes pass through
				// unchanged.
				if (lang2.equals("en")) lang2 = "en-US";
				Api.service.getAudio(lang2, text, "female").j(new x4.d_2<Api.ApiModels.AudioResponse>() {
					@Override
					public void a(x4.b_2<Api.ApiModels.AudioResponse> call, x4.w_2<Api.ApiModels.AudioResponse> response) {
						if (response.a()) {
							try {
								MediaPlayer mediaPlayer = new MediaPlayer();
								mediaPlayer.reset();
								// The base64 MPEG payload is played through a data URI; an
								// unsuccessful response or a failed call plays nothing.
								mediaPlayer.setDataSource("data:audio/mpeg;base64," + response.b.audio);
								mediaPlayer.prepare();
								mediaPlayer.start();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void b(x4.b_2<Api.ApiModels.AudioResponse> call, Throwable t) {
					}
				});
			}
			else {
				Api.service.getSpeech(text, lang, "female").j(new x4.d_2<Api.ApiModels.SpeechAudio>() {
					@Override
					public void a(x4.b_2<Api.ApiModels.SpeechAudio> call, x4.w_2<Api.ApiModels.SpeechAudio> response) {
						if (response.a()) {
							String size = "data:audio/mpeg;base64,";
							size = b.d_2.a(size).append(response.b.audio).toString();
							try {
								MediaPlayer mediaPlayer = new MediaPlayer();
								mediaPlayer.reset();
								mediaPlayer.setDataSource(size);
								mediaPlayer.prepare();
								mediaPlayer.start();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void b(x4.b_2<Api.ApiModels.SpeechAudio> call, Throwable t) {
					}
				});
			}
		}
		else {
			tts.setLanguage(Locale.forLanguageTag(lang));
			// QUEUE_FLUSH drops anything the engine is still speaking.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		}
		q3.a_2 analytics = q3.a_2.g(context);
		q3.e0_2 event = new q3.e0_2();
		event.b_4.put("text", text);
		event.b_4.put("lang", lang);
		// Both server paths log as "hq". The event is sent as soon as the request starts, before
		// any audio plays.
		String string = useOnline ? "hq" : "offline";
		event.b_4.put("quality", string);
		event.b_4.put("voice", "female");
		analytics.e("speak", event, null);
	}

	public static final String[] SUPPORTED_LANGUAGES = {"ar", "bn", "cs", "da", "de", "en", "es", "fi", "fr", "gu", "hi", "hu", "id", "it", "ja", "kn", "ko", "nb", "ml", "nl", "pl", "pt", "ru", "sk", "sv", "ta", "te", "tr", "uk", "vi", "zh-CN"};
}
