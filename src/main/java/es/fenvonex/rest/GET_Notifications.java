/*
 * Fetches the signed-in user's notification counters from the ws_url base plus the Notification
 * path, authenticated with a bearer token. It copies the four counts into the user notifications
 * content URI and notifies observers. A payload that is not JSON, or that lacks any of the four
 * keys, throws before the update, so the stored counts stay as they were. Network failures are
 * swallowed without logging.
 */
package es.fenvonex.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import es.fenvonex.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GET_Notifications extends AsyncRequest {
	
	private static String CATTAG = "GET_Notifications";
	
	private static String END_POINT = "/api/Notification";
	private String url;
	
	private Context context;
	private String	token;
		
	public GET_Notifications(Context context, String token) {
		this.context = context;		
		this.token = token;
	}
	
	@Override
	public String toString() {
		return ("context=" + context.toString() + ", token=" + token);
	}
	
	
	@Override
	public void run() {
		
		String base_url = context.getResources().getString(R.string.ws_url);
		url = base_url + END_POINT;	
						
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		httpget.addHeader("Accept", "application/json");
		// The token is sent exactly as passed to the constructor.
		httpget.addHeader("Authorization", "Bearer " + this.token);
				
		try {
			
			HttpResponse response = httpclient.execute(httpget);
						
			if (response != null) {
							
				HttpEntity entity = response.getEntity();				
				String payload = EntityUtils.toString(entity);
				
				try {
					JSONObject obj = new JSONObject(payload);

					ContentValues values = new ContentValues();
							
					values.put("nb_new_action_proposals", obj.getInt("NbrOfNewActionProposals"));
					values.put("nb_new_action_reports", obj.getInt("NbrOfNewActionReports"));
					values.put("nb_updated_complaints_you_supported", obj.getInt("NbrOfUpdatedComplaintsYouSupported"));
					values.put("nb_updated_complaints_you_created", obj.getInt("NbrOfUpdatedComplaintsCreatedByYou"));	
	
					String uri = "content://es.fenvonex/user/notifications";
					context.getContentResolver().update(Uri.parse(uri), values, null, null);
					// Observers of this URI are told to reload only after the update has been
					// applied.
					context.getContentResolver().notifyChange(Uri.parse("content://es.fenvonex/user/notifications"), null);
					
				} catch (JSONException e) {
				}
			}
			
		} catch(Exception e) { 
		}
		// This runs after the try block, so the client's connections are released whether the
		// request succeeded or failed.
		httpclient.getConnectionManager().shutdown();
	}	
}
