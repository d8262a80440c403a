/*
 * Shows one complaint whose id arrives in the intent extras. A CursorLoader reads the complaint
 * row from the content provider, and a GET_Complaint request starts at the same time on its own
 * thread. onLoadFinished fills the views by fixed column index and looks up the subject name in a
 * second URI. It shows the My rights button when that subject row's flag column equals 1. The
 * fields set there (defendant name, subject, description and the two ids) are read later by the My
 * rights and Facebook share listeners. The share button is made visible only when a logged-in user
 * is found.
 */
package es.fenvonex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.daltetra.mcmsdk.activities.TrackingFragmentActivity;

import es.fenvonex.rest.AsyncRequest;
import es.fenvonex.rest.GET_Complaint;
import es.fenvonex.utils.ImageManager;
import es.fenvonex.utils.LoginManager;

import java.text.DateFormat;
import java.util.Collection;

public class A_complaint_summary extends TrackingFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Tag used for this activity's log lines.
	 */
	private static String CATTAG = "A_complaint_summary";

	// UI elements

	private TextView a_complaint_summary__defendant;
	private TextView a_complaint_summary__subject;
	private ImageView a_complaint_summary__plaintiff_image;
	private TextView a_complaint_summary__plaintiff;
	private TextView a_complaint_summary__date;
	private TextView a_complaint_summary__description;
	private Button a_complaint_summary__my_rights;
	private Button a_complaint_summary__50_lawyers;
	private Button a_complaint_summary__facebook;

	// loader keys
	private static final int LOADER_COMPLAINT = 0;

	// temporary
	private String defendant_name;
	/**
	 * Set in onLoadFinished and read by the share listener when it builds the post text.
	 */
	private String subject;
	private String description = "";

	// for rights page
	private int defendant_category_rid = 0;
	private int subject_rid = 0;

	// user info
	private int user_rid = 0;
	private String token = "";
	
	// Facebook share
	private UiLifecycleHelper uiHelper;

	///////////////////////////////////////////////////////////////////
	// Activity LifeCycle ///////////////////////////////////////////
	///////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The helper is created with no session callback, and onCreate is forwarded to it.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_complaint_summary);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		((TextView) findViewById(R.id.title)).setText(R.string.title_a_complaint_summary);

		// get UI elements
		a_complaint_summary__defendant = (TextView) findViewById(R.id.a_complaint_summary__defendant);
		a_complaint_summary__subject = (TextView) findViewById(R.id.a_complaint_summary__subject);
		a_complaint_summary__plaintiff_image = (ImageView) findViewById(R.id.a_complaint_summary__plaintiff_image);
		a_complaint_summary__plaintiff = (TextView) findViewById(R.id.a_complaint_summary__plaintiff);
		a_complaint_summary__date = (TextView) findViewById(R.id.a_complaint_summary__date);
		a_complaint_summary__description = (TextView) findViewById(R.id.a_complaint_summary__description);
		a_complaint_summary__my_rights = (Button) findViewById(R.id.a_complaint_summary__my_rights);
		a_complaint_summary__50_lawyers = (Button) findViewById(R.id.a_complaint_summary__50_lawyers);
		a_complaint_summary__facebook = (Button) findViewById(R.id.a_complaint_summary__facebook);

		// complaint data from bundle

		Intent i = getIntent();
		Bundle b = i.getExtras();
		// Expects extras to be present. A missing "complaint_rid" reads as 0.
		final int complaint_rid = b.getInt("complaint_rid");
		final String defendant_and_subject = b.getString("defendant_and_subject");
		Log.i(CATTAG , "defendant_and_subject=" + defendant_and_subject);
		
		// user data from bundle
		Bundle user_bundle = LoginManager.get_user(this.getContentResolver());
		// A null bundle means no logged-in user. The Facebook button then keeps the visibility set
		// in the layout.
		if (user_bundle != null) {
			
			token = user_bundle.getString("oauth_token");
			user_rid = user_bundle.getInt("rid");
			
			a_complaint_summary__facebook.setVisibility(View.VISIBLE);
			
		}

		// get complaint from db
		String uri_complaint = "content://es.fenvonex/" + "complaints/" + complaint_rid;
		Bundle args_complaint = new Bundle();
		args_complaint.putString("uri", uri_complaint);
		// initLoader reuses a loader that already has this id, and calls onLoadFinished once data
		// is available.
		getSupportLoaderManager().initLoader(LOADER_COMPLAINT, args_complaint, this);

		// launch complaint request
		AsyncRequest async_GET_Complaint = new GET_Complaint(getBaseContext(), user_rid, token, complaint_rid);
		// The request runs on a plain thread that this activity never joins, independently of the
		// loader above.
		Thread thread_GET_Complaint = new Thread(async_GET_Complaint);
		thread_GET_Complaint.start();

		// buttons: 50 lawyers
		a_complaint_summary__50_lawyers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Passes on the same complaint id and heading text this screen received.
				Intent intent_direct = new Intent("es.fenvonex.50_LAWYERS");
				Bundle b = new Bundle();
				b.putInt("complaint_rid", complaint_rid);
				b.putString("defendant_and_subject", defendant_and_subject);
				intent_direct.putExtras(b);

				startActivity(intent_direct);

			}
		});

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String uri = args.getString("uri");

		CursorLoader cursor_loader = null;
		// Only LOADER_COMPLAINT builds a loader. Any other id returns null.
		switch (id) {
		case LOADER_COMPLAINT:
			// A null projection returns every column, which is why onLoadFinished reads values by
			// fixed index.
			cursor_loader = new CursorLoader(
					this,
					Uri.parse(uri), 
					null, 
					null, 
					null,
					null
					);
			break;

		default:
		}
		return cursor_loader;  
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// With no row, no fields are filled, but the share listener below is still attached.
		if (cursor == null || cursor.getCount() <= 0) {
			// nothing to show
		}
		else {
			switch (loader.getId()) {
			case LOADER_COMPLAINT:
				if (cursor.moveToFirst()) {
					
					// plaintiff_image

					if (!cursor.getString(16).equals("null")) {

						

						if (ImageManager.fileExists(this, cursor.getString(16))) {
							Bitmap b = BitmapFactory.decodeFile(ImageManager.getPath(this, cursor.getString(16)));
							a_complaint_summary__plaintiff_image.setImageBitmap(b);
						}
					}
					else {
						a_complaint_summary__plaintiff_image.setImageResource(R.drawable.default_avatar);
					}
					
					// defendant

					defendant_name = cursor.getString(11);
					a_complaint_summary__defendant.setText(defendant_name);
					
					// defendant_category_rid

					int defendant_category_rid = cursor.getInt(12);
					
					// subject_rid

					int subject_rid = cursor.getInt(7);
					
					// store as class variables, for later use
					this.defendant_category_rid = defendant_category_rid;
					this.subject_rid = subject_rid;

					// subject

					subject = "";
					// For example, category 3 and subject 5 query
					// ".../defendant_categories/3/subjects/5". Without a matching row, the subject
					// falls back to column 8 of the complaint. Both branches close the cursor.
					Cursor cur_subject = getContentResolver().query(Uri.parse("content://es.fenvonex/" + "defendant_categories/" + defendant_category_rid + "/subjects/" + subject_rid), null, null, null, null);
					if (cur_subject.moveToFirst()) {
						subject = cur_subject.getString(2);
						cur_subject.close();
					}
					else {
						subject = cursor.getString(8);
						cur_subject.close();
					}

					a_complaint_summary__subject.setText(subject);

					// plaintiff
					a_complaint_summary__plaintiff.setText(cursor.getString(15));

					// date, with location appended when present

					//Ñapa
					String location = "";
					// A non-empty column 13, say "X", is appended as " (X)" after the date.
					if (!cursor.getString(13).equals("")) {
						location = " (" + cursor.getString(13) + ")";
					}

					// Column 2 is passed to DateFormat as a number, which it formats as epoch
					// milliseconds in the default locale's date style.
					a_complaint_summary__date.setText(DateFormat.getDateInstance().format(cursor.getLong(2)) + "" + location);
					
					// description

					description = cursor.getString(9);
					a_complaint_summary__description.setText(description);

					// click listener: My rights
					
					// check subject flag, to make button 'My rights' visible
					
					String uri = "content://es.fenvonex/" + "defendant_categories/" + defendant_category_rid + "/subjects/" + subject_rid; 
					// Queries the same subject URI again. managedQuery leaves the cursor's
					// lifecycle to the activity. Column 4 equal to 1 turns the button on.
					Cursor csubject = managedQuery(Uri.parse(uri), null, null, null, null);
					if (csubject.moveToFirst() && csubject.getInt(4) == 1) {
						
						a_complaint_summary__my_rights.setVisibility(View.VISIBLE);
						
						
						a_complaint_summary__my_rights.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent("es.fenvonex.FIRST_HELP");
								Bundle b = new Bundle();
								// The fields are read when the button is clicked, not when the
								// listener is created.
								b.putInt("category_rid", A_complaint_summary.this.defendant_category_rid);

								b.putInt("subject_rid", A_complaint_summary.this.subject_rid);
								i.putExtras(b);
								startActivity(i);

							}
						});



					}


				}
				break;

			default:
				break;
			}

		}
		
		// click listener: Facebook share
		
		a_complaint_summary__facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				
				LayoutInflater li = LayoutInflater.from(A_complaint_summary.this);

				View promptsView = li.inflate(R.layout.d_post_on_facebook, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(A_complaint_summary.this);
				alertDialogBuilder.setView(promptsView);

				// Not cancelable, so the dialog closes only through OK or Cancel.
				alertDialogBuilder.setCancelable(false);
				
				alertDialogBuilder.setPositiveButton(getResources().getString(R.string.common__ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();

						// parameters
						String name = getResources().getString(R.string.facebook_i_created_a_complaint_about);
						name = name + " " + defendant_name;
						name = name + " " + getResources().getString(R.string.facebook_with_ocu_mobile_app);
						String caption = subject;
						// A description longer than 197 characters becomes its first 197
						// characters plus "...", 200 characters in total.
						String description = ellipsize(A_complaint_summary.this.description, 200);
						String link = getResources().getString(R.string.facebook_link_url);
						String picture = getResources().getString(R.string.facebook_picture_url);
						
						// present native share dialog if possible
						
						if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
								FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
							
							FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(A_complaint_summary.this)
							.setLink(link)
							.setPicture(picture)
							.setDescription(description)
							.setCaption(caption)
							.setName(name)
							.build();
							
							// Registers the pending dialog call with the lifecycle helper.
							uiHelper.trackPendingDialogCall(shareDialog.present());
						}
						else {
							// alertbox against lack of app
							AlertDialog.Builder builder = new AlertDialog.Builder(A_complaint_summary.this);
							builder.setTitle(getResources().getString(R.string.facebook_app_not_installed));
							builder.setMessage(getResources().getString(R.string.facebook_please_install_on_device));
							builder.setPositiveButton(getResources().getString(R.string.common__continue), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									
									dialog.cancel();
									return;
								}
							});
							AlertDialog ad = builder.create();
							ad.show();
						}

					}
				});

				alertDialogBuilder.setNegativeButton(getResources().getString(R.string.common__cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();


			}
		});

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	///////////////////////////////////////////////////////////////////
	// Public Methods ///////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////

	public void ocuClicked(View v) {
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Keeps input of up to maxCharacters − 3 characters unchanged. Longer input is cut to that
	 * length and "..." is added, so with 200 the result has at most 200 characters. A null input,
	 * or a maxCharacters below 3, makes this throw.
	 */
	public static String ellipsize(String input, int maxCharacters) {

		String result = input;
		if (input.length() > (maxCharacters - 3)) {
			result = input.substring(0, (maxCharacters-3)) + "...";
		}
		return result;
	}

	/**
	 * Returns false at the first element of subset that superset does not contain. An empty subset
	 * gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {

		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Always returns false.
	 */
	boolean restore_facebook_token() {
		return false;
	}

	@Override
	protected void onPause() {
	  super.onPause();
	}

	@Override
	protected void onResume() {
	  super.onResume();
	}

}
