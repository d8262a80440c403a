package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for MobileAppTracker (not served by any registry; an ad attribution service is not
 * rebuilt): it logs the install it is asked to track and, with no attribution server, never
 * reports a success to its MATResponse.
 */
public class MobileAppTracker {

	private final String advertiserId;
	private MATResponse response;

	public MobileAppTracker(Context context, String advertiserId, String advertiserKey) {
		this.advertiserId = advertiserId;
	}

	public void setMATResponse(MATResponse response) {
		this.response = response;
	}

	/**
	 * Sends nothing and never calls the MATResponse, unlike the library.
	 */
	public void trackInstall() {
		Log.i("MobileAppTracker", "install for advertiser " + advertiserId + " not sent: no attribution server");
	}
}
