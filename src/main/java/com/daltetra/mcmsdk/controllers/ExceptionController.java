/*
 * Installs a process-wide handler for uncaught exceptions. It captures the throwable's class name,
 * message and stack trace and sends them through the tracker as an exception request. It schedules
 * a relaunch of a given activity one minute later unless the last recorded crash was under a
 * minute ago. The crash timestamp persists in private shared preferences, so the one-minute check
 * holds across process restarts. The handler that was the default before installation is invoked
 * afterwards.
 */
package com.daltetra.mcmsdk.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.daltetra.mcmsdk.datamodel.ExceptionData;
import com.daltetra.mcmsdk.utils.Constants;
import com.daltetra.mcmsdk.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionController {

    public static final String TAG = ExceptionController.class.getSimpleName();
    private static final int RESTART_MINUTES = 1;
    private ExceptionData mExceptionData;
    private Context mContext;

    public ExceptionController(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the thread default handler, keeping the previous one (the platform's, which closes
     * the app) and calling it after each report. The PendingIntent is built once here and reused
     * by every crash.
     */
    public void setDefaultUncaughtExceptionHandler(Class<?> activityClass2Launch) {
        // Capturamos las excepciones no controladas
        Intent iHome = new Intent(mContext, activityClass2Launch);
        final PendingIntent pendingIntentHome = PendingIntent.getActivity(mContext, 0, iHome, iHome.getFlags());
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {

                    Tracker tracker = Tracker.getInstance(mContext);
                    mExceptionData = new ExceptionData(mContext);

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    String stack = sw.toString();
                    String message = ex.getMessage();
                    String name = ex.getClass().getName();
                    mExceptionData.setmStack(stack);
                    mExceptionData.setmMessage(message);
                    mExceptionData.setmNameException(name);

                    SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName() + "_mo2o_exceptions", Context.MODE_PRIVATE);
                    long now = System.currentTimeMillis();
                    // Defaults to 0 when no crash has been stored, so the first crash always
                    // counts as older than a minute and schedules a restart.
                    long lastcrash = preferences.getLong("uncaught_exception_timestamp", 0);
                    int number = preferences.getInt("uncaught_exception_number", 0);
                    SharedPreferences.Editor editor = preferences.edit();

                    // The report is sent before the restart decision, so it goes out in both
                    // branches.
                    tracker.getmRequestTraffic().sendRequest(Constants.TYPE_REQUEST.EXCEPTION, mExceptionData.serializeExceptionToXML());

                    // Example: last crash stored at 100000 ms. A crash at 130000 ms gives 100000 <
                    // 70000, which is false, so there is no restart. A crash at 170000 ms gives
                    // 100000 < 110000, which is true, so a restart is scheduled. Only this branch
                    // stores a new timestamp, so repeated quick crashes are measured against the
                    // last crash that scheduled a restart.
                    if (lastcrash < now - 1 * 60 * 1000) { // 1 minute
                        //crash more than 1 minute ago
                        editor.putLong("uncaught_exception_timestamp", now);
                        editor.putInt("uncaught_exception_number", number);
                        editor.commit();
                        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                        // An RTC alarm uses wall-clock time and does not wake the device; it fires
                        // RESTART_MINUTES minutes after this moment.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_MINUTES * 60 * 1000, pendingIntentHome);
                        Log.e(TAG, "Application restarted after uncaught exception");
                        Log.e(TAG, stack);
                    } else {
                        //crash within 1 minute of the last one
                        editor.putInt("uncaught_exception_number", number);
                        editor.commit();
                        Log.e(TAG, "Application closed by uncaught exception");
                        Log.e(TAG, stack);
                    }
                } catch (Exception e) {
                    // Failures while reporting are logged and swallowed so the previous handler
                    // below still runs.
                    Log.e(TAG, e.getMessage());
                }
                // Null when no default handler existed before installation; otherwise it receives
                // the same thread and throwable.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });


    }

}
