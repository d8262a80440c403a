/*
 * Describes one advertising provider: a string id, its campaign type, an active flag and free
 * name/value settings. Its run state (non-active, pending, done) lives in the private shared
 * preferences file "mo2o_adv_config" under the key "provider" + id, read by getProviderStatus and
 * written by tagProviderState. doCampaign hands the provider to the process the factory returns
 * for its type.
 */
package com.daltetra.mcmsdk.datamodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltetra.mcmsdk.controllers.AdvertisingProviderProcessFactory;
import com.daltetra.mcmsdk.utils.Log;

import java.util.HashMap;

public class AdvertisingProvider {
	private String id = "";
	private AdvertisingCampaignType type;
	private boolean active;

	private HashMap<String, String> values = new HashMap<String, String>();

	public static final int PROVIDER_NON_ACTIVE = 0;
	public static final int PROVIDER_PENDING = 1;
	public static final int PROVIDER_DONE = 2;

	public HashMap<String, String> getValues() {
		return values;
	}

	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

	public AdvertisingProvider() {
		super();
		active = false;
	}

	/**
	 * Derives type from id: "3" gives index 2, ADFONIC. Call only after setId, since the default
	 * "" or any non-number throws NumberFormatException, and an id outside 1 to 15 is out of the
	 * array's range.
	 */
	public void setModel(AdvertisingCampaignType model) {
		type = AdvertisingCampaignType.values()[Integer.parseInt(id) - 1];
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void addValue(String name, String value) {
		values.put(name, value);
	}

	public String getId() {
		return id;
	}

	public AdvertisingCampaignType getType() {
		return type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getProviderStatus(Context context) {
		// The state is stored per provider under "provider" + id, e.g. "provider3". If nothing has
		// been stored yet, it reads as PROVIDER_NON_ACTIVE.
		SharedPreferences preferencias = context.getSharedPreferences("mo2o_adv_config", Context.MODE_PRIVATE);
		return preferencias.getInt("provider" + this.getId(), PROVIDER_NON_ACTIVE);

	}

	public void tagProviderState(Context context, int state) {
		try {
			SharedPreferences preferencias = context.getSharedPreferences("mo2o_adv_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencias.edit();

			editor.putInt("provider" + this.getId(), state);
			// commit stores the value before returning, so a following getProviderStatus reads the
			// new state.
			editor.commit();
			Log.i("LIBRERIA ADS: " + "provider" + this.getId() + ": " + state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doCampaign(Context context) {
		AdvertisingProviderProcessFactory.getProviderProcess(this.type).executeCampaign(this, context);
	}
}
