/*
 * Takes the language tag from a successful identification task and passes a normalized code to the
 * value callback, or runs the fallback when the tag is undetermined; only one of the two runs per
 * result.
 */
package com.brivitor.idiom;

import android.webkit.ValueCallback;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.languageid.LanguageIdentifier;

public class LanguageCallback implements OnSuccessListener<String> {

    public final ValueCallback<String> target;
    public final Runnable fallback;

    public LanguageCallback(WebActivity activity, ValueCallback<String> target, Runnable fallback) {
        this.target = target;
        this.fallback = fallback;
    }

    @Override
    public void onSuccess(String value) {
        String language = value;
        if (!LanguageIdentifier.UNDETERMINED_LANGUAGE_TAG.equals(language)) {
            // Strips the region, so "pt-BR" becomes "pt", while Chinese tags map to "zh-CN" or
            // "zh-TW".
            language = LocaleUtils.normalizeLanguage(language);
            target.onReceiveValue(language);
        } else {
            fallback.run();
        }
    }

}
