/*
 * Robolectric tests of the app itself: launching, login field checks, the content provider and an
 * offline request. `uri()` builds provider URIs, `put()` writes a row by updating or else
 * inserting, and `query()` returns a cursor already on its first row, so the provider test reads
 * columns by position as the screens do. The offline test forces the connectivity state to none
 * and runs a request synchronously, checking the Bundle its handler receives.
 */
package es.fenvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;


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
		// A launcher intent lands on A_home, and with no user stored its login button is visible.
		Activity screen = Start.land(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(screen instanceof A_home);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.a_home__login).getVisibility());
	}

	@Test
	public void login_checks_email_then_password_then_its_length() {
		A_login screen = Robolectric.buildActivity(A_login.class).setup().get();
		// Each case is email, password and the expected alert text; together they show that the
		// email is checked before the password, and that emptiness is checked before length, with
		// "ab" being too short.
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
			// Each dialog is dismissed so the next iteration reads the alert its own click raised.
			dialog.dismiss();
		}
	}

	private Cursor query(String path) {
		Cursor cursor = app.getContentResolver().query(uri(path), null, null, null, null);
		// The cursor is moved to the first row so callers read columns straight away.
		cursor.moveToFirst();
		return cursor;
	}

	private void put(String path, String... pairs) {
		ContentValues values = new ContentValues();
		// Arguments are taken in pairs, key then value; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2)
			values.put(pairs[i], pairs[i + 1]);
		// The row is updated first and inserted only when no row matched, so writing a path twice
		// replaces its row.
		if (app.getContentResolver().update(uri(path), values, null, null) == 0)
			app.getContentResolver().insert(uri(path), values);
	}

	@Test
	public void the_provider_answers_the_positions_the_screens_read_and_lists_only_what_has_help() {
		// Categories 3 and 4 are stored, but only 3 has help.
		put("defendant_categories/3", "rid", "3", "name", "Transport", "has_help", "1", "icon_url", "http://127.0.0.1:8089/images/c3.png");
		put("defendant_categories/4", "rid", "4", "name", "Banking", "has_help", "0");
		put("defendant_categories/3/subjects/5", "name", "Delivery times", "has_help", "1");
		put("defendant_categories/3/subjects/6", "name", "Lost luggage", "has_help", "0");
		Cursor categories = query("defendant_categories/help");
		// The help listing returns only rows with has_help 1.
		assertEquals(1, categories.getCount());
		// Column positions are what the screens read: 1 is rid, 2 is name and 4 is icon_url.
		assertEquals(3, categories.getInt(1));
		assertEquals("Transport", categories.getString(2));
		assertEquals("http://127.0.0.1:8089/images/c3.png", categories.getString(4));
		Cursor subjects = query("defendant_categories/3/subjects/help");
		assertEquals(1, subjects.getCount());
		assertEquals("Delivery times", subjects.getString(2));
		// For subjects, column 4 holds has_help.
		assertEquals(1, subjects.getInt(4));

		// Each text table is written twice, and the second write must replace the first.
		for (String html : new String[] { "<p>old</p>", "<p>new</p>" }) {
			put("privacy", "privacy", html);
			put("user_terms", "user_terms", html);
			put("lawyers_data", "lawyers_data", html);
		}
		// One row remains, holding the newer text.
		assertEquals(1, query("privacy").getCount());
		assertEquals("<p>new</p>", query("privacy").getString(1));
		assertEquals("<p>new</p>", query("user_terms").getString(0));
		// Each table puts its text at a different column position: 1, 0 and 2.
		assertEquals("<p>new</p>", query("lawyers_data").getString(2));
	}

	@Test
	public void a_request_without_network_answers_no_network_connection() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes `NetworkManager.is_network_available` return false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final Bundle[] reply = new Bundle[1];
		// The handler runs on the main looper and keeps the Bundle of the message it receives.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.getData();
			}
		};
		// `run()` is called directly on the test thread, so the request finishes before the looper
		// is idled.
		new POST_Authentication(app, handler, "ana@example.es", "secret").run();
		// Idling delivers the queued message to the handler.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("FAILED", reply[0].getString("status"));
		assertEquals("NO_NETWORK_CONNECTION", reply[0].getString("details"));
	}
}
