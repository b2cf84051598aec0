package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent, which is not served here: it sends nothing and only
 * logs what the app reports.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.v(TAG, "session started");
	}

	public static void onEndSession(Context context) {
		Log.v(TAG, "session ended");
	}

	public static void onPageView() {
		Log.v(TAG, "page view");
	}

	public static void logEvent(String eventId) {
		Log.v(TAG, eventId);
	}
}
