/*
 * Fetches one complaint by rid from the server and writes it into the local provider; no caller is
 * told the result. run checks the network, builds the URL from the ws_url resource and sends a GET
 * asking for JSON, with a bearer token when one is given. Only a 200 reply is parsed and passed to
 * store. GET_Complaints also uses the static store for each complaint of a list. Every failure,
 * whether network, HTTP status or JSON, ends in a log line.
 */
package es.fenvonex.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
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
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Downloads one complaint and stores it in the local provider (update, or insert when it is not
 * stored yet), so the screens watching complaints/{rid} reload. No handler is told the result.
 */
public class GET_Complaint extends AsyncRequest
{
	private static String CATTAG = GET_Complaint.class.getSimpleName ();
	private static String END_POINT = "/api/Complaints";
	private        String url;
	private        int    user_rid;
	private        int    complaint_rid;
	private        Context context;
	/**
	 * Must not be null, since run calls equals on it.
	 */
	private        String  token;

	public GET_Complaint (Context context, int user_rid, String token, int complaint_rid)
	{
		this.context = context;
		this.user_rid = user_rid;
		this.token = token;
		this.complaint_rid = complaint_rid;
	}

	public String toString() {
		return "context=" + this.context.toString() + ", user_rid=" + this.user_rid + ", token=" + this.token + ", complaint_rid=" + this.complaint_rid;
	}

	public void run ()
	{
		// Check the internet connection (no handler to tell)
		if (! NetworkManager.is_network_available (this.context)) {
			Log.i (CATTAG, "NO_NETWORK_CONNECTION");
			return;
		}
		Log.i (CATTAG, "NETWORK_CONNECTION_OK");

		String base_url = this.context.getResources ().getString (R.string.ws_url);
		// Example: with complaint_rid 42 the URL ends in /api/Complaints?ComplaintId=42.
		this.url = base_url + END_POINT + "?ComplaintId=" + this.complaint_rid;

		HttpClient httpclient = new DefaultHttpClient ();
		HttpGet httpget = new HttpGet (this.url);

		// Headers
		httpget.addHeader ("Accept", "application/json");
		// An empty token means an anonymous request, sent without an Authorization header.
		if (! this.token.equals ("")) httpget.addHeader ("Authorization", "Bearer " + this.token);

		// Response processing
		try {
			HttpResponse httpresponse = httpclient.execute (httpget);
			int response_code = httpresponse.getStatusLine().getStatusCode();
			Log.i (CATTAG, "response_code=" + response_code);

			// Any other status, 404 included, leaves the store untouched.
			if (response_code == HttpURLConnection.HTTP_OK) {

				HttpEntity httpentity = httpresponse.getEntity ();
				String json_response_str = EntityUtils.toString (httpentity);

				try {
					// Missing or mistyped fields in the body reach here as JSONException, thrown
					// from store.
					store (this.context, new JSONObject (json_response_str));
				}
				catch (JSONException e) {
					Log.i (CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString ());
				}
			}
		}
		catch (Exception e) {
			// Network and I/O errors end here, and so do errors from the image download or the
			// provider.
			Log.i (CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString ());
		}
	}

	/**
	 * Stores one complaint as the server sends it (update, or insert when it is not stored yet);
	 * GET_Complaints stores each complaint of a list through it too.
	 */
	static void store (Context context, JSONObject complaint) throws JSONException
	{
		// Downloading the plaintiff's forum image (if needed) before storing, so the
		// screen finds it when the row arrives
		String forum_image = complaint.getString ("AuthorForumImage");
		if (! ImageManager.fileExists (context, forum_image))
			ImageManager.download (context, forum_image);

		// getString, getLong and getInt throw JSONException when a field is missing, so an
		// incomplete complaint writes no row; only IsSupported, Latitude and Longitude are
		// optional, defaulting to false, 0 and 0.
		ContentValues values = new ContentValues ();
		values.put ("rid",                    complaint.getLong   ("Id"));
		// CreationTime stays in milliseconds: the screen formats it as a date.
		values.put ("creation_time",          complaint.getLong   ("CreationTime"));
		values.put ("number_of_supports",     complaint.getInt    ("NbrOfTimesSupported"));
		values.put ("is_supported",           complaint.optBoolean ("IsSupported"));
		values.put ("latitude",               complaint.optDouble ("Latitude", 0));
		values.put ("longitude",              complaint.optDouble ("Longitude", 0));
		values.put ("subject_rid",            complaint.getLong   ("SubjectId"));
		values.put ("subject",                complaint.getString ("Subject"));
		values.put ("description",            complaint.getString ("Description"));
		values.put ("defendant_rid",          complaint.getLong   ("DefendantId"));
		values.put ("defendant_name",         complaint.getString ("DefendantName"));
		values.put ("defendant_category_rid", complaint.getLong   ("DefendantCategoryId"));
		values.put ("location",               complaint.getString ("Location"));
		values.put ("plaintiff_rid",          complaint.getLong   ("AuthorId"));
		values.put ("plaintiff_nickname",     complaint.getString ("AuthorNickName"));
		// A JSON null arrives as the text "null", which the screen takes as "no image".
		values.put ("plaintiff_forum_image",  forum_image);
		values.put ("number_of_comments",     complaint.getInt    ("NbrOfComments"));

		String uri = "content://es.fenvonex/complaints";
		// The update through complaints/{rid} matches by rid. When it changes 0 rows, the insert
		// goes through the list URI, and since values carry the rid, the provider also notifies
		// complaints/{rid}.
		if (context.getContentResolver ().update (Uri.parse (uri + "/" + complaint.getLong ("Id")), values, null, null) == 0) {

			context.getContentResolver ().insert (Uri.parse (uri), values);
		}
	}
}
