package es.fenvonex;

import static es.fenvonex.Start.idle_until;
import static es.fenvonex.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.text.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import es.fenvonex.shadows.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import es.fenvonex.rest.POST_Authentication;

@RunWith(AppTestRunner.class)
public class AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static Uri uri(String path) {
		return Uri.parse("content://es.fenvonex/" + path);
	}

	@Test
	public void the_start_lands_on_the_home_screen() throws Exception {
		Activity screen = Start.land(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(screen instanceof A_home);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.a_home__login).getVisibility());
	}

	@Test
	public void login_checks_email_then_password_then_its_length() {
		A_login screen = Robolectric.buildActivity(A_login.class).setup().get();
		String[][] cases = {
			{ "", "secret", app.getString(R.string.a_login__email_address_field_empty) },
			{ "ana@example.es", "", app.getString(R.string.a_login__password_field_is_empty) },
			{ "ana@example.es", "ab", app.getString(R.string.a_login__password_is_too_short) },
		};
		for (String[] c : cases) {
			((EditText) screen.findViewById(R.id.a_login__email)).setText(c[0]);
			((EditText) screen.findViewById(R.id.a_login__password)).setText(c[1]);
			screen.findViewById(R.id.a_login__login).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(c[2], shadowOf(dialog).getMessage().toString());
			dialog.dismiss();
		}
	}

	@Test
	public void the_complaint_summary_reads_its_columns_from_the_provider() throws Exception {
		ContentValues complaint = new ContentValues();
		complaint.put("rid", 42);
		complaint.put("creation_time", 1700000000000L);
		complaint.put("subject_rid", 5);
		complaint.put("subject", "Late delivery");
		complaint.put("description", "The parcel came a month late.");
		complaint.put("defendant_name", "Parcels Ltd");
		complaint.put("defendant_category_rid", 3);
		complaint.put("location", "Madrid");
		complaint.put("plaintiff_nickname", "ana1234");
		complaint.put("plaintiff_forum_image", "null");
		app.getContentResolver().insert(uri("complaints"), complaint);
		ContentValues subject = new ContentValues();
		subject.put("rid", 5);
		subject.put("name", "Delivery times");
		subject.put("defendant_category_rid", 3);
		subject.put("has_help", 1);
		app.getContentResolver().insert(uri("defendant_categories/3/subjects/5"), subject);

		Intent intent = new Intent(app, A_complaint_summary.class).putExtra("complaint_rid", 42)
				.putExtra("defendant_and_subject", "Parcels Ltd - Delivery times");
		A_complaint_summary screen = Robolectric.buildActivity(A_complaint_summary.class, intent).setup().get();
		idle_until(() -> text(screen, R.id.a_complaint_summary__description).length() > 0);
		assertEquals("The parcel came a month late.", text(screen, R.id.a_complaint_summary__description));
		assertEquals("Delivery times", text(screen, R.id.a_complaint_summary__subject));
		assertEquals("ana1234", text(screen, R.id.a_complaint_summary__plaintiff));
		assertEquals(DateFormat.getDateInstance().format(1700000000000L) + " (Madrid)", text(screen, R.id.a_complaint_summary__date));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.a_complaint_summary__my_rights).getVisibility());
	}

	@Test
	public void a_request_without_network_answers_no_network_connection() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final Bundle[] reply = new Bundle[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.getData();
			}
		};
		new POST_Authentication(app, handler, "ana@example.es", "secret").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("FAILED", reply[0].getString("status"));
		assertEquals("NO_NETWORK_CONNECTION", reply[0].getString("details"));
	}
}
