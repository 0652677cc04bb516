/*
 * Robolectric tests for the care-service screen and a service's page, run against a backend that
 * setUp seeds with a signed-in customer before each test. Tests open CleanAndMaintain with a
 * "parameters" extra, switch its three tabs through list, and read where the tab underline ends
 * through cursorX. They then follow a service into WareDetailActivity, which detail opens and
 * waits on, and from there into UpdateOrder for a paid service or UploadOrder for a free one. Two
 * tests turn the backend off through StartSupport and turn it back on in a finally block, so later
 * tests find it running.
 */
package com.MIRIVO.sph;

import static com.MIRIVO.sph.OrderSupport.click;
import static com.MIRIVO.sph.OrderSupport.next;
import static com.MIRIVO.sph.OrderSupport.start;
import static com.MIRIVO.sph.OrderSupport.tapInDialog;
import static com.MIRIVO.sph.OrderSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.util.Util;

/** Care services, a service's page, buying it or booking a free one. */
@RunWith(RobolectricTestRunner.class)
public class CleanAndMaintainTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the same signed-in seed rather than
		// from state an earlier test left behind.
		OrderSupport.signedInOnSeed();
	}

	/**
	 * Taps the tab button picked by index (0 bag, 1 shoes, 2 clothing, in the order of the array),
	 * then returns that tab's list with its row views built; an index outside 0 to 2 throws from
	 * the array lookup.
	 */
	private static ListView list(CleanAndMaintain screen, int tab, int id) {
		click(screen, new int[] { R.id.bag, R.id.shoes, R.id.clothing }[tab]);
		// Runs the work the click queued, so the tab's page is in place before its list is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(id);
		// Without this the list has no laid-out children, and getChildAt in the tests would return
		// null.
		shadowOf(list).populateItems();
		return list;
	}

	/** Where the tab underline ends up. */
	private static float cursorX(CleanAndMaintain screen) {
		// A cursor that was never animated has not moved, so 0 is returned for the first tab.
		Animation animation = screen.findViewById(R.id.cursor).getAnimation();
		if (animation == null) {
			return 0;
		}
		Transformation t = new Transformation();
		// Initializing first lets the animation work out its offsets before a transformation is
		// asked of it.
		animation.initialize(1, 1, 1, 1);
		animation.setStartTime(0);
		// A start of 0 and a time of 10000 ms lie far past the slide's end, so the matrix holds
		// where the underline comes to rest.
		animation.getTransformation(10000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void threeTabsOpenOnTheNamedOneAndAServiceOpensItsPage() {
		CleanAndMaintain screen = start(CleanAndMaintain.class, new Intent().putExtra("parameters", "type=2|from=home"));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.clean_viewpager);
		TestSupport.await(() -> pager.getVisibility() == View.VISIBLE);
		assertEquals(2, pager.getCurrentItem());
		// The underline moves a third of the screen width per tab: on a 480-pixel-wide screen, tab
		// 2 puts it at 320, and 3 pixels of difference are allowed.
		assertEquals(Util.getwidth(screen) * 2 / 3f, cursorX(screen), 3);

		ListView clean = list(screen, 0, R.id.cleanlist_1);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, cursorX(screen), 0);
		// Row 0 is the free service, whose price cell shows text in place of a number; row 1 is
		// priced at 99.
		assertEquals(3, clean.getAdapter().getCount());
		View free = clean.getChildAt(0);
		assertEquals("免费清洁检测", ((TextView) free.findViewById(R.id.service_name)).getText().toString());
		assertEquals("咨询客服后定价", ((TextView) free.findViewById(R.id.clean_list_item_price)).getText().toString());
		assertEquals("99", ((TextView) clean.getChildAt(1).findViewById(R.id.clean_list_item_price)).getText().toString());
		assertEquals(3, list(screen, 1, R.id.cleanlist_2).getAdapter().getCount());
		ListView repair = list(screen, 2, R.id.cleanlist_3);
		assertEquals("主板维修", ((TextView) repair.getChildAt(2).findViewById(R.id.service_name)).getText().toString());

		// Tapping the 99 row must open its detail page with that service's product ID, 102.
		shadowOf(clean).performItemClick(1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(WareDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("ProductID"));
	}

	@Test
	public void aFailedLoadSaysSoOnItsErrorPanel() throws Exception {
		// The backend is off only inside the try, and the finally turns it back on even when an
		// assertion fails.
		StartSupport.backendRunning(false);
		try {
			CleanAndMaintain screen = start(CleanAndMaintain.class, new Intent().putExtra("parameters", "type=0"));
			TestSupport.await(() -> screen.findViewById(R.id.net_err_textview).isShown());
			assertEquals("网络不给力，点击屏幕重试", text(screen, R.id.net_err_textview));
		} finally {
			StartSupport.backendRunning(true);
		}
	}

	/**
	 * Opens a service's page and waits until its success panel shows, which means the product has
	 * loaded.
	 */
	private static WareDetailActivity detail(String productId) {
		WareDetailActivity page = start(WareDetailActivity.class, new Intent().putExtra("ProductID", productId));
		TestSupport.await(() -> page.findViewById(R.id.ware_detail_succ).getVisibility() == View.VISIBLE);
		return page;
	}

	@Test
	public void leavingAServicesPageAsItsLongPictureComesShowsNothingMore() throws Exception {
		// Built step by step with no setup call, so the main looper is not idled in one go and the
		// queued picture message can be caught.
		ActivityController<WareDetailActivity> page = Robolectric.buildActivity(WareDetailActivity.class,
				new Intent().putExtra("ProductID", "102")).create().start().postCreate(null).resume();
		// No idle of the whole looper (setup's visible() idles): one task at a time, so the picture's
		// message, sent by the thread that the task showing the page starts, is still queued.
		TestSupport.await(() -> {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			return page.get().findViewById(R.id.ware_detail_succ).getVisibility() == View.VISIBLE;
		}, false);
		// Waits until message 0 is queued on the page's handler, so the back tap and destroy
		// happen while the picture is still on its way.
		TestSupport.await(() -> page.get().handler.hasMessages(0), false);
		click(page.get(), R.id.top_bar_backBtn);
		page.pause().stop().destroy();
		// Running the queued message only now, after destroy, the bottom image must stay without a
		// background.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ImageView) page.get().findViewById(R.id.ware_detail_bottomimage)).getBackground());
	}

	@Test
	public void aServiceIsBoughtInTheChosenQuantity() {
		WareDetailActivity page = detail("102");
		assertEquals("手机深度清洁", text(page, R.id.ware_detail_title));
		assertEquals("99", text(page, R.id.ware_detail_price));
		// Two adds and one delete leave the count at 2, and the total is the unit price times the
		// count: 99 × 2 = 198.
		click(page, R.id.order_add);
		click(page, R.id.order_add);
		click(page, R.id.order_delete);
		assertEquals("2", text(page, R.id.order_num));
		assertEquals("198", text(page, R.id.ware_detail_allprice));
		click(page, R.id.place_order);
		Intent order = shadowOf(page).getNextStartedActivity();
		assertEquals(UpdateOrder.class.getName(), order.getComponent().getClassName());
		ArrayList<String> info = order.getStringArrayListExtra("order_info");
		// The first five entries are product ID, count, unit price as a decimal string, "1" and
		// title; the sixth is only counted.
		assertEquals(Arrays.asList("102", "2", "99.0", "1", "手机深度清洁"), info.subList(0, 5));
		assertEquals(6, info.size());
	}

	@Test
	public void aFreeServiceIsBookedOnTheOrderPageForFreeServices() throws Exception {
		WareDetailActivity page = detail("101");
		click(page, R.id.order_add);
		assertEquals("1", text(page, R.id.order_num));
		click(page, R.id.place_order);
		UploadOrder booking = next(page, UploadOrder.class);
		assertEquals("免费清洁检测", text(booking, R.id.update_order_protitle));

		// Waits for the price cell to fill, that is, for the booking page to have loaded, before
		// paying is tried.
		TestSupport.await(() -> !text(booking, R.id.update_order_pricesinge).isEmpty());
		// Paying before a delivery way is chosen only shows a toast asking for one.
		click(booking, R.id.activity_update_order_payBtn);
		assertEquals("请选择取送货方式", ShadowToast.getTextOfLatestToast());
		click(booking, R.id.update_order_re1);
		assertEquals("上门取送", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pop_btn1)).getText().toString());
		// The first dialog option, home pickup, adds a 20 fee to the total.
		tapInDialog(R.id.dialog_pop_btn1);
		assertEquals("￥20.00", text(booking, R.id.update_order_doorprice));
		assertEquals("￥20", text(booking, R.id.update_order_priceA));
		click(booking, R.id.update_order_re1);
		// Switching to the third option, taking it to a store, brings the fee back to 0.
		tapInDialog(R.id.dialog_pop_btn3);
		assertEquals("自送门店", text(booking, R.id.update_order_way));
		assertEquals("￥0", text(booking, R.id.update_order_priceA));
		click(booking, R.id.update_order_re2);
		ChooseShopAdress shops = next(booking, ChooseShopAdress.class);
		TestSupport.await(() -> shops.findViewById(R.id.choose_shop_adress_listView).getVisibility() == View.VISIBLE);
		((ListView) shops.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		// Hands the chosen store back to the booking page, which then shows that store's address.
		OrderSupport.answer(shops, booking);
		assertEquals("上海市静安区南京西路1000号", text(booking, R.id.update_order_shop));
		click(booking, R.id.update_order_re3);
		// Confirming the time picker without changes takes its first slot, ending at 10:00 -
		// 14:00.
		tapInDialog(R.id.picktime_new_ok);
		String time = text(booking, R.id.update_order_time_detail);
		assertTrue(time, time.endsWith("10:00 - 14:00"));

		// Once every choice is made, paying goes to the result screen, and the stored order must
		// hold the chosen delivery as type 2, the picked time and a pay price of 0.00.
		click(booking, R.id.activity_update_order_payBtn);
		Intent result = StartSupport.nextScreen(booking);
		assertEquals(PayresultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("result", false));
		JSONObject order = OrderSupport.order(result.getStringExtra("OrderNubmer"));
		assertEquals("1", order.getString("OrderStateID"));
		assertEquals("2", order.getString("DeliverTypeID"));
		assertEquals(time, order.getString("AppointmentTime"));
		assertEquals("0.00", order.getString("PayPrice"));
	}
}
