/*
 * Screen for one action proposal, chosen by the "rid" extra. The user from LoginManager, if any,
 * supplies the token and user rid. These decide whether the login view or the withdraw button can
 * show, and they are sent with GET_Action_proposals on a background thread while a cursor loader
 * reads the proposal's row. Withdrawing runs DELETE_Support_action_proposal on another thread; on
 * success its handler writes the reduced support back to the row, otherwise it shows an error
 * dialog. number_of_supports is the state that onLoadFinished sets and the handler reads.
 */
package es.fenvonex;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingFragmentActivity;

import es.fenvonex.rest.DELETE_Support_action_proposal;
import es.fenvonex.rest.GET_Action_proposals;
import es.fenvonex.utils.LoginManager;

/**
 * One action proposal, read from the provider while the proposals (and this user's support) are
 * fetched again. A supporting user can withdraw the support; nobody logged in is offered the login.
 */
public class A_action_proposal extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static String CATTAG = "A_action_proposal";

	private static final int LOADER_ACTION_PROPOSAL = 0;

	/**
	 * Proposal id used in the loader URI, the login extras and the delete request.
	 */
	private int rid;
	/**
	 * Stays "" with logged_in false when LoginManager returns no user; both are sent as they are
	 * to the requests.
	 */
	private String token = "";
	private boolean logged_in = false;
	/**
	 * Count from the last cursor delivered; the withdraw handler derives the new count from it.
	 */
	private int number_of_supports;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_action_proposal);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		((TextView) findViewById(R.id.title)).setText(R.string.title_a_action_proposal);

		// getInt gives 0 when the "rid" extra is missing, and that 0 is then used in the provider
		// URI.
		rid = getIntent().getExtras().getInt("rid");
		// Sent as 0 to GET_Action_proposals when nobody is logged in.
		int user_rid = 0;
		Bundle user_bundle = LoginManager.get_user(getContentResolver());
		if (user_bundle != null) {
			logged_in = true;
			token = user_bundle.getString("oauth_token");
			user_rid = user_bundle.getInt("rid");
		}

		// The loader is started before the fetch thread so that a stored row can be shown while
		// the proposals are being fetched.
		getSupportLoaderManager().initLoader(LOADER_ACTION_PROPOSAL, null, this);
		new Thread(new GET_Action_proposals(getApplicationContext(), null, user_rid, token, null)).start();

		View a_action_proposal__login = findViewById(R.id.a_action_proposal__login);
		// Shown only to a user who is not logged in, since a logged-in user needs no login.
		a_action_proposal__login.setVisibility(logged_in ? View.GONE : View.VISIBLE);
		a_action_proposal__login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After the login, A_login comes back here with this rid
				Intent i = new Intent(A_action_proposal.this, A_login.class);
				Bundle b = new Bundle();
				b.putString("origin", "action_proposal");
				b.putInt("rid", rid);
				i.putExtras(b);
				startActivity(i);
			}
		});

		findViewById(R.id.a_action_proposal__withdraw_support).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Created inside the click on the main thread, so handleMessage runs there and may
				// touch views and show dialogs.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The request must always put a "status" string in the message data; any
						// value but "SUCCESS" counts as failure.
						if (msg.getData().getString("status").equals("SUCCESS")) {
							ContentValues values = new ContentValues();
							values.put("is_supported", 0);
							// Derived from the count last shown rather than read again: a shown
							// count of 12 writes 11.
							values.put("number_of_supports", number_of_supports - 1);
							// Only the local row changes here; if the loader delivers it again,
							// is_supported 0 hides the withdraw button.
							getContentResolver().update(Uri.parse("content://es.fenvonex/action_proposals/" + rid), values, null, null);
						}
						else {
							// On failure the request must put a "details" string:
							// "NO_NETWORK_CONNECTION" picks the no-network text, any other value
							// the generic failure text.
							int message = msg.getData().getString("details").equals("NO_NETWORK_CONNECTION")
									? R.string.common__no_network_connection : R.string.common__failed;
							AlertDialog.Builder builder = new AlertDialog.Builder(A_action_proposal.this);
							builder.setTitle(getResources().getString(R.string.common__oops));
							builder.setMessage(getResources().getString(message));
							builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Closing the dialog retries nothing; the user can press
									// withdraw again.
									dialog.cancel();
								}
							});
							builder.create().show();
						}
					}
				};
				new Thread(new DELETE_Support_action_proposal(getApplicationContext(), token, handler, rid)).start();
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// One proposal row, addressed by appending rid to the action_proposals URI.
		return new CursorLoader(this, Uri.parse("content://es.fenvonex/action_proposals/" + rid), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// 3 title, 4 content, 5 number_of_supports, 9 is_supported
		if (cursor.moveToFirst()) {
			((TextView) findViewById(R.id.a_action_proposal__title)).setText(cursor.getString(3));
			((TextView) findViewById(R.id.a_action_proposal__content)).setText(cursor.getString(4));
			// Saved for the withdraw handler, which computes the new count from this value.
			number_of_supports = cursor.getInt(5);
			((TextView) findViewById(R.id.a_action_proposal__supporters)).setText(getResources().getString(R.string.a_action_proposal__supporters, number_of_supports));
			// Shown only when a user is logged in and the row's is_supported column equals 1; any
			// other value hides the button.
			findViewById(R.id.a_action_proposal__withdraw_support).setVisibility(logged_in && cursor.getInt(9) == 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	public void ocuClicked(View v) {
		// Same home navigation as the other screens: clears the activities above the home screen
		// instead of adding one.
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
