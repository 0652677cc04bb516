/*
 * Replacement of the shop's backend, which can't be had here: a small HTTP server on port 80 of the
 * address that app.shop.example resolves to (127.0.0.1 through stubs/hosts). It answers
 * ApiConfig/GetApiUrl with an ApiUrl on itself for each ApiKey it serves, then each ApiKey from the
 * data it keeps: the seed file stubs/backend/seed.json plus what requests change.
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=backend.ShopBackend -Dexec.classpathScope=test
 *   -Djdk.net.hosts.file=stubs/hosts
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopBackend {

	public static final String HOST = "app.shop.example";

	/** An ApiKey's work: the request's JSON in, the answer's JSON out. */
	public interface Api {
		JSONObject call(JSONObject request) throws Exception;
	}

	private static HttpServer server;

	private final Map<String, Api> apis = new HashMap<>();
	final JSONObject data;

	ShopBackend(JSONObject seed) {
		data = seed;
		serve("ApiConfig/GetAppVersion", r -> new JSONObject(data.getJSONObject("AppVersion").toString()).put("Success", true));
	}

	void serve(String apiKey, Api api) {
		apis.put(apiKey, api);
	}

	/** Starts the replacement unless one already listens. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))), StandardCharsets.UTF_8);
		ShopBackend backend = new ShopBackend(new JSONObject(seed));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
		server.createContext("/", backend::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend listening on http://" + HOST + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = readAll(exchange.getRequestBody());
		String answer;
		try {
			synchronized (this) {
				answer = route(path, body).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = "{\"Success\":false,\"ErrorMessage\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject route(String path, byte[] body) throws Exception {
		JSONObject request = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
		if (path.equals("ApiConfig/GetApiUrl")) {
			String key = request.optString("ApiKey");
			if (!apis.containsKey(key)) {
				return new JSONObject().put("Success", false).put("ErrorMessage", "unknown ApiKey " + key);
			}
			return new JSONObject().put("Success", true).put("ApiUrl", "http://" + HOST + "/" + key);
		}
		Api api = apis.get(path);
		if (api == null) {
			return new JSONObject().put("Success", false).put("ErrorMessage", "unknown ApiKey " + path);
		}
		return api.call(request);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
