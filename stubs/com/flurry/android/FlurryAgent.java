package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent (not served by any registry; an ad network's service is
 * not rebuilt): it only logs the sessions it is given.
 */
public final class FlurryAgent {

	/**
	 * Only logs; Flurry itself reports sessions.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "session start " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "session end");
	}
}
