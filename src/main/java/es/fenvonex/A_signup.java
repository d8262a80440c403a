/*
 * Signup screen that checks an email, a repeated password and a nickname, then registers the
 * account on a background thread and shows the server's answer in a dialog. onCreate wires every
 * view: the terms checkbox gates the signup button, the info checkbox sets the use_my_info value
 * sent with the request, and the signup click runs the checks in order. When all checks pass, it
 * logs a comScore view, shows a spinner and starts POST_Registration with a Handler. That Handler
 * later dismisses the spinner and picks a dialog from the returned bundle; the destroyed flag set
 * in onDestroy makes it drop answers that arrive too late.
 */
package es.fenvonex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.comscore.analytics.comScore;
import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.rest.AsyncRequest;
import es.fenvonex.rest.POST_Registration;
import es.fenvonex.utils.ComScoreConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class A_signup extends TrackingActivity {

	private static String CATTAG = "A_signup";

	/**
	 * Consent value sent with the registration, 0 or 1. It stays 0 unless the info checkbox is
	 * visible and clicked, whatever opt_in says.
	 */
	private int use_my_info = 0;
	/**
	 * App version read from the package manager and sent as a comScore label; it remains -1 if the
	 * lookup throws.
	 */
	private int version_code = -1;
	/**
	 * Set once the screen is destroyed, so the registration answer that comes later is not shown.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, or Android throws; the
		// title layout is set only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_signup);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_a_signup);

		try {
			version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(CATTAG, "--[EXCEPTION]-- >>" + e.toString());
		}

		final EditText a_signup__email = (EditText) findViewById(R.id.a_signup__email);
		final EditText a_signup__password_1 = (EditText) findViewById(R.id.a_signup__password_1);
		final EditText a_signup__password_2 = (EditText) findViewById(R.id.a_signup__password_2);
		final EditText a_signup__nickname = (EditText) findViewById(R.id.a_signup__nickname);
		final Button a_signup__signup = (Button) findViewById(R.id.a_signup__signup);
		final View a_signup__privacy_policy = findViewById(R.id.a_signup__privacy_policy);
		final View a_signup__terms_of_use = findViewById(R.id.a_signup__terms_of_use);
		final CheckBox a_signup__terms_conditions_accepted = (CheckBox) findViewById(R.id.a_signup__terms_conditions_accepted);
		final CheckBox a_signup__use_my_info_accepted = (CheckBox) findViewById(R.id.a_signup__use_my_info_accepted);

		// Enter on the last field only hides the keyboard; it does not submit. A null event, as
		// with an IME action button, returns false so the default handling still runs.
		a_signup__nickname.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					handled = true;
				}
				return handled;
			}
		});

		// When the layout shows the terms checkbox, the button starts disabled and each click on
		// the box re-enables or disables it. When the checkbox is hidden, the button is left as
		// the layout defines it.
		if (a_signup__terms_conditions_accepted.getVisibility() == View.VISIBLE) {

			a_signup__signup.setEnabled(false);

			a_signup__terms_conditions_accepted.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = ((CheckBox) v).isChecked();
					if (checked == false) {
						Log.i(CATTAG, "--[onCreate]-- Checkbox NOT SELECTED");
						a_signup__signup.setEnabled(false);
						a_signup__signup.setTextColor(Color.parseColor("#dedede"));
					} else {
						Log.i(CATTAG, "--[onCreate]-- Checkbox SELECTED");
						a_signup__signup.setEnabled(true);
						a_signup__signup.setTextColor(Color.parseColor("#ffffff"));
					}
				}
			});
		}

		if (a_signup__use_my_info_accepted.getVisibility() == View.VISIBLE) {

			// Check defaults
			final boolean opt_in = getResources().getBoolean(R.bool.opt_in);

			// opt_in decides what a checked box means. With opt_in true, checked gives 1 and
			// unchecked gives 0; with opt_in false the mapping inverts, so checked gives 0 and
			// unchecked gives 1.
			a_signup__use_my_info_accepted.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = ((CheckBox) v).isChecked();
					if (checked == false) {
						Log.i(CATTAG, "--[onCreate]-- Checkbox NOT SELECTED");
						use_my_info = (opt_in ? 0 : 1);
					} else {
						Log.i(CATTAG, "--[onCreate]-- Checkbox SELECTED");
						use_my_info = (opt_in ? 1 : 0);
					}
				}
			});
		}

		a_signup__privacy_policy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These screens are opened by implicit action strings, so a matching intent filter
				// must exist, or startActivity throws ActivityNotFoundException.
				Intent i = new Intent("es.fenvonex.PRIVACY");
				startActivity(i);
			}
		});

		a_signup__terms_of_use.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("es.fenvonex.USER_TERMS");
				startActivity(intent);
			}
		});

		a_signup__signup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order, and the first failure shows its alert and ends the
				// click: email format, password length, password match, nickname length, nickname
				// characters.
				String email = a_signup__email.getText().toString();
				String password_1 = a_signup__password_1.getText().toString();
				String password_2 = a_signup__password_2.getText().toString();
				String nickname = a_signup__nickname.getText().toString();
				if (Patterns.EMAIL_ADDRESS.matcher(email).matches() == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(A_signup.this);
					builder.setTitle(getResources().getString(R.string.common__oops));
					builder.setMessage(getResources().getString(R.string.a_signup__you_did_not_enter_a_valid_email));
					builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog ad = builder.create();
					ad.show();
				} else {
					// A password needs at least 2 characters: "a" fails and "ab" passes. Only
					// password_1 is measured, because the next check requires password_2 to equal
					// it.
					if (password_1.length() <= 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(A_signup.this);
						builder.setTitle(getResources().getString(R.string.common__oops));
						builder.setMessage(getResources().getString(R.string.a_signup__password_is_too_short));
						builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog ad = builder.create();
						ad.show();
					} else {
						if (password_1.equals(password_2) == false) {
							AlertDialog.Builder builder = new AlertDialog.Builder(A_signup.this);
							builder.setTitle(getResources().getString(R.string.common__oops));
							builder.setMessage(getResources().getString(R.string.a_signup__password_mismatch));
							builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							AlertDialog ad = builder.create();
							ad.show();
						} else {
							// Nickname length must be from 6 to 40 inclusive. "abc12" (5
							// characters) fails here, while "john_doe1" passes this check and is
							// rejected by the pattern below.
							if ((nickname.length() < 6) || (nickname.length() > 40)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(A_signup.this);
								builder.setTitle(getResources().getString(R.string.common__oops));
								builder.setMessage(getResources().getString(R.string.a_signup__nickname_is_invalid_length));
								builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
								AlertDialog ad = builder.create();
								ad.show();
							} else {
								// Only ASCII letters and digits are allowed. matches() must cover
								// the whole string, so any space, underscore or accented letter
								// fails.
								String sPattern = "^[a-zA-Z0-9]+$";
								if (nickname.matches(sPattern) == false) {
									AlertDialog.Builder builder = new AlertDialog.Builder(A_signup.this);
									builder.setTitle(getResources().getString(R.string.common__oops));
									builder.setMessage(getResources().getString(R.string.a_signup__nickname_is_invalid_regex));
									builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									AlertDialog ad = builder.create();
									ad.show();
								} else {

									// Comscore : VIEW
									HashMap<String, String> labels_view = new HashMap<String, String>();
									// The account-creation view is logged once all checks pass and
									// before the request starts, so it counts attempts rather than
									// confirmed signups.
									labels_view.put("name", ComScoreConstants.CREATE_ACCOUNT);
									labels_view.put("version", String.valueOf(version_code));
									comScore.view(labels_view);

									// The spinner stays up until handleMessage dismisses it.
									final ProgressDialog pd = new ProgressDialog(A_signup.this);
									pd.setMessage(getResources().getString(R.string.common__connecting));
									pd.setIndeterminate(true);
									pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									pd.show();

									// The Handler is created inside the click on the main thread,
									// so handleMessage runs there and may touch views. It reads
									// response_code, status, details and registration_result from
									// the message's data bundle.
									final Handler handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											// A screen left (or rotated) while the request ran has
											// no window left to show the answer on.
											if (destroyed) return;
											pd.dismiss();
											// 201 Created is the only success code; any other code
											// falls through to the failure dialogs.
											if (msg.getData().getInt("response_code") == HttpURLConnection.HTTP_CREATED) {
												AlertDialog.Builder builder = new AlertDialog.Builder(A_signup.this);
												builder.setTitle(getResources().getString(R.string.a_signup__success));
												// The nickname is read again from the field when the
												// answer arrives, not taken from the value that was
												// sent.
												builder.setMessage(getResources().getString(R.string.a_signup__welcome) + ", " + ((EditText) findViewById(R.id.a_signup__nickname)).getText().toString() + "!");
												builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
														Intent intent = new Intent("es.fenvonex.DEMO");
														// If a DEMO activity is already in the task,
														// CLEAR_TOP drops the activities above it, this form
														// included.
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(intent);
													}
												});
												AlertDialog ad = builder.create();
												ad.show();
											} else {
												// The no-network message needs both status FAILED
												// and details NO_NETWORK_CONNECTION; every other
												// failure is described through registration_result.
												if ((msg.getData().getString("status").equals("FAILED")) && (msg.getData().getString("details").equals("NO_NETWORK_CONNECTION"))) {
													AlertDialog.Builder builder = new AlertDialog.Builder(A_signup.this);
													builder.setTitle(getResources().getString(R.string.common__oops));
													builder.setMessage(getResources().getString(R.string.common__no_network_connection));
													builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.cancel();
														}
													});
													AlertDialog ad = builder.create();
													ad.show();
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(A_signup.this);
													builder.setTitle(getResources().getString(R.string.common__oops));
													String details = "";
													// Two server results get their own text, and any
													// other value gets the generic failure message.
													if (msg.getData().getString("registration_result").equals("AlreadyVisitor")) {
														details = getResources().getString(R.string.a_signup__already_visitor);
													} else if (msg.getData().getString("registration_result").equals("NicknameAlreadyInUse")) {
														details = getResources().getString(R.string.a_signup__nickname_already_in_use);
													} else {
														details = getResources().getString(R.string.common__failed);
													}
													builder.setMessage(details);
													builder.setPositiveButton(getResources().getString(R.string.common__continue), new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.cancel();
														}
													});
													AlertDialog ad = builder.create();
													ad.show();
												}
											}
										};
									};

									// The request runs on a plain thread that is not tied to the
									// activity's lifecycle. It receives the handler and the
									// use_my_info value at click time, and each valid click starts
									// another request.
									AsyncRequest asyncRequest = new POST_Registration(A_signup.this, handler, email, password_1, nickname, use_my_info);
									Thread t = new Thread(asyncRequest);
									t.start();

								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Opens the home screen. If HOME is already in the task, CLEAR_TOP closes the activities above
	 * it.
	 */
	public void ocuClicked(View v) {
		Intent intent = new Intent("es.fenvonex.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

}
