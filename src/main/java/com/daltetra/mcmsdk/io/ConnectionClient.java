/*
 * Sends the SDK's HTTP POST requests with the Apache HTTP client. getInputStreamFromURLByPost
 * builds the request, setting the headers first and then a form-encoded body in
 * Constants.ENCODING, and runs it on a client from getNewHttpClient. A new client is created for
 * every call, so no connection or cookie state carries over between requests. The response goes
 * back unread to the caller, who reads its entity.
 */
package com.daltetra.mcmsdk.io;

import android.content.Context;

import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP clients and the POST requests of the SDK.
 *
 * @file	ConnectionClient.java
 * @see	com.daltetra.mcmsdk.io
 */
public class ConnectionClient {

	public static final String TAG = ConnectionClient.class.getSimpleName();

	/**
	 * @param context	application context
	 * @return a new client whose connections time out after Constants.TIMEOUT_CONNECT_MO2O ms
	 */
	public HttpClient getNewHttpClient(Context context) {
		HttpParams httpParams = new BasicHttpParams();
		// Only the connection phase is bounded here; no socket timeout is set in these params, so
		// waiting for the response body is not limited by this value.
		HttpConnectionParams.setConnectionTimeout(httpParams, Constants.TIMEOUT_CONNECT_MO2O);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Posts to the URL and returns the server response.
	 *
	 * @param context	application context
	 * @param url		URL to post to
	 * @param params	form parameters of the body, or null for an empty body
	 * @param headers	request headers, or null for none
	 * @return the response, whose entity holds the body
	 */
	public HttpResponse getInputStreamFromURLByPost(Context context, String url, List<NameValuePair> params, Map<String, String> headers) throws IOException {
		HttpPost post = new HttpPost(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// setHeader replaces an earlier header of the same name, so exactly one value per
				// name reaches the server.
				post.setHeader(header.getKey(), header.getValue());
			}
		}
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params, Constants.ENCODING));
		}
		Log.d(TAG, "POST " + url);
		// Nothing is caught here: a failed or timed-out connection reaches the caller as
		// IOException.
		return getNewHttpClient(context).execute(post);
	}
}
