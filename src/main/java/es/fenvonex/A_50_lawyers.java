/*
 * Lawyers screen for one complaint: it shows the complaint's defendant and subject from the
 * intent. It then starts a cursor loader on the app provider's lawyers_data URI and, in parallel,
 * runs GET_Lawyers_data on a new thread. Each cursor the loader delivers rebuilds the carousel
 * from the "CarouselImages" array of the JSON text in column 2. Only images that ImageManager
 * already holds on disk are shown. The button handler ocuClicked returns to the home screen.
 */
package es.fenvonex;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingFragmentActivity;

import es.fenvonex.rest.GET_Lawyers_data;
import es.fenvonex.utils.ImageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lawyers page of a complaint: its defendant and subject, and the carousel images of the
 * lawyers document, read from the provider while the document is fetched again.
 */
public class A_50_lawyers extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static String CATTAG = "A_50_lawyers";

	private static final int LOADER_LAWYERS_DATA = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_50_lawyers);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		((TextView) findViewById(R.id.title)).setText(R.string.title_a_50_lawyers);

		((TextView) findViewById(R.id.a_50_lawyers__defendant_and_subject)).setText(getIntent().getExtras().getString("defendant_and_subject"));

		// The loader is started before the download thread, so rows already stored can be shown
		// while the document is being fetched.
		getSupportLoaderManager().initLoader(LOADER_LAWYERS_DATA, null, this);
		new Thread(new GET_Lawyers_data(getApplicationContext())).start();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, Uri.parse("content://es.fenvonex/lawyers_data"), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty cursor returns early and leaves the carousel as it was.
		if (!cursor.moveToFirst()) {
			return;
		}
		LinearLayout a_50_lawyers__carousel = (LinearLayout) findViewById(R.id.a_50_lawyers__carousel);
		// Cleared first so that a second delivery of the cursor replaces the images instead of
		// appending them again.
		a_50_lawyers__carousel.removeAllViews();
		try {
			// 2 the JSON document
			JSONArray images = new JSONObject(cursor.getString(2)).getJSONArray("CarouselImages");
			for (int i = 0; i < images.length(); i++) {
				// cached under the https URL that GET_Lawyers_data downloads
				String image_url = images.getJSONObject(i).getString("ImageUrl").replace("http://", "https://");
				// An image not yet on disk is skipped, not waited for; it appears only if the
				// cursor is delivered again after the file is saved.
				if (ImageManager.fileExists(this, image_url)) {
					ImageView image = new ImageView(this);
					image.setImageBitmap(BitmapFactory.decodeFile(ImageManager.getPath(this, image_url)));
					a_50_lawyers__carousel.addView(image);
				}
			}
		} catch (JSONException e) {
			// A malformed document or missing key ends the loop; images added before the error
			// stay in the carousel.
			Log.i(CATTAG, "--[onLoadFinished]-- [EXCEPTION] >> " + e.toString());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	public void ocuClicked(View v) {
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing home instance in the
		// task instead of stacking a new one on top.
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
