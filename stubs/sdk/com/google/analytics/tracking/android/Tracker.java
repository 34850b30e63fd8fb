// Stand-in for Google Analytics v2 (not served): a tracker that reports nothing.
package com.google.analytics.tracking.android;

public class Tracker {
	public void sendTransaction(Transaction transaction) {
	}
}
