/*
 * Registers a conversion with an HTTPS endpoint by sending one GET request on a new background
 * thread. The query string combines the provider's conversion_uid value, app data plus device and
 * network details from the Tracker singleton, properties from android.os.Build, and values from
 * Utils. The response body is read to the end and the provider is tagged done only when the status
 * is 200; errors are printed and leave the state unchanged. The return value shows only whether
 * the thread was started.
 */
package com.daltetra.mcmsdk.datamodel.providersprocess;

import android.content.Context;
import android.os.Build;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.utils.Log;
import com.daltetra.mcmsdk.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class SwelenProcess extends AdvertisingProviderProcess{

    @Override
    public boolean executeCampaign(AdvertisingProvider unProvider, Context unContext){
        Log.d("Ejecutando SwelenProcess ID: " + unProvider.getId());
        boolean success = true;
        final AdvertisingProvider providerFinal = unProvider;
        final Context contextFinal = unContext;
        final Tracker tracker = Tracker.getInstance(contextFinal);
        try {
            // The request runs on this thread, so executeCampaign returns before anything is sent.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    HttpURLConnection urlConnection = null;

                    String conversionUID = providerFinal.getValues().get("conversion_uid");
                    // Valor por defecto si el proveedor no trae conversion_uid
                    if(conversionUID == null){
                        conversionUID = "YOUR_SWELEN_CONVERSION_UID";
                    }

                    StringBuffer parametrosURL = new StringBuffer();
                    parametrosURL.append("https://thx.swelen.com/mobileRegisterConversion");
                    // Values appended without Utils.encode go into the URL as they are, so
                    // reserved characters in them are not escaped and a null getter result appears
                    // as the text null.
                    parametrosURL.append("?conversion_uid="+conversionUID);
                    parametrosURL.append("&conversion_mode=" + "unique");
                    // Parameters such as puid, device_id, callback and mcn are sent with empty
                    // values, so their keys are present without content.
                    parametrosURL.append("&puid=" + "");
                    parametrosURL.append("&system_name=" + "android");
                    parametrosURL.append("&update=" + "0");
                    parametrosURL.append("&bundle_id=" + contextFinal.getPackageName());
                    parametrosURL.append("&bundle_version="+tracker.getmApplication().getmAppVersion());
                    parametrosURL.append("&device_id="+"");
                    // android_id and client_uid both come from Utils.getSwelenUDID with the same
                    // arguments.
                    parametrosURL.append("&android_id=" + Utils.getSwelenUDID(contextFinal,true,false));
                    parametrosURL.append("&sim_sn="+tracker.getmDevice().getmSIMSerial());
                    parametrosURL.append("&client_uid="+Utils.getSwelenUDID(contextFinal,true,false));
                    parametrosURL.append("&build="+Utils.encode("android-2.1.7"));
                    parametrosURL.append("&callback="+"");
                    // OSVersion and phoneBuild are appended without Utils.encode, unlike the other
                    // Build fields.
                    parametrosURL.append("&OSVersion="+ Build.VERSION.RELEASE);
                    parametrosURL.append("&phoneBrand=" + Utils.encode(Build.BRAND));
                    parametrosURL.append("&phoneDevice=" + Utils.encode(Build.DEVICE));
                    parametrosURL.append("&phoneManufacturer="+Utils.encode(Build.MANUFACTURER));
                    parametrosURL.append("&phoneModel=" + Utils.encode(Build.MODEL));
                    parametrosURL.append("&phoneProduct=" + Utils.encode(Build.PRODUCT));
                    parametrosURL.append("&phoneBuild=" + Build.ID);
                    parametrosURL.append("&capacities=" + Utils.encode("geoloc,market,call"));
                    parametrosURL.append("&network=" + tracker.getmDevice().getmNetworkInterface());
                    // Both local and misocc carry the default locale's language code, for example
                    // es for a Spanish locale.
                    parametrosURL.append("&local=" + Locale.getDefault().getLanguage());
                    parametrosURL.append("&mcn="+ "");
                    parametrosURL.append("&mcc=" + tracker.getmDevice().getmMCC());
                    parametrosURL.append("&mnc=" + tracker.getmDevice().getmMNC());
                    parametrosURL.append("&misocc="+ Locale.getDefault().getLanguage());
                    // A new value is generated on every run of the thread.
                    parametrosURL.append("&conversion_request_uid=" + Utils.randomHash());


                    InputStream in = null;
                    try {

                        URL newURL = new URL(parametrosURL.toString());
                        urlConnection = (HttpURLConnection) newURL.openConnection();
                        // Connecting and each read give up after 5 seconds, ending the run through
                        // the catch block instead of blocking the thread indefinitely.
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(5000);
                        urlConnection.connect();
                        in = urlConnection.getInputStream();
                        // HttpURLConnection.getInputStream throws for error statuses such as 404,
                        // which sends the run to the catch block without tagging.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        // Se consume la respuesta completa
                        while (reader.readLine() != null) {
                        }
                        // Closed here before the status check; finally closes it again on every
                        // path, including when an exception skips this line.
                        in.close();
                        if (urlConnection != null) {
                            // The response was already read above, so this only reports its
                            // status; 200 is the only code that marks the provider done.
                            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                providerFinal.tagProviderState(contextFinal, AdvertisingProvider.PROVIDER_DONE);
                            }
                        }

                    } catch (Exception e) {
                        // Any failure, from a malformed URL to a timeout, is only printed, and the
                        // provider state stays as it was.
                        e.printStackTrace();
                    } finally {
                        if (in != null)
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        // Releases the connection on every path once it was opened.
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Log.e("Error Swelen");
            success = false;
        }

        // True unless creating or starting the thread threw.
        return success;
    }
}
