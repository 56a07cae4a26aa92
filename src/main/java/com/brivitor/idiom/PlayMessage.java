/*
 * Carries one mutable field and no logic; the sender sets controls.
 */
package com.brivitor.idiom;

/**
 * Sent with "playFromStart". controls "native" tells the page that the app's audio toolbar, not
 * the page, drives playback.
 */
public class PlayMessage {
    public String controls;
}
