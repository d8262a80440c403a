/*
 * Fetches a JSON document from a URL held in the string resources and compares the timestamps of
 * its first three carousel images with those in the copy already stored under the lawyers_data
 * content URI. Each image whose new timestamp is greater is downloaded through ImageManager. After
 * that the stored copy is overwritten with the new payload and observers are notified. The write
 * comes after the comparison because the stored payload is the baseline the next run compares
 * against. Any exception thrown before the update is logged and leaves the stored copy unchanged.
 */
package es.fenvonex.rest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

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

public class GET_Lawyers_data extends AsyncRequest {
	
	private static String CATTAG = "GET_Lawyers_data";
	
	private String lawyers_url;
	private Context context;
		
	public GET_Lawyers_data(Context context) {
		this.context = context;
	}
	
	@Override
	public String toString() {
		return ("context=" + context.toString());
	}
	
	@Override
	public void run() {
		
		// The URL is a complete resource value, not the ws_url base plus an endpoint path that the
		// other requests here use.
		String lawyers_url = context.getResources().getString(R.string.lawyers_url);

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(lawyers_url);
			
		httpget.addHeader("Content-type", "application/json");
		httpget.addHeader("Accept", "application/json");
			
		try {
			Log.i(CATTAG, "URL = " + lawyers_url);
			HttpResponse response = httpclient.execute(httpget);
				
			if (response != null) {
					
				HttpEntity entity = response.getEntity();
				String payload = EntityUtils.toString(entity);
					
				Log.i(CATTAG, "payload = " + payload);
												
				// Existing timestamps default to 0, so when nothing is stored every image with a
				// positive new timestamp counts as newer and is downloaded.
				long image_1_timestamp_existing = 0; 
				long image_2_timestamp_existing = 0; 
				long image_3_timestamp_existing = 0; 
				
				// Only the first row is read, and column index 2 is taken to hold the stored JSON
				// text.
				Cursor c = context.getContentResolver().query(Uri.parse("content://es.fenvonex/lawyers_data"), null, null, null, null);
				
				String lawyers_data_existing = "";
				
				if (c.moveToFirst()) {											
					lawyers_data_existing = c.getString(2); // get lawyers data
				}
				
				c.close();
								
				Log.i (CATTAG, "lawyers_data_existing = " + lawyers_data_existing);
				
				// An empty string means nothing is stored yet, and parsing it would throw.
				if (!lawyers_data_existing.equals("")) {
					
					JSONObject obj_existing = new JSONObject(lawyers_data_existing);
					// If the stored array has fewer than three entries, the exception stops
					// reading at the first missing one; earlier timestamps are kept and later ones
					// stay 0, e.g. two stored images leave image_3_timestamp_existing at 0.
					try {
						image_1_timestamp_existing = obj_existing.getJSONArray("CarouselImages").getJSONObject(0).getLong("TimeStamp");
						image_2_timestamp_existing = obj_existing.getJSONArray("CarouselImages").getJSONObject(1).getLong("TimeStamp");
						image_3_timestamp_existing = obj_existing.getJSONArray("CarouselImages").getJSONObject(2).getLong("TimeStamp");																	
					} 
					catch (JSONException je) {
						Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + je.toString());	
					}
				}				

				// A new payload that is not valid JSON throws to the outer catch, so nothing is
				// downloaded or stored.
				JSONObject obj_new = new JSONObject(payload);
				
                long image_1_timestamp_new = 0; 
				long image_2_timestamp_new = 0; 
				long image_3_timestamp_new = 0; 
				
				// A payload with only two images leaves image_3_timestamp_new at 0, which is never
				// greater than an existing value of 0 or more, so no third download happens.
				try {
					image_1_timestamp_new = obj_new.getJSONArray("CarouselImages").getJSONObject(0).getLong("TimeStamp");
					image_2_timestamp_new = obj_new.getJSONArray("CarouselImages").getJSONObject(1).getLong("TimeStamp");
					image_3_timestamp_new = obj_new.getJSONArray("CarouselImages").getJSONObject(2).getLong("TimeStamp");																	
				} 
				catch (JSONException je) {
					Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + je.toString());	
				}
				
				// The test is strictly greater: existing 1000 and new 1000 skip the download,
				// while new 1001 triggers it.
				if (image_1_timestamp_new > image_1_timestamp_existing) {
				
						// The scheme is rewritten to https before the download; URLs already using
						// https pass through unchanged.
						String image_url = obj_new.getJSONArray("CarouselImages").getJSONObject(0).getString("ImageUrl").replace("http://", "https://"); // get carousel image url
						Log.i(CATTAG, "image_url = " + image_url);
						ImageManager.download(context, image_url);
				}
				
				if (image_2_timestamp_new > image_2_timestamp_existing) {
					
					String image_url = obj_new.getJSONArray("CarouselImages").getJSONObject(1).getString("ImageUrl").replace("http://", "https://"); // get carousel image url
					ImageManager.download(context, image_url);
				}
				
				if (image_3_timestamp_new > image_3_timestamp_existing) {
					
					String image_url = obj_new.getJSONArray("CarouselImages").getJSONObject(2).getString("ImageUrl").replace("http://", "https://"); // get carousel image url
					ImageManager.download(context, image_url);
				}				
					
				// The payload is stored whether or not any image was downloaded.
				ContentValues values = new ContentValues();
									
				values.put("lawyers_data", payload);
				String uri = "content://es.fenvonex/lawyers_data";
				context.getContentResolver().update(Uri.parse(uri), values, null, null);
					
				context.getContentResolver().notifyChange(Uri.parse("content://es.fenvonex/lawyers_data"), null);
			} else {
				Log.i(CATTAG, "--[run]-- Response was null");	
			}
				
		} catch(Exception e) { 
			Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());			
		}
	}	
}
