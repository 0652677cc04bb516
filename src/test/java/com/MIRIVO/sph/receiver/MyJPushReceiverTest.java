/*
 * Simulates tapping a push notification and checks which screen opens. open() builds the JPush
 * notification-opened broadcast, whose extra JSON carries ModelType, Parameter and
 * HomeDescription. It then sends the broadcast, runs the main looper so the receiver handles it,
 * and returns the activity intent that was started, or null. The test walks through each model
 * type, and a final case repeats 0009 after signing in.
 */
package com.MIRIVO.sph.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.MIRIVO.sph.CleanAndMaintain;
import com.MIRIVO.sph.LoginActivity;
import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.ReleaseSecondHandAct;
import com.MIRIVO.sph.SecondBrandListAct;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.StartSupport;
import com.MIRIVO.sph.WareDetailActivity;
import com.MIRIVO.sph.WebViewAct;
import com.MIRIVO.sph.util.PreferenceUtils;

/** A push opened from the notification bar. */
@RunWith(RobolectricTestRunner.class)
public class MyJPushReceiverTest {

	@Before
	public void setUp() throws Exception {
		StartSupport.freshPreferences();
	}

	/** Sends the push the JPush service sends when its notification is tapped; the screen it opens. */
	private Intent open(String modelType, String parameter) throws Exception {
		JSONObject extra = new JSONObject().put("ModelType", modelType).put("Parameter", parameter)
				.put("HomeDescription", "端午养护9折");
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.MIRIVO.sph")
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
		SphApplication.getInstance().sendBroadcast(push);
		// The broadcast is delivered only when the main looper runs, so idling it is required
		// before looking for a started activity.
		shadowOf(Looper.getMainLooper()).idle();
		// This returns null when the receiver started nothing, which is the expected outcome for
		// 0007 and 0008.
		return shadowOf(SphApplication.getInstance()).getNextStartedActivity();
	}

	@Test
	public void eachModelTypeOpensItsScreenWithItsParameters() throws Exception {
		// Each pair gives a ModelType and the activity it should open, with null meaning that no
		// screen is opened.
		Object[][] cases = { { "0000", MainActivity.class }, { "0001", WareDetailActivity.class },
				{ "0002", SecondHandWareDetailAct.class }, { "0003", CleanAndMaintain.class },
				{ "0004", SecondBrandListAct.class }, { "0005", SecondBrandListAct.class }, { "0006", WebViewAct.class },
				{ "0007", null }, { "0008", null }, { "0009", LoginActivity.class } };
		for (Object[] c : cases) {
			String modelType = (String) c[0];
			Intent opened = open(modelType, "ProductID=" + modelType);
			if (c[1] == null) {
				assertNull(modelType, opened);
				continue;
			}
			assertEquals(modelType, ((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
			// The flags must be exactly NEW_TASK and CLEAR_TOP, since the activity is started from
			// a receiver and not from an activity.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());
			assertEquals(7, opened.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
			// 0006 opens the web view with the Parameter as its URL and HomeDescription as its
			// title. Every other type except 0000 and 0009 receives the Parameter as "parameters"
			// and "from" set to 0.
			if (modelType.equals("0006")) {
				assertEquals("ProductID=0006", opened.getStringExtra("key_url"));
				assertEquals("端午养护9折", opened.getStringExtra("key_title"));
			} else if (!modelType.equals("0000") && !modelType.equals("0009")) {
				assertEquals("ProductID=" + modelType, opened.getStringExtra("parameters"));
				assertEquals(0, opened.getIntExtra("from", -1));
			}
		}
		// setUp leaves the user signed out, so 0009 opened LoginActivity in the loop; once signed
		// in, it opens ReleaseSecondHandAct instead.
		PreferenceUtils.setLoginStatus(SphApplication.getInstance(), true);
		assertEquals(ReleaseSecondHandAct.class.getName(), open("0009", "").getComponent().getClassName());
	}
}
