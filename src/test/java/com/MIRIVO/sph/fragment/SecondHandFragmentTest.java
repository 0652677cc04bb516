/*
 * Drives the second-hand tab of MainActivity under Robolectric and checks it against the backend
 * replacement. The expected data are fetched straight from the backend with the same request the
 * tab makes. The test then opens the tab, waits for the goods adapter, and follows a tap, the
 * banner, paging, refresh and a change of sort. The helpers shown, goods and row always look
 * inside the sort child that is visible at that moment, and they read main, so they work only
 * after the test has built the activity.
 */
package com.MIRIVO.sph.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SecondBrandListAct;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.StartSupport;
import com.MIRIVO.sph.TestSupport;
import com.MIRIVO.sph.adapter.SecondHandGoodsAdapter;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;

/** The second-hand tab. */
@RunWith(RobolectricTestRunner.class)
public class SecondHandFragmentTest {

	/**
	 * Set by the test before any helper runs; shown and every helper built on it dereference it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StartSupport.freshPreferences();
		PreferenceUtils.setFistStar(SphApplication.getInstance());
	}

	/** The view of the sort child that the tab shows now. */
	private View shown(int id) {
		// The container holds one child per sort, and only the visible one is searched, so an id
		// that is also present in a hidden sort child is never matched there.
		ViewGroup container = (ViewGroup) main.findViewById(R.id.secondhand_fragment_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return container.getChildAt(i).findViewById(id);
			}
		}
		throw new AssertionError("no sort child shown");
	}

	private SecondHandGoodsAdapter goods() {
		// The pull-to-refresh list has header views, so its adapter is a HeaderViewListAdapter,
		// and the goods adapter is the one it wraps.
		ListView listView = ((PullToRefreshListView) shown(R.id.secondhand_fragment_listView)).getRefreshableView();
		return (SecondHandGoodsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
	}

	private View row(int position) {
		// A null convertView makes the adapter inflate and bind a new row, so the rows checked do
		// not depend on what is laid out on screen.
		return goods().getView(position, null, (ViewGroup) shown(R.id.secondhand_fragment_listView));
	}

	private static JSONArray page(String sortType, int page) throws Exception {
		// PageIndex is sent as a string, as the backend reads it; only the data array is kept as
		// the expected content of that page.
		return StartSupport.backend("ProductSecond/GetHomeSecondList",
				new JSONObject().put("SortType", sortType).put("PageIndex", page + "")).getJSONArray("data");
	}

	/** A finger drawn along the list by dy pixels. */
	public static void pull(View view, float dy) {
		// The finger goes down at (100, 300), moves by dy 50 ms later and lifts at 100 ms. A
		// negative dy drags upward, which is the load-more pull at the end of the list, and a
		// positive dy drags downward, which is the refresh pull at the top.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	@Test
	public void showsBannerAndNewestGoods_pagesRefreshesSortsAndOpensWhatIsTapped() throws Exception {
		// Expected data: the adverts for HomeType 2, which is the second-hand banner, newest pages
		// 1 and 2 (SortType 1) and recommended page 1 (SortType 2).
		JSONArray banners = StartSupport.backend("HomePage/HomeAdvert", new JSONObject().put("HomeType", "2")).getJSONArray("data");
		JSONArray newest = page("1", 1), newest2 = page("1", 2), recommended = page("2", 1);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.second_hand).performClick();
		// getListSize counts goods rows, and position 0 holds the header row. Ten rows of two
		// goods each means the goods rows are positions 1 to 10.
		TestSupport.await(() -> goods().getListSize() == 10);

		// The header row, then the goods two to a row, newest first.
		View row = row(1);
		JSONObject first = newest.getJSONObject(0), second = newest.getJSONObject(1);
		assertEquals(first.getString("ProductTitle"), text(row, R.id.secondhand_fragment_child_item3_LdescTv));
		assertEquals(first.getString("OldDegree"), text(row, R.id.secondhand_fragment_child_item3_LqualityTv));
		// A row holds two goods: the left half shows the first and the right half the second, with
		// its price prefixed by ¥.
		assertEquals("¥" + second.getString("ProductPrice"), text(row, R.id.secondhand_fragment_child_item3_RpriceTv));
		row.findViewById(R.id.secondhand_fragment_child_item3_Rlayout).performClick();
		// getNextStartedActivity removes the intent it returns, so the call after the banner tap
		// sees only the banner's intent.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SecondHandWareDetailAct.class.getName(), opened.getComponent().getClassName());
		assertEquals(second.getString("ProductID"), opened.getStringExtra("ProductID"));

		// The banner with a dot for each advert; a tap opens what the advert names.
		ViewPager banner = (ViewPager) shown(R.id.secondhand_fragment_adVp);
		// Once the adverts load, the adapter reports Integer.MAX_VALUE pages so that the banner
		// can loop. The current item modulo the advert count being 0 means the first advert is
		// showing; for example, with 3 adverts, item 300 gives 0.
		TestSupport.await(() -> banner.getAdapter().getCount() == Integer.MAX_VALUE);
		assertEquals(banners.length(), ((LinearLayout) shown(R.id.secondhand_fragment_child_fragment_item1_pointLayout)).getChildCount());
		assertEquals(0, banner.getCurrentItem() % banners.length());
		// Only the pages the ViewPager has laid out are its children, so the first advert's page
		// is found by its image tag rather than by its position.
		for (int i = 0; i < banner.getChildCount(); i++) {
			View image = banner.getChildAt(i).findViewById(R.id.secondhand_item_page_image);
			if (banners.getJSONObject(0).getString("ImageUrl").equals(image.getTag(R.id.home_imageview_tag9))) {
				image.performClick();
			}
		}
		opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SecondBrandListAct.class.getName(), opened.getComponent().getClassName());
		assertEquals(banners.getJSONObject(0).getString("Parameter"), opened.getStringExtra("parameters"));

		// Pulling up at the end loads page 2, which is not full: no page 3. A pull-up that fails
		// leaves page 2 for the next one.
		PullToRefreshListView refreshView = (PullToRefreshListView) shown(R.id.secondhand_fragment_listView);
		ListView listView = refreshView.getRefreshableView();
		// With the backend stopped, the pull-up fails. The finally block restarts the backend even
		// if the wait throws, and the row count stays at 10, so the next pull asks for page 2
		// again.
		scroll(listView, 500);
		StartSupport.backendRunning(false);
		try {
			pull(refreshView, -400);
			TestSupport.await(() -> !refreshView.isRefreshing());
		} finally {
			StartSupport.backendRunning(true);
		}
		assertEquals(10, goods().getListSize());
		scroll(listView, 500);
		pull(refreshView, -400);
		// Page 2's goods are added two to a row, rounded up; for example, 5 goods give (5 + 1) / 2
		// = 3 rows, for a total of 13. Goods row k sits at position k, so page 2's first item
		// lands in row 11.
		TestSupport.await(() -> goods().getListSize() == 10 + (newest2.length() + 1) / 2);
		assertEquals(newest2.getJSONObject(0).getString("ProductTitle"), text(row(11), R.id.secondhand_fragment_child_item3_LdescTv));
		// Because page 2 was not full, loading more is switched off and only the pull from the
		// start remains.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refreshView.getMode());

		// Pulling down starts again from page 1.
		scroll(listView, -500);
		pull(refreshView, 400);
		// The refresh replaces the list with page 1, so the size falls back to 10.
		TestSupport.await(() -> goods().getListSize() == 10 && !refreshView.isRefreshing());

		// 推荐 in the header row shows the recommended list.
		row(0).findViewById(R.id.secondhand_fragment_recommendBtn2).performClick();
		// Each sort has its own child with its own list, so a different list instance being shown
		// proves the switch happened.
		TestSupport.await(() -> shown(R.id.secondhand_fragment_listView) != refreshView && goods().getListSize() == 10);
		assertEquals(recommended.getJSONObject(0).getString("ProductTitle"), text(row(1), R.id.secondhand_fragment_child_item3_LdescTv));
	}

	/** Scrolls the list to its end (dy > 0) or its top (dy < 0). */
	public static void scroll(ListView listView, int dy) {
		// One scrollListBy may not reach the end, so the scroll is repeated inside await until the
		// last item, or the first for a negative dy, is visible.
		TestSupport.await(() -> {
			listView.scrollListBy(dy);
			return dy > 0 ? listView.getLastVisiblePosition() == listView.getCount() - 1 : listView.getFirstVisiblePosition() == 0;
		});
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
