/*
 * Drives the app's screens under Robolectric by opening them from intents, reading their views and
 * checking which screen each tap or click starts next. A Backend server is started once before all
 * tests and stopped after them, so every request the screens send in every test reaches the same
 * server. The helpers read list rows, the filters icon's resource and the next started intent from
 * the application's shadow, so assertions follow the order in which screens start activities.
 * idle_until polls until an asynchronous load has filled a view before any value is read from it.
 */
package es.fenvonex;

import static es.fenvonex.Start.idle_until;
import static es.fenvonex.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import es.fenvonex.backend.Backend;
import es.fenvonex.rest.GET_Defendant_categories;
import es.fenvonex.rest.POST_Authentication;
import es.fenvonex.shadows.AppTestRunner;

/** The screens started by action, each opened as Android opens it, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class ScreensTest {

	/**
	 * The Robolectric application shared by every test and helper; its shadow records started
	 * activities and sent broadcasts, which next_started and the broadcast check read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void start_backend() throws Exception {
		// Started once for the whole class, before any screen opens, since the screens and login
		// send their requests to it.
		Backend.start();
	}

	@AfterClass
	public static void stop_backend() {
		// Stopped after the last test so the server does not outlive this class.
		Backend.stop();
	}

	/** The "defendant - subject" lines of the complaints list in the current tab of a tab screen. */
	private static List<Object> complaints(TabActivity host) throws InterruptedException {
		// The list lives in the activity embedded in the host's current tab, not in the host
		// itself, so it is found through the local activity manager; switching tabs changes which
		// list is read.
		ListView list = (ListView) host.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.a_complaints_list__list);
		// The adapter is set only once the list has loaded, so waiting for it keeps the loop from
		// reading an empty list. After that each row is a map, and only its combined defendant and
		// subject entry is kept.
		idle_until(() -> list.getAdapter() != null);
		List<Object> lines = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++)
			lines.add(((Map<?, ?>) list.getItemAtPosition(i)).get("defendant_and_subject"));
		return lines;
	}

	private static int filters_icon(Activity screen) {
		// Returns the resource id the filters image's drawable was built from, so tests compare it
		// with R.drawable ids rather than drawable objects.
		return shadowOf(((ImageView) screen.findViewById(R.id.filters)).getDrawable()).getCreatedFromResId();
	}

	private Intent next_started() {
		// Takes the oldest started intent not yet taken, so each call moves on; it gives null when
		// nothing new was started, which is how a tap that opens nothing is detected.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps a row of the list with the finger, as a user does. */
	private static void tap(ListView list, int position) {
		// Child views exist only for visible rows and are indexed from the first visible one, so
		// position 3 with first visible position 1 is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Both events land at the middle of the row, so the list resolves the touch to that row.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and then an up 50 ms later at the same point make a short tap, so the list treats
		// it as a click and not a long press.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The list posts its click to the main looper, so the looper is run one second ahead for
		// the click, and any activity it starts, to happen before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void login() {
		// Runs the authentication request on the test thread with no handler, so the user is
		// stored before the next screen opens.
		new POST_Authentication(app, null, "ana@example.es", "secret1").run();
	}

	@Test
	public void the_tab_screens_open_with_their_lists() throws Exception {
		// Opens the all-complaints screen through its intent action; the three rows are expected
		// in the order the list shows them.
		TabActivity all = (TabActivity) Start.land(new Intent("es.fenvonex.ALL_COMPLAINTS"));
		assertEquals(List.of("Skyway Air - Lost luggage", "Callnet SA - Billing errors", "Parcels Ltd - Late delivery"), complaints(all));
		List<String> broadcasts = new ArrayList<String>();
		// Only broadcasts whose action ends in _loading are kept, so the check is that the load
		// sent exactly one start and one stop, in that order, and hid the wheel afterwards.
		for (Intent broadcast : shadowOf(app).getBroadcastIntents())
			if (broadcast.getAction().endsWith("_loading"))
				broadcasts.add(broadcast.getAction());
		assertEquals(List.of("start_loading", "stop_loading"), broadcasts);
		assertEquals(View.GONE, all.findViewById(R.id.loading_wheel).getVisibility());
		// Switching to the second tab embeds another list activity, which complaints then reads.
		all.getTabHost().setCurrentTab(1);
		assertEquals("Parcels Ltd - Late delivery", complaints(all).get(0));

		login();
		// Opened only after login, since this screen lists the logged-in user's own activities
		// across its two tabs.
		TabActivity mine = (TabActivity) Start.land(new Intent("es.fenvonex.MY_ACTIVITIES"));
		assertEquals(List.of("Skyway Air - Lost luggage", "Parcels Ltd - Late delivery"), complaints(mine));
		mine.getTabHost().setCurrentTab(1);
		assertEquals(List.of("Callnet SA - Billing errors"), complaints(mine));
	}

	@Test
	public void the_tab_screens_listen_for_loading_while_they_are_there() throws Exception {
		login();
		// setup runs create, start and resume; the pause and resume that follow must not leave a
		// second receiver behind.
		ActivityController<A_my_activities> mine = Robolectric.buildActivity(A_my_activities.class).setup();
		mine.pause().resume(); // back from the filters
		ActivityController<A_all_complaints> all = Robolectric.buildActivity(A_all_complaints.class).setup();
		// Each live screen keeps one receiver, so two screens give exactly two receivers for
		// stop_loading.
		assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent("stop_loading")).size());
		// Destroying both screens must remove every receiver they registered, leaving none for
		// start_loading either.
		mine.pause().stop().destroy();
		all.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("start_loading")).size());
	}

	@Test
	public void a_list_item_opens_the_complaint_whose_comment_asks_for_a_login() throws Exception {
		TabActivity all = (TabActivity) Start.land(new Intent("es.fenvonex.ALL_COMPLAINTS"));
		// Called only to wait until the list has rows before one is clicked.
		complaints(all);
		ListView list = (ListView) all.getLocalActivityManager().getCurrentActivity().findViewById(R.id.a_complaints_list__list);
		// Clicks the second row directly; the started intent carries that complaint's rid, 43
		// here.
		list.performItemClick(null, 1, 0);
		Intent opened = next_started();
		assertEquals("es.fenvonex.COMPLAINT", opened.getAction());
		assertEquals(43, opened.getIntExtra("rid", 0));

		// The complaint screen is opened from the very intent the list started.
		Activity complaint = Start.land(opened);
		ListView comments = (ListView) complaint.findViewById(R.id.a_complaint__comments);
		// Comments load after the screen opens, so their count is awaited before any text is
		// checked.
		idle_until(() -> comments.getCount() == 2);
		assertEquals("Callnet SA - Billing errors", text(complaint, R.id.a_complaint__defendant_and_subject));
		assertEquals("I was billed twice in March.", text(complaint, R.id.a_complaint__description));
		assertEquals(2, comments.getCount());
		assertEquals(View.GONE, complaint.findViewById(R.id.a_complaint__report_abuse).getVisibility());

		// Commenting leads to the login screen, which is told through its origin and rid extras
		// where to come back to.
		complaint.findViewById(R.id.a_complaint__comment).performClick();
		Intent login = next_started();
		assertEquals(A_login.class.getName(), login.getComponent().getClassName());
		assertEquals("complaint", login.getStringExtra("origin"));
		assertEquals(43, login.getIntExtra("rid", 0));
	}

	@Test
	public void filters_switch_the_filter_icon_of_the_tab_screens_and_filter_the_list() throws Exception {
		// The defendant categories are fetched first so the filters spinner has entries; with no
		// filter set, the icon starts off.
		new GET_Defendant_categories(app, null).run();
		assertEquals(R.drawable.filters_off, filters_icon(Start.land(new Intent("es.fenvonex.ALL_COMPLAINTS"))));

		// The filters screen is told which screen called it, and confirming sends the user back
		// there through the next started intent.
		Activity filters = Start.land(new Intent("es.fenvonex.FILTERS").putExtra("calling_intent", "es.fenvonex.ALL_COMPLAINTS"));
		((CheckBox) filters.findViewById(R.id.a_filters__checkbox)).setChecked(true);
		Spinner categories = (Spinner) filters.findViewById(R.id.a_filters__category);
		assertEquals(3, categories.getCount());
		categories.setSelection(1); // by name: Banking, Telecoms, Transport and delivery
		// Confirming with the checkbox ticked and a category chosen sets the filter and finishes
		// the filters screen.
		filters.findViewById(R.id.a_filters__confirm).performClick();
		assertTrue(filters.isFinishing());

		// Reopened from the intent the filters screen started, the list shows the filters-on icon
		// and only the matching complaint.
		TabActivity all = (TabActivity) Start.land(next_started());
		assertEquals(R.drawable.filters_on, filters_icon(all));
		assertEquals(List.of("Callnet SA - Billing errors"), complaints(all));
		// The filter outlasts that screen: my activities, opened after login, shows the filters-on
		// icon too.
		login();
		assertEquals(R.drawable.filters_on, filters_icon(Start.land(new Intent("es.fenvonex.MY_ACTIVITIES"))));
	}

	@Test
	public void my_rights_show_the_categories_and_subjects_synced_at_launch_and_open_first_help() throws Exception {
		// Opening the launcher screen starts the sync, so the test waits until the content
		// provider holds all three categories before opening the rights screens.
		Start.land(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		idle_until(() -> {
			// Each poll queries the provider afresh and closes its cursor, so the count reflects
			// rows written since the last poll.
			try (Cursor c = app.getContentResolver().query(Uri.parse("content://es.fenvonex/defendant_categories"), null, null, null, null)) {
				return c.getCount() == 3;
			}
		});
		Activity cats = Start.land(new Intent(app, A_my_rights_cats.class));
		ListView list = (ListView) cats.findViewById(R.id.a_my_rights_cats__list);
		assertEquals(3, list.getCount()); // the header and the two categories with help
		// Each row is a cursor positioned on its item; column 2 holds the name.
		assertEquals("Telecoms", ((Cursor) list.getItemAtPosition(2)).getString(2));
		tap(list, 0); // the header opens nothing
		assertNull(next_started());
		// Tapping the first category row opens its subjects screen with that category in the
		// header.
		tap(list, 1);

		Activity subs = Start.land(next_started());
		list = (ListView) subs.findViewById(R.id.a_my_rights_subs__list);
		assertEquals("Transport and delivery", text(subs, R.id.a_my_rights_subs_header__cat_name));
		assertEquals(3, list.getCount());
		assertEquals("Lost luggage", ((Cursor) list.getItemAtPosition(2)).getString(2));
		tap(list, 0);
		assertNull(next_started());
		// The first subject row opens the first-help screen for that subject.
		tap(list, 1);

		Activity help = Start.land(next_started());
		assertEquals("Late delivery", text(help, R.id.a_first_help__subject));
		assertEquals("If a parcel comes late you may ask for the delivery fee back.", text(help, R.id.a_first_help__help_text));
	}

	@Test
	public void the_action_proposal_shows_and_offers_the_login_to_nobody_logged_in() throws Exception {
		// The proposal is loaded by rid after the screen opens, so its title is awaited before
		// anything is read.
		Activity proposal = Start.land(new Intent("es.fenvonex.ACTION_PROPOSAL").putExtra("rid", 7));
		idle_until(() -> text(proposal, R.id.a_action_proposal__title).length() > 0);
		assertEquals("Refunds for late parcels", text(proposal, R.id.a_action_proposal__title));
		assertEquals("Supporters: 1", text(proposal, R.id.a_action_proposal__supporters));
		// The login control sends an origin extra so the login screen knows it came from the
		// proposal.
		proposal.findViewById(R.id.a_action_proposal__login).performClick();
		assertEquals("action_proposal", next_started().getStringExtra("origin"));
	}

	@Test
	public void a_supporter_withdraws_from_the_action_proposal_and_its_count_follows() throws Exception {
		new POST_Authentication(app, null, "ben@example.es", "secret2").run(); // supports proposal 8 alone
		Activity proposal = Start.land(new Intent("es.fenvonex.ACTION_PROPOSAL").putExtra("rid", 8));
		View withdraw = proposal.findViewById(R.id.a_action_proposal__withdraw_support);
		// The withdraw control appears only once the proposal and this user's support have loaded.
		idle_until(() -> withdraw.getVisibility() == View.VISIBLE);
		assertEquals("Supporters: 1", text(proposal, R.id.a_action_proposal__supporters));
		// Withdrawing hides the control again and lowers the shown count from 1 to 0.
		withdraw.performClick();
		idle_until(() -> withdraw.getVisibility() == View.GONE);
		assertEquals("Supporters: 0", text(proposal, R.id.a_action_proposal__supporters));
	}

	@Test
	public void the_lawyers_page_shows_the_carousel_images() throws Exception {
		// The screen takes the complaint rid and its title line as extras and shows the title as
		// given.
		Activity lawyers = Start.land(new Intent("es.fenvonex.50_LAWYERS").putExtra("complaint_rid", 42)
				.putExtra("defendant_and_subject", "Parcels Ltd - Late delivery"));
		LinearLayout carousel = (LinearLayout) lawyers.findViewById(R.id.a_50_lawyers__carousel);
		// Carousel images are added as they load, so the three children are awaited first.
		idle_until(() -> carousel.getChildCount() == 3);
		assertEquals(3, carousel.getChildCount());
		assertEquals("Parcels Ltd - Late delivery", text(lawyers, R.id.a_50_lawyers__defendant_and_subject));
	}

	@Test
	public void the_demo_pages_are_the_two_with_classes() throws Exception {
		// The demo pager holds exactly two pages.
		Activity demo = Start.land(new Intent("es.fenvonex.DEMO"));
		ViewPager pager = (ViewPager) demo.findViewById(R.id.a_demo__pager);
		assertEquals(2, pager.getAdapter().getCount());
		// recreated (turned, or back after its process was gone), it restores both pages
		Activity again = Robolectric.buildActivity(A_demo.class, new Intent("es.fenvonex.DEMO")).setup().recreate().get();
		assertEquals(2, ((ViewPager) again.findViewById(R.id.a_demo__pager)).getAdapter().getCount());
		// The skip button on the first page leaves the demo for home.
		demo.findViewById(R.id.f_demo_1__skip_intro_button).performClick();
		assertEquals("es.fenvonex.HOME", next_started().getAction());
	}
}
