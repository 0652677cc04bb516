/*
 * Robolectric tests of LoginActivity against a running backend; each test starts with cleared
 * preferences and a fully set-up activity, held in the controller and activity fields. askCode
 * types a phone number, taps the code button and captures System.out while it waits for the sent
 * toast, then pulls the six-digit code out of the backend's log line. One test enters that code
 * and checks the stored customer and the chat login; the other walks through the refused inputs
 * and checks that nothing was stored.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.MIRIVO.sph.util.PreferenceUtils;
import com.easemob.chat.EMChatManager;

/**
 * Signing in with a phone and the code the backend makes for it; the refused ways.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		// Preferences are cleared before the activity is built, so it starts out signed out.
		StartSupport.freshPreferences();
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Asks for a code and reads it from the backend's log, as a phone would get it by SMS. */
	private String askCode(String phone) {
		// The real stream is kept so the finally can restore it; otherwise all later output would
		// go into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush makes each line the backend prints reach the buffer at once.
		System.setOut(new PrintStream(log, true));
		try {
			type(R.id.activity_login_phoneNumEt, phone);
			click(R.id.activity_login_codeBtn);
			// The redirect stays on until the sent toast appears, so the backend's log line lands
			// in the buffer.
			TestSupport.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setOut(out);
		}
		// Exactly six digits must follow the phone number in the log line; the digits of a phone
		// number hold no regex metacharacters.
		Matcher m = Pattern.compile("code for " + phone + ": (\\d{6})").matcher(log.toString());
		assertTrue(m.find());
		assertFalse(activity.findViewById(R.id.activity_login_codeBtn).isEnabled());
		return m.group(1);
	}

	@Test
	public void signsInWithTheCodeAndMakesTheCustomer() throws Exception {
		String code = askCode("13912345678");
		type(R.id.activity_login_pwdEt, code);
		click(R.id.activity_login_loginBtn);
		TestSupport.await(() -> activity.isFinishing());

		assertTrue(PreferenceUtils.isLogin(activity));
		String customerId = PreferenceUtils.getCustomerID(activity);
		assertEquals("13912345678", PreferenceUtils.getPhone(activity));
		// The nickname keeps the first three and last four digits of the phone number and masks
		// the middle four.
		assertEquals("139****5678", PreferenceUtils.getNickName(activity));
		// The chat ID is "sph" followed by the phone number, and the chat manager is signed in
		// under it.
		assertEquals("sph13912345678", PreferenceUtils.getEasemobID(activity));
		assertEquals("sph13912345678", EMChatManager.getInstance().getCurrentUser());
		// the backend now knows the customer
		JSONObject financial = StartSupport.backend("Customer/GetFinancial", new JSONObject().put("CustomerID", customerId));
		assertTrue(financial.getBoolean("Success"));
		assertEquals(customerId, financial.getString("CustomerID"));
	}

	@Test
	public void refusesAndStaysSignedOut() {
		click(R.id.activity_login_codeBtn);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// A seven-digit number is refused before any request is sent.
		type(R.id.activity_login_phoneNumEt, "1391234");
		click(R.id.activity_login_loginBtn);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		String code = askCode("13912340000");
		click(R.id.activity_login_loginBtn);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Picks a six-digit code sure to differ from the real one, whatever the backend made.
		type(R.id.activity_login_pwdEt, code.equals("000000") ? "111111" : "000000");
		click(R.id.activity_login_loginBtn);
		TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		click(R.id.activity_login_qqLoginBtn);
		assertEquals("QQ登录失败", ShadowToast.getTextOfLatestToast());
		click(R.id.activity_login_wechatLoginBtn);
		assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());

		// None of the refused ways finishes the screen or stores a customer.
		assertFalse(activity.isFinishing());
		assertFalse(PreferenceUtils.isLogin(activity));
		assertNull(PreferenceUtils.getCustomerID(activity));
	}
}
