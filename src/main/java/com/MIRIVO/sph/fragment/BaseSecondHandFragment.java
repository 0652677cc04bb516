/*
 * Shows a second-hand goods home page: a banner carousel as a list header above a two-column goods
 * list with pull-to-refresh paging. onCreateView finds the views and creates two NetControllers,
 * then init builds both adapters and the header. A pull-down runs refreshRequest, which requests
 * banners and page 1 of the list. Each response arrives in onNetResult, which parses into
 * tmpbannerList or goodsList, and then in onNetComplete, which applies that data to the UI. The
 * success and errMsg fields carry the outcome from one callback to the other, and a Handler
 * advances the banner every delayedTime ms between onResume and onPause.
 */
package com.MIRIVO.sph.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.SecondHand_ListAct;
import com.MIRIVO.sph.adapter.SecondHandGoodsAdapter;
import com.MIRIVO.sph.adapter.SecondViewPagerAdapter;
import com.MIRIVO.sph.bean.SecondHandBannerBean;
import com.MIRIVO.sph.bean.SecondHandGoodsBean;
import com.MIRIVO.sph.listener.ISecondClickListener;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.Util;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手模块公用Fragment
 * 
 */
public class BaseSecondHandFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, OnNetResultListener, AbsListView.OnScrollListener, ISecondClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Receives clicks on the sort buttons; while it is null those taps do nothing and log no
	 * analytics event.
	 */
	protected View.OnClickListener onClickListener;

	protected PullToRefreshListView refreshView;
	protected RadioGroup radioGroup;
	protected RadioButton newBtn,recommendBtn,popularBtn;
	protected RelativeLayout netErrLayout;
	protected ImageView netErrIv, netErrLoadingIv;
	protected TextView netErrTv;   
	private Button screenedBtn;

	/**
	 * Sort choice, which is passed to the adapter and sent as SortType; changeBtnState acts on 1,
	 * 2 and 3.
	 */
	protected int sortType = 1;
	/**
	 * page is the next PageIndex to request; pageCount is read from the response's PageCount and
	 * compared with 20 to decide whether pull-up paging is allowed.
	 */
	protected int page = 1, pageCount = 0;
	protected SecondHandGoodsAdapter goodsAdapter;
	/**
	 * Each element is one display row of one or two goods; every list response replaces this list
	 * with a new one.
	 */
	protected List<SecondHandGoodsBean[]> goodsList;



	private NetController mNetControllerBanner;
	private NetController mNetControllerList;
	/**
	 * These flags tell the two controllers' callbacks apart in onNetResult and onNetComplete.
	 */
	protected final int FLAG_BANNER = 291;
	protected final int FLAG_LIST_PULL_DOWN = 292;
	protected final int FLAG_LIST_PULL_UP = 293;

	/**
	 * Set by onNetResult and read by onNetComplete for the same list request; success is reset to
	 * false and a shown errMsg to null afterwards, so stale results don't carry over.
	 */
	private boolean success = false;
	private String errMsg = null;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	/**首页轮播图片的资源路径***/
	protected List<SecondHandBannerBean> bannerList;
	/**
	 * Banners are parsed into this staging list and are copied into bannerList only when it is
	 * non-empty, so an empty banner response leaves the current carousel in place.
	 */
	protected List<SecondHandBannerBean> tmpbannerList;
	protected SecondViewPagerAdapter bannerAdapter;
	protected RelativeLayout bannerRela;
	protected ViewPager bannerVp;
	/**
	 * Pager position the auto-scroll handler shows next; onPageSelected keeps it one ahead of the
	 * page on screen.
	 */
	protected int curPage = 0;
	private final int delayedTime = 5000;
	/**
	 * True when exactly one banner is loaded; it hides the dots and keeps auto-scroll from
	 * starting.
	 */
	private boolean isOneImg;
	/**
	 * Holds one dot per banner, in banner order; dot i is highlighted when the pager position
	 * modulo the banner count is i.
	 */
	protected List<ImageView> pointViews;
	protected LinearLayout pointLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.secondhand_fragment_child_fragment, container, false);
		refreshView = (PullToRefreshListView) view.findViewById(R.id.secondhand_fragment_listView);
		radioGroup = (RadioGroup) view.findViewById(R.id.secondhand_fragment_typeSelLayout);
		newBtn = (RadioButton) view.findViewById(R.id.secondhand_fragment_newBtn);
		recommendBtn = (RadioButton) view.findViewById(R.id.secondhand_fragment_recommendBtn);
		popularBtn = (RadioButton) view.findViewById(R.id.secondhand_fragment_popularBtn);
		netErrLayout = (RelativeLayout) view.findViewById(R.id.net_err);
		netErrIv = (ImageView) view.findViewById(R.id.net_err_imageView);
		netErrLoadingIv = (ImageView) view.findViewById(R.id.net_err_iv);
		netErrTv = (TextView) view.findViewById(R.id.net_err_textview);
		screenedBtn = (Button) view.findViewById(R.id.secondhand_fragment_screenedBtn);

		// The error layout starts hidden, but its loading animation is already running so it is
		// live whenever the layout is shown.
		netErrLayout.setVisibility(View.GONE);
		AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		netErrLoadingIv.setImageDrawable(animDrawable);
		animDrawable.start();
		newBtn.setOnClickListener(this);
		recommendBtn.setOnClickListener(this);
		popularBtn.setOnClickListener(this);
		screenedBtn.setOnClickListener(this);
		netErrLayout.setOnClickListener(this);

		// Controllers are created only once per fragment instance, so a recreated view reuses them
		// after onDestroyView has cancelled their tasks.
		if (mNetControllerBanner == null) {
			mNetControllerBanner = new NetController();
		}
		if (mNetControllerList == null) {
			mNetControllerList = new NetController();
		}

		// init needs the views found above, so it must run after the lookups.
		init();
		return view;
	}

	protected void init() {
		changeBtnState(sortType);
		refreshView.setOnRefreshListener(this);
		refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		refreshView.setOnRefreshListener(this);

		refreshView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,true));

		// The adapter is given this list at creation; responses later hand it new lists through
		// refresh and loadMore.
		goodsList = new ArrayList<SecondHandGoodsBean[]>();
		goodsAdapter = new SecondHandGoodsAdapter(goodsList, sortType);
		goodsAdapter.setOnSecondClickListener(this);
		goodsAdapter.setOnClickListener(this);
		refreshView.setAdapter(goodsAdapter);

		// The header is inflated without a parent; its height is set through Util.setLinearHeight
		// using MainActivity's width, and only when MainActivity.INSTANCE exists.
		View bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.secondhand_fragment_child_fragment_item1,null);
		bannerRela = (RelativeLayout) bannerView.findViewById(R.id.secondhand_fragment_bannerRela);
		bannerVp=(ViewPager) bannerView.findViewById(R.id.secondhand_fragment_adVp);
		pointLayout = (LinearLayout) bannerView.findViewById(R.id.secondhand_fragment_child_fragment_item1_pointLayout);
		if(MainActivity.INSTANCE!=null){
			Util.setLinearHeight(bannerRela, 500, -1, Util.getwidth(MainActivity.INSTANCE), 0, 0, 0, 0);
		}

		bannerList = new ArrayList<SecondHandBannerBean>();
		tmpbannerList = new ArrayList<SecondHandBannerBean>();
		bannerAdapter = new SecondViewPagerAdapter(getActivity(), bannerList, isOneImg);
		bannerVp.setAdapter(bannerAdapter);
		if(MainActivity.INSTANCE!=null){
			Util.setViewPagerScrollSpeed(bannerVp, MainActivity.INSTANCE, 1000);
		}
		// The header is added to the inner ListView as a non-selectable item, so it scrolls with
		// the goods and counts toward firstVisibleItem in onScroll.
		refreshView.getRefreshableView().addHeaderView(bannerView, null, false);
		refreshView.setOnScrollListener(this);
		// Starts the list in the refreshing state as soon as the view is built.
		refreshView.setRefreshing(true);
		bannerVp.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the error screen: restores the list and sort controls and puts the list back
		// into refreshing.
		case R.id.net_err:
			netErrLayout.setVisibility(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.VISIBLE);
			screenedBtn.setVisibility(View.VISIBLE);
			refreshView.setRefreshing(true);
			break;
		// The ids ending in 2 are not looked up in this fragment; clicks also reach this method
		// from goodsAdapter, which was given this fragment as its click listener.
		case R.id.secondhand_fragment_newBtn2:
		case R.id.secondhand_fragment_newBtn:
			// The sort change itself is left to the outer listener, and the analytics event is
			// logged only when one is set.
			if (onClickListener != null) {
				onClickListener.onClick(v);
				MobclickAgent.onEvent(getActivity(), "secondhand_new");
			}
			break;
		case R.id.secondhand_fragment_recommendBtn2:
		case R.id.secondhand_fragment_recommendBtn:
			if (onClickListener != null) {
				onClickListener.onClick(v);
				MobclickAgent.onEvent(getActivity(), "secondhand_recommend");
			}
			break;
		case R.id.secondhand_fragment_popularBtn2:
		case R.id.secondhand_fragment_popularBtn:
			if (onClickListener != null) {
				onClickListener.onClick(v);
				MobclickAgent.onEvent(getActivity(), "secondhand_popular");
			}
			break;
		case R.id.secondhand_fragment_screenedBtn2:
		case R.id.secondhand_fragment_screenedBtn:
			// Opens SecondHand_ListAct with isFromHome false, but only while MainActivity.INSTANCE
			// exists, since its transition animation is applied on that activity.
			if(MainActivity.INSTANCE!=null){
				startActivity(new Intent(MainActivity.INSTANCE, SecondHand_ListAct.class).putExtra("isFromHome", false));
				MainActivity.INSTANCE.overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the compound drawables of the two buttons that are not chosen and leaves the chosen
	 * one untouched; any value other than 1, 2 or 3 changes nothing.
	 */
	protected void changeBtnState(int choice) {
		if (choice == 1) {
			recommendBtn.setCompoundDrawables(null, null, null, null);
			popularBtn.setCompoundDrawables(null, null, null, null);
		} else if (choice == 2) {
			newBtn.setCompoundDrawables(null, null, null, null);
			popularBtn.setCompoundDrawables(null, null, null, null);
		} else if (choice == 3) {
			newBtn.setCompoundDrawables(null, null, null, null);
			recommendBtn.setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshRequest();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreRequest();
	}

	private void refreshRequest() {
		// Stops banner auto-scroll while new banners load; onNetComplete starts it again.
		handler.removeMessages(1);
		String[] keys = mNetControllerBanner.getStrArr("HomeType","Phone");
		// The phone number is sent as an empty string when none is stored.
		String[] values = mNetControllerBanner.getStrArr("2", PreferenceUtils.getPhone(getActivity())==null?"":PreferenceUtils.getPhone(getActivity()));
		try {
			String param = mNetControllerBanner.getJsonStr(keys, values);
			mNetControllerBanner.requestNet("HomePage/HomeAdvert", param, this, FLAG_BANNER);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A pull-down always restarts paging, so page is set to 1 before its value is put into the
		// request.
		page = 1;
		String[] listKeys = mNetControllerList.getStrArr("SortType", "PageIndex");
		String[] listValues = mNetControllerList.getStrArr(sortType+"", page + "");
		try {
			String listParam = mNetControllerList.getJsonStr(listKeys, listValues);
			mNetControllerList.requestNet("ProductSecond/GetHomeSecondList", listParam, this, FLAG_LIST_PULL_DOWN);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests whatever page holds; the pull-down completion has already advanced it to 2 when
	 * paging is allowed.
	 */
	private void loadMoreRequest() {
		String[] listKeys = mNetControllerList.getStrArr("SortType", "PageIndex");
		String[] listValues = mNetControllerList.getStrArr(sortType+"", page + "");
		try {
			String listParam = mNetControllerList.getJsonStr(listKeys, listValues);
			mNetControllerList.requestNet("ProductSecond/GetHomeSecondList", listParam, this, FLAG_LIST_PULL_UP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onNetResult(String jsonResult, int flag) {
		switch (flag) {
		case FLAG_BANNER:
			try {
				// If data is missing, getJSONArray throws before the clear below, so tmpbannerList
				// keeps its earlier contents and onNetComplete shows those again.
				JSONObject result = new JSONObject(jsonResult);
				JSONArray dataArr = result.getJSONArray("data");
				if(dataArr!=null){
					if(tmpbannerList==null){
						tmpbannerList = new ArrayList<SecondHandBannerBean>();	
					}else{
						tmpbannerList.clear();
					}
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject dataObj = dataArr.getJSONObject(i);
						SecondHandBannerBean bannerBean = new SecondHandBannerBean();
						// Each field is copied only when its key is present; absent keys leave the
						// bean's default.
						if (dataObj.has("ImageUrl")) {
							bannerBean.setImgUrl(dataObj.getString("ImageUrl"));
						}
						if(CommonUtils.checkKey(dataObj, "HomeDescription")){
							bannerBean.setHomeDescription(dataObj.getString("HomeDescription"));
						}
						if (dataObj.has("Parameter")) {
							bannerBean.setParameter(dataObj.getString("Parameter"));
						}
						if (dataObj.has("AdvertType")) {
							bannerBean.setAdvertType(dataObj.getString("AdvertType"));
						}
						if(dataObj.has("ModularType")){
							bannerBean.setModularType(dataObj.getString("ModularType"));
						}
						tmpbannerList.add(bannerBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case FLAG_LIST_PULL_UP:
		case FLAG_LIST_PULL_DOWN:
			// A fresh list is made before parsing, so a failed or unsuccessful response leaves an
			// empty list for onNetComplete.
			goodsList = new ArrayList<SecondHandGoodsBean[]>();
			try {
				JSONObject wareDataObj = new JSONObject(jsonResult);
				// success changes only when the Success key is present; otherwise it stays false
				// from the last reset.
				if(CommonUtils.checkKey(wareDataObj,"Success")){
					success = wareDataObj.getBoolean("Success");
					if(success){
						if(wareDataObj.has("PageCount")){
							pageCount = wareDataObj.getInt("PageCount");
						}
						if(wareDataObj.has("data")){
							JSONArray wareDataArr = wareDataObj.getJSONArray("data");
							SecondHandGoodsBean[] beans = null;
							if(wareDataArr != null ){	
								for (int i = 0; i < wareDataArr.length(); i++) {
									JSONObject wareObj = wareDataArr.getJSONObject(i);
									int j=0;
									// Items are packed two per row. With 5 items: i=0 makes a
									// 2-slot row, i=1 fills slot 1 and the row is added, i=2 and
									// i=3 do the same, and i=4, being odd and last, gets a 1-slot
									// row. The result is [a,b],[c,d],[e]; with 4 items it is
									// [a,b],[c,d].
									if ((i+1) % 2 == 1 && (i+1) != wareDataArr.length()) {
										beans = new SecondHandGoodsBean[2];
										j = 0;
									} else if ((i+1) % 2 == 0) {
										j = 1;
									}else if((i+1) % 2 == 1 && (i+1) == wareDataArr.length()){
										beans = new SecondHandGoodsBean[1];
										j = 0;
									}
									beans[j] = new SecondHandGoodsBean();
									if (wareObj.has("ProductID")) {
										beans[j].setProductID(wareObj.getString("ProductID"));
									}
									if(CommonUtils.checkKey(wareObj,"ProductStateID")){
										beans[j].setProductStateID(wareObj.getString("ProductStateID"));
									}
									if (wareObj.has("ProductTitle")) {
										beans[j].setGoodsDescs(wareObj.getString("ProductTitle"));
									}
									if (wareObj.has("ProductPrice")) {
										beans[j].setGoodsPrices(wareObj.getString("ProductPrice"));
									}
									if (wareObj.has("Thumbnail")) {
										beans[j].setBrandImgUrl(wareObj.getString("Thumbnail"));
									}
									if (wareObj.has("OldDegree")) {
										beans[j].setQuality(wareObj.getString("OldDegree"));
									}
									// A row is added once its second slot is filled, or at the
									// last item for a 1-slot row.
									if(j==1 || (i+1) == wareDataArr.length()){
										goodsList.add(beans);
									}
								}
							}
						}
					}else {
						// errMsg is recorded only for an explicit failure; onNetComplete shows it
						// in place of the generic network message.
						if(CommonUtils.checkKey(wareDataObj, "ErrorMessage")){
							errMsg = wareDataObj.getString("ErrorMessage");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case FLAG_BANNER:
			// An empty banner result changes nothing, so the dots, pager and auto-scroll stay as
			// they were.
			if(tmpbannerList == null || tmpbannerList.size() <= 0){
				return;
			}
			pointLayout.removeAllViews();
			if(pointViews == null){
				pointViews = new ArrayList<ImageView>();
			}else{
				pointViews.clear();
			}
			for (int i = 0; i < tmpbannerList.size(); i++) {
				// Dots are built only while MainActivity.INSTANCE exists; the first one starts
				// highlighted.
				if(MainActivity.INSTANCE!=null){
					ImageView pointIv = new ImageView(MainActivity.INSTANCE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin= 15;
					lp.rightMargin = 15;
					pointIv.setLayoutParams(lp);
					pointIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					if(i==0){
						pointIv.setImageResource(R.drawable.banner_glide_h);
					}else{
						pointIv.setImageResource(R.drawable.banner_glide_n);
					}
					pointViews.add(pointIv);
					pointLayout.addView(pointIv);
				}
			}
			if(tmpbannerList.size() == 1){
				isOneImg = true;
			}else {
				isOneImg = false;
			}
			bannerList.clear();
			bannerList.addAll(tmpbannerList);
			bannerAdapter.Refresh(bannerList, isOneImg);
			// Starting deep into the pager lets it move both ways. With 4 banners curPage is 4000,
			// and 4000 % 4 = 0, so the first dot matches the first banner shown.
			curPage = bannerList.size() * 1000;
			if(!isOneImg){
				pointLayout.setVisibility(View.VISIBLE);
				bannerVp.setCurrentItem(curPage);
				// Any pending tick is removed before a new one is sent, so only one auto-scroll
				// loop runs.
				if(bannerAdapter.getCount()>0){
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, delayedTime);
				}
			}else{
				pointLayout.setVisibility(View.GONE);
			}
			break;
		case FLAG_LIST_PULL_DOWN:
			// Rows replace the adapter's contents only when the response has some; an empty result
			// sets pageCount to 0, which turns off pull-up below.
			if (goodsAdapter != null && (goodsList != null && goodsList.size() > 0)) {
				goodsAdapter.refresh(goodsList);
			}else {
				pageCount = 0;
			}
			refreshView.onRefreshComplete();
			// When PageCount is below 20, only pull-down stays enabled. Otherwise page moves from
			// 1 to 2 and both directions are enabled; for example, PageCount 35 gives page 2 and
			// Mode.BOTH.
			if (pageCount < 20) {
				refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				page++;
				refreshView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			if (!success) {
				if (errMsg != null) {
					SToast.showToast(errMsg , getActivity());
					// The full-screen error replaces the list and sort controls only when the
					// adapter has no rows; with rows already shown, the toast alone reports the
					// failure.
					if(goodsAdapter.getListSize() <= 0){
						netErrLayout.setVisibility(View.VISIBLE);
						refreshView.setVisibility(View.GONE);
						radioGroup.setVisibility(View.GONE);
						screenedBtn.setVisibility(View.GONE);

						netErrIv.setVisibility(View.VISIBLE);
						netErrLoadingIv.setVisibility(View.GONE);
						netErrTv.setVisibility(View.VISIBLE);
						netErrTv.setText(errMsg);
					}
					// Cleared after use, so a later failure without ErrorMessage falls back to the
					// generic text.
					errMsg = null;
				}else {
					SToast.showToast(R.string.net_err , getActivity());
					if(goodsAdapter.getListSize() <= 0){
						netErrLayout.setVisibility(View.VISIBLE);
						refreshView.setVisibility(View.GONE);
						radioGroup.setVisibility(View.GONE);
						screenedBtn.setVisibility(View.GONE);

						netErrIv.setVisibility(View.VISIBLE);
						netErrLoadingIv.setVisibility(View.GONE);
						netErrTv.setVisibility(View.VISIBLE);
						netErrTv.setText(R.string.no_wlan_text);
					}
				}
			}
			// Reset so that the next response starts out as a failure until it parses Success
			// true.
			success = false;
			break;
		case FLAG_LIST_PULL_UP:
			if (goodsAdapter != null) {
				// loadMore receives this response's rows even when it has none, for example after
				// a failed page.
				goodsAdapter.loadMore(goodsList);
			}
			refreshView.onRefreshComplete();
			// A failed page keeps its number, so the next pull-up asks for it again.
			if (pageCount < 20) {
				refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				if (success) {
					page++;
				}
				refreshView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// A failed load-more only shows a toast; the rows already shown stay visible.
			if (!success) {
				if (errMsg != null) {
					SToast.showToast(errMsg , getActivity());
					errMsg = null;
				}else {
					SToast.showToast(R.string.net_err , getActivity());
				}
			}
			success = false;
			break;
		default:
			break;
		}	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The sort group and filter button are shown only when the first visible position is 2 or
		// more, and hidden nearer the top.
		if(firstVisibleItem >= 2 ){
			radioGroup.setVisibility(View.VISIBLE);
			screenedBtn.setVisibility(View.VISIBLE);
		}else{
			screenedBtn.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}


	@Override
	public void onSecondClick(SecondHandGoodsBean goodsBean) {
		MobclickAgent.onEvent(getActivity(), "secondhand_ware_detail_total_count");
		Intent intent = new Intent(getActivity(), SecondHandWareDetailAct.class);
		intent.putExtra("ProductID", goodsBean.getProductID());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// curPage is set one past the selected page, so the next handler tick moves forward by
		// exactly one.
		curPage = position;
		curPage = curPage + 1;
		if (curPage >= Integer.MAX_VALUE) {
			curPage = 0;
		}
		// Dots are chosen by position modulo the dot count; with 3 dots, position 3001 highlights
		// dot 1.
		for(int i = 0 ; i < pointViews.size() ; i ++){
			if(position % pointViews.size() == i){
				pointViews.get(i).setImageResource(R.drawable.banner_glide_h);
			}else{
				pointViews.get(i).setImageResource(R.drawable.banner_glide_n);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll is stopped in onPause and started again here, so the banner doesn't advance
		// while the fragment is hidden.
		restoreHandler();
	}
	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(1);
	}

	/**
	 * Starts auto-scroll only when there is more than one banner and the adapter has pages,
	 * removing any pending tick first.
	 */
	private void restoreHandler(){
		if(!isOneImg){
			if(bannerAdapter!=null){
				if(bannerAdapter.getCount()>0){
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, delayedTime);
				}
			}
		}
	}

	/**
	 * Message 1 shows curPage and schedules itself again after delayedTime, so it keeps looping
	 * until removeMessages(1) is called in refreshRequest, onPause or before a restart.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(curPage>=Integer.MAX_VALUE){
					curPage = 0;
				}
				bannerVp.setCurrentItem(curPage);
				handler.sendEmptyMessageDelayed(1, delayedTime);
				break;
			}
		};
	};

	/**
	 * Cancels both controllers' running tasks when the view is destroyed; the controllers
	 * themselves are kept for a recreated view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mNetControllerBanner != null) {
			mNetControllerBanner.cancelTask();
		}
		if (mNetControllerList != null) {
			mNetControllerList.cancelTask();
		}
	}
}
