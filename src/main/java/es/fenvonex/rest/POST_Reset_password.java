/*
 * Requests a password reset by POSTing the email as JSON to the `ws_url` resource plus the
 * endpoint, then sends the handler one Message carrying status and details. `run()` first checks
 * connectivity through `NetworkManager` and returns early with NO_NETWORK_CONNECTION when offline.
 * Otherwise only the reply's status code decides the result; the response body is never read.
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
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Asks the server to reset the password of an email address. Status is SUCCESS,
 * REGISTRATION_NOT_CONFIRMED (server 403) or FAILED.
 */
public class POST_Reset_password extends AsyncRequest {

	private static String CATTAG = "POST_Reset_password";

	/**
	 * Joined to the `ws_url` string resource inside `run()`.
	 */
	private static String END_POINT = "/api/ResetPassword";
	private String url;

	private Context context;
	private Handler handler;
	private String	email;

	public POST_Reset_password(Context context, Handler handler, String email) {
		this.context = context;
		this.handler = handler;
		this.email = email;
	}

	@Override
	public String toString() {
		return ("context=" + context.toString() + ", email=" + email);
	}

	@Override
	public void run() {

		// The offline reply carries status FAILED and details NO_NETWORK_CONNECTION, and the
		// method returns before any request is built.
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

		// Stays FAILED for any status code not handled below, for example 404 or 500, and when the
		// request throws.
		String status = "FAILED";

		try {
			JSONObject request_payload = new JSONObject();
			// The email travels under the JSON key `IdentityReference`, not `Email`.
			request_payload.put("IdentityReference", email);

			StringEntity request_entity = new StringEntity(request_payload.toString(), "UTF-8");
			httppost.addHeader("Content-Type", "application/json");
			httppost.setEntity(request_entity);

			HttpResponse response = httpclient.execute(httppost);
			int response_code = response.getStatusLine().getStatusCode();
			// Both 200 and 201 count as success; 403 is reported as REGISTRATION_NOT_CONFIRMED,
			// and every other code leaves FAILED.
			if (response_code == HttpURLConnection.HTTP_OK || response_code == HttpURLConnection.HTTP_CREATED) {
				status = "SUCCESS";
			} else if (response_code == HttpURLConnection.HTTP_FORBIDDEN) {
				status = "REGISTRATION_NOT_CONFIRMED";
			}
		} catch (Exception e) {
			// A failure to build or send the request is only logged, so the handler still gets
			// FAILED below.
			Log.i(CATTAG, "--[EXCEPTION]-- >>" + e.toString());
		}

		// Details is always empty here; only the offline branch fills it.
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
