/*
 * Routes a toolbar item to the shared audioController by the listener's kind and the item's id,
 * then syncs the play buttons. Pause pauses and shows Play; Play and Repeat resume from the
 * sentence's start; Skip resumes at the next sentence. Any other pairing returns false, so the
 * toolbar handles the item itself.
 */
package com.brivitor.idiom;

import android.view.MenuItem;
import android.widget.Toolbar;

/**
 * The items of the audio toolbars, by kind: 0 the center one (Play and Pause), 1 the left one
 * (Repeat the sentence), 2 the right one (Skip to the next sentence).
 */
public class AudioMenuClickListener implements Toolbar.OnMenuItemClickListener {
    public final WebActivity activity;
    public final int kind;

    public AudioMenuClickListener(WebActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (kind == 0 && item.getItemId() == R.id.pause) {
            activity.audioController.pause();
            activity.updatePlayButtons(false);
            return true;
        }
        // Play goes on from the start of the sentence that was paused.
        if ((kind == 0 && item.getItemId() == R.id.play) || (kind == 1 && item.getItemId() == R.id.repeat_action)) {
            activity.audioController.resume(false);
            activity.updatePlayButtons(true);
            return true;
        }
        if (kind == 2 && item.getItemId() == R.id.skip_action) {
            // resume(true) moves on one sentence instead of repeating the current one.
            activity.audioController.resume(true);
            activity.updatePlayButtons(true);
            return true;
        }
        return false;
    }
}
