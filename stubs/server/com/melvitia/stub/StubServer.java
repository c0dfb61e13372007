/*
 * Stand-in for the app's server (its real one can't be had here): a small HTTP server on loopback
 * that answers the app's JSON POSTs by endpoint (the last two path segments, whatever the host and
 * prefix), keeps users, tokens and all that the app sends in memory, reads the content the app
 * only displays from the JSON files in stubs/server/data, and serves files (the OSS stand-in's
 * objects and the data folder's files) on GET, the byte range a Range header asks for if any.
 * Replies use the app's codes: "1…" success, "0…"/"9…"/"x…" failure with a message, "01" token
 * no longer valid.
 */
package com.melvitia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

	/** One endpoint: answers the request body (and the query string's parameters). */
	public interface Endpoint {
		JsonObject handle(Call call) throws Exception;
	}

	/** A request as an endpoint sees it. */
	public static class Call {
		public final JsonObject body;
		public final Map<String, String> query;
		/** The user whose token the request carries, or null for a guest. */
		public final JsonObject user;

		Call(JsonObject body, Map<String, String> query, JsonObject user) {
			this.body = body;
			this.query = query;
			this.user = user;
		}

		public String str(String key) {
			JsonElement e = body.get(key);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		public int num(String key) {
			JsonElement e = body.get(key);
			return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsInt();
		}

		public int page() {
			return query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
		}

		public int perPage() {
			return query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : 10;
		}
	}

	public final Map<String, Endpoint> endpoints = new HashMap<>();
	/** Users by phone number; each user is the JSON that a login answers (plus its password hash "mm"). */
	public final Map<String, JsonObject> users = new HashMap<>();
	public final Map<String, JsonObject> tokens = new HashMap<>();
	/** Everything else the app sends, by table name. */
	public final Map<String, List<JsonObject>> tables = new HashMap<>();
	/** What the server writes to its log, in order (the SMS codes among it). */
	public final List<String> log = new ArrayList<>();
	public final File dataDir;
	private final HttpServer http;
	private int nextId = 1;

	public StubServer(int port) throws Exception {
		dataDir = new File(System.getProperty("stub.data", "stubs/server/data"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		Account.register(this);
		Version.register(this);
		Babies.register(this);
		Records.register(this);
		Growth.register(this);
		Schedules.register(this);
		Assess.register(this);
		Knowledge.register(this);
		Rewards.register(this);
	}

	public static StubServer start(int port) throws Exception {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	/** The address to put in the app's server setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized int newId() {
		return nextId++;
	}

	public String newToken(JsonObject user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return token;
	}

	public synchronized List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public void log(String line) {
		synchronized (log) {
			log.add(line);
		}
		System.out.println("[stub server] " + line);
	}

	/** The parsed JSON file stubs/server/data/NAME.json. */
	public JsonObject data(String name) throws Exception {
		try (FileReader r = new FileReader(new File(dataDir, name + ".json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("code", "1");
		return o;
	}

	public static JsonObject fail(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/** results: a page of rows, as the paged endpoints answer. */
	public static JsonObject page(List<JsonObject> rows, Call call) {
		JsonObject o = ok();
		JsonArray results = new JsonArray();
		int from = (call.page() - 1) * call.perPage();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + call.perPage(); i++) {
			results.add(rows.get(i));
		}
		o.add("results", results);
		return o;
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] reply;
			int status = 200;
			if ("GET".equals(ex.getRequestMethod())) {
				File file = file(path.substring(1));
				if (file == null) {
					status = 404;
					reply = new byte[0];
				} else {
					reply = Files.readAllBytes(file.toPath());
					String range = ex.getRequestHeaders().getFirst("Range");
					if (range != null && range.startsWith("bytes=")) {
						String[] r = range.substring(6).split("-", 2);
						int from = Integer.parseInt(r[0]);
						int to = r[1].isEmpty() ? reply.length - 1 : Math.min(Integer.parseInt(r[1]), reply.length - 1);
						ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + reply.length);
						reply = Arrays.copyOfRange(reply, from, to + 1);
						status = 206;
					}
				}
			} else {
				String[] parts = path.split("/");
				String name = parts[parts.length - 2] + "/" + parts[parts.length - 1];
				JsonElement parsed = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
				JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
				reply = answer(name, body, query(ex.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** Answers one POST; the token's owner, if any, is the call's user. */
	public synchronized JsonObject answer(String name, JsonObject body, Map<String, String> query) throws Exception {
		JsonObject user = null;
		JsonElement token = body.get("token");
		if (token != null && !token.isJsonNull() && !token.getAsString().isEmpty()) {
			user = tokens.get(token.getAsString());
			if (user == null) {
				log(name + " -> 01 (token not held)");
				return fail("01", "token无效");
			}
		}
		Endpoint endpoint = endpoints.get(name);
		JsonObject reply = endpoint == null ? fail("0", "没有这个接口: " + name) : endpoint.handle(new Call(body, query, user));
		log(name + " " + body + " -> " + reply.get("code"));
		return reply;
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return q;
	}

	/** A file to serve: an OSS stand-in object (by key, in any bucket) or a file of the data folder. */
	private File file(String key) {
		File oss = new File(System.getProperty("oss.dir", System.getProperty("java.io.tmpdir") + "/wbaobei-oss"));
		File[] buckets = oss.listFiles();
		for (File bucket : buckets == null ? new File[0] : buckets) {
			File f = new File(bucket, key);
			if (f.isFile()) {
				return f;
			}
		}
		File f = new File(dataDir, key);
		return f.isFile() ? f : null;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server at " + server.url());
	}

}
