/*
 * Downloads every defendant category with its nested subjects and mirrors them into the provider.
 * save updates by row URI and inserts when nothing matched. Each category's icon is fetched before
 * its row is written, and each category row is written before its subjects. The request carries no
 * Authorization header. SUCCESS is reported only when the whole array was processed; a failure
 * partway leaves the rows already saved in place and reports FAILED.
 */
package es.fenvonex.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import es.fenvonex.R;
import es.fenvonex.utils.ImageManager;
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
 * Downloads the defendant categories with their subjects (has-help flags, the subjects' help
 * texts, the categories' icons) and stores them in the local provider, updating the rows it
 * already holds by rid. The handler, when given, gets status and details.
 */
public class GET_Defendant_categories extends AsyncRequest {

	private static String CATTAG = "GET_Defendant_categories";

	private static String END_POINT = "/api/DefendantCategories";
	private String url;

	private Context context;
	private Handler handler;

	public GET_Defendant_categories(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public String toString() {
		return ("context=" + context.toString());
	}

	@Override
	public void run() {

		String status = "FAILED";
		String details = "";

		if (!NetworkManager.is_network_available(context)) {
			details = "NO_NETWORK_CONNECTION";
			Log.i(CATTAG, "NO_NETWORK_CONNECTION");
		}
		else {
			url = context.getResources().getString(R.string.ws_url) + END_POINT;

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("Accept", "application/json");

			try {
				HttpResponse response = httpclient.execute(httpget);
				int response_code = response.getStatusLine().getStatusCode();
				Log.i(CATTAG, "response_code=" + response_code);

				if (response_code == HttpURLConnection.HTTP_OK) {
					JSONArray categories = new JSONArray(EntityUtils.toString(response.getEntity()));
					for (int i = 0; i < categories.length(); i++) {
						JSONObject category = categories.getJSONObject(i);

						// Icons are cached by URL, so each one is downloaded only once
						String icon_url = category.getString("IconUrl");
						if (!ImageManager.fileExists(context, icon_url))
							ImageManager.download(context, icon_url);

						ContentValues values = new ContentValues();
						values.put("name", category.getString("Name"));
						// Stored as 1 or 0, so defendant_categories/help lists the categories
						// where this was true.
						values.put("has_help", category.getBoolean("HasHelp"));
						// A JSON null arrives as the text "null", which my rights takes as "no icon".
						values.put("icon_url", icon_url);
						// The rid comes from the URI on both update and insert
						save(Uri.parse("content://es.fenvonex/defendant_categories/" + category.getLong("Id")), values);

						// getJSONArray throws when Subjects is missing, which ends the whole run
						// as FAILED after this category's row was saved.
						JSONArray subjects = category.getJSONArray("Subjects");
						for (int j = 0; j < subjects.length(); j++) {
							JSONObject subject = subjects.getJSONObject(j);
							values = new ContentValues();
							values.put("name", subject.getString("Name"));
							values.put("has_help", subject.getBoolean("HasHelp"));
							values.put("help_text", subject.getString("HelpText"));
							// Both rids come from the path: on insert the provider fills
							// defendant_category_rid and rid from it, and on update it filters on
							// both.
							save(Uri.parse("content://es.fenvonex/defendant_categories/" + category.getLong("Id") + "/subjects/" + subject.getLong("Id")), values);
						}
					}
					status = "SUCCESS";
				}
			} catch (Exception e) {
				Log.i(CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString());
			}
		}

		// The handler is optional; without one the outcome goes only to the log.
		if (handler != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("status", status);
			data.putString("details", details);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Updates the row of the URI, or inserts it when it is not stored yet.
	 */
	private void save(Uri uri, ContentValues values) {
		// Works for row URIs only. If category 3 is not stored, the update on
		// defendant_categories/3 changes 0 rows, and the insert then stores rid 3 from the path
		// with these values.
		if (context.getContentResolver().update(uri, values, null, null) == 0) {
			context.getContentResolver().insert(uri, values);
		}
	}
}
