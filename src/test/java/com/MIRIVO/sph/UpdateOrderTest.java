/*
 * Runs the order confirmation page against the seeded backend. orderPage opens the page with an
 * order_info list and waits for its scroll view. The tests then change the way, address, shop,
 * time and coupon through dialogs and child screens, and check both the totals shown and the order
 * the backend stores. Payment is tried from the balance, through Alipay and through WeChat;
 * PayTask and IWXAPI are told the next answer before paying. Every test starts signed in on the
 * seed. lastMailAddress stores a way and an address, so those tests can pay without choosing them.
 */
package com.MIRIVO.sph;

import static com.MIRIVO.sph.OrderSupport.answer;
import static com.MIRIVO.sph.OrderSupport.click;
import static com.MIRIVO.sph.OrderSupport.next;
import static com.MIRIVO.sph.OrderSupport.start;
import static com.MIRIVO.sph.OrderSupport.tapInDialog;
import static com.MIRIVO.sph.OrderSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

/** Confirming an order and paying it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOrderTest {

	@Before
	public void setUp() throws Exception {
		OrderSupport.signedInOnSeed();
	}

	/** The order page as a service's page opens it, priced by the backend. */
	static UpdateOrder orderPage(String productId, String number, String price, String title) {
		// Positions follow the item page's list: product id, count, unit price, servicer id fixed
		// at 1, title and thumbnail. No promotion id is given.
		ArrayList<String> info = new ArrayList<String>(Arrays.asList(productId, number, price, "1", title,
				"http://app.shop.example/img/s" + productId + "_1.png"));
		UpdateOrder page = start(UpdateOrder.class, new Intent().putStringArrayListExtra("order_info", info));
		// The scroll view turning visible marks the page as filled from the backend.
		TestSupport.await(() -> page.findViewById(R.id.update_order_scroll).getVisibility() == View.VISIBLE);
		return page;
	}

	/** The way and address the last order used, which the page fills in again. */
	static void lastMailAddress() {
		SphApplication app = SphApplication.getInstance();
		PreferenceUtils.setMaintainOrderWay(app, 1);
		PreferenceUtils.setMaintainOrderName(app, "张小明");
		PreferenceUtils.setMaintainOrderPhone(app, "13800000001");
		// The address is stored as one string, with its parts separated by spaces.
		PreferenceUtils.setMaintainOrderAdd(app, "上海市 上海市 静安区江宁路100弄1号101室");
	}

	private static void idle() {
		// 500 ms of looper time lets a queued toast or started screen come through without waiting
		// on a condition.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void anOrderIsConfirmedWithWayAddressShopTimeAndCouponAndPaidFromTheBalance() throws Exception {
		UpdateOrder page = orderPage("104", "1", "199.0", "手机全面保养");
		assertEquals("快递邮寄", text(page, R.id.update_order_way));
		assertEquals("￥199.00", text(page, R.id.update_order_priceall));
		assertEquals("-￥19.90", text(page, R.id.update_order_carddiscount));
		assertEquals("￥0.00", text(page, R.id.update_order_doorprice));
		// 179.1 is the 199.00 price less the 19.90 card discount, which is ten percent, with no
		// door fee.
		assertEquals("￥179.1", text(page, R.id.update_order_allprice));

		click(page, R.id.update_order_re1);
		tapInDialog(R.id.dialog_pop_btn1);
		assertEquals("上门取送", text(page, R.id.update_order_way));
		assertEquals("￥20.00", text(page, R.id.update_order_doorprice));
		// Choosing dialog_pop_btn1's way adds the 20.00 door fee: 179.1 + 20 = 199.1.
		assertEquals("￥199.1", text(page, R.id.update_order_allprice));

		click(page, R.id.update_order_re2);
		ChooseAddress addresses = next(page, ChooseAddress.class);
		ListView list = (ListView) addresses.findViewById(R.id.choose_address_listView);
		TestSupport.await(() -> list.getVisibility() == View.VISIBLE);
		// The list click with a null view picks the first address. answer hands the child screen's
		// result back to the page.
		list.performItemClick(null, 0, 0);
		answer(addresses, page);
		assertEquals("张小明", text(page, R.id.update_order_name));
		assertEquals("上海市 上海市 浦东新区张江路200号公司前台", text(page, R.id.update_order_shop));
		click(page, R.id.update_order_re3);
		tapInDialog(R.id.picktime_new_ok);
		// Only the ending is checked, because the chosen time depends on the clock.
		assertTrue(text(page, R.id.update_order_time_detail).endsWith(":00"));

		// another way asks for the time again
		click(page, R.id.update_order_re1);
		// dialog_pop_btn3's way clears the chosen time and hides the address, and the door fee
		// goes, so the total is back to 179.1.
		tapInDialog(R.id.dialog_pop_btn3);
		assertEquals("自送门店", text(page, R.id.update_order_way));
		assertEquals("", text(page, R.id.update_order_time_detail));
		assertFalse(page.findViewById(R.id.update_order_shop).isShown());
		assertEquals("￥179.1", text(page, R.id.update_order_allprice));
		click(page, R.id.update_order_re2);
		ChooseShopAdress shops = next(page, ChooseShopAdress.class);
		TestSupport.await(() -> shops.findViewById(R.id.choose_shop_adress_listView).getVisibility() == View.VISIBLE);
		((ListView) shops.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
		answer(shops, page);
		assertEquals("上海市徐汇区淮海中路999号", text(page, R.id.update_order_shop));

		click(page, R.id.update_order_re3);
		tapInDialog(R.id.picktime_new_ok);
		String time = text(page, R.id.update_order_time_detail);
		// The date part varies, so the string is kept and later compared with the order's stored
		// AppointmentTime.
		assertTrue(time, time.endsWith(" 10:00 - 14:00"));

		click(page, R.id.update_order_re4);
		MyCoupon coupons = next(page, MyCoupon.class);
		ListView couponList = (ListView) coupons.findViewById(R.id.mycoupon_listView);
		TestSupport.await(() -> couponList.getVisibility() == View.VISIBLE);
		// Exactly one coupon from the seed is offered for this order.
		assertEquals(1, couponList.getAdapter().getCount());
		couponList.performItemClick(null, 0, 0);
		answer(coupons, page);
		assertEquals("-￥20", text(page, R.id.update_order_couponprice));
		// The 20 coupon comes off the total: 179.1 - 20 = 159.1.
		assertEquals("￥159.1", text(page, R.id.update_order_allprice));

		click(page, R.id.update_order_member);
		// update_order_member is chosen first, so this order is paid from the balance, as the
		// stored CustomerBalance shows.
		click(page, R.id.activity_update_order_payBtn);
		Intent result = StartSupport.nextScreen(page);
		assertEquals(PayresultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("result", false));
		assertEquals(1, result.getIntExtra("Ordertype", -1));
		JSONObject order = OrderSupport.order(result.getStringExtra("OrderNubmer"));
		assertEquals("3", order.getString("OrderStateID"));
		assertEquals("159.10", order.getString("PayPrice"));
		assertEquals("2", order.getString("DeliverTypeID"));
		assertEquals("上海市徐汇区淮海中路999号", order.getString("DetailAddress"));
		assertEquals(time, order.getString("AppointmentTime"));
		assertEquals("SPHQ0001", order.getString("QuanNumber"));
		// Paying 159.10 leaves 3840.90, so the balance was 4000.00 before.
		assertEquals("3840.90", order.getString("CustomerBalance"));
	}

	@Test
	public void aBalanceTooShortIsRefusedBeforeAnythingIsOrdered() throws Exception {
		lastMailAddress();
		UpdateOrder page = orderPage("109", "6", "899.0", "主板维修");
		// 4854.6 is 6 × 899.0 = 5394.0, less the 10% card discount of 539.4. That exceeds the
		// 4000.00 balance the first test starts from.
		assertEquals("￥4854.6", text(page, R.id.update_order_allprice));
		click(page, R.id.update_order_member);
		click(page, R.id.activity_update_order_payBtn);
		idle();
		assertEquals("您的余额不足，请选择其他方式支付", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		// No screen starts and OrderNumber stays null, so nothing was ordered.
		assertNull(page.OrderNumber);
	}

	@Test
	public void alipayEndsOnTheResultScreenUnpaidAndAnAnswerStillBeingConfirmedStaysHere() throws Exception {
		lastMailAddress();
		UpdateOrder page = orderPage("102", "1", "99.0", "手机深度清洁");
		// Without choosing another way, the pay button goes through Alipay. With no answer set,
		// the result is unpaid and the order stays in state 2.
		click(page, R.id.activity_update_order_payBtn);
		Intent result = StartSupport.nextScreen(page);
		assertEquals(PayresultActivity.class.getName(), result.getComponent().getClassName());
		assertFalse(result.getBooleanExtra("result", true));
		assertEquals("手机深度清洁", result.getStringExtra("title"));
		assertEquals(1, result.getIntExtra("Ordertype", -1));
		JSONObject order = OrderSupport.order(result.getStringExtra("OrderNubmer"));
		assertEquals("2", order.getString("OrderStateID"));
		assertTrue(page.isFinishing());

		// The next PayTask answer is set to 8000. The page then only shows the toast and stays
		// open.
		PayTask.answerNextWith("8000");
		UpdateOrder again = orderPage("102", "1", "99.0", "手机深度清洁");
		click(again, R.id.activity_update_order_payBtn);
		TestSupport.await(() -> "支付结果正在确认，请联系客服".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void weChatAnswersThroughItsEntryScreenWhichEndsOnTheResultScreen() throws Exception {
		OrderSupport.weChatInstalled();
		lastMailAddress();
		// The first pass uses IWXAPI's default answer and expects unpaid. The second sets ERR_OK
		// first and expects paid.
		for (boolean paid : new boolean[] { false, true }) {
			if (paid) {
				IWXAPI.answerNextPayWith(BaseResp.ErrCode.ERR_OK);
			}
			UpdateOrder page = orderPage("102", "1", "99.0", "手机深度清洁");
			click(page, R.id.update_order_wechat);
			click(page, R.id.activity_update_order_payBtn);
			// The WeChat answer comes back as a started WXPayEntryActivity. It is built with that
			// intent and then forwards to the result screen with the page's OrderNumber.
			Intent answer = StartSupport.nextScreen(page);
			assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
			WXPayEntryActivity entry = start(WXPayEntryActivity.class, answer);
			Intent result = shadowOf(entry).getNextStartedActivity();
			assertEquals(PayresultActivity.class.getName(), result.getComponent().getClassName());
			// The default of !paid makes a missing extra fail in either pass.
			assertEquals(paid, result.getBooleanExtra("result", !paid));
			assertEquals(page.OrderNumber, result.getStringExtra("OrderNubmer"));
			assertTrue(page.isFinishing());
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void aSecondHandPhoneIsOrderedAsSecondHandWhetherItHasAPromotionOrNot() throws Exception {
		for (String id : new String[] { "1", "3" }) {
			SecondHandWareDetailAct item = start(SecondHandWareDetailAct.class, new Intent().putExtra("ProductID", id));
			// Here the wait is on net_err hiding rather than on the father layout.
			TestSupport.await(() -> item.findViewById(R.id.net_err).getVisibility() == View.GONE);
			click(item, R.id.activity_secondhand_waredetail_payBtn);
			UpdateOrder page = next(item, UpdateOrder.class);
			TestSupport.await(() -> page.findViewById(R.id.update_order_scroll).getVisibility() == View.VISIBLE);
			assertEquals("收货方式：", text(page, R.id.update_order_wayname));
			// For second-hand orders, balance payment is hidden and the fixed second-hand hint is
			// shown instead.
			assertEquals(View.GONE, page.findViewById(R.id.update_order_member).getVisibility());
			assertEquals("闲置商品仅此一件，请在下单后30分钟内完成支付", text(page, R.id.update_order_second_hint));
			assertTrue(page.findViewById(R.id.update_order_second_hint).isShown());
		}
	}
}
