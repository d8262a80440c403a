package com.daltetra.mcmsdk.fragments;

import android.support.v4.app.Fragment;

import com.daltetra.mcmsdk.controllers.Tracker;

/**
 * generic fragment class for tracking fragment lifecycle 
 * rather implement from this class that from Android default Fragment
 * 
 * @file	TrackingFragment.java
 * @see	com.daltetra.mcmsdk.fragments
 */
public class TrackingFragment extends Fragment {

	@Override
	public void onStart() {
		// Android raises an exception when an onStart override skips super, so the parent call has
		// to stay first.
		super.onStart();

		// register the fragment in track
		Tracker genericTracker = Tracker.getInstance(getActivity());
		// Runs on every start, so the lifecycle controller hears of this fragment again each time
		// it becomes visible.
		genericTracker.getmApplicationLifecycle().fragmentStart(this);
	}
}
