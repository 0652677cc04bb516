/*
 * Covers signing out from the Mine tab. The test starts signed in as customer 1 with a nickname
 * and a chat login, and confirms sign-out in the dialog. It then checks the logout broadcast, the
 * cleared stored login, the ended chat session and the reset header. Finally, a Mine row and the
 * messages tab must both send the user to LoginActivity.
 */
package com.MIRIVO.sph.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.MIRIVO.sph.LoginActivity;
import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.StartSupport;
import com.MIRIVO.sph.hx.controller.HXSDKHelper;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.easemob.chat.EMChatManager;

/**
 * Signing out from the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentLogoutTest {

	@Test
	public void signsOutAndAsksForSignInAgain() throws Exception {
		StartSupport.freshPreferences();
		StartSupport.signIn("1", "13800000001");
		PreferenceUtils.setNickName(SphApplication.getInstance(), "小明");
		HXSDKHelper.getInstance().login("sph13800000001", "pw1", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView loginBtn = (TextView) main.findViewById(R.id.mine_fragment_loginBtn);
		assertEquals("小明", loginBtn.getText().toString());

		main.findViewById(R.id.mine_fragment_logout).performClick();
		// The dialog's right button confirms; idling the main looper lets the sign-out work posted
		// by that click finish before the checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sph_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		boolean broadcast = false;
		// Every broadcast the application sent is scanned, so the check passes if any of them
		// carries the logout action.
		for (Intent intent : shadowOf(SphApplication.getInstance()).getBroadcastIntents()) {
			broadcast |= "com.MIRIVO.sph.action_logout".equals(intent.getAction());
		}
		assertTrue(broadcast);
		assertFalse(PreferenceUtils.isLogin(main));
		assertNull(PreferenceUtils.getCustomerID(main));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertEquals("点击登录", loginBtn.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.mine_fragment_logout).getVisibility());

		// Both the seventh Mine row and the messages tab need an account, so once signed out each
		// one opens LoginActivity instead of its screen.
		main.findViewById(R.id.mine_fragment_item7).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.msg).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
