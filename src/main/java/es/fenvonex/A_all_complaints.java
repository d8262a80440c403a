/*
 * Shows three tabs that all launch the same complaints-list activity and differ only in the
 * sorting parameter and label they pass it. The tab indicators are inflated views that get
 * restyled by hand whenever the tab changes. The index of the chosen tab is written into
 * saved_instance_state, and onResume reads it back. onResume also sets the filters icon from a
 * stored preference. Two broadcast receivers, registered from onCreate through setup_tabs and
 * unregistered in onDestroy, show and hide the loading wheel.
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

public class A_all_complaints extends TabActivity {

	private static String CATTAG = "A_all_complaints";

	ProgressBar loading_wheel;
	BroadcastReceiver start_loading, stop_loading;
	ImageView filters;
	/**
	 * Tab index copied from saved_instance_state in onResume; it is 0 when no index has been
	 * stored, because getInt returns 0 for a missing key.
	 */
	int current_tab = 0;
	/**
	 * Holds the bundle passed to onCreate, or a fresh one. The tab listener writes "current_tab"
	 * into it.
	 */
	Bundle saved_instance_state;
	
	///////////////////////////////////////////////////////////////////
	// Activity LifeCycle ///////////////////////////////////////////
	///////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After this branch the field is never null, so onResume and the tab listener use it
		// without checks.
		if (savedInstanceState == null) {
			saved_instance_state = new Bundle();
		}
		else {
			saved_instance_state = savedInstanceState;
		}

		// The custom title feature has to be requested before setContentView. The title layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_all_complaints);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		((TextView) findViewById(R.id.title)).setText(R.string.title_a_all_complaints);

		// Kept as a field because onResume swaps its image every time the activity returns.
		filters = (ImageView) findViewById(R.id.filters);
		setup_tabs();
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
		// Reads 0, the first tab, when no tab change has been recorded yet.
		current_tab = saved_instance_state.getInt("current_tab");

		boolean filters_activated = false;
		SharedPreferences preferences = getSharedPreferences("filters",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			// Defaults to false, which shows the "off" icon when the filters screen has never
			// saved this flag.
			filters_activated = preferences.getBoolean("checkbox", false);
		}

		filters.setVisibility(View.VISIBLE);
		if (filters_activated) {
			filters.setImageResource(R.drawable.filters_on);
		}
		else {
			filters.setImageResource(R.drawable.filters_off);
		}


	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in setup_tabs, which run once per onCreate.
		unregisterReceiver(start_loading);
		unregisterReceiver(stop_loading);
	}

	///////////////////////////////////////////////////////////////////
	// Private Methods //////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////

	private void setup_tabs() {

		// initialize stuff
		loading_wheel = (ProgressBar) findViewById(R.id.loading_wheel);
		// All three indicators get the same weight, so they share the row equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.34f);
		LayoutInflater layout_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// get tab host
		TabHost tab_host = getTabHost();
		tab_host.setCurrentTab(0);
		// Removes any earlier tabs, so the three added below sit at child indices 0, 1 and 2,
		// which onTabChanged relies on.
		tab_host.clearAllTabs();

		// create tabs

		// tab: most recent
		View temp_view = layout_inflater.inflate(R.layout.tabs_1, getTabWidget(), false);
		temp_view.setLayoutParams(params);
		TextView temp_textview = (TextView) temp_view.findViewById(R.id.tabs_1__label);
		temp_textview.setText(getResources().getString(R.string.a_all_complaints__most_recent));
		// The change listener is attached only after all tabs are added, so the first tab, current
		// from the moment it is added, gets its selected style here by hand.
		temp_textview.setBackgroundColor(getResources().getColor(R.color.background_color_tab_selected));
		temp_textview.setTextColor(getResources().getColor(R.color.foreground_color_tab_selected));
		((TextView) temp_view.findViewById(R.id.tabs_1__selected_divider)).setVisibility(View.VISIBLE);

		// All tabs use this same action and differ only in the "parameters" extra (sortingStrategy
		// 0, 1 or 2) and the "label" extra.
		Intent intent_most_recent = new Intent("es.fenvonex.COMPLAINTS_LIST");
		intent_most_recent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle b = new Bundle();
		b.putString("parameters", "&sortingStrategy=0");
		b.putString("label", "MOST_RECENT");
		intent_most_recent.putExtras(b);

		// The tag "MOST_RECENT" must match the string compared in onTabChanged.
		TabHost.TabSpec temp_spec = tab_host.newTabSpec("MOST_RECENT").setIndicator(temp_view).setContent(intent_most_recent);
		tab_host.addTab(temp_spec);	




		// tab: most supported

		temp_view = layout_inflater.inflate(R.layout.tabs_1, getTabWidget(), false);
		temp_view.setLayoutParams(params);
		temp_textview = (TextView) temp_view.findViewById(R.id.tabs_1__label);
		temp_textview.setText(getResources().getString(R.string.a_all_complaints__most_supported));
		// This tab and the next start in the unselected style.
		temp_textview.setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));
		temp_textview.setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));

		Intent intent_supported = new Intent("es.fenvonex.COMPLAINTS_LIST");
		intent_supported.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle b2 = new Bundle();
		b2.putString("parameters", "&sortingStrategy=1");
		b2.putString("label", "MOST_SUPPORTED");
		intent_supported.putExtras(b2);
		temp_spec = tab_host.newTabSpec("MOST_SUPPORTED").setIndicator(temp_view).setContent(intent_supported);
		tab_host.addTab(temp_spec);	



		// tab: nearby

		temp_view = layout_inflater.inflate(R.layout.tabs_1, getTabWidget(), false);
		temp_view.setLayoutParams(params);
		temp_textview = (TextView) temp_view.findViewById(R.id.tabs_1__label);
		temp_textview.setText(getResources().getString(R.string.a_all_complaints__nearby));
		temp_textview.setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));
		temp_textview.setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));
		
		Intent intent_nearby = new Intent("es.fenvonex.COMPLAINTS_LIST");
		intent_nearby.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle b3 = new Bundle();
		b3.putString("parameters", "&sortingStrategy=2");
		b3.putString("label", "NEARBY");
		intent_nearby.putExtras(b3);
		
		temp_spec = tab_host.newTabSpec("NEARBY").setIndicator(temp_view).setContent(intent_nearby);
		tab_host.addTab(temp_spec);	


		// Listen for selection of new tabs
		tab_host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// Resets every indicator, then maps the tag back to the child index it got from the
			// order of addTab. It styles that child as selected and records the current index. For
			// example, choosing NEARBY stores 2.
			public void onTabChanged(String tab_id) {
				// clear styles from all tabs
				clearTabStyles();

				View temp_view = null;

				if (tab_id.equals("MOST_RECENT")) {
					temp_view = getTabWidget().getChildAt(0);
				}
				else if (tab_id.equals("MOST_SUPPORTED")) {
					temp_view = getTabWidget().getChildAt(1);
				}
				else if (tab_id.equals("NEARBY")) {
					temp_view = getTabWidget().getChildAt(2);
				}

				temp_view.findViewById(R.id.tabs_1__selected_divider).setVisibility(View.VISIBLE);
				TextView temp_textview = (TextView) temp_view.findViewById(R.id.tabs_1__label);
				temp_textview.setBackgroundColor(getResources().getColor(R.color.background_color_tab_selected));
				temp_textview.setTextColor(getResources().getColor(R.color.foreground_color_tab_selected));

				// The same bundle is read back in onResume.
				saved_instance_state.putInt("current_tab", getTabHost().getCurrentTab());

			}
		});

		// When the index is not 0, this fires the listener above, which restyles the tabs.
		getTabHost().setCurrentTab(current_tab);


		// broadcast receiver: start_loading (until onDestroy)
		registerReceiver(start_loading = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				loading_wheel.setVisibility(View.VISIBLE);
			}
		}, new IntentFilter("start_loading"));

		// broadcast receiver: stop_loading
		registerReceiver(stop_loading = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				loading_wheel.setVisibility(View.GONE);
			}
		}, new IntentFilter("stop_loading"));



	}

	/**
	 * Loops over however many children the widget has, hiding each selected divider and applying
	 * the unselected colours.
	 */
	private void clearTabStyles() {
		for (int i = 0; i < getTabWidget().getChildCount(); i++) {
			View temp_view = getTabWidget().getChildAt(i);
			// hide "Selected" divider
			temp_view.findViewById(R.id.tabs_1__selected_divider).setVisibility(View.GONE);
			// reset styles
			((TextView) temp_view.findViewById(R.id.tabs_1__label)).setBackgroundColor(getResources().getColor(R.color.background_color_tab_unselected));
			((TextView) temp_view.findViewById(R.id.tabs_1__label)).setTextColor(getResources().getColor(R.color.foreground_color_tab_unselected));

		}
	}

	///////////////////////////////////////////////////////////////////
	// Public Methods ///////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////

	public void ocuClicked(View v) {
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing HOME activity in the task is brought forward
		// and the activities above it are finished, instead of a new copy being stacked.
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void filtersClicked(View v) {

		// Sends this screen's action name as "calling_intent". When the user comes back, onResume
		// re-reads the preference, so the icon reflects any change.
		Intent i = new Intent("es.fenvonex.FILTERS");
		Bundle b = new Bundle();
		b.putString("calling_intent", "es.fenvonex.ALL_COMPLAINTS");
		i.putExtras(b);
		startActivity(i);
	}

}
