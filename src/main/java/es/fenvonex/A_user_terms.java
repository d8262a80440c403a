/*
 * Shows the user terms as HTML read from a content provider through a CursorLoader, and at the
 * same time starts a background GET_User_terms request. The loader is registered with the URI in
 * its args bundle. onCreateLoader builds the CursorLoader from that URI, and onLoadFinished hides
 * the progress bar and renders the first column of the first row.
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
import es.fenvonex.rest.GET_User_terms;

public class A_user_terms extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static String CATTAG = "A_user_terms";

    private static final int LOADER_USER_TERMS = 0;

	private ProgressBar a_user_terms__progress;
	private TextView a_user_terms__content;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_user_terms);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_a_user_terms);

		a_user_terms__progress = (ProgressBar) findViewById(R.id.a_user_terms__progress);
		a_user_terms__content = (TextView) findViewById(R.id.a_user_terms__content);

		// Prepare the loader. Either re-connect with an existing one, or start a new one.
        String uri = "content://es.fenvonex/user_terms";
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri);
        // When a loader with this id survives a configuration change, initLoader reuses it, so the
        // args bundle is read only when the loader is first created.
        getSupportLoaderManager().initLoader(LOADER_USER_TERMS, bundle, this);

		// User_terms
		AsyncRequest async_GET_User_terms = new GET_User_terms(getBaseContext());
		// Nothing here waits for this thread; the screen shows whatever the loader delivers.
		Thread thread_GET_User_terms = new Thread(async_GET_User_terms);
		thread_GET_User_terms.start();
    }

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		String uri = bundle.getString("uri");
		Loader<Cursor> cl = null;
		// For any other id, cl stays null.
		switch (id) {
			case LOADER_USER_TERMS:
				cl = new CursorLoader(this, Uri.parse(uri), null, null, null, null);
				break;
		}
		return(cl);
    }

	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or empty cursor changes nothing, so the progress bar stays visible until a load
		// returns at least one row.
		if (cursor != null)
			if (cursor.getCount() > 0)
				switch (loader.getId()) {
					case LOADER_USER_TERMS:
		    			cursor.moveToFirst();
		    			String all_together = cursor.getString(0);
		    			a_user_terms__progress.setVisibility(View.GONE);
		    			a_user_terms__content = (TextView) findViewById(R.id.a_user_terms__content);
		    			a_user_terms__content.setText(Html.fromHtml(all_together));
						break;
				}
    }

	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

	/**
	 * Uses the same home navigation as the signup screen.
	 */
	public void ocuClicked(View v) {
		Intent intent = new Intent("es.fenvonex.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
