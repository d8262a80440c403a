package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v3's Logger: writes to the Android log at or above its level.
 */
public class Logger {

	public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

	private LogLevel level = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		this.level = level;
	}

	void info(String message) {
		if (level.compareTo(LogLevel.INFO) <= 0)
			Log.i("GAV3", message);
	}
}
