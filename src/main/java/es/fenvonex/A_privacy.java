/*
 * Shows the privacy text stored in the content provider, rendered as HTML, with a spinner until a
 * non-empty row arrives. onCreate starts a cursor loader on the privacy URI and, in parallel, a
 * GET_Privacy request on its own thread; the loader callbacks put column 1 of the first row into
 * the text view.
 */
package es.fenvonex;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingFragmentActivity;

import es.fenvonex.rest.AsyncRequest;
import es.fenvonex.rest.GET_Privacy;

public class A_privacy extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private static String CATTAG = "A_privacy";
	private ProgressBar a_privacy__progress;
	private TextView a_privacy__content;
	/**
	 * Loader id, used to start the loader and to choose the branch in both callbacks.
	 */
	private static final int LOADER_PRIVACY = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_privacy);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_privacy);

        // Progress spinner shown until the content is loaded
        a_privacy__progress = (ProgressBar) findViewById(R.id.a_privacy__progress);

        a_privacy__content = (TextView) findViewById(R.id.a_privacy__content);
   
        // Create the cursor loader
        String strUri = "content://es.fenvonex/privacy";
        Bundle b = new Bundle(); 
        // The URI travels in the loader args and is read back in onCreateLoader.
        b.putString("uri", strUri); 
        getSupportLoaderManager().initLoader(LOADER_PRIVACY, b, this);

		// Launch async request
		AsyncRequest async_GET_Privacy = new GET_Privacy(this.getBaseContext());
		Thread thread_GET_Privacy = new Thread(async_GET_Privacy);
		thread_GET_Privacy.start();
	} 
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	
    	String uri;
    	Loader<Cursor> result = null;
				
		// Any id other than LOADER_PRIVACY leaves result null.
		switch (id) {

	    	case LOADER_PRIVACY:
	            // Get URI from loader args
	        	uri = args.getString("uri");
	        	result = new CursorLoader(this, Uri.parse(uri), null, null, null, null);
	    	break;
		}
		
		return result;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {

    	// A null or empty cursor changes nothing, so the spinner stays visible until a row is
    	// delivered.
    	if ( (cur != null) && (cur.getCount() > 0) ) {

			switch (loader.getId()) {

				case LOADER_PRIVACY:

		    	    cur.moveToFirst();
		    	    // Column 1 holds the HTML markup, which Html.fromHtml turns into styled text.
		    	    String content = cur.getString(1);
		    	    
		            // Hide spinner
		            a_privacy__progress.setVisibility(View.GONE);
		    	    
		            a_privacy__content = (TextView) findViewById(R.id.a_privacy__content);
		            a_privacy__content.setText(Html.fromHtml(content));

			    break;
			}
		}
	}

    /**
     * Nothing to release: the text view keeps the converted text, not the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
	
	public void ocuClicked(View view) {
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
}
