package com.daltetra.mcmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.daltetra.mcmsdk.controllers.ApplicationLifecycleController;
import com.daltetra.mcmsdk.controllers.Tracker;
import com.daltetra.mcmsdk.datamodel.eventtracking.TrackingEventCustom;
import com.daltetra.mcmsdk.io.RequestMCM;
import com.daltetra.mcmsdk.utils.RequestCache;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import es.fenvonex.shadows.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import es.fenvonex.A_main;
import es.fenvonex.A_more_information;
import es.fenvonex.shadows.DeviceApplication;

@RunWith(AppTestRunner.class)
public class TrackerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The request URLs the tracker's sender holds (the vendor's hosts don't answer here, so all stay). */
	static List<String> requests(Context context) throws Exception {
		Field field = RequestMCM.class.getDeclaredField("mRequestCache");
		field.setAccessible(true);
		RequestCache cache = (RequestCache) field.get(Tracker.getInstance(context).getmRequestTraffic());
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < cache.size(); i++)
			urls.add(URLDecoder.decode(cache.get(i), "UTF-8"));
		return urls;
	}

	static String with(List<String> urls, String part) {
		for (String url : urls)
			if (url.contains(part))
				return url;
		throw new AssertionError("no request with " + part + " in " + urls);
	}

	@Test
	public void tracker_is_built_from_the_app_resources() {
		Tracker tracker = Tracker.getInstance(app);
		assertEquals("app-1234", tracker.getmApplication().getmAppId());
		assertEquals("es.fenvonex", tracker.getmApplication().getmAppPackage());
		assertEquals("1.0", tracker.getmApplication().getmAppVersion());
		assertTrue(tracker.ismActivateMO2OEvents());
	}

	@Test
	public void a_screen_start_and_stop_send_start_and_background_requests() throws Exception {
		ActivityController<A_more_information> screen = Robolectric.buildActivity(A_more_information.class).setup();
		String sha1 = String.format("%040x", new BigInteger(1,
				MessageDigest.getInstance("SHA-1").digest(DeviceApplication.ANDROID_ID.getBytes("UTF-8"))));
		String start = with(requests(app), "status=start");
		assertTrue(start.startsWith("https://mobilemetrics.sdkvendor.example/app/?id=app-1234&udid=" + DeviceApplication.ANDROID_ID));
		assertTrue(start.contains("&MS_SHA_UDID=" + sha1));
		assertTrue(start.contains("\"isFirstRun\":true"));
		with(requests(app), "status=pageview");

		screen.pause().stop().destroy();
		assertFalse(with(requests(app), "status=background").contains("isFirstRun"));

		Robolectric.buildActivity(A_more_information.class).setup();
		assertFalse(with(requests(app), "status=start").contains("isFirstRun"));
	}

	@Test
	public void a_custom_event_is_sent_under_its_name_with_the_json_merged() throws Exception {
		Robolectric.buildActivity(A_more_information.class).setup();
		TrackingEventCustom event = new TrackingEventCustom(ApplicationLifecycleController.Status.custom, app);
		event.setmNameEvent("share");
		event.setmActionEvent("facebook");
		event.setmJson(new JSONObject().put("complaint", 7));
		event.execute();

		String url = with(requests(app), "status=share");
		JSONObject json = new JSONObject(url.substring(url.indexOf("&json=") + 6));
		assertEquals("facebook", json.getString("action"));
		assertEquals(7, json.getInt("complaint"));
	}

	@Test
	public void an_uncaught_exception_is_reported_and_the_app_relaunched() throws Exception {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("complaint without subject"));

		String report = with(requests(app), "<message>complaint without subject</message>");
		assertTrue(report.startsWith("http://api.sdkvendor.example/apps/exceptions/?e=<?xml"));
		assertTrue(report.contains("<details name=\"java.lang.IllegalStateException\" />"));
		assertTrue(report.contains("at com.daltetra.mcmsdk.TrackerTest.an_uncaught_exception_is_reported"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(A_main.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
	}
}
