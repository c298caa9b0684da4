/*
 * Stand-in for the vendor's HTTP server, which can't be had: a small program of its own (JDK
 * HttpServer on a loopback port) that keeps the station's data in memory, seeded from seed.json
 * beside it, and answers every path the app calls by computing from that state. The app's URLs
 * stay as written; the JVM's http.proxyHost/http.proxyPort settings send its requests here, and
 * requests are routed by their path alone.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {
	/** Answers one request: params are the query's and the form's, data the form's "data" JSON. */
	public interface Route {
		JsonObject handle(Req req);
	}

	public static final String SEED = "stubs/server/seed.json";

	private final Map<String, Route> routes = new HashMap<>();
	private final HttpServer http;
	private JsonObject state;

	private StandInServer(int port) throws IOException {
		reset();
		AccountRoutes.register(this);
		OrderRoutes.register(this);
		FinanceRoutes.register(this);
		HrRoutes.register(this);
		ZoneRoutes.register(this);
		PartnerRoutes.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = start(Integer.getInteger("standin.port", 8765));
		JsonObject captain = server.list("users").get(0).getAsJsonObject();
		System.out.println("stand-in server on 127.0.0.1:" + server.port() + ", captain account "
				+ captain.get("account").getAsString() + " / " + captain.get("passwd").getAsString());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Back to the seed data. */
	public synchronized void reset() {
		try {
			state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public JsonObject state() {
		return state;
	}

	public JsonArray list(String name) {
		return state.getAsJsonArray(name);
	}

	/** The first object of the list whose key holds the value, or null. */
	public JsonObject find(String list, String key, Object value) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** One more than the largest id of the list. */
	public long nextId(String list, String key) {
		long max = 0;
		for (JsonElement e : list(list)) {
			max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
		}
		return max + 1;
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public static JsonObject ok(JsonElement data) {
		return answer(1, 1, "操作成功", data);
	}

	public static JsonObject answer(int ok, int code, String msg, JsonElement data) {
		JsonObject jo = new JsonObject();
		jo.addProperty("ok", ok);
		jo.addProperty("code", code);
		jo.addProperty("msg", msg);
		jo.addProperty("message", msg);
		if (data != null) {
			jo.add("data", data);
		}
		return jo;
	}

	public static JsonObject fail(int code, String msg) {
		return answer(0, code, msg, null);
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		try (InputStream in = ex.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
		}
		String path = ex.getRequestURI().getPath();
		Route route = routes.get(path);
		JsonObject answer;
		if (route == null) {
			answer = fail(404, "no such path: " + path);
		} else {
			synchronized (this) {
				answer = route.handle(new Req(params));
			}
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(route == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
