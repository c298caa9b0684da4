/*
 * Stand-in for the vendor's HTTPS server, which can't be had: a small program of its own (JDK
 * HttpsServer on a loopback port) that keeps the station's data in memory, seeded from seed.json
 * beside it, and answers every path the app calls by computing from that state. The app's URLs
 * stay as written; the JVM's https.proxyHost/https.proxyPort settings send its requests to the
 * public port, a small proxy that answers CONNECT and tunnels the bytes to the HttpsServer. TLS
 * uses a self-signed certificate for the app's host, made once with keytool in target/
 * (standin.p12, and standin.pem for curl's --cacert); sslContext() serves both sides. Requests
 * are routed by their path alone.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {
	/** Answers one request: params are the query's and the form's, data the form's "data" JSON. */
	public interface Route {
		JsonObject handle(Req req);
	}

	public static final String SEED = "stubs/server/seed.json";
	public static final String KEYSTORE = "target/standin.p12";
	public static final String PEM = "target/standin.pem";
	private static final String HOST = "shop.shop-vendor.example";
	private static final String STOREPASS = "standin";

	private final Map<String, Route> routes = new HashMap<>();
	private final HttpsServer https;
	private final ServerSocket proxy;
	private JsonObject state;

	private StandInServer(int port) throws IOException, GeneralSecurityException {
		reset();
		AccountRoutes.register(this);
		OrderRoutes.register(this);
		FinanceRoutes.register(this);
		HrRoutes.register(this);
		ZoneRoutes.register(this);
		PartnerRoutes.register(this);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", this::serve);
		https.start();
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				try {
					Socket client = proxy.accept();
					daemon(() -> tunnel(client));
				} catch (IOException e) {
					return; // closed by stop()
				}
			}
		});
	}

	public static StandInServer start(int port) throws IOException, GeneralSecurityException {
		return new StandInServer(port);
	}

	/**
	 * TLS from SunJSSE (not whichever provider comes first, e.g. Robolectric's Conscrypt): the
	 * key in target/standin.p12 (made when missing) and trust in exactly its certificate.
	 */
	public static synchronized SSLContext sslContext() throws IOException, GeneralSecurityException {
		if (!Files.exists(Paths.get(KEYSTORE))) {
			Files.createDirectories(Paths.get(KEYSTORE).getParent());
			String keytool = System.getProperty("java.home") + "/bin/keytool";
			keytool(keytool, "-genkeypair", "-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", STOREPASS,
					"-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
					"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST);
			keytool(keytool, "-exportcert", "-rfc", "-keystore", KEYSTORE, "-storepass", STOREPASS,
					"-alias", "standin", "-file", PEM);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
			keys.load(in, STOREPASS.toCharArray());
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", "SunJSSE");
		kmf.init(keys, STOREPASS.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	private static void keytool(String... command) throws IOException {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + out);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		StandInServer server = start(Integer.getInteger("standin.port", 8765));
		JsonObject captain = server.list("users").get(0).getAsJsonObject();
		System.out.println("stand-in server on 127.0.0.1:" + server.port() + ", captain account "
				+ captain.get("account").getAsString() + " / " + captain.get("passwd").getAsString());
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException ignored) {
		}
		https.stop(0);
	}

	/** One proxy connection: a CONNECT is answered and then piped both ways to the HttpsServer. */
	private void tunnel(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			int c;
			while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0) {
				head.append((char) c);
			}
			OutputStream out = client.getOutputStream();
			if (!head.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.US_ASCII));
				client.close();
				return;
			}
			Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			daemon(() -> pipe(server, client));
			pipe(client, server);
		} catch (IOException e) {
			close(client);
		}
	}

	/** Copies from one socket to the other until either ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException ignored) {
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in proxy");
		t.setDaemon(true);
		t.start();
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
