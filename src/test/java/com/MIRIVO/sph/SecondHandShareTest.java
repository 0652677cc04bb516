/*
 * Checks the WeChat share on a second-hand item page. A PackageInfo named com.tencent.mm is
 * installed in Robolectric's package manager before the page opens. The top bar's right button
 * then opens a share dialog, and each of its two buttons starts an activity in that package. With
 * nothing installed, the button is hidden. The expected title is built from the item's price and
 * brand, which are fetched from the backend the same way the app asks for them.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.view.View;

/** Sharing an item through WeChat. */
@RunWith(RobolectricTestRunner.class)
public class SecondHandShareTest {

	@Before
	public void setUp() throws Exception {
		StartSupport.freshPreferences();
	}

	@Test
	public void withWeChatInstalled_theItemGoesToAFriendAndToTheTimeline() throws Exception {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// This install happens before open, because the second test shows the button GONE when no
		// such package exists.
		shadowOf(SphApplication.getInstance().getPackageManager()).installPackage(weChat);
		JSONObject item = StartSupport.backend("ProductSecond/GetProductSecondInfo", new JSONObject().put("ProductID", "1"));
		SecondHandWareDetailAct act = SecondHandWareDetailActTest.open("1");

		act.findViewById(R.id.top_bar_rightBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.shared_dialog_shared2friend).performClick();
		// getNextStartedActivity removes the intent it returns, so the timeline click below reads
		// its own request and not this one.
		Intent request = shadowOf(act).getNextStartedActivity();
		assertEquals("com.tencent.mm", request.getComponent().getPackageName());
		assertEquals("在NEW上找到最优质的奢品，仅售￥" + item.getString("ProductPrice") + " " + item.getString("BrandName"), request.getStringExtra("title"));
		assertEquals("小NEW专家团队鉴定，100%正品保证", request.getStringExtra("description"));
		assertEquals("http://share.example/Second/NewSecondInfo/1", request.getStringExtra("webpageUrl"));
		// The friend share carries scene 0 and the timeline share carries 1. The default of -1
		// makes a missing extra fail.
		assertEquals(0, request.getIntExtra("scene", -1));
		byte[] thumb = request.getByteArrayExtra("thumbData");
		// The thumbnail must be bytes that BitmapFactory can decode, not merely a non-null array.
		assertNotNull(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));

		dialog.findViewById(R.id.shared_dialog_shared2friendcircle).performClick();
		request = shadowOf(act).getNextStartedActivity();
		assertEquals(1, request.getIntExtra("scene", -1));
		assertNotNull(request.getByteArrayExtra("thumbData"));
	}

	@Test
	public void withoutWeChat_thereIsNoShareButton() {
		SecondHandWareDetailAct act = SecondHandWareDetailActTest.open("1");
		assertEquals(View.GONE, act.findViewById(R.id.top_bar_rightBtn).getVisibility());
	}
}
