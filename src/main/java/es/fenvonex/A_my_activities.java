/*
 * Tabbed screen for a logged-in user with two tabs, the user's own complaints and the ones they
 * support, each an embedded complaints-list activity started with different extras. onCreate and
 * onResume both send a user with no stored login to the home screen and finish. Every onResume
 * rebuilds the tabs, restores the last chosen tab from a bundle field that the tab listener keeps
 * current, and registers two broadcast receivers that toggle a loading wheel. onPause unregisters
 * them, so resumes and pauses pair up. The filter icon reflects a saved preference and opens a
 * filters screen.
 */
package es.fenvonex;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import es.fenvonex.utils.LoginManager;

public class A_my_activities extends TabActivity {
    private static String CATTAG = A_my_activities.class.getSimpleName();

    /**
     * Tab index to reselect; onResume loads it from saved_instance_state before setup_tabs uses
     * it.
     */
    int current_tab = 0;
    ImageView filters;
    ProgressBar loading_wheel;
    /**
     * Kept in fields so onPause can unregister the same receiver objects that setup_tabs
     * registered.
     */
    BroadcastReceiver start_loading, stop_loading;
    /**
     * Kept for the life of the instance: the system bundle when the activity is recreated,
     * otherwise a new empty one, so onResume can read it without a null check. getInt returns 0
     * for a missing key, so the first resume opens tab 0.
     */
    Bundle saved_instance_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState == null){
            saved_instance_state = new Bundle();
        } else {
            saved_instance_state = savedInstanceState;
        }
        
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_my_activities);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_my_activities);
        
        filters = (ImageView) findViewById(R.id.filters);
        
        //Check that user is logged in
        Bundle user_bundle = LoginManager.get_user(this.getContentResolver());
        
        // A null result from get_user is treated as no logged-in user.
        if (user_bundle == null){
        	Intent intent1 = new Intent("es.fenvonex.HOME");
        	startActivity(intent1);
        	this.finish();
        }

    }

    private void setup_tabs(){
        // Reads the "checkbox" flag from the private "filters" preferences, false when unset, to
        // choose the on or off icon.
        SharedPreferences preferences = this.getSharedPreferences("filters", Context.MODE_PRIVATE);
        boolean filters_activated = false;
        if (preferences != null){
            filters_activated = preferences.getBoolean("checkbox", false);
        }
        filters.setVisibility(View.VISIBLE);
        if (filters_activated){
        	filters.setImageResource(R.drawable.filters_on);
        } else {
        	filters.setImageResource(R.drawable.filters_off);
        }
        
        loading_wheel = (ProgressBar) findViewById(R.id.loading_wheel);
        
        // Width FILL_PARENT with weight 0.5 on each of the two tabs, so they split the tab bar
        // evenly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TabHost tab_host = getTabHost();
        // setup_tabs runs on every resume, so the previous tabs are removed and rebuilt; selecting
        // tab 0 first resets the host's index before they go.
        tab_host.setCurrentTab(0);
        tab_host.clearAllTabs();
        
        View tab = inflater.inflate(R.layout.tabs_1, getTabWidget(), false);
        tab.setLayoutParams(params);
        TextView label = (TextView) tab.findViewById(R.id.tabs_1__label);
        label.setText(getResources().getString(R.string.a_my_activities__my_complaints));
        // The first tab is styled as selected up front because it becomes current when added; the
        // listener handles later changes.
        label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_selected));
        label.setTextColor(getResources().getColor(R.color.foreground_color_tab_selected));
        
        TextView divider = (TextView) tab.findViewById(R.id.tabs_1__selected_divider);
        divider.setVisibility(View.VISIBLE);
        
        TabHost.TabSpec spec;
        
        // Both tabs open the same complaints-list action; only the "parameters" and "label" extras
        // differ.
        Intent intent = new Intent("es.fenvonex.COMPLAINTS_LIST");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        extras.putString("parameters", "&createdByCurrentUser=true");
        extras.putString("label", "MY_COMPLAINTS");
        intent.putExtras(extras);
        
        // The tag is the key the listener matches, and the order of addTab sets the child index it
        // maps to: MY_COMPLAINTS is 0 and I_SUPPORT is 1.
        spec = tab_host.newTabSpec("MY_COMPLAINTS").setIndicator(tab).setContent(intent);
        tab_host.addTab(spec);
        
        tab = inflater.inflate(R.layout.tabs_1, getTabWidget(), false);
        tab.setLayoutParams(params);
        label = (TextView) tab.findViewById(R.id.tabs_1__label);
        label.setText(getResources().getString(R.string.a_my_activities__i_support));
        label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));
        label.setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));

        intent = new Intent("es.fenvonex.COMPLAINTS_LIST");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        extras = new Bundle();
        extras.putString("parameters", "&relevantToCurrentUser=true");
        extras.putString("label", "I_SUPPORT");
        intent.putExtras(extras);
        
        spec = tab_host.newTabSpec("I_SUPPORT").setIndicator(tab).setContent(intent);
        tab_host.addTab(spec);
        
        tab_host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tag_id) {
                // Resets both tabs to unselected, then restyles only the chosen one, so exactly
                // one shows the divider and the selected colors.
                clearTabStyles();
                View tab = null;
                if (tag_id.equals("MY_COMPLAINTS")){
                    tab =  A_my_activities.this.getTabWidget().getChildAt(0);
                }
                else if (tag_id.equals("I_SUPPORT")){
                    tab = A_my_activities.this.getTabWidget().getChildAt(1);
                }
                View divider = tab.findViewById(R.id.tabs_1__selected_divider);
                divider.setVisibility(View.VISIBLE);
                TextView label = (TextView) tab.findViewById(R.id.tabs_1__label);
                label.setBackgroundColor(getResources().getColor(R.color.background_color_tab_selected));
                label.setTextColor(getResources().getColor(R.color.foreground_color_tab_selected));
                // Stores the index so the next onResume reselects this tab.
                saved_instance_state.putInt("current_tab", getTabHost().getCurrentTab());
            }
        });
        
        // Called after the listener is set. For index 1 the change fires the listener, which
        // styles tab 1 and stores it. For 0 the tab is already current, nothing fires, and the
        // styles set above already match.
        getTabHost().setCurrentTab(current_tab);

        
        // The "start_loading" and "stop_loading" broadcasts show and hide the shared loading
        // wheel, until onPause.
        registerReceiver(start_loading = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent i) {
                loading_wheel.setVisibility(View.VISIBLE);
            }
        }, new IntentFilter("start_loading"));
                
        registerReceiver(stop_loading = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent i) {
                loading_wheel.setVisibility(View.GONE);
            }
        }, new IntentFilter("stop_loading"));
        
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume because the stored user may have gone since onCreate.
        Bundle user_bundle = LoginManager.get_user(this.getContentResolver());
        
        if (user_bundle == null){
        	Intent intent1 = new Intent("es.fenvonex.HOME");
        	startActivity(intent1);
        	this.finish();
        }
        current_tab = saved_instance_state.getInt("current_tab");
        setup_tabs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the pair that setup_tabs registered in onResume; the next resume registers a
        // fresh pair.
        unregisterReceiver(start_loading);
        unregisterReceiver(stop_loading);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void clearTabStyles(){
        // Covers every tab view in the widget: hides its divider and applies the unselected
        // colors.
        for (int i=0; i<getTabWidget().getChildCount(); i++){
            View tab = getTabWidget().getChildAt(i);
            
            tab.findViewById(R.id.tabs_1__selected_divider).setVisibility(View.GONE);
            ((TextView) tab.findViewById(R.id.tabs_1__label)).setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));
            ((TextView) tab.findViewById(R.id.tabs_1__label)).setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));
        }
    }
    
    public void filtersClicked(View v){
    	Intent i = new Intent("es.fenvonex.FILTERS");
        Bundle extras = new Bundle();
        // The "calling_intent" extra carries this screen's action name to the filters screen.
        extras.putString("calling_intent", "es.fenvonex.MY_ACTIVITIES");
        i.putExtras(extras);
        startActivity(i);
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
