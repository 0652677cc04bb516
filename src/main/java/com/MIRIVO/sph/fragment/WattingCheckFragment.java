/*
 * Lists the current user's published items for one state, fetched page by page from
 * "Customer/GetProductPublish". The constructor fixes the state, the empty-list text and the
 * analytics page name, and a subclass can supply its own row adapter through createAdapter. The
 * first load and each retry go through lv.setRefreshing; a pull down asks for page 1 and a pull up
 * asks for the next page. onNetResult parses the reply into success, errorMsg, data and
 * MessageCount on the worker thread, and onNetComplete reads them on the UI thread to update
 * items, the list and the error panel.
 */
package com.MIRIVO.sph.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.FatherBaseAdapter;
import com.MIRIVO.sph.adapter.MyReleaseWattingAdapter;
import com.MIRIVO.sph.bean.MyReleaseBean;
import com.MIRIVO.sph.bean.SoldBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发布-待审（StateID "1"）；在售的SalesFragment只换了状态、列表和提示
 */
public class WattingCheckFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,OnNetResultListener,View.OnClickListener{
	private final String stateID, emptyText, pageName;
	private PullToRefreshListView lv;
	private FatherBaseAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is cleared and appended to rather than
	 * reassigned.
	 */
	private List<MyReleaseBean> items = new ArrayList<MyReleaseBean>(); // 列表所示
	/**
	 * Rows of the latest successful reply; onNetComplete moves them into items.
	 */
	private List<MyReleaseBean> data;
	private RelativeLayout netErrLayout;
	private ImageView netErrIv;
	private TextView netErrTv;
	private NetController mNetController;
	/**
	 * Advances only after a successful pull up, so after a failure the next pull up asks for the
	 * same page again.
	 */
	private int page = 1; // 已加载的页
	private boolean success = false;
	private String errorMsg = null;
	/**
	 * Set to 0 when the reply has no "MessageCount".
	 */
	private int MessageCount = 0; // 本页条数，20条时可上拉加载更多
	private final int FLAG_PULL_DOWN = 0x123;
	private final int FLAG_PULL_UP = 0x124;

	public WattingCheckFragment() {
		this("1", "暂时没有待审核的物品哦", "我的发布_待审界面");
	}

	protected WattingCheckFragment(String stateID, String emptyText, String pageName) {
		this.stateID = stateID;
		this.emptyText = emptyText;
		this.pageName = pageName;
	}

	protected FatherBaseAdapter createAdapter(List<MyReleaseBean> items) {
		return new MyReleaseWattingAdapter(items);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_release_fragment, container,false);
		// Created only once per fragment, so the same controller serves every view built later.
		if(mNetController == null){
			mNetController = new NetController();
		}
		lv = (PullToRefreshListView) view.findViewById(R.id.my_release_fragment_lv);
		netErrLayout = (RelativeLayout) view.findViewById(R.id.net_err);
		netErrIv = (ImageView) view.findViewById(R.id.net_err_imageView);
		netErrTv = (TextView) view.findViewById(R.id.net_err_textview);
		netErrLayout.setOnClickListener(this);
		adapter = createAdapter(items);
		lv.setAdapter(adapter);
		// Starts with pull down only; onNetComplete opens pull up once a full page has arrived.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv.setOnRefreshListener(this);
		lv.setRefreshing();
		return view;
	}

	@Override
	public void onClick(View v) {
		// 点击重试
		netErrLayout.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
		lv.setRefreshing();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		request(FLAG_PULL_DOWN, 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		request(FLAG_PULL_UP, page + 1);
	}

	private void request(int flag, int pageIndex){
		// Reset before each request so that a reply without "Success" or "ErrorMessage" cannot
		// reuse the previous call's values.
		success = false;
		errorMsg = null;
		// Keys and values are paired by position, so both lists must keep the same order.
		String[] keys  = mNetController.getStrArr("CustomerID","StateID","PageIndex");
		String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(getActivity()),stateID,pageIndex+"");
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetProductPublish", param, this, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			// An empty body from a failed request throws here, and the catch turns it into a
			// failure.
			JSONObject obj = new JSONObject(jsonResult);
			if(CommonUtils.checkKey(obj, "Success")){
				success = obj.getBoolean("Success");
			}
			// Every field of a row is optional; a missing key leaves that bean field unset.
			if(success){
				data = new ArrayList<MyReleaseBean>();
				if(CommonUtils.checkKey(obj, "PublishData")){
					JSONArray dataArr = obj.getJSONArray("PublishData");
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject dataObj = dataArr.getJSONObject(i);
						MyReleaseBean bean = new MyReleaseBean();
						if(CommonUtils.checkKey(dataObj, "ProductTitle")){
							bean.setDesc(dataObj.getString("ProductTitle"));
						}
						if(CommonUtils.checkKey(dataObj, "ProductStateID")){
							bean.setStatus(dataObj.getString("ProductStateID"));
						}
						if(CommonUtils.checkKey(dataObj, "ProductStateName")){
							bean.setStatusStr(dataObj.getString("ProductStateName"));
						}
						if(CommonUtils.checkKey(dataObj, "ProductPrice")){
							bean.setPrice(dataObj.getString("ProductPrice"));
						}
						if(CommonUtils.checkKey(dataObj, "Thumbnail")){
							bean.setImg(dataObj.getString("Thumbnail"));
						}
						if(CommonUtils.checkKey(dataObj, "Reason")){
							bean.setReason(dataObj.getString("Reason"));
						}
						if(CommonUtils.checkKey(dataObj, "BrowseNumber")){
							bean.setScan(dataObj.getInt("BrowseNumber"));
						}
						if(CommonUtils.checkKey(dataObj, "ProductDay")){
							bean.setShowDay(dataObj.getString("ProductDay"));
						}
						// The same-kind sold goods of the row are parsed into their own beans and
						// attached to the row.
						if(CommonUtils.checkKey(dataObj, "SoldBrandData")){
							JSONArray soldArr = dataObj.getJSONArray("SoldBrandData");
							List<SoldBean> soldList = new ArrayList<SoldBean>();
							//同类已售商品
							for (int j = 0; j < soldArr.length(); j++) {
								JSONObject soldObj = soldArr.getJSONObject(j);
								SoldBean soldBean = new SoldBean();
								if(CommonUtils.checkKey(soldObj, "ProductID")){
									soldBean.setProductID(soldObj.getString("ProductID"));
								}
								if(CommonUtils.checkKey(soldObj, "ProductPrice")){
									soldBean.setPrice(soldObj.getString("ProductPrice"));
								}
								if(CommonUtils.checkKey(soldObj, "Thumbnail")){
									soldBean.setImgUrl(soldObj.getString("Thumbnail"));
								}
								soldList.add(soldBean);
							}
							bean.setSoldData(soldList);
						}
						if(CommonUtils.checkKey(dataObj, "ProductID")){
							bean.setProductID(dataObj.getString("ProductID"));
						}
						if(CommonUtils.checkKey(dataObj, "PublishTime")){
							bean.setTime(dataObj.getString("PublishTime"));
						}
						data.add(bean);
					}
				}
				// A reply with MessageCount 20 lets onNetComplete enable pull up; a missing key
				// counts as 0 and leaves pull up off.
				MessageCount = CommonUtils.checkKey(obj, "MessageCount") ? obj.getInt("MessageCount") : 0;
			}else{
				if(CommonUtils.checkKey(obj, "ErrorMessage")){
					errorMsg = obj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			// One malformed field fails the whole reply, and none of its rows reach items.
			success = false;
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		if(success){
			// Example: with page 2 shown, a pull up asks for page 3 and on success sets page to 3
			// and appends below; a pull down resets page to 1 and replaces the whole list.
			if(flag == FLAG_PULL_DOWN){
				page = 1;
				items.clear();
			}else{
				page++;
			}
			items.addAll(data);
			adapter.notifyDataSetChanged();
			// A successful reply that leaves the list empty shows the empty panel with emptyText.
			if(adapter.getCount() <= 0){
				showErr(R.drawable.no_release_icon, emptyText);
			}else{
				netErrLayout.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}
		}else{
			// A failure toasts the server's message or the general network text; the panel
			// replaces the list only when no rows are shown, so rows already loaded stay visible.
			SToast.showToast(errorMsg != null ? errorMsg : getString(R.string.net_err), getActivity());
			if(adapter.getCount() <= 0){
				showErr(R.drawable.no_wlan_icon, errorMsg != null ? errorMsg : getString(R.string.no_wlan_text));
			}
		}
		lv.onRefreshComplete();
		//判断是否显示分页
		if(success){
			// Only a page of exactly 20 rows enables pull up; a failed request keeps the previous
			// mode.
			lv.setMode(MessageCount == 20 ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * 无数据或加载失败时显示的提示，点击重试
	 */
	private void showErr(int resId, String text) {
		// The panel takes the list's place; onClick hides it again and starts a retry.
		netErrLayout.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		netErrIv.setVisibility(View.VISIBLE);
		netErrIv.setImageResource(resId);
		netErrTv.setVisibility(View.VISIBLE);
		netErrTv.setText(text);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page analytics use pageName, so each subclass is counted under its own name.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mNetController != null){
			// Cancels the controller's pending task when the view goes; the controller itself is
			// kept for the next view.
			mNetController.cancelTask();
		}
	}
}
