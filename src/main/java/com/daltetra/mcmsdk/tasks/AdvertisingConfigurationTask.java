/*
 * Parses the advertising configuration on a background thread and hands the result to a listener
 * on the UI thread. doInBackground creates an AdvertisingSAXParser and runs parse. onPostExecute
 * then reads the parsed configuration back from that same parser field, so it depends on
 * doInBackground having run first. The listener gets the configuration only when parsing succeeded
 * and the app ID is non-empty; every other path reports null.
 */
package com.daltetra.mcmsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.daltetra.mcmsdk.datamodel.AdvertisingConfiguration;
import com.daltetra.mcmsdk.interfaces.IAdvertisingConfigurationFinish;
import com.daltetra.mcmsdk.parsers.AdvertisingSAXParser;
import com.daltetra.mcmsdk.utils.Log;

public class AdvertisingConfigurationTask extends AsyncTask<Void, Void, Boolean> {

	public static final String TAG = AdvertisingConfigurationTask.class.getSimpleName();
	
	private Context mContext;
	private AdvertisingConfiguration mAdvConfig;
	private IAdvertisingConfigurationFinish mIAdvFinish;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask calls those two methods in
	 * that order.
	 */
	private AdvertisingSAXParser mSaxParser;
	public AdvertisingConfigurationTask(Context context, IAdvertisingConfigurationFinish iAdvFinish) {
		super();
		this.mContext = context;
		this.mIAdvFinish = iAdvFinish;
		Log.d(TAG, "AdvertisingConfigurationTask...");
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result;
		// Any exception from creating or running the parser turns into false, which onPostExecute
		// reports to the listener as null.
		try {
			Log.d(TAG, "AdvertisingConfigurationTask parser XML...");
			mSaxParser = new AdvertisingSAXParser(this.mContext);
			mSaxParser.parse();
		    
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Log.d(TAG, "AdvertisingConfigurationTask onPostExecute...");
		if (result)
		{
			this.mAdvConfig = mSaxParser.getAdvertisingConfig();
			if (this.mAdvConfig!= null)
			{
				// A null app ID and an empty one count alike as missing; for example, an appId of
				// "" leads to a null callback.
				if (this.mAdvConfig.getAppID() != null && !this.mAdvConfig.getAppID().equalsIgnoreCase(""))
				{
					// The configuration is shown before the listener is notified.
					this.mAdvConfig.showConfiguration(this.mContext);
			    	this.mIAdvFinish.onFinishParseConfiguration(mAdvConfig);
				}
				else
				{
					Log.d("ADSDK ADV LIBRARY - NO APPID");
					this.mIAdvFinish.onFinishParseConfiguration(null);
				}
			}
			else
				this.mIAdvFinish.onFinishParseConfiguration(null);
		}
		else
			this.mIAdvFinish.onFinishParseConfiguration(null);
				
 	}

}
