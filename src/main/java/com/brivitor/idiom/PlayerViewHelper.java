/*
 * Registers the player view as an observer of its own context's lifecycle. That context must be a
 * LifecycleOwner, or the cast throws ClassCastException.
 */
package com.brivitor.idiom;

import androidx.lifecycle.LifecycleOwner;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * The player view initializes itself when it is inflated (its default options show no YouTube
 * controls, so the screen's own buttons drive it), but it pauses on stop and releases its WebView
 * on destroy only while it observes the lifecycle of the screen that holds it.
 */
public class PlayerViewHelper {
    public static void configure(YouTubePlayerView playerView) {
        ((LifecycleOwner) playerView.getContext()).getLifecycle().addObserver(playerView);
    }
}
