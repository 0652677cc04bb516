/*
 * Tests SecondHand_ListAct, the filtered second-hand list opened by 筛选, against StartSupport's
 * backend replacement. start() launches it with isFromHome false, and open() also waits for the
 * first rows. pick() chooses an entry in the latest popup menu, after pressing a filter button if
 * one is given, and waits for the reload to end. page() fetches the same filters directly from
 * ProductSecond/GetProdectPublishList, and assertShows() compares the list with that page. The
 * tests cover each menu, repeated picks, failed reloads and buttons pressed before the menus have
 * loaded.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.MIRIVO.sph.fragment.SecondHandFragmentTest;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;

/** The filtered list (筛选). */
@RunWith(RobolectricTestRunner.class)
public class SecondHandListActTest {

	private SecondHand_ListAct act;
	private PullToRefreshListView refreshView;

	@Before
	public void setUp() throws Exception {
		StartSupport.freshPreferences();
	}

	/** Opened by 筛选 on the second-hand tab. */
	private void open() {
		start();
		// Waits until the first load has ended with at least one row.
		TestSupport.await(() -> !refreshView.isRefreshing() && rows() > 0);
	}

	private void start() {
		act = Robolectric.buildActivity(SecondHand_ListAct.class,
				new Intent(SphApplication.getInstance(), SecondHand_ListAct.class).putExtra("isFromHome", false)).setup().get();
		refreshView = (PullToRefreshListView) act.findViewById(R.id.activity_secondhand_list_lv);
	}

	private ListAdapter goods() {
		return ((android.widget.HeaderViewListAdapter) refreshView.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private int rows() {
		return goods().getCount();
	}

	private static PopupWindow menu() {
		// The menu is the application's latest PopupWindow, so whichever menu opened last is the
		// one used.
		return shadowOf(SphApplication.getInstance()).getLatestPopupWindow();
	}

	/** Picks an entry of the menu that is open. */
	private void pick(int position) {
		ListView entries = (ListView) menu().getContentView().findViewById(R.id.menu_listview);
		entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
		// pick() returns only after refreshing ends, so the caller sees the reloaded list.
		TestSupport.await(() -> !refreshView.isRefreshing());
	}

	/** Opens a filter button's menu and picks an entry. */
	private void pick(int button, int position) {
		act.findViewById(button).performClick();
		assertTrue(menu().isShowing());
		pick(position);
	}

	/** The page the backend gives for these filters. */
	private static JSONArray page(String sort, String brand, String category, String price, int page) throws Exception {
		// All five values are sent as strings; opening with no choice made matches "0" for every
		// filter, as the first check shows.
		return StartSupport.backend("ProductSecond/GetProdectPublishList", new JSONObject().put("Sort", sort).put("BrandID", brand)
				.put("CategoryID", category).put("PriceRange", price).put("PageIndex", page + "")).getJSONArray("data");
	}

	private void assertShows(JSONArray items) throws Exception {
		// Rows pair items, so n items need (n + 1) / 2 rows: 5 items make 3.
		assertEquals((items.length() + 1) / 2, rows());
		View row = goods().getView(0, null, refreshView.getRefreshableView());
		assertEquals(items.getJSONObject(0).getString("ProductTitle"), SecondHandFragmentTest.text(row, R.id.home_list_item_textview2_left));
		if (items.length() > 1) {
			// The second item's price is on row 0's right half, prefixed with "¥ ".
			assertEquals("¥ " + items.getJSONObject(1).getString("ProductPrice"), SecondHandFragmentTest.text(row, R.id.home_list_item_btn_right));
		}
		// An odd last item has a row of its own, with no right half in sight.
		View last = goods().getView(rows() - 1, row, refreshView.getRefreshableView());
		// With 5 items the last row holds only item 4, so its right half must be INVISIBLE; with
		// an even count it stays VISIBLE.
		assertEquals(items.length() % 2 == 0 ? View.VISIBLE : View.INVISIBLE, last.findViewById(R.id.home_list_item_right).getVisibility());
	}

	private void pullUp() {
		ListView listView = refreshView.getRefreshableView();
		// The list is scrolled by 500 first, then pulled up by 400.
		SecondHandFragmentTest.scroll(listView, 500);
		SecondHandFragmentTest.pull(refreshView, -400);
		TestSupport.await(() -> !refreshView.isRefreshing());
	}

	@Test
	public void filtersAndSortsByTheMenus_pagesAndSaysWhenNothingMatches() throws Exception {
		JSONObject model = StartSupport.backend("ProductSecond/GetSearchModel", new JSONObject());
		open();
		assertShows(page("0", "0", "0", "0", 1));
		// Both pull directions are allowed after page 1; after page 2 only pulling from the start
		// remains.
		assertEquals(PullToRefreshBase.Mode.BOTH, refreshView.getMode());
		pullUp();
		// Page 1 fills 10 rows of 20 items, so a page 2 of 6 items gives (20 + 6) / 2 = 13 rows.
		assertEquals((20 + page("0", "0", "0", "0", 2).length()) / 2, rows());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refreshView.getMode());

		// Coming from 筛选, the brand menu opens by itself, with the brands of the backend.
		assertTrue(menu().isShowing());
		ListView brands = (ListView) menu().getContentView().findViewById(R.id.menu_listview);
		// Menu entry 1 must show the BrandName of BrandData entry 1, and picking it filters by
		// that BrandID.
		JSONObject apple = model.getJSONArray("BrandData").getJSONObject(1);
		assertEquals(apple.getString("BrandName"), ((TextView) brands.getAdapter().getView(1, null, brands)).getText().toString());
		pick(1);
		assertShows(page("0", apple.getString("BrandID"), "0", "0", 1));
		// Each pick keeps the earlier ones, so the shown page must match sort, brand, price and
		// category together.
		pick(R.id.activity_secondhand_list_sortBtn, 1);
		assertShows(page("1", apple.getString("BrandID"), "0", "0", 1));
		pick(R.id.activity_secondhand_list_priceBtn, 2);
		assertShows(page("1", apple.getString("BrandID"), "0", "2", 1));
		String phones = model.getJSONArray("CategoryData").getJSONObject(1).getString("CategoryID");
		pick(R.id.activity_secondhand_list_typeBtn, 1);
		assertShows(page("1", apple.getString("BrandID"), phones, "2", 1));

		pick(R.id.activity_secondhand_list_priceBtn, 4);
		assertEquals(0, page("1", apple.getString("BrandID"), phones, "4", 1).length());
		// When a filter matches nothing, net_err shows the no-match text and the list is hidden.
		assertEquals(View.VISIBLE, act.findViewById(R.id.net_err).getVisibility());
		assertEquals("没有符合条件的商品", ((TextView) act.findViewById(R.id.net_err_textview)).getText().toString());
		assertEquals(View.GONE, refreshView.getVisibility());

		// 三星 from 5000 to 10000: one match, shown.
		pick(R.id.activity_secondhand_list_priceBtn, 3);
		pick(R.id.activity_secondhand_list_brandBtn, 2);
		// Brand menu entry 2 sends BrandID "2", and this filter set has exactly one item.
		assertShows(page("1", "2", phones, "3", 1));
		assertEquals(1, page("1", "2", phones, "3", 1).length());
		assertEquals(View.VISIBLE, refreshView.getVisibility());
	}

	@Test
	public void pickingTheSameBrandOrTypeAgainKeepsThePagesLoaded() throws Exception {
		open();
		// Entry 0 is picked in the brand menu that opened on its own.
		pick(0);
		pullUp();
		int loaded = rows();
		assertTrue(loaded > 10);
		pick(R.id.activity_secondhand_list_brandBtn, 0);
		// Picking the entry already chosen must not reload, so the rows after the pull-up remain.
		assertEquals(loaded, rows());
		pick(R.id.activity_secondhand_list_typeBtn, 0);
		pullUp();
		pick(R.id.activity_secondhand_list_typeBtn, 0);
		assertEquals(loaded, rows());
	}

	@Test
	public void aFailedReloadSaysSoAndKeepsTheList() throws Exception {
		open();
		// The brand menu that opened on its own is closed before the reload is forced.
		menu().dismiss();
		StartSupport.backendRunning(false);
		try {
			// setRefreshing(true) starts a pull-down reload, which fails with the backend stopped,
			// and the pull-up after it fails too.
			refreshView.setRefreshing(true);
			TestSupport.await(() -> !refreshView.isRefreshing());
			pullUp();
		} finally {
			StartSupport.backendRunning(true);
		}
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// Despite both failures the 10 rows of page 1 and the visible list remain.
		assertEquals(10, rows());
		assertEquals(View.VISIBLE, refreshView.getVisibility());
		// The page whose pull-up failed is the one the next pull-up loads.
		pullUp();
		assertEquals((20 + page("0", "0", "0", "0", 2).length() + 1) / 2, rows());
	}

	@Test
	public void beforeTheMenusLoad_theirButtonsWaitAndAPullDownLoadsTheList() throws Exception {
		StartSupport.backendRunning(false);
		try {
			// Starting with the backend down makes the first load fail with the network toast.
			start();
			TestSupport.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StartSupport.backendRunning(true);
		}
		for (int id : new int[] {R.id.activity_secondhand_list_sortBtn, R.id.activity_secondhand_list_brandBtn,
				R.id.activity_secondhand_list_typeBtn, R.id.activity_secondhand_list_priceBtn}) {
			// Each filter button is pressed before its menu has data, and none of these presses
			// may throw.
			act.findViewById(id).performClick();
		}
		// A pull-down afterwards loads the 10 rows of page 1.
		refreshView.setRefreshing(true);
		TestSupport.await(() -> !refreshView.isRefreshing());
		assertEquals(10, rows());
	}
}
