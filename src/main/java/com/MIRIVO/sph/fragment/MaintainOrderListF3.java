/*
 * Shows the customer's orders for one product type and order type "3" in a paged pull-to-refresh
 * list, reloading on pull-down and appending the next page on pull-up. init wires the adapter and
 * listeners and may start the list refreshing, and getData sends each page request through
 * NetController with this fragment as the callback. onNetResult fills tmpList and isSuccess from
 * the reply, and onNetComplete reads them to refresh the adapter, show the empty or no-network
 * panel, and turn pull-up on or off. Tapping a row opens OrderMaintainActivity with that order's
 * number and the product type.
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

public class MaintainOrderListF3 extends Fragment implements  OnNetResultListener,PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener{
	private View view;
	/**
	 * Points at the most recently created view's fragment, and onDestroyView clears it only while
	 * it still refers to this instance.
	 */
	public static MaintainOrderListF3 INSTANCE;
	/**
	 * producttype indexes this array, so Ordertype has to be 0 or 1, or getData throws an
	 * exception it does not catch.
	 */
	private String ProductType[]={"ProductSecond","ProductVirtua"};
	private RelativeLayout frame;
	private ImageView errImg;
	private ImageView loading;
	private TextView errText;
	private TextView toptext;
	private int producttype;
	private MaintainOrderListBean bean;
	private MaintainOrderListAdapter adapter;
	public  PullToRefreshListView listView;
	/**
	 * list is what the adapter displays; tmpList gathers the incoming reply and, for pages after
	 * the first, begins as a copy of the displayed rows.
	 */
	private List<MaintainOrderListBean> list;
	private List<MaintainOrderListBean> tmpList;
	private NetController mNetController;
	/**
	 * Sent with each request; neither callback looks at the flag it gets back.
	 */
	private static final int FLAG=0x123;
	/**
	 * Set in onNetResult and consumed in onNetComplete, so the two callbacks for one request must
	 * arrive in that order.
	 */
	private boolean isSuccess;
	/**
	 * Page requested on pull-up. It starts at 1, goes back to 1 with each page-1 request and is
	 * raised in onNetComplete.
	 */
	private int listindex=1;
	/**
	 * When true, init shows the refreshing state. It is cleared after each completed request and
	 * set again when the result is empty, the request failed or the view is destroyed.
	 */
	public boolean isCanloading=true;
	/**
	 * Holds the last OrderCount received; a reply lacking it leaves the earlier value in place.
	 */
	private String ordercount;
	/**
	 * True only for pages after the first, and only then does onNetResult keep the rows already in
	 * tmpList.
	 */
	private boolean upOrdown=false;
	private static final String DATA="data";
	private static final String ORDERID="OrderID";
	private static final String ORDERNUMBER="OrderNumber";
	private static final String ORDERSTATEID="OrderStateID";
	private static final String ORDERSTATENAME="OrderStateName";
	private static final String ORDERTYPENAME="OrderTypeName";
	private static final String ORDERPRICE="OrderPrice";
	private static final String PRODUCTTITLE="ProductTitle";
	private static final String THUMBNAIL="Thumbnail";
	private static final String ORDERTIME="OrderTime";
	private static final String BOOKINGNUM="BookingNum";
	private static final String PRODUCTSERVICEID="ProductServicerID";
	private static final String DELIVERTYPENAME="DeliverTypeName";
	private static final String ORDERCOUNT="OrderCount";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.maintain_order_list_f3, null);
		INSTANCE=this;
		// The controller survives view rebuilds, so it is reused after onDestroyView has called
		// cancelTask on it.
		if(mNetController==null){
			mNetController=new NetController();
		}
		findView();
		init();
		return view;
	}
	
	/**findViewById必须用view.***/
	public void findView(){
		listView=(PullToRefreshListView) view.findViewById(R.id.maintain_order_list_f3_listview);
		frame=(RelativeLayout) view.findViewById(R.id.net_err);
		errImg=(ImageView) view.findViewById(R.id.net_err_imageView);
		errText=(TextView) view.findViewById(R.id.net_err_textview);
		loading=(ImageView) view.findViewById(R.id.net_err_iv);
		toptext=(TextView) view.findViewById(R.id.net_err_toptext);
	}
	public void init(){
		 AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		  loading.setImageDrawable(animDrawable);
		  animDrawable.start();
		  // Must be read before the adapter is constructed, since the adapter and the request both
		  // use it.
		  producttype=((MaintainOrderListActivity) getActivity()).Ordertype;
		  list=new ArrayList<MaintainOrderListBean>();
		  tmpList=new ArrayList<MaintainOrderListBean>();
		  listView.setOnRefreshListener(this);
		  // Built on the empty list; new rows are handed over through Refresh in onNetComplete.
		  adapter=new MaintainOrderListAdapter(mNetController,MaintainOrderListActivity.INSTANCE, list, producttype,listView);
		  listView.setAdapter(adapter);
		  listView.setMode(PullToRefreshBase.Mode.BOTH);
		  if(isCanloading){
			  listView.setRefreshing(true); 
		  }
		  // Clicking the error or empty panel retries from the first page.
		  frame.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					getData(1);
					
				}
			});
	}
	/**
	 * 网络请求 传入页码，页码为1时为下拉刷新，否则为加载更多
	 */
	private void getData(int index) {
		if(index==1){
			upOrdown=false;
			listindex=1;//下拉刷新从第1页重新计页
		}else{
			upOrdown=true;
		}
		// Clears any panel shown by the previous attempt before the new request starts.
		listView.setVisibility(View.VISIBLE);
		frame.setVisibility(View.GONE);
		try {
			String key[] = mNetController.getStrArr("CustomerID", "ProductType","OrderType",
					 "PageIndex");
			// Example: producttype 0 sends "ProductSecond", the order type is fixed at "3", and
			// page 2 is sent as "2".
			String value[] = mNetController.getStrArr(PreferenceUtils.getCustomerID(MaintainOrderListActivity.INSTANCE),ProductType[producttype],"3",index+"");
			String json = mNetController.getJsonStr(key, value);
			mNetController.requestNet("Customer/GetCustomerOrderList", json,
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
			JSONObject jsonobj=new JSONObject(jsonResult);
			// A reply without Success, or with any value but the string "true", is treated as
			// failure and tmpList is left as it was.
			if(jsonobj.has("Success")&&"true".equals(jsonobj.getString("Success"))){
				if(tmpList!=null){
					if(!upOrdown){
					tmpList.clear();
					}
				}
				isSuccess=true;
				if(jsonobj.has(DATA)){
					JSONArray jarr=jsonobj.getJSONArray(DATA);
					// One bean per array element; a field whose key is absent stays unset.
					for(int i=0;i<jarr.length();i++){
						bean=new MaintainOrderListBean();
						JSONObject jobj=jarr.getJSONObject(i);
						if(jobj.has(ORDERID)){
							bean.setOrderID(jobj.getString(ORDERID));
						}
						if(jobj.has(ORDERNUMBER)){
							bean.setOrderNumber(jobj.getString(ORDERNUMBER));
						}
						if(jobj.has(ORDERSTATEID)){
							bean.setOrderStateID(jobj.getString(ORDERSTATEID));
						}
						if(jobj.has(ORDERSTATENAME)){
							bean.setOrderStateName(jobj.getString(ORDERSTATENAME));
						}
						if(jobj.has(ORDERTYPENAME)){
							bean.setOrderTypeName(jobj.getString(ORDERTYPENAME));
						}
						if(jobj.has(ORDERPRICE)){
							bean.setOrderPrice(jobj.getString(ORDERPRICE));
						}
						if(jobj.has(PRODUCTTITLE)){
							bean.setProductTitle(jobj.getString(PRODUCTTITLE));
						}
						if(jobj.has(THUMBNAIL)){
							bean.setThumbnail(jobj.getString(THUMBNAIL));
						}
						if(jobj.has(ORDERTIME)){
							bean.setOrderTime(jobj.getString(ORDERTIME));
						}
						if (jobj.has(BOOKINGNUM)) {
							bean.setBookingNum(jobj.getString(BOOKINGNUM));
						}
						if(jobj.has(PRODUCTSERVICEID)){
							bean.setProductServiceID(jobj.getString(PRODUCTSERVICEID));
						}
						if(jobj.has(DELIVERTYPENAME)){
							bean.setDeliverTypeName(jobj.getString(DELIVERTYPENAME));
						}
						tmpList.add(bean);
					}
				}
				if (jsonobj.has(ORDERCOUNT)) {
					ordercount = jsonobj.getString(ORDERCOUNT);
				}
				
			}else{
				isSuccess=false;
			}
		} catch (Exception e) {
			isSuccess=false;//答复读不出（断网时为空）即失败，不沿用上次的结果
		} 
	}
	
	@Override
	public void onNetComplete(int flag) {
		// Called whether or not the request succeeded, so the refreshing state ends before a panel
		// is chosen.
		listView.onRefreshComplete();
		isCanloading=false;
		if(isSuccess){
			// tmpList goes on as a copy, so a later result is collected off the rows the adapter
			// holds, which change only here.
			list=tmpList;
			tmpList=new ArrayList<MaintainOrderListBean>(list);
			adapter.Refresh(list);
			// The item listener is attached only after a successful load, when list holds the
			// displayed rows.
			listView.setOnItemClickListener(this);
			// An empty successful reply shows the no-orders panel and sets isCanloading again for
			// the next init.
			if (list.size()==0) {
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				toptext.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless1);
				toptext.setText("暂无订单");
				errText.setText("快来下单，让您的宝贝再现光彩吧");
				frame.setClickable(true);
			    isCanloading=true;
			}
			int count = 0;
			try {
				// A missing or non-numeric OrderCount leaves count at 0, and paging stays off.
				count = Integer.valueOf(ordercount);
			} catch (Exception e) {
			}
			// The comparison is strict: a count of exactly 20 leaves only pull-down, while 21
			// moves listindex from 1 to 2 and keeps pull-up on.
			if (count>20) {
				listindex++;
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}
		}else{
			// A failed request leaves the adapter's rows and listindex as they were, covered by
			// the no-network panel.
			listView.setVisibility(View.GONE);
			frame.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			errImg.setImageResource(R.drawable.siaieless1);
			toptext.setVisibility(View.GONE);
			errText.setText(R.string.no_wlan_text);
			isCanloading=true;
			frame.setClickable(true);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 刷新最新数据
		getData(1);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// listindex already names the next page, for example 2 after a first page whose count was
		// above 20.
		getData(listindex);// 刷新更多数据
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent=new Intent(MaintainOrderListActivity.INSTANCE,OrderMaintainActivity.class);
		// The adapter position runs one past the list index, so position 1 maps to list.get(0).
		intent.putExtra("OrderNumber", list.get(arg2-1).getOrderNumber());
		// Passes on the same product type index that selected the request's product type.
		intent.putExtra("type", producttype);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
	}
	@Override
	public void onResume() {
		super.onResume();
		 // The same page name is used in onPause, so the start and end events pair up.
		 MobclickAgent.onPageStart("订单页_已付款");
	}
	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("订单页_已付款");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mNetController != null) {
			// The pending task is cancelled, but the controller itself is kept for the next view.
			mNetController.cancelTask();
		}
		if (INSTANCE==this) {
			INSTANCE=null;
		}
		// This relies on init having created adapter for this instance.
		adapter.dismissDialog();
		isCanloading=true;//重建的视图列表为空，需重新加载
	}
}
