/*
 * Turns a string into an Article of Sentences of Spans. It walks a sentence BreakIterator and,
 * inside each sentence, a word BreakIterator over the same text. countSpans trims its input and
 * totals the spans of that split. Both iterators are reset to the text on every split, so one
 * instance must not split two strings at once from different threads.
 */
package com.brivitor.idiom;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits text into sentences and spans with the sentence and word iterators of one language.
 */
public class InflectionCounter {

    public Locale locale;
    /**
     * Its position is reset by setText on every splitSentences call, so nothing carries over
     * between calls.
     */
    public BreakIterator sentenceIterator;
    public BreakIterator wordIterator;

    /**
     * Spans cover each sentence without gaps, whitespace and punctuation included: "Hi there."
     * gives "Hi", " ", "there", ".".
     */
    public Article splitSentences(String s) {
        sentenceIterator.setText(s);
        wordIterator.setText(s);
        ArrayList<Sentence> sentences = new ArrayList<>();
        // first() gives 0 and next() gives the first sentence end; on empty text next() gives DONE
        // at once, and the article then has no sentences.
        int start = sentenceIterator.first();
        int end = sentenceIterator.next();
        while (end != BreakIterator.DONE) {
            ArrayList<Span> tokens = new ArrayList<>();
            // following(start) is the first word boundary after the sentence start, and previous()
            // steps back to the boundary before it, normally start itself, so the first span
            // begins where the sentence does.
            int spanEnd = wordIterator.following(start);
            int spanStart = wordIterator.previous();
            // The loop runs through the boundary equal to end, so the last span closes the
            // sentence.
            while (spanEnd <= end && spanEnd != BreakIterator.DONE) {
                // A boundary with whitespace on both sides lies inside a whitespace run and is
                // skipped, so the run stays one span. spanEnd is always above start here, so
                // spanEnd - 1 is a valid index.
                if (Character.isWhitespace(s.charAt(spanEnd - 1))
                        && spanEnd < end
                        && Character.isWhitespace(s.charAt(spanEnd))) {
                    // Not a token boundary; skip until the next one
                    spanEnd = wordIterator.following(spanEnd);
                } else {
                    Span token = new Span();
                    token.surface = s.substring(spanStart, spanEnd);
                    tokens.add(token);
                    // Each span begins where the last one ended, which is why spans cover the
                    // sentence with no gap or overlap.
                    spanStart = spanEnd;
                    spanEnd = wordIterator.following(spanEnd);
                }
            }
            Sentence sentence = new Sentence();
            sentence.spans = tokens;
            sentences.add(sentence);
            // The next sentence starts where this one ended.
            start = end;
            end = sentenceIterator.next();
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
        // The total is the sum of the spans across all sentences, so sentence breaks add nothing
        // to the count.
        for (Sentence sentence : article.sentences) {
            for (Span token : sentence.spans) {
                count++;
            }
        }
        return count;
    }

    /**
     * forLanguageTag builds a Locale even from a tag it cannot fully read, so construction does
     * not fail on bad input; the iterators then follow whatever rules that locale gets.
     */
    public InflectionCounter(String languageTag) {
        // The sentence and word iterators share this locale.
        Locale locale = Locale.forLanguageTag(languageTag);
        this.locale = locale;
        this.sentenceIterator = BreakIterator.getSentenceInstance(locale);
        this.wordIterator = BreakIterator.getWordInstance(locale);
    }
}
