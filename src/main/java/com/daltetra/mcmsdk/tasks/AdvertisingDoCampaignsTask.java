/*
 * Runs campaigns in the background for the providers of the advertising configuration held by the
 * Tracker singleton. The constructor captures that configuration. doInBackground first tags every
 * provider as pending, then calls doCampaign on each provider that is active and whose status is
 * PROVIDER_PENDING. Nothing is reported back: onPostExecute only calls the superclass.
 */
package com.daltetra.mcmsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.AdvertisingConfiguration;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.utils.Log;

public class AdvertisingDoCampaignsTask extends AsyncTask<Void, Void, Boolean> {

	public static final String TAG = AdvertisingDoCampaignsTask.class.getSimpleName();
	
	private Context mContext;
	private AdvertisingConfiguration mAdvConfiguration;
	
	public AdvertisingDoCampaignsTask(Context context) {
		super();
		this.mContext = context;
		// Only the reference is captured here, so a configuration swapped into Tracker after
		// construction is not seen by this task.
		this.mAdvConfiguration = Tracker.getInstance(mContext).getmAdvertisingConfiguration();
		Log.d(TAG, "AdvertisingDoCampaignsTask...");
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Log.d(TAG, "AdvertisingDoCampaignsTask...Haciendo campañas...");
		//Por si ya se cargaron providers de ejecuciones anteriores
		mAdvConfiguration.tagAllAsPending(mContext);
		// The size is read once, so the loop covers the providers present when it starts.
		int size = mAdvConfiguration.getProviders().size();
		for (int i = 0; i < size; i++)
		{
			AdvertisingProvider provider = mAdvConfiguration.getProviders().get(i);
			if (provider.isActive())
			{	
				int status = provider.getProviderStatus(mContext); 
				if (status == AdvertisingProvider.PROVIDER_PENDING)
				{	
					provider.doCampaign(mContext);
				}
			}
		}
		
		return null;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
}
