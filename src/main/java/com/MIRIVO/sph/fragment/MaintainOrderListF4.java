/*
 * Shows a paged, pull-to-refresh list of the customer's orders, loaded from the
 * "Customer/GetCustomerOrderList" service with OrderType "4" and the product type chosen by the
 * host activity. getData builds and sends a request, onNetResult parses the reply into tmpList and
 * sets isSuccess, and onNetComplete swaps those rows into the adapter and picks the list mode or
 * the error panel. listindex, upOrdown and isCanloading carry paging and reload state between
 * these calls. Tapping a row opens OrderMaintainActivity for that order's number.
 */
package com.MIRIVO.sph.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.MaintainOrderListActivity;
import com.MIRIVO.sph.OrderMaintainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.MaintainOrderListAdapter;
import com.MIRIVO.sph.bean.MaintainOrderListBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintainOrderListF4 extends Fragment implements
		OnNetResultListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	private static final String ORDERSTATENAME = "OrderStateName";
	private static final String ORDERTIME = "OrderTime";
	private static final int FLAG = 291;

	private View view;
	private MaintainOrderListAdapter adapter;
	/**
	 * Static handle to the fragment whose view is live; onDestroyView clears it only if it still
	 * points at this instance.
	 */
	public static MaintainOrderListF4 INSTANCE;
	private NetController mNetController;
	private List<MaintainOrderListBean> list;
	private List<MaintainOrderListBean> tmpList;
	public PullToRefreshListView listView;
	private MaintainOrderListBean bean;
	private int producttype;
	/**
	 * Indexed by producttype in getData, so Ordertype from the activity must be 0 or 1 or the
	 * request throws ArrayIndexOutOfBoundsException.
	 */
	private String[] ProductType = { "ProductSecond", "ProductVirtua" };
	private RelativeLayout frame;
	private ImageView errImg;
	private TextView errText;
	private boolean isSuccess;
	private TextView toptext;
	/**
	 * Page number the next pull-up asks for; getData(1) resets it, and onNetComplete raises it
	 * after each successful response whose OrderCount is above 20.
	 */
	private int listindex = 1;
	public boolean isCanloading = true;
	private String ordercount;
	private static final String DATA = "data";
	private static final String ORDERCOUNT = "OrderCount";
	private static final String ORDERID = "OrderID";
	private static final String ORDERNUMBER = "OrderNumber";
	private static final String ORDERSTATEID = "OrderStateID";
	private static final String ORDERTYPENAME = "OrderTypeName";
	private static final String ORDERPRICE = "OrderPrice";
	private static final String PRODUCTTITLE = "ProductTitle";
	private static final String THUMBNAIL = "Thumbnail";
	private static final String BOOKINGNUM = "BookingNum";
	private static final String PRODUCTSERVICEID = "ProductServicerID";
	private static final String DELIVERTYPENAME = "DeliverTypeName";
	/**
	 * False for a page-1 reload, so onNetResult clears tmpList; true for a pull-up, so new rows
	 * are appended to the current ones.
	 */
	private boolean upOrdown = false;
	private ImageView loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.maintain_order_list_f4, null);
		INSTANCE = this;
		// The controller is kept across view recreations, so one NetController serves every view
		// this fragment builds.
		if (mNetController == null) {
			mNetController = new NetController();
		}
		findView();

		init();
		return view;
	}

	public void findView() {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.maintain_order_list_f4_listview);
		frame = (RelativeLayout) view.findViewById(R.id.net_err);
		errImg = (ImageView) view.findViewById(R.id.net_err_imageView);
		errText = (TextView) view.findViewById(R.id.net_err_textview);
		loading = (ImageView) view.findViewById(R.id.net_err_iv);
		toptext = (TextView) view.findViewById(R.id.net_err_toptext);
	}

	public void init() {
		AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		loading.setImageDrawable(animDrawable);
		animDrawable.start();
		// The host must be a MaintainOrderListActivity, or this cast throws ClassCastException.
		producttype = ((MaintainOrderListActivity) getActivity()).Ordertype;
		list = new ArrayList<MaintainOrderListBean>();
		tmpList = new ArrayList<MaintainOrderListBean>();
		listView.setOnRefreshListener(this);
		adapter = new MaintainOrderListAdapter(mNetController,
				MaintainOrderListActivity.INSTANCE, list, producttype, listView);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Shows the refreshing state only while a load is still owed, which holds on first
		// creation, after an empty or failed result, or after the view was destroyed.
		if (isCanloading) {
			listView.setRefreshing(true);
		}
		// The error panel is made clickable only in the empty and failure states, and a tap
		// reloads from page 1.
		frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData(1);
			}
		});
	}

	private void getData(int index) {
		if (index == 1) {
			upOrdown = false;
			listindex = 1;//下拉刷新从第1页重新计页
		} else {
			upOrdown = true;
		}

		// The list comes back and the error panel hides before the request is sent, so a retry
		// replaces the empty or failure screen.
		listView.setVisibility(View.VISIBLE);
		frame.setVisibility(View.GONE);

		try {
			// Keys and values are paired by position, so PageIndex gets index, ProductType gets
			// ProductType[producttype], and OrderType is always "4".
			String[] keys = mNetController.getStrArr("CustomerID",
					"ProductType", "OrderType", "PageIndex");
			String[] values = mNetController.getStrArr(
					PreferenceUtils
							.getCustomerID(MaintainOrderListActivity.INSTANCE),
					ProductType[producttype],
					"4", String.valueOf(index));
			String param = mNetController.getJsonStr(keys, values);
			// FLAG comes back in both callbacks, but neither one checks it.
			mNetController.requestNet("Customer/GetCustomerOrderList", param,
					this, FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jsonobj = new JSONObject(jsonResult);
			// Only the text "true" under Success counts as success, and any other value or a
			// missing key sets isSuccess to false.
			if (jsonobj.has("Success")
					&& "true".equals(jsonobj.getString("Success"))) {
				if (tmpList != null && !upOrdown) {
					tmpList.clear();
				}

				isSuccess = true;

				if (jsonobj.has(DATA)) {
					JSONArray jarr = jsonobj.getJSONArray(DATA);
					for (int i = 0; i < jarr.length(); i++) {
						// Each row gets a new bean, and keys absent from a row leave that bean's
						// fields unset.
						bean = new MaintainOrderListBean();
						JSONObject jobj = jarr.getJSONObject(i);
						if (jobj.has(ORDERID)) {
							bean.setOrderID(jobj.getString(ORDERID));
						}
						if (jobj.has(ORDERNUMBER)) {
							bean.setOrderNumber(jobj.getString(ORDERNUMBER));
						}
						if (jobj.has(ORDERSTATEID)) {
							bean.setOrderStateID(jobj.getString(ORDERSTATEID));
						}
						if (jobj.has(ORDERSTATENAME)) {
							bean.setOrderStateName(jobj
									.getString(ORDERSTATENAME));
						}
						if (jobj.has(ORDERTYPENAME)) {
							bean.setOrderTypeName(jobj.getString(ORDERTYPENAME));
						}
						if (jobj.has(ORDERPRICE)) {
							bean.setOrderPrice(jobj.getString(ORDERPRICE));
						}
						if (jobj.has(PRODUCTTITLE)) {
							bean.setProductTitle(jobj.getString(PRODUCTTITLE));
						}
						if (jobj.has(THUMBNAIL)) {
							bean.setThumbnail(jobj.getString(THUMBNAIL));
						}
						if (jobj.has(ORDERTIME)) {
							bean.setOrderTime(jobj.getString(ORDERTIME));
						}
						if (jobj.has(BOOKINGNUM)) {
							bean.setBookingNum(jobj.getString(BOOKINGNUM));
						}
						if (jobj.has(PRODUCTSERVICEID)) {
							bean.setProductServiceID(jobj
									.getString(PRODUCTSERVICEID));
						}
						if (jobj.has(DELIVERTYPENAME)) {
							bean.setDeliverTypeName(jobj
									.getString(DELIVERTYPENAME));
						}
						tmpList.add(bean);
					}
				}
				// When OrderCount is absent, ordercount keeps the value from an earlier response.
				if (jsonobj.has(ORDERCOUNT)) {
					ordercount = jsonobj.getString(ORDERCOUNT);
				}
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			isSuccess = false;//答复读不出（断网时为空）即失败，不沿用上次的结果
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// The refresh indicator is stopped first, on both the success and the failure path.
		listView.onRefreshComplete();
		// isCanloading is cleared after every finished request and set again on an empty list, a
		// failure or a destroyed view, so a recreated view starts a refresh by itself.
		isCanloading = false;
		if (isSuccess) {
			// tmpList goes on as a copy, so later responses are collected off the rows the adapter
			// holds, which change only here.
			list = tmpList;
			tmpList = new ArrayList<MaintainOrderListBean>(list);
			adapter.Refresh(list);
			// Rows become clickable only after the first successful load.
			listView.setOnItemClickListener(this);
			// An empty result shows the empty-order texts in the error panel in place of the list,
			// and a tap on the panel reloads.
			if (list.size() == 0) {
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				errImg.setImageResource(R.drawable.siaieless1);
				toptext.setVisibility(View.VISIBLE);
				toptext.setText("暂无订单");
				errText.setText("快来下单，让您的宝贝再现光彩吧");
				frame.setClickable(true);
				isCanloading = true;
			}
			int count = 0;
			try {
				count = Integer.valueOf(ordercount);
			} catch (Exception e) {
			}
			// Paging goes on only when OrderCount is above 20. A missing or non-numeric count
			// leaves count at 0, so only pull-down stays enabled. With OrderCount "35" and
			// listindex 1, listindex becomes 2 and the next pull-up asks for PageIndex 2.
			if (count > 20) {
				listindex++;
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}
		} else {
			// On failure the top text hides and the network error text shows, and the panel stays
			// clickable for a retry from page 1.
			listView.setVisibility(View.GONE);
			frame.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			errImg.setImageResource(R.drawable.siaieless1);
			toptext.setVisibility(View.GONE);
			errText.setText(R.string.no_wlan_text);
			isCanloading = true;
			frame.setClickable(true);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always reloads page 1, which resets listindex and makes onNetResult drop the
		// collected rows.
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up requests page listindex, and the returned rows are added after the ones already
		// shown.
		getData(listindex);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(MaintainOrderListActivity.INSTANCE,
				OrderMaintainActivity.class);
		// Positions here count from one, so arg2 - 1 indexes list, and tapping position 1 opens
		// list.get(0)'s order.
		intent.putExtra("OrderNumber", list.get(arg2 - 1).getOrderNumber());
		intent.putExtra("type", producttype);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_start_int_anim,
				R.anim.activity_start_out_anim);
	}

	public void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics start and end calls pair
		// up.
		MobclickAgent.onPageStart("订单页_已完成");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单页_已完成");
	}

	public void onDestroyView() {
		super.onDestroyView();
		if (mNetController != null) {
			// Cancelling the pending request here stops its callbacks from touching views that no
			// longer exist.
			mNetController.cancelTask();
		}
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		// Closes any dialog the adapter opened, since it belonged to the destroyed view.
		adapter.dismissDialog();
		isCanloading = true;//重建的视图列表为空，需重新加载
	}

}
