/*
 * Drives the MyCoupon screen in Robolectric on the seeded backend, with customer 1 signed in
 * before each test. With "from" 0 the screen lists the customer's coupons and redeems codes
 * through its entry field and exchange button. With "from" 1 and an order's product extras, it
 * lists only the coupons that order may take and returns the tapped one as its result. The helpers
 * shown, price and redeem hold the waits and view lookups that both tests share.
 */
package com.MIRIVO.sph;

import static com.MIRIVO.sph.OrderSupport.click;
import static com.MIRIVO.sph.OrderSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/** My coupons, picking one for an order and redeeming a code. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponTest {

	@Before
	public void setUp() throws Exception {
		OrderSupport.signedInOnSeed();
	}

	/**
	 * Waits until the list is visible and its adapter holds exactly rows entries, then has the
	 * shadow build the child views that getChildAt in price and the tests read.
	 */
	private static ListView shown(MyCoupon screen, int rows) {
		ListView list = (ListView) screen.findViewById(R.id.mycoupon_listView);
		TestSupport.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == rows);
		shadowOf(list).populateItems();
		return list;
	}

	private static String price(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.my_coupon_item_price)).getText().toString();
	}

	private static void redeem(MyCoupon screen, String code) {
		((EditText) screen.findViewById(R.id.my_coupon_quannumberE)).setText(code);
		click(screen, R.id.my_coupon_exchange);
	}

	@Test
	public void couponsAreListedAndACodeIsRedeemedOnce() {
		MyCoupon screen = start(MyCoupon.class, new Intent().putExtra("from", 0));
		ListView list = shown(screen, 4);
		assertEquals("20", price(list, 3));
		// Row 1 is checked by the resource its icon drawable was created from, not by its text.
		int usedLook = shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.my_coupon_item_isused)).getDrawable()).getCreatedFromResId();
		assertEquals(R.drawable.ticket_h, usedLook);

		redeem(screen, "SPH2025");
		TestSupport.await(() -> "优惠码兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful redeem adds a row, so the list is awaited again at five; the new coupon
		// comes first with price 30, and the code field is emptied.
		list = shown(screen, 5);
		assertEquals("30", price(list, 0));
		assertEquals("", ((EditText) screen.findViewById(R.id.my_coupon_quannumberE)).getText().toString());

		// A code used a second time and an unknown code both end in the same error toast. Toasts
		// are reset on each pass so the await cannot match the one from the pass before.
		for (String code : new String[] { "SPH2025", "NOSUCHCODE" }) {
			ShadowToast.reset();
			redeem(screen, code);
			TestSupport.await(() -> "优惠码输入有误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void anOrderPicksOneOfTheCouponsItMayTake() {
		MyCoupon screen = start(MyCoupon.class, new Intent().putExtra("from", 1).putExtra("ProductID", "109")
				.putExtra("ProductNumber", "1").putExtra("ProductSinglePrice", "899.0")
				.putExtra("ProductServiceID", "1").putExtra("ProductTotalPrice", "899.00"));
		// An order sees two coupons and no code entry row; tapping row 0 finishes the screen with
		// COUPON_FLAG and the coupon's number, money and description as extras.
		ListView list = shown(screen, 2);
		assertEquals(View.GONE, screen.findViewById(R.id.my_coupon_linear).getVisibility());
		list.performItemClick(null, 0, 0);
		assertTrue(screen.isFinishing());
		assertEquals(MyCoupon.COUPON_FLAG, shadowOf(screen).getResultCode());
		Intent picked = shadowOf(screen).getResultIntent();
		assertEquals("SPHQ0002", picked.getStringExtra("quan_number"));
		assertEquals("50", picked.getStringExtra("quan_money"));
		assertEquals("满300元可用", picked.getStringExtra("quan_desc"));
	}
}
