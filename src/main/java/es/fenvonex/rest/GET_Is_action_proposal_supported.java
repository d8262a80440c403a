/*
 * Asks the server whether the current user supports one action proposal and writes the yes or no
 * into the stored proposal's is_supported column; nobody is told the result directly. Screens
 * learn of it only through the provider's notifications for action_proposals/{rid} and the list.
 * Network loss, any other status and exceptions only log.
 */
package es.fenvonex.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import es.fenvonex.R;
import es.fenvonex.utils.NetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.HttpURLConnection;

/**
 * Asks whether this user supports one action proposal (200: supported, 404: not supported) and
 * stores the answer in the proposal's is_supported column. Any other answer leaves it unchanged.
 */
public class GET_Is_action_proposal_supported extends AsyncRequest
{
	private static String CATTAG = GET_Is_action_proposal_supported.class.getSimpleName ();
	private static String END_POINT = "/api/SupportActionProposal";
	private        String url;
	private        int action_proposal_rid;
	private        Context context;
	private        String  token;

	public GET_Is_action_proposal_supported (Context context, String token, int action_proposal_rid)
	{
		this.context = context;
		this.token = token;
		this.action_proposal_rid = action_proposal_rid;
	}

	public String toString() {
		return "context=" + this.context.toString() + ", token=" + this.token + ", action_proposal_rid=" + this.action_proposal_rid;
	}

	public void run ()
	{
		// Check the internet connection (no handler to tell)
		if (! NetworkManager.is_network_available (this.context)) {
			Log.i (CATTAG, "NO_NETWORK_CONNECTION");
			return;
		}

		String base_url = this.context.getResources ().getString (R.string.ws_url);
		// Example: with action_proposal_rid 7 the URL ends in
		// /api/SupportActionProposal?actionProposalId=7.
		this.url = base_url + END_POINT + "?actionProposalId=" + this.action_proposal_rid;

		HttpClient httpclient = new DefaultHttpClient ();
		HttpGet httpget = new HttpGet (this.url);
		httpget.addHeader ("Accept", "application/json");
		// Sent on every request, whatever the token holds; the server needs to know the user to
		// answer.
		httpget.addHeader ("Authorization", "Bearer " + this.token);

		try {
			HttpResponse httpresponse = httpclient.execute (httpget);
			int response_code = httpresponse.getStatusLine().getStatusCode();
			Log.i (CATTAG, "response_code=" + response_code);

			if (response_code == HttpURLConnection.HTTP_OK || response_code == HttpURLConnection.HTTP_NOT_FOUND) {

				ContentValues values = new ContentValues ();
				// true for 200 and false for 404, stored as 1 or 0.
				values.put ("is_supported", response_code == HttpURLConnection.HTTP_OK);
				String uri = "content://es.fenvonex/action_proposals/" + this.action_proposal_rid;
				// Update only: if the proposal is not stored yet, no row changes and nothing is
				// notified.
				this.context.getContentResolver ().update (Uri.parse (uri), values, null, null);
			}
		}
		catch (Exception e) {
			Log.i (CATTAG, "--[run]-- [EXCEPTION] >> " + e.toString ());
		}
	}
}
