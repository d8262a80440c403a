/*
 * Final demo page fragment whose button logs a comScore use-app view and then opens the home
 * screen. The constructor that takes an activity fills the login and version fields once, from
 * LoginManager and the package manager. The click listener builds its labels from those fields,
 * adding the email label only when a user bundle was found.
 */
package es.fenvonex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.comscore.analytics.comScore;

import es.fenvonex.utils.ComScoreConstants;
import es.fenvonex.utils.LoginManager;

import java.util.HashMap;

public class F_demo_5 extends Fragment {

	private static String CATTAG = "F_demo_5";
	
	/**
	 * Empty until a user bundle is found, and sent as a label only when logged_in is true.
	 */
	private String email_address = "";
	
	/**
	 * Stays -1 when the package lookup fails or when the no-argument constructor was used.
	 */
	private int version_code = -1;
	
	private boolean logged_in = false;

	/**
	 * The constructor Android calls when it restores the page with its activity; the page then
	 * reports no login and version -1.
	 */
	public F_demo_5() {
	}

	/**
	 * State is read at construction, so a later login or logout does not change what this page
	 * reports.
	 */
	public F_demo_5(Activity activity) {
		Bundle user_bundle = LoginManager.get_user(activity.getContentResolver());
		if (user_bundle != null) {
    		email_address = user_bundle.getString("email_address");
    		logged_in = true;
		}
		try {
			version_code = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(CATTAG, "--[EXCEPTION]-- >>" + e.toString());
		}
	}
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_demo_5, container, false);

        final Button f_demo_5__use_app_button = (Button) v.findViewById(R.id.f_demo_5__use_app_button);
        f_demo_5__use_app_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches log the same view name and version; only the email label differs.
				if (logged_in) {
		    		// Comscore : VIEW
		    		HashMap<String, String> labels_view = new HashMap<String, String>();
		    		labels_view.put("name", ComScoreConstants.USE_APP);
					labels_view.put("email", email_address);
					labels_view.put("version", String.valueOf(version_code));
		    		comScore.view(labels_view);
				} else {
		    		// Comscore : VIEW
		    		HashMap<String, String> labels_view = new HashMap<String, String>();
		    		labels_view.put("name", ComScoreConstants.USE_APP);
					labels_view.put("version", String.valueOf(version_code));
		    		comScore.view(labels_view);					
				}
	    		startActivity(new Intent("es.fenvonex.HOME"));
			}
		});

		return v;
    }

}
