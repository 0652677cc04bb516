/*
 * Robolectric tests of the home tab inside MainActivity, run against the test backend that
 * StartSupport exposes. Each test starts from reset preferences. start() builds the activity and
 * caches the pull-to-refresh list. goods() unwraps that list's adapter, so counts refer to goods
 * rows only. The main test reads the backend pages itself and compares them with the rows shown,
 * where each row pairs two goods. Another test drives HomeListViewAdapter directly with an odd
 * number of items. A third switches the backend off to reach the error page and its retry.
 */
package com.MIRIVO.sph.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.ScanNetPicAct;
import com.MIRIVO.sph.SecondBrandListAct;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.StartSupport;
import com.MIRIVO.sph.TestSupport;
import com.MIRIVO.sph.WareDetailActivity;
import com.MIRIVO.sph.adapter.HomeListViewAdapter;
import com.MIRIVO.sph.bean.HomeSecondListBean;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;

/** The home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private MainActivity main;
	private PullToRefreshListView refreshView;
	private ListView listView;

	@Before
	public void setUp() throws Exception {
		// Runs before any activity is built, so every test begins from the same stored preferences
		// whatever an earlier test saved.
		StartSupport.freshPreferences();
		PreferenceUtils.setFistStar(SphApplication.getInstance());
	}

	/**
	 * setup() takes the activity through create, start and resume, so the first load is already
	 * under way on return; refreshView and listView are set only here, so goods() and the other
	 * helpers need start() first.
	 */
	private void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		refreshView = (PullToRefreshListView) main.findViewById(R.id.home_listView);
		listView = refreshView.getRefreshableView();
	}

	private ListAdapter goods() {
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
		// unwrapping it means counts leave out the advert header and the loading footer, and the
		// cast fails if no wrapper is present.
		return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Sends the same query as the home list, sort type 2 and a 1-based page index as a string, and
	 * returns the raw data array for comparison with what is shown.
	 */
	private static JSONArray goodsPage(int page) throws Exception {
		return StartSupport.backend("ProductSecond/GetHomeSecondList",
				new JSONObject().put("SortType", "2").put("PageIndex", page + "")).getJSONArray("data");
	}

	/** Taps the picture that a banner page or an advert block shows; the screen it opens. */
	private Intent tap(View pictureHolder) {
		// performClick returns true only when a click listener is set, so the assert proves the
		// picture is wired; getNextStartedActivity returns the latest started intent, or null if
		// none was started.
		View picture = pictureHolder.findViewById(R.id.secondhand_item_page_image);
		assertTrue(picture.performClick());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void showsAdvertsAndGoodsFromTheBackend_refreshesLoadsMoreAndOpensWhatIsTapped() throws Exception {
		JSONArray page1 = goodsPage(1), page2 = goodsPage(2);
		// A full page of 20 records fills 10 rows of two, and only a full page makes the list ask
		// for the next one later.
		assertEquals(20, page1.length());
		start();
		// Waiting for refreshing to end as well as for the count means the first load has
		// finished, not merely produced rows.
		TestSupport.await(() -> goods().getCount() == 10 && !refreshView.isRefreshing());

		// Row 0 shows record 0 in its left half and record 1 in its right half; the price gains
		// the full-width yen sign in front.
		View row = goods().getView(0, null, listView);
		JSONObject first = page1.getJSONObject(0), second = page1.getJSONObject(1);
		assertEquals(first.getString("OldDegree"), ((TextView) row.findViewById(R.id.home_list_item_textview1_left)).getText().toString());
		assertEquals(second.getString("ProductTitle"), ((TextView) row.findViewById(R.id.home_list_item_textview2_right)).getText().toString());
		assertEquals("￥" + first.getString("ProductPrice"), ((TextView) row.findViewById(R.id.home_list_item_btn_left)).getText().toString());
		row.findViewById(R.id.home_list_item_right).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SecondHandWareDetailAct.class.getName(), opened.getComponent().getClassName());
		assertEquals(second.getString("ProductID"), opened.getStringExtra("ProductID"));

		// The home adverts: 3 banners (with their dots), then the blocks of 2, 6 and 5.
		ViewPager banner = (ViewPager) main.findViewById(R.id.home_viewpager);
		// A count of Integer.MAX_VALUE makes the three banners seem endless; the current item
		// modulo 3 being 0 means the pager starts on the first banner.
		assertEquals(Integer.MAX_VALUE, banner.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.home_list_head_pointGroup)).getChildCount());
		assertEquals(0, banner.getCurrentItem() % 3);
		// findPage only searches pages currently attached to the pager, which includes the first
		// banner near the starting position.
		opened = tap(findPage(banner, "ad_home_1"));
		assertEquals(WareDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("ProductID=104", opened.getStringExtra("parameters"));
		opened = tap(main.findViewById(R.id.home_list_head_advert_hor1));
		assertEquals(SecondBrandListAct.class.getName(), opened.getComponent().getClassName());
		assertEquals("CategoryID=2", opened.getStringExtra("parameters"));
		opened = tap(main.findViewById(R.id.home_list_head_advert_ver6));
		assertEquals(ScanNetPicAct.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://app.shop.example/img/ad_ver_6.png", opened.getStringArrayListExtra("KEY_IMGLIST").get(0));
		opened = tap(main.findViewById(R.id.home_list_head_advert_mix5));
		assertEquals("Keyword=iPhone", opened.getStringExtra("parameters"));

		// The end of the list loads page 2 (a full page 1 came); page 2 is not full, so no page 3.
		listView.setSelection(listView.getCount() - 3);
		TestSupport.await(() -> goods().getCount() == 10 + (page2.length() + 1) / 2);
		assertEquals(page2.getJSONObject(0).getString("ProductTitle"),
				((TextView) goods().getView(10, null, listView).findViewById(R.id.home_list_item_textview2_left)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.home_list_foot_loadingmore).getVisibility());
		// Scrolling back to the top and down to the end again, with the main looper idled each
		// time, must not show the loading footer, because a short page 2 ends the paging.
		listView.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		listView.setSelection(listView.getCount() - 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.home_list_foot_loadingmore).getVisibility());

		// A pull down starts again from page 1.
		refreshView.setRefreshing(true);
		TestSupport.await(() -> !refreshView.isRefreshing());
		assertEquals(10, goods().getCount());
	}

	@Test
	public void anOddLastItemHasARowOfItsOwn_withNoRightHalfInSight() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(host);
		List<HomeSecondListBean> items = new ArrayList<HomeSecondListBean>();
		for (int i = 1; i <= 3; i++) {
			HomeSecondListBean item = new HomeSecondListBean();
			item.setProductTitle("item " + i);
			item.setProductPrice(i + "00");
			items.add(item);
		}
		HomeListViewAdapter adapter = new HomeListViewAdapter(host, items);
		// Three items fill (3+1)/2 = 2 rows, the second holding only item 3 in its left half.
		assertEquals(2, adapter.getCount());
		View last = adapter.getView(1, null, parent);
		assertEquals("item 3", ((TextView) last.findViewById(R.id.home_list_item_textview2_left)).getText().toString());
		// INVISIBLE rather than GONE keeps the empty right half taking its space, so the single
		// item keeps its width.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.home_list_item_right).getVisibility());
		// Passing the odd row back as convertView for row 0 must show the right half again, so the
		// adapter has to reset visibility on recycled views.
		assertEquals(View.VISIBLE, adapter.getView(0, last, parent).findViewById(R.id.home_list_item_right).getVisibility());
	}

	private static View findPage(ViewGroup banner, String picture) {
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			// Each page's picture carries its URL as a tag; String.valueOf turns a missing tag
			// into "null" instead of throwing, so that page simply doesn't match.
			Object url = page.findViewById(R.id.secondhand_item_page_image).getTag(R.id.home_imageview_tag8);
			if (String.valueOf(url).contains(picture)) {
				return page;
			}
		}
		throw new AssertionError("no banner page shows " + picture);
	}

	@Test
	public void failedLoadShowsTheErrorPage_aTapLoadsAgain() throws Exception {
		// The backend is turned back on in finally even if the wait times out, so later tests
		// never find it off.
		StartSupport.backendRunning(false);
		try {
			start();
			TestSupport.await(() -> main.findViewById(R.id.home_fragment_net_err).getVisibility() == View.VISIBLE);
		} finally {
			StartSupport.backendRunning(true);
		}
		// The error page takes the list's place, so the list is GONE rather than hidden behind it.
		assertEquals(View.GONE, refreshView.getVisibility());
		assertEquals(main.getString(R.string.no_wlan_text), ((TextView) main.findViewById(R.id.home_fragment_net_err).findViewById(R.id.net_err_textview)).getText().toString());
		// Tapping the error page retries: it hides at once, before the reload completes, and the
		// list returns once the goods arrive.
		main.findViewById(R.id.home_fragment_net_err).performClick();
		assertFalse(main.findViewById(R.id.home_fragment_net_err).isShown());
		TestSupport.await(() -> goods().getCount() == 10);
		assertTrue(refreshView.isShown());
	}
}
