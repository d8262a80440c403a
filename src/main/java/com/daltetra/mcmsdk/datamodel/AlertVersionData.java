/*
 * Carries the settings of a new-version alert and shows that alert. showAlert compares the running
 * app's version, taken from the Tracker singleton, with the alert's version. When the alert is
 * active, its version is higher and at least one button is enabled, it builds a non-cancelable
 * dialog with Continuar and/or Actualizar. Actualizar opens mURLUpdate through actualizarApp and
 * finishes the calling activity.
 */
package com.daltetra.mcmsdk.datamodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.utils.Log;

public class AlertVersionData {

	public static final String TAG = AlertVersionData.class.getSimpleName();

	private boolean mActive;
	private String mAppVersion;
	private String mMessageAlert;
	private boolean mActiveButtonContinue;
	private boolean mActiveButtonUpdate;
	private String mURLUpdate;

	public boolean ismActive() {
		return mActive;
	}

	public void setmActive(boolean mActive) {
		this.mActive = mActive;
	}

	public String getmAppVersion() {
		return mAppVersion;
	}

	public void setmAppVersion(String mAppVersion) {
		this.mAppVersion = mAppVersion;
	}

	public String getmMessageAlert() {
		return mMessageAlert;
	}

	public void setmMessageAlert(String mMessageAlert) {
		this.mMessageAlert = mMessageAlert;
	}

	public boolean ismActiveButtonContinue() {
		return mActiveButtonContinue;
	}

	public void setmActiveButtonContinue(boolean mActiveButtonContinue) {
		this.mActiveButtonContinue = mActiveButtonContinue;
	}

	public boolean ismActiveButtonUpdate() {
		return mActiveButtonUpdate;
	}

	public void setmActiveButtonUpdate(boolean mActiveButtonUpdate) {
		this.mActiveButtonUpdate = mActiveButtonUpdate;
	}

	public String getmURLUpdate() {
		return mURLUpdate;
	}

	public void setmURLUpdate(String mURLUpdate) {
		this.mURLUpdate = mURLUpdate;
	}

	/**
	 * Muestra la alerta al usuario indicándole que hay una nueva versión de la
	 * app
	 *
	 * @param activity Activity desde donde se ejecuta
	 * @param context
	 */
	public void showAlert(Activity activity, final Context context) throws Exception {
		Log.d(TAG, "Version de la App: " + Tracker.getInstance(context).getmApplication().getmAppVersion() + " versión de la alerta " + mAppVersion);
		// Versions are compared part by part as numbers, a missing part counting as 0, e.g. "1.0"
		// is newer than "0.9.9" and older than "1.0.1". Any other non-digit character throws
		// NumberFormatException, which goes to the caller.
		String[] appVersion = Tracker.getInstance(context).getmApplication().getmAppVersion().split("\\.");
		String[] appVersionAlert = mAppVersion.split("\\.");
		// A positive difference means the alert version is newer; the loop stops at the first part
		// that differs. E.g. app "1.2" and alert "1.10": part 0 gives 0, part 1 gives 10 - 2 = 8,
		// so the alert shows; app "2.0" and alert "1.9" give -1 and nothing shows.
		long difference = 0;
		for (int i = 0; difference == 0 && i < Math.max(appVersion.length, appVersionAlert.length); i++) {
			difference = (i < appVersionAlert.length ? Long.parseLong(appVersionAlert[i]) : 0) - (i < appVersion.length ? Long.parseLong(appVersion[i]) : 0);
		}
		// When any condition fails, no dialog is built and the method returns quietly.
		if (mActive && difference > 0 && (mActiveButtonContinue || mActiveButtonUpdate)) {
			final Activity act = activity;
			final Context ctx = context;
			AlertDialog.Builder alertVersion = new AlertDialog.Builder(activity);
			alertVersion.setTitle("Alerta Versión");
			alertVersion.setMessage(mMessageAlert);
			// With cancel turned off, neither the back button nor a touch outside closes the
			// dialog, so the user must press one of its buttons.
			alertVersion.setCancelable(false);

			if (mActiveButtonContinue && mActiveButtonUpdate) {
				// Continuar has an empty listener: pressing it only dismisses the dialog and the
				// app goes on.
				alertVersion.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertVersion.setNegativeButton("Actualizar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actualizarApp(ctx);
						// The calling activity is closed once the update URL has been handed to
						// the system.
						act.finish();
					}
				});
			} else if (mActiveButtonContinue && !mActiveButtonUpdate) {
				alertVersion.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			} else if (!mActiveButtonContinue && mActiveButtonUpdate) {
				alertVersion.setNegativeButton("Actualizar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actualizarApp(ctx);
						act.finish();
					}
				});
			}
			alertVersion.show();
		}
	}

	/**
	 * Abre la URL de actualización para descargar la nueva versión de la
	 * app
	 */
	private void actualizarApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context may not be an Activity, and starting an activity
		// from such a context without it fails.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(mURLUpdate));
		context.startActivity(intent);
	}
}
