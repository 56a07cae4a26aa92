package com.brivitor.idiom;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits text into sentences and spans with the sentence and word iterators of one language
 * (first holds the locale, second the sentence iterator, third the word iterator).
 */
public class InflectionCounter {

    public final int kind;
    public Object first;
    public Object second;
    public Object third;

    /**
     * Spans cover each sentence without gaps, whitespace and punctuation included: "Hi there."
     * gives "Hi", " ", "there", ".".
     */
    public Article splitSentences(String s) {
        ((BreakIterator) second).setText(s);
        ((BreakIterator) third).setText(s);
        ArrayList<Sentence> sentences = new ArrayList<>();
        int start = ((BreakIterator) second).first();
        int end = ((BreakIterator) second).next();
        while (end != BreakIterator.DONE) {
            ArrayList<Span> tokens = new ArrayList<>();
            int wordStart = ((BreakIterator) third).following(start);
            int wordEnd = ((BreakIterator) third).previous();
            // The loop runs through the boundary equal to end, so the last span closes the
            // sentence.
            while (wordStart <= end && wordStart != BreakIterator.DONE) {
                // A boundary with whitespace on both sides lies inside a whitespace run and is
                // skipped, so the run stays one span. wordStart is always above start here, so
                // wordStart - 1 is a valid index.
                if (Character.isWhitespace(s.charAt(wordStart - 1))
                        && wordStart < end
                        && Character.isWhitespace(s.charAt(wordStart))) {
                    // Not a token boundary; skip until the next one
                    wordStart = ((BreakIterator) third).following(wordStart);
                } else {
                    Span token = new Span();
                    // wordEnd trails as the start of the pending span.
                    token.surface = s.substring(wordEnd, wordStart);
                    tokens.add(token);
                    wordEnd = wordStart;
                    wordStart = ((BreakIterator) third).following(wordStart);
                }
            }
            Sentence sentenceObj = new Sentence();
            sentenceObj.spans = tokens;
            sentences.add(sentenceObj);
            // The next sentence starts where this one ended.
            start = end;
            end = ((BreakIterator) second).next();
        }
        Article article = new Article();
        article.sentences = sentences;
        return article;
    }

    public int countSpans(String text) {
        // Trimming keeps leading and trailing whitespace out of the count. "Hi there." counts 4,
        // and an empty or blank string counts 0.
        String trimmed = text.trim();
        Article article = splitSentences(trimmed);
        int count = 0;
        for (Sentence sentence : article.sentences) {
            for (Span token : sentence.spans) {
                count++;
            }
        }
        return count;
    }

    public InflectionCounter(String languageTag) {
        Locale locale;
        // The sentence and word iterators share this locale.
        locale = Locale.forLanguageTag(languageTag);
        this.first = locale;
        this.second = BreakIterator.getSentenceInstance(locale);
        this.third = BreakIterator.getWordInstance((Locale) this.first);
        this.kind = 0;
    }
}
