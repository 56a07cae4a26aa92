package com.brivitor.idiom;

public class LanguageCallback implements a2.d_2 {

    public final v.a_2 target;
    public final Runnable fallback;

    public LanguageCallback(WebActivity activity, v.a_2 target, Runnable fallback) {
        this.target = target;
        this.fallback = fallback;
    }

    @Override
    public void a(Object value) {
        // Only the exact string "und" runs the fallback. A null value goes to normalizeLanguage,
        // which turns it into "en".
        String language = (java.lang.String) value;
        // "und" stands for an undetermined language
        if (!"und".equals(language)) {
            // Regional parts are dropped before the value reaches target, except for the Chinese
            // tags.
            language = LocaleUtils.normalizeLanguage(language);
            target.a(language);
        } else {
            fallback.run();
        }
    }

}
