package com.daltetra.mcmsdk.fragments;

import android.support.v4.app.ListFragment;

import com.daltetra.mcmsdk.controllers.Tracker;

/**
 * generic fragment list  class for tracking fragment lifecycle 
 * rather implement from this class that from Android default Fragment
 * 
 * @file	TrackingListFragment.java
 * @see	com.daltetra.mcmsdk.fragments
 */
public class TrackingListFragment extends ListFragment {

	@Override
	public void onStart() {
		super.onStart();

		// register the fragment in track
		Tracker genericTracker = Tracker.getInstance(getActivity());
		// Same registration as TrackingFragment. It runs on every start, after super.onStart,
		// which Android requires an override to call.
		genericTracker.getmApplicationLifecycle().fragmentStart(this);;
	}

}
