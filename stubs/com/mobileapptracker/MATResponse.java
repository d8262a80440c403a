package com.mobileapptracker;

import org.json.JSONObject;

/**
 * Stand-in for MobileAppTracker's response callback (the library is not served by any registry).
 */
public interface MATResponse {

	void didSucceedWithData(JSONObject data);
}
