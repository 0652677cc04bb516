/*
 * Tests MyReleaseAct, whose pager holds three list fragments (pending, on sale, sold), against the
 * backend with customer 1 signed in and external storage mounted. The static helpers find a tab's
 * fragment by its pager tag, read the texts of every adapter row, and fake a finger drag that
 * starts a refresh or a next-page load. Loads are asynchronous, so tests wait on the texts a tab
 * shows rather than on any callback. Where a test changes a seed item in the backend, it changes
 * it back before it ends.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.fragment.SecondHandFragmentTest;
import com.MIRIVO.sph.fragment.SoldFragment;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;

/**
 * The three tabs of MyReleaseAct over Customer/GetProductPublish, and
 * taking an item off sale and back through Customer/ProductPutOnPutOff.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReleaseActTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "1");
	}

	static Fragment tab(MyReleaseAct act, int tab) {
		// The tag is "android:switcher:", the pager's view id and the position; the lookup gives
		// null until the pager has made the fragment at that position.
		return act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_my_release_viewpager + ":" + tab);
	}

	/** The list of a tab (0 pending, 1 on sale, 2 sold). */
	static PullToRefreshListView list(MyReleaseAct act, int tab) {
		Fragment f = tab(act, tab);
		// Gives null rather than failing while the fragment or its view does not exist yet, so a
		// caller can poll it inside an await.
		return f == null || f.getView() == null ? null : (PullToRefreshListView) f.getView().findViewById(R.id.my_release_fragment_lv);
	}

	/** What the rows of a tab's list show. */
	static List<String> shown(MyReleaseAct act, int tab) {
		// Empty when the list is missing or not visible. Each row is built fresh through the
		// adapter's getView, so rows scrolled out of sight are read as well.
		List<String> out = new ArrayList<>();
		PullToRefreshListView lv = list(act, tab);
		if (lv != null && lv.getVisibility() == View.VISIBLE) {
			ListView view = lv.getRefreshableView();
			for (int i = 0; i < view.getAdapter().getCount(); i++) {
				out.addAll(ChoosePicActTest.texts(view.getAdapter().getView(i, null, view)));
			}
		}
		return out;
	}

	/** A pull of the finger on a list: down at its top, or up at its end (scrolled there first). */
	static void pull(PullToRefreshListView view, boolean down) {
		// A pull up only starts at the end of the list, so the list is first scrolled by its own
		// height.
		if (!down) {
			SecondHandFragmentTest.scroll(view.getRefreshableView(), view.getHeight());
		}
		long t = SystemClock.uptimeMillis();
		// A pull down runs from 5 px below the top to 5 px above the bottom, and a pull up runs
		// the other way. For a height of 800, a pull down sends y 5, then 400 at the midpoint,
		// then 795, at fixed x 100, each event 10 ms after the one before.
		float from = down ? 5 : view.getHeight() - 5, to = down ? view.getHeight() - 5 : 5;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
	}

	static View row(ListView lv, String title) {
		// Only laid-out children are searched, not every adapter item; the failure message lists
		// all texts of the list.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (ChoosePicActTest.texts(lv.getChildAt(i)).contains(title)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError(title + " not in " + ChoosePicActTest.texts(lv));
	}

	@Test
	public void tabsShowTheirItemsAndRefresh() throws Exception {
		MyReleaseAct act = Robolectric.buildActivity(MyReleaseAct.class).setup().get();
		assertEquals("我的发布", ((TextView) act.findViewById(R.id.top_bar_titleTv)).getText().toString());
		// The pending tab is checked for a rejection reason on one item and a waiting notice on
		// another.
		TestSupport.await(() -> shown(act, 0).contains("iPhone 5c 16G 蓝色"));
		List<String> pending = shown(act, 0);
		assertTrue(pending.toString(), pending.contains("不通过原因：图片不清晰，请重新拍摄后发布"));
		assertTrue(pending.toString(), pending.contains("请耐心等待小编为您上新！"));

		act.findViewById(R.id.activity_my_release_salesTv).performClick();
		TestSupport.await(() -> shown(act, 1).contains("iPhone 6 16G 银色"));
		List<String> sales = shown(act, 1);
		assertTrue(sales.toString(), sales.contains("下架") && sales.contains("重新上架"));

		act.findViewById(R.id.activity_my_release_soldTv).performClick();
		TestSupport.await(() -> shown(act, 2).contains("iPad 2 16G 黑色"));
		assertTrue(shown(act, 2).contains("成交时间：2025-04-28 12:00:00"));

		// put back on sale meanwhile, it shows so after a pull down on the on-sale tab
		act.findViewById(R.id.activity_my_release_salesTv).performClick();
		// Idling the main looper lets the on-sale tab settle before the backend is changed behind
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
		// Item 31 is changed straight in the backend, so the tab only shows the change after the
		// pull down reloads it.
		ReleaseSecondHandActTest.post("Customer/ProductPutOnPutOff", new JSONObject().put("CustomerID", "1").put("PutType", "1").put("ProductID", "31"));
		pull(list(act, 1), true);
		TestSupport.await(() -> !shown(act, 1).contains("重新上架"));
		// Posts the opposite put type for item 31 so the seed state holds for the tests after this
		// one.
		ReleaseSecondHandActTest.post("Customer/ProductPutOnPutOff", new JSONObject().put("CustomerID", "1").put("PutType", "2").put("ProductID", "31"));
	}

	@Test
	public void pullUpLoadsTheNextPage() throws Exception {
		// Customer 3 gets 21 items. The list first holds 22 adapter entries; with header and
		// footer counted, that is 20 items. The pull up then brings the 21st, giving 23.
		for (int i = 0; i < 21; i++) {
			ReleaseSecondHandActTest.publish("3", "闲置" + i);
		}
		// Set before the activity is built, so the loads it starts ask for customer 3.
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "3");
		MyReleaseAct act = Robolectric.buildActivity(MyReleaseAct.class).setup().get();
		TestSupport.await(() -> list(act, 0) != null && list(act, 0).getRefreshableView().getAdapter().getCount() == 22);
		PullToRefreshListView lv = list(act, 0);
		pull(lv, false);
		// header and footer rows count too
		TestSupport.await(() -> lv.getRefreshableView().getAdapter().getCount() == 23);
	}

	@Test
	public void takesAnItemOffSaleAndPutsItBack() throws Exception {
		MyReleaseAct act = Robolectric.buildActivity(MyReleaseAct.class).setup().get();
		act.findViewById(R.id.activity_my_release_salesTv).performClick();
		TestSupport.await(() -> shown(act, 1).contains("iPhone 6 16G 银色"));
		ListView lv = list(act, 1).getRefreshableView();
		TextView button = row(lv, "iPhone 6 16G 银色").findViewById(R.id.sales_item_undercarriageBtn);
		assertEquals("下架", button.getText().toString());
		// Each tap on the row's button flips the label and the backend state: 05 after taking the
		// item off sale, 04 after putting it back. Rows are looked up again each time because the
		// list may rebuild its children.
		button.performClick();
		TestSupport.await(() -> "重新上架".equals(((TextView) row(lv, "iPhone 6 16G 银色").findViewById(R.id.sales_item_undercarriageBtn)).getText().toString()));
		assertTrue(ChoosePicActTest.texts(row(lv, "iPhone 6 16G 银色")).contains("已下架"));
		JSONObject item = ReleaseSecondHandActTest.find(ReleaseSecondHandActTest.published("1", "2"), "iPhone 6 16G 银色");
		assertEquals("05", item.getString("ProductStateID"));

		row(lv, "iPhone 6 16G 银色").findViewById(R.id.sales_item_undercarriageBtn).performClick();
		TestSupport.await(() -> "下架".equals(((TextView) row(lv, "iPhone 6 16G 银色").findViewById(R.id.sales_item_undercarriageBtn)).getText().toString()));
		item = ReleaseSecondHandActTest.find(ReleaseSecondHandActTest.published("1", "2"), "iPhone 6 16G 银色");
		assertEquals("04", item.getString("ProductStateID"));
	}

	@Test
	public void soldTabPagesOnAndReportsAFailedLoad() throws Exception {
		MyReleaseAct act = Robolectric.buildActivity(MyReleaseAct.class).setup().get();
		act.findViewById(R.id.activity_my_release_soldTv).performClick();
		TestSupport.await(() -> shown(act, 2).contains("iPad 2 16G 黑色"));
		SoldFragment sold = (SoldFragment) tab(act, 2);
		PullToRefreshListView lv = list(act, 2);
		// a pull up, as after a full page, asks for the next page, which is empty: the one sold item is not listed twice
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		pull(lv, false);
		assertTrue(lv.isRefreshing());
		TestSupport.await(() -> !lv.isRefreshing());
		assertEquals(1, shown(act, 2).stream().filter("iPad 2 16G 黑色"::equals).count());
		// NetController hands "" on a failed request: that is a failure, not the last success again
		ShadowToast.reset();
		// The fragment's callbacks are called directly, result before completion, under the same
		// request code with an empty body. The toast must then be the app's net_err string.
		sold.onNetResult("", 0x123);
		sold.onNetComplete(0x123);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
	}
}
