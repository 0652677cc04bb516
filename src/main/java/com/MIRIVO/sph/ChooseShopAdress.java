/*
 * Loads the logged-in user's shops from "Customer/GetDepartment" into a pull-to-refresh list and
 * returns the tapped shop's address, id and phone with result code SHOPADRESS. getshopInfo shows
 * the loading frame and sends the request. onNetResult parses the reply into list and records
 * success or the server's error message. onNetComplete then either shows the list through a fresh
 * adapter or shows the error frame, where a tap retries. When no one is logged in, the login
 * screen opens instead of the request.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.ChooseShopAdapter;
import com.MIRIVO.sph.bean.ChooseShopBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseShopAdress extends BaseActivity implements
		AdapterView.OnItemClickListener, OnNetResultListener, View.OnClickListener {
	private PullToRefreshListView listView;
	private TextView title;
	private ImageButton back, right;
	private ChooseShopAdapter adapter;
	private ChooseShopBean bean;
	private List<ChooseShopBean> list;
	private Intent intent;
	/**
	 * Read from the "result" extra. It only chooses a branch in onItemClick, and both branches
	 * return the same extras.
	 */
	private boolean result = false;
	private NetController mNetController;
	/**
	 * Tag passed with each request; the callbacks here do not check it.
	 */
	private int FLAG = 291;
	/**
	 * Set by onNetResult and read by onNetComplete, so the list or the error frame reflects the
	 * latest parse.
	 */
	private boolean isSucc;
	/**
	 * Never cleared, so a later failure without "ErrorMessage" still shows the earlier message.
	 */
	private String errMsg;

	private ImageView loading, errImg;
	private RelativeLayout frame;
	private TextView errText;

	public static final int SHOPADRESS = 2;

	private static final String DEPARTMENTID = "DepartmentID";
	private static final String DEPARTMENTNAME = "DepartmentName";
	private static final String DEPARTADDRESS = "DepartAddress";
	private static final String DEPARTPHONE = "DepartPhone";
	private static final String DATA = "data";

	@Override
	protected void setContentView() {
		setContentView(R.layout.choose_shop_adress);
		ExitAppUtils.getInstance().addActivity(this);
		// One controller per activity; onDestroy cancels its task.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		listView = (PullToRefreshListView) findViewById(R.id.choose_shop_adress_listView);
		back = (ImageButton) findViewById(R.id.top_bar_backBtn);
		right = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		loading = (ImageView) findViewById(R.id.net_err_iv);
	}

	@Override
	protected void init() {
		AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		loading.setImageDrawable(animDrawable);
		animDrawable.start();
		// An empty adapter stands in until onNetComplete replaces it with one built on list.
		adapter = new ChooseShopAdapter();
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setRefreshing(true);
		list = new ArrayList<ChooseShopBean>();
		back.setOnClickListener(this);
		right.setVisibility(View.GONE);
		title.setText("选择地址");
		listView.setOnItemClickListener(this);
		// The shops come in one list, so a pull either way loads it again.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getshopInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getshopInfo();
			}
		});
		// The request goes out before the "result" extra is read; that extra is only used when a
		// row is tapped.
		getshopInfo();
		intent = getIntent();
		result = intent.getBooleanExtra("result", false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}

	public void getshopInfo() {// 获取门店信息
		// Hides the list and shows the frame with just the spinner until onNetComplete.
		listView.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		if (PreferenceUtils.isLogin(this)) {
			try {
				String url = "Customer/GetDepartment";
				// The body holds a single "Phone" key paired with the phone stored in preferences.
				String[] key = mNetController.getStrArr("Phone");
				String[] value = mNetController.getStrArr(PreferenceUtils
						.getPhone(this));
				String jsonBean = mNetController.getJsonStr(key, value);
				mNetController.requestNet(url, jsonBean, this, FLAG);
			} catch (Exception e) {
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.activity_open_in_anim,
					android.R.anim.fade_out);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Each lookup uses position - 1, so the first shop is tapped as position 1 and read from
		// index 0.
		if (list != null) {
			if (result) {
				setResult(
						SHOPADRESS,
						new Intent()
								.putExtra("shop_address",
										list.get(position - 1).getAddress())
								.putExtra("shop_id",
										list.get(position - 1).getShopId())
								.putExtra("phone",
										list.get(position - 1).getPhone()));
			} else {
				setResult(
						SHOPADRESS,
						new Intent()
								.putExtra("shop_address",
										list.get(position - 1).getAddress())
								.putExtra("shop_id",
										list.get(position - 1).getShopId())
								.putExtra("phone",
										list.get(position - 1).getPhone()));
			}
			finish();
			overridePendingTransition(R.anim.activity_start_out_anim,
					R.anim.activity_exit_out_anim);
		}
	}

	/**
	 * Counts as success only when "Success" is the string "true", and a reply that does not parse
	 * as a failure. The shops replace those of list, and any key that is absent leaves that bean
	 * field unset.
	 */
	@Override
	public void onNetResult(String str, int TAG) {
		try {
			JSONObject jobj = new JSONObject(str);
			if (jobj.has("Success")
					&& "true".equals(jobj.getString("Success"))) {
				isSucc = true;
				// The list is emptied only on success; a failed reply keeps the shops from before.
				list.clear();
				if (jobj.has(DATA)) {
					JSONArray jarr = jobj.getJSONArray(DATA);
					for (int i = 0; i < jarr.length(); i++) {
						// A new bean for each entry; a missing key leaves that field as the bean's
						// default.
						bean = new ChooseShopBean();
						JSONObject jsonobj = jarr.getJSONObject(i);
						if (jsonobj.has(DEPARTMENTID)) {
							bean.setShopId(jsonobj.getString(DEPARTMENTID));
						}
						if (jsonobj.has(DEPARTMENTNAME))
							bean.setShopName(jsonobj.getString(DEPARTMENTNAME));
						if (jsonobj.has(DEPARTADDRESS))
							bean.setAddress(jsonobj.getString(DEPARTADDRESS));
						if (jsonobj.has(DEPARTPHONE))
							bean.setPhone(jsonobj.getString(DEPARTPHONE));
						list.add(bean);
					}

				}
			} else {
				isSucc = false;
				if (jobj.has("ErrorMessage"))
					errMsg = jobj.getString("ErrorMessage");
			}

		} catch (Exception e) {
			isSucc = false;
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int TAG) {
		// Ends the refresh and swaps in a new adapter over the refilled list.
		if (isSucc) {
			listView.setVisibility(View.VISIBLE);
			frame.setVisibility(View.GONE);
			listView.onRefreshComplete();
			adapter = new ChooseShopAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			frame.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			if (errMsg != null)
				errText.setText(errMsg);
			// The error frame becomes a retry button that runs the same request again.
			frame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getshopInfo();
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here means back.
		back();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
