/*
 * Turns per-activity callbacks into application-level start, foreground, background and finish
 * events. Two counters drive it: activities created but not destroyed, and activities started but
 * not stopped. The first start after stop or destroy runs applicationStart, and a start after
 * background runs applicationRestart. The started count reaching zero runs applicationStop, and
 * the alive count reaching zero runs applicationDestroy. Each transition fetches the Tracker
 * singleton, starts or stops location tracking on its user data, and sends a tracking request, so
 * every create/start/stop/destroy callback must be forwarded for the counts to balance.
 */
package com.daltetra.mcmsdk.controllers;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.daltetra.mcmsdk.datamodel.AlertVersionData;
import com.daltetra.mcmsdk.io.RequestMCM;
import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;
import com.daltetra.mcmsdk.utils.Utils;

import java.util.Date;

public class ApplicationLifecycleController {

	public static final String TAG = ApplicationLifecycleController.class.getSimpleName();

    /**
     * Activities created and not yet destroyed; when this drops to zero in activityDestroy, the
     * application is treated as finished.
     */
    private int mNumActivitiesAlive;
	/**
	 * Activities started and not yet stopped; when this drops to zero in activityStop, the
	 * application is treated as backgrounded.
	 */
	private int mNumActivities;
	private Status mApplicationStatus;
    private Context mContext;
    private Tracker mTracker;
    /**
     * The most recently started activity; it hosts the version alert and is the activity closed by
     * finishApplication.
     */
    private Activity mActivityPresent;

    /**
     * Within this class, only start, stop, background, foreground and destroy are ever assigned to
     * the status.
     */
    public enum Status{start, stop, background, foreground, notifReceived, destroy, pageview, namepageview, sell, search, tap, custom};

	public Status getmApplicationStatus() {
		return mApplicationStatus;
	}

	public void setmApplicationStatus(Status appStatus) {
		this.mApplicationStatus = appStatus;
	}  	
	
    
    // CONSTRUCTORS
    
	public ApplicationLifecycleController(Context context) {
		this.mContext = context;
		mNumActivitiesAlive = 0;
		mNumActivities = 0;
		// Starting in stop makes the first activityStart take the applicationStart path.
		mApplicationStatus = Status.stop;
	}
    
    // PUBLIC METHODS
	
	public void applicationStart(){
		mTracker = Tracker.getInstance(mContext);
		// A new request sender replaces the tracker's one on each cold start, before the tracking
		// request at the end of this method uses it.
		mTracker.setmRequestTraffic(new RequestMCM(mContext));
		mTracker.getmUserData().startTrackigLocation();
		mTracker.setmStartDate(new Date());
		Log.d(TAG,"APPLICATION STARTED");
		mApplicationStatus = Status.start;
        AlertVersionData alertData = mTracker.getmApplication().getmAlertVersionData();
        if(alertData != null){
            // The alert is shown here only when the continue button is off and the update button
            // is on. activityStart sets mActivityPresent before calling this method, so the alert
            // has a host. Any exception from showing it is swallowed so the start request below is
            // still sent.
            if( ! alertData.ismActiveButtonContinue() && alertData.ismActiveButtonUpdate() ){
                try {
                    alertData.showAlert(mActivityPresent, mContext);
                } catch (Exception ex) {
                }
            }
        }
		mTracker.getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.MO2O_TRACK, null);
	}

    public void applicationRestart(){
		mTracker = Tracker.getInstance(mContext);
		mTracker.getmUserData().startTrackigLocation();
		mTracker.setmStartDate(new Date());
		Log.d(TAG,"APPLICATION FOREGROUND");
		mApplicationStatus = Status.foreground;
		 mTracker.getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.MO2O_TRACK, null);
	}

	public void applicationStop(){
		mTracker = Tracker.getInstance(mContext);
		mTracker.getmUserData().stopTrackingLocation();
		mApplicationStatus = Status.background;
		Log.d(TAG,"APPLICATION BACKGROUND");
		 mTracker.getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.MO2O_TRACK, null);
	}
		
	public void applicationDestroy(){
		mTracker = Tracker.getInstance(mContext);
		mTracker.getmUserData().stopTrackingLocation();
		mApplicationStatus = Status.destroy;
		Log.d(TAG,"APPLICATION FINISHED");
		 mTracker.getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.MO2O_TRACK, null);
	}


	public void activityCreate(Activity activity) {
		mTracker = Tracker.getInstance(mContext);
		mNumActivitiesAlive++;
		Log.i(TAG, "Activity created: " + activity.getClass().getSimpleName() + "  mNumActivities: " + mNumActivities);
	}
	
    public void activityStart(Activity activity) {
    	mActivityPresent = activity;
		mTracker = Tracker.getInstance(mContext);
		mNumActivities++;
		Log.i(TAG, "Activity started: " + activity.getClass().getSimpleName() + "  mNumActivities: " + mNumActivities);

		// Example: in a fresh process the status is stop, so applicationStart runs. After every
		// activity has stopped the status is background, so applicationRestart runs. With status
		// start or foreground, neither runs.
		if (mApplicationStatus.equals(Status.stop) || mApplicationStatus.equals(Status.destroy)) {
			applicationStart();
		}else if (mApplicationStatus.equals(Status.background)){
		 	applicationRestart();
		}
		
		if(mTracker.ismActivateMO2OEvents()){
			TrackingEventFactory.initWithPage(activity.getClass().getName(),mContext).execute();
		}
	}
    
    public void activityStop(Activity activity) {
    	mTracker = Tracker.getInstance(mContext);
    	mNumActivities--;
    	// Example: activities A and B are started (count 2). A stops, the count is 1 and nothing
    	// happens. B stops, the count is 0 and applicationStop sends the background event.
    	if (mNumActivities==0)applicationStop();
		Log.i(TAG, "Activity stopped: " + activity.getClass().getSimpleName() + "  mNumActivities: " + mNumActivities);
	}
	
	public void activityDestroy(Activity activity) {
		mTracker = Tracker.getInstance(mContext);
		mNumActivitiesAlive--;
		Log.i(TAG, "Activity destroyed: " + activity.getClass().getSimpleName() + "  mNumActivities: " + mNumActivities);
		// Destroy is reported only when the last created activity goes, independent of the started
		// count.
		if (mNumActivitiesAlive==0)applicationDestroy();
	}

	public void fragmentStart(Fragment fragment){
		mTracker = Tracker.getInstance(mContext);
		String fragmentName = Utils.getString(mContext, fragment.getClass().getName(), fragment.getClass().getSimpleName());
		if(mContext != null){
			Log.i(TAG, "Fragment started: " + fragmentName );
		}
	}

	public Activity getmActivityPresent() {
		return mActivityPresent;
	}

	public void setmActivityPresent(Activity mActivityPresent) {
		this.mActivityPresent = mActivityPresent;
	}

	/**
	 * Throws NullPointerException if mActivityPresent was never set by activityStart or the
	 * setter.
	 */
	public void finishApplication(){
		mActivityPresent.finish();
	}
}
