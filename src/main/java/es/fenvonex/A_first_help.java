/*
 * Reads one subject row, chosen by the category_rid and subject_rid extras, from the content
 * provider and shows its name and its help text parsed as HTML. When no row is found, the views
 * keep what the layout gives them.
 */
package es.fenvonex;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingActivity;

/**
 * First help on a subject: its name and help text (HTML), as stored from the server.
 */
public class A_first_help extends TrackingActivity {

	private static String CATTAG = "A_first_help";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_first_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		((TextView) findViewById(R.id.title)).setText(R.string.title_a_first_help);

		Bundle b = getIntent().getExtras();
		// For category 2 and subject 5 the path is defendant_categories/2/subjects/5; a missing
		// extra reads as 0.
		String uri = "content://es.fenvonex/defendant_categories/" + b.getInt("category_rid") + "/subjects/" + b.getInt("subject_rid");
		Cursor c = getContentResolver().query(Uri.parse(uri), null, null, null, null);
		// Subjects: 2 name, 5 help_text (HTML)
		if (c.moveToFirst()) {
			((TextView) findViewById(R.id.a_first_help__subject)).setText(c.getString(2));
			((TextView) findViewById(R.id.a_first_help__help_text)).setText(Html.fromHtml(c.getString(5)));
		}
		// Closed here because this cursor is not managed by the activity.
		c.close();
	}

	/**
	 * Opens the HOME action; CLEAR_TOP finishes the activities above the home screen when it is
	 * already in the task.
	 */
	public void ocuClicked(View v) {
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
