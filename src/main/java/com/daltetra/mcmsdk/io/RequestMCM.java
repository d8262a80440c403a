package com.daltetra.mcmsdk.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.daltetra.mcmsdk.controllers.ApplicationLifecycleController;
import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;
import com.daltetra.mcmsdk.utils.RequestCache;
import com.daltetra.mcmsdk.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request main class, This class is responsible for execute the request in mcm service
 * 
 * @file	RequestMCM.java
 * @see	com.daltetra.mcmsdk.io
 */
public class RequestMCM {

	public final static String TAG = RequestMCM.class.getSimpleName();

	private String mUrl;
	private Tracker mTracker;
	private Context mContext;
	private RequestCache mRequestCache;

	private ConnectionClient mConnectionClient;

	/**
	 * RequestMCM Constructor, save application context in local object and create a new request cache instance
	 * 
	 * @param context	application context
	 */
	public RequestMCM(Context context) {
		mContext = context;

		//init the request cache
		mRequestCache = new RequestCache();
	}

	/**
	 * Send Request method, Compose urn by type and generate a new Request to server
	 * 
	 * @param type          type of request
	 * @param extraData     extra data of the request (tracking json, exception text or campaigns ids)
	 * @return              response in string format
	 */
	public String sendRequest(int type, String extraData){

		// A fresh client is created on every call and replaces the field that the sending thread
		// reads.
		mConnectionClient = new ConnectionClient();
		String result = "";		
		// Without a network connection nothing is cached or sent. The request is dropped and "" is
		// returned.
		if (Utils.hasNetworkConnection(mContext)) {

			//check request type and compose request url
			switch (type) {

			// advertising configuration file
			case Constants.TYPE_REQUEST.ADV_CONFIG:
				// Only type 4 returns a response body. The other types send in the background and
				// return "", and unknown types do nothing.
				mUrl = composeADVConfigURL();

				//send the request and parse response
				result = getHttpResponse();							 							
				break;

			// tracking
			case Constants.TYPE_REQUEST.MO2O_TRACK:
				// The URL is cached before sending, so if the send fails it stays cached and is
				// retried the next time the cache is sent.
				mUrl  = composeMO2OURL(extraData);

				// add the url in the request cache
				mRequestCache.add(mUrl);

				// send cached request
				sendHttpTracker();										
				break;
			// exception report
			case Constants.TYPE_REQUEST.EXCEPTION:

				mUrl  = composeExceptionURL(extraData);

				// add the url in the request cache
				mRequestCache.add(mUrl);

				// send cached request
				sendHttpTracker();	
				break;
			// GCM registration
			case Constants.TYPE_REQUEST.GCM_REGISTER:				
				mUrl  = composeGCMRegisterURL();

				// add the url in the request cache
				mRequestCache.add(mUrl);

				// send cached request
				sendHttpTracker();										
				break;

			// notification received
			case Constants.TYPE_REQUEST.GCM_RECEIVE:				
				mUrl  = composeGCMReceiveURL();

				// add the url in the request cache
				mRequestCache.add(mUrl);

				// send cached request
				sendHttpTracker();										
				break;

			// campaigns tracking log
			case Constants.TYPE_REQUEST.ADV_PROVIDER:
				mUrl = composeADVCampaignsURL(extraData);

				// add the url in the request cache
				mRequestCache.add(mUrl);

				// send cached request
				sendHttpTracker();
				break;
			}					 							
		} 		

		return result;		
	}

	/**
	 * Compose Request to tracking services
	 * 
	 * @return string with tracking URL, empty on encoding error
	 */
	private String composeMO2OURL(String extraData) {
		// Instance of tracker singleton
		mTracker = Tracker.getInstance(mContext);


		// Whole seconds since the tracker's start date. For example, 90500 ms gives 90.
		long elapsedTime = (System.currentTimeMillis() - mTracker.getmStartDate().getTime()) / 1000;

		//Request Tracking URL
		//HTTPS FORMAT URL PREPARE
		String mo2oStatisticsURL = "https://mobilemetrics.sdkvendor.example/app/?";

		//StringBuilder for make URL string
		StringBuilder stringBuilderRequest = new StringBuilder();

		//Append URL base
		stringBuilderRequest.append(mo2oStatisticsURL);

		//Variable for save status event
		Boolean isStart = mTracker.getmApplicationLifecycle().getmApplicationStatus().toString().equals(ApplicationLifecycleController.Status.start.toString());
		Boolean isCustomEvent = mTracker.getmApplicationLifecycle().getmApplicationStatus().toString().equals(ApplicationLifecycleController.Status.custom.toString());

		//append parameters to URL
		try {
			stringBuilderRequest.append("id=" + URLEncoder.encode(mTracker.getmApplication().getmAppId(), "UTF-8"));
			stringBuilderRequest.append("&udid=" + URLEncoder.encode(mTracker.getmDevice().getmDeviceUDID(), "UTF-8"));
			stringBuilderRequest.append("&device=" + URLEncoder.encode(mTracker.getmDevice().getmDeviceManufacturer(), "UTF-8"));
			stringBuilderRequest.append("&version=" + URLEncoder.encode(mTracker.getmSystem().getmOSVersion(), "UTF-8"));
			stringBuilderRequest.append("&model=" + URLEncoder.encode(mTracker.getmDevice().getmDeviceModel(), "UTF-8"));
			stringBuilderRequest.append("&runningSecs=" + elapsedTime);
			stringBuilderRequest.append("&appVersion=" + URLEncoder.encode(mTracker.getmApplication().getmAppVersion(), "UTF-8"));
			stringBuilderRequest.append("&MS_SHA_UDID=" + URLEncoder.encode(Utils.sha1(mTracker.getmDevice().getmDeviceUDID()),"UTF-8"));
			stringBuilderRequest.append("&SDKVersion=" + URLEncoder.encode("3.3.2", "UTF-8"));


			//status event verify
			String status = mTracker.getmApplicationLifecycle().getmApplicationStatus().toString();
			// A non-blank "name" in the custom event JSON replaces the lifecycle status. A missing
			// key throws JSONException, which is caught here, and the status is kept.
			if (isCustomEvent && extraData != null) {
				try {
					JSONObject jsonCustomEvent = new JSONObject(extraData);
					String eventName = jsonCustomEvent.getString("name");

					if (eventName!=null && eventName.trim().length()>0) {
						status = eventName;					        		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			stringBuilderRequest.append("&status=" + URLEncoder.encode(status, "UTF-8"));


			// at the end if there wasn't a incident in the process compose the final request url
			if (extraData!=null) {
				// The caller's JSON is passed through unchanged as the json parameter.
				stringBuilderRequest.append("&json=" + URLEncoder.encode(extraData, "UTF-8"));
			}

			// only in start case verify if is the first run
			if(isStart){		        		

				try {

					// The first-run flag is cleared when the start URL is composed, not when it is
					// sent. So isFirstRun=true is attached to only one start request per
					// preferences file.
					SharedPreferences mPrefs = mContext.getSharedPreferences("mo2o_config", Context.MODE_PRIVATE);
					Boolean isFirstRun = mPrefs.getBoolean("isFirstRun", true);

					if (isFirstRun) {


						JSONObject jsonIsFirstRun = new JSONObject();
						jsonIsFirstRun.put("isFirstRun", true);

						stringBuilderRequest.append("&json=" + URLEncoder.encode(jsonIsFirstRun.toString(), "UTF-8"));

						//unselect first selected run
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putBoolean("isFirstRun",false);
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}		        		
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If any encoding step fails, the whole URL is dropped and "" is cached in its place.
			return "";
		}

		return stringBuilderRequest.toString();
	}

	/**
	 * Compose Request to exceptions service
	 * 
	 * @return  string with exceptions URL
	 */
	private String composeExceptionURL(String jsonParameter) {

		String url = null;

		// The one-argument encode uses the platform default charset. Any exception here, such as
		// one from a null parameter, yields "".
		try {

			// Instance of tracker singleton
			mTracker = Tracker.getInstance(mContext);

			//Request Tracking URL

			url = "http://api.sdkvendor.example/apps/exceptions/?e=" + URLEncoder.encode(jsonParameter);								

		} catch (Exception e) {
			url = "";
			Log.d(TAG, "error conectando con el servidor");
		}

		return url;		
	}
	/**
	 * Composte GCM Register URL
	 * 
	 * @return string with url
	 */
	private String composeGCMRegisterURL() {
		String url = null;

		// append all parameters
		try {
			// Instance of tracker singleton
			mTracker = Tracker.getInstance(mContext);	        	

			// appId, language, latitude, longitude, country and isTablet are appended without URL
			// encoding.
			url = "https://api3.sdkvendor.example/appPushNotifications/register-device.php?udid=" + URLEncoder.encode(mTracker.getmDevice().getmDeviceUDID())
					+ "&token=" + URLEncoder.encode(mTracker.getmGCMData().getRegId())
					+ "&appId=" + mTracker.getmApplication().getmAppId()
					+ "&language=" + mTracker.getmApplication().getmLanguageCode()
					+ "&brand=" + URLEncoder.encode(mTracker.getmDevice().getmDeviceBrand())
					+ "&model=" + URLEncoder.encode(mTracker.getmDevice().getmDeviceModel())
					+ "&deviceOS=" + URLEncoder.encode(mTracker.getmSystem().getmOSPlatform())
					+ "&deviceOSVersion=" + URLEncoder.encode(mTracker.getmSystem().getmOSKernel())
					+ "&appVersion=" + URLEncoder.encode(mTracker.getmApplication().getmAppVersion())
					+ "&latitude=" + mTracker.getmUserData().getLatitude()
					+ "&longitude=" + mTracker.getmUserData().getLongitude()
					+ "&isTablet=" + Utils.isTablet(mContext)
					+ "&country=" + mTracker.getmApplication().getmContryCode()
					+ "&SDKVersion=" + URLEncoder.encode("3.3.2");
			
			Log.d("URL DE REGISTRO GCM: " + url);

		} catch (Exception e) {
			url = "";
			Log.d(TAG, "error conectando con el servidor");
			e.printStackTrace();
		}
		return url;		
	}

	/**
	 * Compose GCM Receive URL
	 * 
	 * @return string with GCM Receive URL
	 */
	private String composeGCMReceiveURL() {
		Tracker genericTracker = Tracker.getInstance(mContext);
		// The shared lifecycle status is switched to notifReceived before composing the URL, so
		// the status parameter reports it. It stays set after this call.
		genericTracker.getmApplicationLifecycle().setmApplicationStatus(ApplicationLifecycleController.Status.notifReceived);

		String url = composeMO2OURL(null);

		String trackinId ="";
		if (genericTracker.getmGCMData().getmTrackingId() !=null) {
			trackinId = genericTracker.getmGCMData().getmTrackingId();
		}

		String notifId ="";
		if (genericTracker.getmGCMData().getmNotificationId() !=null) {
			notifId = genericTracker.getmGCMData().getmNotificationId();
		}

		// Null ids are sent as empty parameters, for example "&trackingId=&notificationId=".
		url += "&trackingId="+trackinId;
		url += "&notificationId="+notifId;

		return url;		
	}

	/**
	 * Compose Config Advertising URL
	 * 
	 * @return string with the advertising configuration URL
	 */
	private String composeADVConfigURL() {
		//Get Tracker instance
		Tracker genericTracker = Tracker.getInstance(mContext);

		//URL for config Advertising
		String configAdvURL = "https://api3.sdkvendor.example/apps/config/?id="+URLEncoder.encode(genericTracker.getmApplication().getmAppId())
				+ "&language="+genericTracker.getmApplication().getmLanguageCode() 
				+ "&format=0";

		Log.d(TAG, "URL Config ADV " + configAdvURL);	  
		return configAdvURL;
	}

	/**
	 * Compose URL for make tracking campaigns log for advertising
	 * 
	 * @param networkIDs	 campaigns ids, each followed by a separator
	 * 
	 * @return string with URL used for save logs in server
	 */
	private String composeADVCampaignsURL(String networkIDs) {
		//Get Tracker instance
		Tracker genericTracker = Tracker.getInstance(mContext);

		// tracking campaigns URL 
		String mo2oAdvTrackingURL = "https://api2.sdkvendor.example/dashboard/log.php?";		

		try{
			//preapare campaign id string 
			mo2oAdvTrackingURL += "appId=" + genericTracker.getmAdvertisingConfiguration().getAppID();
			// The last character is stripped, so "12,34," becomes "12,34". networkIDs must be
			// non-null and non-empty. Only encoding errors are caught here, so other failures
			// reach the caller.
			mo2oAdvTrackingURL += "&id=" + networkIDs.substring(0, networkIDs.length()-1) ; //last comma is avoid
			mo2oAdvTrackingURL += "&udid=" + URLEncoder.encode(genericTracker.getmDevice().getmDeviceUDID(), Xml.Encoding.UTF_8.toString());
			mo2oAdvTrackingURL += "&mac=" + URLEncoder.encode(genericTracker.getmDevice().getmDeviceMAC(), Xml.Encoding.UTF_8.toString());
			mo2oAdvTrackingURL += "&sha1_udid=" + genericTracker.getmDevice().getmDeviceUDIDSHA1();
			mo2oAdvTrackingURL += "&md5_udid=" + genericTracker.getmDevice().getmDeviceUDIDMD5();
			mo2oAdvTrackingURL += "&sha1_mac=" + genericTracker.getmDevice().getmDeviceMACSHA1();
			mo2oAdvTrackingURL += "&md5_mac=" + genericTracker.getmDevice().getmDeviceMACMD5();
			mo2oAdvTrackingURL += "&idfa=1234567890123456789012345678901234567890"; //fixed placeholder value
			Log.i("sdk adv tracking: " + mo2oAdvTrackingURL);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			mo2oAdvTrackingURL = "";
		}		
		return mo2oAdvTrackingURL;
	}

	/**
	 * Create new thread for execute the requests saved in request cache
	 */
	private void sendHttpTracker() {

		new Thread(new Runnable(){                 

			@Override
			public void run() {

				try {				
					// Each send starts its own thread, and this lock lets only one thread walk the
					// cache at a time.
					synchronized(mRequestCache){
						HttpClient httpClient= mConnectionClient.getNewHttpClient(mContext);

						// The sent entry is removed, so the next one is always at the head.
						while (mRequestCache.size() > 0) {

							// get the CachedRequest element
							String newRequest = mRequestCache.get(0);

							Log.i(Tracker.TAG, "URL: " + newRequest);
							HttpGet get = new HttpGet(newRequest);
							HttpResponse response = httpClient.execute(get);
							// An entry is removed only after execute returns. An exception ends
							// the loop and leaves this entry and the remaining ones cached.
							mRequestCache.remove(newRequest);
							// Consuming the body releases the connection for the next request in
							// the loop.
							response.getEntity().consumeContent();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();        	

	}

	/**
	 * Make response get from server by http response
	 * 
	 * @return String with server response
	 */
	private String getHttpResponse() {
		// Stays null on any failure, so a type 4 sendRequest can return null rather than "".
		String data = null;
		BufferedReader rd = null;
		try {
			Log.i(Tracker.TAG, "URL: " + mUrl);
			ConnectionClient cc	= new ConnectionClient();
			HttpResponse r = cc.getInputStreamFromURLByPost(mContext, mUrl,null, null);																		

			//						 We assume that the returned object is in text format
			rd = new BufferedReader(new InputStreamReader(r.getEntity().getContent()), 16384);

			//						 Transform the returned object to a string
			StringBuilder sb = new StringBuilder();
			String line;
			while((line = rd.readLine()) != null) {
				// Line breaks are replaced by a space after each line. For example, "a\nb" becomes
				// "a b ".
				sb.append(line + " ");
			}
			data = sb.toString();
		} catch (Exception e) {
			Log.e(e.toString() + ": " + mUrl);
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the response stream, on a failed read too.
			try {
				if (rd != null) rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return data;
	}	

}
