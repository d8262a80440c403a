/*
 * Starts the category download on a worker thread with the application context and a null second
 * argument. It then opens the HOME action with this intent's extras and finishes, so the home
 * screen takes its place.
 */
package es.fenvonex;

import android.content.Intent;
import android.os.Bundle;

import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.rest.GET_Defendant_categories;

/**
 * Launcher: starts the download of the defendant categories and subjects (read by my rights, the
 * filters, the complaint summary and the help screen), opens the home screen and finishes. A tapped
 * push notification opens this screen, which Android then never starts: its extras go on to the
 * home screen, which hands them to the notifications handler.
 */
public class A_main extends TrackingActivity {
    private static String CATTAG = A_main.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new GET_Defendant_categories(getApplicationContext(), null)).start();
        Intent i = new Intent("es.fenvonex.HOME");
        // Copies every extra of the launching intent onto the new intent.
        i.putExtras(getIntent());
        startActivity(i);
        finish();
    }

}
