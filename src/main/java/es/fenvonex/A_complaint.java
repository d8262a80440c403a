/*
 * Shows one complaint and its comments from the content provider through two loaders, while one
 * worker thread asks the server for both again. onCreate reads the complaint rid and the stored
 * user, then wires the buttons; each network action runs on its own thread and reports back
 * through a Handler made on the main thread. onLoadFinished fills the fields that the summary and
 * comment buttons later read (defendant_and_subject, nb_comments) and decides which user actions
 * are visible. A successful withdrawal or deletion writes the result straight into the provider.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingFragmentActivity;

import es.fenvonex.rest.DELETE_Complaint;
import es.fenvonex.rest.DELETE_Support_complaint;
import es.fenvonex.rest.GET_Comments;
import es.fenvonex.rest.GET_Complaint;
import es.fenvonex.rest.POST_Abuse;
import es.fenvonex.utils.LoginManager;

import java.net.HttpURLConnection;
import java.text.DateFormat;

/**
 * One complaint and its comments, read from the provider while both are fetched again. Anyone can
 * open the summary and comment (after logging in); a logged-in user can also withdraw the support
 * given, report abuse, and delete the complaints they created.
 */
public class A_complaint extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static String CATTAG = "A_complaint";

	/**
	 * Loader ids, the only thing onCreateLoader, onLoadFinished and onLoaderReset use to tell the
	 * complaint cursor from the comments cursor.
	 */
	private static final int LOADER_COMPLAINT = 0;
	private static final int LOADER_COMMENTS = 1;

	private int rid;
	/**
	 * Null means nobody is logged in; this choice decides between commenting and logging in, and
	 * which action buttons are visible.
	 */
	private Bundle user_bundle;
	/**
	 * Stays empty when nobody is logged in, and is sent as is with every request.
	 */
	private String token = "";
	/**
	 * 0 when logged out, so it can only match a plaintiff_rid of 0 in the delete check.
	 */
	private int user_rid = 0;

	// from the stored complaint
	private String defendant_and_subject = "";
	/**
	 * Passed on to A_post_comment; it stays 0 until the complaint loader has returned a row.
	 */
	private int nb_comments = 0;

	/**
	 * Built with a null cursor; the comments loader hands it one through swapCursor.
	 */
	private SimpleCursorAdapter comments_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_complaint);
		// The custom title layout is set after the content view and provides the R.id.title view
		// filled below.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		((TextView) findViewById(R.id.title)).setText(R.string.title_a_complaint);

		// The "rid" extra is required; getExtras() must not be null, and a missing key reads as 0.
		rid = getIntent().getExtras().getInt("rid");
		user_bundle = LoginManager.get_user(getContentResolver());
		if (user_bundle != null) {
			token = user_bundle.getString("oauth_token");
			user_rid = user_bundle.getInt("rid");
		}

		// Flags 0 means the adapter never requeries by itself; its cursor only changes through
		// swapCursor.
		comments_adapter = new SimpleCursorAdapter(this, R.layout.t_comment, null,
				new String[] {"nickname", "description"},
				new int[] {R.id.t_comment__nickname, R.id.t_comment__description}, 0);
		((ListView) findViewById(R.id.a_complaint__comments)).setAdapter(comments_adapter);

		// Both loaders report on the main thread through onLoadFinished, in whatever order they
		// finish.
		getSupportLoaderManager().initLoader(LOADER_COMPLAINT, null, this);
		getSupportLoaderManager().initLoader(LOADER_COMMENTS, null, this);

		// Both requests run synchronously on this single thread, so the comments request starts
		// only once the complaint request has returned.
		new Thread(new Runnable() {
			public void run() {
				new GET_Complaint(getApplicationContext(), user_rid, token, rid).run();
				// GET_Comments joins complaintId with "&", so its query is given, even empty
				new GET_Comments(getApplicationContext(), token, rid, "").run();
			}
		}).start();

		// Sends the value from the last load; tapped before the complaint loader returns, it
		// carries an empty string.
		findViewById(R.id.a_complaint__summary).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(A_complaint.this, A_complaint_summary.class);
				Bundle b = new Bundle();
				b.putInt("complaint_rid", rid);
				b.putString("defendant_and_subject", defendant_and_subject);
				i.putExtras(b);
				startActivity(i);
			}
		});

		findViewById(R.id.a_complaint__comment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i;
				Bundle b = new Bundle();
				// The choice is fixed at onCreate, since user_bundle is read only once.
				if (user_bundle != null) {
					i = new Intent(A_complaint.this, A_post_comment.class);
					b.putInt("complaint_rid", rid);
					b.putInt("nb_comments", nb_comments);
				}
				else {
					// After the login, A_login comes back here with this rid
					i = new Intent(A_complaint.this, A_login.class);
					b.putString("origin", "complaint");
					b.putInt("rid", rid);
				}
				i.putExtras(b);
				startActivity(i);
			}
		});

		findViewById(R.id.a_complaint__withdraw_support).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Made inside onClick on the main thread, so handleMessage runs there and can
				// touch views and dialogs.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// On success only is_supported is set to 0 in the stored row;
						// onLoadFinished hides this button when it reads that column again.
						if (msg.getData().getString("status").equals("SUCCESS")) {
							ContentValues values = new ContentValues();
							values.put("is_supported", 0);
							getContentResolver().update(Uri.parse("content://es.fenvonex/complaints/" + rid), values, null, null);
						}
						else if (msg.getData().getString("details").equals("NO_NETWORK_CONNECTION")) {
							alert(R.string.common__oops, R.string.common__no_network_connection);
						}
						else {
							alert(R.string.common__oops, R.string.common__failed);
						}
					}
				};
				// Every tap starts a new request thread; nothing stops repeated taps.
				new Thread(new DELETE_Support_complaint(getApplicationContext(), token, handler, rid)).start();
			}
		});

		findViewById(R.id.a_complaint__report_abuse).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text field is built per dialog and read only when Report is pressed, so it
				// may be empty.
				final EditText explanation = new EditText(A_complaint.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(A_complaint.this);
				builder.setTitle(getResources().getString(R.string.a_complaint__report_abuse));
				builder.setMessage(getResources().getString(R.string.a_complaint__abuse_explanation));
				builder.setView(explanation);
				builder.setPositiveButton(getResources().getString(R.string.a_complaint__report), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								int response_code = msg.getData().getInt("response_code");
								// Only 200 and 201 count as success; any other code, including 0
								// when the key is missing, shows the failure alert.
								if (response_code == HttpURLConnection.HTTP_OK || response_code == HttpURLConnection.HTTP_CREATED) {
									alert(R.string.common__success, R.string.a_complaint__abuse_reported);
								}
								else {
									alert(R.string.common__oops, R.string.common__failed);
								}
							}
						};
						new Thread(new POST_Abuse(getApplicationContext(), token, handler, rid, explanation.getText().toString())).start();
					}
				});
				// A null listener just dismisses the dialog without a request.
				builder.setNegativeButton(getResources().getString(R.string.common__cancel), null);
				builder.create().show();
			}
		});

		findViewById(R.id.a_complaint__delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// DELETE_Complaint answers with what 1 on success, 0 otherwise
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// On success the stored row is removed before finish(), so lists that read
						// the provider no longer find this rid.
						if (msg.what == 1) {
							getContentResolver().delete(Uri.parse("content://es.fenvonex/complaints/" + rid), null, null);
							finish();
						}
						else {
							alert(R.string.common__oops, R.string.common__failed);
						}
					}
				};
				new Thread(new DELETE_Complaint(getApplicationContext(), token, handler, rid)).start();
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Both URIs derive from rid; for rid 12 the comments live under complaints/12/comments,
		// ordered by creation_time.
		String uri = "content://es.fenvonex/complaints/" + rid;
		if (id == LOADER_COMMENTS) {
			return new CursorLoader(this, Uri.parse(uri + "/comments"), null, null, null, "creation_time");
		}
		// Any id other than LOADER_COMMENTS gets the single complaint row.
		return new CursorLoader(this, Uri.parse(uri), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The comments cursor is kept by the adapter; the complaint cursor is only copied into
		// views.
		if (loader.getId() == LOADER_COMMENTS) {
			comments_adapter.swapCursor(cursor);
		}
		else if (cursor.moveToFirst()) {
			// 11 defendant name, 8 subject, 15 plaintiff nickname, 2 creation time (ms),
			// 9 description, 17 number_of_comments, 4 is_supported, 14 plaintiff_rid
			defendant_and_subject = cursor.getString(11) + " - " + cursor.getString(8);
			// With defendant "X" and subject "Y" the header above reads "X - Y".
			nb_comments = cursor.getInt(17);
			((TextView) findViewById(R.id.a_complaint__defendant_and_subject)).setText(defendant_and_subject);
			((TextView) findViewById(R.id.a_complaint__plaintiff_and_date)).setText(cursor.getString(15) + ", " + DateFormat.getDateInstance().format(cursor.getLong(2)));
			((TextView) findViewById(R.id.a_complaint__description)).setText(cursor.getString(9));

			// When the cursor is empty none of this runs, and the buttons keep the visibility the
			// layout gives them.
			boolean logged_in = user_bundle != null;
			// Withdraw shows only for a logged-in user whose stored complaint has is_supported
			// equal to 1.
			findViewById(R.id.a_complaint__withdraw_support).setVisibility(logged_in && cursor.getInt(4) == 1 ? View.VISIBLE : View.GONE);
			findViewById(R.id.a_complaint__report_abuse).setVisibility(logged_in ? View.VISIBLE : View.GONE);
			// Delete shows when plaintiff_rid equals user_rid, e.g. both 7; a logged-out user
			// never sees it, since logged_in is false.
			findViewById(R.id.a_complaint__delete).setVisibility(logged_in && cursor.getInt(14) == user_rid ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_COMMENTS) {
			// Only the comments adapter holds a cursor, so only it must let go when the loader
			// resets.
			comments_adapter.swapCursor(null);
		}
	}

	/**
	 * One-button alert shared by the action handlers; the button only cancels the dialog.
	 */
	private void alert(int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(title));
		builder.setMessage(getResources().getString(message));
		builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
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
