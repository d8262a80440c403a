/*
 * Registers an account by POSTing email, password, nickname and a use-my-info flag as JSON to the
 * `ws_url` resource plus the endpoint, then sends one Message with the outcome to the handler. The
 * constructor only stores the values; `run()` does all the work, first checking connectivity
 * through `NetworkManager` and then building the URL, sending the request and reading the reply. A
 * 201 reply sets status to SUCCESS. Any other code is kept in `response_code`, and the error body
 * is read for the server's `RegistrationResult`.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Registers a new account. The handler gets response_code (201 when created), status, details and
 * registration_result (the server's RegistrationResult, e.g. AlreadyVisitor or NicknameAlreadyInUse).
 */
public class POST_Registration extends AsyncRequest {

	private static String CATTAG = "POST_Registration";

	/**
	 * Appended to the `ws_url` string resource in `run()` to form the full request URL.
	 */
	private static String END_POINT = "/api/Registration";
	/**
	 * Set only inside `run()`, so it is null until the request has started.
	 */
	private String url;

	private Context context;
	private Handler handler;
	private String	email;
	private String	password;
	private String	nickname;
	/**
	 * Sent as the numeric JSON field `UseMyInfo`, as given.
	 */
	private int	use_my_info;

	public POST_Registration(Context context, Handler handler, String email, String password, String nickname, int use_my_info) {
		this.context = context;
		this.handler = handler;
		this.email = email;
		this.password = password;
		this.nickname = nickname;
		this.use_my_info = use_my_info;
	}

	@Override
	public String toString() {
		return ("context=" + context.toString() + ", email=" + email + ", password=" + password + ", nickname=" + nickname + ", use_my_info=" + use_my_info);
	}

	@Override
	public void run() {

		// When offline, the handler gets status FAILED, details NO_NETWORK_CONNECTION and an empty
		// `registration_result` but no `response_code` key, and `run()` returns without opening a
		// connection.
		if (!(NetworkManager.is_network_available(context)) && handler != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", "FAILED");
			data.putString("details", "NO_NETWORK_CONNECTION");
			data.putString("registration_result", "");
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

		// These defaults reach the handler when the request throws; an unreachable server yields
		// `response_code` 0, status FAILED and an empty `registration_result`.
		int response_code = 0;
		String status = "FAILED";
		String registration_result = "";

		try {
			JSONObject request_payload = new JSONObject();
			request_payload.put("Email", email);
			request_payload.put("Password", password);
			request_payload.put("Nickname", nickname);
			request_payload.put("UseMyInfo", use_my_info);

			StringEntity request_entity = new StringEntity(request_payload.toString(), "UTF-8");
			httppost.addHeader("Content-Type", "application/json");
			httppost.setEntity(request_entity);

			HttpResponse response = httpclient.execute(httppost);
			response_code = response.getStatusLine().getStatusCode();
			// The body is read before the branch, and on a 201 it is not used further.
			String response_body = EntityUtils.toString(response.getEntity());

			// Only 201 counts as success, so a 200 reply falls into the else branch and leaves
			// status FAILED.
			if (response_code == HttpURLConnection.HTTP_CREATED) {
				status = "SUCCESS";
			} else {
				// A body that is not JSON throws here, and the catch below leaves
				// `registration_result` empty while keeping the code, so a 500 with an HTML page
				// reports 500, FAILED and "".
				JSONObject response_payload = new JSONObject(response_body);
				// A JSON body without the key gives an empty string rather than an exception.
				registration_result = response_payload.optString("RegistrationResult", "");
			}
		} catch (Exception e) {
			Log.i(CATTAG, "--[EXCEPTION]-- >>" + e.toString());
		}

		// Sent on success and failure alike; details is always empty on this path.
		if (handler != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("response_code", response_code);
			data.putString("status", status);
			data.putString("details", "");
			data.putString("registration_result", registration_result);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
