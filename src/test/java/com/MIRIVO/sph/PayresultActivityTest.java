/*
 * Drives the pay result screen under Robolectric for both outcomes, starting it with the intent
 * that result() builds. The success test checks the labels, then shares through the dialog to a
 * WeChat intent whose link carries CustomerID=1 and the order number. A second screen then checks
 * that the bottom button opens the order list of order type 1 and finishes itself. The failure
 * test places an order through the backend and pays it again through UpdateOrder, then reads the
 * stored order back.
 */
package com.MIRIVO.sph;

import static com.MIRIVO.sph.OrderSupport.click;
import static com.MIRIVO.sph.OrderSupport.next;
import static com.MIRIVO.sph.OrderSupport.start;
import static com.MIRIVO.sph.OrderSupport.tapInDialog;
import static com.MIRIVO.sph.OrderSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;

/** The result screen after paying. */
@RunWith(RobolectricTestRunner.class)
public class PayresultActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test begins from the signed-in state that OrderSupport.signedInOnSeed prepares.
		OrderSupport.signedInOnSeed();
	}

	/**
	 * Extra keys, including "OrderNubmer" as spelled, must match what PayresultActivity reads;
	 * paid chooses between the success and failure texts.
	 */
	private static Intent result(boolean paid, String number) {
		return new Intent().putExtra("result", paid).putExtra("Ordertype", 1).putExtra("title", "手机深度清洁")
				.putExtra("OrderNubmer", number);
	}

	@Test
	public void afterSuccessTheRedPacketIsSharedToWeChatOrTheOrdersAreShown() {
		// The share intent below must target the com.tencent.mm package, so WeChat is made to look
		// installed first.
		OrderSupport.weChatInstalled();
		PayresultActivity screen = start(PayresultActivity.class, result(true, "SPH202501010001"));
		assertEquals("支付成功", text(screen, R.id.pay_result_t));
		assertEquals("分享给好友抢红包", text(screen, R.id.pay_result_topBtn));
		click(screen, R.id.pay_result_topBtn);
		tapInDialog(R.id.shared_dialog_shared2friend);
		// getNextStartedActivity takes the intent most recently started, here the one the dialog's
		// share entry launched.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.tencent.mm", share.getComponent().getPackageName());
		assertEquals("http://share.example/Second/NewShare?CustomerID=1&OrderNumber=SPH202501010001",
				share.getStringExtra("webpageUrl"));

		// A second, untouched screen is started to test the other button.
		screen = start(PayresultActivity.class, result(true, "SPH202501010001"));
		assertEquals("查看订单", text(screen, R.id.pay_result_bottomBtn));
		click(screen, R.id.pay_result_bottomBtn);
		Intent orders = shadowOf(screen).getNextStartedActivity();
		assertEquals(MaintainOrderListActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(1, orders.getIntExtra("Ordertype", -1));
		// Opening the order list must also finish the result screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void afterAFailureTheOrderIsPaidAgain() throws Exception {
		// The order is placed through the backend first so the retry pays a real order number;
		// every field is a fixed test value.
		String number = OrderSupport.backend("Order/PayOrder", "CustomerID", "1", "ProductID", "102", "BookingNum", "1",
				"DeliverTypeID", "1", "DetailAddress", "上海市 上海市 静安区江宁路100弄1号101室", "Consignee", "张小明",
				"Phone", "13800000001", "PayType", "0").getString("OrderNumber");
		PayresultActivity screen = start(PayresultActivity.class, result(false, number));
		assertEquals("支付失败", text(screen, R.id.pay_result_t));
		assertEquals("重新支付", text(screen, R.id.pay_result_topBtn));
		click(screen, R.id.pay_result_topBtn);
		UpdateOrder page = next(screen, UpdateOrder.class);
		// The price is read only once the bottom bar is visible, which marks that the order
		// details have loaded.
		TestSupport.await(() -> page.findViewById(R.id.update_order_bottom_rela1).getVisibility() == View.VISIBLE);
		assertEquals("￥89.1", text(page, R.id.update_order_allprice));
		click(page, R.id.update_order_member);
		click(page, R.id.activity_update_order_payBtn1);
		// StartSupport.nextScreen gives the intent of the screen the pay button started, which
		// must carry result true.
		Intent paid = StartSupport.nextScreen(page);
		assertTrue(paid.getBooleanExtra("result", false));
		JSONObject order = OrderSupport.order(number);
		// The payment is confirmed from the backend's stored order, whose OrderStateID must now be
		// "3", not from the screen.
		assertEquals("3", order.getString("OrderStateID"));
	}
}
