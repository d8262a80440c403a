package es.fenvonex;

import android.app.Application;

import com.comscore.analytics.comScore;
import com.google.android.gcm.GCMRegistrar;
import com.daltetra.mcmsdk.controllers.Tracker;

/**
 * Application que añade a la lógica de base el registro de comscore y registro de gcm
 */
public class mb_Complaints extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Comscore : Startup
		comScore.setAppContext(this.getApplicationContext());
		// comScore needs the application context before any view is tracked elsewhere.
		comScore.setSecure (true);

		// GCM : Register
		boolean mo2o_receive_notifications_enabled = this.getResources().getBoolean(R.bool.mo2o_receive_notifications_enabled);
		// Push registration depends on a bool resource, so a build can turn it off.
		if (mo2o_receive_notifications_enabled)
			GCMRegistrar.register(this, this.getString(R.string.gcm_push_sender));
		
		// Advertise Tracker
		boolean mo2o_advertise_tracker_enabled = this.getResources().getBoolean(R.bool.mo2o_advertise_tracker_enabled);
		// The tracker's uncaught-exception handler is installed only when enabled. A_main is the
		// activity class passed to it.
		if (mo2o_advertise_tracker_enabled)
			Tracker.getInstance(this.getApplicationContext()).getmExceptionController().setDefaultUncaughtExceptionHandler(A_main.class);
		
	}

}
