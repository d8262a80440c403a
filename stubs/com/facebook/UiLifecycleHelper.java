package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper (sign-in and sharing services are not
 * rebuilt): it keeps the share dialog calls it is given.
 */
public class UiLifecycleHelper {

	private FacebookDialog.PendingCall pending_call;

	public UiLifecycleHelper(Activity activity, Object callback) {
	}

	/**
	 * Does nothing here; the SDK restores session state.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pending_call = call;
	}
}
