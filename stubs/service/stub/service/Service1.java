/*
 * Stand-in for the Teriac REST/JSON web service (Service1.svc), which can't be had here. A small working server on
 * 127.0.0.1 that implements the contract the app uses (shared api.md): "{Name}Result" responses, token checks,
 * Content-Length on every response, lenient parsing of unterminated request bodies, URL-decoding of encoded fields.
 * Its store is in memory, loaded at start from JSON data files (table name -> array of rows); writes go to the store.
 * Usage: java stub.service.Service1 PORT DATA [DATA...] (a JSON file, or a folder whose *.json files are all loaded)
 */
package stub.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Service1 {

	/** An endpoint: path arguments (token first) and the body's "item" (null for GET) give the value of {Name}Result. */
	public interface Endpoint {
		Object call(String[] args, JSONObject item) throws Exception;
	}

	/** Thrown by an endpoint to answer without the {Name}Result key (the app's "bad token" signal for reads). */
	public static class NoResult extends RuntimeException {
	}

	private final Map<String, JSONArray> tables = new LinkedHashMap<>();
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private HttpServer server;

	public Service1(String... dataFiles) throws IOException, JSONException {
		List<String> files = new ArrayList<>();
		for (String file : dataFiles) {
			if (Files.isDirectory(Paths.get(file))) {
				try (java.util.stream.Stream<java.nio.file.Path> dir = Files.list(Paths.get(file))) {
					dir.map(Object::toString).filter(f -> f.endsWith(".json")).sorted().forEach(files::add);
				}
			} else {
				files.add(file);
			}
		}
		for (String file : files) {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			for (Iterator<String> it = data.keys(); it.hasNext();) {
				String table = it.next();
				JSONArray rows = data.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					table(table).put(rows.getJSONObject(i));
				}
			}
		}
		SessionApi.register(this);
		PatientsApi.register(this);
		ProfileApi.register(this);
		SpecialtyApi.register(this);
		VisitsApi.register(this);
		PlanApi.register(this);
		GynecologyApi.register(this);
		SchedulingApi.register(this);
	}

	public void endpoint(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	public Service1 start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		int svc = path.indexOf("Service1.svc/");
		String rest = svc < 0 ? "" : path.substring(svc + "Service1.svc/".length());
		String name = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
		String[] args = rest.contains("/") ? rest.substring(rest.indexOf('/') + 1).split(",", -1) : new String[0];
		JSONObject response = new JSONObject();
		int status = 200;
		Endpoint endpoint = endpoints.get(name);
		try {
			if (endpoint == null) {
				status = 404;
			} else {
				JSONObject item = null;
				if ("POST".equals(exchange.getRequestMethod())) {
					item = body(exchange.getRequestBody()).optJSONObject("item");
				}
				Object result;
				synchronized (this) {
					result = endpoint.call(args, item);
				}
				response.put(name + "Result", result == null ? JSONObject.NULL : result);
			}
		} catch (NoResult e) {
			response = new JSONObject();
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The app's bodies are ISO-8859-1 and a third of them lack their last '}'. */
	static JSONObject body(InputStream in) throws IOException, JSONException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		String text = buffer.toString(StandardCharsets.ISO_8859_1).trim();
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject(text + "}");
		}
	}

	// ---------------------------------------------------------------- store

	public JSONArray table(String name) {
		return tables.computeIfAbsent(name, k -> new JSONArray());
	}

	public List<JSONObject> rows(String table) {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray all = table(table);
		for (int i = 0; i < all.length(); i++) {
			rows.add(all.optJSONObject(i));
		}
		return rows;
	}

	/** The rows whose field key has the given value (compared as text). */
	public List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : rows(table)) {
			if (value.equals(row.optString(key, null))) {
				rows.add(row);
			}
		}
		return rows;
	}

	public JSONObject find(String table, String key, String value) {
		List<JSONObject> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Stores the row, giving it a new id under idKey, and returns that id. */
	public String insert(String table, String idKey, JSONObject row) throws JSONException {
		String id = UUID.randomUUID().toString();
		row.put(idKey, id);
		table(table).put(row);
		return id;
	}

	public boolean delete(String table, String key, String value) {
		JSONArray all = table(table);
		for (int i = 0; i < all.length(); i++) {
			if (value.equals(all.optJSONObject(i).optString(key, null))) {
				all.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Copies every field of item into row, URL-decoding the text fields that the app encodes. */
	public static JSONObject copy(JSONObject item, JSONObject row, String... encoded) throws JSONException {
		for (Iterator<String> it = item.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.equals("AddAuditTrail_item")) {
				row.put(key, item.get(key));
			}
		}
		for (String key : encoded) {
			if (item.has(key) && !item.isNull(key)) {
				row.put(key, dec(item.getString(key)));
			}
		}
		return row;
	}

	/** One page of rows, each carrying Count (the number of rows over all pages). */
	public static JSONArray page(List<JSONObject> rows, int page, int size) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			result.put(new JSONObject(rows.get(i).toString()).put("Count", rows.size()));
		}
		return result;
	}

	public static String dec(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	// ---------------------------------------------------------------- sessions

	public String login(JSONObject user) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		return token;
	}

	/** The user of the token, or null when the token is unknown. */
	public JSONObject user(String token) {
		return sessions.get(token);
	}

	/** The user of the token; a bad token answers without the result key. */
	public JSONObject auth(String token) {
		JSONObject user = sessions.get(token);
		if (user == null) {
			throw new NoResult();
		}
		return user;
	}

	public static void main(String[] args) throws Exception {
		String[] files = new String[args.length - 1];
		System.arraycopy(args, 1, files, 0, files.length);
		Service1 service = new Service1(files).start(Integer.parseInt(args[0]));
		System.out.println("Service1 stand-in on http://127.0.0.1:" + service.port() + "/Teriac.RestfulMobileService.Live/Service1.svc");
	}
}
