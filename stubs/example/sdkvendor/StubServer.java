/*
 * Stand-in for the SDK's own server, which can't be had: a small server on this machine that
 * serves each call of PAServerManager, to the paths it names. It holds the configuration, articles
 * and campaigns of server-data.json beside it, knows the app's SDK key, and keeps what it was sent
 * so that a test or the example can read it.
 */
package example.sdkvendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	public final String sdkKey;
	public final JSONObject applicationConfiguration;
	public final JSONArray articles;
	public final JSONObject campaigns;
	/** The registered devices, by device_id. */
	public final Map<String, JSONObject> devices = new ConcurrentHashMap<String, JSONObject>();
	/** The bodies of the clicks and events requests. */
	public final List<JSONObject> clicks = new CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();

	private final HttpServer server;

	/**
	 * Starts the server on the port of baseUrl, on this machine only.
	 */
	public static StubServer start(String baseUrl) throws Exception {
		return new StubServer(URI.create(baseUrl));
	}

	private StubServer(URI baseUri) throws Exception {
		JSONObject data;
		try (InputStream stream = StubServer.class.getResourceAsStream("server-data.json")) {
			data = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
		}
		sdkKey = data.getString("sdk_key");
		applicationConfiguration = data.getJSONObject("application_configuration");
		// The campaigns' host is this server.
		applicationConfiguration.put("c_cdn", baseUri.toString());
		articles = data.getJSONArray("articles");
		campaigns = data.getJSONObject("campaigns");

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", baseUri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String key = exchange.getRequestHeaders().getFirst("X-SDK-Key");
			if (key == null || key.length() == 0) {
				key = queryValue(query, "sdk_key");
			}
			if (!sdkKey.equals(key)) {
				answer(exchange, 401, failure("Unknown SDK key"));
				return;
			}

			if (exchange.getRequestMethod().equals("GET")) {
				if (path.equals("/v1/application/configuration")) {
					answer(exchange, 200, success().put("application_configuration", applicationConfiguration));
				} else if (path.startsWith("/v1/campaigns/") && campaigns.has(path.substring("/v1/campaigns/".length()))) {
					answer(exchange, 200, success().put("campaign", campaigns.get(path.substring("/v1/campaigns/".length()))));
				} else {
					answer(exchange, 404, failure("Not found: " + path));
				}
				return;
			}

			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (!body.has("device_id")) {
				answer(exchange, 400, failure("device_id is missing"));
			} else if (path.equals("/v1/devices/register")) {
				devices.put(body.getString("device_id"), body);
				answer(exchange, 200, success().put("application_configuration", applicationConfiguration));
			} else if (path.equals("/v1/clicks")) {
				clicks.add(body);
				answer(exchange, 200, success());
			} else if (path.equals("/v1/events")) {
				events.add(body);
				answer(exchange, 200, success());
			} else if (path.equals("/v1/features/get")) {
				answer(exchange, 200, success().put("internal_content", new JSONObject().put("articles", articles)));
			} else {
				answer(exchange, 404, failure("Not found: " + path));
			}
		} catch (Exception e) {
			try {
				answer(exchange, 400, failure(String.valueOf(e.getMessage())));
			} catch (Exception ignored) {
				exchange.close();
			}
		}
	}

	private static String queryValue(String query, String name) throws Exception {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static JSONObject success() throws Exception {
		return new JSONObject().put("success", true);
	}

	private static JSONObject failure(String message) throws Exception {
		return new JSONObject().put("success", false).put("message", message);
	}

	private static void answer(HttpExchange exchange, int status, JSONObject json) throws Exception {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(bytes);
		}
	}
}
