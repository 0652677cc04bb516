/*
 * Lists system messages for the signed-in customer in a pull-to-refresh list, paged through
 * Customer/GetSystemCustomerMessage. request sends the customer ID and page index through
 * NetController. onNetResult parses the reply into success, data, errorMsg and MessageCount.
 * onNetComplete then uses those fields to replace or extend the adapter, notify the red-point
 * listener and set the pull mode. Loading starts from onResume only while isCanloading is set,
 * which is true at first and again after the logout broadcast empties the list.
 */
package com.MIRIVO.sph.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.SysMsgAdapter;
import com.MIRIVO.sph.listener.IRedPointListener;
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
 * 系统消息
 */
public class SysMessageFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,OnNetResultListener{
	private PullToRefreshListView listView;
	private SysMsgAdapter adapter ;
	/**
	 * Assigned a new list only in onNetResult after a successful reply; the adapter is built from
	 * whatever this holds when the view is created.
	 */
	private List<String> data;
	private NetController mNetController;
	//当前页数
	private int page = 1;
	/**
	 * Reset for each response: a reply without a Success key, or one that fails to parse, counts
	 * as a failure in onNetComplete.
	 */
	private boolean success = false;
	//保存请求的错误信息
	private String errorMsg = null;
	//信息条数
	private int MessageCount = 0;
	//分页flag
	private final int FLAG_PULL_DOWN = 0x123;
	/**
	 * Handed to requestNet and returned as each callback's flag, which selects replace or append
	 * in onNetComplete.
	 */
	private final int FLAG_PULL_UP = 0x124;
	//退出登录广播接收者
	private LogoutReceiver logoutReceiver;
	//小红点监听
	private IRedPointListener redPointListener;
	
	//是否可以加载数据
	private boolean isCanloading = true;
	
	/**
	 * 设置小红点监听接口
	 * @param redPointListener
	 */
	public void setOnRedPointListener(IRedPointListener redPointListener){
		// Called after each successful load; with no listener set, that step is skipped.
		this.redPointListener = redPointListener;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the fragment rather than the view, and removed in onDestroy. The null
		// check in registLogoutReceiver keeps this to a single registration.
		registLogoutReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sys_msg_fragment,container,false);
		// Created only once, so a recreated view reuses the same controller.
		if(mNetController == null){
			mNetController = new NetController();
		}
		
		listView = (PullToRefreshListView) view.findViewById(R.id.sys_msg_fragment_listView);
		adapter = new SysMsgAdapter(data);
		listView.setAdapter(adapter);
		// Pull-up stays off until a response reports 20 messages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		
		return view;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
		String[] keys  = mNetController.getStrArr("CustomerID","PageIndex");
		// A pull-down always asks for page 1, but page itself is reset only on success. A pull-up
		// asks for page + 1, so after two successful pull-ups page is 3 and the next one sends
		// "4".
		String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(getActivity()),(flag == FLAG_PULL_UP ? page + 1 : 1)+"");
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetSystemCustomerMessage", param, this, flag);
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
			if(CommonUtils.checkKey(obj, "Success")){
				success = obj.getBoolean("Success");
			}
			if(success){//请求成功
				data = new ArrayList<String>();
				if(CommonUtils.checkKey(obj, "data")){
					JSONArray dataArr = obj.getJSONArray("data");
					if(dataArr != null){
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject dataObj = dataArr.getJSONObject(i);
							// Entries without MessageContent are skipped, so the list can hold
							// fewer items than the reply's array.
							if(CommonUtils.checkKey(dataObj, "MessageContent")){
								data.add(dataObj.getString("MessageContent"));
							}
						}
					}
				}
				// Kept for onNetComplete, which enables pull-up only when this is 20.
				if(CommonUtils.checkKey(obj, "MessageCount")){
					MessageCount = obj.getInt("MessageCount");
				}
			}else{//请求失败
				if(CommonUtils.checkKey(obj, "ErrorMessage")){
					// Kept for onNetComplete to toast; without it the generic network error is
					// shown.
					errorMsg = obj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络请求完成
	 */
	@Override
	public void onNetComplete(int flag) {
		if(success){//请求成功
			switch (flag) {
			case FLAG_PULL_DOWN:
				page = 1;
				// A pull-down replaces the adapter's items with this page.
				adapter.refresh(data);
				break;
			case FLAG_PULL_UP:
				// page advances only after a successful pull-up, and the new items are appended.
				page++;
				adapter.addAll(data);
				break;
			}
			//加载成功后隐藏小红点
			if(redPointListener != null){
				redPointListener.onChangePointState(false,false,0);
			}
		}else{//请求失败
			if(errorMsg != null){
				SToast.showToast(errorMsg, getActivity());
			// Cleared after the toast so a later failure without a message shows the generic
			// error.
			errorMsg = null;
			}else{
				SToast.showToast(R.string.net_err, getActivity());
			}
		}
		listView.onRefreshComplete();
		//判断是否显示分页
		if(MessageCount == 20){
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override 
    public void onResume() {
	    super.onResume();
	    // 统计页面
	    MobclickAgent.onPageStart("系统消息列表页面");
	    // The list refreshes on the first resume and after a logout, but not on every return to
	    // the page. Opening refreshes and clears the flag, coming back from another screen does
	    // nothing, and a logout broadcast sets the flag again.
	    if(isCanloading){
	    	listView.setRefreshing();
	    	isCanloading = false;
	    }
    };
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("系统消息列表页面");
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mNetController != null){
			mNetController.cancelTask();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is removed here, together with the fragment.
		unregistLogoutReceiver();
	}
	
	
	
	
	/**
	 * 注册退出登录广播接收者
	 */
	private void registLogoutReceiver() {
		if(logoutReceiver == null){
			logoutReceiver = new LogoutReceiver();
			IntentFilter filter = new IntentFilter("com.MIRIVO.sph.action_logout");
			// Registered on the activity, so unregistLogoutReceiver removes it from the activity
			// as well.
			getActivity().registerReceiver(logoutReceiver, filter);
		}
	}
	
	/**
	 * 取消注册退出登录广播接收者
	 */
	private void unregistLogoutReceiver() {
		if(logoutReceiver != null){
			getActivity().unregisterReceiver(logoutReceiver);
			// Clearing the field lets a later registLogoutReceiver register again and makes a
			// second unregister do nothing.
			logoutReceiver = null;
		}
	}
	
	
	/**
	 * 退出登录广播接收者
	 */
	class LogoutReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the logout action is handled; other intents are ignored.
			if(intent != null && intent.getAction().equals("com.MIRIVO.sph.action_logout")){
				if(adapter != null){
					// The flag is raised only when the adapter exists, that is after a view was
					// created, so the next onResume reloads the emptied list.
					adapter.clear();
					isCanloading = true;
				}
			}
		}
	}
	
	

}
