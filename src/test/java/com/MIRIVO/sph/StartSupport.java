package com.MIRIVO.sph;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.MIRIVO.sph.util.PreferenceUtils;

/**
 * What the start tests share: fresh preferences, the backend's answers over HTTP, the next screen.
 */
public class StartSupport {

	/** PreferenceUtils keeps its files across tests in static fields: each test starts afresh. */
	public static void freshPreferences() throws Exception {
		for (String name : new String[] { "userdataSP", "appDataSP", "SecondOrderDatasp", "MaintainOrderDatasp" }) {
			Field field = PreferenceUtils.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Signed in as a customer of the seed. */
	public static void signIn(String customerId, String phone) {
		PreferenceUtils.setLoginStatus(SphApplication.getInstance(), true);
		PreferenceUtils.setCustomerID(SphApplication.getInstance(), customerId);
		PreferenceUtils.setPhone(SphApplication.getInstance(), phone);
	}

	/** The backend's answer to an ApiKey, asked as the app asks it. */
	public static JSONObject backend(String apiKey, JSONObject request) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://app.shop.example/" + apiKey).openConnection();
		conn.setDoOutput(true);
		try (OutputStream os = conn.getOutputStream()) {
			os.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream is = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			return new JSONObject(out.toString("UTF-8"));
		}
	}

	/** Stops or starts again the backend replacement that the test listener started for this JVM. */
	public static void backendRunning(boolean running) throws Exception {
		ClassLoader.getSystemClassLoader().loadClass("backend.ShopBackend").getMethod(running ? "start" : "stop").invoke(null);
	}

	/** Waits, letting time pass, for the screen to start another one. */
	public static Intent nextScreen(Activity activity) {
		Intent[] next = new Intent[1];
		TestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
		});
		return next[0];
	}
}
