/*
 * Shows a three-tab pager of service products for the logged-in phone number, with a cursor that
 * slides under the tab labels. onResume reads the start tab from the "parameters" intent extra
 * and, on the first resume only, calls getData, which shows the loading overlay and sends one
 * request. onNetResult parses the reply into three lists and sets isSucce or errMsg. onNetComplete
 * then either builds the three fragments and the pager or shows the error overlay, and a click on
 * that overlay runs getData again. The lists are exposed through public getters, and the static
 * INSTANCE field refers to the most recently created activity.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.CleanPagerAdapter;
import com.MIRIVO.sph.bean.ServiceListBean;
import com.MIRIVO.sph.fragment.CleanFragment1;
import com.MIRIVO.sph.fragment.CleanFragment2;
import com.MIRIVO.sph.fragment.CleanFragment3;
import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.Util;
import com.MIRIVO.sph.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CleanAndMaintain extends BaseActivity implements
		View.OnClickListener, OnNetResultListener {

	/**
	 * Assigned in setContentView to the newest instance and never reset in this class.
	 */
	public static CleanAndMaintain INSTANCE;
	/** ViewPager切换页面的监听类 */
	class onPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(final int position) {
			// Keeps the cursor under the tab the user swiped to.
			startAnimation(position);
		}
	}

	// 动画偏移量
	private int offset = 0;
	// 动画图片宽度
	private int bmpW;
	// 当前页卡编号
	private int currIndex = 0;
	private ViewPager viewPager;
	private TextView bag;
	private TextView shoes;
	private TextView clothing;
	private RelativeLayout cursor;
	private List<Fragment> fragments;
	private static final String PRODUCTID = "ProductID";
	private static final String PRODUCTTITLE = "ProductTitle";
	private static final String PRODUCTPRICE = "ProductPrice";
	private static final String THUMBNAIL = "Thumbnail";
	private static final String DESCRIPTION = "Description";
	private static final String PRODUCTLABLE = "ProductLable";
	private ImageButton consult;
	private ImageButton back;
	private TextView title;
	private NetController mNetController;
	/**
	 * Request tag passed to requestNet; the callbacks here receive it as flag but never branch on
	 * it.
	 */
	private static final int FLAG_SERVICE = 291;
	private static final String DATA = "data";
	private ServiceListBean bean;
	private static final int pageSize = 3;
	/**
	 * Filled from the reply's data array; serviceList2 comes from MaintainData and serviceList3
	 * from RepairData. onNetResult only appends to these lists and never clears them.
	 */
	private List<ServiceListBean> serviceList = new ArrayList<ServiceListBean>();
	private List<ServiceListBean> serviceList2 = new ArrayList<ServiceListBean>();
	private List<ServiceListBean> serviceList3 = new ArrayList<ServiceListBean>();
	private static final String MAINTAINDATA = "MaintainData";
	private static final String REPAIRDATA = "RepairData";
	/**
	 * Outcome of the last parsed reply, read by onNetComplete; if parsing throws before it is
	 * assigned, it keeps its previous value.
	 */
	private boolean isSucce;
	private String errMsg;
	/**
	 * Tab to open: parsed from the intent in onResume, then overwritten by every startAnimation
	 * call.
	 */
	private int defaultIndex;
	private int onebmpW;
	private RelativeLayout framelayout;
	private TextView errText;
	private ImageView loading;
	private ImageView errImg;
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_clean_and_maintain);
		INSTANCE=this;
		// 应用程序退出
		ExitAppUtils.getInstance().addActivity(this);

		// The null check keeps an existing controller if this hook runs again.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) this.findViewById(R.id.clean_viewpager);
		bag = (TextView) this.findViewById(R.id.bag);
		shoes = (TextView) this.findViewById(R.id.shoes);
		clothing = (TextView) this.findViewById(R.id.clothing);
		cursor = (RelativeLayout) this.findViewById(R.id.cursor);
		consult = (ImageButton) this.findViewById(R.id.top_bar_rightBtn);
		back = (ImageButton) this.findViewById(R.id.top_bar_backBtn);
		title = (TextView) this.findViewById(R.id.top_bar_titleTv);
		framelayout = (RelativeLayout) this.findViewById(R.id.net_err);
		loading = (ImageView) this.findViewById(R.id.net_err_iv);
		errText = (TextView) this.findViewById(R.id.net_err_textview);		
		errImg = (ImageView) this.findViewById(R.id.net_err_imageView);
	}

	@Override
	protected void init() {
		// One third of the screen, the width of one tab label, so the cursor covers one tab.
		cursor.setMinimumWidth(Util
				.getwidth(CleanAndMaintain.this) / 3);
		back.setOnClickListener(this);
		consult.setOnClickListener(this);
		title.setText("NEW-专业养护");
		consult.setImageResource(R.drawable.detaile_talk);
		AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		loading.setImageDrawable(animDrawable);
		animDrawable.start();
		// 申请底部动画
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.work_bottom).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		// 获取分辨率宽度
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the image inside one third of the screen: a 1080 px screen and a 120 px image
		// give (360 - 120) / 2 = 120. Integer division drops the remainder, and the result is
		// negative if the image is wider than a third.
		offset = (screenW / 3 - bmpW) / 2;
	}

	private void getData() {
		// Cleared on the first load, so later onResume calls do not reload; further loads come
		// only from the error overlay.
		autoloading=false;
		// Only the spinner shows, over a hidden pager, until onNetComplete decides what to
		// display.
		framelayout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		String[] keys = mNetController.getStrArr("Phone");
		String[] values = mNetController.getStrArr(PreferenceUtils
				.getPhone(this));
		try {
			// The body carries a single key, Phone, with the number stored by PreferenceUtils.
			String params = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("ProductVirtua/GetServiceVirtuaList",
					params, this, FLAG_SERVICE);
		} catch (UnsupportedEncodingException e1) {
			// A failure while building params is only printed: no request is sent and the spinner
			// keeps showing.
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The three tab labels map to pages 0, 1 and 2. Their listeners are attached only after a
		// successful load, and the net_err overlay gets this listener only after a failed one.
		switch (v.getId()) {
		case R.id.bag:
			viewPager.setCurrentItem(0);
			startAnimation(0);
			break;
		case R.id.shoes:
			viewPager.setCurrentItem(1);
			startAnimation(1);
			break;
		case R.id.clothing:
			viewPager.setCurrentItem(2);
			startAnimation(2);
			break;
		case R.id.net_err:
			getData();
			break;
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.top_bar_rightBtn:
			// A logged-in user opens the chat screen and anyone else the login screen; both paths
			// first log an analytics event tagged with this screen's name.
			if (PreferenceUtils.isLogin(this)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "CleanAndMaintain");
				MobclickAgent.onEvent(this, "chat_online", map);
				
				
				 Intent chatIntent=new Intent(this,ChatActivity.class);
				 chatIntent.putExtra("userId","400-000-0000");
				 startActivity(chatIntent);
				 
				// 修改动画样式
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "CleanAndMaintain");
				MobclickAgent.onEvent(this, "login", map);
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.activity_open_in_anim,
						android.R.anim.fade_out);
			}
			break;

		default:
			break;
		}

	}

	/** 滚动动画 */
	private void startAnimation(int position) {
		// One tab step is offset * 2 + bmpW, the image plus its margin on both sides. With offset
		// 120 and bmpW 120 the step is 360, so moving from tab 0 to tab 2 translates x from 0 to
		// 720.
		defaultIndex = position;
		onebmpW = offset * 2 + bmpW;
		Animation animation = new TranslateAnimation(onebmpW * currIndex,
				onebmpW * position, 0, 0);
		// currIndex is updated only after the animation has taken its start point from the old
		// value.
		currIndex = position;
		// Keeps the cursor at its end position once the animation finishes.
		animation.setFillAfter(true);
		animation.setDuration(200);
		cursor.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 清空该activity */
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			// Cancels the controller's task for any request still outstanding.
			mNetController.cancelTask();
		}
	}

	

	

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jsonobj = new JSONObject(jsonResult);
			// Success must exist and its string form must equal "true". org.json coerces a boolean
			// true to "true", so either form passes.
			if (jsonobj.has("Success") && "true".equals(jsonobj.getString("Success"))) {
					isSucce=true;
					// Each of the three arrays is optional. A record's fields are copied only when
					// present, so a missing key leaves that bean field unset.
					if (jsonobj.has(DATA)) {
						JSONArray jsonarr = jsonobj.getJSONArray(DATA);
						for (int i = 0; i < jsonarr.length(); i++) {
							bean = new ServiceListBean();
							JSONObject jobj1 = jsonarr.getJSONObject(i);

							if (jobj1.has(PRODUCTID)) {
								bean.setProductID(jobj1.getString(PRODUCTID));
							}
							if (jobj1.has(PRODUCTTITLE)) {
								bean.setProductTitle(jobj1
										.getString(PRODUCTTITLE));
							}
							if (jobj1.has(PRODUCTPRICE)) {
								bean.setProductPrice(jobj1
										.getString(PRODUCTPRICE));
							}
							if (jobj1.has(THUMBNAIL)) {
								bean.setThumbnail(jobj1.getString(THUMBNAIL));
							}
							if (jobj1.has(DESCRIPTION)) {
								bean.setDescription(jobj1.getString(DESCRIPTION));
							}
							if (jobj1.has(PRODUCTLABLE)) {
								bean.setProductLable(jobj1
										.getString(PRODUCTLABLE));
							}
							serviceList.add(bean);
						}
					}
					if (jsonobj.has(MAINTAINDATA)) {
						JSONArray jsonarr = jsonobj.getJSONArray(MAINTAINDATA);
						for (int i = 0; i < jsonarr.length(); i++) {
							bean = new ServiceListBean();
							JSONObject jobj1 = jsonarr.getJSONObject(i);

							if (jobj1.has(PRODUCTID)) {
								bean.setProductID(jobj1.getString(PRODUCTID));
							}
							if (jobj1.has(PRODUCTTITLE)) {
								bean.setProductTitle(jobj1
										.getString(PRODUCTTITLE));
							}
							if (jobj1.has(PRODUCTPRICE)) {
								bean.setProductPrice(jobj1
										.getString(PRODUCTPRICE));
							}
							if (jobj1.has(THUMBNAIL)) {
								bean.setThumbnail(jobj1.getString(THUMBNAIL));
							}
							if (jobj1.has(DESCRIPTION)) {
								bean.setDescription(jobj1.getString(DESCRIPTION));
							}
							if (jobj1.has(PRODUCTLABLE)) {
								bean.setProductLable(jobj1
										.getString(PRODUCTLABLE));
							}
							serviceList2.add(bean);
						}
					}
					if (jsonobj.has(REPAIRDATA)) {
						JSONArray jsonarr = jsonobj.getJSONArray(REPAIRDATA);
						for (int i = 0; i < jsonarr.length(); i++) {
							bean = new ServiceListBean();
							JSONObject jobj1 = jsonarr.getJSONObject(i);

							if (jobj1.has(PRODUCTID)) {
								bean.setProductID(jobj1.getString(PRODUCTID));
							}
							if (jobj1.has(PRODUCTTITLE)) {
								bean.setProductTitle(jobj1
										.getString(PRODUCTTITLE));
							}
							if (jobj1.has(PRODUCTPRICE)) {
								bean.setProductPrice(jobj1
										.getString(PRODUCTPRICE));
							}
							if (jobj1.has(THUMBNAIL)) {
								bean.setThumbnail(jobj1.getString(THUMBNAIL));
							}
							if (jobj1.has(DESCRIPTION)) {
								bean.setDescription(jobj1.getString(DESCRIPTION));
							}
							if (jobj1.has(PRODUCTLABLE)) {
								bean.setProductLable(jobj1
										.getString(PRODUCTLABLE));
							}
							serviceList3.add(bean);
						}
					}
			} else {
				// On failure errMsg keeps its earlier value unless the reply carries ErrorMessage.
				isSucce=false;
				if(jsonobj.has("ErrorMessage")){
					errMsg = jsonobj.getString("ErrorMessage");
				}
			}

		} catch (Exception e) {
			// A parse error is only printed; isSucce and the lists keep whatever was set before
			// the exception.
			e.printStackTrace();
		}

	}

	@Override
	public void onNetComplete(int flag) {
		// Uses isSucce and errMsg as left by onNetResult for the same request.
		if (isSucce) {
			// Fragments and the adapter are created only here, after the lists have been filled.
			fragments = new ArrayList<Fragment>();
			fragments.add(new CleanFragment1());
			fragments.add(new CleanFragment2());
			fragments.add(new CleanFragment3());
			viewPager.setAdapter(new CleanPagerAdapter(
					getSupportFragmentManager(), fragments));
			// The page listener is attached after this call, so the cursor is moved here.
			viewPager.setCurrentItem(defaultIndex);
			startAnimation(defaultIndex);
			// 为ViewPager配置监听器,注意滑动的监听在ViewPager上
			viewPager.setOnPageChangeListener(new onPageChangeListener());
			// Tab clicks are enabled only once the pager has content.
			bag.setOnClickListener(this);
			shoes.setOnClickListener(this);
			clothing.setOnClickListener(this);
			framelayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		} else {
			if(loading!=null){
				loading.setVisibility(View.GONE);
			}			
			// The overlay becomes clickable only after a failure; a click reaches the net_err case
			// in onClick and reloads.
			framelayout.setOnClickListener(this);
			errText.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			// Without an ErrorMessage the text view keeps whatever text it already had.
			if(errMsg!=null){
				errText.setText(errMsg);
			}
			
		}

	}

	/**
	 * Returns the list field itself; the setters replace the field reference.
	 */
	public List<ServiceListBean> getServiceList() {
		return serviceList;
	}

	public void setServiceList(List<ServiceListBean> serviceList) {
		this.serviceList = serviceList;
	}

	public List<ServiceListBean> getServiceList2() {
		return serviceList2;
	}

	public void setServiceList2(List<ServiceListBean> serviceList2) {
		this.serviceList2 = serviceList2;
	}

	public List<ServiceListBean> getServiceList3() {
		return serviceList3;
	}

	public void setServiceList3(List<ServiceListBean> serviceList3) {
		this.serviceList3 = serviceList3;
	}
	/**
	 * True until getData first runs, so only the first onResume triggers a load.
	 */
	private boolean autoloading = true;

	@Override
	protected void onResume() {
		super.onResume();
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, defaultIndex);
		MobclickAgent.onResume(this);
		Intent intent=getIntent();
		String parameters=intent.getStringExtra("parameters");
        try{
        	// The start tab is the part after "=" in the first "|"-separated piece of the
        	// parameters extra: "tab=2|x=y" gives 2. A missing extra, a missing "=" or a
        	// non-number falls back to 0.
        	defaultIndex=Integer.parseInt(parameters.split("\\|")[0].split("=")[1]);
        }catch(Exception e){
        	defaultIndex=0;
        }
		if(autoloading){
			getData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
