/*
 * Reports an app open to an HTTPS endpoint with one GET request on a new background thread. The
 * URL carries the provider's id and ms_event_num values plus an identifier built by userIdentifier
 * from the Tracker singleton's device data, and the request sends the WebView's user agent when
 * one can be created. The provider is tagged done only when the server answers status 200 with a
 * response entity whose length is not zero. The method returns true once the thread is started.
 */
package com.daltetra.mcmsdk.datamodel.providersprocess;

import android.content.Context;
import android.webkit.WebView;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.utils.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MediaSmartProcess extends AdvertisingProviderProcess {

    @Override
    public boolean executeCampaign(AdvertisingProvider unProvider, Context unContext){

        Log.d("Ejecutando MediaSmartProcess ID: " + unProvider.getId());
        boolean success = true;

        final AdvertisingProvider providerFinal = unProvider;
        final Context contextFinal = unContext;

        Runnable mTrackOpen = new Runnable() {
            @Override
            public void run() {

                String url = "https://ads.mediasmart.es/m/open";
                // Values are appended without URL encoding; a missing key puts the text null into
                // the query.
                url += ("?v=8&msv=7&id=" + providerFinal.getValues().get("id"));
                url += ("&ms_event_num=" + providerFinal.getValues().get("ms_event_num"));
                url += ("&udid=" + userIdentifier(contextFinal));

                // Kept as the user agent when constructing the WebView throws.
                String mUserAgent = "Android app";
                try {
                    WebView webview = new WebView(contextFinal);
                    mUserAgent = webview.getSettings().getUserAgentString();
                } catch(Exception e) {
                    Log.i("Error instantiating web view");
                }

                DefaultHttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter("http.useragent", mUserAgent);
                HttpResponse response = null;
                try {
                    HttpGet httpget = new HttpGet(url);
                    // Only the status line and entity length are used afterwards, which is why
                    // shutting the client down in finally before the checks is enough.
                    response = httpclient.execute(httpget);
                } catch(ClientProtocolException e) {
                    Log.i("Conversion track failed: ClientProtocolException (no signal?)");
                    return;
                } catch(IOException e) {
                    Log.i("Conversion track failed: IOException (no signal?)");
                    return;
                } catch(Exception x) {
                    // Unlike the two cases above, this path does not return; response stays null
                    // and the check below ends the run without tagging.
                    Log.i("Conversion track failed:" + x.getMessage());
                } finally {
                    // Only the status line and headers are read below, so the connection is
                    // released here on every path.
                    httpclient.getConnectionManager().shutdown();
                }
                // A null response means the request failed earlier, so the provider state is left
                // unchanged.
                if (response != null) {
                    final int status = response.getStatusLine().getStatusCode();
                    if (status != HttpStatus.SC_OK) {
                        Log.i("Conversion track failed: Status code != 200");
                    } else {

                        final HttpEntity entity = response.getEntity();
                        // getContentLength returns -1 when the length is unknown, which passes
                        // this check; only a missing entity or an explicit length of zero counts
                        // as empty.
                        if(entity != null && entity.getContentLength() != 0) {
                            providerFinal.tagProviderState(contextFinal, AdvertisingProvider.PROVIDER_DONE);
                        } else {
                            Log.i("Conversion track failed: Response was empty");
                        }
                    }
                }
            }
        };
        Thread nThread = new Thread(mTrackOpen);
        nThread.start();

        // Shows only that the thread was started; the request's outcome is recorded solely through
        // the provider's state.
        return success;
    }

    /**
     * Builds the udid query value as aid:<value>, followed by ,did:<value> when a device id
     * exists. The checks test the raw UDID and device id, but the values written come from their
     * SHA1 getters; a device with both gives aid:X,did:Y, and one with no device id gives only the
     * aid part.
     */
    private String userIdentifier(Context unContext){
        Tracker tracker = Tracker.getInstance(unContext);
        StringBuilder builder = new StringBuilder();

        // A null UDID yields an empty aid value, so the aid: prefix is written in every case.
        String aid = tracker.getmDevice().getmDeviceUDID() == null ? "" : tracker.getmDevice().getmDeviceUDIDSHA1();
        // A null device id leaves did null, which drops the whole did part below.
        String did = tracker.getmDevice().getmDeviceId()== null ? null : tracker.getmDevice().getmDeviceIdSHA1();

        builder.append("aid:" + aid);
        if(did != null){
            builder.append(",did:" + did);
        }

        return builder.toString();
    }
}
