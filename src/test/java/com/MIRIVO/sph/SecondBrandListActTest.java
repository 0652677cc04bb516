/*
 * Checks SecondBrandListAct, the paged goods list for a banner or link parameter, against
 * StartSupport's backend replacement. open() starts it the way the second-hand banner does, with
 * from 0 and the parameter, and goods() reaches the SecondBrandGoodsAdapter inside the list's
 * header adapter. page() asks ProductSecond/GetSecondAdvertList for one page directly so the
 * screen can be compared with it. The tests cover paging with a failed pull-up, a link whose
 * filter must carry on to later pages, and the error page with its retry.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.SecondBrandGoodsAdapter;
import com.MIRIVO.sph.fragment.SecondHandFragmentTest;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;

/** The goods of a brand or advert banner. */
@RunWith(RobolectricTestRunner.class)
public class SecondBrandListActTest {

	/**
	 * Both fields are set when a test opens the screen and read by goods() and the await lambdas.
	 */
	private SecondBrandListAct act;
	private PullToRefreshListView refreshView;

	@Before
	public void setUp() throws Exception {
		StartSupport.freshPreferences();
	}

	/** Opened as the second-hand banner opens it. */
	private void open(String parameter) {
		act = Robolectric.buildActivity(SecondBrandListAct.class, new Intent(SphApplication.getInstance(), SecondBrandListAct.class)
				.putExtra("from", 0).putExtra("parameters", parameter)).setup().get();
		refreshView = (PullToRefreshListView) act.findViewById(R.id.activity_secondbrand_list_listView);
	}

	private SecondBrandGoodsAdapter goods() {
		// The list view's adapter is a HeaderViewListAdapter, and the goods adapter is the one it
		// wraps.
		return (SecondBrandGoodsAdapter) ((HeaderViewListAdapter) refreshView.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static JSONArray page(String parameter, int page) throws Exception {
		// PageIndex is sent as a string, hence page + "".
		return StartSupport.backend("ProductSecond/GetSecondAdvertList", new JSONObject().put("Parameter", parameter).put("PageIndex", page + ""))
				.getJSONArray("data");
	}

	@Test
	public void showsTheBannersGoodsPageByPage_andOpensACard() throws Exception {
		JSONArray banners = StartSupport.backend("HomePage/HomeAdvert", new JSONObject().put("HomeType", "2")).getJSONArray("data");
		// The banner used is the last one of HomeType 2.
		String all = banners.getJSONObject(banners.length() - 1).getString("Parameter");
		JSONArray page1 = page(all, 1), page2 = page(all, 2);
		open(all);
		// Rows hold two items each, left and right, so the first load shows 10 rows, and the right
		// card of row 0 opens page 1's item 1.
		TestSupport.await(() -> goods().getListSize() == 10 && !refreshView.isRefreshing());
		View row = goods().getView(0, null, refreshView.getRefreshableView());
		assertEquals(page1.getJSONObject(0).getString("ProductTitle"), SecondHandFragmentTest.text(row, R.id.secondhand_fragment_child_item3_LdescTv));
		// The item2Layout part stays hidden in this list's rows.
		assertEquals(View.GONE, row.findViewById(R.id.secondhand_fragment_child_item2Layout).getVisibility());
		row.findViewById(R.id.secondhand_fragment_child_item3_Rlayout).performClick();
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(SecondHandWareDetailAct.class.getName(), opened.getComponent().getClassName());
		assertEquals(page1.getJSONObject(1).getString("ProductID"), opened.getStringExtra("ProductID"));

		// A pull-up that fails leaves page 2 for the next one.
		ListView listView = refreshView.getRefreshableView();
		SecondHandFragmentTest.scroll(listView, 500);
		// With the backend stopped the pull-up fails; the finally restarts the backend even if the
		// wait fails, so later code still has one.
		StartSupport.backendRunning(false);
		try {
			SecondHandFragmentTest.pull(refreshView, -400);
			TestSupport.await(() -> !refreshView.isRefreshing());
		} finally {
			StartSupport.backendRunning(true);
		}
		// The failed pull-up must leave the first page's 10 rows untouched.
		assertEquals(10, goods().getListSize());
		SecondHandFragmentTest.scroll(listView, 500);
		SecondHandFragmentTest.pull(refreshView, -400);
		// A page of n items adds (n + 1) / 2 rows: 7 items make 3 full rows plus one with the odd
		// item, so 4 rows.
		TestSupport.await(() -> goods().getListSize() == 10 + (page2.length() + 1) / 2);
		assertEquals(page2.getJSONObject(0).getString("ProductTitle"),
				SecondHandFragmentTest.text(goods().getView(10, null, listView), R.id.secondhand_fragment_child_item3_LdescTv));
		// After page 2 the mode allows only pulls from the start, so no further pull-up is
		// offered.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refreshView.getMode());
	}

	@Test
	public void openedFromALink_laterPagesKeepTheLinksFilter() throws Exception {
		// The link's Parameter is Keyword=G, URI-encoded, and page 2 is fetched with that filter
		// to prove later pages keep it.
		JSONArray page2 = page("Keyword=G", 2);
		act = Robolectric.buildActivity(SecondBrandListAct.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.shop.example/second?Parameter=" + Uri.encode("Keyword=G")), SphApplication.getInstance(), SecondBrandListAct.class))
				.setup().get();
		refreshView = (PullToRefreshListView) act.findViewById(R.id.activity_secondbrand_list_listView);
		TestSupport.await(() -> goods().getListSize() == 10 && !refreshView.isRefreshing());
		SecondHandFragmentTest.scroll(refreshView.getRefreshableView(), 500);
		SecondHandFragmentTest.pull(refreshView, -400);
		TestSupport.await(() -> goods().getListSize() > 10);
		assertEquals(10 + (page2.length() + 1) / 2, goods().getListSize());
		assertEquals(page2.getJSONObject(0).getString("ProductTitle"),
				SecondHandFragmentTest.text(goods().getView(10, null, refreshView.getRefreshableView()), R.id.secondhand_fragment_child_item3_LdescTv));
	}

	@Test
	public void withoutNetworkShowsTheErrorPage_aTapLoadsAgain() throws Exception {
		StartSupport.backendRunning(false);
		try {
			open("BrandID=1");
			TestSupport.await(() -> act.findViewById(R.id.net_err).getVisibility() == View.VISIBLE);
		} finally {
			StartSupport.backendRunning(true);
		}
		assertEquals(View.GONE, refreshView.getVisibility());
		// The error page shows the no_wlan_text string while the list is hidden.
		assertEquals(act.getString(R.string.no_wlan_text), ((TextView) act.findViewById(R.id.net_err_textview)).getText().toString());
		// The expected rows come from page 1 once the backend is running again, and the retry must
		// load exactly that page.
		int rows = (page("BrandID=1", 1).length() + 1) / 2;
		act.findViewById(R.id.net_err).performClick();
		TestSupport.await(() -> goods().getListSize() == rows);
		// After the retry the error page must no longer be shown.
		assertFalse(act.findViewById(R.id.net_err).isShown());
	}
}
