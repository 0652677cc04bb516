/*
 * Drives the second-hand item page against the seeded backend. The item's JSON is fetched as the
 * app asks for it, and the shown fields, the looping picture pager, the quality help dialog, the
 * buy and chat buttons, and the sold-items list are each checked against it. Each test resets the
 * preferences first. open waits for the father layout to turn visible, which marks the item as
 * loaded, and the share test reuses open. Sign-in is read from the preferences, so switching the
 * login flag mid-test changes where buying leads. The last test opens the page with the backend
 * stopped and checks that a retry loads the item.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.widget.dialog.QualityEgDialog;

/** An item's page, buying it and asking its seller. */
@RunWith(RobolectricTestRunner.class)
public class SecondHandWareDetailActTest {

	/**
	 * The page under test. text and row read from it, so a test must assign it before calling
	 * either.
	 */
	private SecondHandWareDetailAct act;

	@Before
	public void setUp() throws Exception {
		StartSupport.freshPreferences();
	}

	/** Opens the item as a list card does. */
	static SecondHandWareDetailAct open(String productId) {
		// setup runs the activity through create, start and resume. The ProductID extra is the id
		// the page loads.
		SecondHandWareDetailAct act = Robolectric.buildActivity(SecondHandWareDetailAct.class,
				new Intent(SphApplication.getInstance(), SecondHandWareDetailAct.class).putExtra("ProductID", productId)).setup().get();
		// The item arrives over the network. await idles the main looper every 20 ms until the
		// father layout shows, and gives up after thirty seconds.
		TestSupport.await(() -> act.findViewById(R.id.activity_secondhand_waredetail_fatherLayout).getVisibility() == View.VISIBLE);
		return act;
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The value of an attribute row. */
	private String row(int layoutId) {
		View row = act.findViewById(layoutId);
		// A hidden row gives null, so comparing it with a backend value fails instead of reading
		// leftover text.
		return row.getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv)).getText().toString() : null;
	}

	@Test
	public void showsTheItem_opensSimilarItemsAndQualityHelp_buysAndChatsWhenSignedIn() throws Exception {
		JSONObject item = StartSupport.backend("ProductSecond/GetProductSecondInfo", new JSONObject().put("ProductID", "1"));
		StartSupport.signIn("1", "13800000001");
		act = open("1");

		assertEquals(item.getString("ProductTitle"), text(R.id.activity_secondhand_waredetail_midlayout_titleTv));
		assertEquals(item.getString("ProductPrice"), text(R.id.activity_secondhand_waredetail_midlayout_warePriceTv));
		assertEquals(item.getString("OriginalPrice"), text(R.id.activity_secondhand_waredetail_midlayout_wareOldPriceTv));
		assertEquals(item.getString("ReferencePrice"), text(R.id.activity_secondhand_waredetail_midlayout_taxFreePriceTv));
		assertEquals(item.getString("OldDegree"), text(R.id.activity_secondhand_waredetail_flagTv));
		// Characteristic holds the services joined by '|'. split takes a regex, so the bar must be
		// escaped. The third entry fills the third service label.
		String[] services = item.getString("Characteristic").split("\\|");
		assertEquals(services[2], text(R.id.activity_secondhand_waredetail_midlayout_service3Tv));
		assertEquals(item.getString("BrandName"), row(R.id.activity_secondhand_waredetail_midlayout_brandLayout));
		assertEquals(item.getString("OldDegree"), row(R.id.activity_secondhand_waredetail_midlayout_qualityLayout));
		assertEquals(item.getString("Accessories"), row(R.id.activity_secondhand_waredetail_midlayout_fittingLayout));
		View seller = act.findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout);
		assertEquals(item.getString("SellerName"),
				((TextView) seller.findViewById(R.id.activity_secondhand_waredetail_midlayout_commentlayout_nickNameTv)).getText().toString());
		// The seller's description is shown after a fixed prefix, which the expected string
		// repeats.
		assertEquals("卖家寄语：" + item.getString("SellerDescription"),
				((TextView) seller.findViewById(R.id.activity_secondhand_waredetail_midlayout_commentlayout_commentTv)).getText().toString());
		assertEquals(item.getString("PromotionServiceName"), text(R.id.activity_secondhand_waredetail_midlayout_serviceTitleTv));
		// The pictures, looping, with a dot each.
		ViewPager pictures = (ViewPager) act.findViewById(R.id.activity_secondhand_waredetail_midlayout_vp);
		// A count of Integer.MAX_VALUE is what lets the pager loop. The real number of pictures
		// shows in the dots instead, one per entry of data.
		assertEquals(Integer.MAX_VALUE, pictures.getAdapter().getCount());
		assertEquals(item.getJSONArray("data").length(), ((LinearLayout) act.findViewById(R.id.activity_secondhand_waredetail_midlayout_pointLayout)).getChildCount());

		// The quality help.
		act.findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout)
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_itemlayout_helpBtn).performClick();
		// The latest dialog must be a showing QualityEgDialog. Its OK button is then clicked
		// before the buy step.
		assertTrue(ShadowDialog.getLatestDialog() instanceof QualityEgDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quality_eg_main_okBtn).performClick();

		// Buying: the order screen gets the item's entries.
		act.findViewById(R.id.activity_secondhand_waredetail_payBtn).performClick();
		// getNextStartedActivity removes the intent it returns, so each later click is checked
		// against its own started screen.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(UpdateOrder.class.getName(), next.getComponent().getClassName());
		// order_info is a positional list: product id, count 1, price, servicer id, title,
		// thumbnail and promotion id. UpdateOrderTest builds its lists in the same order.
		assertEquals(new ArrayList<String>(Arrays.asList("1", "1", item.getString("ProductPrice"), item.getString("ProductServicerID"),
				item.getString("ProductTitle"), item.getString("Thumbnail"), item.getString("PromotionProductID"))),
				next.getStringArrayListExtra("order_info"));

		// Asking the seller.
		act.findViewById(R.id.activity_secondhand_waredetail_chatBtn).performClick();
		next = shadowOf(act).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(item.getString("EasemobID"), next.getStringExtra("userId"));
		assertEquals(item.getString("SellerName"), next.getStringExtra("nickName"));

		// Signed out, buying asks to sign in.
		PreferenceUtils.setLoginStatus(act, false);
		act.findViewById(R.id.activity_secondhand_waredetail_payBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// A similar item opens its own page in place of this one.
		JSONObject similar = item.getJSONArray("SoldBrandData").getJSONObject(0);
		// The list has one child per SoldBrandData entry. Each price is shown with a ¥ prefix.
		LinearLayout sold = (LinearLayout) act.findViewById(R.id.secondhand_ware_detail_saled_layout_saledLayout);
		assertEquals(item.getJSONArray("SoldBrandData").length(), sold.getChildCount());
		assertEquals("¥" + similar.getString("ProductPrice"), ((TextView) sold.getChildAt(0).findViewById(R.id.saled_layout_item_priceTv)).getText().toString());
		sold.getChildAt(0).performClick();
		next = shadowOf(act).getNextStartedActivity();
		assertEquals(SecondHandWareDetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals(similar.getString("ProductID"), next.getStringExtra("ProductID"));
		// The old page is finishing, so it is not kept under the new one.
		assertTrue(act.isFinishing());
	}

	@Test
	public void aViewLinkLoadsItsItemOnRetryAfterAFailedLoad() throws Exception {
		// A VIEW intent carries the id in the URI query instead of in a ProductID extra.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sph://secondhand?ProductID=1"), SphApplication.getInstance(),
				SecondHandWareDetailAct.class);
		// The backend is stopped only around the first load. finally restarts it, so the rest of
		// this JVM's tests still reach it even if the wait times out.
		StartSupport.backendRunning(false);
		try {
			act = Robolectric.buildActivity(SecondHandWareDetailAct.class, link).setup().get();
			// The wait ends once net_err_iv is GONE, the state the page reaches here after its
			// failed load.
			TestSupport.await(() -> act.findViewById(R.id.net_err_iv).getVisibility() == View.GONE);
		} finally {
			StartSupport.backendRunning(true);
		}
		// The click retries with the backend running again. net_err is still visible right after
		// the click, and the father layout turning visible marks the reload as done.
		act.findViewById(R.id.net_err).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.net_err).getVisibility());
		TestSupport.await(() -> act.findViewById(R.id.activity_secondhand_waredetail_fatherLayout).getVisibility() == View.VISIBLE);
		// The expected title is fetched again from the restarted backend.
		assertEquals(StartSupport.backend("ProductSecond/GetProductSecondInfo", new JSONObject().put("ProductID", "1")).getString("ProductTitle"),
				text(R.id.activity_secondhand_waredetail_midlayout_titleTv));
	}
}
