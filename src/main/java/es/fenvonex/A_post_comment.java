/*
 * Lets a user write a comment on one complaint and post it to the server. The complaint rid and
 * its current comment count come from the intent extras, and the stored user's oauth token, if
 * any, goes with the request. The text field is capped at the max_comment_size resource, with a
 * warning dialog when the cap is reached. Posting runs on a worker thread; its handler, back on
 * the UI thread, either explains the failure or bumps the stored comment count, opens the
 * complaint screen and closes this one.
 */
package es.fenvonex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.rest.AsyncRequest;
import es.fenvonex.rest.POST_Comment;
import es.fenvonex.utils.LoginManager;

public class A_post_comment extends TrackingActivity {

	private static String CATTAG = "A_post_comment";
	String description;
	/**
	 * Stays empty unless a user is stored; it is passed as is to POST_Comment.
	 */
	String token = "";
	/**
	 * Keeps the limit warning from reopening on every change while the text stays at the cap;
	 * cleared when the user presses Proceed.
	 */
	boolean dialog_max_size_displayed = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_post_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_post_comment);

		// Get current user data
		Bundle user_bundle = LoginManager.get_user(getContentResolver());
		if (user_bundle != null) { 
			this.token = user_bundle.getString("oauth_token");
		}
        
		// Extract parameters from intent
		Bundle b = this.getIntent().getExtras();
		final int complaint_rid = b.getInt("complaint_rid");
		final int nb_comments = b.getInt("nb_comments");

		// Perform input filtering on a_post_comment__description (max length = R.integer.max_comment_size characters)
		final EditText et_description = (EditText) findViewById(R.id.a_post_comment__description);
		// LengthFilter rejects input past the limit, so the length check below can only ever be
		// equal to it, never above.
		et_description.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_comment_size))});

		et_description.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {}
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Runs on each text change; with the flag false and the length exactly at the
		    	// limit it shows the dialog once, and further edits that keep the text at the
		    	// limit do nothing until Proceed resets the flag.
		    	if (et_description.getText().toString().length() == getResources().getInteger(R.integer.max_comment_size) && dialog_max_size_displayed == false) {

		    		// Alert the user max description length has been reached
		    		dialog_max_size_displayed = true;
		            AlertDialog.Builder builder = new AlertDialog.Builder(A_post_comment.this);
		            builder.setTitle(getResources().getString(R.string.common__oops));
		            // The message is the reached-limit text, the limit number and the characters
		            // word, joined by single spaces.
		            builder.setMessage(	getResources().getString(R.string.a_post_comment__max_comment_size_reached) 
		            					+ " " 
		            					+ getResources().getInteger(R.integer.max_comment_size)
		            					+ " "
		        						+ getResources().getString(R.string.a_post_comment__characters));
		            builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog_max_size_displayed = false;
		                    dialog.cancel();
		                }
		            });
		            AlertDialog ad = builder.create();							
		            ad.show();
		    	}
		    }
		});
		

		// Configure the a_post_comment__post_comment button
		Button a_post_comment__post_comment = (Button) findViewById(R.id.a_post_comment__post_comment);
		a_post_comment__post_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Get description 
				String description = ((EditText) findViewById(R.id.a_post_comment__description)).getText().toString();
				Log.i(CATTAG, "DESCRIPTION=" + description);

				final Context context = A_post_comment.this;
				
				// Before making the async call, display a progress dialog
				final ProgressDialog pd = new ProgressDialog(A_post_comment.this);
				pd.setMessage(getResources().getString(R.string.common__posting));
				pd.setIndeterminate(true);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.show();					

				// Handler for the asynchronous call
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {

						// Cancel spinner
						pd.cancel();

						// A failed post stays on this screen, with the comment, and says why
						if (!msg.getData().getString("status").equals("SUCCESS")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(A_post_comment.this);
							builder.setTitle(getResources().getString(R.string.common__oops));
							// Only the detail NO_NETWORK_CONNECTION gets its own message; any
							// other failure detail shows the generic failed text, and the null
							// button listener just closes the dialog.
							builder.setMessage(getResources().getString(msg.getData().getString("details").equals("NO_NETWORK_CONNECTION")
									? R.string.common__no_network_connection : R.string.common__failed));
							builder.setPositiveButton(getResources().getString(R.string.common__proceed), null);
							builder.create().show();
							return;
						}
						
						// Update complaint comment count in content provider
						ContentValues values = new ContentValues();
						// Writes the count from the extras plus one, for example 3 becomes 4; the
						// count is not reread from the provider, so it depends on the extra being
						// current.
						values.put("number_of_comments", nb_comments+1);
						String url = "content://es.fenvonex/complaints/" + complaint_rid;
						context.getContentResolver().update(Uri.parse(url), values, null, null);			

						// Go back to the complaint detail
			            Intent i = new Intent("es.fenvonex.COMPLAINT");
			            // The COMPLAINT action gets the same rid so the detail shows the updated
			            // complaint; finishing afterwards keeps Back from returning to the posted
			            // form.
			            Bundle b = new Bundle();
			            b.putInt("rid", complaint_rid);
			            i.putExtras(b);
			            startActivity(i);

			            // Close this screen
			            A_post_comment.this.finish();
					}
				};

				AsyncRequest asyncRequest = new POST_Comment(A_post_comment.this, token, handler, description, complaint_rid, "127.0.0.1"); // Placeholder ip_address
				// The request runs on a plain thread and reports back only through the status and
				// details of the handler message.
				Thread t = new Thread(asyncRequest);
				t.start();				
			} 
		});
	} 

	/**
	 * Same return to HOME with FLAG_ACTIVITY_CLEAR_TOP as the other screens use.
	 */
	public void ocuClicked(View view) {
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
