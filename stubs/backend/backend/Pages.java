/*
 * Part of the backend replacement: what it serves besides the JSON ApiKeys to the Mine tab.
 * - The web pages that tab opens in its web view screens: YHPage/About.html (about us),
 *   YHPage/Group.html (the QQ group page, with a link to the about page) and
 *   About/AppVersion?DeviceType=Android&VersionName=<name> (notes of the installed version). The
 *   app names them on www.shop.example; that name resolves to the replacement's address through
 *   the hosts file, and pages are found by path whatever the host.
 * - The update package that ApiConfig/GetAppVersion's DownloadURL names (download/app.apk):
 *   stubs/backend/update.apk, a minimal package for com.MIRIVO.sph, versionCode 2, built with aapt
 *   from a manifest alone and signed with apksigner (schemes v1 to v3) by a throwaway self-signed
 *   key ("CN=Other Signer", not kept). Its signature is not the app's, so the app's signature check
 *   refuses it.
 */
package backend;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;

class Pages {

	/** Answers the request when it asks for a page or the package; false when it asks for neither. */
	static boolean serve(HttpExchange exchange, String path) throws IOException {
		String body;
		switch (path) {
		case "download/app.apk":
			byte[] apk = Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json")).resolveSibling("update.apk"));
			ShopBackend.send(exchange, 200, "application/vnd.android.package-archive", apk);
			return true;
		case "YHPage/About.html":
			body = "<h3>关于我们</h3><p>我们专注二手手机的买卖，以及手机的清洗、养护和维修服务。</p>"
					+ "<p>客服电话：400-000-0000</p>";
			break;
		case "YHPage/Group.html":
			body = "<h3>官方QQ群</h3><p>群号：100000000，欢迎加入交流。</p>"
					+ "<p><a href=\"About.html\">关于我们</a></p>";
			break;
		case "About/AppVersion":
			String name = param(exchange.getRequestURI().getRawQuery(), "VersionName");
			body = "<h3>版本信息</h3><p>当前版本：V" + escape(name) + "（"
					+ escape(param(exchange.getRequestURI().getRawQuery(), "DeviceType")) + "）</p>"
					+ "<p>已是最新版本。</p>";
			break;
		default:
			return false;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + body.replaceAll("^<h3>([^<]*)</h3>.*", "$1")
				+ "</title></head><body>" + body + "</body></html>";
		ShopBackend.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	private static String param(String query, String key) {
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(key)) {
					return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
				}
			}
		}
		return "";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
