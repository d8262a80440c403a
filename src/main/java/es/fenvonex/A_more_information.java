/*
 * About screen that shows the custom title bar and builds an app version label from the package's
 * versionCode and two string resources, then hides that label.
 */
package es.fenvonex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingActivity;

public class A_more_information extends TrackingActivity {
    private static String CATTAG = A_more_information.class.getSimpleName();
    
    private TextView a_more_information__app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_more_information);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_more_information);
        
        TextView tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        // The label shows -1 if the package lookup fails; the exception is only logged.
        int version_code = -1;
        try {
        	version_code = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	Log.i(CATTAG,"--[EXCEPTION]-- >>"+e.toString());
        }
        // Example: versionCode 12 with resource values "a" and "b" gives "Version: 12 (a_Lb)".
        tv_app_version.setText("Version: "+version_code+" ("+getResources().getString(R.string.app_dev_version)+
        		"_L"+getResources().getString(R.string.app_localized_version)+")");
        // GONE hides the label and also frees its space in the layout, so the text built above is
        // not shown.
        tv_app_version.setVisibility(View.GONE);
        
    }

    /**
     * Same home navigation as the other screens: the home action with CLEAR_TOP.
     */
    public void ocuClicked(View v){
        Intent i = new Intent("es.fenvonex.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

}
