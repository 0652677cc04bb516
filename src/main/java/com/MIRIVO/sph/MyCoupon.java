/*
 * Lists the customer's coupons from "Customer/GetCustomerQuan" on every resume and lets the user
 * redeem a code through "Customer/ExchangeProductQuan". The "from" extra picks the mode. With 0
 * the screen shows the user's own coupons and the exchange row. With 1 it picks a coupon for a
 * product, and tapping a row returns that coupon's number, money and description with result code
 * COUPON_FLAG. Each request's reply comes through onNetResult, which parses it and sets isSucc and
 * errMsg, and then through onNetComplete, which updates the UI. The request flag selects the
 * branch in both, and they share those fields, so each onNetResult must be followed by its
 * onNetComplete. A single frame serves as the loading, empty and retryable error panel.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.MyCouponListViewAdapter;
import com.MIRIVO.sph.bean.QuanBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCoupon extends BaseActivity implements OnNetResultListener,
		View.OnClickListener,AdapterView.OnItemClickListener {
	
	/**
	 * Result code passed to setResult when a coupon is picked in from == 1 mode.
	 */
	public static final int COUPON_FLAG=3;
	
	/**
	 * Request flags passed to requestNet; they tell the two callbacks which request a reply
	 * belongs to.
	 */
	private static final int EX_FLAG = 292;
	private static final int QUAN_FLAG = 291;
	/**
	 * JSON keys copied from each coupon object; the coupon array sits under DATA.
	 */
	private static final String ISUSEDNAME = "IsUsedName";
	private static final String QUANMONEYDESC = "QuanMoneyDesc";
	private static final String ISUSED = "IsUsed";
	private static final String QUANTYPENAME = "QuanTypeName";
	private static final String ENDTIME = "EndTime";
	private static final String DESCRIPTION = "Description";
	private static final String SOURCETYPE = "SourceType";
	private static final String QUANMONEY = "QuanMoney";
	private static final String QUANNUMBER = "QuanNumber";
	private static final String QUANID = "QuanID";
	private static final String DATA = "data";
	

	private NetController mNetController;

	private ListView listView;
	/**
	 * The adapter shows list, and the parser fills tmpList. After a load, list is assigned
	 * tmpList, so both fields then refer to the same list.
	 */
	private List<QuanBean> list = new ArrayList<QuanBean>();
	private List<QuanBean> tmpList = new ArrayList<QuanBean>();
	private QuanBean bean;
	private MyCouponListViewAdapter adapter;
	private Button ExchangeBtn;
	private EditText numberE;
	private String QuanNumber;
	private ImageButton backBtn, rightBtn;
	private TextView title, errText;
	private ImageView errImg, loading;
	private RelativeLayout frame;
	/**
	 * Written by onNetResult and read by onNetComplete for the same flag.
	 */
	private boolean isSucc;
	private String ProductID;
	private String ProductNumber;
	private String ProductSinglePrice;
	private String ProductServiceID;
	/**
	 * Mode from the "from" extra: 0 for the user's own coupons, 1 for picking one. For any other
	 * value onResume loads nothing.
	 */
	private int from;
	private Intent intent;
	private String ProductTotalPrice;
	
	private String CustomerID;
	/**
	 * Set only when a failed reply carries ErrorMessage. When non-null, onNetComplete shows it
	 * instead of the default error text.
	 */
	private String errMsg;
	private LinearLayout linear;
	/**
	 * Sent as GetQuanType: "2" in mode 0 and "1" in mode 1.
	 */
	private String QuanType;
	@Override
	protected void setContentView() {
		setContentView(R.layout.my_coupon);
		ExitAppUtils.getInstance().addActivity(this);

		// Created once per instance; onDestroy cancels its task.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		listView = (ListView) findViewById(R.id.mycoupon_listView);
		ExchangeBtn = (Button) findViewById(R.id.my_coupon_exchange);
		numberE = (EditText) findViewById(R.id.my_coupon_quannumberE);
		
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		
		linear = (LinearLayout) findViewById(R.id.my_coupon_linear);
		
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		errText = (TextView) findViewById(R.id.net_err_textview);
		loading = (ImageView) findViewById(R.id.net_err_iv);
		frame = (RelativeLayout) findViewById(R.id.net_err);
	}

	@Override
	protected void init() {
		final AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		loading.setImageDrawable(animDrawable);
		// Started in a posted runnable, so the frame animation begins after the view is attached
		// rather than during setup.
		loading.post(new Runnable() {

			@Override
			public void run() {
				animDrawable.start();
			}
		});

		backBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		
		// Read once here and sent with both requests.
		CustomerID = PreferenceUtils.getCustomerID(this);
		ExchangeBtn.setOnClickListener(this);
		
		adapter = new MyCouponListViewAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Reads the latest intent, since onNewIntent replaces it when this instance is reused.
		intent = getIntent();
		
		from = intent.getIntExtra("from", 0);
		if(from == 0){
			// Mode 0 sends "0" for the product fields; ProductTotalPrice is not set here, so it
			// keeps its earlier value, which is null on a first resume.
			ProductID ="0";
			ProductNumber = "0";
			ProductSinglePrice = "0";
			ProductServiceID = "0";
			title.setText("我的优惠券");
			QuanType = "2";
			linear.setVisibility(View.VISIBLE);
			getData();
		}else if(1==from){
			ProductID = intent.getStringExtra("ProductID");
			ProductNumber = intent.getStringExtra("ProductNumber");
			ProductSinglePrice = intent.getStringExtra("ProductSinglePrice");
			ProductServiceID = intent.getStringExtra("ProductServiceID");
			ProductTotalPrice = intent.getStringExtra("ProductTotalPrice");
			QuanType = "1";
			linear.setVisibility(View.GONE);
			title.setText("选择优惠券");
			getData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}

	private void getData() {
		// Hides the list and shows only the loading spinner inside the frame until onNetComplete
		// decides what to show.
		listView.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		String jsonStr = "";
		String url = "Customer/GetCustomerQuan";
		try {
			String[] params=mNetController.getStrArr("CustomerID","ProductID","ProductNumber","ProductSinglePrice","ProductServicerID","GetQuanType","ProductTotalPrice");
			// Values are paired with the keys above by position, so both arrays must keep the same
			// order and length.
			String[] values=mNetController.getStrArr(CustomerID,ProductID,ProductNumber,ProductSinglePrice,ProductServiceID,QuanType,ProductTotalPrice);
			jsonStr = mNetController.getJsonStr(params, values);
			mNetController.requestNet(url, jsonStr, this, QUAN_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		switch (flag) {
		case QUAN_FLAG:
			try {
				JSONObject jsonobj = new JSONObject(jsonResult);
				// Drops the previous parse before this reply is read.
				if (tmpList != null && tmpList.size() != 0) {
					tmpList.clear();
				}
				// The request counts as a success only when "Success" reads as the string "true".
				// For example, {"Success":"false","ErrorMessage":"x"} gives isSucc false and
				// errMsg "x".
				if (jsonobj.has("Success") && "true".equals(jsonobj.getString("Success"))) {
					isSucc = true;
					if (jsonobj.has(DATA)) {
						JSONArray jarr = jsonobj.getJSONArray(DATA);
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject jobj = jarr.getJSONObject(i);
							// A new bean per array element; each field is copied only when its key
							// is present, so missing keys keep the bean's defaults.
							bean = new QuanBean();
							if(jobj.has(QUANID)){
							bean.setQuanID(jobj.getString(QUANID));
							}
							if(jobj.has(QUANNUMBER)){
							bean.setQuanNumber(jobj.getString(QUANNUMBER));
							}
							if(jobj.has(QUANMONEY)){
							bean.setQuanmoney(jobj.getString(QUANMONEY));
							}
							if(jobj.has(SOURCETYPE)){
							bean.setSourceType(jobj.getString(SOURCETYPE));
							}
							if(jobj.has(DESCRIPTION)){
							bean.setDescription(jobj.getString(DESCRIPTION));
							}
							if(jobj.has(ENDTIME)){
							bean.setEndTime(jobj.getString(ENDTIME));
							}
							if(jobj.has(QUANTYPENAME)){
							bean.setQuanTypeName(jobj.getString(QUANTYPENAME));
							}
							if(jobj.has(ISUSED)){
							bean.setIsUsed(jobj.getString(ISUSED));
							}
							if(jobj.has(ISUSEDNAME)){
							bean.setIsUsedName(jobj.getString(ISUSEDNAME));
							}
							if(jobj.has(QUANMONEYDESC)){
							bean.setQuanMoneyDesc(jobj.getString(QUANMONEYDESC));
							}
							tmpList.add(bean);
						}
					}
				} else {
					isSucc = false;
					if(jsonobj.has("ErrorMessage")){
						errMsg = jsonobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
				// Malformed JSON also counts as failure, so onNetComplete shows the retry panel.
				isSucc = false;
				e.printStackTrace();
			}
			break;
		case EX_FLAG:
			try {
				JSONObject jobj = new JSONObject(jsonResult);
				if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {
					isSucc = true;
				} else {
					isSucc = false;
					if(jobj.has("ErrorMessage")){
						errMsg = jobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
				isSucc = false;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case QUAN_FLAG:
			// Points list at the newly parsed tmpList before handing it to the adapter.
			list = tmpList;
			adapter.refresh(list);

			// Three outcomes: a success with rows shows the list, a success with no rows shows the
			// empty panel, and a failure shows the error panel with retry.
			if (isSucc) {
				if (list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					frame.setVisibility(View.GONE);
				} else if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					frame.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					errImg.setVisibility(View.VISIBLE);
					errText.setVisibility(View.VISIBLE);
					errImg.setImageResource(R.drawable.siaieless2);
					errText.setText("暂时没有优惠券");
				}
			} else {
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless3);
				errText.setText(R.string.no_wlan_text);
				// The frame keeps this listener after later loads, so tapping the panel reruns
				// getData.
				frame.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getData();
					}
				});
				// Overrides the default network text just set above, whenever an ErrorMessage was
				// received.
				if(errMsg!=null){
					errText.setText(errMsg);
				}
			}

			break;
		case EX_FLAG:
			// A successful redeem clears the input and reloads the list. A failure shows a fixed
			// toast and does not use errMsg.
			if (isSucc) {
				SToast.showToast("优惠码兑换成功", this);
				numberE.setText("");
				getData();
			} else if (!isSucc) {
				SToast.showToast("优惠码输入有误，请重新输入", this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_coupon_exchange:
			MobclickAgent.onEvent(this, "my_coupon_exchange");
			
			// Trimmed, but sent even when empty.
			QuanNumber = numberE.getText().toString().trim();
			
			ExchangeProductQuan();
			break;
		case R.id.top_bar_backBtn:
			back();
			break;
		default:
			break;
		}

	}

	private void ExchangeProductQuan(){
		String jsonStr = "";
		String url = "Customer/ExchangeProductQuan";
		try {

			String[] params=mNetController.getStrArr("CustomerID","QuanNumber");
			String[] values=mNetController.getStrArr(CustomerID,QuanNumber);
			jsonStr = mNetController.getJsonStr(params, values);
			mNetController.requestNet(url, jsonStr, this, EX_FLAG);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only in mode 1; in mode 0 a tap does nothing. The position indexes list, which is the
		// list the adapter was last refreshed with.
		if(1==from){
			Intent intent = new Intent();
			intent.putExtra("quan_number", list.get(position).getQuanNumber());
			intent.putExtra("quan_money", list.get(position).getQuanmoney());
			intent.putExtra("quan_desc", list.get(position).getDescription());
			setResult(COUPON_FLAG, intent);
			finish();
		 // Called right after finish so this exit uses the given animations.
		 overridePendingTransition(R.anim.activity_start_out_anim, R.anim.activity_exit_out_anim);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so the next onResume reads its extras.
		setIntent(intent);
	}
}
