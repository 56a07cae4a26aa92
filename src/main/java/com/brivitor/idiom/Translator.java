package com.brivitor.idiom;

import android.webkit.ValueCallback;

public class Translator {
	/**
	 * Equal page and dictionary languages return the text unchanged, synchronously and without a
	 * request. Failure messages may be null, since getLocalizedMessage can return null.
	 */
	public static void translate(String text, String format, String pageLanguage, String dictionaryLanguage, ValueCallback<String> onSuccess, ValueCallback<String> onFailure) {
		if (pageLanguage.equals(dictionaryLanguage)) {
			onSuccess.onReceiveValue(text);
			return;
		}
		Api.service.translate(text, format, pageLanguage, dictionaryLanguage).j(new x4.d_2<Api.ApiModels.Translation>() {
			@Override
			public void a(x4.b_2<Api.ApiModels.Translation> call, x4.w_2<Api.ApiModels.Translation> response) {
				if (response.a()) {
					onSuccess.onReceiveValue(response.b.translated);
				}
				else {
					onFailure.onReceiveValue(response.a.e);
				}
			}
			@Override
			public void b(x4.b_2<Api.ApiModels.Translation> call, Throwable t) {
				onFailure.onReceiveValue(t.getLocalizedMessage());
			}
		});
	}
}
