/*
 * Static factory that creates a page-view event tagged with the lifecycle controller's pageview
 * status and stores the given activity name in it; running the event is left to the caller.
 */
package com.daltetra.mcmsdk.controllers;

import android.content.Context;

import com.daltetra.mcmsdk.datamodel.eventtracking.TrackingEvent;
import com.daltetra.mcmsdk.datamodel.eventtracking.TrackingEventPage;

/**
 * Builds tracking events ready to execute.
 */
public class TrackingEventFactory {

	public static final String TAG = TrackingEventFactory.class.getSimpleName();

	/**
	 * @param activityName	name sent as the page name
	 * @param context		application context
	 * @return the page view event for that activity
	 */
	public static TrackingEvent initWithPage(String activityName, Context context) {
		TrackingEventPage pageEvent = new TrackingEventPage(ApplicationLifecycleController.Status.pageview, context);
		// The name is stored as given, with no check, so a null name stays null in the event.
		pageEvent.setmActivity(activityName);
		return pageEvent;
	}
}
