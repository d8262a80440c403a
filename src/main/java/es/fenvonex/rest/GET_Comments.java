package es.fenvonex.rest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import es.fenvonex.R;
import es.fenvonex.utils.ImageManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GET_Comments extends AsyncRequest
{
	private static String CATTAG = GET_Comments.class.getSimpleName ();
	private static String END_POINT = "/api/Comment";
	private        String url;
	private        String encodedQuery = "";
	private        int    complaint_rid;
	private        Context context;
	private        String  token;
	
	public GET_Comments (Context context, String token, int complaint_rid, String encodedQuery)
	{
		this.context = context;
		this.token   = token;
		this.complaint_rid = complaint_rid;
		
		// A null query leaves encodedQuery empty; otherwise it is prefixed with "?", which run
		// relies on when adding complaintId.
		if (encodedQuery != null)
			this.encodedQuery = "?" + encodedQuery;
	}
	
	public String toString() {
		return "context=" + this.context.toString() + ", token=" + this.token + ", complaint_rid=" + this.complaint_rid + ", encodedQuery=" + this.encodedQuery;
	}

	public void run ()
	{
		String base_url = this.context.getResources ().getString (R.string.ws_url);
		// Example: with encodedQuery "page=1" and complaint_rid 7 the URL ends in
		// /api/Comment?page=1&complaintId=7; without a query, in /api/Comment?complaintId=7.
		this.url = base_url + END_POINT + (this.encodedQuery.equals("") ? "?" : this.encodedQuery + "&") + "complaintId=" + this.complaint_rid;
		
		HttpClient httpclient = new DefaultHttpClient ();
		HttpGet httpget = new HttpGet (this.url);
		
		// Headers   
		httpget.addHeader ("Accept", "application/json");
		
		// Response processing
		try {
			HttpResponse httpresponse = httpclient.execute (httpget);
			if (httpresponse != null) {
				
				HttpEntity httpentity = httpresponse.getEntity ();
				String json_response_str = EntityUtils.toString (httpentity);
				
				try {
					JSONArray json_response = new JSONArray (json_response_str);
					
					ContentValues values = new ContentValues ();
					for (int i=0; i<json_response.length(); i++) {
						
						boolean already_exists = false;
						// Reset to empty for each comment, so the check below downloads the image
						// whenever AuthorForumImage is non-empty.
						String author_forum_image = "";
						JSONObject comment = json_response.getJSONObject (i);
						
						// Checking if this record already exists
						String uri = "content://es.fenvonex/complaints/" + this.complaint_rid + "/comments/" + comment.getLong ("Id");
						Cursor cursor = this.context.getContentResolver ().query (Uri.parse (uri), null, null, null, null);
						// Column 1 must match the remote Id for the comment to count as already
						// stored.
						if (cursor.moveToFirst() && cursor.getLong(1) == comment.getLong ("Id")) {
							
							already_exists = true;
						}
						cursor.close ();
						
						// Stored comments are never updated, so later edits on the server are not
						// copied.
						if (! already_exists) {

							// Filling and insert
							values.clear ();
							values.put ("rid",           comment.getLong   ("Id"));
							// Integer division by 1000, e.g. 1234567 becomes 1234.
							values.put ("creation_time", comment.getLong   ("CreationTime") / 1000);
							values.put ("author_rid",    comment.getLong   ("AuthorId"));
							values.put ("description",   comment.getString ("Description"));
							values.put ("nickname",      comment.getString ("AuthorNickName"));
							
							// Downloading the author's forum image (if needed)
							if (! author_forum_image.equals (comment.getString ("AuthorForumImage"))) {

								ImageManager.delete (this.context, author_forum_image);
								ImageManager.download (this.context, comment.getString ("AuthorForumImage"));
							}
							
							values.put ("forum_image", comment.getString ("AuthorForumImage"));
							// complaint_rid comes from the constructor, not the response, linking
							// each row to the requested complaint.
							values.put ("complaint_rid", this.complaint_rid);
							
							String curi = "content://es.fenvonex/complaints/" + this.complaint_rid + "/comments";
							this.context.getContentResolver ().insert (Uri.parse (curi), values);
						}
					}
					
					String curi = "content://es.fenvonex/complaints/" + this.complaint_rid + "/comments";
					this.context.getContentResolver ().notifyChange (Uri.parse (curi + this.encodedQuery), null);
				}
				catch (JSONException e) {
					// Comments inserted before the malformed element stay, and no change
					// notification is sent.
					Log.i (CATTAG, "--[EXCEPTION]-- >>" + e.toString ());
				}
			}
		}
		catch (Exception e)
		{
			// Request, read and storage errors are only logged; the caller gets no signal.
			Log.i (CATTAG, "--[EXCEPTION]-- >>" + e.toString ());
		}
	}
}
