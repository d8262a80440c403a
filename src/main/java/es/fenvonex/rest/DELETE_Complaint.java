/*
 * Deletes one complaint on the web service with an authenticated HTTP DELETE and reports the
 * result to a Handler as an empty message whose what is 1 on success and 0 otherwise. The
 * constructor only stores its inputs. run builds the URL from the ws_url string resource, blocks
 * on the request in the calling thread, and then shuts the client's connection manager down. No
 * connectivity check is made before the request.
 */
package es.fenvonex.rest;

import android.content.Context;
import android.os.Handler;

import es.fenvonex.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.HttpURLConnection;

public class DELETE_Complaint extends AsyncRequest
{
	private static String CATTAG = DELETE_Complaint.class.getSimpleName ();
	private static String END_POINT = "/api/Complaints";
	private        String url;
	private        int    complaint_rid;
	private        Context context;
	private        String  token;
	private 	   Handler handler;
	
	public DELETE_Complaint (Context context, String token, Handler handler, int complaint_rid)
	{
		this.context = context;
		this.token = token;
		this.handler = handler;
		this.complaint_rid = complaint_rid ;
	}
	
	public String toString() {
		return "context=" + this.context.toString() + ", token=" + this.token + ", complaint_rid=" + this.complaint_rid;
	}

	public void run ()
	{
		String base_url = this.context.getResources ().getString (R.string.ws_url);
		// Example: complaint_rid 42 gives <ws_url>/api/Complaints?ComplaintId=42.
		this.url = base_url + END_POINT + "?ComplaintId=" +this.complaint_rid;
		
		HttpClient httpclient = new DefaultHttpClient ();
		HttpDelete httpdelete = new HttpDelete (this.url);
		httpdelete.addHeader ("Authorization", "Bearer " + this.token);
		
		try {
			HttpResponse httpresponse = httpclient.execute (httpdelete);
			// Only exactly 200 counts as success; any other status, or a thrown exception, sends
			// what 0.
			if (httpresponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				
				this.handler.sendEmptyMessage(1);
			}
			else {
				this.handler.sendEmptyMessage(0);
			}
		}
		catch (Exception e) {
			if (this.handler != null) this.handler.sendEmptyMessage(0);
		}
		// Reached after either outcome, so each run releases the client's connections.
		httpclient.getConnectionManager ().shutdown ();
	}
}
