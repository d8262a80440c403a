package com.daltetra.mcmsdk.datamodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.utils.Log;

/**
 * Describes a forced or optional update alert and shows it when the installed app is older than
 * mAppVersion.
 */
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
		// Versions are compared as numbers after removing the dots, e.g. "1.2.3" becomes 123. Any
		// other non-digit character throws NumberFormatException, which goes to the caller.
		long appVersion = Long.parseLong(Tracker.getInstance(context).getmApplication().getmAppVersion().replaceAll("\\.", ""));
		long appVersionAlert = Long.parseLong(mAppVersion.replaceAll("\\.", ""));
		// Nothing is shown unless the alert is active, its version is higher, and at least one
		// button is enabled.
		if (mActive && appVersionAlert > appVersion && (mActiveButtonContinue || mActiveButtonUpdate)) {
			final Activity act = activity;
			final Context ctx = context;
			AlertDialog.Builder alertVersion = new AlertDialog.Builder(activity);
			alertVersion.setTitle("Alerta Versión");
			alertVersion.setMessage(mMessageAlert);
			// The dialog cannot be dismissed with back or an outside tap, so the user must press
			// one of the configured buttons.
			alertVersion.setCancelable(false);

			if (mActiveButtonContinue && mActiveButtonUpdate) {
				alertVersion.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertVersion.setNegativeButton("Actualizar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actualizarApp(ctx);
						// After opening the update URL, the calling activity is closed.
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
		// The context passed in may not be an Activity, and starting an activity from such a
		// context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(mURLUpdate));
		context.startActivity(intent);
	}
}
