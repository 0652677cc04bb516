/*
 * Runs two independent requests per refresh, one for adverts and one for the first list page, each
 * on its own NetController. onNetResult only parses a reply into tmp fields and shared flags, and
 * onNetComplete then applies them to the views by request flag. success, errMsg and tmpGoodsList
 * carry one list reply from parse to display and are reset after each one. The banner moves by a
 * Handler timer that is started in showAdverts and onResume and stopped on pull-down, pause and
 * view destruction.
 */
package com.MIRIVO.sph.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.HomeListViewAdapter;
import com.MIRIVO.sph.adapter.HomeViewPagerAdapter;
import com.MIRIVO.sph.bean.HomeListHeadBean;
import com.MIRIVO.sph.bean.HomeSecondListBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.Util;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页: the banner and the advert blocks (HomePage/HomeAdvert, HomeType 1, grouped by ModularType)
 * above the two-column list of second-hand goods (ProductSecond/GetHomeSecondList). Pull down
 * reloads both; reaching the end of the list loads the next page.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, OnNetResultListener,
		AbsListView.OnScrollListener, ViewPager.OnPageChangeListener {

	/** ModularType of an advert: the banner, the row of two, the six, the mixed block of five. */
	private static final String MODULAR_BANNER = "1";
	private static final String MODULAR_HOR = "2";
	private static final String MODULAR_VER = "3";
	private static final String MODULAR_MIX = "4";
	/** 首页推荐 */
	private static final String SORT_TYPE = "2";

	/**
	 * Request flags passed to requestNet and handed back to both callbacks. They tell an advert
	 * reply from a list reply, and a reload from a next-page load.
	 */
	private final int FLAG_ADVERT = 0x121;
	private final int FLAG_LIST_PULL_DOWN = 0x122;
	private final int FLAG_LIST_PULL_UP = 0x123;
	/**
	 * Milliseconds between automatic banner moves.
	 */
	private final int delayedTime = 5000;

	private PullToRefreshListView refreshView;
	private View netErrLayout;
	private ImageView netErrIv, netErrLoadingIv;
	private TextView netErrTv;
	private TextView loadingMoreTv;

	private RelativeLayout viewpagerRela;
	private ViewPager bannerVp;
	private LinearLayout pointGroup, secondLinear, thirdLinear;
	private FrameLayout[] horViews, mixViews, verViews;
	/**
	 * One indicator dot per banner, rebuilt on each advert load; empty when there is only one
	 * banner.
	 */
	private List<ImageView> pointViews = new ArrayList<ImageView>();

	/**
	 * Separate controllers for adverts and the goods list, both used on each pull-down;
	 * onDestroyView cancels the task of each.
	 */
	private NetController mNetControllerAdvert;
	private NetController mNetControllerList;

	private List<HomeListHeadBean> bannerList = new ArrayList<HomeListHeadBean>();
	private HomeViewPagerAdapter bannerAdapter;
	/**
	 * True when there is exactly one banner; then no dots are drawn and the timer is not started.
	 */
	private boolean isOneImg;
	/**
	 * Target of the next timer move. showAdverts starts it at bannerList.size() * 1000: with 3
	 * banners that is 3000, which is 0 modulo 3, so the first dot matches. onPageSelected then
	 * sets it to the page after the one shown.
	 */
	private int curPage = 0;
	/** Adverts parsed on the worker thread, shown in onNetComplete. */
	private List<HomeListHeadBean> tmpAdvertList;

	private List<HomeSecondListBean> goodsList = new ArrayList<HomeSecondListBean>();
	/**
	 * Page parsed in onNetResult, merged into goodsList by onNetComplete and then set back to
	 * null.
	 */
	private List<HomeSecondListBean> tmpGoodsList;
	private HomeListViewAdapter goodsAdapter;
	/**
	 * page is the next page index to request: reset to 1 on pull-down and raised after each
	 * successful page. pageCount holds the reply's PageCount, is forced to 0 on any failure, and
	 * is compared with 20 in onScroll.
	 */
	private int page = 1, pageCount = 0;
	/**
	 * isLoadingMore keeps onScroll from sending a second next-page request while one is still out.
	 */
	private boolean success = false, isLoadingMore = false;
	private String errMsg = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		refreshView = (PullToRefreshListView) view.findViewById(R.id.home_listView);
		netErrLayout = view.findViewById(R.id.home_fragment_net_err);
		netErrIv = (ImageView) view.findViewById(R.id.net_err_imageView);
		netErrLoadingIv = (ImageView) view.findViewById(R.id.net_err_iv);
		netErrTv = (TextView) view.findViewById(R.id.net_err_textview);
		// The error layout starts hidden and doubles as the retry button through onClick.
		netErrLayout.setVisibility(View.GONE);
		netErrLoadingIv.setVisibility(View.GONE);
		netErrLayout.setOnClickListener(this);

		View headView = inflater.inflate(R.layout.home_list_head, null);
		viewpagerRela = (RelativeLayout) headView.findViewById(R.id.home_list_head_viewpagerRela);
		bannerVp = (ViewPager) headView.findViewById(R.id.home_viewpager);
		pointGroup = (LinearLayout) headView.findViewById(R.id.home_list_head_pointGroup);
		secondLinear = (LinearLayout) headView.findViewById(R.id.home_list_head_secondLinear);
		thirdLinear = (LinearLayout) headView.findViewById(R.id.home_list_head_thirdLinear);
		horViews = findSlots(headView, R.id.home_list_head_advert_hor1, R.id.home_list_head_advert_hor2);
		mixViews = findSlots(headView, R.id.home_list_head_advert_mix1, R.id.home_list_head_advert_mix2,
				R.id.home_list_head_advert_mix3, R.id.home_list_head_advert_mix4, R.id.home_list_head_advert_mix5);
		verViews = findSlots(headView, R.id.home_list_head_advert_ver1, R.id.home_list_head_advert_ver2,
				R.id.home_list_head_advert_ver3, R.id.home_list_head_advert_ver4,
				R.id.home_list_head_advert_ver5, R.id.home_list_head_advert_ver6);
		Util.setLinearHeight(viewpagerRela, 400, -1, Util.getwidth(getActivity()), 0, 0, 0, 0);
		bannerAdapter = new HomeViewPagerAdapter(bannerList, getActivity());
		bannerVp.setAdapter(bannerAdapter);
		bannerVp.setOnPageChangeListener(this);
		Util.setViewPagerScrollSpeed(bannerVp, getActivity(), 1000);

		View footView = inflater.inflate(R.layout.home_list_foot, null);
		loadingMoreTv = (TextView) footView.findViewById(R.id.home_list_foot_loadingmore);
		loadingMoreTv.setVisibility(View.GONE);

		ListView listView = refreshView.getRefreshableView();
		// Header and footer are added with isSelectable false, so the adverts and the loading foot
		// are not treated as list items.
		listView.addHeaderView(headView, null, false);
		listView.addFooterView(footView, null, false);
		goodsAdapter = new HomeListViewAdapter(getActivity(), goodsList);
		refreshView.setAdapter(goodsAdapter);
		// Only pull-down is enabled; next pages load from onScroll instead, which is why
		// onPullUpToRefresh is empty.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnScrollListener(this);

		// The fragment instance can outlive its view, so the controllers are created once and
		// reused when the view is rebuilt.
		if (mNetControllerAdvert == null) {
			mNetControllerAdvert = new NetController();
		}
		if (mNetControllerList == null) {
			mNetControllerList = new NetController();
		}
		// Puts the list into the refreshing state at start; the retry tap in onClick makes the
		// same call.
		refreshView.setRefreshing(true);
		return view;
	}

	/**
	 * Returns the FrameLayouts in the order of the ids, so in fillSlots slot i receives the i-th
	 * advert of its block.
	 */
	private FrameLayout[] findSlots(View headView, int... ids) {
		FrameLayout[] slots = new FrameLayout[ids.length];
		for (int i = 0; i < ids.length; i++) {
			slots[i] = (FrameLayout) headView.findViewById(ids[i]);
		}
		return slots;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_fragment_net_err:
			// Retry: hide the error screen, show the list again and re-enter the refreshing state.
			netErrLayout.setVisibility(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
			refreshView.setRefreshing(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stops the banner timer while adverts reload; showAdverts restarts it if there are
		// several banners.
		handler.removeMessages(1);
		String phone = PreferenceUtils.getPhone(getActivity());
		String[] keys = mNetControllerAdvert.getStrArr("HomeType", "Phone");
		// A null phone is sent as an empty string, so the request always carries both keys.
		String[] values = mNetControllerAdvert.getStrArr("1", phone == null ? "" : phone);
		try {
			String param = mNetControllerAdvert.getJsonStr(keys, values);
			// If building the parameters fails, the error is only printed, and the list request
			// below is still sent.
			mNetControllerAdvert.requestNet("HomePage/HomeAdvert", param, this, FLAG_ADVERT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Paging restarts at 1, and the pull-down flag makes onNetComplete replace goodsList
		// instead of appending to it.
		page = 1;
		requestList(FLAG_LIST_PULL_DOWN);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	private void requestList(int flag) {
		String[] keys = mNetControllerList.getStrArr("SortType", "PageIndex");
		// page is read as the request is built, so it must already hold the next page;
		// onNetComplete raises it after each success.
		String[] values = mNetControllerList.getStrArr(SORT_TYPE, page + "");
		try {
			String param = mNetControllerList.getJsonStr(keys, values);
			mNetControllerList.requestNet("ProductSecond/GetHomeSecondList", param, this, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject obj = new JSONObject(jsonResult);
			// An advert reply is read without a Success check. If the data array is missing, the
			// exception leaves tmpAdvertList null, and onNetComplete changes no adverts.
			if (flag == FLAG_ADVERT) {
				List<HomeListHeadBean> list = new ArrayList<HomeListHeadBean>();
				JSONArray dataArr = obj.getJSONArray("data");
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject dataObj = dataArr.getJSONObject(i);
					HomeListHeadBean bean = new HomeListHeadBean();
					bean.setImageurl(dataObj.optString("ImageUrl", null));
					bean.setHomeDescription(dataObj.optString("HomeDescription", null));
					bean.setParameter(dataObj.optString("Parameter", null));
					bean.setAdvertType(dataObj.optString("AdvertType", null));
					bean.setModularType(dataObj.optString("ModularType", null));
					list.add(bean);
				}
				tmpAdvertList = list;
				return;
			}
			List<HomeSecondListBean> list = new ArrayList<HomeSecondListBean>();
			// When the key is absent, success keeps its value, which is false here because
			// onNetComplete resets it after every list reply.
			if (CommonUtils.checkKey(obj, "Success")) {
				success = obj.getBoolean("Success");
			}
			if (success) {
				// A missing PageCount gives 0, which onScroll treats as no further page.
				pageCount = obj.optInt("PageCount", 0);
				JSONArray dataArr = obj.getJSONArray("data");
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject dataObj = dataArr.getJSONObject(i);
					HomeSecondListBean bean = new HomeSecondListBean();
					bean.setProductID(dataObj.optString("ProductID", null));
					bean.setProductStateID(dataObj.optString("ProductStateID", null));
					bean.setProductStateName(dataObj.optString("ProductStateName", null));
					bean.setProductTitle(dataObj.optString("ProductTitle", null));
					bean.setProductPrice(dataObj.optString("ProductPrice", ""));
					bean.setThumbnail(dataObj.optString("Thumbnail", null));
					bean.setOldDegree(dataObj.optString("OldDegree", null));
					list.add(bean);
				}
				tmpGoodsList = list;
			} else if (CommonUtils.checkKey(obj, "ErrorMessage")) {
				// Kept only for a failed reply; onNetComplete prefers it over the generic network
				// text in both the toast and the error screen.
				errMsg = obj.getString("ErrorMessage");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// Advert replies never touch the pull animation or the list state; only list replies do.
		if (flag == FLAG_ADVERT) {
			if (tmpAdvertList != null) {
				showAdverts(tmpAdvertList);
				tmpAdvertList = null;
			}
			return;
		}
		// A reload reply ends the pull animation, and a next-page reply frees onScroll for another
		// load and hides the foot.
		if (flag == FLAG_LIST_PULL_DOWN) {
			refreshView.onRefreshComplete();
		} else {
			isLoadingMore = false;
			loadingMoreTv.setVisibility(View.GONE);
		}
		if (success && tmpGoodsList != null) {
			if (flag == FLAG_LIST_PULL_DOWN) {
				// A reload starts a new list object rather than clearing the old one, and the
				// adapter gets the new reference through refresh.
				goodsList = new ArrayList<HomeSecondListBean>();
			}
			goodsList.addAll(tmpGoodsList);
			goodsAdapter.refresh(goodsList);
			// A full page of 20 means there may be more; the next page is asked for at the end of
			// the list.
			page++;
		} else {
			// Any failure, including a failed next page, sets pageCount to 0, so onScroll stops
			// asking for more until a later success.
			pageCount = 0;
			SToast.showToast(errMsg != null ? errMsg : getString(R.string.net_err), getActivity());
			// The full-screen error replaces the list only when no goods are shown yet; with goods
			// on screen only the toast appears.
			if (goodsList.size() <= 0) {
				netErrLayout.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.GONE);
				netErrIv.setVisibility(View.VISIBLE);
				netErrTv.setText(errMsg != null ? errMsg : getString(R.string.no_wlan_text));
			}
		}
		// Reset so the next list reply starts with no success, no message and no parsed page.
		success = false;
		errMsg = null;
		tmpGoodsList = null;
	}

	/**
	 * Banners go to the pager, the other adverts into their blocks in the order they come; a block
	 * without adverts is hidden.
	 */
	private void showAdverts(List<HomeListHeadBean> adverts) {
		List<HomeListHeadBean> hors = new ArrayList<HomeListHeadBean>();
		List<HomeListHeadBean> mixs = new ArrayList<HomeListHeadBean>();
		List<HomeListHeadBean> vers = new ArrayList<HomeListHeadBean>();
		// Cleared in place: the same list object was given to bannerAdapter at creation and is
		// given again through refresh.
		bannerList.clear();
		// Adverts whose ModularType is null or matches no constant are dropped.
		for (HomeListHeadBean bean : adverts) {
			if (MODULAR_BANNER.equals(bean.getModularType())) {
				bannerList.add(bean);
			} else if (MODULAR_HOR.equals(bean.getModularType())) {
				hors.add(bean);
			} else if (MODULAR_MIX.equals(bean.getModularType())) {
				mixs.add(bean);
			} else if (MODULAR_VER.equals(bean.getModularType())) {
				vers.add(bean);
			}
		}
		isOneImg = bannerList.size() == 1;
		bannerAdapter.refresh(bannerList, isOneImg);
		viewpagerRela.setVisibility(bannerList.size() > 0 ? View.VISIBLE : View.GONE);
		pointGroup.removeAllViews();
		pointViews.clear();
		// A single banner gets no dots; otherwise each banner gets one, and the first is
		// highlighted.
		for (int i = 0; i < bannerList.size() && !isOneImg; i++) {
			ImageView pointIv = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 15;
			lp.rightMargin = 15;
			pointIv.setLayoutParams(lp);
			pointIv.setImageResource(i == 0 ? R.drawable.banner_glide_h : R.drawable.banner_glide_n);
			pointViews.add(pointIv);
			pointGroup.addView(pointIv);
		}
		if (!isOneImg && bannerList.size() > 0) {
			// The pager jumps to this position and the timer is restarted, with any pending tick
			// removed first so only one is ever queued.
			curPage = bannerList.size() * 1000;
			bannerVp.setCurrentItem(curPage);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, delayedTime);
		}
		// The row-of-two and mixed blocks hide their whole container when empty; the vertical
		// block only hides its slots.
		secondLinear.setVisibility(fillSlots(horViews, hors) ? View.VISIBLE : View.GONE);
		thirdLinear.setVisibility(fillSlots(mixViews, mixs) ? View.VISIBLE : View.GONE);
		fillSlots(verViews, vers);
	}

	/**
	 * Each slot shows one advert as a one-page HomeViewPagerAdapter builds it, so a tap opens what
	 * its AdvertType names, as a banner tap does.
	 */
	private boolean fillSlots(FrameLayout[] slots, List<HomeListHeadBean> adverts) {
		// Adverts beyond the slot count are ignored. For example, 7 vertical adverts fill the 6
		// slots and the seventh is not shown, while 1 advert in the row of two shows slot 0 and
		// hides slot 1.
		for (int i = 0; i < slots.length; i++) {
			// Cleared first so a reload does not leave the previous advert view in the slot.
			slots[i].removeAllViews();
			if (i < adverts.size()) {
				new HomeViewPagerAdapter(Collections.singletonList(adverts.get(i)), getActivity(), true)
						.instantiateItem(slots[i], 0);
				slots[i].setVisibility(View.VISIBLE);
			} else {
				slots[i].setVisibility(View.GONE);
			}
		}
		// Reports whether the block has any advert, which decides its container's visibility.
		return adverts.size() > 0;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// At the end of the list the next page loads while the foot shows, unless the last page
		// held fewer than 20 goods.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && goodsList.size() > 0
				&& pageCount >= 20 && !isLoadingMore && !refreshView.isRefreshing()) {
			// Set before the request, so the many onScroll calls at the list end send only one
			// request; onNetComplete clears it.
			isLoadingMore = true;
			loadingMoreTv.setVisibility(View.VISIBLE);
			requestList(FLAG_LIST_PULL_UP);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// curPage becomes the page after the one shown, so a manual swipe also moves the timer's
		// next target. The lit dot is position modulo the dot count: position 3001 with 3 banners
		// lights dot 1. With no dots the loop body never runs, so there is no modulo by zero.
		curPage = position + 1;
		for (int i = 0; i < pointViews.size(); i++) {
			pointViews.get(i).setImageResource(position % pointViews.size() == i
					? R.drawable.banner_glide_h : R.drawable.banner_glide_n);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
		// Restarts the timer on return only when several banners are loaded; onPause removes it,
		// so it never runs while the page is hidden.
		if (!isOneImg && bannerAdapter.getCount() > 0) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, delayedTime);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
		handler.removeMessages(1);
	}

	/** Moves the banner on every delayedTime while there are several. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Moves to curPage and posts the next tick. onPageSelected then sets curPage one
				// further, so each tick advances one banner.
				bannerVp.setCurrentItem(curPage);
				sendEmptyMessageDelayed(1, delayedTime);
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the timer and cancels both controllers' tasks, since the views they would update
		// are being released.
		handler.removeMessages(1);
		if (mNetControllerAdvert != null) {
			mNetControllerAdvert.cancelTask();
		}
		if (mNetControllerList != null) {
			mNetControllerList.cancelTask();
		}
	}
}
