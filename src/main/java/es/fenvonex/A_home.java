/*
 * Wires the navigation buttons, and when a user is stored, refreshes the profile and notification
 * counts on one worker thread. After both requests the thread sends an empty message whose handler
 * redraws the user area. show_user reads the stored user row and switches between the login button
 * and the user area. It runs on every onResume and again after the refresh, so stored values
 * appear first and refreshed ones once the requests return.
 */
package es.fenvonex;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.rest.GET_Notifications;
import es.fenvonex.rest.GET_Profile;
import es.fenvonex.utils.LoginManager;

/**
 * Home screen: reaches all complaints, my activities, my rights, more information and, when nobody
 * is logged in, the login. A logged-in user sees the nickname and the four notification counts.
 */
public class A_home extends TrackingActivity {
    private static String CATTAG = A_home.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_home);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_home);

        Button a_home__all_complaints = (Button) findViewById(R.id.a_home__all_complaints);
        a_home__all_complaints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opened by action names, not classes, so the matching activities are resolved by
                // Android.
                startActivity(new Intent("es.fenvonex.ALL_COMPLAINTS"));
            }
        });

        Button a_home__my_activities = (Button) findViewById(R.id.a_home__my_activities);
        a_home__my_activities.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent("es.fenvonex.MY_ACTIVITIES"));
            }
        });

        Button a_home__my_rights = (Button) findViewById(R.id.a_home__my_rights);
        a_home__my_rights.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(A_home.this, A_my_rights_cats.class));
            }
        });

        Button a_home__more_information = (Button) findViewById(R.id.a_home__more_information);
        a_home__more_information.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(A_home.this, A_more_information.class));
            }
        });

        Button a_home__login = (Button) findViewById(R.id.a_home__login);
        a_home__login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(A_home.this, A_login.class));
            }
        });

        // Profile and notification counts are refreshed on a worker thread; the handler redraws
        // the user part of the screen once both have answered.
        Bundle user_bundle = LoginManager.get_user(getContentResolver());
        // When logged out no request is made; onResume's show_user shows the login button.
        if (user_bundle != null) {
            final String token = user_bundle.getString("oauth_token");
            // Made on the main thread, so show_user runs there; the message carries nothing and
            // only triggers the redraw.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    show_user();
                }
            };
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // Both requests run synchronously and in order, and the message is sent only
                    // after the second has returned.
                    new GET_Profile(A_home.this, token).run();
                    new GET_Notifications(A_home.this, token).run();
                    handler.sendEmptyMessage(0);
                }
            });
            t.start();
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate too, so the first draw always uses the stored row before any
        // refresh.
        super.onResume();
        show_user();
    }

    /**
     * Shows the login button when nobody is logged in, otherwise the nickname and the four counts
     * of the user row.
     */
    private void show_user() {
        Button a_home__login = (Button) findViewById(R.id.a_home__login);
        View a_home__user = findViewById(R.id.a_home__user);

        Cursor cursor = null;
        // The user row is only queried when LoginManager reports a user; otherwise the cursor
        // stays null.
        if (LoginManager.get_user(getContentResolver()) != null) {
            cursor = getContentResolver().query(Uri.parse("content://es.fenvonex/user"), null, null, null, null);
        }
        // No user, or a user query with no row, both fall back to the login button.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            a_home__login.setVisibility(View.VISIBLE);
            a_home__user.setVisibility(View.GONE);
            return;
        }

        // From here the row's columns are found by name, so their order in the table does not
        // matter.
        a_home__login.setVisibility(View.GONE);
        a_home__user.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.a_home__nickname)).setText(getResources().getString(R.string.a_home__hello) + ", "
                + cursor.getString(cursor.getColumnIndex("nickname")));
        ((TextView) findViewById(R.id.a_home__nb_new_action_reports)).setText(getResources().getString(R.string.a_home__new_action_reports) + ": "
                + cursor.getInt(cursor.getColumnIndex("nb_new_action_reports")));
        ((TextView) findViewById(R.id.a_home__nb_new_action_proposals)).setText(getResources().getString(R.string.a_home__new_action_proposals) + ": "
                + cursor.getInt(cursor.getColumnIndex("nb_new_action_proposals")));
        ((TextView) findViewById(R.id.a_home__nb_updated_complaints_you_supported)).setText(getResources().getString(R.string.a_home__updated_complaints_you_supported) + ": "
                + cursor.getInt(cursor.getColumnIndex("nb_updated_complaints_you_supported")));
        ((TextView) findViewById(R.id.a_home__nb_updated_complaints_you_created)).setText(getResources().getString(R.string.a_home__updated_complaints_you_created) + ": "
                + cursor.getInt(cursor.getColumnIndex("nb_updated_complaints_you_created")));
        // Closed here because the cursor is not managed by the activity.
        cursor.close();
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
