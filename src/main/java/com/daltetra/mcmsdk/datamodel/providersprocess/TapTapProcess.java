/*
 * Tracks an install with the MobileAppTracker library using the provider's advertiserId and
 * advertiserKey values, and marks the provider done only from the library's success callback. The
 * provider and context are kept in fields so the inner MyMATResponse can reach them when the
 * callback arrives after executeCampaign has returned.
 */
package com.daltetra.mcmsdk.datamodel.providersprocess;

import android.content.Context;

import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.utils.Log;
import com.mobileapptracker.MATResponse;
import com.mobileapptracker.MobileAppTracker;

import org.json.JSONObject;

public class TapTapProcess extends AdvertisingProviderProcess{

    /**
     * Replaced on each executeCampaign call, so a pending callback tags the provider stored most
     * recently on this instance.
     */
    private AdvertisingProvider mProvider;
    private Context mContext;

    @Override
    public boolean executeCampaign(AdvertisingProvider unProvider, Context unContext){
        Log.d("Ejecutando TapTapProcess ID: " + unProvider.getId());

        try {
            mContext = unContext;
            mProvider = unProvider;
            MobileAppTracker mobileAppTracker = new MobileAppTracker(unContext, unProvider.getValues().get("advertiserId"), unProvider.getValues().get("advertiserKey"));
            Log.d("PubleAd", "Entrando en install");
            MyMATResponse resp = new MyMATResponse();
            // Registered before trackInstall so the success callback has a listener to reach.
            mobileAppTracker.setMATResponse(resp);
            mobileAppTracker.trackInstall();
        } catch (Exception e){
            Log.e("Error PubleAd!");
        }
        // True is returned whether or not setup threw; the real outcome shows only in the
        // provider's state.
        return  true;
    }

    /**
     * Non-static so it can read the outer fields; only the success callback is implemented, and it
     * is the only place the provider becomes done.
     */
    public class MyMATResponse implements MATResponse {
        @Override
        public void didSucceedWithData(JSONObject data) {
            Log.d("TapTap", data.toString());
            mProvider.tagProviderState(mContext, AdvertisingProvider.PROVIDER_DONE);
            Log.d("TapTap", "Llamada realizada");
        }
    }
}
