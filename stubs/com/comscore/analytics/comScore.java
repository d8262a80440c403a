package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the comScore analytics library (not served by any registry): it keeps the
 * application context and logs each view's labels, so a run can read what would have been measured.
 */
public class comScore {

	private static final String TAG = "comScore";

	private static Context app_context;
	private static boolean secure;

	public static void setAppContext(Context context) {
		app_context = context;
	}

	public static void setSecure(boolean value) {
		secure = value;
	}

	/**
	 * Only logs here, while comScore sends the view to its servers.
	 */
	public static void view(Map<String, String> labels) {
		Log.i(TAG, "view " + labels + (secure ? " (secure)" : "") + (app_context == null ? " (no app context)" : ""));
	}
}
