/*
 * Tells the server which active advertising providers are not yet done, then tells a listener
 * whether that report was sent. doInBackground joins the IDs of active providers whose status is
 * not PROVIDER_DONE into a comma-separated string. If that string is non-empty, it sends it
 * through the Tracker's request-traffic object as an ADV_PROVIDER request. The boolean result is
 * true only when the request was handed off, and it reaches onFinishCampaignInformation on the UI
 * thread.
 */
package com.daltetra.mcmsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.AdvertisingConfiguration;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.interfaces.IAdvertisingCampaignInformationFinish;
import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;

public class AdvertisingInformationTask extends AsyncTask<Void, Void, Boolean> {

	public static final String TAG = AdvertisingInformationTask.class.getSimpleName();
	
	private Context mContext;
	private AdvertisingConfiguration mAdvConfiguration;
	private IAdvertisingCampaignInformationFinish mIAdvInfoFinish;

	public AdvertisingInformationTask(Context context, IAdvertisingCampaignInformationFinish iFinish) {
		super();
		this.mContext = context;
		this.mAdvConfiguration = Tracker.getInstance(mContext).getmAdvertisingConfiguration();
		this.mIAdvInfoFinish = iFinish;
		Log.d(TAG, "AdvertisingInformationTask...");
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result;
		try {
			Log.d(TAG, "AdvertisingInformationTask...Generando networkIds y enviando a ADSDK");
			// Every ID gets a comma after it, so the list ends in one; for example, pending
			// providers "a" and "b" give "a,b,".
			String network_id = "";	
			int size = mAdvConfiguration.getProviders().size();
			for (int i = 0; i < size; i++)
			{
				AdvertisingProvider provider = mAdvConfiguration.getProviders().get(i);
				if (provider.isActive())
				{		
					Log.i("inform ADSDK PROVIDER: "+provider.getId());
					Log.i("Provider: "+provider.getId() + "  status: "+provider.getProviderStatus(mContext));
					// getProviderStatus is called twice per provider, once for the log line above
					// and once for this test.
					if (provider.getProviderStatus(mContext) != AdvertisingProvider.PROVIDER_DONE) {
						network_id = network_id + provider.getId() + ",";
					}
				}
			}
			// An empty string means no active provider is outside PROVIDER_DONE, which includes an
			// empty provider list; in that case nothing is sent.
			if (network_id.length() > 0) {
				Tracker.getInstance(mContext).getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.ADV_PROVIDER, network_id);
				result = true;
			} else {
				Log.i("No networks to inform track!");
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error al mandar el listado de networks a ADSDK");
			result = false;
		}
		
		return result;
	}	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Log.d(TAG, "AdvertisingInformationTask...onPostExecute");
		// The listener is called with the result whether it is true or false.
		this.mIAdvInfoFinish.onFinishCampaignInformation(result);
		
 	}

}
