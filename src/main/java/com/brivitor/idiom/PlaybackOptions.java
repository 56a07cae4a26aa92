package com.brivitor.idiom;

/**
 * Sent with "playDone": advance asks the page for the next sentence, repeat for the same one
 * again. AudioPlayer sets exactly one of them.
 */
public class PlaybackOptions {
    public boolean advance;
    public boolean repeat;
}
