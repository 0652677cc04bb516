/*
 * Covers earnings (Myearm), money records (GoodsDetail), withdrawing (WithDrawActivity) and
 * binding the pay account (BindPayAccount) against a backend restarted before each test, with
 * fresh preferences and customer 1 signed in. Expected figures are read from the backend through
 * backend(), which fails on any answer without Success, so screens are compared with what the seed
 * holds rather than with fixed numbers. Screens are followed as the app opens them: next builds
 * the activity whose start intent the previous one recorded, and dialog() takes the latest dialog
 * and requires it showing.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.util.PreferenceUtils;

/** Earnings, money records, withdrawing and binding the pay account. */
@RunWith(RobolectricTestRunner.class)
public class MyearmTest {

	@Before
	public void setUp() throws Exception {
		// Stopping before starting replaces a backend left running by an earlier test, so each
		// test begins on the seed data.
		StartSupport.backendRunning(false);
		StartSupport.backendRunning(true);
		StartSupport.freshPreferences();
		SphApplication app = SphApplication.getInstance();
		PreferenceUtils.setLoginStatus(app, true);
		PreferenceUtils.setCustomerID(app, "1");
		PreferenceUtils.setNickName(app, "小明");
	}

	/**
	 * Takes pairs as key, value, key, value; an odd count throws on the last key. CustomerID 1
	 * goes in first, so a pair with that key overrides it.
	 */
	private static JSONObject backend(String apiKey, String... pairs) throws Exception {
		JSONObject request = new JSONObject().put("CustomerID", "1");
		for (int i = 0; i < pairs.length; i += 2) {
			request.put(pairs[i], pairs[i + 1]);
		}
		JSONObject answer = StartSupport.backend(apiKey, request);
		assertTrue(answer.toString(), answer.getBoolean("Success"));
		return answer;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Myearm as the Mine tab opens it, once its figures are shown. */
	private static ActivityController<Myearm> earnings() {
		// Waits on the figures block, which is only made visible once the figures have loaded.
		ActivityController<Myearm> controller = Robolectric.buildActivity(Myearm.class, new Intent()).setup();
		View figures = controller.get().findViewById(R.id.myearm_linear);
		TestSupport.await(() -> figures.getVisibility() == View.VISIBLE);
		return controller;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		return OrderSupport.next(from, type);
	}

	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void earnings_showBalanceAndRevenue_readAgainOnEachReturn() throws Exception {
		JSONObject figures = backend("Customer/GetFinancial");
		ActivityController<Myearm> controller = earnings();
		Myearm act = controller.get();
		assertEquals("我的收入", text(act, R.id.myearm_titleTv));
		assertEquals(figures.getString("TotalFinancialMoney"), text(act, R.id.myearm_money));
		assertEquals(figures.getString("TotalRevenue"), text(act, R.id.myearm_moneyed));

		// Binding and withdrawing happen straight in the backend while the screen stays open. The
		// pause-to-resume cycle after them stands for coming back from another screen, and the
		// balance must then be read anew.
		backend("Customer/BindPayAccount", "PayAccount", "xiaoming@example.com", "PayRealName", "小明");
		backend("Customer/CustomerWithDraw", "FinancialMoney", "100");
		String balance = backend("Customer/GetFinancial").getString("TotalFinancialMoney");
		controller.pause().stop().restart().start().resume();
		TestSupport.await(() -> balance.equals(text(act, R.id.myearm_money)));
	}

	@Test
	public void moneyRecords_showKindAmountAndDateOfEach() throws Exception {
		// Rows are compared in the backend's order: kind, amount and date of each, and the row
		// count must equal the array length.
		JSONArray records = backend("Customer/GetFinancialDetailList").getJSONArray("data");
		Myearm earnings = earnings().get();
		earnings.findViewById(R.id.myearm_rightBtn).performClick();
		GoodsDetail act = next(earnings, GoodsDetail.class);
		ListView list = (ListView) act.findViewById(R.id.goods_detail_listView);
		TestSupport.await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("交易明细", text(act, R.id.top_bar_titleTv));
		assertEquals(records.length(), list.getAdapter().getCount());
		for (int i = 0; i < records.length(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			JSONObject record = records.getJSONObject(i);
			assertEquals(record.getString("FinancialType"), ((TextView) row.findViewById(R.id.goods_detail_item_type)).getText().toString());
			assertEquals(record.getString("FinancialMoney"), ((TextView) row.findViewById(R.id.goods_detail_item_money)).getText().toString());
			assertEquals(record.getString("OperateDate"), ((TextView) row.findViewById(R.id.goods_detail_item_time)).getText().toString());
		}
	}

	@Test
	public void moneyRecords_whenTheBackendIsUnreachable_showTheErrorAndLoadOnceOnATap() throws Exception {
		// With the backend down, GoodsDetail's first load fails and shows its error text; the
		// backend is up again before the retry tap.
		StartSupport.backendRunning(false);
		GoodsDetail act = Robolectric.buildActivity(GoodsDetail.class, new Intent()).setup().get();
		View err = act.findViewById(R.id.net_err_textview);
		TestSupport.await(() -> err.getVisibility() == View.VISIBLE);
		assertEquals("数据解析异常", text(act, R.id.net_err_textview));
		StartSupport.backendRunning(true);
		act.findViewById(R.id.net_err).performClick();
		// A second tap on the loading overlay, once the first answer is in, loads nothing more.
		TestSupport.await(() -> !shadowOf(Looper.getMainLooper()).isIdle(), false);
		act.findViewById(R.id.net_err).performClick();
		ListView list = (ListView) act.findViewById(R.id.goods_detail_listView);
		TestSupport.await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(backend("Customer/GetFinancialDetailList").getJSONArray("data").length(), list.getAdapter().getCount());
	}

	@Test
	public void withdraw_withABoundAccount_takesTheAmountFromTheBalance() throws Exception {
		backend("Customer/BindPayAccount", "PayAccount", "xiaoming@example.com", "PayRealName", "小明");
		String balance = backend("Customer/GetFinancial").getString("TotalFinancialMoney");
		Myearm earnings = earnings().get();
		earnings.findViewById(R.id.myearm_getmoney).performClick();
		WithDrawActivity act = next(earnings, WithDrawActivity.class);
		assertEquals("提现支付宝：xiaoming@example.com", text(act, R.id.with_draw_account));
		assertTrue(text(act, R.id.with_draw_hint).contains("￥" + balance));
		((TextView) act.findViewById(R.id.with_draw_momeyE)).setText("100.50");
		act.findViewById(R.id.with_draw_tixianBtn).performClick();
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = dialog();
		assertTrue(text(dialog, R.id.dialog_sph_msg).startsWith("您提现的100.50元将会打到您xiaoming@example.com支付宝账户中"));
		String left = backend("Customer/GetFinancial").getString("TotalFinancialMoney");
		assertEquals(Double.parseDouble(balance) - 100.5, Double.parseDouble(left), 0.001);

		// The dialog's left button finishes the withdraw screen and starts Myearm, which must show
		// the backend's new balance.
		dialog.findViewById(R.id.dialog_sph_btn_left).performClick();
		assertTrue(act.isFinishing());
		Myearm after = next(act, Myearm.class);
		TestSupport.await(() -> left.equals(text(after, R.id.myearm_money)));
	}

	@Test
	public void withdraw_refusesEmptyZeroAboveTheBalanceAndAboveTheDailyLimit_sendingNothing() throws Exception {
		backend("Customer/BindPayAccount", "PayAccount", "xiaoming@example.com", "PayRealName", "小明");
		JSONObject before = backend("Customer/GetFinancial");
		String balance = before.getString("TotalFinancialMoney");
		// The account is bound in the backend and in preferences and passed as an extra, so the
		// screen opens as if reached from earnings.
		PreferenceUtils.setAipayaccount(SphApplication.getInstance(), "xiaoming@example.com");
		WithDrawActivity act = Robolectric.buildActivity(WithDrawActivity.class,
				new Intent().putExtra("account", "xiaoming@example.com").putExtra("canUseMoney", balance)).setup().get();
		// Empty, zero and a lone dot get the invalid-amount toast; balance plus 0.01 is over the
		// balance; 50000.01 is over the daily limit. String.valueOf of the sum may carry float
		// digits, such as 100.11000000000001, which still exceeds the balance.
		String[][] cases = { { "", "请输入正确的提现金额" }, { "0", "请输入正确的提现金额" }, { ".", "请输入正确的提现金额" },
				{ String.valueOf(Double.parseDouble(balance) + 0.01), "输入的金额大于可提现金额，请重新输入" },
				{ "50000.01", "每日最大提现额度为50000元" } };
		for (String[] c : cases) {
			((TextView) act.findViewById(R.id.with_draw_momeyE)).setText(c[0]);
			act.findViewById(R.id.with_draw_tixianBtn).performClick();
			// The input is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		// The sleep and idle give any delayed request or dialog time to appear before asserting
		// that none did and that the financial answer is unchanged.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(before.toString(), backend("Customer/GetFinancial").toString());
	}

	@Test
	public void bindPayAccount_beforeTheFirstWithdraw_refusesAnEmptyField_thenStoresItAndGoesOnToWithdraw() throws Exception {
		Myearm earnings = earnings().get();
		String balance = text(earnings, R.id.myearm_money);
		earnings.findViewById(R.id.myearm_getmoney).performClick();
		// No account is bound yet, so the withdraw tap shows the bind dialog instead of starting
		// WithDrawActivity.
		Dialog dialog = dialog();
		assertEquals("尚未绑定支付宝账号，请先绑定后再进行提现操作!", text(dialog, R.id.dialog_sph_msg));
		assertEquals("立即绑定", text(dialog, R.id.dialog_sph_btn_left));
		dialog.findViewById(R.id.dialog_sph_btn_left).performClick();
		BindPayAccount bind = next(earnings, BindPayAccount.class);
		assertEquals("绑定支付宝账号", text(bind, R.id.top_bar_titleTv));

		((TextView) bind.findViewById(R.id.bind_payaccount_payE)).setText("xiaoming@example.com");
		((TextView) bind.findViewById(R.id.bind_payaccount_nameE)).setText("  ");
		// A name of only spaces counts as empty; the backend's PayAccount staying empty proves
		// nothing was sent.
		bind.findViewById(R.id.bind_payaccount_bindBtn).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		assertEquals("", backend("Customer/GetFinancial").getString("PayAccount"));

		((TextView) bind.findViewById(R.id.bind_payaccount_nameE)).setText("小明");
		bind.findViewById(R.id.bind_payaccount_bindBtn).performClick();
		// Waits for a new latest dialog, which is the success dialog that replaces the bind
		// prompt.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != dialog);
		Dialog done = dialog();
		assertEquals("支付宝账号绑定成功", text(done, R.id.dialog_sph_msg));
		JSONObject stored = backend("Customer/GetFinancial");
		assertEquals("xiaoming@example.com", stored.getString("PayAccount"));
		assertEquals("小明", stored.getString("PayRealName"));
		done.findViewById(R.id.dialog_sph_btn_left).performClick();
		assertTrue(bind.isFinishing());
		WithDrawActivity withdraw = next(bind, WithDrawActivity.class);
		assertEquals("提现支付宝：xiaoming@example.com", text(withdraw, R.id.with_draw_account));
		assertTrue(text(withdraw, R.id.with_draw_hint).contains("￥" + balance));

		// Earnings now know the account: withdrawing goes straight on.
		Myearm again = earnings().get();
		again.findViewById(R.id.myearm_getmoney).performClick();
		// The latest dialog is still the dismissed success dialog, so no bind prompt came up
		// before WithDrawActivity was started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		next(again, WithDrawActivity.class);
	}
}
