package es.fenvonex;

import android.content.Intent;
import android.os.Bundle;

import com.daltetra.mcmsdk.activities.TrackingActivity;

/**
 * Launcher: opens the home screen and finishes.
 */
public class A_main extends TrackingActivity {
    private static String CATTAG = A_main.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent("es.fenvonex.HOME");
        startActivity(i);
        finish();
    }

}
