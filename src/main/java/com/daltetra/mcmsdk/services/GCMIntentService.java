package com.daltetra.mcmsdk.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.GCMData;
import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;
import com.daltetra.mcmsdk.utils.Utils;

import java.util.List;

/**
 * Turns incoming GCM messages into status-bar notifications. It also stores the registration token
 * on the Tracker.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public static final String TAG = GCMIntentService.class.getSimpleName();

    private SharedPreferences notifPreferences;
    private static final String PREF_NOTIF_DATA = "notif_data";
    private static final String NOTIF_ID = "notif_id";
    private boolean mMO2ODebug = true;
    private Bundle mExtras;
    private Context mContext;
    private Tracker mTracker;

    public GCMIntentService() {
        super("");

    }

    @Override
    protected void onError(Context context, String errorId) {
        if (mMO2ODebug) {
            Log.e(TAG, "REGISTRATION: Error -> " + errorId);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String appName = Utils.getString(context, "notif_title", "");
        // The text comes from the "message" extra of the push intent and is null when that key is
        // absent.
        String message = intent.getExtras().getString("message");

        if (mMO2ODebug)
            Log.d(TAG, "Notification Menssage: " + message);

        showNotification(intent, context, appName, message);
    }

    /**
     * This method will calculate the intent to launch
     *
     * @param context
     * @return
     */
    private Intent getNotificationIntent(Context context) {

        try {

            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // Only up to 20 running tasks are checked. Any exception in the loop, including
            // ClassNotFoundException from the background path, falls through to the foreground
            // intent.
            List<ActivityManager.RunningTaskInfo> listTaskInfo = am
                    .getRunningTasks(20);

            // Paquete de la app
            String packageName = Utils.getString(context, "notification_activity_2_launch_package", "");
            String activityName = Utils.getString(context, "notification_activity_2_launch", "");

            for (int i = 0; i < listTaskInfo.size(); i++) {
                ActivityManager.RunningTaskInfo taskInfo = listTaskInfo.get(i);

                if (isActivityConfiguratedForGCM(taskInfo, packageName, activityName)) {
                    return configureIntentToLaunchBackground(context, taskInfo);

                }

            }
        } catch (Exception e) {
            Log.d(TAG, "getNotificationIntent error activity");
            e.printStackTrace();
        }

        return configureIntentToLaunchForeground(context);

    }

    /**
     * This method will show the notification and will calculate the
     * corresponding intent to launch
     *
     * @param intent
     * @param context
     * @param appName
     * @param message
     */
    private void showNotification(Intent intent, Context context, String appName, String message) {
        // The configure methods read mExtras, so it must be set before getNotificationIntent is
        // called below.
        mExtras = intent.getExtras();
        // A request code from the clock, truncated to an int, gives each notification its own
        // PendingIntent. Because of this, FLAG_UPDATE_CURRENT does not overwrite the extras of an
        // earlier notification.
        int requestID = (int) System.currentTimeMillis();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(
                                context.getResources().getIdentifier("status_bar_icon",
                                        "drawable", context.getPackageName()))
                        .setContentTitle(appName).setContentText(message);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                requestID, getNotificationIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

        NotificationManager mNotifyMgr =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // By default every notification uses id 0 and replaces the previous one. With the enqueue
        // flag on, a stored counter gives each notification a new id.
        int notifID = 0;
        if (Utils.getBoolean(context, "mo2o_notifications_enqueue", false)) {
            notifPreferences = getSharedPreferences(PREF_NOTIF_DATA, MODE_PRIVATE);
            notifID = notifPreferences.getInt(NOTIF_ID, 0);
            SharedPreferences.Editor editor = notifPreferences.edit();
            editor.putInt(NOTIF_ID, notifID + 1);
            editor.commit();
        }
        mNotifyMgr.notify(notifID, mBuilder.build());
    }

    /**
     * Determine if the current {@link ActivityManager.RunningTaskInfo} is the activity who
     * should receive the notification
     *
     * @param taskInfo
     *            Current task info
     * @param packageName
     *            Current {@link ActivityManager.RunningTaskInfo} top activity package name
     * @param activityName
     *            Current {@link ActivityManager.RunningTaskInfo} top activity class name
     * @return true in case the current task info is the one who can process the
     *         notification intent. in other case return false
     */
    private boolean isActivityConfiguratedForGCM(final ActivityManager.RunningTaskInfo taskInfo, final String packageName, final String activityName) {
        // A task matches when its base package equals the configured one (ignoring case), it has
        // at least one activity, and its top activity's class name contains the configured name.
        return (taskInfo.baseActivity.getPackageName()
                .equalsIgnoreCase(packageName)
                && taskInfo.numActivities != 0 && taskInfo.topActivity
                .getClassName().contains(activityName));
    }

    /**
     * This method will configure the intent to launch the activity. This method
     * should be executed when the app is working in the background
     *
     * @param context
     *            The context used to generate the intent
     * @param taskInfo
     *            Task whose top activity is the same that has to be lauched
     *            again
     * @return The new intent to launch
     * @throws ClassNotFoundException
     */
    private Intent configureIntentToLaunchBackground(Context context, ActivityManager.RunningTaskInfo taskInfo) throws ClassNotFoundException {

        ComponentName componentInfo = taskInfo.topActivity;
        if (mMO2ODebug) {
            Log.d("Lanzar desde Background: "
                    + componentInfo.getClassName());
        }
        // The top activity's class is loaded by name. If it cannot be found, the exception sends
        // the caller to the foreground path.
        Intent in = new Intent(context, Class.forName(componentInfo
                .getClassName()));
        in.putExtra("gcm", true);
        // The payload extras are added after "gcm", so a payload key named "gcm" would overwrite
        // it.
        in.putExtras(mExtras);
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return in;
    }

    /**
     * This method will configure the intent to launch the activity. This method
     * should be executed when the app is working in the forground
     *
     * @param context
     *            The context used to generate the intent
     * @return The new intent to launch
     */
    private Intent configureIntentToLaunchForeground(final Context context) {
        String mPackage = Utils.getString(context, "notification_activity_2_launch_package", "");
        String mClass = Utils.getString(context, "notification_activity_2_launch", "");
        // A short class name is made full, as in a manifest: package "com.example.app" with
        // "MainActivity" or ".ui.MainActivity" becomes "com.example.app.MainActivity" or
        // "com.example.app.ui.MainActivity". Any other name with a dot is already full and used as
        // it is.
        if (!mClass.startsWith(mPackage)) {
            if (!mClass.contains(".")) {
                mClass = "." + mClass;
            }
            if (mClass.startsWith(".")) {
                mClass = mPackage + mClass;
            }
        }
        if (mMO2ODebug)
            Log.d("Lanzar desde Foreground: " + mPackage + " - " + mClass);
        Intent in = new Intent();
        in.setComponent(new ComponentName(mPackage, mClass));
        in.putExtra("gcm", true);
        in.putExtras(mExtras);
        // With SINGLE_TOP, an instance already on top receives the intent instead of a new
        // instance being created.
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        return in;
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        if (mMO2ODebug) {
            mContext = context;
            Log.i(TAG, "REGISTRATION: Registrado OK.  Token: \n" + regId);
        }

        mTracker = Tracker.getInstance(mContext);

        GCMData gcmData = new GCMData();
        gcmData.setRegId(regId);
        mTracker.setmGCMData(gcmData);

        // The token is stored on the Tracker before this request is sent.
        mTracker.getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.GCM_REGISTER, null);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        if (mMO2ODebug) {
            Log.d(TAG, "REGISTRATION: " + "Desregistrado OK.");
        }
    }

}
