/*
 * Changes the profile nickname with an authenticated JSON PUT to the `ws_url` resource plus the
 * endpoint, then sends the handler one Message with status and details. `run()` checks
 * connectivity through `NetworkManager` first and reports NO_NETWORK_CONNECTION when offline.
 * Otherwise the status code alone decides the result: 200 or 204 means SUCCESS, and 409 means the
 * nickname is taken. Every other outcome, including an exception, reports FAILED with empty
 * details.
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Sets the user's nickname on the profile and reports status (SUCCESS or FAILED) and details to
 * the handler (NICKNAME_ALREADY_IN_USE when the server refuses it with 409).
 */
public class PUT_Profile_nickname extends AsyncRequest {

	private static String CATTAG = "PUT_Profile_nickname";

	private static String END_POINT = "/api/Profile";
	private String url;

	private Context context;
	/**
	 * Sent as a Bearer credential in the Authorization header of the PUT.
	 */
	private String	token;
	private Handler handler;
	private String	nickname;

	public PUT_Profile_nickname(Context context, String token, Handler handler, String nickname) {
		this.context = context;
		this.token = token;
		this.handler = handler;
		this.nickname = nickname;
	}

	@Override
	public String toString() {
		return ("context=" + context.toString() + ", token=" + token + ", nickname=" + nickname);
	}

	@Override
	public void run() {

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
		HttpPut httpput = new HttpPut(url);
		// Added before the try block, so every PUT sent by this method carries it.
		httpput.addHeader("Authorization", "Bearer " + this.token);

		// These defaults are what the handler sees for any unhandled code or an exception.
		String status = "FAILED";
		String details = "";

		try {
			JSONObject request_payload = new JSONObject();
			request_payload.put("Nickname", nickname);

			StringEntity request_entity = new StringEntity(request_payload.toString(), "UTF-8");
			httpput.addHeader("Content-Type", "application/json");
			httpput.setEntity(request_entity);

			HttpResponse response = httpclient.execute(httpput);
			int response_code = response.getStatusLine().getStatusCode();
			// Both 200 and 204 count as success, so a reply with an empty body is accepted.
			if (response_code == HttpURLConnection.HTTP_OK || response_code == HttpURLConnection.HTTP_NO_CONTENT) {
				status = "SUCCESS";
			}
			else if (response_code == HttpURLConnection.HTTP_CONFLICT) {
				details = "NICKNAME_ALREADY_IN_USE";
			}
		} catch (Exception e) {
			// Exceptions are only logged, and the handler still gets FAILED with empty details.
			Log.i(CATTAG, "--[EXCEPTION]-- >>" + e.toString());
		}

		// Nothing is sent without a handler, so the outcome is then only visible in the log.
		if (handler != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", status);
			data.putString("details", details);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
