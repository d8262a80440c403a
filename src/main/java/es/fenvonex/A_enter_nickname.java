/*
 * Checks the typed nickname locally, length first and then characters, and only then shows a
 * spinner and sends PUT_Profile_nickname with the stored token on a worker thread. The Handler,
 * made on the main thread, dismisses the spinner and either writes the nickname into the
 * provider's user row and returns home, or shows a dialog chosen from the response's status and
 * details.
 */
package es.fenvonex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.rest.AsyncRequest;
import es.fenvonex.rest.PUT_Profile_nickname;
import es.fenvonex.utils.LoginManager;

/**
 * Asks a logged-in user without a nickname for one, checks it as the signup does, sets it on the
 * profile, stores it in the user row and goes home.
 */
public class A_enter_nickname extends TrackingActivity {
    private static String CATTAG = A_enter_nickname.class.getSimpleName();

    /**
     * Stays empty when no user is stored, and is then sent as is.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_enter_nickname);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_enter_nickname);

        Bundle user_bundle = LoginManager.get_user(getContentResolver());
        if (user_bundle != null) {
            this.token = user_bundle.getString("oauth_token");
        }

        final EditText a_enter_nickname__nickname = (EditText) findViewById(R.id.a_enter_nickname__nickname);
        Button a_enter_nickname__save = (Button) findViewById(R.id.a_enter_nickname__save);

        a_enter_nickname__save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the Handler below can write the same value it sent.
                final String nickname = a_enter_nickname__nickname.getText().toString();

                // Same rule as the signup: 6 to 40 characters, ASCII letters and digits only.
                if ((nickname.length() < 6) || (nickname.length() > 40)) {
                    // Length is checked before the characters: "abc" gets the length message even
                    // though its characters are allowed.
                    show_dialog(getResources().getString(R.string.a_signup__nickname_is_invalid_length));
                }
                else if (nickname.matches("^[a-zA-Z0-9]+$") == false) {
                    // "abc_def1" has 8 characters but fails here because of the underscore.
                    show_dialog(getResources().getString(R.string.a_signup__nickname_is_invalid_regex));
                }
                else {
                    // The spinner is dismissed first thing in handleMessage, whatever the outcome.
                    final ProgressDialog pd = new ProgressDialog(A_enter_nickname.this);
                    pd.setMessage(getResources().getString(R.string.common__connecting));
                    pd.setIndeterminate(true);
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.show();

                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            pd.dismiss();
                            if (msg.getData().getString("status").equals("SUCCESS")) {
                                ContentValues values = new ContentValues();
                                values.put("nickname", nickname);
                                // Updating the stored user row lets the home screen show the new
                                // nickname when it reads that row.
                                getContentResolver().update(Uri.parse("content://es.fenvonex/user"), values, null, null);

                                // CLEAR_TOP returns to the home screen, and finish() removes this
                                // screen even when it is not above the home screen in the task.
                                Intent i = new Intent("es.fenvonex.HOME");
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                            else if (msg.getData().getString("details").equals("NO_NETWORK_CONNECTION")) {
                                show_dialog(getResources().getString(R.string.common__no_network_connection));
                            }
                            else if (msg.getData().getString("details").equals("NICKNAME_ALREADY_IN_USE")) {
                                show_dialog(getResources().getString(R.string.a_signup__nickname_already_in_use));
                            }
                            else {
                                // Any other details value falls back to this message.
                                show_dialog(getResources().getString(R.string.a_login__could_not_log_you_in));
                            }
                        }
                    };
                    // Given the activity as its context, unlike the other screens' requests, which
                    // get the application context.
                    AsyncRequest asyncRequest = new PUT_Profile_nickname(A_enter_nickname.this, token, handler, nickname);
                    Thread t = new Thread(asyncRequest);
                    t.start();
                }
            }
        });
    }

    /**
     * Every message here gets the same "oops" title and a single button that cancels the dialog.
     */
    private void show_dialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(A_enter_nickname.this);
        builder.setTitle(getResources().getString(R.string.common__oops));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.common__proceed), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Opens the HOME action; CLEAR_TOP finishes the activities above the home screen when it is
     * already in the task.
     */
    public void ocuClicked(View v){
        Intent i = new Intent("es.fenvonex.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

}
