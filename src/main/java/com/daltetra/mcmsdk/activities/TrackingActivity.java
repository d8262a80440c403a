/*
 * Base activity that reports each lifecycle step of the extending activity (create, start, stop,
 * destroy) to the shared tracker's application lifecycle, always after the framework's own
 * callback has run. It also keeps the launch intent's extras from a first creation until the next
 * start. It then hands them once to the notifications handler, so a launch from a notification is
 * treated a single time per fresh instance.
 */
package com.daltetra.mcmsdk.activities;

import android.app.Activity;
import android.os.Bundle;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.handlers.NotificationsHandler;

/**
 * generic activity class for tracking activity lifecycle
 * rather extend from this class than from Android default Activity
 *
 * @file	TrackingActivity.java
 * @see	com.daltetra.mcmsdk.activities
 */
public class TrackingActivity extends Activity {

	public static final String TAG = TrackingActivity.class.getSimpleName();

	/**
	 * Extras of the intent that created this activity, until onStart hands them to the
	 * notifications handler.
	 */
	private Bundle mNotificationExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracker.getInstance(this).getmApplicationLifecycle().activityCreate(this);
		// A recreated activity (rotation) keeps its intent, so its notification was already
		// treated.
		if (savedInstanceState == null) {
			mNotificationExtras = getIntent().getExtras();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.getInstance(this).getmApplicationLifecycle().activityStart(this);
		// Treated only after activityStart: the notification request needs the start date that
		// the application start sets. Only extras carrying "gcm" (put by GCMIntentService on the
		// notification intent) are treated; the handler ignores any others.
		if (mNotificationExtras != null) {
			NotificationsHandler.treatNotification(this, mNotificationExtras);
			// Cleared so that later restarts of the same instance, such as coming back from
			// another activity or from the home screen, do not treat the same notification again.
			mNotificationExtras = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tracker.getInstance(this).getmApplicationLifecycle().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tracker.getInstance(this).getmApplicationLifecycle().activityDestroy(this);
	}
}
