/*
 * Holds an app's advertising settings: an app id, an active flag, a config string and an ordered
 * list of AdvertisingProvider entries. tagAllAsPending walks that list and, through each
 * provider's state stored in shared preferences, marks active providers that are not done as
 * pending. showConfiguration only logs each provider's id and active flag.
 */
package com.daltetra.mcmsdk.datamodel;

import android.content.Context;

import com.daltetra.mcmsdk.utils.Log;

import java.util.ArrayList;

public class AdvertisingConfiguration {
	
	public static final String TAG = AdvertisingConfiguration.class.getSimpleName();
	
	private ArrayList<AdvertisingProvider> providers;
	private String appID;
	private boolean active;
	private String configApp;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}



	public String getConfigApp() {
		return configApp;
	}

	public void setConfigApp(String configApp) {
		this.configApp = configApp;
	}

	/**
	 * Starts inactive and with an empty list, so addProvider works before any setProviders call.
	 */
	public AdvertisingConfiguration() {
		providers = new ArrayList<AdvertisingProvider>();
		active = false;

	}

	public ArrayList<AdvertisingProvider> getProviders() {
		return providers;
	}

	public void setProviders(ArrayList<AdvertisingProvider> providers) {
		this.providers = providers;
	}

	public boolean addProvider(AdvertisingProvider prov) {
		return providers.add(prov);
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void tagAllAsPending(Context context) {
		try {
			int count = this.getProviders().size();
			for (int i = 0; i < count; i++) {
				AdvertisingProvider ap = this.getProviders().get(i);
				if (ap.isActive()) {
					// si esta activo obtengo el estado
					int result = ap.getProviderStatus(context);
					// A provider already marked PROVIDER_DONE keeps that state; one reading
					// NON_ACTIVE or PENDING is written as PENDING.
					if (result != AdvertisingProvider.PROVIDER_DONE) {
						ap.tagProviderState(context,
								AdvertisingProvider.PROVIDER_PENDING);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void showConfiguration (Context context) {
		Log.d(TAG, "showConfiguration");
		for(AdvertisingProvider apt : this.providers){
			Log.d(TAG, "Provider ID " + apt.getId());
			Log.d(TAG, "Active " + apt.isActive());
		}
	}

}
