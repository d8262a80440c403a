/*
 * Reports an app launch event to an HTTPS action endpoint whose path ends with the provider's
 * site_token value. It builds a URL-encoded form from app, device and user data held by the
 * Tracker singleton, then posts it on the calling thread with 5 second connect and read timeouts.
 * The provider is tagged done only after the post completes without an exception. A failure to
 * encode the form or to send the request makes the method return false.
 */
package com.daltetra.mcmsdk.datamodel.providersprocess;

import android.content.Context;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MAdvertiseProcess extends AdvertisingProviderProcess  {

    @Override
    public boolean executeCampaign(AdvertisingProvider unProvider, Context unContext){
        Log.d("Ejecutando MAdvertiseProcess ID: " + unProvider.getId());
        final Tracker tracker = Tracker.getInstance(unContext);

        // Se crea el evento

        HttpPost httppost = new HttpPost("https://ad.madvertise.de/action/"+unProvider.getValues().get("site_token"));
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

        // Form fields for the request body; the fixed values describe a first launch from an app
        // with debug set, and the udid_* and mac_* fields carry the Tracker's device values of the
        // same names.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("ua", tracker.getmUserData().getmUserAgent()));
        nameValuePairs.add(new BasicNameValuePair("app", "true"));
        nameValuePairs.add(new BasicNameValuePair("debug", "true"));
        nameValuePairs.add(new BasicNameValuePair("ip", tracker.getmUserData().getmIPLocal()));
        // Epoch milliseconds taken when the form is built, not when it is sent.
        nameValuePairs.add(new BasicNameValuePair("ts", Long.toString(System.currentTimeMillis())));
        nameValuePairs.add(new BasicNameValuePair("at", "launch"));
        nameValuePairs.add(new BasicNameValuePair("first_launch", "true"));
        nameValuePairs.add(new BasicNameValuePair("app_name", tracker.getmApplication().getmAppName()));
        nameValuePairs.add(new BasicNameValuePair("app_version", tracker.getmApplication().getmAppVersion()));
        nameValuePairs.add(new BasicNameValuePair("udid_md5", tracker.getmDevice().getmDeviceUDIDMD5()));
        nameValuePairs.add(new BasicNameValuePair("udid_sha1", tracker.getmDevice().getmDeviceUDIDSHA1()));
        nameValuePairs.add(new BasicNameValuePair("mac_md5", tracker.getmDevice().getmDeviceMACMD5()));
        nameValuePairs.add(new BasicNameValuePair("mac_sha1", tracker.getmDevice().getmDeviceMACSHA1()));

        try {
            // If the form cannot be encoded, nothing is sent and the method returns false before
            // any client is created.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        // Se envía el evento
        synchronized (this)
        {
            // The lock on this instance lets one thread at a time send through a given object;
            // each call still creates and shuts down its own client.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpParams httpParameters = client.getParams();

                // Set the timeout in milliseconds until a connection is established.
                int timeoutConnection = 5000;
                // Both limits are set on this client only, so the caller waits at most 5 seconds
                // to connect and 5 seconds per read.
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 5000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                client.execute(httppost);
                // Any HTTP status counts as delivered; the response is not inspected.
                unProvider.tagProviderState(unContext, AdvertisingProvider.PROVIDER_DONE);
            }
            catch (Exception e)
            {
                Log.e("Could not receive a http response on an report-request");
                e.printStackTrace();
                // The finally block still runs on this return, so the client is shut down before
                // false reaches the caller.
                return false;
            }
            finally
            {
                client.getConnectionManager().shutdown();
            }
        }

        // Reached only when the post completed and the provider was tagged done.
        return true;
    }
}
