/*
 * Mutable holder for push data, filled one field at a time by its users: the registration token
 * and the notification id, tracking id, message and URL of a notification. Nothing here ties
 * mContainsURL to mURL, so whoever fills the object must set both to agree. The accessors mix two
 * naming styles, getmURL beside getMessage and getRegId, and callers must use them as written.
 */
package com.daltetra.mcmsdk.datamodel;

/**
 * Push data: the registration token and the ids, message and URL of the last notification.
 */
public class GCMData {

	private String mNotificationId;
	private String mTrackingId;
	private String mURL;
	private String mMessage;
	private String mRegId;
	private boolean mContainsURL;

	public String getmNotificationId() {
		return mNotificationId;
	}

	public void setmNotificationId(String mNotificationId) {
		this.mNotificationId = mNotificationId;
	}

	public String getmTrackingId() {
		return mTrackingId;
	}

	public void setmTrackingId(String mTrackingId) {
		this.mTrackingId = mTrackingId;
	}

	public String getmURL() {
		return mURL;
	}

	public void setmURL(String mURL) {
		this.mURL = mURL;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public String getRegId() {
		return mRegId;
	}

	public void setRegId(String regId) {
		this.mRegId = regId;
	}

	public boolean isContainsURL() {
		return mContainsURL;
	}

	public void setContainsURL(boolean containsURL) {
		this.mContainsURL = containsURL;
	}
}
