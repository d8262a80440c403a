package es.fenvonex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the web service under ws_url (every /api/... endpoint the rest
 * classes call) and the lawyers document at lawyers_url, with the images they name. A small HTTP
 * server on 127.0.0.1:8089 that loads its data from stubs/backend/seed.json (path relative to the
 * project root) and keeps every change in memory. Bearer tokens are issued at login. The carousel
 * image URLs of the lawyers document are written with the scheme in capitals, which the app's
 * http-to-https rewrite leaves as it is, so they stay on this plain-HTTP server.
 * To add an endpoint, add a route("METHOD /path", needs_user, r -> ...) line to the table below.
 */
public class Backend {

	private static final String SEED = "stubs/backend/seed.json";
	private static final int PORT = 8089;
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGO44GAARAwQCgAljgUBmBqx6gAAAABJRU5ErkJggg==");

	private static HttpServer server;
	private static JSONObject db;
	private static final Map<String, JSONObject> tokens = new HashMap<>();
	private static final Map<String, Route> routes = new HashMap<>();

	/** A request as the routes see it: query parameters, JSON body, the token's user (or null). */
	static class Request {
		Map<String, String> query = new HashMap<>();
		JSONObject body;
		JSONObject user;
		String name;
	}

	static class Reply {
		int code;
		Object body;
		Reply(int code, Object body) { this.code = code; this.body = body; }
	}

	interface Answer { Reply answer(Request r) throws Exception; }

	static class Route {
		boolean needs_user;
		Answer answer;
	}

	private static void route(String key, boolean needs_user, Answer answer) {
		Route route = new Route();
		route.needs_user = needs_user;
		route.answer = answer;
		routes.put(key, route);
	}

	static {
		route("POST /api/Authentication", false, r -> {
			JSONObject u = find(list("Users"), "Email", r.body.optString("IdentityReference"));
			if (u == null || !u.getString("Password").equals(r.body.optString("Password"))) return reply(401, null);
			if (!u.getBoolean("Confirmed")) return reply(403, null);
			String token = UUID.randomUUID().toString();
			tokens.put(token, u);
			return reply(201, new JSONObject().put("ConsumerId", u.getInt("Id")).put("accessToken", token)
					.put("NotificationSummary", notifications(u)));
		});
		route("GET /api/Profile", true, r -> reply(200, pick(r.user, "Id", "Nickname", "AvailableForNotifications", "ForumImage")));
		route("PUT /api/Profile", true, r -> {
			String nickname = r.body.getString("Nickname");
			JSONObject other = find(list("Users"), "Nickname", nickname);
			if (other != null && other != r.user) return reply(409, null);
			r.user.put("Nickname", nickname);
			return reply(200, null);
		});
		route("POST /api/Registration", false, r -> {
			if (find(list("Users"), "Email", r.body.getString("Email")) != null)
				return reply(409, new JSONObject().put("RegistrationResult", "AlreadyVisitor"));
			if (find(list("Users"), "Nickname", r.body.getString("Nickname")) != null)
				return reply(409, new JSONObject().put("RegistrationResult", "NicknameAlreadyInUse"));
			list("Users").put(new JSONObject().put("Id", next_id("Users")).put("Email", r.body.getString("Email"))
					.put("Password", r.body.getString("Password")).put("Nickname", r.body.getString("Nickname"))
					.put("Confirmed", false).put("AvailableForNotifications", r.body.optInt("UseMyInfo") == 1)
					.put("ForumImage", JSONObject.NULL));
			return reply(201, null);
		});
		route("POST /api/ResetPassword", false, r -> {
			JSONObject u = find(list("Users"), "Email", r.body.optString("IdentityReference"));
			return reply(u == null ? 404 : u.getBoolean("Confirmed") ? 200 : 403, null);
		});
		route("GET /api/Complaints", false, r -> {
			if (!r.query.containsKey("ComplaintId")) return complaints(r);
			JSONObject c = find(list("Complaints"), "Id", r.query.get("ComplaintId"));
			return c == null ? reply(404, null) : reply(200, complaint(c, r.user));
		});
		route("GET /api/DefendantCategories", false, r -> {
			JSONArray categories = new JSONArray();
			for (JSONObject c : all(list("Categories"), o -> true)) {
				JSONArray subjects = new JSONArray();
				boolean has_help = false;
				for (JSONObject s : all(c.getJSONArray("Subjects"), o -> true)) {
					subjects.put(pick(s, "Id", "Name").put("HasHelp", !s.isNull("Help")).put("HelpText", s.get("Help")));
					has_help |= !s.isNull("Help");
				}
				categories.put(pick(c, "Id", "Name", "IconUrl").put("HasHelp", has_help).put("Subjects", subjects));
			}
			return reply(200, categories);
		});
		route("DELETE /api/Complaints", true, r -> {
			JSONObject c = find(list("Complaints"), "Id", r.query.get("ComplaintId"));
			if (c == null) return reply(404, null);
			if (c.getInt("AuthorId") != r.user.getInt("Id")) return reply(403, null);
			remove(list("Complaints"), c);
			return reply(200, null);
		});
		route("GET /api/Comment", false, r -> {
			JSONArray comments = new JSONArray();
			for (JSONObject c : all(list("Comments"), o -> o.optString("ComplaintId").equals(r.query.get("complaintId"))))
				comments.put(comment(c));
			return reply(200, comments);
		});
		route("POST /api/Comment", true, r -> {
			if (find(list("Complaints"), "Id", r.body.opt("ComplaintId")) == null) return reply(404, null);
			JSONObject c = pick(r.body, "ComplaintId", "Description", "IpAddress").put("Id", next_id("Comments"))
					.put("CreationTime", System.currentTimeMillis()).put("AuthorId", r.user.getInt("Id"));
			list("Comments").put(c);
			return reply(201, comment(c));
		});
		route("DELETE /api/SupportComplaint", true, r -> withdraw(find(list("Complaints"), "Id", r.query.get("ComplaintId")), r.user));
		route("GET /api/SupportActionProposal", true, r -> {
			JSONObject p = find(list("ActionProposals"), "Id", r.query.get("actionProposalId"));
			return reply(p != null && supports(p, r.user) ? 200 : 404, null);
		});
		route("DELETE /api/SupportActionProposal", true, r -> withdraw(find(list("ActionProposals"), "Id", r.query.get("actionProposalId")), r.user));
		route("GET /api/ActionProposal", false, r -> {
			JSONArray proposals = new JSONArray();
			for (JSONObject p : shown(list("ActionProposals"), r))
				proposals.put(pick(p, "Id", "CreationDate", "Title", "Content", "IconUrl", "IsNew", "Deleted")
						.put("NbrOfTimesSupported", p.getJSONArray("SupportedBy").length()));
			return reply(200, proposals);
		});
		route("GET /api/ActionReport", false, r -> {
			JSONArray reports = new JSONArray();
			for (JSONObject report : shown(list("ActionReports"), r))
				reports.put(pick(report, "Id", "CreationDate", "Title", "Content", "IconUrl", "IsNew", "Deleted"));
			return reply(200, reports);
		});
		route("GET /api/Notification", true, r -> reply(200, notifications(r.user)));
		route("GET /api/Privacy", false, r -> reply(200, new JSONObject().put("Html", db.getString("Privacy"))));
		route("GET /api/UserTerms", false, r -> reply(200, new JSONObject().put("Html", db.getString("UserTerms"))));
		route("POST /api/Abuse", true, r -> {
			if (find(list("Complaints"), "Id", r.body.opt("ComplaintId")) == null) return reply(404, null);
			JSONObject abuse = pick(r.body, "ComplaintId", "Explanation").put("Id", next_id("Abuses")).put("AuthorId", r.user.getInt("Id"));
			list("Abuses").put(abuse);
			return reply(201, abuse);
		});
		route("GET /lawyers.json", false, r -> reply(200, db.getJSONObject("Lawyers")));
		// Every image named in the data gets the same PNG here, not the picture the real backend
		// serves.
		route("GET /images/", false, r -> db.getJSONArray("Images").toString().contains("\"" + r.name + "\"") ? reply(200, PNG) : reply(404, null));
	}

	/** Starts the server on 127.0.0.1:8089 with the seed data, unless it runs already. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		try {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", Backend::exchange);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		server = null;
		tokens.clear();
	}

	private static void exchange(HttpExchange x) throws IOException {
		Reply reply;
		try {
			Request r = new Request();
			String raw = x.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				r.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			r.body = body.isEmpty() ? new JSONObject() : new JSONObject(body);
			String auth = x.getRequestHeaders().getFirst("Authorization");
			r.user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
			String path = x.getRequestURI().getPath();
			r.name = path.substring(path.lastIndexOf('/') + 1);
			Route route = routes.get(x.getRequestMethod() + " " + (path.startsWith("/images/") ? "/images/" : path));
			reply = route == null ? reply(404, null) : route.needs_user && r.user == null ? reply(401, null) : route.answer.answer(r);
		} catch (Exception e) {
			reply = reply(500, e.toString());
		}
		byte[] bytes = reply.body == null ? new byte[0]
				: reply.body instanceof byte[] ? (byte[]) reply.body : reply.body.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", reply.body instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
		x.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
		x.getResponseBody().write(bytes);
		x.close();
	}

	// --- helpers on the data ---

	private static Reply reply(int code, Object body) {
		return new Reply(code, body);
	}

	private static JSONArray list(String name) throws JSONException {
		return db.getJSONArray(name);
	}

	private static List<JSONObject> all(JSONArray array, Predicate<JSONObject> keep) {
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			if (keep.test(array.optJSONObject(i)))
				found.add(array.optJSONObject(i));
		return found;
	}

	private static JSONObject find(JSONArray array, String key, Object value) {
		List<JSONObject> found = all(array, o -> o.opt(key) != JSONObject.NULL && String.valueOf(o.opt(key)).equals(String.valueOf(value)));
		return found.isEmpty() ? null : found.get(0);
	}

	private static void remove(JSONArray array, Object item) {
		for (int i = array.length() - 1; i >= 0; i--)
			if (array.opt(i).equals(item))
				array.remove(i);
	}

	private static int next_id(String name) throws JSONException {
		int id = 0;
		for (JSONObject o : all(list(name), o -> true))
			id = Math.max(id, o.optInt("Id"));
		return id + 1;
	}

	/** A new object with these keys of another, a missing one as JSON null. */
	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject to = new JSONObject();
		for (String key : keys)
			to.put(key, from.opt(key) == null ? JSONObject.NULL : from.opt(key));
		return to;
	}

	private static boolean supports(JSONObject item, JSONObject user) {
		JSONArray ids = item.optJSONArray("SupportedBy");
		for (int i = 0; user != null && i < ids.length(); i++)
			if (ids.optInt(i) == user.optInt("Id"))
				return true;
		return false;
	}

	/** Takes the user's support away from a complaint or proposal: 200, or 404 if there was none. */
	private static Reply withdraw(JSONObject item, JSONObject user) throws JSONException {
		if (item == null || !supports(item, user)) return reply(404, null);
		remove(item.getJSONArray("SupportedBy"), user.getInt("Id"));
		return reply(200, null);
	}

	/** The proposals or reports a list shows: the deleted ones only with includeDeleted=true. */
	private static List<JSONObject> shown(JSONArray array, Request r) {
		return all(array, o -> !o.optBoolean("Deleted") || "true".equals(r.query.get("includeDeleted")));
	}

	private static JSONObject complaint(JSONObject c, JSONObject user) throws JSONException {
		JSONObject author = find(list("Users"), "Id", c.get("AuthorId"));
		JSONObject json = pick(c, "Id", "CreationTime", "SubjectId", "DefendantId", "DefendantName", "Description", "Location",
				"Latitude", "Longitude", "AuthorId");
		for (JSONObject category : all(list("Categories"), o -> true)) {
			JSONObject subject = find(category.getJSONArray("Subjects"), "Id", c.get("SubjectId"));
			if (subject != null)
				json.put("Subject", subject.get("Name")).put("DefendantCategoryId", category.get("Id"));
		}
		return json.put("NbrOfTimesSupported", c.getJSONArray("SupportedBy").length()).put("IsSupported", supports(c, user))
				.put("AuthorNickName", author.get("Nickname")).put("AuthorForumImage", author.get("ForumImage"))
				.put("NbrOfComments", all(list("Comments"), o -> o.optInt("ComplaintId") == c.optInt("Id")).size());
	}

	/**
	 * A list of complaints: createdByCurrentUser=true the token user's, relevantToCurrentUser=true
	 * those the token user supports (both need the token), defendantCategoryId=N those of that
	 * category; sortingStrategy=1 most supported first, otherwise most recent first (2, nearby,
	 * comes without a position, so it is answered as most recent).
	 */
	private static Reply complaints(Request r) throws JSONException {
		boolean created = "true".equals(r.query.get("createdByCurrentUser"));
		boolean supported = "true".equals(r.query.get("relevantToCurrentUser"));
		if ((created || supported) && r.user == null) return reply(401, null);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : all(list("Complaints"), o -> (!created || o.optInt("AuthorId") == r.user.optInt("Id"))
				&& (!supported || supports(o, r.user)))) {
			JSONObject json = complaint(c, r.user);
			if (!r.query.containsKey("defendantCategoryId") || r.query.get("defendantCategoryId").equals(json.optString("DefendantCategoryId")))
				found.add(json);
		}
		String order = "1".equals(r.query.get("sortingStrategy")) ? "NbrOfTimesSupported" : "CreationTime";
		found.sort((a, b) -> Long.compare(b.optLong(order), a.optLong(order)));
		return reply(200, new JSONArray(found));
	}

	private static JSONObject comment(JSONObject c) throws JSONException {
		JSONObject author = find(list("Users"), "Id", c.get("AuthorId"));
		return pick(c, "Id", "CreationTime", "AuthorId", "Description")
				.put("AuthorNickName", author.get("Nickname")).put("AuthorForumImage", author.get("ForumImage"));
	}

	/** The user's counts: new proposals and reports not deleted, updated complaints supported or created. */
	private static JSONObject notifications(JSONObject user) throws JSONException {
		return new JSONObject()
				.put("NbrOfNewActionReports", all(list("ActionReports"), o -> o.optBoolean("IsNew") && !o.optBoolean("Deleted")).size())
				.put("NbrOfNewActionProposals", all(list("ActionProposals"), o -> o.optBoolean("IsNew") && !o.optBoolean("Deleted")).size())
				.put("NbrOfUpdatedComplaintsYouSupported", all(list("Complaints"), o -> o.optBoolean("Updated") && supports(o, user)).size())
				.put("NbrOfUpdatedComplaintsCreatedByYou",
						all(list("Complaints"), o -> o.optBoolean("Updated") && o.optInt("AuthorId") == user.optInt("Id")).size());
	}
}
