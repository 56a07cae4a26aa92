package com.brivitor.idiom;

public class LocaleUtils {

    /**
     * Normalize a given language tag to a bare language code.
     *
     * <p>This will remove any regional information (e.g., map all `en-US` to `en`), except for
     * Chinese, which is mapped to `zh-CN` or `zh-TW`.</p>
     *
     * @param languageTag Language tag to normalize (possible BCP-47, e.g., as "fr-FR")
     * @return Language code (e.g., "en"); "en" if the tag is null
     */
    static public String normalizeLanguage(String languageTag) {
        if (languageTag == null) return "en";
        // The lower-cased form is used only for the Chinese checks.
        String languageTagNormalized = languageTag.toLowerCase().replace('_', '-');
        if (languageTagNormalized.equals("zh") || languageTagNormalized.equals("zh-cn")) {
            return "zh-CN";
        } else if (languageTagNormalized.equals("zh-tw")) {
            return "zh-TW";
        }
        // The prefix is cut from the original tag, so case is kept: "EN_us" gives "EN". "zh-Hant"
        // gives "zh", because only the three Chinese spellings above are mapped.
        int dashPosition = languageTag.replace('_', '-').indexOf('-');
        if (dashPosition != -1) {
            languageTag = languageTag.substring(0, dashPosition);
        }
        return languageTag;
    }

}
