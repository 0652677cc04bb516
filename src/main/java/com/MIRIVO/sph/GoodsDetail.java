/*
 * Lists the current customer's financial transactions fetched from the server. init starts the
 * loading spinner and calls getData, which posts the stored CustomerID. onNetResult parses the
 * reply into beans and sets isSucce or errMsg. onNetComplete then shows the list, an empty-state
 * message or an error overlay. The overlay is clickable only after a failure, and a click runs
 * getData again.
 */
package com.MIRIVO.sph;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.GoodsDetailListAdapter;
import com.MIRIVO.sph.bean.GoodsDetailBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetail extends BaseActivity implements OnNetResultListener, View.OnClickListener{
	
	private NetController mNetController;
	private ListView listView;
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private GoodsDetailListAdapter adapter;
	private List<GoodsDetailBean> list=new ArrayList<GoodsDetailBean>();
	private static final String DATA = "data";
	/**
	 * Request tag passed to requestNet; the callbacks never branch on it.
	 */
	private static final int GOODS_DETAIL = 0x123;
	private RelativeLayout frame;	
	private TextView errText;
	private ImageView errImage;
	private ImageView loading;
	private String errMsg;
	private GoodsDetailBean bean ;
	private boolean isSucce;
	/**
	 * JSON keys copied from each record of the data array when present.
	 */
	private static final String FINANCIALTYPE = "FinancialType";
	private static final String FINANCIALMONEY = "FinancialMoney";
	private static final String OPERATEDATE = "OperateDate";
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_goods__detail);
		// 应用程序退出
		ExitAppUtils.getInstance().addActivity(this);
		
		if(mNetController==null){
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		listView=(ListView) findViewById(R.id.goods_detail_listView);
		back=(ImageButton) findViewById(R.id.top_bar_backBtn);
		right=(ImageButton) findViewById(R.id.top_bar_rightBtn);
		title=(TextView) findViewById(R.id.top_bar_titleTv);
		frame=(RelativeLayout) findViewById(R.id.net_err);
		errImage=(ImageView) findViewById(R.id.net_err_imageView);
		errText=(TextView) findViewById(R.id.net_err_textview);
		loading= (ImageView) findViewById(R.id.net_err_iv);		
	}

	@Override
	protected void init() {
		AnimationDrawable animDrawable = ViewUtils
				.getAnimDrawable();
		loading.setImageDrawable(animDrawable);
		animDrawable.start();
		back.setOnClickListener(this);
		right.setVisibility(View.GONE);
		title.setText("交易明细");
		// The first load starts as soon as the views are set up.
		getData();
	}
	
	private void getData() {
		// Hides the list and shows only the spinner until onNetComplete decides what to display.
		listView.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errImage.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);		
		// No retry while this request runs, and no message left from an earlier failure.
		frame.setOnClickListener(null);
		errMsg = null;
		try {
			String[] keys=mNetController.getStrArr("CustomerID");
			String[] values=mNetController.getStrArr(PreferenceUtils.getCustomerID(this));
			String param=mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetFinancialDetailList", param, this, GOODS_DETAIL);
		} catch (Exception e) {
			// A failure while building params is printed: no request is sent and the spinner keeps
			// showing.
			e.printStackTrace();
		}	
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 清空该activity */
		ExitAppUtils.getInstance().delActivity(this);
		if(mNetController!=null){
			mNetController.cancelTask();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jsonobj=new JSONObject(jsonResult);
					// Success is compared in string form, so both a boolean true and the text
					// "true" count.
					if (jsonobj.has("Success") && "true".equals(jsonobj.getString("Success"))) {
						isSucce=true;
						if(jsonobj.has(DATA)){
							JSONArray jarr=jsonobj.getJSONArray(DATA);
							for(int i=0;i<jarr.length();i++){
								JSONObject jobj = jarr.getJSONObject(i);
								bean=new GoodsDetailBean();
								if(jobj.has(FINANCIALTYPE)){
									bean.setFinancialType(jobj.getString(FINANCIALTYPE));
								}
								if(jobj.has(FINANCIALMONEY)){
									bean.setFinancialMoney(jobj.getString(FINANCIALMONEY));
								}
								if(jobj.has(OPERATEDATE)){
									bean.setOperateDate(jobj.getString(OPERATEDATE));
								}
								// Records are appended to list, which getData does not clear.
								list.add(bean);
							}							
						}
					}else{
						isSucce=false;
						if(jsonobj.has("ErrorMessage")){
							errMsg=jsonobj.getString("ErrorMessage");
						}
					}
			
		} catch (Exception e) {
			// A parse error only sets the message; isSucce keeps its earlier value, which is false
			// before any success.
			errMsg = "数据解析异常";
		}		
	}

	@Override
	public void onNetComplete(int flag) {
		if(isSucce){
			// A successful reply with no records shows the empty-state image and text instead of
			// an empty list.
			if(list.size()>0){//展示页面
				frame.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter = new GoodsDetailListAdapter(this, list);
				listView.setAdapter(adapter);
			}else{//加载空数据页面
				frame.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				errImage.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errText.setText("暂时没有交易明细");
				errImage.setImageResource(R.drawable.siaieless1);
				loading.setVisibility(View.GONE);
			}
		}else{
			frame.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			errImage.setVisibility(View.VISIBLE);
			errImage.setImageResource(R.drawable.siaieless3);
			errText.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			// The generic failure text is replaced by the server or parse message when one is set.
			errText.setText("数据获取失败，请稍后再试");
			if(errMsg!=null){
				errText.setText(errMsg);
			}
			// Attaching the retry listener here pairs with getData removing it, so a retry is
			// possible only while the error shows.
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getData();
				}
			});
			
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this activity as its listener, so every click here goes back.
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
