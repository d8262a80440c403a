/*
 * Demo page fragment whose layout may include a skip button; when the button is present, tapping
 * it opens the home screen through the HOME action.
 */
package es.fenvonex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

public class F_demo_1 extends Fragment {

	private static String CATTAG = "F_demo_1";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_demo_1, container, false);

        final Button f_demo_1__skip_intro_button = (Button) v.findViewById(R.id.f_demo_1__skip_intro_button);
        // The null check lets layouts without the skip button use this fragment.
        if (f_demo_1__skip_intro_button != null)
        	f_demo_1__skip_intro_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
    				// Unlike ocuClicked in the activities, this sets no CLEAR_TOP flag.
    				startActivity(new Intent("es.fenvonex.HOME"));
				}
			});

		return v;
    }

}
