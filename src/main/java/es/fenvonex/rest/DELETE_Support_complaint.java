/*
 * Sends an authenticated HTTP DELETE to the SupportComplaint endpoint for one complaint id and
 * reports through a Handler message whose data Bundle carries status and details strings.
 * Connectivity is checked first through NetworkManager. With no network the result is FAILED with
 * NO_NETWORK_CONNECTION and nothing reaches the server. Otherwise run blocks on the request in the
 * calling thread and reports SUCCESS or FAILED with empty details.
 */
package es.fenvonex.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import es.fenvonex.R;
import es.fenvonex.utils.NetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.HttpURLConnection;

public class DELETE_Support_complaint extends AsyncRequest
{
	private static String CATTAG = DELETE_Support_complaint.class.getSimpleName ();
	private static String END_POINT = "/api/SupportComplaint";
	private        String url;
	private        int complaint_rid;
	private        Context context;
	private        String  token;
	private 	   Handler handler;
	
	public DELETE_Support_complaint (Context context, String token, Handler handler, int complaint_rid)
	{
		this.context = context;
		this.token = token;
		this.handler = handler;
		this.complaint_rid = complaint_rid ;
	}
	
	public String toString() {
		return "context=" + this.context.toString() + ", token=" + this.token + ", complaint_rid=" + this.complaint_rid;
	}

	/**
	 * A null handler makes the connectivity test false, so the request runs even with no network
	 * and its result is dropped.
	 */
	public void run ()
	{
		// Check the internet connection
		if (! NetworkManager.is_network_available (this.context) && this.handler != null) {
		
			// Building and sending the message
			Message msg = new Message ();
			Bundle  data = new Bundle ();
			// Details are non-empty only here, separating a missing connection from a rejected or
			// failed request.
			data.putString ("status", "FAILED");
			data.putString ("details", "NO_NETWORK_CONNECTION");
			msg.setData (data);
			this.handler.sendMessage (msg);
			Log.i (CATTAG, "NO_NETWORK_CONNECTION");
		}
		else
		{
			Log.i (CATTAG, "NETWORK_CONNECTION_OK");
			String base_url = this.context.getResources ().getString (R.string.ws_url);
			// Example: complaint_rid 9 gives <ws_url>/api/SupportComplaint?ComplaintId=9.
			this.url = base_url + END_POINT + "?ComplaintId=" +this.complaint_rid;
			
			HttpClient httpclient = new DefaultHttpClient ();
			HttpDelete httpdelete = new HttpDelete (this.url);
			httpdelete.addHeader ("Authorization", "Bearer " + this.token);
			
			// Only exactly 200 gives SUCCESS; every other status, or an exception, gives FAILED
			// with empty details.
			String status = "FAILED";
			try {
				HttpResponse httpresponse = httpclient.execute (httpdelete);
				if (httpresponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					status = "SUCCESS";
				}
			}
			catch (Exception e) {}

			// Building and sending the message
			if (this.handler != null) {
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
