/*
 * Message dialog whose views are built in code: a vertical stack of title, message and a single
 * button. Clicks on the button are forwarded to an OnCLick listener that the caller sets
 * separately through setListener. The button does not dismiss the dialog itself, so the listener
 * has to do that. btn2Click is declared but never called here, though every implementer must still
 * define it.
 */
package com.daltetra.mcmsdk.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog that shows the message of a notification: a title, the message and one button. Its
 * views are built in code, so it needs no layout resource.
 */
public class TrafficNotificationDialog extends Dialog {

	public static final String TAG = TrafficNotificationDialog.class.getSimpleName();

	private OnCLick mListener;

	/**
	 * Button callbacks. Only the one button shown calls btn1Click.
	 */
	public interface OnCLick {
		void btn1Click();
		void btn2Click();
	}

	public TrafficNotificationDialog(Context context, int theme, String title, String message, String buttonText) {
		// theme is the style resource id handed to Dialog for the window's look.
		super(context, theme);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		layout.addView(titleView);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		layout.addView(messageView);

		Button button = new Button(context);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set after show(), so a click may come before it.
				if (mListener != null) {
					mListener.btn1Click();
				}
			}
		});
		layout.addView(button);

		setContentView(layout);
	}

	public void setListener(OnCLick listener) {
		// Replaces any earlier listener; passing null makes clicks do nothing.
		mListener = listener;
	}
}
