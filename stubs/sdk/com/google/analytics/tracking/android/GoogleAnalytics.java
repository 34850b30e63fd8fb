// Stand-in for Google Analytics v2 (not served): hands out trackers that report nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private Tracker mDefaultTracker = new Tracker();

	public static GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}

	public void setDefaultTracker(Tracker tracker) {
		mDefaultTracker = tracker;
	}

	public Tracker getDefaultTracker() {
		return mDefaultTracker;
	}
}
