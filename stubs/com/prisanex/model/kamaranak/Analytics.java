/*
 * STAND-IN for the analytics service, which can't be reached here: each event is written to
 * Logcat instead of being sent.
 */
package com.prisanex.model.kamaranak;

import android.util.Log;

public final class Analytics {

	private static final String TAG = "Analytics";

	private Analytics() {
	}

	public static void trackEvent(String category, String action, String label) {
		Log.i(TAG, category + " / " + action + " / " + label);
	}

	public static void trackEvent(String category, String action) {
		Log.i(TAG, category + " / " + action);
	}
}
