/*
 * Translates text through the server's translate endpoint and reports either the translation or an
 * error message to one of two callbacks; when page and dictionary languages are equal it returns
 * the text unchanged at once, with no request.
 */
package com.brivitor.idiom;

import android.webkit.ValueCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Translator {
	public static void translate(String text, String format, String pageLanguage, String dictionaryLanguage, ValueCallback<String> onSuccess, ValueCallback<String> onFailure) {
		// pageLanguage must be non-null, since equals is called on it.
		if (pageLanguage.equals(dictionaryLanguage)) {
			onSuccess.onReceiveValue(text);
			return;
		}
		Api.service.translate(text, format, pageLanguage, dictionaryLanguage).enqueue(new Callback<Api.ApiModels.Translation>() {
			@Override
			public void onResponse(Call<Api.ApiModels.Translation> call, Response<Api.ApiModels.Translation> response) {
				if (response.isSuccessful()) {
					onSuccess.onReceiveValue(response.body().translated);
				}
				else {
					// A non-success reply passes the HTTP reason phrase to onFailure.
					onFailure.onReceiveValue(response.raw().message());
				}
			}
			@Override
			public void onFailure(Call<Api.ApiModels.Translation> call, Throwable t) {
				onFailure.onReceiveValue(t.getLocalizedMessage());
			}
		});
	}
}
