/*
 * Robolectric tests of MaintainOrderListActivity's four order tabs on seeded backend data, with a
 * customer signed in by setUp. orders opens the screen for an order type, and tab taps a tab, lets
 * the pager settle and waits for loading to end. rows and backendRows turn the list and the
 * backend's pages into the same "number state" strings, so the two can be compared directly. row
 * scrolls until an order's row view exists, and drag, pullDown and pullUp feed touch sequences
 * that refresh a list or load its next page.
 */
package com.MIRIVO.sph;

import static com.MIRIVO.sph.OrderSupport.click;
import static com.MIRIVO.sph.OrderSupport.start;
import static com.MIRIVO.sph.OrderSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;

/** The order lists in four tabs, cancelling and confirming receipt. */
@RunWith(RobolectricTestRunner.class)
public class MaintainOrderListTest {

	/**
	 * TABS and LISTS are parallel: the tab at index i shows the list at the same index.
	 */
	static final int[] TABS = { R.id.maintain_order_list_all, R.id.maintain_order_list_notmoney,
			R.id.maintain_order_list_moneyed, R.id.maintain_order_list_done };
	static final int[] LISTS = { R.id.maintain_order_list_f1_listview, R.id.maintain_order_list_f2_listview,
			R.id.maintain_order_list_f3_listview, R.id.maintain_order_list_f4_listview };

	@Before
	public void setUp() throws Exception {
		OrderSupport.signedInOnSeed();
	}

	/** The order list as Mine opens it: 1 maintenance orders, 0 second-hand ones. */
	static MaintainOrderListActivity orders(int ordertype) {
		return start(MaintainOrderListActivity.class, new Intent().putExtra("Ordertype", ordertype));
	}

	/** Taps a tab and waits for its list to have loaded. */
	static PullToRefreshListView tab(MaintainOrderListActivity screen, int tab) {
		click(screen, TABS[tab]);
		// The pager slides for a moment; the frame after it ends takes off the pages out of reach.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View pager = screen.findViewById(R.id.maintain_order_list_viewpager);
		pager.computeScroll();
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(LISTS[tab]);
		// Waits for the tab's load to end, so the rows read afterwards are the loaded ones.
		TestSupport.await(() -> !list.isRefreshing());
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Each row as the list shows it: order number and state. */
	static List<String> rows(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		// Header and footer rows are skipped: with 1 header, 20 orders and 1 footer the adapter
		// counts 22, and positions 1 to 20 are read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, whether or
			// not it is on screen.
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.maintain_order_list_item_ordernum) + " " + text(row, R.id.maintain_order_list_item_state));
		}
		return rows;
	}

	/** The backend's orders of customer 1 of a kind and group, page by page, as the rows show them. */
	static List<String> backendRows(String kind, int group, int pages) throws Exception {
		List<String> rows = new ArrayList<>();
		// Pages 1 to pages are fetched in order and their orders appended, as the list appends its
		// pages.
		for (int page = 1; page <= pages; page++) {
			JSONArray data = OrderSupport.backend("Customer/GetCustomerOrderList", "CustomerID", "1", "ProductType", kind,
					"OrderType", "" + group, "PageIndex", "" + page).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				rows.add(data.getJSONObject(i).getString("OrderNumber") + " " + data.getJSONObject(i).getString("OrderStateName"));
			}
		}
		return rows;
	}

	/** The row of an order, scrolled into view. */
	static View row(PullToRefreshListView ptr, String number) {
		ListView list = ptr.getRefreshableView();
		// Each position is selected and the rows laid out until a row with the number is on
		// screen; the first such row is returned, and a number found nowhere fails the test.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			shadowOf(list).populateItems();
			for (int c = 0; c < list.getChildCount(); c++) {
				// Rows without an order-number view, such as headers or footers, give null here
				// and are passed over.
				TextView t = (TextView) list.getChildAt(c).findViewById(R.id.maintain_order_list_item_ordernum);
				if (t != null && t.getText().toString().equals(number)) {
					return list.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no row " + number);
	}

	/** A finger dragged over the list: down (toY > fromY) pulls to refresh, up loads more. */
	static void drag(PullToRefreshListView ptr, float fromY, float toY) {
		// All events share one down time and are 10 ms apart; the move to the midpoint, 155 for a
		// drag from 10 to 300, makes it two moves rather than one jump.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns only once the refresh or page load started by the drag has ended.
		TestSupport.await(() -> !ptr.isRefreshing());
	}

	static void pullDown(PullToRefreshListView ptr) {
		// Scrolls to the top first, where a downward drag can start a refresh.
		ptr.getRefreshableView().setSelection(0);
		shadowOf(ptr.getRefreshableView()).populateItems();
		drag(ptr, 10, 300);
	}

	static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// Scrolls to the last row first, where an upward drag can load the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(list).populateItems();
		drag(ptr, 300, 10);
	}

	/** New unpaid maintenance orders of customer 1, as UpdateOrder makes them when paid by Alipay. */
	static void unpaidOrders(int count) throws Exception {
		// Each call adds one unpaid maintenance order for the signed-in customer.
		for (int i = 0; i < count; i++) {
			OrderSupport.backend("Order/PayOrder", "CustomerID", "1", "ProductID", "102", "BookingNum", "1", "DeliverTypeID", "1",
					"DetailAddress", "上海市 上海市 静安区江宁路100弄1号101室", "Consignee", "张小明", "Phone", "13800000001", "PayType", "0");
		}
	}

	@Test
	public void fourTabsShowTheirOrdersPullDownRefreshesPullUpPagesAndTheErrorPanelRetries() throws Exception {
		unpaidOrders(19);
		MaintainOrderListActivity screen = orders(1);
		assertEquals("养护订单", OrderSupport.text(screen, R.id.top_bar_titleTv));
		PullToRefreshListView all = tab(screen, 0);
		assertEquals(backendRows("ProductVirtua", 1, 1), rows(all));
		assertEquals(20, rows(all).size());
		// The first page holds 20 rows; pulling up brings the remaining 5, so the list holds 25.
		pullUp(all);
		assertEquals(backendRows("ProductVirtua", 1, 2), rows(all));
		assertEquals(25, rows(all).size());
		// A refresh goes back to the first page only, 20 rows.
		pullDown(all);
		assertEquals(20, rows(all).size());
		pullUp(all);
		assertEquals(backendRows("ProductVirtua", 1, 2), rows(all));

		PullToRefreshListView unpaid = tab(screen, 1);
		assertEquals(backendRows("ProductVirtua", 2, 1), rows(unpaid));
		for (String row : rows(unpaid)) {
			assertTrue(row, row.endsWith(" 待付款") || row.endsWith(" 待确认"));
		}
		PullToRefreshListView paid = tab(screen, 2);
		assertEquals(List.of("SPH202505030003 已付款", "SPH202505040004 待收货"), rows(paid));
		PullToRefreshListView done = tab(screen, 3);
		assertEquals(List.of("SPH202505050005 已完成"), rows(done));

		// The order is completed directly on the backend, and the done tab shows it only after a
		// pull-down reloads it.
		OrderSupport.backend("Order/OrderComplete", "OrderNubmer", "SPH202505040004", "ProductServicerID", "1");
		pullDown(done);
		assertEquals(List.of("SPH202505040004 已完成", "SPH202505050005 已完成"), rows(done));

		// With the backend off, the second-hand list loads nothing and its error panel shows in
		// its place; tapping the panel once the backend is back reloads the list.
		StartSupport.backendRunning(false);
		MaintainOrderListActivity offline = orders(0);
		PullToRefreshListView second = tab(offline, 0);
		View panel = ((View) second.getParent()).findViewById(R.id.net_err);
		assertTrue(panel.isShown());
		assertFalse(second.isShown());
		assertEquals(offline.getString(R.string.no_wlan_text), text(panel, R.id.net_err_textview));
		StartSupport.backendRunning(true);
		panel.performClick();
		TestSupport.await(() -> !rows(second).isEmpty());
		assertTrue(second.isShown());
		assertEquals(backendRows("ProductSecond", 1, 1), rows(second));
	}

	@Test
	public void anUnpaidOrderIsCancelledFromItsRow() throws Exception {
		MaintainOrderListActivity screen = orders(1);
		PullToRefreshListView unpaid = tab(screen, 1);
		View row = row(unpaid, "SPH202505020002");
		assertEquals("取消订单", text(row, R.id.maintain_order_list_item_btn));
		row.findViewById(R.id.maintain_order_list_item_btn).performClick();
		TestSupport.await(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.await(() -> !unpaid.isRefreshing());
		assertEquals(List.of("SPH202505010001 待确认"), rows(unpaid));
		// The backend now holds the cancelled order in state 5.
		assertEquals("5", OrderSupport.order("SPH202505020002").getString("OrderStateID"));

		// a cancel that gets no answer says it failed
		View other = row(unpaid, "SPH202505010001");
		StartSupport.backendRunning(false);
		try {
			other.findViewById(R.id.maintain_order_list_item_btn).performClick();
			TestSupport.await(() -> "由于某种原因，您的订单未能取消成功，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StartSupport.backendRunning(true);
		}
		// The failed cancel leaves the order in state 1.
		assertEquals("1", OrderSupport.order("SPH202505010001").getString("OrderStateID"));
		PullToRefreshListView all = tab(screen, 0);
		assertTrue(rows(all).contains("SPH202505020002 已取消"));
	}

	/** Confirms receipt of the sent order 4 from a tab: it leaves the paid tab and shows completed. */
	static void confirmReceipt(MaintainOrderListActivity screen, int from) throws Exception {
		PullToRefreshListView list = tab(screen, from);
		View row = row(list, "SPH202505040004");
		assertEquals("确认收货", text(row, R.id.maintain_order_list_item_btn2));
		// A sent order's row hides its first button and offers only the confirm-receipt button.
		assertFalse(row.findViewById(R.id.maintain_order_list_item_btn).isShown());
		row.findViewById(R.id.maintain_order_list_item_btn2).performClick();
		tapInDialog(R.id.dialog_sph_btn_right);
		TestSupport.await(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.await(() -> !list.isRefreshing());
		// The backend now holds the order in state 4; each tab is then reloaded to check where the
		// order appears.
		assertEquals("4", OrderSupport.order("SPH202505040004").getString("OrderStateID"));
		assertEquals(List.of("SPH202505030003 已付款"), rows(tab(screen, 2)));
		assertTrue(rows(tab(screen, 0)).contains("SPH202505040004 已完成"));
		assertEquals(List.of("SPH202505040004 已完成", "SPH202505050005 已完成"), rows(tab(screen, 3)));
	}

	@Test
	public void receiptIsConfirmedFromThePaidTab() throws Exception {
		confirmReceipt(orders(1), 2);
	}

	/** The paid tab has no view here: the pager makes pages one away from the shown one. */
	@Test
	public void receiptIsConfirmedFromTheAllTab() throws Exception {
		confirmReceipt(orders(1), 0);
	}

	/** A row view scrolled back in is bound anew: an unpaid row's white text must not stay on 确认收货. */
	@Test
	public void scrolledRowsShowTheButtonsOfTheirOwnState() throws Exception {
		// Four more orders make the list long enough that row views get reused as it scrolls.
		unpaidOrders(4);
		ListView list = tab(orders(1), 0).getRefreshableView();
		int black = list.getResources().getColor(android.R.color.black);
		int confirms = 0;
		// For each position the list goes to the top and then to that position, so the top row is
		// a reused view bound again; 100 ms of idle lets each layout happen.
		for (int position = 1; position < list.getCount(); position++) {
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Child 0 is the row at the position just selected.
			View row = list.getChildAt(0);
			TextView btn2 = (TextView) row.findViewById(R.id.maintain_order_list_item_btn2);
			if (btn2 != null && "确认收货".contentEquals(btn2.getText())) {
				confirms++;
				assertTrue(btn2.isShown());
				assertEquals(black, btn2.getCurrentTextColor());
			}
		}
		// Only one order in the list is in a state that offers confirming receipt.
		assertEquals(1, confirms);
	}
}
