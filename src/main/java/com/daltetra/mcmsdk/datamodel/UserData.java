/*
 * Gives the user's location through a GPSService made for the given context, plus a local IP and
 * user agent set by callers. Each coordinate getter asks the service afresh and caches the answer
 * in a field.
 */
package com.daltetra.mcmsdk.datamodel;

import android.content.Context;

import com.daltetra.mcmsdk.services.GPSService;

public class UserData {

	private String mLatitude;
	private String mLongitude;
	private Context mContext;
	private GPSService mGPSService;
	private String mIPLocal;
	private String mUserAgent;

	public UserData(Context context) {
		mContext = context;
		mGPSService = new GPSService(mContext);
	}

	public String getLatitude() {
		mLatitude = mGPSService.getLatitude();
		return mLatitude;
	}

	public String getLongitude() {
		mLongitude = mGPSService.getLongitude();
		return mLongitude;
	}

	/**
	 * After this, the getters still query the stopped service; startTrackigLocation makes a new
	 * one.
	 */
	public void stopTrackingLocation() {
		mGPSService.stopUsingGPS();
	}

	public void startTrackigLocation() {
		// Stops the current GPS service and replaces it with a new one, then refreshes both
		// coordinates.
		mGPSService.stopUsingGPS();
		mGPSService = new GPSService(mContext);
		mLatitude = mGPSService.getLatitude();
		mLongitude = mGPSService.getLongitude();
	}

	public String getmIPLocal() {
		return mIPLocal;
	}

	public void setmIPLocal(String mIPLocal) {
		this.mIPLocal = mIPLocal;
	}

	public String getmUserAgent() {
		return mUserAgent;
	}

	public void setmUserAgent(String mUserAgent) {
		this.mUserAgent = mUserAgent;
	}

}
