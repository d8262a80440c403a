/*
 * Shows one web page full-screen in a WebView built in code, with no layout resource, loading the
 * address read from the launching intent.
 */
package com.daltetra.mcmsdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltetra.mcmsdk.utils.Log;

/**
 * Shows the web page of a notification. The URL comes in the extra "WEB".
 */
public class WebActivity extends Activity {

	public static final String TAG = WebActivity.class.getSimpleName();
	private static final String EXTRA_URL = "WEB";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		// Links followed from the page open in this view, not in the browser.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);

		// getStringExtra gives null when the intent lacks the "WEB" extra, and that null is logged
		// and passed on as it is.
		String url = getIntent().getStringExtra(EXTRA_URL);
		Log.d(TAG, "URL: " + url);
		mWebView.loadUrl(url);
	}
}
