/*
 * Asks for an email address and requests a password reset for it from the web server. The button
 * first checks that the field is filled and has an email format, showing a dialog and sending
 * nothing when either check fails. A valid address is sent by POST_Reset_password on a worker
 * thread while a spinner shows; the handler then, by status, confirms and goes home, hands an
 * unconfirmed registration to LoginManager, or reports failure and goes home.
 */
package es.fenvonex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.rest.AsyncRequest;
import es.fenvonex.rest.POST_Reset_password;
import es.fenvonex.utils.LoginManager;

public class A_reset_password extends TrackingActivity {
	
	private static String CATTAG = "A_reset_password";

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_reset_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_reset_password);
		// Keeps the soft keyboard hidden when the window takes focus, even though the screen has
		// an email field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final EditText a_reset_password__email_address = (EditText) findViewById(R.id.a_reset_password__email_address);
			
		// Configure the a_reset_password__reset_password button
		Button a_reset_password__reset_password = (Button) findViewById(R.id.a_reset_password__reset_password);
		a_reset_password__reset_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 

				// Email address must be filled in ---------------------------------------------------------------------------
				final String email = a_reset_password__email_address.getText().toString();
				// The empty check runs first, so a blank field gets the empty-field message rather
				// than the invalid-format one.
				if (email.equals("")) {
		            AlertDialog.Builder builder = new AlertDialog.Builder(A_reset_password.this);
		            builder.setTitle(getResources().getString(R.string.common__oops));
		            builder.setMessage(getResources().getString(R.string.a_login__email_address_field_empty));
		            builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.cancel();
		                }
		            });
		            AlertDialog ad = builder.create();							
		            ad.show();            		 
				}
				// Email address must be valid (respect a xx@yyy.tld format) -------------------------------------------------
				else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) { 
		            AlertDialog.Builder builder = new AlertDialog.Builder(A_reset_password.this);
		            builder.setTitle(getResources().getString(R.string.common__oops));
		            builder.setMessage(getResources().getString(R.string.a_login__you_did_not_enter_a_valid_email));
		            builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.cancel();
		                }
		            });
		            AlertDialog ad = builder.create();							
		            ad.show();            		 
				}
				// We have a correct email address ---------------------------------------------------------------------------
				else {

					// Before making the async call, display a progress dialog
					final ProgressDialog pd = new ProgressDialog(A_reset_password.this);
					// The spinner is shown before the thread starts and dismissed first in the
					// handler, whatever the status.
					pd.setMessage(getResources().getString(R.string.common__connecting));
					pd.setIndeterminate(true);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();					

					// Handler for the asynchronous call
					Handler handler = new Handler() {
						public void handleMessage(Message msg) {

							// Cancel spinner
							pd.dismiss();
							// The status picks one of three outcomes; any value other than the two
							// named ones falls to the failure dialog.
							String status = msg.getData().getString("status"); 

							if (status.equals("SUCCESS")) {

					            AlertDialog.Builder builder = new AlertDialog.Builder(A_reset_password.this);
					            builder.setTitle(getResources().getString(R.string.common__success));
					            builder.setMessage(getResources().getString(R.string.a_reset_password__success_text));
					            // Proceed closes the dialog and starts HOME with
					            // FLAG_ACTIVITY_CLEAR_TOP, finishing the activities above an
					            // existing home activity in the task, this screen among them.
					            builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                    dialog.cancel();
										Intent i = new Intent("es.fenvonex.HOME");
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
					                }
					            });
					            AlertDialog ad = builder.create();							
					            ad.show();            							
							}
							else if (status.equals("REGISTRATION_NOT_CONFIRMED")) {
					            
								// Account creation not confirmed, prompt user for user action
								LoginManager.handle_registration_not_confirmed(A_reset_password.this, email);
					            
							}
							else {
					            
					            // Any other status ends like success, back at home, but with the
					            // generic failed message.
					            AlertDialog.Builder builder = new AlertDialog.Builder(A_reset_password.this);
					            builder.setTitle(getResources().getString(R.string.common__oops));
					            builder.setMessage(getResources().getString(R.string.common__failed));
					            builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                    dialog.cancel();
										Intent i = new Intent("es.fenvonex.HOME");
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
					                }
					            });
					            AlertDialog ad = builder.create();							
					            ad.show();            				
							}
						}
					};

					// Use web server to reset password					
		    		AsyncRequest async_POST_Reset_password = new POST_Reset_password(A_reset_password.this, handler, email);
		    		// The request runs off the UI thread; its only way back is the handler above.
		    		Thread thread_POST_Reset_password = new Thread(async_POST_Reset_password);
		    		thread_POST_Reset_password.start();
				}
			} 
		});
	}
	
	/**
	 * Same return to HOME with FLAG_ACTIVITY_CLEAR_TOP as after a reset.
	 */
	public void ocuClicked(View view) {
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
