/*
 * Turns a tap on an IdiomTextView into a word lookup. onDown claims every press, and onSingleTapUp
 * maps the tap to a character offset. It then re-splits the view's whole text into sentences and
 * spans with InflectionCounter in the view's doclang and walks them while keeping running offsets.
 * The first span that contains a letter or digit and covers the offset goes to the view's
 * listener, together with its sentence's text on either side.
 */
package com.brivitor.idiom;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The gestures of one IdiomTextView: a tap finds the word under the finger, with the words
 * before and after it in its sentence, and hands them to the view's listener. The view comes
 * twice: as the IdiomTextView whose listener and doclang are read, and as the TextView whose
 * layout finds the tapped character.
 */
public class TextGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final IdiomTextView view;
    public final TextView textView;

    public TextGestureListener(IdiomTextView view, TextView textView) {
        this.view = view;
        this.textView = textView;
    }

    /**
     * The detector reports a tap only when the down event was taken.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Spans cover the text without gaps (InflectionCounter), so their surfaces, summed, give each
     * span's offsets. The offset under the finger is the nearest boundary between characters, so
     * a word takes the boundaries at both its ends. A tap on whitespace or punctuation (or past the
     * end of the text, which gives the offset after the last ".") finds no word.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int offset = textView.getOffsetForPosition(e.getX(), e.getY());
        String text = textView.getText().toString();
        // The text is split again on every tap, so the offsets always match what the view shows at
        // that moment.
        Article article = new InflectionCounter(view.doclang).splitSentences(text);
        int sentenceStart = 0;
        for (Sentence sentence : article.sentences) {
            int sentenceEnd = sentenceStart;
            for (Span span : sentence.spans) {
                sentenceEnd += span.surface.length();
            }
            int start = sentenceStart;
            for (Span span : sentence.spans) {
                int end = start + span.surface.length();
                // Both ends are inclusive, so an offset on the boundary between two spans goes to
                // the span checked first. For example, in "ab cd" an offset of 2 is both the end
                // of "ab" and the start of " ", and "ab" wins. The left context is the sentence
                // text before the span and the right context is the rest of the sentence after it.
                if (offset >= start && offset <= end && span.surface.codePoints().anyMatch(Character::isLetterOrDigit)) {
                    view.listener.onWordTapped(view,
                            text.substring(sentenceStart, start),
                            span.surface,
                            text.substring(end, sentenceEnd),
                            e.getRawY());
                    return true;
                }
                start = end;
            }
            sentenceStart = sentenceEnd;
        }
        return false;
    }
}
