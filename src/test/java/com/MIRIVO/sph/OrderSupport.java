package com.MIRIVO.sph;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

/**
 * What the order tests share: the seed customer signed in on fresh data, screens started as the
 * app starts them, a chooser's answer handed back to the screen that asked.
 */
public class OrderSupport {

	/** Signed in as the seed customer 1 (each test starts with the backend on its seed). */
	public static void signedInOnSeed() throws Exception {
		StartSupport.freshPreferences();
		StartSupport.signIn("1", "13800000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void weChatInstalled() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		shadowOf(SphApplication.getInstance().getPackageManager()).installPackage(info);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that an activity started, started. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		return start(type, intent);
	}

	/**
	 * Hands what a chooser answered, as it finished, to the screen that asked for it, under the
	 * request code it asked with (chained area pickers ask with intents alike).
	 */
	public static void answer(Activity chooser, Activity asker) throws Exception {
		if (!chooser.isFinishing()) {
			throw new AssertionError(chooser.getClass().getSimpleName() + " did not finish");
		}
		int requestCode = shadowOf(asker).getNextStartedActivityForResult().requestCode;
		Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		onActivityResult.setAccessible(true);
		onActivityResult.invoke(asker, requestCode, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** Taps a button of the dialog on top. */
	public static void tapInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View button = dialog.findViewById(id);
		button.performClick();
	}

	public static JSONObject backend(String apiKey, String... keysAndValues) throws Exception {
		JSONObject request = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			request.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return StartSupport.backend(apiKey, request);
	}

	public static JSONObject order(String number) throws Exception {
		return backend("Order/OrderDetails", "OrderNubmer", number, "CustomerID", "1");
	}

	public static JSONArray addresses() throws Exception {
		return backend("Customer/GetCustomerAddress", "CustomerID", "1").getJSONArray("data");
	}
}
