/*
 * Reads, clears and reports on the logged-in user, who is stored in the app's content provider
 * under one URI. `get_user()` reads the first row into a Bundle and `clear_user()` removes every
 * row, so these two calls share the provider data as their only state.
 * `handle_registration_not_confirmed()` only shows an alert and touches nothing stored. Callers
 * learn whether somebody is logged in from `get_user()` returning null.
 */
package es.fenvonex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import es.fenvonex.R;

/**
 * The logged-in user is the single row of the provider's user table.
 */
public class LoginManager {

	private static String CATTAG = "LoginManager";

	private static String USER_URI = "content://es.fenvonex/user";

	/**
	 * Returns email_address, oauth_token and rid of the stored user, or null when nobody is
	 * logged in.
	 */
	public static Bundle get_user(ContentResolver content_resolver) {

		Bundle user_bundle = null;
		// A null projection asks for all columns, which the three `getColumnIndex` lookups below
		// rely on.
		Cursor cursor = content_resolver.query(Uri.parse(USER_URI), null, null, null, null);
		// `ContentResolver.query` may return null, which is treated the same as no user.
		if (cursor != null) {
			// An empty table leaves the result null; when there are several rows, only the first
			// is read.
			if (cursor.moveToFirst()) {
				user_bundle = new Bundle();
				user_bundle.putString("email_address", cursor.getString(cursor.getColumnIndex("email_address")));
				user_bundle.putString("oauth_token", cursor.getString(cursor.getColumnIndex("oauth_token")));
				user_bundle.putInt("rid", cursor.getInt(cursor.getColumnIndex("rid")));
			}
			// Closed whether or not a row was found, so the cursor never outlives the call.
			cursor.close();
		}
		return user_bundle;
	}

	public static void clear_user(ContentResolver content_resolver) {

		// A null selection deletes every row of the user table; the logged count is the number
		// removed.
		int count = content_resolver.delete(Uri.parse(USER_URI), null, null);
		Log.i(CATTAG, "clear_user: " + count);
	}

	/**
	 * Tells the user that the registration of this email is not confirmed yet.
	 */
	public static void handle_registration_not_confirmed(Activity activity, String email) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.login_manager__registration_not_confirmed_title));
		// The email fills the format argument of the message string resource.
		builder.setMessage(activity.getResources().getString(R.string.login_manager__registration_not_confirmed_message, email));
		builder.setPositiveButton(activity.getResources().getString(R.string.login_manager__ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The button only closes the dialog; it starts no further action.
				dialog.cancel();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
}
