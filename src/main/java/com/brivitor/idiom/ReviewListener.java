package com.brivitor.idiom;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

/**
 * Handles the review-info request and shows the review flow only if the request succeeded and the
 * news screen is neither paused nor scrolled.
 */
public final class ReviewListener implements j2.a_2 {
	public final NewsActivity.ReviewPrompt callback;
	public final g2.d_2 manager;
	public final Activity activity;
	public final SharedPreferences prefs;

	@Override
	public final void c(j2.l_2 task) {
		if(task.b() && !this.callback.outer.paused && !this.callback.outer.scrolled) {
			final g2.d_2 reviewManager = this.manager;
			final Activity activity = this.activity;
			final SharedPreferences prefs = this.prefs;

			final ReviewInfo result = (ReviewInfo) task.a();
			// If result.b() is true, no intent is started, but the flag and event below are still
			// recorded.
			if(result.b()) {
				new j2.l_2<>().d(null);
			} else {
				final Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
				intent.putExtra("confirmation_intent", result.a());
				intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
				final j2.i_2 source = new j2.i_2<>();
				intent.putExtra("result_receiver", new g2.c_2(reviewManager.b, source));
				activity.startActivity(intent);
			}

			// On a failed task, or while paused or scrolled, nothing is stored, so the prompt can
			// run again.
			prefs.edit().putBoolean("surveyed", true).apply();
			q3.a_2.g(activity).e("survey", null, null);
		}
	}

	public ReviewListener(NewsActivity.ReviewPrompt callback, g2.d_2 manager, Activity activity, SharedPreferences prefs) {
		this.callback = callback;
		this.manager = manager;
		this.activity = activity;
		this.prefs = prefs;
	}
}
