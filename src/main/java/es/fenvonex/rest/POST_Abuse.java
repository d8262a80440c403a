/*
 * Posts an abuse report to the ws_url base plus the Abuse path with a bearer token. The JSON body
 * holds the complaint id and an explanation. The HTTP status code and response body go back to the
 * caller's Handler in a Bundle. The connection manager is shut down after the try block whichever
 * way it ends.
 */
package es.fenvonex.rest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import es.fenvonex.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class POST_Abuse extends AsyncRequest {

	private static String CATTAG = "POST_Abuse";
	
	private static String END_POINT = "/api/Abuse";
	private String url;

	private Context context;
	private String	token;
	private Handler handler;
	private int	complaint_rid;
	private String	explanation;
	
	/**
	 * complaint_rid is sent as ComplaintId and explanation as Explanation; handler receives the
	 * outcome.
	 */
	public POST_Abuse(Context context,String token, Handler handler, int complaint_rid, String explanation) {
		this.context = context;
		this.token = token;
		this.handler = handler;
		this.complaint_rid = complaint_rid;
		this.explanation= explanation;
	}
	
	@Override
	public String toString() {
		return ("context=" + context.toString() + ", token=" + token + ", complaint_rid=" + complaint_rid+ ", explanation=" + explanation);
	}
	
	@Override
	public void run()  {
		
		String base_url = context.getResources().getString(R.string.ws_url);
		url = base_url + END_POINT;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		JSONObject requestPayload = new JSONObject();
		
		httppost.addHeader("Authorization", "Bearer " + this.token); 
			
		try {
		
			requestPayload.put("ComplaintId", complaint_rid);
			requestPayload.put("Explanation", explanation);
	
			// The explicit UTF-8 charset encodes non-ASCII explanations as UTF-8 instead of the
			// StringEntity default ISO-8859-1.
			StringEntity requestEntity = new StringEntity(requestPayload.toString(), "UTF-8");
			// The JSON content type is set on the entity itself, which HttpClient sends as the
			// request's Content-Type header.
			requestEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
			
			httppost.setEntity(requestEntity);
						
			HttpResponse response = httpclient.execute(httppost);
			
			
			// get the response body 
			String response_body = EntityUtils.toString(response.getEntity());
			
			// and the status code 
			int response_code = response.getStatusLine().getStatusCode();
			
			// publish the result
			Message msg = new Message();
			Bundle data = new Bundle();
			
			// Every status is forwarded, error codes included, so the caller must check
			// response_code, e.g. 201 against 400.
			data.putInt("response_code", response_code);
			data.putString("response_body", response_body);
			msg.setData(data);
			// The handler is messaged when the request completes; a network failure answers with
			// no response code (0), and a null handler ends in the catch with no reply.
			handler.sendMessage(msg);
						
		} catch (Exception e ) { 
			// Only this path checks for a null handler.
			if (handler != null) handler.sendEmptyMessage(0);
		}
		httpclient.getConnectionManager().shutdown();
	}
}
