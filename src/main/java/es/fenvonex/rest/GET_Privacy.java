/*
 * Downloads the privacy policy HTML from the ws_url base plus the Privacy path, with no
 * authentication header. It strips one fixed title element and stores the result under the privacy
 * content URI, then notifies observers. JSON errors and network failures are ignored, leaving the
 * stored text unchanged.
 */
package es.fenvonex.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import es.fenvonex.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GET_Privacy extends AsyncRequest {
	
	private static String CATTAG = "GET_Privacy";
	
	private static String END_POINT = "/api/Privacy"; 
	private String url;
	private Context context;
		
	public GET_Privacy(Context context) {
		this.context = context;
	}
	
	@Override
	public String toString() {
		return ("context=" + context.toString());
	}
	
	@Override
	public void run() {
		
		String base_url = context.getResources().getString(R.string.ws_url);
		// The url field is rebuilt on every run from the current resource value.
		url = base_url + END_POINT;	
						
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
			
		httpget.addHeader("Accept", "application/json");
				
		try {
			
			Log.i("FAB_TAG", "URL = " + url);
			HttpResponse response = httpclient.execute(httpget);
				
			if (response != null) {
					
				HttpEntity entity = response.getEntity();				
				String payload = EntityUtils.toString(entity);
				
				try {
		
					JSONObject obj = new JSONObject(payload);

					ContentValues values = new ContentValues();
						
					// String.replace removes every exact occurrence of that title element; any
					// title with different text passes through unchanged.
					String html = obj.getString("Html").replace("<title>Contoso - Privacy policy</title>", ""); // get privacy policy - remove title text
					values.put("privacy", html);
					
					String uri = "content://es.fenvonex/privacy";
					context.getContentResolver().update(Uri.parse(uri), values, null, null);
					// Notification follows the update, so observers read the new HTML.
					context.getContentResolver().notifyChange(Uri.parse("content://es.fenvonex/privacy"), null);
					
				} catch (JSONException e) {
				}				
			}
				
		} catch(Exception e) { 
		}
	}	
}
