/*
 * Fills a spinner with the stored defendant categories sorted by name and preselects the saved
 * checkbox state and category. Confirming writes both values back and restarts the calling screen
 * by its action, so that screen is built again and reads the new values.
 */
package es.fenvonex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingActivity;

/**
 * The complaints filter: on or off, and the defendant category it keeps. Confirming stores both in
 * the "filters" preferences ("checkbox", "defendant_category_rid") and goes back to the screen of
 * the "calling_intent" action.
 */
public class A_filters extends TrackingActivity {

	private static String CATTAG = "A_filters";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_filters);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		((TextView) findViewById(R.id.title)).setText(R.string.title_a_filters);

		// The extra is required and holds an action string; the confirm button starts it.
		final String calling_intent = getIntent().getExtras().getString("calling_intent");
		final SharedPreferences preferences = getSharedPreferences("filters", Context.MODE_PRIVATE);

		final CheckBox a_filters__checkbox = (CheckBox) findViewById(R.id.a_filters__checkbox);
		a_filters__checkbox.setChecked(preferences.getBoolean("checkbox", false));

		// Categories: 1 rid, 2 name
		final Spinner a_filters__category = (Spinner) findViewById(R.id.a_filters__category);
		// managedQuery leaves the cursor to the activity's lifecycle, so it is not closed here.
		Cursor c = managedQuery(Uri.parse("content://es.fenvonex/defendant_categories"), null, null, null, "name");
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, c,
				new String[] {"name"}, new int[] {android.R.id.text1});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		a_filters__category.setAdapter(adapter);
		// An unset value reads as 0.
		int category_rid = preferences.getInt("defendant_category_rid", 0);
		// For saved rid 4 on the third row, the selection becomes position 2; with no match the
		// spinner stays on its first row.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			if (c.getInt(1) == category_rid) {
				a_filters__category.setSelection(c.getPosition());
			}
		}

		findViewById(R.id.a_filters__confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A cursor adapter's selected item is the cursor moved to that row; with no
				// categories it is null and 0 is stored.
				Cursor selected = (Cursor) a_filters__category.getSelectedItem();
				preferences.edit()
						.putBoolean("checkbox", a_filters__checkbox.isChecked())
						.putInt("defendant_category_rid", selected == null ? 0 : selected.getInt(1))
						.commit();

				// CLEAR_TOP brings the calling screen back, built again with the new filter.
				Intent i = new Intent(calling_intent);
				// CLEAR_TOP finishes the screens above the calling screen when it is in the task,
				// and finish() removes this one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
	}

	public void ocuClicked(View v) {
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
