package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3's dispatch manager: hits are logged at once, so the dispatch
 * period is only kept.
 */
public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	private int dispatchPeriod;

	public static GAServiceManager getInstance() {
		return instance;
	}

	/**
	 * Only stored; nothing schedules dispatches here.
	 */
	public void setLocalDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}
}
