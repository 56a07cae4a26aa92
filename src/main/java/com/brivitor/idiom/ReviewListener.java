/*
 * Receives the result of a Play in-app review request and launches the review flow only when it
 * succeeded and the prompt's news activity is neither paused nor scrolled. Only then does it set
 * the surveyed preference and track a survey event; on failure, or if the activity is paused or
 * scrolled, nothing is recorded.
 */
package com.brivitor.idiom;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.segment.analytics.Analytics;

public final class ReviewListener implements OnCompleteListener<ReviewInfo> {
	public final NewsActivity.ReviewPrompt prompt;
	public final ReviewManager manager;
	public final Activity activity;
	public final SharedPreferences prefs;

	@Override
	public final void onComplete(Task<ReviewInfo> task) {
		if(task.isSuccessful() && !this.prompt.activity.paused && !this.prompt.activity.scrolled) {
			manager.launchReviewFlow(activity, task.getResult());

			prefs.edit().putBoolean("surveyed", true).apply();
			Analytics.with(activity).track("survey", null, null);
		}
	}

	public ReviewListener(NewsActivity.ReviewPrompt prompt, ReviewManager manager, Activity activity, SharedPreferences prefs) {
		this.prompt = prompt;
		this.manager = manager;
		this.activity = activity;
		this.prefs = prefs;
	}
}
