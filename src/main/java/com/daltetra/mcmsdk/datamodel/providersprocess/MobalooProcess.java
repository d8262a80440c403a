/*
 * Reports a campaign download by sending one HTTPS POST on the calling thread to a URL built from
 * the provider's id value and the device id from the Tracker singleton. It returns true once the
 * request completes without an I/O or protocol exception, and it does not change the provider's
 * state.
 */
package com.daltetra.mcmsdk.datamodel.providersprocess;

import android.content.Context;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.utils.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MobalooProcess extends AdvertisingProviderProcess {

    final private String URL_MOBALOO = "https://www.mobaloo.com/campaigns/cpd/";
    final private String SERVER_MOBALOO = "/downloads.php?device_id=";

    @Override
    public boolean executeCampaign(AdvertisingProvider unProvider, Context unContext){

        boolean success = false;
        HttpClient httpclient = new DefaultHttpClient();
        try {
            Log.d("Ejecutando MobalooProcess ID: " +unProvider.getId());
            final String idMobaloo = unProvider.getValues().get("id");
            // The parts are joined without encoding; for example id 42 and device id abc give a
            // URL ending in cpd/42/downloads.php?device_id=abc.
            String url = URL_MOBALOO+idMobaloo+SERVER_MOBALOO+Tracker.getInstance(unContext).getmDevice().getmDeviceId();
            HttpPost httppost = new HttpPost(url);
            httpclient.execute(httppost);
            // Any response status counts as success; the body is not read.
            success = true;

        } catch (ClientProtocolException e) {
        e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shuts the client down on every path, including after a failed request.
            httpclient.getConnectionManager().shutdown();
        }
        return success;
    }
}
