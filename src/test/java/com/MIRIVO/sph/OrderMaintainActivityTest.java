/*
 * Reaches OrderMaintainActivity as a user does, by tapping an order's row in a tab of
 * MaintainOrderListActivity, and checks what the page shows for a seeded order against
 * Order/OrderDetails. It then pays an unpaid order from its row's button through UpdateOrder and
 * checks the backend's order state. It also finds the pay button at the end of another order's
 * page. List lookups, view reading and following started intents come from MaintainOrderListTest
 * and OrderSupport.
 */
package com.MIRIVO.sph;

import static com.MIRIVO.sph.MaintainOrderListTest.orders;
import static com.MIRIVO.sph.MaintainOrderListTest.row;
import static com.MIRIVO.sph.MaintainOrderListTest.tab;
import static com.MIRIVO.sph.OrderSupport.click;
import static com.MIRIVO.sph.OrderSupport.next;
import static com.MIRIVO.sph.OrderSupport.shown;
import static com.MIRIVO.sph.OrderSupport.tapInDialog;
import static com.MIRIVO.sph.OrderSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;

/** An order's page, and paying an unpaid order from its row or its page. */
@RunWith(RobolectricTestRunner.class)
public class OrderMaintainActivityTest {

	@Before
	public void setUp() throws Exception {
		OrderSupport.signedInOnSeed();
	}

	/** Taps an order's row in a tab of the order list and opens the page it starts. */
	static OrderMaintainActivity open(int ordertype, int tab, String number) {
		MaintainOrderListActivity screen = orders(ordertype);
		PullToRefreshListView list = tab(screen, tab);
		View row = row(list, number);
		ListView lv = list.getRefreshableView();
		// The row's own position is passed, so the list's item listener gets the order a real tap
		// would give. The intent it starts is built into the page, which is awaited until its list
		// shows.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		OrderMaintainActivity page = next(screen, OrderMaintainActivity.class);
		TestSupport.await(() -> shown(page, R.id.order_maintain_listview));
		return page;
	}

	/** The logistics timeline as the page shows it. */
	static List<String> steps(OrderMaintainActivity page) {
		ListView list = (ListView) page.findViewById(R.id.order_maintain_listview);
		ListAdapter adapter = list.getAdapter();
		List<String> steps = new ArrayList<>();
		// Header and footer views are skipped so only timeline rows are read; each becomes its
		// state text and time joined by one space.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			steps.add(((TextView) row.findViewById(R.id.order_maintain_list_state)).getText() + " "
					+ ((TextView) row.findViewById(R.id.order_maintain_list_time)).getText());
		}
		return steps;
	}

	@Test
	public void anOrderShowsItsPricesWayAddressTimeAndLogisticsAndReachesTheHotlineAndTheChat() throws Exception {
		OrderMaintainActivity page = open(1, 0, "SPH202505030003");
		JSONObject order = OrderSupport.order("SPH202505030003");
		assertEquals("养护订单", text(page, R.id.top_bar_titleTv));
		assertEquals("SPH202505030003", text(page, R.id.order_maintain_ordernum));
		assertEquals("2025-05-28 11:00:00", text(page, R.id.order_maintain_time));
		assertEquals("已付款", text(page, R.id.order_maintain_state));
		assertEquals("手机全面保养", text(page, R.id.order_maintain_item_title));
		assertEquals("199.00", text(page, R.id.order_maintain_price));
		// Member discount, coupon and paid price are compared with the backend's values for the
		// order rather than with fixed strings.
		assertEquals(order.getString("CardDiscountPrice"), text(page, R.id.order_maintain_huiyuan_price));
		assertEquals(order.getString("QuanPrice"), text(page, R.id.order_maintain_coupon));
		assertEquals(order.getString("PayPrice"), text(page, R.id.order_maintain_rel_price));
		assertEquals("上门取送", text(page, R.id.order_maintain_shouhuostate));
		assertEquals("上门地址:", text(page, R.id.order_maintain_adressname));
		assertEquals("张小明  13800000001", text(page, R.id.order_maintain_adress));
		assertEquals("上海市 上海市 浦东新区张江路200号公司前台", text(page, R.id.order_maintain_phone));
		assertEquals("2025-06-01 14:00 - 18:00", text(page, R.id.order_maintain_yuyuetime));
		assertTrue(shown(page, R.id.order_maintain_kuaidi));
		assertEquals(View.GONE, page.findViewById(R.id.order_maintain_paynow).getVisibility());
		assertEquals(List.of("订单已提交 2025-05-28 11:00:00", "订单已支付，等待上门取件 2025-05-28 11:05:00"), steps(page));

		// The left bottom button asks for confirmation in a dialog; its right button starts an
		// ACTION_CALL with a tel: URI for the hotline.
		click(page, R.id.order_maintain_bottom_left);
		assertEquals("拨打官方客服电话400-000-0000",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sph_msg)).getText().toString());
		tapInDialog(R.id.dialog_sph_btn_right);
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		// The right bottom button opens ChatActivity with the hotline number as userId.
		click(page, R.id.order_maintain_bottom_right);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("400-000-0000", chat.getStringExtra("userId"));
	}

	@Test
	public void anUnpaidOrderIsPaidFromItsRowOrItsPage() throws Exception {
		MaintainOrderListActivity screen = orders(1);
		View row = row(tab(screen, 1), "SPH202505020002");
		assertEquals("立即支付", MaintainOrderListTest.text(row, R.id.maintain_order_list_item_btn2));
		// The row's second button reads as pay now and opens UpdateOrder with flag 1 and the order
		// number under the app's own extra key.
		row.findViewById(R.id.maintain_order_list_item_btn2).performClick();
		UpdateOrder pay = next(screen, UpdateOrder.class);
		assertEquals(1, pay.getIntent().getIntExtra("flag", 0));
		assertEquals("SPH202505020002", pay.getIntent().getStringExtra("OrderNubmer"));
		TestSupport.await(() -> shown(pay, R.id.update_order_bottom_rela1));
		click(pay, R.id.update_order_member);
		// After the member option and the first pay button, the result intent must carry result
		// true and the backend must list the order in state 3.
		click(pay, R.id.activity_update_order_payBtn1);
		Intent result = StartSupport.nextScreen(pay);
		assertTrue(result.getBooleanExtra("result", false));
		assertEquals("3", OrderSupport.order("SPH202505020002").getString("OrderStateID"));

		OrderMaintainActivity page = open(0, 1, "SPH202505070007");
		assertEquals("闲置订单", text(page, R.id.top_bar_titleTv));
		ListView list = (ListView) page.findViewById(R.id.order_maintain_listview);
		// The pay button sits at the list's end, so the list is moved to its last item and laid
		// out before checking that the button shows.
		list.setSelection(list.getCount() - 1);
		shadowOf(list).populateItems();
		assertTrue(shown(page, R.id.order_maintain_paynow));
		click(page, R.id.order_maintain_paynow);
		Intent again = shadowOf(page).getNextStartedActivity();
		assertEquals(UpdateOrder.class.getName(), again.getComponent().getClassName());
		// The defaults passed to the getters differ from the expected values (0 against 1, and 1
		// against 0), so these asserts prove the extras were really sent.
		assertEquals(1, again.getIntExtra("flag", 0));
		assertEquals(0, again.getIntExtra("type", 1));
		assertEquals("SPH202505070007", again.getStringExtra("OrderNubmer"));
	}
}
