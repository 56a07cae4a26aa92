/*
 * Subtitle cues in one language, each with text and start and end times.
 */
package com.brivitor.idiom;

public class Transcript {
    public String language;
    public Cue[] cues;

    public static class Cue {
        public String text;
        public float start;
        public float end;
    }
}
