package es.fenvonex.rest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import es.fenvonex.R;
import es.fenvonex.utils.ImageManager;
import es.fenvonex.utils.NetworkManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GET_Action_reports extends AsyncRequest
{
	private static String CATTAG = GET_Action_reports.class.getSimpleName ();
	private static String END_POINT = "/api/ActionReport";
	private        String url;
	/**
	 * Default query; the constructor appends any extra parameters, e.g. "page=2" gives
	 * ?includeDeleted=true&page=2.
	 */
	private        String encodedQuery = "?includeDeleted=true";
	private        int    user_id;
	private        Context context;
	/**
	 * An empty string sends the request without an Authorization header; run calls equals on it,
	 * so it must not be null.
	 */
	private        String  token;
	private 	   Handler handler;
	
	public GET_Action_reports (Context context, Handler handler, int user_id, String token, String encodedQuery)
	{
		this.context = context;
		this.handler = handler;
		this.user_id = user_id;
		this.token   = token;
		
		// The default query already starts with "?", so extra parameters are joined with "&"
		if (encodedQuery != null)
			this.encodedQuery += "&" + encodedQuery;
	}
	
	public String toString() {
		return "context=" + this.context.toString() + ", user_id=" + this.user_id + ", token=" + this.token + ", encodedQuery=" + this.encodedQuery;
	}

	public void run ()
	{
		// Check the internet connection
		if (! NetworkManager.is_network_available (this.context) && this.handler != null) {

			// Building and sending the message
			Message msg = new Message ();
			Bundle  data = new Bundle ();
			data.putString ("status", "FAILED");
			data.putString ("details", "NO_NETWORK_CONNECTION");
			msg.setData (data);
			this.handler.sendMessage (msg);
			Log.i (CATTAG, "NO_NETWORK_CONNECTION");
		}
		else
		{
			Log.i (CATTAG, "NETWORK_CONNECTION_OK");
			// Starts as FAILED, so any status other than 200 or 403 is reported as FAILED.
			String status = "FAILED";
			String base_url = this.context.getResources ().getString (R.string.ws_url);
			this.url = base_url + END_POINT + this.encodedQuery;
			
			HttpClient httpclient = new DefaultHttpClient ();
			HttpGet httpget = new HttpGet (this.url);
			
			// Headers   
			httpget.addHeader ("Accept", "application/json");
			if (! this.token.equals ("")) httpget.addHeader ("Authorization", "Bearer " + this.token);
			
			// Response processing
			try {
				HttpResponse httpresponse = httpclient.execute (httpget);
				int response_code = httpresponse.getStatusLine().getStatusCode();
				Log.i (CATTAG, "response_code="+ response_code);
				
				if (response_code == HttpURLConnection.HTTP_OK) {
					
					// Set before parsing; a malformed body turns it back to FAILED in the catch
					// below.
					status = "SUCCESS";
					
					HttpEntity httpentity = httpresponse.getEntity ();
					String json_response_str = EntityUtils.toString (httpentity);
					
					try {
						JSONArray json_response = new JSONArray (json_response_str);
						
						ContentValues values = new ContentValues ();
						for (int i=0; i<json_response.length(); i++) {
							
							boolean already_exists = false;
							JSONObject report = json_response.getJSONObject (i);
							
							// The serviceFlag=true parameter goes to the provider on this lookup
							// only, not on insert or update.
							String uri = "content://es.fenvonex/action_reports/" + report.getLong ("Id") + "?serviceFlag=true";
							Cursor cursor = this.context.getContentResolver ().query (Uri.parse (uri), null, null, null, null);
							// The report counts as stored only when the returned row's column 1
							// equals the remote Id; otherwise it is inserted.
							if (cursor.moveToFirst() && cursor.getLong(1) == report.getLong ("Id")) {
								
								already_exists = true;
							}
							cursor.close ();

							// Filling and insert/update
							values.clear ();
							values.put ("rid",           report.getLong   ("Id"));
							// Integer division by 1000, e.g. 1234567 becomes 1234.
							values.put ("creation_time", report.getLong   ("CreationDate") / 1000);
							values.put ("title",         report.getString ("Title"));
							values.put ("content",       report.getString ("Content"));
							values.put ("icon_url",      report.getString ("IconUrl"));
							values.put ("is_new",		 report.getBoolean ("IsNew"));
							values.put ("deleted",		 report.getBoolean ("Deleted"));
							
							// Downloading the icon (if needed)
							String icon_url = report.getString ("IconUrl");
							// The download is skipped when a local file already exists for this
							// icon URL.
							if (! ImageManager.fileExists (this.context, icon_url))
								ImageManager.download (this.context, icon_url);
							
							uri = "content://es.fenvonex/action_reports";
							if (! already_exists) {

								this.context.getContentResolver ().insert (Uri.parse (uri), values);
							}
							else {

								this.context.getContentResolver ().update (Uri.parse (uri + "/" + report.getLong ("Id")), values, null, null);
							}
						}
						
						// Sent once after the loop, so observers reload once rather than per row.
						this.context.getContentResolver ().notifyChange (Uri.parse ("content://es.fenvonex/action_reports"), null);
					}
					catch (JSONException e) {
						// Reports stored before the bad element stay in the provider, and no
						// change notification is sent.
						status = "FAILED";
					}
				}
				else if (response_code == HttpURLConnection.HTTP_FORBIDDEN) {
					
					status = "REGISTRATION_NOT_CONFIRMED";
				}
			}
			catch (Exception e) {
				// Other errors in the request, body read or storage also report FAILED; rows
				// already written remain.
				status = "FAILED";
			}
			
			// Sending the handler message
			if (handler != null) {

				Message msg = new Message ();
				Bundle  data = new Bundle ();
				data.putString ("status", status);
				data.putString ("details", "");
				msg.setData (data);
				this.handler.sendMessage (msg);
			}
		}
	}
}
