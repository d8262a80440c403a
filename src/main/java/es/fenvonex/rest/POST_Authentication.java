/*
 * Logs a user in. It checks the network, clears any stored user, and posts the identity reference
 * and password as JSON to the Authentication endpoint. On 201 it inserts a user row with consumer
 * id, access token, email and four notification counts, then uses the token to GET the profile,
 * downloads the forum image, updates the row and picks a status from the nickname. The handler
 * receives status, nickname and details. A failed authentication leaves no user stored, while a
 * failure in the profile step after 201 keeps the inserted row and reports FAILED.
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
import es.fenvonex.utils.LoginManager;
import es.fenvonex.utils.NetworkManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class POST_Authentication extends AsyncRequest {
	
	private static String CATTAG = "POST_Authentication";
	
	private static String AUTH_END_POINT = "/api/Authentication";
	private static String PROF_END_POINT = "/api/Profile";
	private String url;

	private Context context;
	private Handler handler;
	private String	identityReference;
	private String	password;
	
	public POST_Authentication(Context context, Handler handler, String identityReference, String password) {
		this.context = context;
		this.handler = handler;
		this.identityReference = identityReference;
		this.password = password;
	}
	
	@Override
	public String toString() {
		return ("context=" + context.toString() + ", identityReference=" + identityReference + ", password=" + password);
	}
	
	@Override
	public void run()  {
		
		// ---
		// 1. if (no network connection and a handler to notify) return immediately
		// ---
		
		if (!(NetworkManager.is_network_available(context)) && handler != null) {
			// With no network but a null handler this block is skipped and the request is still
			// attempted; only this early return sets a non-empty details value.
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
		
		
		// ---
		// 2. prepare authentication request attributes (notice: profile request attributes will be created accordingly)
		// ---
		
		String base_url = context.getResources().getString(R.string.ws_url);
		url = base_url + AUTH_END_POINT;
				
		HttpClient httpclient = new DefaultHttpClient();
		
		// status stays FAILED on any path that does not set it: codes other than 201 and 403,
		// exceptions, a null profile response, or JSON errors in the profile.
		String status = "FAILED"; // default -- overwritten later on
		String nickname = "";	  // default -- overwritten later on
		
		// remove current user .. if present 
		// .. identityReference still not inserted			
		LoginManager.clear_user(context.getContentResolver());
			    
	    // ---
		// 3. actual authentication request to ws authentication service endpoint
		// ---
		
		HttpPost auth_httppost = new HttpPost(url);
		JSONObject auth_request_payload = new JSONObject();
			
		try {
		
			auth_request_payload.put("IdentityReference", identityReference);
			auth_request_payload.put("Password", password);
						
			StringEntity auth_request_entity = new StringEntity(auth_request_payload.toString());
            auth_httppost.addHeader("Content-Type", "application/json");
			auth_httppost.setEntity(auth_request_entity);
								
			HttpResponse auth_response = httpclient.execute(auth_httppost);
						
			HttpEntity auth_response_entity = auth_response.getEntity();
			// The status code is read first; the body is consumed only when the code is 201.
			int auth_response_code = auth_response.getStatusLine().getStatusCode();

			// Only 201 Created counts as success, so a 200 response ends as FAILED.
			if (auth_response_code == HttpURLConnection.HTTP_CREATED) {
				
				JSONObject auth_response_payload = new JSONObject(EntityUtils.toString(auth_response_entity));

				int consumer_rid = auth_response_payload.getInt("ConsumerId");
				String access_token = auth_response_payload.getString("accessToken");
				
				JSONObject notification_summary = auth_response_payload.getJSONObject("NotificationSummary");
				int nb_new_action_reports = notification_summary.getInt("NbrOfNewActionReports");
				int nb_new_action_proposals = notification_summary.getInt("NbrOfNewActionProposals");
				int nb_updated_complaints_you_supported = notification_summary.getInt("NbrOfUpdatedComplaintsYouSupported");
				int nb_updated_complaints_you_created = notification_summary.getInt("NbrOfUpdatedComplaintsCreatedByYou");
					
				// ---
				// 4. insert user
				// ---
								
				ContentValues auth_values = new ContentValues();
					
				auth_values.put("rid", consumer_rid);
				auth_values.put("oauth_token", access_token);
				// email_address holds the identity reference exactly as the user entered it.
				auth_values.put("email_address", identityReference);
					
				auth_values.put("nb_new_action_reports", nb_new_action_reports);
				auth_values.put("nb_new_action_proposals", nb_new_action_proposals);
				auth_values.put("nb_updated_complaints_you_supported", nb_updated_complaints_you_supported);
				auth_values.put("nb_updated_complaints_you_created", nb_updated_complaints_you_created);
				
				String uri = "content://es.fenvonex/user";
				// The row is inserted before the profile call, so the token stays stored even if
				// the profile step fails.
				context.getContentResolver().insert(Uri.parse(uri), auth_values);
				
				// ---
				// 5. now we have to check whether the user has registered nickname or not;
				//    we will also use response payload to set few attributes
				// ---

				// this is the url for the profile request
				url = base_url + PROF_END_POINT;
					
				// setting profile request attributes
				HttpGet prof_httpget = new HttpGet(url);
					
				prof_httpget.addHeader("Accept", "application/json");
				// The token comes from the authentication response just parsed, not from the
				// stored row.
				prof_httpget.addHeader("Authorization", "Bearer " + access_token);
					
				// The same client is reused; the authentication entity was already consumed by
				// EntityUtils.toString, which frees the connection for this second request.
				HttpResponse prof_response = httpclient.execute(prof_httpget);
				
				// checking profile response (if response was not null)
				if (prof_response != null) {
									
					HttpEntity prof_response_entity = prof_response.getEntity();				
					// A non-JSON profile body throws here, outside the inner try, and reaches the
					// outer catch with status still FAILED.
					JSONObject prof_response_payload = new JSONObject(EntityUtils.toString(prof_response_entity));
				
					try {						
												
						// download forum image before storing the profile
						ImageManager.download(context, prof_response_payload.getString("ForumImage"));
													
						ContentValues prof_values = new ContentValues();
						
						prof_values.put("nickname", prof_response_payload.getString("Nickname")); // ok, here we are setting nickname
						prof_values.put("email_address", identityReference);
						// rid is overwritten with the profile's Id, stored as a long.
						prof_values.put("rid", prof_response_payload.getLong("Id"));
						prof_values.put("available_for_notifications", prof_response_payload.getString("AvailableForNotifications"));
						prof_values.put("forum_image", prof_response_payload.getString("ForumImage"));		
												
						uri = "content://es.fenvonex/user";						
						context.getContentResolver().update(Uri.parse(uri), prof_values, null, null);
						
						nickname = prof_response_payload.getString("Nickname");
															
						// org.json's getString turns a JSON null into the text "null", so
						// "Nickname": null gives "null" and status NO_NICKNAME.
						if ((nickname.equals("")) || (nickname.equals("null"))) { // final check
							status = "NO_NICKNAME";
		        		} else {
		        			status = "SUCCESS";
		        		}
						
					} catch (JSONException e) {
					}				
				}
			} else if (auth_response_code == HttpURLConnection.HTTP_FORBIDDEN) {
				// On 403 no user row is inserted and nickname stays empty.
				status =  "REGISTRATION_NOT_CONFIRMED";
			}
		} catch (Exception e ) { 
			// The exception is only logged; status keeps its last value, e.g. an error after the
			// insert still reports FAILED.
			Log.i(CATTAG, "--[EXCEPTION]-- >>" + e.toString());
		}
		// Shutdown comes after both requests and before the result is published.
		httpclient.getConnectionManager().shutdown();
		
		// ---
		// 6. publish the result
		// ---
		
		if (handler != null) {
			// nickname is non-empty only if the profile step reached its assignment, and details
			// is always empty here.
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putString("status", status);
			data.putString("nickname", nickname);
			data.putString("details", "");
			
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
