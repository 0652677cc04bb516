/*
 * Shows the details of one order, fetched from the server by the order number passed in the
 * intent. setContentView inflates the list header and footer that hold most detail views, so it
 * must run before findView binds them. init reads the intent extras, prepares image options and
 * calls getData, which shows a loading frame and posts the request. onNetResult parses the reply
 * into string fields and a list of logistics beans and sets isSuccess, which onNetComplete then
 * reads to fill the views or show a tap-to-retry error frame. onClick handles back, the phone
 * dialog, chat and the pay button.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.OrderMaintainListAdapter;
import com.MIRIVO.sph.bean.OrderMaintainBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.SPHDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMaintainActivity extends BaseActivity implements OnNetResultListener, OnClickListener{
	private TextView title,OrderNumT,orderTimeT,orderPriceT,huiyuanPriceT,couponPriceT,relPriceT,orderStateT,shouhuostate,addressname,address,phone,yuyuet,yuyuetime,itemNum,itemPrice,itemTitle,errText;
	private ImageButton right,back;
	private ImageView imageView,errImg,loading;
	private OrderMaintainListAdapter adapter;
	private LinearLayout kuaidi,bottomLeft,bottomRight;
	private RelativeLayout frame;
	private Button payBtn;
	private ListView listView;
	private List<OrderMaintainBean> list;
	private OrderMaintainBean bean;
	private NetController mNetController;
	private SPHDialog dialog;
	/**
	 * Inflated without a parent and later attached to the ListView as header and footer, so the
	 * order fields scroll with the logistics rows.
	 */
	private View headView,footView;
	/**
	 * JSON keys read from the top-level response in onNetResult, except CREATETIME, which is read
	 * from each Logistice entry.
	 */
	private static final String ORDERNUMBER = "OrderNumber",ORDERDATE="OrderDate", ORDERPRICE ="OrderPrice",CARDDISCOUNTPRICE="CardDiscountPrice", 
			QUANPRICE = "QuanPrice",PAYPRICE = "PayPrice",ORDERSTATE="OrderState",ORDERSTATEID = "OrderStateID",THUMBNAIL="Thumbnail", SERVICENAME="ServiceName"
			,PRODUCTNUMBER ="ProductNumber",DELIVERTYPENAME ="DeliverTypeName",DETAILADDRESS ="DetailAddress",CONSIGNEE="Consignee",PHONE="Phone",APPOINTMENTTIME ="AppointmentTime",
			DELIVERDESCRIPTION = "DeliverDescription",DELIVERTYPEID ="DeliverTypeID",CREATETIME ="CreateTime";
	/**
	 * Filled by onNetResult; a field stays null if the response lacks its key.
	 */
	private String OrderNumber,OrderDate,OrderPrice,CardDiscountPrice,QuanPrice,PayPrice,OrderState,OrderStateID,Thumbnail,ServiceName,DeliverTypeName,DetailAddress,
				   Consignee,Phone,AppointmentTime,DeliverDescription,DeliverTypID,ProductNumber;
	/**
	 * Sent with the order number as the second request value in getData.
	 */
	private String RequestSource;
	public ImageLoader imageloader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	/**
	 * Passed to requestNet and handed back to both callbacks, which do not check it.
	 */
	private static final int FLAG =  291;
	/**
	 * Written by onNetResult and read by onNetComplete to choose between the detail view and the
	 * error frame.
	 */
	private boolean isSuccess;
	private static final String LOGISTICE = "Logistice",DESCRIPTION="Description";
	/**
	 * Read from the "type" extra with default 0; it picks the title and the analytics event sent
	 * on pay.
	 */
	private int type;

	@Override
	protected void setContentView() {
		setContentView(R.layout.order_maintain);
		// Inflated here rather than in findView because findView looks up the header and footer
		// fields inside them.
		headView = getLayoutInflater().inflate(R.layout.order_maintain_list_head, null);
		footView = getLayoutInflater().inflate(R.layout.order_maintain_list_foot, null);
		ExitAppUtils.getInstance().addActivity(this);
		// The null check creates the controller only once, even if this method runs again.
		if(null == mNetController){
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		right = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		back = (ImageButton) findViewById(R.id.top_bar_backBtn);
		listView = (ListView) findViewById(R.id.order_maintain_listview);
		OrderNumT = (TextView) headView.findViewById(R.id.order_maintain_ordernum);
		orderTimeT = (TextView) headView.findViewById(R.id.order_maintain_time);
		orderPriceT = (TextView) headView.findViewById(R.id.order_maintain_price);
		huiyuanPriceT = (TextView) headView.findViewById(R.id.order_maintain_huiyuan_price);
		couponPriceT = (TextView) headView.findViewById(R.id.order_maintain_coupon);
		relPriceT = (TextView) headView.findViewById(R.id.order_maintain_rel_price);
		orderStateT = (TextView) headView.findViewById(R.id.order_maintain_state);
		shouhuostate = (TextView) headView.findViewById(R.id.order_maintain_shouhuostate);
		addressname = (TextView) headView.findViewById(R.id.order_maintain_adressname);
		address = (TextView) headView.findViewById(R.id.order_maintain_adress);
		phone = (TextView) headView.findViewById(R.id.order_maintain_phone);
		yuyuet = (TextView) headView.findViewById(R.id.order_maintain_yuyuet);
		yuyuetime = (TextView) headView.findViewById(R.id.order_maintain_yuyuetime);
		imageView = (ImageView) headView.findViewById(R.id.order_maintain_item_image);
		itemNum = (TextView) headView.findViewById(R.id.order_maintain_item_num);
		itemPrice = (TextView) headView.findViewById(R.id.order_maintain_item_price);
		itemTitle = (TextView) headView.findViewById(R.id.order_maintain_item_title);
		// The pay button lives in the footer, not in the activity layout.
		payBtn = (Button) footView.findViewById(R.id.order_maintain_paynow);
		kuaidi = (LinearLayout) headView.findViewById(R.id.order_maintain_kuaidi);
		// The bottom bar and the net_err frame belong to the activity layout, so they are looked
		// up on the activity itself.
		bottomLeft = (LinearLayout) findViewById(R.id.order_maintain_bottom_left);
		bottomRight = (LinearLayout) findViewById(R.id.order_maintain_bottom_right);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		errText = (TextView) findViewById(R.id.net_err_textview);
		loading = (ImageView) findViewById(R.id.net_err_iv);
	
	}

	@Override
	protected void init() {
		// The spinner keeps animating; getData and onNetComplete only toggle its visibility.
		AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		loading.setImageDrawable(animDrawable);
		animDrawable.start();
		list = new ArrayList<OrderMaintainBean>();
		OrderNumber = getIntent().getStringExtra("OrderNumber");
		type = getIntent().getIntExtra("type", 0);
		// Type 1 and type 0 get their own titles; any other value leaves the layout's default
		// title.
		if(1 == type){
			title.setText("养护订单");
		}else if(type == 0){
			title.setText("闲置订单");
		}
		back.setOnClickListener(this);
		right.setVisibility(View.GONE);
		bottomLeft.setOnClickListener(this);
		bottomRight.setOnClickListener(this);
		// Built once. The same placeholder is used while loading, for an empty URI and on failure.
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory cached
		// for thumbnails.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.logo_ditu) 
					.showImageForEmptyUri(R.drawable.logo_ditu) 
					.showImageOnFail(R.drawable.logo_ditu) 
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		// Called last so every view, listener and option it relies on is ready.
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if(null != mNetController){
			mNetController.cancelTask();
		}
		// Dismissing here keeps a showing dialog from outliving its window.
		if(null != dialog){
			dialog.dismiss();
		}
	}
	
	
	/**
	 * Puts the screen in the loading state: the list is hidden and the frame shows only the
	 * spinner. It then posts the order-detail request. If building the request throws, the
	 * exception is printed and the spinner stays up.
	 */
	private void getData(){
		listView.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		try {
			// Keys and values pair by position, so "OrderNubmer" carries OrderNumber and
			// "RequestSource" carries RequestSource.
			String[] keys =  mNetController.getStrArr("OrderNubmer", "RequestSource");
			String[] values = mNetController.getStrArr(OrderNumber, RequestSource);
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Order/OrderDetails",param,this,FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success counts only when the response has a "Success" entry whose text is "true". Anything
	 * else sets isSuccess to false.
	 */
	@Override
	public void onNetResult(String result, int flag) {
		try {
			JSONObject jobj = new JSONObject(result);
			if(jobj.has("Success")&&"true".equals(jobj.getString("Success"))){
				isSuccess = true;
				// Each field is copied only when its key is present; a missing key leaves the
				// field's previous value.
				if(jobj.has(ORDERNUMBER)){
					OrderNumber = jobj.getString(ORDERNUMBER);
				}
				if(jobj.has(ORDERDATE)){
					OrderDate = jobj.getString(ORDERDATE);
				}
				if(jobj.has(ORDERPRICE)){
					OrderPrice = jobj.getString(ORDERPRICE);
				}
				if(jobj.has(CARDDISCOUNTPRICE)){
					CardDiscountPrice = jobj.getString(CARDDISCOUNTPRICE);
				}
				if(jobj.has(QUANPRICE)){
					QuanPrice = jobj.getString(QUANPRICE);
				}
				if(jobj.has(PAYPRICE)){
					PayPrice = jobj.getString(PAYPRICE);
				}
				if(jobj.has(ORDERSTATE)){
					OrderState =jobj.getString(ORDERSTATE);
				}
				if(jobj.has(ORDERSTATEID)){
					OrderStateID = jobj.getString(ORDERSTATEID);
				}
				if(jobj.has(SERVICENAME)){
					ServiceName =jobj.getString(SERVICENAME);
				}
				if(jobj.has(DELIVERTYPENAME)){
					DeliverTypeName = jobj.getString(DELIVERTYPENAME);
				}
				if(jobj.has(APPOINTMENTTIME)){
					AppointmentTime = jobj.getString(APPOINTMENTTIME);
				}
				if(jobj.has(DETAILADDRESS)){
					DetailAddress = jobj.getString(DETAILADDRESS);
				}
				if(jobj.has(CONSIGNEE)){
					Consignee = jobj.getString(CONSIGNEE);
				}
				if(jobj.has(PHONE)){
					Phone =jobj.getString(PHONE);
				}
				if(jobj.has(THUMBNAIL)){
					Thumbnail = jobj.getString(THUMBNAIL);
				}
				if(jobj.has(PRODUCTNUMBER)){
					ProductNumber = jobj.getString(PRODUCTNUMBER);
				}
				if(jobj.has(DELIVERTYPEID)){
					DeliverTypID = jobj.getString(DELIVERTYPEID);
				}
				if(jobj.has(DELIVERDESCRIPTION)){
					DeliverDescription = jobj.getString(DELIVERDESCRIPTION);
				}
				// Each Logistice entry becomes one bean appended to list. An entry without
				// Description or CreateTime leaves that bean property unset.
				if(jobj.has(LOGISTICE)){
					JSONArray jarr = jobj.getJSONArray(LOGISTICE);
					for(int i = 0;i<jarr.length();i++){
						bean = new OrderMaintainBean();
						JSONObject obj = jarr.getJSONObject(i);
						if(obj.has(DESCRIPTION)){
							bean.setDescription(obj.getString(DESCRIPTION));
						}
						if(obj.has(CREATETIME)){
							bean.setCreateTime(obj.getString(CREATETIME));
						}
						list.add(bean);
					}
				}
			}else{
				isSuccess = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onNetComplete(int flag) {
		if(isSuccess){
			listView.setVisibility(View.VISIBLE);
			frame.setVisibility(View.GONE);
			OrderNumT.setText(OrderNumber);
			orderTimeT.setText(OrderDate);
			orderPriceT.setText(OrderPrice);
			huiyuanPriceT.setText(CardDiscountPrice);
			couponPriceT.setText(QuanPrice);
			relPriceT.setText(PayPrice);
			orderStateT.setText(OrderState);
			shouhuostate.setText(DeliverTypeName);
			// DeliverTypID picks the layout. "2" shows the appointment time, with DetailAddress
			// and Phone in their own views. "3" and "1" put consignee and phone together in the
			// address view and DetailAddress in the phone view. For example, Consignee "A" and
			// Phone "123" give "A  123". "1" also hides the appointment rows. Any other value
			// leaves the labels as laid out.
			if ("2".equals(DeliverTypID)) {
				addressname.setText("门店地址：");
				yuyuet.setText("预约时间：");
				yuyuetime.setText(AppointmentTime);
				address.setText(DetailAddress);
				phone.setText(Phone);
			}else if("3".equals(DeliverTypID)){
				addressname.setText("上门地址:");
				yuyuet.setText("预约时间：");
				yuyuetime.setText(AppointmentTime);
				address.setText(Consignee + "  " + Phone);
				phone.setText(DetailAddress);
			}else if("1".equals(DeliverTypID)){
				addressname.setText("收货地址:");
				yuyuetime.setVisibility(View.GONE);
				yuyuet.setVisibility(View.GONE);
				address.setText(Consignee + "  " + Phone);
				phone.setText(DetailAddress);
			}
			// Loads asynchronously; a null or empty Thumbnail shows the placeholder from options.
			imageloader.displayImage(Thumbnail, imageView, options);
			itemNum.setText(ProductNumber);
			// The item row shows the order price, not a separate item price.
			itemPrice.setText(OrderPrice);
			itemTitle.setText(ServiceName);
			// State "2" shows the pay button; any other state, or none, hides it and shows the
			// kuaidi block.
			if("2".equals(OrderStateID)){
				payBtn.setVisibility(View.VISIBLE);
			}else{
				payBtn.setVisibility(View.GONE);
				kuaidi.setVisibility(View.VISIBLE);
			}
			// Header and footer are added before setAdapter, since older ListView versions reject
			// addHeaderView after an adapter is set.
			adapter = new OrderMaintainListAdapter(this,list);
			listView.addHeaderView(headView);
			listView.addFooterView(footView);
			// With no logistics rows, the kuaidi block is hidden even if the state check above
			// made it visible.
			if(null == list || list.size() == 0){
				kuaidi.setVisibility(View.GONE);
			}
			listView.setAdapter(adapter);
			// The pay listener is attached only after a successful load, so the pay case in
			// onClick runs only with parsed data.
			payBtn.setOnClickListener(this);
		}else{
			// Failure state: the spinner is swapped for the error image and text, and tapping the
			// frame re-runs getData.
			listView.setVisibility(View.GONE);
			frame.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			errText.setText(R.string.no_wlan_text);
			frame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getData();
				}
			});
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// init does not run again here, so OrderNumber and type keep the values read at start.
		setIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.order_maintain_bottom_left:
			// Left button just hides the dialog; right button starts an ACTION_CALL to the service
			// number, which needs the CALL_PHONE permission.
			dialog = new SPHDialog(OrderMaintainActivity.this, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.hide();
				}
			}, new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					Intent phoneIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:400-000-0000"));
					dialog.hide();
					startActivity(phoneIntent);
					overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				}
			});
			dialog.setMessage("拨打官方客服电话400-000-0000");
			dialog.setBtnCount(2);
			dialog.setleftBtnText("取消");
			dialog.setrightBtnText("拨打");
			dialog.show();
			break;
		case R.id.order_maintain_bottom_right:
			// Logs a chat_online event tagged with this screen, then opens the chat screen with
			// the service number as userId.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("from", "OrderMaintainActivity");
			MobclickAgent.onEvent(OrderMaintainActivity.this, "chat_online",
					map);
			Intent chatIntent = new Intent(OrderMaintainActivity.this,
					com.MIRIVO.sph.hx.activity.ChatActivity.class);
			chatIntent.putExtra("userId", "400-000-0000");
			startActivity(chatIntent);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		case R.id.order_maintain_paynow:
			// The event name depends on type; types other than 0 and 1 log no event.
			if(type == 0){
				MobclickAgent.onEvent(OrderMaintainActivity.this,"second_order_list_topay");
			}else if(type==1){
				MobclickAgent.onEvent(OrderMaintainActivity.this,"maintain_order_list_topay");
			}
			// Opens UpdateOrder with flag 1 and the order number under "OrderNubmer", the same key
			// PayresultActivity reads.
			Intent intent = new Intent(this, UpdateOrder.class);
			intent.putExtra("type", type);
			intent.putExtra("flag", 1);
			intent.putExtra("title", ServiceName);
			intent.putExtra("OrderNubmer", OrderNumber);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
}
