/*
 * Stand-in for the clinic's REST server (HttpConstants.PARENT_URL, http://192.168.1.201/rest),
 * which can't be had here. A JDK com.sun.net.httpserver server on 127.0.0.1 that keeps
 * everything in memory: pins per phone, patients and their passwords, sessions, profiles,
 * avatars, doctors (doctors.json), feedback, the latest app version (app_version.json) and the
 * records synced per patient (blood pressures, prescriptions, prescription histories).
 * Refusals come back as HTTP 400/401/404 with {"code": N, "message": "..."}.
 */
package com.privaria.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ClinicServer {

	public static final int ERR_SESSION = 401;
	public static final int ERR_PARAM = 1002;
	public static final int ERR_NOT_FOUND = 1003;
	public static final int ERR_FORBIDDEN = 1004;
	public static final int ERR_LOGIN = 2001;
	public static final int ERR_NO_USER = 2002;
	public static final int ERR_PHONE_TAKEN = 2003;
	public static final int ERR_PIN = 2004;
	public static final int ERR_OLD_PASSWORD = 2006;
	public static final int ERR_NO_PATIENT = 2101;
	public static final int ERR_NO_FILE = 2111;
	public static final int ERR_NO_DOCTOR = 2202;

	/**
	 * Kinds of records synced per patient: the path in /patient/{id}/{kind}, the key of their list in
	 * /patient/{id}/data and the code answered for a missing record.
	 */
	private enum Kind {
		BLOOD_PRESSURE("bloodpressure", "bloodPressures", 2106),
		PRESCRIPTION("prescription", "prescriptions", 2105),
		PRESCRIPTION_HISTORY("prescriptionhistory", "prescriptionHistories", 2107);

		final String path;
		final String listKey;
		final int missingCode;

		Kind(String path, String listKey, int missingCode) {
			this.path = path;
			this.listKey = listKey;
			this.missingCode = missingCode;
		}

		/** The kind named so in the path, or null. */
		static Kind of(String path) {
			for (Kind kind : values()) {
				if (kind.path.equals(path)) {
					return kind;
				}
			}
			return null;
		}
	}

	private static ClinicServer instance;

	/**
	 * Starts the server once per class loader on a free port of 127.0.0.1 and points the app at
	 * it through the system property cdm.server.url.
	 */
	public static synchronized ClinicServer startForApp() {
		if (instance == null) {
			try {
				instance = new ClinicServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("cdm.server.url", instance.url());
		return instance;
	}

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final JsonArray doctors;
	private final JsonObject appVersion;

	private final Map<String, String> pins = new HashMap<String, String>();
	private final Map<String, Long> patientIdByPhone = new HashMap<String, Long>();
	private final Map<Long, String> passwords = new HashMap<Long, String>();
	private final Map<Long, Boolean> firstLogin = new HashMap<Long, Boolean>();
	private final Map<Long, JsonObject> profiles = new LinkedHashMap<Long, JsonObject>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	/** patient id -> kind -> record id -> record (its updateTime is the server time of its last store). */
	private final Map<Long, Map<String, Map<Long, JsonObject>>> records = new HashMap<Long, Map<String, Map<Long, JsonObject>>>();
	private long nextPatientId = 1;
	private long nextRecordId = 1;
	private long nextFeedbackId = 1;
	private long lastTime;

	private ClinicServer() throws IOException {
		doctors = readJson("/doctors.json").getAsJsonArray();
		appVersion = readJson("/app_version.json").getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/rest/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, new Reply(500, error(1001, e.toString()).body));
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	private static JsonElement readJson(String resource) throws IOException {
		try (InputStream in = ClinicServer.class.getResourceAsStream(resource)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/rest";
	}

	/** Feedback received so far, in order. */
	public synchronized List<JsonObject> feedbacks() {
		return new ArrayList<JsonObject>(feedbacks);
	}

	/** Stored profile of a patient, or null. */
	public synchronized JsonObject profileOf(long id) {
		return profiles.get(id);
	}

	/** Records of one kind kept for a patient (deleted ones too, with their deleteFlag). */
	public synchronized List<JsonObject> recordsOf(long patientId, String kind) {
		return new ArrayList<JsonObject>(kindMap(patientId, kind).values());
	}

	/** Server time in milliseconds, strictly increasing from call to call. */
	private long now() {
		lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
		return lastTime;
	}

	private static class Reply {
		final int status;
		final String body;

		Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private Reply ok(Object body) {
		return new Reply(200, body instanceof JsonElement ? body.toString() : gson.toJson(body));
	}

	private Reply okId(long id) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		return ok(o);
	}

	private static Reply error(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		int status = code == ERR_SESSION ? 401 : (code == ERR_NOT_FOUND ? 404 : 400);
		return new Reply(status, o.toString());
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		send(exchange, reply.status, "application/json; charset=utf-8", reply.body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] out) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().substring("/rest".length());
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		if ("GET".equals(method) && path.startsWith("/avatar/")) {
			byte[] image;
			synchronized (this) {
				image = avatars.get(path.substring("/avatar/".length()));
			}
			if (image == null) {
				send(exchange, error(ERR_NO_FILE, "no such file"));
			} else {
				send(exchange, 200, "image/jpeg", image);
			}
			return;
		}
		Reply reply;
		synchronized (this) {
			Long user = sessionUser(exchange);
			reply = route(method, path, query, body, user, exchange.getRequestHeaders().getFirst("Content-Type"));
		}
		send(exchange, reply);
	}

	private Long sessionUser(HttpExchange exchange) {
		String session = exchange.getRequestHeaders().getFirst("session");
		String id = exchange.getRequestHeaders().getFirst("id");
		Long user = session == null ? null : sessions.get(session);
		return user != null && String.valueOf(user).equals(id) ? user : null;
	}

	private Reply route(String method, String path, Map<String, String> query, byte[] body, Long user,
			String contentType) {
		String[] p = path.substring(1).split("/");
		JsonObject in = null;
		if (body.length > 0 && contentType != null && contentType.startsWith("application/json")) {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			in = e.isJsonObject() ? e.getAsJsonObject() : null;
		}
		if ("POST".equals(method) && path.equals("/patient/pin")) {
			return pin(in);
		} else if ("POST".equals(method) && path.equals("/patient/register/phonecell")) {
			return register(in);
		} else if ("POST".equals(method) && path.equals("/patient/session")) {
			return login(in);
		} else if ("PUT".equals(method) && path.equals("/patient/password/pin")) {
			return resetPassword(in);
		} else if ("POST".equals(method) && path.equals("/feedback")) {
			return feedback(in);
		} else if ("GET".equals(method) && path.equals("/appversion/android/patient")) {
			return ok(appVersion);
		} else if ("GET".equals(method) && path.equals("/doctor")) {
			return findDoctors(query);
		} else if ("GET".equals(method) && p.length == 2 && p[0].equals("doctor")) {
			return doctor(p[1]);
		}
		// every other call needs a live session
		if (user == null) {
			return error(ERR_SESSION, "session invalid");
		}
		if ("PUT".equals(method) && path.equals("/patient/password")) {
			return changePassword(user, in);
		} else if ("POST".equals(method) && path.equals("/patient/avatar")) {
			return uploadAvatar(user, body);
		} else if ("GET".equals(method) && p.length == 3 && p[0].equals("patient") && p[1].equals("username")) {
			Long id = patientIdByPhone.get(p[2]);
			return id == null ? error(ERR_NO_PATIENT, "no such patient") : ok(profiles.get(id));
		} else if (p.length >= 2 && p[0].equals("patient") && p[1].matches("\\d+")) {
			long pid = Long.parseLong(p[1]);
			if (!profiles.containsKey(pid)) {
				return error(ERR_NO_PATIENT, "no such patient");
			}
			if (p.length == 2 && "GET".equals(method)) {
				return ok(profiles.get(pid));
			} else if (p.length == 3 && p[2].equals("data") && "GET".equals(method)) {
				return allData(pid, query);
			} else if (pid != user) {
				return error(ERR_FORBIDDEN, "not your data");
			} else if (p.length == 2 && "PUT".equals(method)) {
				return updateProfile(pid, in);
			} else if (p.length == 3 && "POST".equals(method) && Kind.of(p[2]) != null) {
				return record(pid, Kind.of(p[2]), in);
			}
		}
		return error(ERR_NOT_FOUND, "no such call: " + method + " " + path);
	}

	private static String str(JsonObject in, String key) {
		return in == null || !in.has(key) || in.get(key).isJsonNull() ? null : in.get(key).getAsString();
	}

	private Reply pin(JsonObject in) {
		String phone = str(in, "phonecell");
		if (phone == null || phone.isEmpty()) {
			return error(ERR_PARAM, "phonecell missing");
		}
		if (in.has("checkPhonecell") && in.get("checkPhonecell").getAsBoolean() && !patientIdByPhone.containsKey(phone)) {
			return error(ERR_NO_USER, "phone not registered");
		}
		String pin = String.format("%06d", random.nextInt(1000000));
		pins.put(phone, pin);
		JsonObject o = new JsonObject();
		o.addProperty("pin", pin);
		return ok(o);
	}

	private Reply register(JsonObject in) {
		String phone = str(in, "username");
		String password = str(in, "password");
		String pin = str(in, "pin");
		if (phone == null || password == null) {
			return error(ERR_PARAM, "phonecell or password missing");
		}
		if (patientIdByPhone.containsKey(phone)) {
			return error(ERR_PHONE_TAKEN, "phone taken");
		}
		if (pin == null || !pin.equals(pins.get(phone))) {
			return error(ERR_PIN, "wrong pin");
		}
		pins.remove(phone);
		long id = nextPatientId++;
		patientIdByPhone.put(phone, id);
		passwords.put(id, password);
		firstLogin.put(id, true);
		JsonObject profile = new JsonObject();
		profile.addProperty("id", id);
		profile.addProperty("username", phone);
		profile.addProperty("phonecell", phone);
		profiles.put(id, profile);
		return okId(id);
	}

	private Reply login(JsonObject in) {
		Long id = patientIdByPhone.get(str(in, "username"));
		if (id == null || !passwords.get(id).equals(str(in, "password"))) {
			return error(ERR_LOGIN, "wrong username or password");
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, id);
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("sessionId", session);
		o.addProperty("first_login", firstLogin.get(id));
		return ok(o);
	}

	private Reply changePassword(long user, JsonObject in) {
		String password = str(in, "password");
		if (password == null || password.isEmpty()) {
			return error(ERR_PARAM, "password missing");
		}
		if (!passwords.get(user).equals(str(in, "oldPassword"))) {
			return error(ERR_OLD_PASSWORD, "old password wrong");
		}
		passwords.put(user, password);
		return okId(user);
	}

	private Reply resetPassword(JsonObject in) {
		String phone = str(in, "username");
		String password = str(in, "password");
		Long id = patientIdByPhone.get(phone);
		if (id == null) {
			return error(ERR_NO_USER, "phone not registered");
		}
		String pin = str(in, "pin");
		if (pin == null || !pin.equals(pins.get(phone))) {
			return error(ERR_PIN, "wrong pin");
		}
		if (password == null || password.isEmpty()) {
			return error(ERR_PARAM, "password missing");
		}
		pins.remove(phone);
		passwords.put(id, password);
		return okId(id);
	}

	private Reply updateProfile(long id, JsonObject in) {
		if (in == null) {
			return error(ERR_PARAM, "profile missing");
		}
		JsonObject old = profiles.get(id);
		JsonObject profile = in.deepCopy();
		profile.addProperty("id", id);
		profile.add("username", old.get("username"));
		profile.add("phonecell", old.get("phonecell"));
		if (str(profile, "avatarUrl") == null && old.has("avatarUrl")) {
			profile.add("avatarUrl", old.get("avatarUrl"));
		}
		profile.addProperty("updateTime", now());
		profiles.put(id, profile);
		firstLogin.put(id, false);
		return okId(id);
	}

	private Reply uploadAvatar(long user, byte[] image) {
		if (image.length == 0) {
			return error(ERR_PARAM, "image missing");
		}
		String name = user + "-" + now() + ".jpg";
		avatars.put(name, image);
		String url = url() + "/avatar/" + name;
		profiles.get(user).addProperty("avatarUrl", url);
		JsonObject o = new JsonObject();
		o.addProperty("url", url);
		return ok(o);
	}

	private Reply feedback(JsonObject in) {
		if (in == null || str(in, "feedback") == null || str(in, "feedback").trim().isEmpty()) {
			return error(ERR_PARAM, "feedback missing");
		}
		long id = nextFeedbackId++;
		JsonObject kept = in.deepCopy();
		kept.addProperty("id", id);
		feedbacks.add(kept);
		return okId(id);
	}

	private Reply findDoctors(Map<String, String> query) {
		String name = query.containsKey("name") ? query.get("name") : "";
		int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
		int rows = query.containsKey("rows") ? Integer.parseInt(query.get("rows")) : Integer.MAX_VALUE;
		JsonArray found = new JsonArray();
		int seen = 0;
		for (JsonElement d : doctors) {
			if (str(d.getAsJsonObject(), "firstName").contains(name)) {
				if (seen++ >= offset && found.size() < rows) {
					found.add(d);
				}
			}
		}
		return ok(found);
	}

	private Reply doctor(String id) {
		for (JsonElement d : doctors) {
			if (str(d.getAsJsonObject(), "id").equals(id)) {
				return ok(d);
			}
		}
		return error(ERR_NO_DOCTOR, "no such doctor");
	}

	private Map<Long, JsonObject> kindMap(long patientId, String kind) {
		Map<String, Map<Long, JsonObject>> kinds = records.get(patientId);
		if (kinds == null) {
			kinds = new HashMap<String, Map<Long, JsonObject>>();
			records.put(patientId, kinds);
		}
		Map<Long, JsonObject> map = kinds.get(kind);
		if (map == null) {
			map = new LinkedHashMap<Long, JsonObject>();
			kinds.put(kind, map);
		}
		return map;
	}

	/**
	 * Stores one synced record: id 0 creates it, another id replaces that record (a deleteFlag
	 * is kept like any field). Answers the stored record with its id and new updateTime.
	 */
	private Reply record(long pid, Kind kind, JsonObject in) {
		if (in == null) {
			return error(ERR_PARAM, "record missing");
		}
		Map<Long, JsonObject> map = kindMap(pid, kind.path);
		long id = in.has("id") ? in.get("id").getAsLong() : 0;
		if (id == 0) {
			id = nextRecordId++;
		} else if (!map.containsKey(id)) {
			return error(kind.missingCode, "no such record");
		}
		JsonObject kept = in.deepCopy();
		kept.addProperty("id", id);
		kept.addProperty("patientId", pid);
		kept.addProperty("updateTime", now());
		map.put(id, kept);
		return ok(kept);
	}

	/**
	 * Profile and the records changed after ?since= (all when 0; deleted ones with their
	 * deleteFlag).
	 */
	private Reply allData(long pid, Map<String, String> query) {
		long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : 0L;
		JsonObject o = new JsonObject();
		o.add("patientProfile", profiles.get(pid));
		for (Kind kind : Kind.values()) {
			JsonArray list = new JsonArray();
			for (JsonObject kept : kindMap(pid, kind.path).values()) {
				if (kept.get("updateTime").getAsLong() > since) {
					list.add(kept);
				}
			}
			o.add(kind.listKey, list);
		}
		return ok(o);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
