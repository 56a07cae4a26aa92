package com.brivitor.idiom;

/**
 * AudioPlayer sends this with "playDone", with advance set and repeat cleared.
 */
public class PlaybackOptions {
    public boolean advance;
    public boolean repeat;
}
