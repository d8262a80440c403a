/*
 * Before the app's own onCreate runs, it waits for AsyncTask's pool to drain, writes a fixed
 * ANDROID_ID into secure settings, clears the Tracker singleton by reflection and reinstalls the
 * default exception handler captured when the class was initialized.
 */
package es.fenvonex.shadows;

import android.os.AsyncTask;
import android.provider.Settings;

import com.daltetra.mcmsdk.controllers.Tracker;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import es.fenvonex.mb_Complaints;

/**
 * The app's own application, started as in a new process on a device that has an ANDROID_ID
 * (Robolectric's has none, and the tracker's requests carry it as udid): each test's application
 * builds its own tracker instead of the one a previous test left behind, once that test's
 * background tasks (which hand their context to the tracker) are done, and finds the process's own
 * uncaught exception handler, not the one a previous test's tracker put in its place.
 */
public class DeviceApplication extends mb_Complaints {

	public static final String ANDROID_ID = "9774d56d682e549c";
	private static final Thread.UncaughtExceptionHandler PROCESS_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void onCreate() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		try {
			// At most 200 waits of 50 ms, about 10 s; setup goes on even if tasks are still
			// running after that.
			for (int i = 0; i < 200 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++)
				Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		try {
			Field instance = Tracker.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Thread.setDefaultUncaughtExceptionHandler(PROCESS_HANDLER);
		// Called last so that the app's own setup already sees the ANDROID_ID, the empty tracker
		// slot and the restored handler.
		super.onCreate();
	}
}
