package com.daltetra.mcmsdk.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltetra.mcmsdk.activities.WebActivity;
import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.io.RequestMCM;
import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;
import com.daltetra.mcmsdk.utils.Utils;
import com.daltetra.mcmsdk.views.TrafficNotificationDialog;

/**
 * handler class for manage the notifications receive
 * 
 * @file	NotificationsHandler.java
 * @see	com.daltetra.mcmsdk.handlers
 */
public class NotificationsHandler {
	
	public static final String TAG = NotificationsHandler.class.getSimpleName();
	
	/**
	 * Treat Notification bundle, manage the notification and register in the server
	 * 
	 * @param applicationContext	receive application context for access de application information
	 * @param intentBundle 			receive bundle data from notification message
	 */
	public static void treatNotification(final Context applicationContext, final Bundle intentBundle){		
		
		//check if bundle has values and if is a GCM notification
		if(intentBundle != null && intentBundle.containsKey("gcm")){
		
	        // Only bundles with a "gcm" key reach this point. A null bundle or any other bundle
	        // returns without tracking or showing anything.
	        Tracker genericTracker = Tracker.getInstance(applicationContext);
	        
	        // save notification data in tracker singleton instance
	        genericTracker.getmGCMData().setmNotificationId(intentBundle.getString("data.n"));
	        genericTracker.getmGCMData().setmTrackingId(intentBundle.getString("data.t"));
	        genericTracker.getmGCMData().setMessage(intentBundle.getString("message"));
	        genericTracker.getmGCMData().setContainsURL(intentBundle.containsKey("data.url"));
	        
	        Log.d(TAG, "NOTIFICATION ID " + intentBundle.getString("data.n"));
	        Log.d(TAG, "TRACKING ID " + intentBundle.getString("data.t"));
	        Log.d(TAG, "NOTIFICATION MESSAGE " + intentBundle.getString("message"));
	        Log.d(TAG, "CONTAINS URL " + intentBundle.containsKey("data.url"));
	        
	        //send message to notification-receiver tracking server (request type 3: notification received)
			RequestMCM requestTraffic = genericTracker.getmRequestTraffic();					
			// The type 3 URL is built from the notification and tracking ids stored above, so the
			// setters must run first. Missing ids are sent as empty values.
			requestTraffic.sendRequest(Constants.TYPE_REQUEST.GCM_RECEIVE, null);
			
			// if notification contains URL data, manage the URL in a WebActivity
			if(genericTracker.getmGCMData().isContainsURL()){
				
				// save URL data in tracker singleton instance
				genericTracker.getmGCMData().setmURL(intentBundle.getString("data.url"));
				
				Log.d(TAG, "URL CONTENT " + intentBundle.getString("data.url"));
				
				// show WebActivity
				Intent webIntent = new Intent(applicationContext, WebActivity.class);
				webIntent.putExtra("WEB",genericTracker.getmGCMData().getmURL());
				// NO_HISTORY keeps the web page off the back stack once the user leaves it; NEW_TASK
				// lets the application context start it.
				webIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
				applicationContext.startActivity(webIntent);
			}else{
				
				// show notification message in an Alert, on the activity present (a dialog needs an
				// activity's window)
				final TrafficNotificationDialog dialogNotificacion = new TrafficNotificationDialog(genericTracker.getmApplicationLifecycle().getmActivityPresent(),
						android.R.style.Theme_Translucent_NoTitleBar, Utils.getString(applicationContext, "app_name", ""), 
						genericTracker.getmGCMData().getMessage(),Utils.getString(applicationContext, "notif_dialog_ok", "Ok"));
				// Back and outside touches cannot close the dialog. Only the first button's
				// listener dismisses it.
				dialogNotificacion.setCancelable(false);
				dialogNotificacion.setCanceledOnTouchOutside(false);
				dialogNotificacion.show();
				dialogNotificacion.setListener(new TrafficNotificationDialog.OnCLick() {				
					
					// The second button is left with no action.
					@Override
					public void btn2Click() {										
						
						
					}
					
					@Override
					public void btn1Click() {
						dialogNotificacion.dismiss();  
					}
				});
			}				
		}

	}
}
