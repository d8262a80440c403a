/*
 * Reports a campaign to an HTTPS tracking endpoint by sending one GET request on a new background
 * thread, with the app's package name and the device UDID from the Tracker singleton in the URL
 * path. The provider is tagged done only after the request completes without an exception. The
 * return value shows only whether the thread could be started, not whether the request succeeded.
 */
package com.daltetra.mcmsdk.datamodel.providersprocess;

import android.content.Context;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.utils.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdFonicProcess extends AdvertisingProviderProcess{

    @Override
    public boolean executeCampaign(AdvertisingProvider unProvider, Context unContext){
        Log.d("Ejecutando AdFonicProcess ID: " + unProvider.getId());
        boolean success = true;

        final Context contextFinal = unContext;
        final AdvertisingProvider providerFinal = unProvider;
        final Tracker tracker = Tracker.getInstance(unContext);

        try{
            // The request runs off the calling thread, so executeCampaign returns before the
            // network call finishes or fails.
            Thread thread = new Thread(new Runnable(){
                @Override
                public void run() {
                    String package_name = contextFinal.getPackageName();

                    HttpClient client = new DefaultHttpClient();
                    // Both values go into the path without encoding; for a null UDID the path ends
                    // with the text null.
                    String url = String.format("https://tracker.adfonic.net/is/%s/%s", package_name,tracker.getmDevice().getmDeviceUDID());

                    Log.i("ADFONIC: " + url);
                    HttpGet get = new HttpGet(url);
                    try {
                        client.execute(get);
                        // Reached only when execute returns without throwing, whatever the HTTP
                        // status; on an exception the provider state is left unchanged.
                        providerFinal.tagProviderState(contextFinal, AdvertisingProvider.PROVIDER_DONE);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path, so the client's connections are released after its
                        // single request.
                        client.getConnectionManager().shutdown();
                    }

                }
            });
            thread.start();
        } catch (Exception e){
            Log.e("Error AdFonic");
            success = false;
        }
        return success;
    }

}
