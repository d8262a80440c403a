/*
 * Serves the app's SQLite store through content URIs under es.fenvonex. target() turns each URI
 * into a Target: the table, a row filter built from the rids in the path, the values the path
 * fixes, and the URIs to notify. query, insert, update and delete all start from that Target and
 * put its filter and arguments ahead of the caller's. After each write they notify the Target's
 * URIs. The helper is created in onCreate, which every other method needs to have run, and queries
 * come back wrapped so a loader cannot miss a change notified before it starts watching.
 */
package es.fenvonex.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * Local store of the app (authority es.fenvonex), one SQLite table per kind of data. The rest
 * classes write what the server sends; the screens read rows by column position, so the column
 * order of each table below is fixed.
 */
public class ComplaintsProvider extends ContentProvider {

	private static String CATTAG = "ComplaintsProvider";

	/**
	 * Must match the host of every content URI the rest classes build by hand; target() also
	 * builds its notify URIs from it.
	 */
	private static final String AUTHORITY = "es.fenvonex";
	private static final String DB_NAME = "complaints.db";
	/**
	 * DbHelper.onCreate runs CREATE_TABLES only when the database file is first created.
	 */
	private static final int DB_VERSION = 1;

	// Column positions read by the screens are noted on each table.
	private static final String[] CREATE_TABLES = {
		// LoginManager reads user columns by name
		"CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, email_address TEXT, oauth_token TEXT, "
			+ "nickname TEXT, available_for_notifications TEXT, forum_image TEXT, "
			+ "nb_new_action_reports INTEGER DEFAULT 0, nb_new_action_proposals INTEGER DEFAULT 0, "
			+ "nb_updated_complaints_you_supported INTEGER DEFAULT 0, nb_updated_complaints_you_created INTEGER DEFAULT 0)",
		// 2 creation time (ms), 7 subject_rid, 8 subject, 9 description, 11 defendant name,
		// 12 defendant_category_rid, 13 location, 15 plaintiff nickname, 16 plaintiff image URL
		"CREATE TABLE complaints (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, creation_time INTEGER, "
			+ "number_of_supports INTEGER DEFAULT 0, is_supported INTEGER DEFAULT 0, latitude REAL, longitude REAL, "
			+ "subject_rid INTEGER, subject TEXT, description TEXT, defendant_rid INTEGER, defendant_name TEXT, "
			+ "defendant_category_rid INTEGER, location TEXT, plaintiff_rid INTEGER, plaintiff_nickname TEXT, "
			+ "plaintiff_forum_image TEXT, number_of_comments INTEGER DEFAULT 0)",
		// 1 rid
		"CREATE TABLE comments (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, creation_time INTEGER, "
			+ "author_rid INTEGER, description TEXT, nickname TEXT, forum_image TEXT, complaint_rid INTEGER)",
		// 1 rid, 2 name, 4 icon_url
		"CREATE TABLE defendant_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, name TEXT, "
			+ "has_help INTEGER DEFAULT 0, icon_url TEXT)",
		// 1 rid, 2 name, 4 has_help (1), 5 help_text
		"CREATE TABLE subjects (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, name TEXT, "
			+ "defendant_category_rid INTEGER, has_help INTEGER DEFAULT 0, help_text TEXT)",
		// 1 rid
		"CREATE TABLE action_proposals (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, creation_time INTEGER, "
			+ "title TEXT, content TEXT, number_of_supports INTEGER DEFAULT 0, icon_url TEXT, is_new INTEGER, "
			+ "deleted INTEGER, is_supported INTEGER DEFAULT 0)",
		// 1 rid
		"CREATE TABLE action_reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, creation_time INTEGER, "
			+ "title TEXT, content TEXT, icon_url TEXT, is_new INTEGER, deleted INTEGER)",
		// 1 the HTML
		"CREATE TABLE privacy (_id INTEGER PRIMARY KEY AUTOINCREMENT, privacy TEXT)",
		// 0 the HTML
		"CREATE TABLE user_terms (user_terms TEXT)",
		// 2 the JSON document
		"CREATE TABLE lawyers_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, update_time INTEGER, lawyers_data TEXT)"
	};

	/**
	 * Used as the projection for user/notifications when the caller passes none, so the four
	 * counters come back at positions 0 to 3 in this order.
	 */
	private static final String[] NOTIFICATION_COLUMNS = {
		"nb_new_action_reports", "nb_new_action_proposals",
		"nb_updated_complaints_you_supported", "nb_updated_complaints_you_created"
	};

	/**
	 * Match codes returned by uri_matcher; target() switches on them, and insert and update test
	 * some of them directly.
	 */
	private static final int USER = 1;
	private static final int USER_NOTIFICATIONS = 2;
	private static final int COMPLAINTS = 3;
	private static final int COMPLAINT = 4;
	private static final int COMMENTS = 5;
	private static final int COMMENT = 6;
	private static final int CATEGORIES = 7;
	private static final int CATEGORIES_HELP = 8;
	private static final int CATEGORY = 9;
	private static final int SUBJECT = 10;
	private static final int SUBJECTS_HELP = 11;
	private static final int ACTION_PROPOSALS = 12;
	private static final int ACTION_PROPOSAL = 13;
	private static final int ACTION_REPORTS = 14;
	private static final int ACTION_REPORT = 15;
	private static final int PRIVACY = 16;
	private static final int USER_TERMS = 17;
	private static final int LAWYERS_DATA = 18;

	/**
	 * Any URI not registered below gives NO_MATCH, which target() rejects with
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uri_matcher.addURI(AUTHORITY, "user", USER);
		uri_matcher.addURI(AUTHORITY, "user/notifications", USER_NOTIFICATIONS);
		uri_matcher.addURI(AUTHORITY, "complaints", COMPLAINTS);
		uri_matcher.addURI(AUTHORITY, "complaints/#", COMPLAINT);
		uri_matcher.addURI(AUTHORITY, "complaints/#/comments", COMMENTS);
		uri_matcher.addURI(AUTHORITY, "complaints/#/comments/#", COMMENT);
		uri_matcher.addURI(AUTHORITY, "defendant_categories", CATEGORIES);
		// Since # matches digits only, the literal "help" segment and the numeric pattern on the
		// next line never clash: defendant_categories/help and defendant_categories/5 get
		// different codes.
		uri_matcher.addURI(AUTHORITY, "defendant_categories/help", CATEGORIES_HELP);
		uri_matcher.addURI(AUTHORITY, "defendant_categories/#", CATEGORY);
		// No pattern is registered for defendant_categories/5/subjects on its own, so that URI is
		// unknown.
		uri_matcher.addURI(AUTHORITY, "defendant_categories/#/subjects/help", SUBJECTS_HELP);
		uri_matcher.addURI(AUTHORITY, "defendant_categories/#/subjects/#", SUBJECT);
		uri_matcher.addURI(AUTHORITY, "action_proposals", ACTION_PROPOSALS);
		uri_matcher.addURI(AUTHORITY, "action_proposals/#", ACTION_PROPOSAL);
		uri_matcher.addURI(AUTHORITY, "action_reports", ACTION_REPORTS);
		uri_matcher.addURI(AUTHORITY, "action_reports/#", ACTION_REPORT);
		uri_matcher.addURI(AUTHORITY, "privacy", PRIVACY);
		uri_matcher.addURI(AUTHORITY, "user_terms", USER_TERMS);
		uri_matcher.addURI(AUTHORITY, "lawyers_data", LAWYERS_DATA);
	}

	/**
	 * Created in onCreate; each operation asks it for the database again.
	 */
	private DbHelper db_helper;

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves
			// no partial schema.
			for (String sql : CREATE_TABLES) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
		}
	}

	/**
	 * What a URI stands for: its table, the rows its path selects (path rids as parameters), the
	 * values its path fixes on insert, and the URIs whose watchers hear about a change.
	 */
	private static class Target {
		int match;
		String table;
		/**
		 * null means the path adds no filter, and where() then uses the caller's selection alone.
		 */
		String where = null;
		/**
		 * Bound ahead of the caller's arguments, in the order of the ? marks in where.
		 */
		String[] args = new String[0];
		/**
		 * Copied into the row ahead of the caller's values on insert, so a caller value with the
		 * same key wins.
		 */
		ContentValues path_values = new ContentValues();
		/**
		 * Every URI listed here is notified after a write; the list URIs are included so list
		 * screens reload when one row changes.
		 */
		String[] notify;
	}

	/**
	 * The numeric path parts are seg.get(1) and seg.get(3). For example, complaints/42/comments/7
	 * gives [complaints, 42, comments, 7], which becomes complaint_rid = 42 AND rid = 7 and
	 * notifies .../42/comments/7 and .../42/comments.
	 */
	private static Target target(Uri uri) {

		Target t = new Target();
		t.match = uri_matcher.match(uri);
		// Most notify URIs are built from this prefix and the path only, so a query string on the
		// request URI does not reach them.
		String base = "content://" + AUTHORITY + "/";
		List<String> seg = uri.getPathSegments();

		switch (t.match) {
		case USER:
		// Both user URIs read and write the one user table, so a user write notifies both, and
		// watchers of the counters reload as well.
		case USER_NOTIFICATIONS:
			t.table = "user";
			t.notify = new String[] {base + "user", base + "user/notifications"};
			break;
		case COMPLAINTS:
			t.table = "complaints";
			t.notify = new String[] {base + "complaints"};
			break;
		case COMPLAINT:
			t.table = "complaints";
			t.where = "rid = ?";
			// The rid is bound as text; the INTEGER affinity of the rid column converts it, so
			// "42" matches a stored 42.
			t.args = new String[] {seg.get(1)};
			// Long.parseLong throws NumberFormatException for a digit string too long for a long,
			// before any database access.
			t.path_values.put("rid", Long.parseLong(seg.get(1)));
			t.notify = new String[] {base + "complaints/" + seg.get(1), base + "complaints"};
			break;
		case COMMENTS:
			t.table = "comments";
			t.where = "complaint_rid = ?";
			t.args = new String[] {seg.get(1)};
			t.path_values.put("complaint_rid", Long.parseLong(seg.get(1)));
			t.notify = new String[] {base + "complaints/" + seg.get(1) + "/comments"};
			break;
		case COMMENT:
			t.table = "comments";
			t.where = "complaint_rid = ? AND rid = ?";
			t.args = new String[] {seg.get(1), seg.get(3)};
			t.path_values.put("complaint_rid", Long.parseLong(seg.get(1)));
			t.path_values.put("rid", Long.parseLong(seg.get(3)));
			t.notify = new String[] {base + "complaints/" + seg.get(1) + "/comments/" + seg.get(3), base + "complaints/" + seg.get(1) + "/comments"};
			break;
		case CATEGORIES:
		case CATEGORIES_HELP:
		case CATEGORY:
			t.table = "defendant_categories";
			if (t.match == CATEGORIES_HELP) {
				// Booleans written through ContentValues are stored as 1 or 0, so this lists the
				// categories whose has_help was true.
				t.where = "has_help = 1";
			}
			if (t.match == CATEGORY) {
				t.where = "rid = ?";
				t.args = new String[] {seg.get(1)};
				t.path_values.put("rid", Long.parseLong(seg.get(1)));
			}
			// uri.toString() keeps any query string, unlike the other entries; a write to one
			// category notifies its own URI and both category lists.
			t.notify = new String[] {uri.toString(), base + "defendant_categories", base + "defendant_categories/help"};
			break;
		case SUBJECTS_HELP:
		case SUBJECT:
			t.table = "subjects";
			if (t.match == SUBJECTS_HELP) {
				// The help URI carries no subject rid, so on insert the path fixes only
				// defendant_category_rid (set below).
				t.where = "defendant_category_rid = ? AND has_help = 1";
				t.args = new String[] {seg.get(1)};
			}
			else {
				t.where = "defendant_category_rid = ? AND rid = ?";
				t.args = new String[] {seg.get(1), seg.get(3)};
				t.path_values.put("rid", Long.parseLong(seg.get(3)));
			}
			// Set in both cases, so any insert through a subject URI records its category.
			t.path_values.put("defendant_category_rid", Long.parseLong(seg.get(1)));
			t.notify = new String[] {uri.toString(), base + "defendant_categories/" + seg.get(1) + "/subjects/help"};
			break;
		case ACTION_PROPOSALS:
		case ACTION_PROPOSAL:
		case ACTION_REPORTS:
		case ACTION_REPORT:
			// For these four codes the first segment is the table name itself.
			t.table = seg.get(0);
			// A lookup may carry ?serviceFlag=true (the rest class checking whether it already
			// holds the row); it answers the same row by rid.
			if (t.match == ACTION_PROPOSAL || t.match == ACTION_REPORT) {
				t.where = "rid = ?";
				t.args = new String[] {seg.get(1)};
				t.path_values.put("rid", Long.parseLong(seg.get(1)));
			}
			// getPath() drops the query, so a lookup carrying ?serviceFlag=true still notifies the
			// plain action_proposals/7 URI.
			t.notify = new String[] {base + uri.getPath().substring(1), base + seg.get(0)};
			break;
		case PRIVACY:
		case USER_TERMS:
		case LAWYERS_DATA:
			// These tables have no path filter, so update writes every row; update's
			// insert-on-zero rule creates the first row.
			t.table = seg.get(0);
			t.notify = new String[] {base + seg.get(0)};
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return t;
	}

	/**
	 * The path filter comes first and the caller's selection follows in brackets: "rid = ?" with
	 * "deleted = 0" gives "rid = ? AND (deleted = 0)". An empty selection counts as none.
	 */
	private static String where(Target t, String selection) {
		if (selection == null || selection.equals("")) return t.where;
		if (t.where == null) return selection;
		return t.where + " AND (" + selection + ")";
	}

	/**
	 * Path arguments come first, matching the order where() puts the ? marks in; with null caller
	 * arguments the result is just the path's, an empty array when the path has no rid.
	 */
	private static String[] args(Target t, String[] selection_args) {
		if (selection_args == null) return t.args;
		String[] all = new String[t.args.length + selection_args.length];
		System.arraycopy(t.args, 0, all, 0, t.args.length);
		System.arraycopy(selection_args, 0, all, t.args.length, selection_args.length);
		return all;
	}

	private void notify_change(Target t) {
		for (String u : t.notify) {
			getContext().getContentResolver().notifyChange(Uri.parse(u), null);
		}
	}

	@Override
	public boolean onCreate() {
		db_helper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		Target t = target(uri);
		// Only a null projection is replaced; a caller that names its own columns gets those.
		if (t.match == USER_NOTIFICATIONS && projection == null) {
			projection = NOTIFICATION_COLUMNS;
		}
		SQLiteDatabase db = db_helper.getReadableDatabase();
		Cursor cursor = db.query(t.table, projection, where(t, selection), args(t, selectionArgs), null, null, sortOrder);
		// The cursor listens on the URI as asked; writes notify the URIs in their own Target,
		// which include this one when they touch the same row or list.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return new ChangeKeepingCursor(cursor);
	}

	/**
	 * A CursorLoader reads its cursor's rows before it watches the cursor, so a change notified in
	 * between (a rest class storing the row the screen waits for) would reach nobody and the screen
	 * would keep the rows read before it. This cursor keeps such a change and passes it on to an
	 * observer that registers after it.
	 */
	private static class ChangeKeepingCursor extends CursorWrapper {

		/**
		 * Set on the thread that delivers the notification and read when an observer registers,
		 * hence volatile. It is never reset, so every observer that registers later gets one
		 * change at once.
		 */
		private volatile boolean changed = false;

		ChangeKeepingCursor(Cursor cursor) {
			super(cursor);
			// Registered on the wrapped cursor, the one setNotificationUri tied to the resolver,
			// so it hears changes from the moment the cursor exists.
			cursor.registerContentObserver(new ContentObserver(null) {
				@Override
				public void onChange(boolean self_change) {
					changed = true;
				}
			});
		}

		@Override
		public void registerContentObserver(ContentObserver observer) {
			super.registerContentObserver(observer);
			if (changed) {
				// false: the change did not come from this observer.
				observer.dispatchChange(false);
			}
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Target t = target(uri);
		// Path values go in first: inserting into complaints/42/comments fills complaint_rid 42
		// even when values lack it.
		ContentValues row = new ContentValues(t.path_values);
		row.putAll(values);
		db_helper.getWritableDatabase().insert(t.table, null, row);
		Log.i(CATTAG, "insert " + uri);

		Uri result = uri;
		// For list URIs the row's rid is appended. Inserting rid 42 into complaints returns and
		// notifies complaints/42, the URI a screen waiting for that complaint watches.
		if ((t.match == COMPLAINTS || t.match == COMMENTS || t.match == CATEGORIES || t.match == ACTION_PROPOSALS || t.match == ACTION_REPORTS)
				&& row.containsKey("rid")) {
			result = Uri.withAppendedPath(uri, row.getAsString("rid"));
			getContext().getContentResolver().notifyChange(result, null);
		}
		// The row URI is notified first, then the Target's own URIs.
		notify_change(t);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		Target t = target(uri);
		SQLiteDatabase db = db_helper.getWritableDatabase();
		// Returns 0 when no row matches; callers that update first take that as "not stored yet"
		// and insert.
		int count = db.update(t.table, values, where(t, selection), args(t, selectionArgs));

		// privacy, user_terms and lawyers_data are single rows: the first write inserts it
		if (count == 0 && (t.match == PRIVACY || t.match == USER_TERMS || t.match == LAWYERS_DATA)) {
			// Inserts the caller's values only; the caller's selection plays no part in this
			// insert.
			db.insert(t.table, null, values);
			count = 1;
		}
		// An update that touched no row notifies nobody.
		if (count > 0) {
			notify_change(t);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		Target t = target(uri);
		// A list URI with a null selection deletes every row of its table.
		int count = db_helper.getWritableDatabase().delete(t.table, where(t, selection), args(t, selectionArgs));
		// Watchers are told even when no row was deleted.
		notify_change(t);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
