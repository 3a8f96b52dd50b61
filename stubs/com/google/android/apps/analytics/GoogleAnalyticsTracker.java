package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics tracker: page views are not reported anywhere.
 */
public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void stop() {
	}
}
