/*
 * Robolectric tests that drive the app and check the requests its tracking SDK makes, as recorded
 * by `SdkServers`. `SdkServers` starts once for the class, and after each test `settle()` runs
 * before `reset()`, so late requests are recorded and then cleared rather than leaking into the
 * next test. `await()` polls the main looper for a condition, `find()` and `arrived()` search the
 * recorded requests, and `restart()` re-runs the application's `onCreate()` to imitate a fresh
 * process that keeps its preferences. The tests cover lifecycle and custom events, crash reports
 * and relaunch, the advertising providers, the update alert and push notifications.
 */
package com.daltetra.mcmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.WebActivity;
import com.daltetra.mcmsdk.controllers.ApplicationLifecycleController;
import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.AdvertisingProvider;
import com.daltetra.mcmsdk.datamodel.eventtracking.TrackinEventTransaction;
import com.daltetra.mcmsdk.datamodel.eventtracking.TrackingEventCustom;
import com.daltetra.mcmsdk.handlers.NotificationsHandler;
import com.daltetra.mcmsdk.services.GCMIntentService;
import com.daltetra.mcmsdk.stub.SdkServers;
import com.daltetra.mcmsdk.views.TrafficNotificationDialog;
import com.google.android.gcm.GCMBaseIntentService;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import es.fenvonex.A_home;
import es.fenvonex.A_main;
import es.fenvonex.A_more_information;
import es.fenvonex.Start;
import es.fenvonex.shadows.AppTestRunner;
import es.fenvonex.shadows.DeviceApplication;

/** The SDK's jobs, run through the app against the stand-in of the vendor's servers. */
@RunWith(AppTestRunner.class)
public class TrackerTest {

	/**
	 * TRACKING is the host that receives screen and event requests; UDID is the device id from
	 * `DeviceApplication`, expected in the query strings.
	 */
	static final String TRACKING = "mobilemetrics.sdkvendor.example", UDID = DeviceApplication.ANDROID_ID;

	/**
	 * The same Application object is used throughout a test, so `restart()` re-runs its
	 * `onCreate()` with the same preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Up before the first test's application starts its tracker. */
	@BeforeClass
	public static void servers() throws Exception {
		SdkServers.start();
	}

	@After
	public void forget() throws Exception {
		// `settle()` runs before `reset()` so requests still in flight from this test are recorded
		// and then dropped, rather than arriving in the next one.
		settle();
		SdkServers.reset();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// There are 200 rounds of 50 ms, so at most 10 s; each round runs the pending main-looper
		// work, where task results are delivered, then sleeps to let background threads move on.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// On a timeout, the message lists every recorded request to show what came instead.
		assertTrue("waited in vain; arrived: " + SdkServers.requests(), condition.getAsBoolean());
	}

	/** The decoded path and query of a request to the host holding the part, null if none arrived. */
	static String find(String host, String part) {
		for (SdkServers.Request request : SdkServers.requests()) {
			// The path is decoded so parts can be written literally, as in
			// json={"isFirstRun":true}; the first matching request in arrival order is returned,
			// decoded.
			String path = URLDecoder.decode(request.path, StandardCharsets.UTF_8);
			if (request.host.equals(host) && path.contains(part))
				return path;
		}
		return null;
	}

	static String arrived(String host, String part) throws InterruptedException {
		// Searches once inside the wait and again to return the path it found.
		await(() -> find(host, part) != null);
		return find(host, part);
	}

	/** Waits until the tracker's tasks are done and their results taken on the main looper (all quiet for 250 ms). */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// `quiet` counts consecutive idle checks, and 5 checks 50 ms apart make the 250 ms; after
		// 400 rounds, about 20 s, it returns without failing.
		for (int i = 0, quiet = 0; quiet < 5 && i < 400; i++) {
			// Idle means no running pool task, an empty task queue and nothing due on the main
			// looper.
			boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** The app starting again, as in a new process: a new tracker, the same preferences. */
	void restart() throws Exception {
		settle();
		// The recorded requests are cleared so later checks see only what the new start sends.
		SdkServers.requests().clear();
		// `onCreate()` on the existing application builds a new tracker while SharedPreferences
		// persist, which is why the second start no longer counts as a first run.
		app.onCreate();
	}

	@Test
	public void screens_and_events_reach_the_tracking_host() throws Exception {
		// The tracker reports the app's own package name.
		assertEquals("es.fenvonex", Tracker.getInstance(app).getmApplication().getmAppPackage());
		ActivityController<A_more_information> screen = Robolectric.buildActivity(A_more_information.class).setup();
		// This is the SHA-1 of the UDID as 40 hex digits; %040x restores leading zeros that
		// BigInteger drops.
		String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(UDID.getBytes("UTF-8"))));
		String start = arrived(TRACKING, "status=start");
		assertTrue(start, start.startsWith("/app/?id=app-1234&udid=" + UDID + "&device="));
		assertTrue(start, start.contains("&appVersion=1.0&MS_SHA_UDID=" + sha1 + "&SDKVersion=3.3.2"));
		// Only the very first start carries isFirstRun true.
		assertTrue(start, start.endsWith("&status=start&json={\"isFirstRun\":true}"));
		arrived(TRACKING, "&status=pageview&json={\"pagename\":\"es.fenvonex.A_more_information\"}");

		// Taking the screen through pause, stop and destroy produces the background and destroy
		// requests.
		screen.pause().stop().destroy();
		assertTrue(arrived(TRACKING, "status=background").endsWith("&status=background"));
		arrived(TRACKING, "status=destroy");
		SdkServers.requests().clear();
		Robolectric.buildActivity(A_more_information.class).setup();
		// The second start omits isFirstRun because the first run was remembered.
		assertFalse(arrived(TRACKING, "status=start").contains("isFirstRun"));

		TrackingEventCustom event = new TrackingEventCustom(ApplicationLifecycleController.Status.custom, app);
		event.setmNameEvent("share");
		event.setmActionEvent("facebook");
		event.setmJson(new JSONObject().put("complaint", 7));
		event.execute();
		String url = arrived(TRACKING, "&status=share&json=");
		// Adding 6 skips the six characters of "&json=" so the rest of the path parses as JSON.
		JSONObject json = new JSONObject(url.substring(url.indexOf("&json=") + 6));
		assertEquals("facebook", json.getString("action"));
		assertEquals(7, json.getInt("complaint"));

		// events sent at once arrive in their order
		for (int i = 1; i <= 5; i++) {
			// The same event object is executed five times, renamed before each call.
			event.setmNameEvent("tap" + i);
			event.execute();
		}
		// The test waits for all five before comparing, so the order check does not race the
		// sends.
		await(() -> names("status=tap").size() == 5);
		assertEquals(List.of("tap1", "tap2", "tap3", "tap4", "tap5"), names("status=tap"));
		// a name given as a number in the event's JSON is the status too
		TrackingEventCustom numbered = new TrackingEventCustom(ApplicationLifecycleController.Status.custom, app);
		// With no name set, a numeric "name" in the JSON becomes the status, as in status=12.
		numbered.setmJson(new JSONObject().put("name", 12));
		numbered.execute();
		arrived(TRACKING, "&status=12&json=");

		TrackinEventTransaction sale = new TrackinEventTransaction(ApplicationLifecycleController.Status.sell, app);
		sale.setmTrackingId("order-1");
		sale.setmCost(10.0);
		sale.setmTax(2.1);
		sale.execute();
		// The transaction is checked through the last log line under tag GAV3, not through a
		// request; tr and tt carry the cost and tax set above, and the unset ts shows 0.0.
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAV3");
		String hit = hits.get(hits.size() - 1).msg;
		assertTrue(hit, hit.contains("&t=transaction") && hit.contains("&tr=10.0") && hit.contains("&tt=2.1") && hit.contains("&ts=0.0"));

		// one location listener however often the app comes back
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The app has started twice by now, yet only one location listener is registered.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
	}

	/** The status names of the tracking requests holding the part, in the order they arrived. */
	static List<String> names(String part) {
		// The regex keeps the status value up to the next &, so "...&status=tap3&json=..." gives
		// tap3; the raw, undecoded path is searched.
		List<String> names = new ArrayList<String>();
		for (SdkServers.Request request : SdkServers.requests())
			if (request.path.contains(part))
				names.add(request.path.replaceFirst(".*&status=([^&]*).*", "$1"));
		return names;
	}

	@Test
	public void an_uncaught_exception_is_reported_and_the_app_relaunched() throws Exception {
		// the platform's handler, which closes the app: the SDK's handler takes it over as the app starts
		Throwable[] closed = new Throwable[1];
		// This records the exception instead of ending the process; the SDK handler installed next
		// must pass the crash on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> closed[0] = ex);
		// The handler is installed with A_main as the screen to relaunch after a crash.
		Tracker.getInstance(app).getmExceptionController().setDefaultUncaughtExceptionHandler(A_main.class);
		IllegalStateException crash = new IllegalStateException("complaint without subject");
		// The installed handler is called directly rather than by throwing on a thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		// The crash report arrives as XML in the e parameter, and its message is the exception's.
		String report = arrived("api.sdkvendor.example", "<message>complaint without subject</message>");
		assertTrue(report.startsWith("/apps/exceptions/?e=<?xml"));
		assertTrue(report.contains("<details name=\"java.lang.IllegalStateException\" />"));
		// The stack trace names this test method because the exception was created here.
		assertTrue(report.contains("at com.daltetra.mcmsdk.TrackerTest.an_uncaught_exception_is_reported"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The next alarm's PendingIntent targets A_main, which is the relaunch.
		assertEquals(A_main.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
		// The earlier handler received the very same exception object.
		assertSame(crash, closed[0]);
	}

	@Test
	public void the_tracker_start_runs_the_advertising_chain() throws Exception {
		// The start fetches the configuration first, then logs the provider ids.
		arrived("api3.sdkvendor.example", "/apps/config/?id=app-1234&language=");
		// Provider 13 is missing from the id list, matching its inactive state in the listing
		// below.
		arrived("api2.sdkvendor.example", "/dashboard/log.php?appId=adv-1234&id=1,2,3,4,5,6,7,8,9,10,11,12,14,15&udid=" + UDID + "&");
		StringBuilder ids = new StringBuilder();
		// Each provider prints as id, + or - for active, then its values in a TreeMap so the keys
		// come out sorted and the string is stable.
		for (AdvertisingProvider provider : Tracker.getInstance(app).getmAdvertisingConfiguration().getProviders())
			ids.append(provider.getId()).append(provider.isActive() ? "+" : "-").append(new TreeMap<String, String>(provider.getValues())).append(' ');
		assertEquals("1+{site_token=st-madv} 2+{id=ms-2, ms_event_num=3} 3+{} 4+{} 5+{advertiserId=pl-5, advertiserKey=pl-key-5} 6+{} 7+{} "
				+ "8+{} 9+{conversion_uid=sw-9} 10+{id=mb-10} 11+{APIKey=FLURRY-11} 12+{advertiserId=tt-12, advertiserKey=tt-key-12} 13-{} 14+{} 15+{} ",
				ids.toString());
		// the processes of the pending providers call their networks
		arrived("ad.madvertise.de", "/action/st-madv");
		arrived("ads.mediasmart.es", "/m/open?v=8&msv=7&id=ms-2&ms_event_num=3&udid=aid:");
		arrived("tracker.adfonic.net", "/is/es.fenvonex/" + UDID);
		arrived("thx.swelen.com", "/mobileRegisterConversion?conversion_uid=sw-9&");
		arrived("www.mobaloo.com", "/campaigns/cpd/mb-10/downloads.php?device_id=");
		// those that got their 200 (and Flurry, which calls nothing) are done; the others stay pending
		await(() -> state(1, 2, 3, 9, 11) == AdvertisingProvider.PROVIDER_DONE);
		assertEquals(AdvertisingProvider.PROVIDER_PENDING, state(5, 10, 12, 15));
		// device identifiers go out only over https
		for (SdkServers.Request request : SdkServers.requests())
			assertTrue(request.toString(), request.https);

		restart();
		// After the restart the log lists only providers not done: 1, 2, 3, 9 and 11 are gone, and
		// 13 is inactive.
		arrived("api2.sdkvendor.example", "/dashboard/log.php?appId=adv-1234&id=4,5,6,7,8,10,12,14,15&udid=");
		arrived("www.mobaloo.com", "/campaigns/cpd/mb-10/");
		// The pause gives calls of done providers, which would start before the call on the line
		// above, time to be recorded.
		Thread.sleep(300); // for any call of a done provider, started before Mobaloo's
		for (String host : new String[] { "ad.madvertise.de", "ads.mediasmart.es", "tracker.adfonic.net", "thx.swelen.com" })
			assertNull(find(host, "/"));
	}

	/** The state stored for all these providers, -1 if they differ. */
	int state(int... ids) {
		// States live in the "mo2o_adv_config" preferences under keys "provider" plus the id, and
		// a missing key reads as 0.
		SharedPreferences states = app.getSharedPreferences("mo2o_adv_config", Context.MODE_PRIVATE);
		// Every id is compared with the first; stored states of 1 and 2 for state(5, 10) return
		// -1.
		for (int id : ids)
			if (states.getInt("provider" + id, 0) != states.getInt("provider" + ids[0], 0))
				return -1;
		return states.getInt("provider" + ids[0], 0);
	}

	@Test
	public void a_newer_version_shows_its_alert_and_an_older_none() throws Exception {
		Robolectric.buildActivity(A_more_information.class).setup();
		// The test waits for the configuration so that the absence of an alert is meaningful.
		await(() -> Tracker.getInstance(app).getmAdvertisingConfiguration() != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The next configuration announces version 1.1, above the app's 1.0, and sets
		// activeButtonContinue to 0.
		SdkServers.CONFIG.setProperty("alert.appVersion", "1.1");
		SdkServers.CONFIG.setProperty("alert.activeButtonContinue", "0");
		// Restarting makes the app fetch the changed configuration.
		restart();
		Robolectric.buildActivity(A_more_information.class).setup();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hay una nueva versión de la app", shadowOf(alert).getMessage().toString());
		// With activeButtonContinue 0, the positive button is hidden and only the negative
		// "Actualizar" button shows.
		assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals("Actualizar", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.VISIBLE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void push_registers_and_its_notifications_open_in_the_app() throws Exception {
		// The app's start queued the push registration intent, which is replayed here into the
		// service.
		Intent registration = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		// The token sent is the registration id carried by that intent.
		arrived("api3.sdkvendor.example", "/appPushNotifications/register-device.php?udid=" + UDID + "&token="
				+ registration.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID) + "&appId=app-1234&");

		open(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("message", "Su reclamación tiene respuesta")
				.putExtra("data.n", "n-5").putExtra("data.t", "t-9"));
		// notifReceived carries data.t as trackingId and data.n as notificationId.
		arrived(TRACKING, "&status=notifReceived&trackingId=t-9&notificationId=n-5");
		settle();
		// One notifReceived request is expected even after everything has settled.
		assertEquals(1, SdkServers.requests().stream().filter(request -> request.path.contains("status=notifReceived")).count());
		TrafficNotificationDialog dialog = (TrafficNotificationDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's content holds one layout, and its second child is the text with the
		// message.
		ViewGroup texts = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Su reclamación tiene respuesta", ((TextView) texts.getChildAt(1)).getText().toString());

		open(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("message", "Novedades").putExtra("data.n", "n-6")
				.putExtra("data.url", "https://www.fenvonex.example/news"));
		// Started activities are drained until the WebActivity, whose WEB extra carries the pushed
		// URL.
		Intent web;
		while (!(web = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(WebActivity.class.getName()));
		assertEquals("https://www.fenvonex.example/news", web.getStringExtra("WEB"));

		// handed the application context, as its parameter says, the handler opens the same screens
		Bundle push = new Bundle();
		// The gcm flag marks the bundle as a push, as in the notification intents checked in
		// `open()`.
		push.putBoolean("gcm", true);
		push.putString("data.url", "https://www.fenvonex.example/more");
		NotificationsHandler.treatNotification(app, push);
		while (!(web = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(WebActivity.class.getName()));
		assertEquals("https://www.fenvonex.example/more", web.getStringExtra("WEB"));
		// Without a URL but with a message, the handler shows the dialog instead.
		push.remove("data.url");
		push.putString("message", "Novedades");
		NotificationsHandler.treatNotification(app, push);
		dialog = (TrafficNotificationDialog) ShadowDialog.getLatestDialog();
		// The dialog is built on an A_home instance, not on the application context it was handed.
		assertTrue(((ContextWrapper) dialog.getContext()).getBaseContext() instanceof A_home);
	}

	/** Hands a push message to the SDK's GCM service and opens the notification it shows, as Android starts its screens. */
	void open(Intent push) throws Exception {
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The test waits because the service posts its notification asynchronously.
		await(() -> shadowOf(notifications).size() > 0);
		Intent intent = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// Cancelling leaves no notification behind, so the next `open()` reads its own at index 0.
		notifications.cancelAll();
		assertTrue(intent.getBooleanExtra("gcm", false));
		assertEquals(A_main.class.getName(), intent.getComponent().getClassName());
		// `Start.land` resolves the notification's intent to the A_home screen.
		assertTrue(Start.land(intent) instanceof A_home);
	}
}
