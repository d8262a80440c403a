/*
 * Fetches one filtered list of complaints, stores each through GET_Complaint.store and reports the
 * result with the list's rids to an optional handler. status starts as FAILED and becomes SUCCESS
 * only after a 200 reply whose every complaint was stored. details is set only when there is no
 * network. Each stored row notifies its own watchers through the provider, independently of the
 * handler message.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Downloads one list of complaints (the list screens' parameters, e.g. "&sortingStrategy=1" or
 * "&createdByCurrentUser=true") and stores each complaint in the local provider. The handler gets
 * status, details and "rids", the complaints of the list in the server's order.
 */
public class GET_Complaints extends AsyncRequest {

	private static String CATTAG = "GET_Complaints";

	private static String END_POINT = "/api/Complaints";
	private String url;

	private Context context;
	private Handler handler;
	private String token;
	private String parameters;

	public GET_Complaints(Context context, Handler handler, String token, String parameters) {
		this.context = context;
		this.handler = handler;
		this.token = token;
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		return ("context=" + context.toString() + ", token=" + token + ", parameters=" + parameters);
	}

	@Override
	public void run() {

		String status = "FAILED";
		String details = "";
		// Stays empty on every failure before the reply is parsed. If storing fails partway,
		// status stays FAILED while rids holds the rids already stored, followed by zeros.
		int[] rids = new int[0];

		if (!NetworkManager.is_network_available(context)) {
			details = "NO_NETWORK_CONNECTION";
			Log.i(CATTAG, "NO_NETWORK_CONNECTION");
		}
		else {
			// The parameters keep their leading "&": "&sortingStrategy=1" gives
			// /api/Complaints?&sortingStrategy=1 (the empty first pair means nothing).
			url = context.getResources().getString(R.string.ws_url) + END_POINT + "?" + parameters;

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("Accept", "application/json");
			// An empty token means an anonymous request, sent without an Authorization header.
			if (!token.equals("")) httpget.addHeader("Authorization", "Bearer " + token);

			try {
				HttpResponse response = httpclient.execute(httpget);
				int response_code = response.getStatusLine().getStatusCode();
				Log.i(CATTAG, "response_code=" + response_code);

				if (response_code == HttpURLConnection.HTTP_OK) {
					JSONArray complaints = new JSONArray(EntityUtils.toString(response.getEntity()));
					rids = new int[complaints.length()];
					// Each complaint is stored before its rid is recorded, so every rid reported
					// with SUCCESS is already in the provider.
					for (int i = 0; i < complaints.length(); i++) {
						JSONObject complaint = complaints.getJSONObject(i);
						GET_Complaint.store(context, complaint);
						rids[i] = complaint.getInt("Id");
					}
					status = "SUCCESS";
				}
			} catch (Exception e) {
				Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
			}
		}

		// sendMessage hands the message to the handler's own thread, so the receiver runs there,
		// not on this worker.
		if (handler != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", status);
			data.putString("details", details);
			data.putIntArray("rids", rids);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
