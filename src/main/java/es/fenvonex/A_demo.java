/*
 * Shows two swipeable demo pages in a ViewPager under the custom title bar. The pager adapter
 * makes F_demo_1 for position 0 and F_demo_5, given this activity, for the other position.
 */
package es.fenvonex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingFragmentActivity;

/**
 * The introduction after signing up: the demo pages, swiped one after the other.
 */
public class A_demo extends TrackingFragmentActivity {

	private static String CATTAG = "A_demo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a_demo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
		((TextView) findViewById(R.id.title)).setText(R.string.title_a_demo);

		ViewPager a_demo__pager = (ViewPager) findViewById(R.id.a_demo__pager);
		a_demo__pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// Limits the pager to positions 0 and 1, so getItem never sees any other index.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return new F_demo_1();
				}
				// Every position other than 0, which here means only 1.
				return new F_demo_5(A_demo.this);
			}
		});
	}

	/**
	 * Opens the HOME action; CLEAR_TOP finishes the activities above the home screen when it is
	 * already in the task.
	 */
	public void ocuClicked(View v) {
		Intent i = new Intent("es.fenvonex.HOME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
