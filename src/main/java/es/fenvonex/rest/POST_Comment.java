/*
 * Sends a new comment on a complaint to the server as JSON and reports SUCCESS for a 200 or 201
 * reply, FAILED otherwise, to an optional handler. The class writes nothing to the local provider.
 * The request always carries the bearer token.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Posts a comment on a complaint and reports status/details to the handler.
 */
public class POST_Comment extends AsyncRequest {

	private static String CATTAG = "POST_Comment";

	private static String END_POINT = "/api/Comment";
	private String url;

	private Context context;
	private String	token;
	private Handler handler;
	private String	description;
	private int	complaint_rid;
	private String	ip_address;

	public POST_Comment(Context context, String token, Handler handler, String description, int complaint_rid, String ip_address) {
		this.context = context;
		this.token = token;
		this.handler = handler;
		this.description = description;
		this.complaint_rid = complaint_rid;
		this.ip_address = ip_address;
	}

	@Override
	public String toString() {
		return ("context=" + context.toString() + ", token=" + token + ", complaint_rid=" + complaint_rid + ", description=" + description + ", ip_address=" + ip_address);
	}

	@Override
	public void run() {

		// The early FAILED reply and return are taken only when there is a handler; without one
		// the request is still attempted, and its failure is only logged.
		if (!(NetworkManager.is_network_available(context)) && handler != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", "FAILED");
			data.putString("details", "NO_NETWORK_CONNECTION");
			msg.setData(data);
			handler.sendMessage(msg);
			Log.i(CATTAG, "NO_NETWORK_CONNECTION");

			return;
		}

		Log.i(CATTAG, "NETWORK_CONNECTION_OK");

		String base_url = context.getResources().getString(R.string.ws_url);
		url = base_url + END_POINT;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.addHeader("Authorization", "Bearer " + this.token);

		// Stays FAILED for any other status or an exception; details is always empty on this path,
		// unlike the network case.
		String status = "FAILED";

		try {
			JSONObject request_payload = new JSONObject();
			request_payload.put("ComplaintId", complaint_rid);
			request_payload.put("Description", description);
			request_payload.put("IpAddress", ip_address);

			// Encoded as UTF-8 so a description with non-ASCII text reaches the server intact; the
			// JSON content type is set on the entity itself.
			StringEntity request_entity = new StringEntity(request_payload.toString(), "UTF-8");
			request_entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			httppost.setEntity(request_entity);

			HttpResponse response = httpclient.execute(httppost);
			int response_code = response.getStatusLine().getStatusCode();
			// Both 200 and 201 count as success; the reply body is not read.
			if (response_code == HttpURLConnection.HTTP_OK || response_code == HttpURLConnection.HTTP_CREATED) {
				status = "SUCCESS";
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[EXCEPTION]-- >>" + e.toString());
		}

		if (handler != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", status);
			data.putString("details", "");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
