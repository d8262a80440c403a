/*
 * Lists the help subjects of one defendant category, given by the rid in the starting intent,
 * below a header showing the category name read from the provider. onCreate gathers the extras,
 * the stored user and the version code into fields, then binds the subjects query to the list
 * through a cursor adapter. Tapping a subject records a comScore view built from those fields plus
 * the subject name, and opens the first-help screen for that category and subject.
 */
package es.fenvonex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.utils.ComScoreConstants;
import es.fenvonex.utils.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class A_my_rights_subs extends TrackingActivity {
	
	private static String CATTAG = "A_my_rights_subs";
	private ListView a_my_rights_subs__list;
	private SimpleCursorAdapter mAdapter;
    /**
     * These defaults are kept until onCreate finds a stored user or reads the package version, so
     * a failed version lookup reaches comScore as "-1".
     */
    private boolean logged_in = false;
    private String email_address = "";
    private int version_code = -1;
    private String defendant_category = ""; 	

	protected void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_my_rights_subs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_my_rights_subs);

        Bundle b = this.getIntent().getExtras();
		// Declared final because the click listener captures it to send as category_rid; it also
		// builds both content URIs.
		final int rid = b.getInt("defendant_category_rid");
		this.defendant_category = b.getString("defendant_category");

        // Add category name header to the list
        LayoutInflater inflater = getLayoutInflater(); 
        // Inflated without a parent, since the ListView takes it as a header view; its name
        // TextView is filled after the category query below.
        View header_row = inflater.inflate(R.layout.a_my_rights_subs_header, null);
        this.a_my_rights_subs__list = (ListView) findViewById(R.id.a_my_rights_subs__list);
        // The header has to be added before setAdapter below, because older platform versions
        // reject addHeaderView once an adapter is set. It is not selectable, so only subject rows
        // can be tapped.
        this.a_my_rights_subs__list.addHeaderView(header_row, null, false);
        
        // Get user email and version
        Bundle user_bundle = LoginManager.get_user(getContentResolver());
        // A null bundle means no stored user, so logged_in stays false and no email label is sent.
        if (user_bundle != null) { 
	        logged_in = true;
	        email_address = user_bundle.getString("email_address");
        }

		try {
			version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(CATTAG, "--[EXCEPTION]-- >>" + e.toString());
		}

        Cursor cur_defendant_category = getContentResolver().query(Uri.parse("content://es.fenvonex/defendant_categories/" + rid), null, null, null, null);         
        TextView a_my_rights_subs_header__cat_name = (TextView) header_row.findViewById(R.id.a_my_rights_subs_header__cat_name);
        // Column 2 of the category row is its name; an unknown rid gives an empty cursor and the
        // fallback text instead.
        if (cur_defendant_category.moveToFirst()) {
        	a_my_rights_subs_header__cat_name.setText(cur_defendant_category.getString(2));
        }
        else {
    		a_my_rights_subs_header__cat_name.setText("Oops. Category not found in database.");
        }
        cur_defendant_category.close();

        this.a_my_rights_subs__list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
	            // getItemAtPosition goes through the header-aware adapter the ListView wraps
	            // around mAdapter, so position 1 maps to the first subject row and the cursor
	            // comes back moved to it; column 1 is the subject rid and column 2 its name.
	            Cursor c = (Cursor) a_my_rights_subs__list.getItemAtPosition(position);
	            int subject_rid = c.getInt(1);
	            String subject = c.getString(2);

	            // Log in comScore
	    		if (logged_in) {
	        		// Both branches send the same labels except "email", which is added only when
	        		// a user is logged in.
	        		Map<String, String> labels = new HashMap<String, String>();
	        		labels.put("name", ComScoreConstants.GET_HELP_VIEW);
	        		labels.put("email", email_address);
	        		labels.put("version", String.valueOf(version_code));
	        		labels.put("category", defendant_category);
	        		labels.put("subject", subject);
	        		Log.i(CATTAG, "labels=" + labels.toString());
	        		comScore.view(labels);	        		
	    		}
	            else {
	        		Map<String, String> labels = new HashMap<String, String>();
	        		labels.put("name", ComScoreConstants.GET_HELP_VIEW);
	        		labels.put("version", String.valueOf(version_code));
	        		labels.put("category", defendant_category);
	        		labels.put("subject", subject);
	        		Log.i(CATTAG, "labels=" + labels.toString());
	        		comScore.view(labels);
	            }

	            // Open first help on the subject
	            Intent i = new Intent("es.fenvonex.FIRST_HELP");
	            Bundle b = new Bundle();
	            b.putInt("category_rid", rid);
	            b.putInt("subject_rid", subject_rid);
	            i.putExtras(b);
	            startActivity(i);
    		}
        });

        // Define the content provider URI for subjects belonging to category rid
        Uri subjects_of_category_uri = Uri.parse("content://es.fenvonex/defendant_categories/" + rid + "/subjects/help");
        // The Cursor that contains all subjects belonging to category rid
        Cursor c = managedQuery(subjects_of_category_uri, null, null, null, null);
        // Lets change notifications for the subjects URI reach this cursor.
        c.setNotificationUri(getContentResolver(), subjects_of_category_uri);

        this.mAdapter = new SimpleCursorAdapter(this, R.layout.t_subject, c, new String[] {"name"}, new int[] {R.id.t_subject__name});

        SimpleCursorAdapter.ViewBinder view_binder = new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // columnIndex is the cursor index of the "name" column; text is written only when
                // it is 2, the same column the click handler reads.
                switch (columnIndex) {

	                case 2:	{
	          	        TextView tv = (TextView)view.findViewById(R.id.t_subject__name);
	          	        tv.setText(cursor.getString(columnIndex));
	            		break;
	                } 
                }
                // Returning true for every column tells the adapter the view is already bound, so
                // its default text binding never runs.
                return true;
            }    
        };

        this.mAdapter.setViewBinder(view_binder);        
        this.a_my_rights_subs__list.setAdapter(this.mAdapter);
	} 

	/**
	 * Starts the HOME action with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above an
	 * existing home activity in the task.
	 */
	public void ocuClicked(View view) {
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
