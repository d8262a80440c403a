package es.fenvonex;

import static es.fenvonex.Start.idle_until;
import static es.fenvonex.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import java.text.DateFormat;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import es.fenvonex.backend.Backend;
import es.fenvonex.rest.DELETE_Complaint;
import es.fenvonex.rest.DELETE_Support_action_proposal;
import es.fenvonex.rest.DELETE_Support_complaint;
import es.fenvonex.rest.GET_Action_proposals;
import es.fenvonex.rest.GET_Action_reports;
import es.fenvonex.rest.GET_Comments;
import es.fenvonex.rest.GET_Complaint;
import es.fenvonex.rest.GET_Lawyers_data;
import es.fenvonex.rest.POST_Abuse;
import es.fenvonex.rest.POST_Authentication;
import es.fenvonex.shadows.AppTestRunner;
import es.fenvonex.utils.ImageManager;
import es.fenvonex.utils.LoginManager;

/** The app's server jobs, each run through the app's own code against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class ServerJobsTest {

	/**
	 * The Robolectric application whose content resolver the provider helpers and requests use.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The data of the last message the handler caught; run clears it first, so a request that
	 * sends nothing leaves null.
	 */
	private Bundle data;
	/**
	 * The what code of the last message; unlike data, run does not reset it, so a test that checks
	 * it after a failure sets it to -1 first.
	 */
	private int what;
	/**
	 * Bound to the main looper, so messages wait until that looper is idled; it only records each
	 * message and never acts on it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			data = msg.getData();
			what = msg.what;
		}
	};

	@BeforeClass
	public static void start_backend() throws Exception {
		// Started before any test so every request and screen in the class reaches it.
		Backend.start();
	}

	@AfterClass
	public static void stop_backend() {
		// Stopped after the last test of the class.
		Backend.stop();
	}

	/** Runs a request on this thread and lets its handler answer. */
	private Bundle run(Runnable request) {
		// Cleared so a Bundle from an earlier request cannot pass for this one's answer.
		data = null;
		// The request runs to its end on the test thread, but its message is only queued, so the
		// looper is idled to deliver it before data is returned.
		request.run();
		shadowOf(Looper.getMainLooper()).idle();
		return data;
	}

	private String login(String email, String password) {
		// Logs in on the test thread without a handler, then returns the token the request stored
		// in the user row, the token later requests send.
		new POST_Authentication(app, null, email, password).run();
		return LoginManager.get_user(app.getContentResolver()).getString("oauth_token");
	}

	private static String latest_message() {
		// Gives the message of the newest dialog, or an empty string when none was shown, so a
		// poll for a message never fails on null.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void click_latest_dialog() {
		// Presses the positive button of the newest dialog and idles the looper, so whatever the
		// button starts has happened on return; a dialog must already be open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the dialog a click leads to, and checks its message. */
	private static void assert_dialog(String message) throws InterruptedException {
		// The poll waits until the newest dialog carries this message, so a dialog shown earlier
		// with another message keeps it waiting.
		idle_until(() -> latest_message().equals(message));
		assertEquals(message, latest_message());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String value(String path, String column) {
		try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://es.fenvonex/" + path), null, null, null, null)) {
			// Returns the first row's column as a string, or null when the path has no rows; the
			// cursor is closed either way.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
		}
	}

	private int count(String path) {
		try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://es.fenvonex/" + path), null, null, null, null)) {
			// Counts the rows the provider returns for the path, closing the cursor afterwards.
			return cursor.getCount();
		}
	}

	private void update(String path, String column, Object value) {
		ContentValues values = new ContentValues();
		// The value is stored as its string form, so numbers and text go through one path.
		values.put(column, String.valueOf(value));
		app.getContentResolver().update(Uri.parse("content://es.fenvonex/" + path), values, null, null);
	}

	@Test
	public void login_leads_each_user_on() throws Exception {
		// opened with a rid and no origin, it leads home like a login without extras
		A_login screen = Robolectric.buildActivity(A_login.class, new Intent(app, A_login.class).putExtra("rid", 42)).setup().get();
		// The cases run in turn on one screen, and the dialog message tells apart an unconfirmed
		// account, a wrong password and a successful login whose greeting ends in the nickname and
		// an ellipsis.
		String[][] cases = {
			{ "cai@example.es", "secret3", app.getString(R.string.login_manager__registration_not_confirmed_message, "cai@example.es") },
			{ "ana@example.es", "wrong1", app.getString(R.string.a_login__could_not_log_you_in) },
			{ "ana@example.es", "secret1", app.getString(R.string.a_login__welcome_back) + ", ana1234..." },
		};
		for (String[] c : cases) {
			type(screen, R.id.a_login__email, c[0]);
			type(screen, R.id.a_login__password, c[1]);
			screen.findViewById(R.id.a_login__login).performClick();
			assert_dialog(c[2]);
		}
		// The success dialog is the one still open; confirming it leads home, since the screen got
		// no origin extra.
		click_latest_dialog();
		assertEquals(A_home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		type(screen, R.id.a_login__email, "ben@example.es");
		type(screen, R.id.a_login__password, "secret2");
		screen.findViewById(R.id.a_login__login).performClick();
		// A one-element array lets the lambda keep the intent it polls for, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		idle_until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		// This account has no nickname, so a successful login leads to choosing one instead of
		// home.
		assertEquals(A_enter_nickname.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void a_user_without_nickname_chooses_one() throws Exception {
		// Logging in first stores the user the nickname screen saves for.
		login("ben@example.es", "secret2");
		A_enter_nickname nickname = Robolectric.buildActivity(A_enter_nickname.class).setup().get();
		// A nickname already in use is refused with a dialog, which is dismissed before a free one
		// is tried.
		type(nickname, R.id.a_enter_nickname__nickname, "ana1234");
		nickname.findViewById(R.id.a_enter_nickname__save).performClick();
		assert_dialog(app.getString(R.string.a_signup__nickname_already_in_use));
		click_latest_dialog();
		type(nickname, R.id.a_enter_nickname__nickname, "benito99");
		nickname.findViewById(R.id.a_enter_nickname__save).performClick();
		// Saving finishes the screen and opens home; the new nickname is in the local user row and
		// also comes back from a fresh login, so the server kept it.
		idle_until(nickname::isFinishing);
		assertEquals("es.fenvonex.HOME", shadowOf(nickname).getNextStartedActivity().getAction());
		assertEquals("benito99", value("user", "nickname"));
		assertEquals("benito99", run(new POST_Authentication(app, handler, "ben@example.es", "secret2")).getString("nickname"));
	}

	@Test
	public void signup_welcomes_a_new_user_and_refuses_a_known_email_or_nickname() throws Exception {
		A_signup screen = Robolectric.buildActivity(A_signup.class).setup().get();
		// The terms box is ticked once, before the loop, and stays ticked for every case.
		screen.findViewById(R.id.a_signup__terms_conditions_accepted).performClick();
		// The cases depend on their order on one screen: the first signs up a new email, the
		// second reuses that email and the third reuses a nickname already in use, so reordering
		// them changes the expected messages.
		String[][] cases = {
			{ "dan@example.es", "daniel12", app.getString(R.string.a_signup__welcome) + ", daniel12!" },
			{ "dan@example.es", "daniel34", app.getString(R.string.a_signup__already_visitor) },
			{ "eva@example.es", "ana1234", app.getString(R.string.a_signup__nickname_already_in_use) },
		};
		for (String[] c : cases) {
			type(screen, R.id.a_signup__email, c[0]);
			type(screen, R.id.a_signup__password_1, "secret4");
			type(screen, R.id.a_signup__password_2, "secret4");
			type(screen, R.id.a_signup__nickname, c[1]);
			screen.findViewById(R.id.a_signup__signup).performClick();
			assert_dialog(c[2]);
			// Only the welcome dialog is confirmed, which leads to the demo; the refusals keep the
			// screen.
			if (c == cases[0]) {
				click_latest_dialog();
				assertEquals("es.fenvonex.DEMO", shadowOf(screen).getNextStartedActivity().getAction());
			}
		}
		// A fresh signup is stored on the server as unconfirmed, which authentication reports as
		// its status.
		assertEquals("REGISTRATION_NOT_CONFIRMED", run(new POST_Authentication(app, handler, "dan@example.es", "secret4")).getString("status"));

		// a screen left while its registration runs shows no answer
		ActivityController<A_signup> left = Robolectric.buildActivity(A_signup.class).setup();
		left.get().findViewById(R.id.a_signup__terms_conditions_accepted).performClick();
		type(left.get(), R.id.a_signup__email, "fay@example.es");
		type(left.get(), R.id.a_signup__password_1, "secret5");
		type(left.get(), R.id.a_signup__password_2, "secret5");
		type(left.get(), R.id.a_signup__nickname, "fayfay12");
		left.get().findViewById(R.id.a_signup__signup).performClick();
		// The newest dialog right after the click is the one shown while the request runs; it is
		// kept for comparison at the end.
		AlertDialog connecting = ShadowAlertDialog.getLatestAlertDialog();
		// The screen is destroyed while its request may still be running.
		left.pause().stop().destroy();
		// Polls the server until the signup has been stored, which shows the request finished
		// after the screen was gone.
		idle_until(() -> "REGISTRATION_NOT_CONFIRMED".equals(run(new POST_Authentication(app, handler, "fay@example.es", "secret5")).getString("status")));
		Start.settle();
		// Had the destroyed screen shown its answer, a newer dialog would now be the latest.
		assertSame(connecting, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reset_password_is_sent_to_confirmed_users_only() throws Exception {
		// One screen is reused: a confirmed email gets the success text, the unconfirmed one is
		// told its registration is not confirmed.
		A_reset_password screen = Robolectric.buildActivity(A_reset_password.class).setup().get();
		String[][] cases = {
			{ "ana@example.es", app.getString(R.string.a_reset_password__success_text) },
			{ "cai@example.es", app.getString(R.string.login_manager__registration_not_confirmed_message, "cai@example.es") },
		};
		for (String[] c : cases) {
			type(screen, R.id.a_reset_password__email_address, c[0]);
			screen.findViewById(R.id.a_reset_password__reset_password).performClick();
			assert_dialog(c[1]);
		}
	}

	@Test
	public void a_posted_comment_is_stored_on_the_server_and_counted() throws Exception {
		String token = login("ana@example.es", "secret1");
		// The complaint is fetched first so the local row holds the server's comment count, which
		// is passed to the screen as nb_comments.
		new GET_Complaint(app, 1, token, 42).run();
		int before = Integer.parseInt(value("complaints/42", "number_of_comments"));
		Intent intent = new Intent(app, A_post_comment.class).putExtra("complaint_rid", 42).putExtra("nb_comments", before);
		A_post_comment screen = Robolectric.buildActivity(A_post_comment.class, intent).setup().get();
		((ViewGroup) screen.findViewById(R.id.title).getParent()).getChildAt(0).performClick(); // the logo
		// The first child of the title's parent is clicked, and it starts home.
		assertEquals("es.fenvonex.HOME", shadowOf(screen).getNextStartedActivity().getAction());
		type(screen, R.id.a_post_comment__description, "They refunded me after a week.");
		// Posting finishes the screen and reopens the complaint by its rid.
		screen.findViewById(R.id.a_post_comment__post_comment).performClick();
		idle_until(screen::isFinishing);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals("es.fenvonex.COMPLAINT", next.getAction());
		assertEquals(42, next.getIntExtra("rid", 0));
		// The local count has grown by one straight away, and refetching the comments and the
		// complaint gives the same count, so the server stored the comment.
		assertEquals(String.valueOf(before + 1), value("complaints/42", "number_of_comments"));
		new GET_Comments(app, token, 42, "page=1").run();
		assertEquals(before + 1, count("complaints/42/comments"));
		new GET_Complaint(app, 1, token, 42).run();
		assertEquals(String.valueOf(before + 1), value("complaints/42", "number_of_comments"));

		// a post the server refuses keeps the screen, its text and the count
		update("user", "oauth_token", "expired");
		// nb_comments is raised to the current count, so an unchanged local count shows the
		// refused post added nothing.
		screen = Robolectric.buildActivity(A_post_comment.class, intent.putExtra("nb_comments", before + 1)).setup().get();
		type(screen, R.id.a_post_comment__description, "Still waiting.");
		screen.findViewById(R.id.a_post_comment__post_comment).performClick();
		assert_dialog(app.getString(R.string.common__failed));
		assertFalse(screen.isFinishing());
		assertEquals(String.valueOf(before + 1), value("complaints/42", "number_of_comments"));
		assertEquals("Still waiting.", text(screen, R.id.a_post_comment__description));
	}

	@Test
	public void privacy_and_user_terms_show_the_server_html() throws Exception {
		A_privacy privacy = Robolectric.buildActivity(A_privacy.class).setup().get();
		A_user_terms terms = Robolectric.buildActivity(A_user_terms.class).setup().get();
		// Both screens load their text after opening, so the wait covers both before either is
		// read.
		idle_until(() -> text(privacy, R.id.a_privacy__content).length() > 0 && text(terms, R.id.a_user_terms__content).length() > 0);
		assertEquals("We keep your data only to handle your complaints.", text(privacy, R.id.a_privacy__content).trim());
		assertEquals("Be fair: complain about facts, not people.", text(terms, R.id.a_user_terms__content).trim());
	}

	@Test
	public void the_complaint_summary_shows_the_complaint_from_the_server() throws Exception {
		// The screen gets the rid and title line as extras and fills in the other fields from the
		// server.
		Intent intent = new Intent(app, A_complaint_summary.class).putExtra("complaint_rid", 42)
				.putExtra("defendant_and_subject", "Parcels Ltd - Late delivery");
		A_complaint_summary screen = Robolectric.buildActivity(A_complaint_summary.class, intent).setup().get();
		idle_until(() -> text(screen, R.id.a_complaint_summary__description).length() > 0);
		assertEquals("The parcel came a month late.", text(screen, R.id.a_complaint_summary__description));
		assertEquals("Late delivery", text(screen, R.id.a_complaint_summary__subject));
		assertEquals("Parcels Ltd", text(screen, R.id.a_complaint_summary__defendant));
		assertEquals("ana1234", text(screen, R.id.a_complaint_summary__plaintiff));
		// The expected date is built with the default locale's date format from the same
		// millisecond time, followed by the place in brackets, so the check holds in any locale.
		assertEquals(DateFormat.getDateInstance().format(1700000000000L) + " (Madrid)", text(screen, R.id.a_complaint_summary__date));

		// a logged-in user shares a complaint not stored here
		login("ana@example.es", "secret1");
		// A rid that no complaint has locally.
		intent.putExtra("complaint_rid", 999);
		A_complaint_summary unknown = Robolectric.buildActivity(A_complaint_summary.class, intent).setup().get();
		Start.settle();
		// The share click shows a dialog first; confirming it leads to a second dialog whose
		// message is checked.
		unknown.findViewById(R.id.a_complaint_summary__facebook).performClick();
		click_latest_dialog();
		assert_dialog(app.getString(R.string.facebook_please_install_on_device));
	}

	@Test
	public void action_proposals_and_reports_are_inserted_then_updated() throws Exception {
		String token = login("ana@example.es", "secret1");
		// The first fetch inserts the three proposals; one title is then overwritten locally to
		// see whether a second fetch updates rows already stored.
		assertEquals("SUCCESS", run(new GET_Action_proposals(app, handler, 1, token, null)).getString("status"));
		assertEquals(3, count("action_proposals"));
		update("action_proposals/7", "title", "stale");
		// The second fetch, with a null handler, must update rows in place, keeping the count at
		// three and restoring the server's title.
		new GET_Action_proposals(app, null, 1, token, null).run();
		assertEquals(3, count("action_proposals"));
		assertEquals("Refunds for late parcels", value("action_proposals/7", "title"));
		// Proposal 9 stays stored but is marked deleted while 7 stays live; is_supported follows
		// this user's support, and the proposal image is saved under its URL.
		assertEquals("1", value("action_proposals/9", "deleted"));
		assertEquals("0", value("action_proposals/7", "deleted"));
		assertEquals("1", value("action_proposals/7", "is_supported"));
		assertEquals("0", value("action_proposals/8", "is_supported"));
		assertTrue(ImageManager.fileExists(app, "http://127.0.0.1:8089/images/ap_7.png"));

		// Reports are fetched with page 0 and an empty token; the same insert-then-update check
		// follows, with report 21 marked deleted.
		assertEquals("SUCCESS", run(new GET_Action_reports(app, handler, 0, "", null)).getString("status"));
		update("action_reports/20", "title", "stale");
		new GET_Action_reports(app, null, 0, "", null).run();
		assertEquals(3, count("action_reports"));
		assertEquals("Carriers answered", value("action_reports/20", "title"));
		assertEquals("1", value("action_reports/21", "deleted"));
	}

	@Test
	public void comments_are_inserted_only_when_new() throws Exception {
		// The first fetch stores both comments of complaint 43; one is then edited and the other
		// deleted locally.
		new GET_Comments(app, "", 43, null).run();
		assertEquals(2, count("complaints/43/comments"));
		update("complaints/43/comments/100", "description", "edited here");
		app.getContentResolver().delete(Uri.parse("content://es.fenvonex/complaints/43/comments/101"), null, null);
		// A second fetch inserts only comments missing locally: the deleted one comes back from
		// the server while the edited one keeps its local text.
		new GET_Comments(app, "", 43, "page=1").run();
		assertEquals(2, count("complaints/43/comments"));
		assertEquals("edited here", value("complaints/43/comments/100", "description"));
		assertEquals("caitlin1", value("complaints/43/comments/101", "nickname"));
		assertTrue(ImageManager.fileExists(app, "http://127.0.0.1:8089/images/cai.png"));
	}

	@Test
	public void lawyers_images_are_downloaded_only_when_newer() throws Exception {
		String[] images = new String[3];
		// The three carousel image URLs the lawyers data refers to.
		for (int i = 0; i < 3; i++)
			images[i] = "HTTP://127.0.0.1:8089/images/carousel_" + (i + 1) + ".png";
		// The first fetch downloads all three images, which are then deleted so the second fetch
		// shows which ones it downloads again.
		new GET_Lawyers_data(app).run();
		for (String image : images) {
			assertTrue(ImageManager.fileExists(app, image));
			ImageManager.delete(app, image);
		}
		// Making one value in the stored data smaller than the server's marks only the image tied
		// to it as stale, so the second fetch downloads that one alone and stores the server's
		// value again.
		update("lawyers_data", "lawyers_data", value("lawyers_data", "lawyers_data").replace("1700000002", "1600000000"));
		new GET_Lawyers_data(app).run();
		assertEquals("false true false", ImageManager.fileExists(app, images[0]) + " " + ImageManager.fileExists(app, images[1])
				+ " " + ImageManager.fileExists(app, images[2]));
		assertTrue(value("lawyers_data", "lawyers_data").contains("1700000002"));
	}

	@Test
	public void home_refreshes_the_profile_and_notification_counts() throws Exception {
		login("ana@example.es", "secret1");
		// After login, the local nickname and all four notification counts are overwritten so that
		// home's refresh from the server can be seen.
		update("user", "nickname", "someone");
		String[] counts = { "nb_new_action_reports", "nb_new_action_proposals", "nb_updated_complaints_you_supported", "nb_updated_complaints_you_created" };
		for (String column : counts)
			update("user/notifications", column, 0);
		A_home screen = Robolectric.buildActivity(A_home.class).setup().get();
		// Home refreshes on opening, so the greeting is awaited until it shows the server's
		// nickname.
		idle_until(() -> text(screen, R.id.a_home__nickname).endsWith("ana1234"));
		assertEquals(app.getString(R.string.a_home__hello) + ", ana1234", text(screen, R.id.a_home__nickname));
		assertEquals(app.getString(R.string.a_home__new_action_proposals) + ": 2", text(screen, R.id.a_home__nb_new_action_proposals));
		// Three counts in the user row become 1 again; the proposals count is checked on screen
		// instead.
		assertEquals("1 1 1", value("user", counts[0]) + " " + value("user", counts[2]) + " " + value("user", counts[3]));
	}

	@Test
	public void an_abuse_report_answers_with_its_code_and_body() throws Exception {
		String token = login("ana@example.es", "secret1");
		// The answer Bundle holds the HTTP status and the raw body, which is JSON echoing the
		// explanation sent.
		run(new POST_Abuse(app, token, handler, 42, "Insults in the text"));
		assertEquals(201, data.getInt("response_code"));
		assertEquals("Insults in the text", new JSONObject(data.getString("response_body")).getString("Explanation"));
	}

	@Test
	public void only_the_creator_deletes_a_complaint_and_support_is_withdrawn_once() throws Exception {
		// Both users log in in turn, and each token is used by the requests below.
		String ben = login("ben@example.es", "secret2");
		String ana = login("ana@example.es", "secret1");
		// what carries the outcome of a delete: 1 for the complaint this user created, 0 for one
		// they did not.
		run(new DELETE_Complaint(app, ana, handler, 44));
		assertEquals(1, what);
		run(new DELETE_Complaint(app, ana, handler, 43));
		assertEquals(0, what);
		// Each withdrawal succeeds the first time and fails the second, once the support is gone.
		for (String status : new String[] { "SUCCESS", "FAILED" }) {
			assertEquals(status, run(new DELETE_Support_complaint(app, ben, handler, 42)).getString("status"));
			assertEquals(status, run(new DELETE_Support_action_proposal(app, ben, handler, 8)).getString("status"));
		}

		// with the server out of reach each request still answers, with a failure
		Backend.stop();
		try {
			// Set to -1 so that a 0 afterwards can only come from the delete's own failure
			// message.
			what = -1;
			run(new DELETE_Complaint(app, ana, handler, 43));
			assertEquals(0, what);
			assertEquals("FAILED", run(new DELETE_Support_complaint(app, ana, handler, 42)).getString("status"));
			assertEquals("FAILED", run(new DELETE_Support_action_proposal(app, ana, handler, 7)).getString("status"));
			// A failed abuse report answers with response code 0.
			assertEquals(0, run(new POST_Abuse(app, ana, handler, 42, "Insults")).getInt("response_code"));
		} finally {
			// Restarted in finally so the server is running again even if an assertion here fails.
			Backend.start();
		}
	}
}
