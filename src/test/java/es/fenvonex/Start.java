/*
 * Robolectric test that opens an intent, follows screens that finish and hand on an intent until
 * one stays, then prints that screen's visible texts and draws its window to a PNG. land resolves
 * each hop through the package manager and settles the main looper after every screen, so replies
 * posted from request threads reach the views before they are read.
 */
package es.fenvonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import com.daltetra.mcmsdk.stub.SdkServers;

import es.fenvonex.backend.Backend;
import es.fenvonex.shadows.AppTestRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app in Robolectric as Android does (mb_Complaints, then the launcher of the
 * manifest, following the screens it starts), prints the texts of the screen it lands on and saves
 * a PNG of it as target/start.png. With -Dstart.action=ACTION (and -Dstart.extras=key=value,...)
 * it opens that screen instead. Run: mvn -q test -Dtest=Start [-Dstart.action=...]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** The SDK's servers and the app's backend (stand-ins), up before the app starts. */
	@BeforeClass
	public static void servers() throws Exception {
		// Each start returns at once when its server already runs, so several test classes in one
		// JVM share the same servers and data.
		SdkServers.start();
		Backend.start();
	}

	@Test
	public void start() throws Exception {
		String action = System.getProperty("start.action", "");
		Intent intent = action.isEmpty()
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
		// start.extras is a comma list of key=value: 'id=42,name=a=b' gives int id 42 and string
		// name 'a=b', since the split stops at the first '='. An item without '=' is skipped,
		// including the single empty item of an unset property, and digits beyond int range make
		// parseInt throw.
		for (String extra : System.getProperty("start.extras", "").split(",")) {
			String[] pair = extra.split("=", 2);
			if (pair.length == 2 && pair[1].matches("-?\\d+"))
				intent.putExtra(pair[0], Integer.parseInt(pair[1]));
			else if (pair.length == 2)
				intent.putExtra(pair[0], pair[1]);
		}
		Activity screen = land(intent);
		System.out.println("== " + screen.getClass().getName());
		print_texts(screen.getWindow().getDecorView());
		save_png(screen.getWindow().getDecorView(), new File("target/start.png"));
	}

	/**
	 * Starts the intent's screen, and each screen started in turn while the previous one finishes.
	 * As on Android, a screen that is finishing after onCreate is not started, resumed or shown.
	 */
	public static Activity land(Intent intent) throws Exception {
		Activity activity = null;
		while (intent != null) {
			// Pinning the package limits resolution to this app's own activities; if nothing
			// matches, resolveActivity gives null and the next line throws.
			intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
			activity = screen.get();
			if (!activity.isFinishing())
				screen.start().postCreate(null).resume().visible().topActivityResumed(true);
			settle();
			// A finished screen hands on the next intent it started, which getNextStartedActivity
			// takes off the queue; if it started none, the loop ends and returns the finished
			// screen.
			intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		}
		return activity;
	}

	/** Idles the main looper, where the screens' request threads answer, until done (10 s at most). */
	static void idle_until(BooleanSupplier done) throws InterruptedException {
		// done is tested before each round; 500 rounds of 20 ms make the 10 s cap, after which it
		// returns quietly and leaves the check to the caller.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	/** Lets the screens' request threads answer and their handlers run. */
	static void settle() throws InterruptedException {
		// Always 20 rounds of 50 ms, about one second, with no exit condition; the last idle runs
		// whatever was posted during the final sleep.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print_texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print_texts(((ViewGroup) view).getChildAt(i));
	}

	private static void save_png(View view, File file) throws Exception {
		// Math.max(1, ...) keeps createBitmap from throwing on a zero size when the view was never
		// laid out; the image is then 1 by 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}
}
