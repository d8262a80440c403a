/*
 * Builds one complaint list: the query string from the launching intent goes to GET_Complaints on
 * a worker thread, adding the defendant category when the saved filter is on. The request's
 * Handler receives the matching rids on the main thread. show() then reads each rid's row from the
 * content provider, keeping the server's order, and binds the rows through a SimpleAdapter of
 * maps. start_loading and stop_loading broadcasts bracket the request.
 */
package es.fenvonex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.rest.AsyncRequest;
import es.fenvonex.rest.GET_Complaints;
import es.fenvonex.utils.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One list of complaints, the tab content of A_all_complaints and A_my_activities (which show the
 * title bar). It asks the server for the list its "parameters" extra names, with the filtered
 * defendant category when the filters are on, and shows those complaints from the provider. An
 * item opens the complaint.
 */
public class A_complaints_list extends TrackingActivity {

	private static String CATTAG = "A_complaints_list";

	/**
	 * Kept as a field so show() can replace its adapter once the rids arrive.
	 */
	private ListView a_complaints_list__list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_complaints_list);

		a_complaints_list__list = (ListView) findViewById(R.id.a_complaints_list__list);
		a_complaints_list__list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are the maps built in show(), so "rid" holds an Integer that is unboxed
				// into the extra.
				Map<?, ?> row = (Map<?, ?>) parent.getItemAtPosition(position);
				Intent i = new Intent("es.fenvonex.COMPLAINT");
				Bundle b = new Bundle();
				b.putInt("rid", (Integer) row.get("rid"));
				i.putExtras(b);
				startActivity(i);
			}
		});

		Bundle b = getIntent().getExtras();
		String parameters = b.getString("parameters");
		SharedPreferences preferences = getSharedPreferences("filters", Context.MODE_PRIVATE);
		// With parameters "a=1", the filter on and category 3 stored, the request gets
		// "a=1&defendantCategoryId=3"; an unset category adds 0.
		if (preferences.getBoolean("checkbox", false)) {
			parameters += "&defendantCategoryId=" + preferences.getInt("defendant_category_rid", 0);
		}
		Log.i(CATTAG, b.getString("label") + ": " + parameters);

		// Left empty when nobody is logged in.
		String token = "";
		Bundle user_bundle = LoginManager.get_user(getContentResolver());
		if (user_bundle != null) {
			token = user_bundle.getString("oauth_token");
		}

		// Created on the main thread in onCreate, so handleMessage runs there and may touch the
		// list.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Loading stops before the rows are read, whatever the answer holds.
				sendBroadcast(new Intent("stop_loading"));
				show(msg.getData().getIntArray("rids"));
			}
		};
		final AsyncRequest async_GET_Complaints = new GET_Complaints(getApplicationContext(), handler, token, parameters);
		// Posted: the tab screen creating this tab registers its loading receivers only after, in
		// the same step, and a broadcast reaches only the receivers registered when it is sent.
		handler.post(new Runnable() {
			public void run() {
				sendBroadcast(new Intent("start_loading"));
				new Thread(async_GET_Complaints).start();
			}
		});
	}

	/**
	 * Shows the stored complaints of these rids, in this order.
	 */
	private void show(int[] rids) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int rid : rids) {
			Cursor c = getContentResolver().query(Uri.parse("content://es.fenvonex/complaints/" + rid), null, null, null, null);
			// A rid without a stored row is skipped, so the list can be shorter than the rid
			// array.
			if (c.moveToFirst()) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("rid", rid);
				// 11 defendant name, 8 subject, 9 description
				row.put("defendant_and_subject", c.getString(11) + " - " + c.getString(8));
				row.put("description", c.getString(9));
				rows.add(row);
			}
			c.close();
		}
		// A new adapter on each call replaces the list's previous content.
		a_complaints_list__list.setAdapter(new SimpleAdapter(this, rows, R.layout.t_complaint,
				new String[] {"defendant_and_subject", "description"},
				new int[] {R.id.t_complaint__defendant_and_subject, R.id.t_complaint__description}));
	}
}
