/*
 * Shows the signed-in customer's sold listings in a pull-to-refresh list, paged through the
 * Customer/GetProductPublish call with state "3". A pull-down or pull-up calls request, which
 * posts the customer ID and page index through NetController. The reply goes first to onNetResult,
 * which parses it into the fields success, data, errorMsg, msgReminder and MessageCount. Then
 * onNetComplete reads those fields to replace or extend the adapter, show the reminder header or
 * an empty or error panel, and decide whether pull-up stays enabled. onNetComplete therefore
 * relies on onNetResult having filled these fields for the same response.
 */
package com.MIRIVO.sph.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.MyReleaseSaledAdapter;
import com.MIRIVO.sph.bean.MyReleaseBean;
import com.MIRIVO.sph.bean.SoldBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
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

/**
 * 我的发布-已售
 */
public class SoldFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,OnNetResultListener{
	private PullToRefreshListView lv;
	private MyReleaseSaledAdapter adapter;
	private List<MyReleaseBean> data;
	/**
	 * netErrLayout and the three views after it form one panel, used for the loading animation,
	 * the empty state and the error state.
	 */
	private RelativeLayout netErrLayout;
	private ImageView netErrIv;
	private TextView netErrTv,warmTv;
	private ImageView netErrLoadingIv;
	private LinearLayout headerLayout;
	private NetController mNetController;
	/**
	 * The last page loaded. Pull-down asks for page 1 and a pull-up for the next one; only a
	 * successful pull-up advances it, so a failed page is requested again with the same index.
	 */
	private int page = 1;
	/**
	 * Reset for each response: a reply without a Success key, or one that fails to parse, counts
	 * as a failure in onNetComplete.
	 */
	private boolean success = false;
	//保存请求的错误信息
	private String errorMsg= null;
	/**
	 * Item count from the last successful response; onNetComplete enables pull-up only when it
	 * equals 20, and a failed response leaves the previous value in place.
	 */
	private int MessageCount = 0;
	//分页flag
	private final int FLAG_PULL_DOWN = 0x123;
	private final int FLAG_PULL_UP = 0x124;
	//系统消息提示
	private String msgReminder = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_release_fragment2, container,false);
		// Created only once, so a view recreated for this fragment reuses the controller whose
		// task onDestroyView cancelled.
		if(mNetController == null){
			mNetController = new NetController();
		}
		
		// findView must run before init, because init uses netErrLoadingIv and lv.
		findView(view);
		init();
		return view;
	}
	
	/**
	 * 初始化
	 */
	private void findView(View view) {
		lv = (PullToRefreshListView) view.findViewById(R.id.my_release_fragment_lv);
		headerLayout = (LinearLayout) view.findViewById(R.id.my_release_fragment_headLayout);
		// The reminder text view is looked up inside the header layout, so it is that header's own
		// child.
		warmTv = (TextView) view.findViewById(R.id.my_release_fragment_headLayout).findViewById(R.id.saled_layout_item_warmTv);
		netErrLayout = (RelativeLayout) view.findViewById(R.id.net_err);
		netErrIv = (ImageView) view.findViewById(R.id.net_err_imageView);
		netErrTv = (TextView) view.findViewById(R.id.net_err_textview);
		netErrLoadingIv = (ImageView) view.findViewById(R.id.net_err_iv);
	}
	
	
	
	/**
	 * 初始化
	 */
	private void init() {
		//初始化加载动画
		AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		netErrLoadingIv.setImageDrawable(animDrawable);
		animDrawable.start();
		// The adapter starts on an empty list; later responses reach it through refresh or addAll
		// rather than through this field, because onNetResult replaces data with a new list.
		data = new ArrayList<MyReleaseBean>();
		adapter = new MyReleaseSaledAdapter(data);
		lv.setAdapter(adapter);
		//PullToRefresh组件初始化
		lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lv.setOnRefreshListener(this);
		// Shows the refreshing state as soon as the view is built.
		lv.setRefreshing();
	}



	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting page here makes request send page 1; onNetComplete sets it to 1 again on
		// success.
		page = 1;
		request(FLAG_PULL_DOWN);
	}



	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		request(FLAG_PULL_UP);
	}
	
	/**
	 * 网络请求
	 */
	private void request(int flag){
		String[] keys  = mNetController.getStrArr("CustomerID","StateID","PageIndex");
		// The page index is page + 1 for a pull-up and page otherwise. For example, after two
		// pages page is 2, so a pull-up sends "3", while a pull-down resets page first and sends
		// "1".
		String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(getActivity()),"3",(flag == FLAG_PULL_UP ? page + 1 : page)+"");
		// If building the JSON parameters throws, the error is only logged and no request is sent,
		// so onNetComplete is not reached through this call.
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
		success = false;
		try {
			JSONObject obj = new JSONObject(jsonResult);
			// Each value is read only after CommonUtils.checkKey accepts its key; keys it rejects
			// leave the matching field or bean value untouched.
			if(CommonUtils.checkKey(obj, "Success")){
				success = obj.getBoolean("Success");
			}
			if(success){//请求成功
				// Each successful response gets a fresh list, so the adapter receives only this
				// page's items. A JSONException part way through counts as a failure.
				data = new ArrayList<MyReleaseBean>();
				if(CommonUtils.checkKey(obj, "PublishData")){
					JSONArray dataArr = obj.getJSONArray("PublishData");
					if(dataArr != null){
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject dataObj = dataArr.getJSONObject(i);
							MyReleaseBean bean = new MyReleaseBean();
							if(CommonUtils.checkKey(dataObj, "ProductTitle")){
								bean.setDesc(dataObj.getString("ProductTitle"));
							}
							if(CommonUtils.checkKey(dataObj, "ProductStateID")){
								bean.setStatus(dataObj.getString("ProductStateID"));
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
							if(CommonUtils.checkKey(dataObj, "ProductStateName")){
								bean.setStatusStr(dataObj.getString("ProductStateName"));
							}
							if(CommonUtils.checkKey(dataObj, "BrowseNumber")){
								// Read as an int, so a value JSON cannot coerce to a number throws
								// and fails the whole response.
								bean.setScan(dataObj.getInt("BrowseNumber"));
							}
							if(CommonUtils.checkKey(dataObj, "ProductDay")){
								bean.setShowDay(dataObj.getString("ProductDay"));
							}
							if(CommonUtils.checkKey(dataObj, "ProductImage")){
								JSONArray imgArr = dataObj.getJSONArray("ProductImage");
								if(imgArr != null){
									List<String> imgList = new ArrayList<String>();
									for (int j = 0; j < imgArr.length(); j++) {
										// Each image entry must be an object with ImageUrl;
										// otherwise getJSONObject or getString throws, and the
										// whole response counts as failed, leaving page and the
										// adapter unchanged.
										imgList.add((imgArr.getJSONObject(j)).getString("ImageUrl"));
									}
									bean.setImgArr(imgList);
								}
							}
							// Nested sold-brand entries become SoldBean objects; a missing key
							// leaves that bean's field unset, but the entry is still added.
							if(CommonUtils.checkKey(dataObj, "SoldBrandData")){
								JSONArray soldArr = dataObj.getJSONArray("SoldBrandData");
								if(soldArr != null){
									List<SoldBean> soldList = new ArrayList<SoldBean>();
									//解析已出售品牌信息内部类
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
							}
							if(CommonUtils.checkKey(dataObj, "ProductID")){
								bean.setProductID(dataObj.getString("ProductID"));
							}
							if(CommonUtils.checkKey(dataObj, "PaymentTime")){
								bean.setPaymentTime(dataObj.getString("PaymentTime"));
							}
							if(CommonUtils.checkKey(dataObj, "PublishTime")){
								bean.setTime(dataObj.getString("PublishTime"));
							}
							data.add(bean);
						}
					}
				}
				// The reminder and count are kept in fields because onNetComplete, not this
				// method, applies them to the views.
				if(CommonUtils.checkKey(obj, "MessageReminder")){
					msgReminder = obj.getString("MessageReminder");
				}
				if(CommonUtils.checkKey(obj, "MessageCount")){
					MessageCount = obj.getInt("MessageCount");
				}
			}else{//请求失败
				// The server's message is kept for onNetComplete; without it onNetComplete falls
				// back to the generic network error text.
				if(CommonUtils.checkKey(obj, "ErrorMessage")){
					errorMsg = obj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			// Items parsed before the exception stay in data, but with success false onNetComplete
			// never hands them to the adapter.
			success = false;
			e.printStackTrace();
		}
	}



	@Override
	public void onNetComplete(int flag) {
		if(success){//请求成功
			switch (flag) {
			case FLAG_PULL_DOWN:
				// Setting page back to 1 makes the next pull-up ask for page 2.
				page = 1;
				// A later successful response that carries MessageReminder sets it again, so the
				// header reappears on that pull-down; a pull-up never changes the header.
				if(msgReminder != null && !"".equals(msgReminder)){
					//显示消息提示栏
					headerLayout.setVisibility(View.VISIBLE);
					warmTv.setText(msgReminder);
					//消息提示仅第一次显示
					msgReminder = null;
				}else{
					headerLayout.setVisibility(View.GONE);
				}
				// A pull-down replaces the adapter's items with this page only.
				adapter.refresh(data);
				break;
			case FLAG_PULL_UP:
				// page advances only here, after the next page has arrived, and its items are
				// appended.
				page++;
				adapter.addAll(data);
				break;
			}
			
			//判断是否显示暂无数据
			if(adapter.getCount() <= 0){
				// The count is checked after the update, so an empty first page or an empty reply
				// to a pull-down shows the no-sold-items panel and hides the list.
				netErrLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				netErrIv.setVisibility(View.VISIBLE);
				netErrIv.setImageResource(R.drawable.no_release_icon);
				netErrLoadingIv.setVisibility(View.GONE);
				netErrTv.setVisibility(View.VISIBLE);
				netErrTv.setText("暂时没有已售卖的物品哦");
			}
		}else{//请求失败
			// A server message takes precedence: it is toasted, shown in the panel when the list
			// is empty, and then cleared so it is not reused for a later failure without one.
			if(errorMsg != null){
				SToast.showToast(errorMsg, getActivity());
				//判断是否显示错误图
				if(adapter.getCount() <= 0){
					netErrLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.VISIBLE);
					netErrIv.setVisibility(View.VISIBLE);
					netErrIv.setImageResource(R.drawable.no_wlan_icon);
					netErrLoadingIv.setVisibility(View.GONE);
					netErrTv.setVisibility(View.VISIBLE);
					netErrTv.setText(errorMsg);
				}
			errorMsg = null;
			}else{
				// Failures without a server message, including replies that failed to parse, show
				// the generic network error.
				SToast.showToast(R.string.net_err, getActivity());
				//判断是否显示错误图
				if(adapter.getCount() <= 0){
					netErrLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					netErrIv.setVisibility(View.VISIBLE);
					netErrIv.setImageResource(R.drawable.no_wlan_icon);
					netErrLoadingIv.setVisibility(View.GONE);
					netErrTv.setVisibility(View.VISIBLE);
					netErrTv.setText(R.string.no_wlan_text);
				}
			}
		}
		// Runs after both branches, so the refresh indicator ends before the mode changes.
		lv.onRefreshComplete();
		//判断是否显示分页
		if(MessageCount == 20){
			lv.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override 
    public void onResume() {
	    super.onResume();
	    // Paired with onPageEnd in onPause under the same page name, so each analytics page view
	    // is opened and then closed.
	    MobclickAgent.onPageStart("我的发布_已售界面");
    };
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的发布_已售界面");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mNetController != null){
			// Cancels the pending request task when the view is torn down, because onNetComplete
			// touches views of this layout.
			mNetController.cancelTask();
		}
	}
	
}
