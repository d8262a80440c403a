package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's Tracker: keeps the fields set on it and logs each hit sent,
 * with those fields merged in.
 */
public class Tracker {

	private final String trackingId;
	private final Logger logger;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId, Logger logger) {
		this.trackingId = trackingId;
		this.logger = logger;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * Nothing is sent here: the hit is only logged, at INFO.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		logger.info("hit for " + trackingId + ": " + hit);
	}
}
