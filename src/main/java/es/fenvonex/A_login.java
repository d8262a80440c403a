/*
 * Login screen that checks the typed email and password, hands them to POST_Authentication running
 * on a new thread, and acts on the reply back on the UI thread. An origin and a record id from the
 * starting intent decide where a successful login leads: a complaint or action proposal screen
 * with that id, or the home screen. The click listener builds a Handler that closes the progress
 * dialog and branches on the reply's status. Sign-up and password-reset links start their own
 * actions by name.
 */
package es.fenvonex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.rest.AsyncRequest;
import es.fenvonex.rest.POST_Authentication;
import es.fenvonex.utils.LoginManager;

public class A_login extends TrackingActivity {
    private static String CATTAG = A_login.class.getSimpleName();
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, or the window throws;
        // setFeatureInt then swaps in the custom action bar whose title view is looked up next.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_login);
        
        // Keeps the soft keyboard hidden when the screen opens, even though it holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final EditText a_login__email = (EditText) findViewById(R.id.a_login__email);
        final EditText a_login__password = (EditText) findViewById(R.id.a_login__password);
        
        //Get origin page and id
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // Without extras, or without an origin in them, origin stays empty (rid stays 0 without
        // extras). A successful login then leads to the home screen.
        String origin = "";
        int rid = 0;
        if (extras != null) {
            // The null check keeps origin as the empty string rather than null, so the later
            // equals calls on forigin need no null check of their own.
            if (extras.getString("origin") != null) origin = extras.getString("origin");
            // getInt with default 0 keeps rid at 0 when extras exist but carry no rid.
            rid = extras.getInt("rid", 0);
        }
        
        //origin and rid need to be final in order to be used in the onClickListener
        final int frid = rid;
        final String forigin = origin;
        
        Button a_login__login = (Button) findViewById(R.id.a_login__login);
        
        a_login__login.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                // The fields are read at click time; email is final so the Handler below can pass
                // it on in the unconfirmed-registration case.
                final String email = a_login__email.getText().toString();
                final String password = a_login__password.getText().toString();
                
                // Checks run in order and stop at the first failure: empty email, then empty
                // password, then length. Nothing is trimmed, so an email of a single space passes
                // this check.
                if (email.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
                    builder.setTitle(getResources().getString(R.string.common__oops));
                    builder.setMessage(getResources().getString(R.string.a_login__email_address_field_empty));
                    builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();
                }
                else if (password.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
                    builder.setTitle(getResources().getString(R.string.common__oops));
                    builder.setMessage(getResources().getString(R.string.a_login__password_field_is_empty));
                    
                    builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();
                }
                else if (password.length() <= 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
                    builder.setTitle(getResources().getString(R.string.common__oops));
                    builder.setMessage(getResources().getString(R.string.a_login__password_is_too_short));
                    builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();
                }
                else {
                	// The indeterminate spinner stays up until the handler gets a reply, and
                	// handleMessage dismisses it first, whatever the status.
                	final ProgressDialog pd = new ProgressDialog(A_login.this);
        			pd.setMessage(getResources().getString(R.string.common__connecting));
        			pd.setIndeterminate(true);
        			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        			pd.show();
        			
        			// Created inside onClick, on the UI thread, so this Handler binds to the main
        			// looper and handleMessage can show dialogs and start activities when the
        			// worker thread sends the reply. It reads "status" and, case by case,
        			// "nickname" or "details" from the message data.
        			Handler handler = new Handler() {
        				@Override
        				public void handleMessage(Message msg) {
        					pd.dismiss();
        					if (msg.getData().getString("status").equals("SUCCESS")){
            					AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
            					builder.setTitle(getResources().getString(R.string.a_login__you_are_logged_in));
            					// The greeting is the welcome text, then ", ", the nickname from
            					// the reply and "...".
            					builder.setMessage(getResources().getString(R.string.a_login__welcome_back)+", "+
            							msg.getData().getString("nickname")+"...");
            					builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int arg1) {
            							// Navigation waits until the user taps proceed on the
            							// welcome dialog.
            							dialog.cancel();
                                        
                                        // Only "complaint" and "action_proposal" start a screen;
                                        // any other non-empty origin starts nothing, and the user
                                        // stays here once the dialog closes.
                                        if (!forigin.equals("")){
                                            if (forigin.equals("complaint")){
                                                Intent i = new Intent("es.fenvonex.COMPLAINT");
                                                // CLEAR_TOP returns to an existing instance of the
                                                // target in the task and closes the screens above
                                                // it, such as this login, instead of stacking
                                                // another copy. The forwarded rid reopens the same
                                                // record.
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                Bundle extras = new Bundle();
                                                extras.putInt("rid", frid);
                                                i.putExtras(extras);
                                                startActivity(i);
                                            }
                                            if (forigin.equals("action_proposal")){
                                            	Intent i = new Intent("es.fenvonex.ACTION_PROPOSAL");
                                            	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            	Bundle extras = new Bundle();
                                            	extras.putInt("rid", frid);
                                            	i.putExtras(extras);
                                            	startActivity(i);
                                            }
                                        } else {
                                            Intent intent = new Intent(A_login.this, A_home.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);                                            
                                        }
            						}
            					});
            					AlertDialog ad = builder.create();
            					ad.show();
            	            }
            	            else if (msg.getData().getString("status").equals("REGISTRATION_NOT_CONFIRMED")){
            	            	// The email typed for this attempt is passed along, captured as a
            	            	// final local at click time.
            	            	LoginManager.handle_registration_not_confirmed(A_login.this, email);
            	            }
            	            else if (msg.getData().getString("status").equals("NO_NICKNAME")){
            	            	// Started without extras or CLEAR_TOP, so this login screen stays
            	            	// beneath the nickname screen.
            	            	Intent intent = new Intent(A_login.this, A_enter_nickname.class);
            	            	startActivity(intent);
            	            }
            	            else if (msg.getData().getString("status").equals("FAILED") && 
            	            		 msg.getData().getString("details").equals("NO_NETWORK_CONNECTION")){
            					// Reached only when status is FAILED and details is
            					// NO_NETWORK_CONNECTION; because of &&, details is read only after
            					// status matches. Any other FAILED detail, or an unknown status,
            					// falls to the generic message below.
            					AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
            					builder.setTitle(getResources().getString(R.string.common__oops));
            					builder.setMessage(getResources().getString(R.string.common__no_network_connection));
            					builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int arg1) {
            							dialog.cancel();
            						}
            					});
            					AlertDialog ad = builder.create();
            					ad.show();
            	            }
            	            else{
            					AlertDialog.Builder builder = new AlertDialog.Builder(A_login.this);
            					builder.setTitle(getResources().getString(R.string.common__oops));
            					builder.setMessage(getResources().getString(R.string.a_login__could_not_log_you_in));
            					builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int arg1) {
            							dialog.cancel();
            						}
            					});
            					AlertDialog ad = builder.create();
            					ad.show();
            	            }
        				}
        			};	
        			// The request is a Runnable started on a plain new Thread. Each valid click
        			// starts another one, and results come back only through handler.
        			AsyncRequest asyncRequest = new POST_Authentication(A_login.this, handler, email, password);
        			Thread t = new Thread(asyncRequest);
        			t.start();
                }
            }
        });
        
        Button a_login__sign_up = (Button) findViewById(R.id.a_login__sign_up);
        a_login__sign_up.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                // Starts the sign-up action by name without CLEAR_TOP, so Back returns to this
                // login screen.
                Intent i = new Intent("es.fenvonex.SIGNUP");
                startActivity(i);
            }
        });
        
        TextView a_login__forgotten_password = (TextView) findViewById(R.id.a_login__forgotten_password);
        a_login__forgotten_password.setOnClickListener(new View.OnClickListener() {

            public void onClick(View clicked_view) {
                Intent i = new Intent("es.fenvonex.RESET_PASSWORD");
                startActivity(i);
            }
        });
        
    }
    
    /**
     * The public void (View) signature is the one an android:onClick attribute in a layout can
     * call. It starts the home action with CLEAR_TOP, which closes the screens above an existing
     * home instance instead of adding another.
     */
    public void ocuClicked(View v){
        Intent i = new Intent("es.fenvonex.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

}
