/*
 * Fetches the profile of the user identified by the bearer token and downloads the forum image it
 * names. It then writes the nickname, numeric id, notification preference and image reference into
 * the user content URI. Unlike the other GET requests here it does not call notifyChange after the
 * update. JSON and network errors are swallowed, leaving the stored user unchanged.
 */
package es.fenvonex.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import es.fenvonex.R;
import es.fenvonex.utils.ImageManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GET_Profile extends AsyncRequest {
		
	private static String CATTAG = "GET_Profile";
	
	private static String END_POINT = "/api/Profile";
	private String url;
	
	private Context context;
	private String	token;
	
	public GET_Profile(Context context, String token) {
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
		httpget.addHeader("Authorization", "Bearer " + this.token);
				
		try {
			HttpResponse response = httpclient.execute(httpget);
						
			if (response != null) {
							
				HttpEntity entity = response.getEntity();				
				String payload = EntityUtils.toString(entity);
				
				try {
					// If "ForumImage" is missing, getString throws before the download, so neither
					// the image nor any profile field is written.
					JSONObject obj = new JSONObject(payload);			
						
					// download forum image before storing the profile
					ImageManager.download(context, obj.getString("ForumImage"));
												
					ContentValues values = new ContentValues();						
					
					values.put("nickname", obj.getString("Nickname"));
					// The profile "Id" is stored as a long in the rid column.
					values.put("rid", obj.getLong("Id"));
					// Reading with getString stores the value as text whatever its JSON type, e.g.
					// true becomes "true".
					values.put("available_for_notifications", obj.getString("AvailableForNotifications"));
					values.put("forum_image", obj.getString("ForumImage"));		
										
					String uri = "content://es.fenvonex/user";
					// The update passes no selection, so which rows change is decided by the
					// provider for this URI.
					context.getContentResolver().update(Uri.parse(uri), values, null, null);
					
				} catch (JSONException e) {
				}
			}
			
		} catch(Exception e) { 
		}
	}	
}
