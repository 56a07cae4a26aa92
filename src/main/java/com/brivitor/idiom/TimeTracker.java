/*
 * Sends a minute analytics event, tagged with the view name and URL, once a minute while started;
 * start schedules a new Timer that runs on its own background thread, and stop cancels it.
 */
package com.brivitor.idiom;

import android.content.Context;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTracker {
	public final String viewName;
	public final String url;
	public final Context context;
	public Timer timer;

	public TimeTracker(Context context, String viewName, String url) {
		this.context = context;
		this.viewName = viewName;
		this.url = url;
	}

	public void stop() {
		if (timer != null) timer.cancel();
		timer = null;
	}

	public void start() {
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Analytics analytics = Analytics.with(context);
				Properties event = new Properties();
				event.putValue("view", viewName);
				event.putValue("url", url);
				analytics.track("minute", event, null);
			}
		};
		// The first event fires after 60000 ms and then every 60000 ms, so a view left within a
		// minute sends none.
		timer.schedule(timerTask, 1000*60, 1000*60);
	}
}
