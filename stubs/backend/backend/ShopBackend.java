/*
 * Replacement of the shop's backend, which can't be had here: a small HTTP server on port 80 of the
 * address that app.shop.example resolves to (127.0.0.1 through stubs/hosts). It answers
 * ApiConfig/GetApiUrl with an ApiUrl on itself for each ApiKey it serves, then each ApiKey from the
 * data it keeps in memory: the seed file stubs/backend/seed.json plus what requests change.
 * This class is the core (server, GetApiUrl, dispatch, multipart forms, pictures, shared helpers);
 * the ApiKeys are served by the area classes CatalogApis, OrderApis, CustomerApis and PublishApis.
 * Pictures: /img/<name>.png is a small solid PNG made on request, one colour per name ("_long" in the
 * name makes it tall); /upload/<n>.jpg serves a picture posted with a multipart form.
 * Web pages of the Mine tab and the update package: Pages.
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=backend.ShopBackend -Dexec.classpathScope=test
 *   -Djdk.net.hosts.file=stubs/hosts
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopBackend {

	public static final String HOST = "app.shop.example";
	public static final String BASE = "http://" + HOST + "/";
	/** Page size of every paged list. */
	public static final int PAGE = 20;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** An ApiKey's work: the request's JSON in, the answer's JSON out. */
	public interface Api {
		JSONObject call(JSONObject request) throws Exception;
	}

	/** A request the shop refuses: answered with Success false and this ErrorMessage. */
	static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	private static HttpServer server;

	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, byte[]> pictures = new HashMap<>();
	private final List<byte[]> uploads = new ArrayList<>();
	final JSONObject data;

	ShopBackend(JSONObject seed) throws Exception {
		data = seed;
		new CatalogApis(this);
		new OrderApis(this);
		new CustomerApis(this);
		new PublishApis(this);
	}

	void serve(String apiKey, Api api) {
		apis.put(apiKey, api);
	}

	/** Starts the replacement unless one already listens. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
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
		System.out.println("backend listening on " + BASE);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = readAll(exchange.getRequestBody());
		try {
			if (Pages.serve(exchange, path)) {
				return;
			}
			if (path.startsWith("img/") || path.startsWith("upload/")) {
				byte[] picture;
				synchronized (this) {
					picture = picture(path);
				}
				if (picture == null) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture);
				}
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String answer;
			try {
				synchronized (this) {
					JSONObject request = type != null && type.startsWith("multipart/form-data") ? multipart(body, type)
							: new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
					answer = route(path, request).toString();
				}
			} catch (Refused e) {
				answer = fail(e.getMessage()).toString();
			} catch (Exception e) {
				e.printStackTrace();
				answer = fail(String.valueOf(e.getMessage())).toString();
			}
			send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private JSONObject route(String path, JSONObject request) throws Exception {
		if (path.equals("ApiConfig/GetApiUrl")) {
			String key = request.optString("ApiKey");
			if (!apis.containsKey(key)) {
				return fail("unknown ApiKey " + key);
			}
			return ok().put("ApiUrl", BASE + key);
		}
		Api api = apis.get(path);
		if (api == null) {
			return fail("unknown ApiKey " + path);
		}
		return api.call(request);
	}

	/**
	 * A multipart form as a request: its text fields by name, and its files kept as pictures whose
	 * URLs are listed in "Files" in the order they came.
	 */
	private JSONObject multipart(byte[] body, String type) throws Exception {
		JSONObject request = new JSONObject();
		JSONArray files = new JSONArray();
		byte[] delimiter = ("--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				uploads.add(content);
				files.put(BASE + "upload/" + uploads.size() + ".jpg");
			} else {
				request.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
		return request.put("Files", files);
	}

	private static int indexOf(byte[] body, byte[] part, int from) {
		outer: for (int i = from; i <= body.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (body[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A posted picture, or a solid PNG whose colour follows from its name. */
	private byte[] picture(String path) throws IOException {
		if (path.startsWith("upload/")) {
			try {
				return uploads.get(Integer.parseInt(path.replaceAll("\\D", "")) - 1);
			} catch (RuntimeException e) {
				return null;
			}
		}
		if (!path.endsWith(".png")) {
			return null;
		}
		byte[] png = pictures.get(path);
		if (png == null) {
			boolean tall = path.contains("_long");
			BufferedImage image = new BufferedImage(240, tall ? 960 : 240, BufferedImage.TYPE_INT_RGB);
			float hue = (path.hashCode() * 0.618034f) % 1f;
			Color color = Color.getHSBColor(hue < 0 ? hue + 1 : hue, 0.55f, 0.85f);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(color);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
			pictures.put(path, png);
		}
		return png;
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

	// ---- helpers shared by the area classes ----

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("Success", true);
	}

	static JSONObject fail(String message) {
		try {
			return new JSONObject().put("Success", false).put("ErrorMessage", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A request field, trimmed; "" when absent. */
	static String str(JSONObject request, String key) {
		return request.optString(key, "").trim();
	}

	/** A request field that must be given. */
	static String need(JSONObject request, String key, String message) throws Refused {
		String value = str(request, key);
		if (value.isEmpty()) {
			throw new Refused(message);
		}
		return value;
	}

	/** A money amount sent as text; refuses text that is no number. */
	static double amount(String text, String message) throws Refused {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new Refused(message);
		}
	}

	/** PageIndex, from 1. */
	static int pageIndex(JSONObject request) {
		try {
			return Math.max(1, Integer.parseInt(str(request, "PageIndex")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** The given page (from 1) of a list, PAGE items to a page. */
	static <T> List<T> page(List<T> all, int pageIndex) {
		int from = Math.min(all.size(), (pageIndex - 1) * PAGE);
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** Money as the app shows it: two decimals. */
	static String money(double value) {
		return String.format("%.2f", value);
	}

	/** A price without trailing zeros: 2999 or 19.9. */
	static String num(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	static double round(double value) {
		return Math.round(value * 100) / 100d;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** The live items of a list in the data (made empty when missing). */
	List<JSONObject> all(String name) throws JSONException {
		JSONArray array = data.optJSONArray(name);
		if (array == null) {
			array = new JSONArray();
			data.put(name, array);
		}
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	void add(String name, JSONObject item) throws JSONException {
		all(name);
		data.getJSONArray(name).put(item);
	}

	/** The first item of a list whose key holds the value, or null. */
	JSONObject find(String name, String key, String value) throws JSONException {
		for (JSONObject item : all(name)) {
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	/** One more than the largest numeric id under key in the lists named. */
	String nextId(String key, String... names) throws JSONException {
		long max = 0;
		for (String name : names) {
			for (JSONObject item : all(name)) {
				try {
					max = Math.max(max, Long.parseLong(item.optString(key)));
				} catch (NumberFormatException e) {
					// ids that are no numbers take no part
				}
			}
		}
		return String.valueOf(max + 1);
	}

	/** The customer a request names with CustomerID; refused when there is none. */
	JSONObject customer(JSONObject request) throws Exception {
		JSONObject customer = find("Customers", "CustomerID", str(request, "CustomerID"));
		if (customer == null) {
			throw new Refused("请先登录");
		}
		return customer;
	}

	/** A second-hand item or a care service by ProductID, or null. */
	JSONObject product(String productId) throws JSONException {
		JSONObject product = find("SecondProducts", "ProductID", productId);
		return product != null ? product : find("Services", "ProductID", productId);
	}

	boolean isSecond(JSONObject product) {
		return !product.has("ProductTypeID");
	}

	/** "5" for second-hand items (the app's own rule), "1" for care services. */
	String servicerId(JSONObject product) {
		return isSecond(product) ? "5" : "1";
	}

	/** The quality grade's short name, the part of OldDegreeName before "|". */
	String oldDegree(JSONObject product) throws JSONException {
		JSONObject degree = find("OldDegrees", "OldDegreeID", product.optString("OldDegreeID"));
		return degree == null ? "" : degree.getString("OldDegreeName").split("\\|")[0];
	}

	static String stateName(String productStateId) {
		switch (productStateId) {
		case "01": return "待审核";
		case "02": return "审核通过";
		case "03": return "审核未通过";
		case "04": return "出售中";
		case "05": return "已下架";
		case "08": return "已售出";
		case "10": return "出售中";
		default: return "";
		}
	}

	static String thumbnail(JSONObject product) {
		JSONArray images = product.optJSONArray("Images");
		return images == null || images.length() == 0 ? "" : images.optString(0);
	}

	/** A customer's balance: the sum of the money records. */
	double balance(String customerId) throws JSONException {
		double sum = 0;
		for (JSONObject record : all("Financials")) {
			if (record.optString("CustomerID").equals(customerId)) {
				sum += record.optDouble("FinancialMoney", 0);
			}
		}
		return round(sum);
	}

	/** Adds a money record (positive in, negative out). */
	void record(String customerId, String type, double money) throws JSONException {
		add("Financials", new JSONObject().put("CustomerID", customerId).put("FinancialType", type)
				.put("FinancialMoney", round(money)).put("OperateDate", now()));
	}

	static boolean expired(JSONObject coupon) {
		return coupon.optString("EndTime").compareTo(now().substring(0, 10)) < 0;
	}

	/** Whether a customer may take a coupon off an order of this product worth total. */
	boolean usable(JSONObject coupon, String customerId, JSONObject product, double total) {
		return coupon.optString("CustomerID").equals(customerId) && coupon.optString("IsUsed").equals("0") && !expired(coupon)
				&& total >= coupon.optDouble("MinMoney", 0)
				&& (!coupon.has("ProductServicerID") || product != null && coupon.optString("ProductServicerID").equals(servicerId(product)))
				&& (!coupon.has("ProductID") || product != null && coupon.optString("ProductID").equals(product.optString("ProductID")));
	}

	/** Adds a system message for one customer. */
	void message(String customerId, String text) throws JSONException {
		add("Messages", new JSONObject().put("CustomerID", customerId).put("MessageContent", text).put("CreateTime", now()));
	}
}
