/*
 * Runs the order confirmation and payment screen, either for a product about to be ordered or for
 * an order that already exists. init reads the launch intent: flag 1 loads an existing order
 * through getData, while a six- or seven-entry order_info list prefills delivery details from
 * PreferenceUtils and calls submitOrder to fetch prices. Each network request carries a flag,
 * onNetResult copies the JSON reply into fields, and onNetComplete fills the views and derives
 * priceALL from AllPrice, DoorPrice, CardDiscountPrice and QuanDiscountPrice. Delivery mode,
 * address, time and coupon changes arrive through dialogonClicklistener, the time picker and
 * onActivityResult, and they recompute priceALL with the same rule. payBtnClick saves the delivery
 * choice and sends a pay request, and pay then hands off to Alipay, to WeChat, or to the result
 * screen for balance payments.
 */
package com.MIRIVO.sph;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.security.Alipay2Pay;
import com.MIRIVO.sph.security.Result;
import com.MIRIVO.sph.security.Wechat2Pay;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.Util;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.NewPickTime;
import com.MIRIVO.sph.widget.PopDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UpdateOrder extends BaseActivity implements OnClickListener,
		OnNetResultListener {

	/**
	 * Built lazily on the first time-row click and then reused; it is hidden rather than
	 * dismissed, so its wheel keeps the last position between openings.
	 */
	private NewPickTime picktime;

	/**
	 * Set in setContentView to the running screen and used as the Context for PreferenceUtils,
	 * analytics events and the Alipay result intent; a newer instance of this screen overwrites
	 * it.
	 */
	public static UpdateOrder INSTANCE;
	/**
	 * Request flags passed to requestNet and switched on in onNetResult and onNetComplete:
	 * ORDER_FLAG tags the Order/SubmitOrder price query and ORDER_NEW the Order/OrderDetails load,
	 * so they must differ from each other and from ALIPAY_SDK_PAY_FLAG.
	 */
	private static final int ORDER_FLAG = 291;
	private static final int ORDER_NEW = 564;
	/**
	 * Comes from the "OrderNubmer" extra for existing orders or from a PayOrder reply; once it is
	 * non-empty, payBtnClick on a new order calls pay directly instead of creating another order.
	 */
	public String OrderNumber;
	public String ProductServiceID;
	private String ProductNumber;
	private String ProductSinglePrice;
	public String ProductTitle;
	private String Thumbnail;
	/**
	 * Starts as "" so a fresh screen has no time; payBtnClick turns "" into null for every mode
	 * except mail, which makes an unpicked time block payment, while mail passes with "".
	 */
	private String AppointmentTime = "";
	/**
	 * Raw DeliverTypeID string from the OrderDetails reply; onNetComplete compares it with "1",
	 * "2" and "3" to restore deliverType for an existing order.
	 */
	private String DeliverTypID;
	/**
	 * Read from the "flag" extra, default 0: 0 takes the new-order path in payBtnClick and 1 the
	 * pay-existing-order path, and no other value sends a request.
	 */
	private int existingOrder;
	private String ShopId;

	/**
	 * Shared by every request: each reply overwrites it, and onNetComplete and pay read the value
	 * left by the latest reply.
	 */
	private boolean isSucc;
	private RelativeLayout DoorRela;
	private RelativeLayout CardRela;
	private NetController mNetController;

	/**
	 * Starts as "" rather than null because ORDER_NEW handling calls QuanNumber.equals("") to
	 * decide whether the coupon row stays editable.
	 */
	private String QuanNumber = "";
	private String QuanDescription = "";

	private RelativeLayout bottomlative;
	private RelativeLayout bottomlativve1;
	private Button payBtn1;
	private Button AliPayBtn;
	private Button wechatBtn;
	private Button memberBtn;
	private LinearLayout zhifubao;
	private LinearLayout wechat;
	private LinearLayout member;
	private TextView wayT;
	private Button payBtn;
	private TextView priceSinge;
	private TextView priceAll;
	private TextView chooseShop;
	private TextView shop;
	private TextView name;
	private TextView phone;
	private TextView time;
	private TextView timeDetail;
	private TextView WayName;
	private ImageView to;
	private ImageView img1;
	private ImageView img2;
	private ImageView img4;
	private TextView doorPriceT;
	private TextView cardNameT;
	private TextView carddiscountT;
	private TextView allPriceT;
	private TextView priceA;
	private TextView balance;
	private TextView title;
	private TextView num;
	private ImageView proImage;
	private RelativeLayout re1;
	private RelativeLayout re2;
	private RelativeLayout re3;
	private RelativeLayout re4;

	/**
	 * Amount to pay as a double, clamped at 0 after each recalculation; payBtnClick forces balance
	 * payment when it is 0 or less, and pay sends it to Alipay as text and to WeChat as a whole
	 * number of cents.
	 */
	private double priceALL;
	private String TotalPrice;// 支付总价
	private String DoorPrice;// 上门取货服务费
	private String CardDiscountPrice;// 会员折扣总价
	private String CustomerLevelName;// 会员等级
	private String MemberDiscount;// 会员折扣
	private String Consignee;// 收货人姓名
	private String Phone;// 收货人电话
	private String DetailAdress;//详细地址
	/**
	 * Copy of TotalPrice taken in onNetComplete; every priceALL formula starts from it, so it must
	 * parse as a number before any mode or coupon change.
	 */
	private String AllPrice;
	/**
	 * Delivery mode, one of 1, 2 or 3: it keys wayMap, only 3 adds DoorPrice, 2 opens the shop
	 * picker instead of the address picker, and 1 disables the time picker.
	 */
	private int deliverType = 3;// 交货类型
	private Intent intent;
	/**
	 * Selected payment method: pay sends 0 to Alipay, 1 to WeChat and 2 to the balance flow; it is
	 * also sent as the PayType value.
	 */
	private int curPayType = 0;// 当前支付方式
	private ImageLoader imageLoader;
	private TextView DoorName;

	private String Cphone;
	private TextView couponName;
	private TextView couponMoney;
	/**
	 * Defaults to "0" so the price formulas can parse it before any coupon is chosen.
	 */
	private String QuanDiscountPrice = "0";
	private RelativeLayout frame;
	private ScrollView scroll;

	private String OrderId;
	/**
	 * Size of this list decides both the init branch and the submitOrder payload: six entries for
	 * goodsType 1, seven for goodsType 0.
	 */
	private ArrayList<String> intentList;
	private Intent newintent;
	/**
	 * Kept as text from the replies; onNetComplete turns null or "" into "0", and payBtnClick
	 * parses it to check that priceALL fits the balance.
	 */
	private String CustomerBalance;
	private DisplayImageOptions options;
	private ImageView errImg;
	private TextView errText;
	private ImageView loading;
	private TextView SecondHint;
	private String PriceDescription;
	private String DeliverPrompt;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> wayMap = new HashMap<Integer, String>();
	private String DeliverTypeName;

	private PopDialog dialog;
	private IWXAPI wechatAPI;
	private String productId;
	private int goodsType;
	private String PromotionProductID;
	private List<String> list;
	private String payHint;

	/**
	 * Tags both pay requests (Order/PayOrder and Order/PayOrderDetails) in onNetResult and
	 * onNetComplete, and is also the message what that pay hands to Alipay2Pay and mHandler
	 * checks.
	 */
	private static final int ALIPAY_SDK_PAY_FLAG = 1;

	/**
	 * Registers the screen with ExitAppUtils (undone in onDestroy), publishes INSTANCE, and
	 * creates the NetController only once.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_update_order);
		ExitAppUtils.getInstance().addActivity(UpdateOrder.this);
		INSTANCE = this;
		if (mNetController == null)
			mNetController = new NetController();
	}

	/**
	 * Binds every view field used later; the other methods use these fields without null checks.
	 */
	@Override
	protected void findView() {
		bottomlative = (RelativeLayout) findViewById(R.id.update_order_bottom_rela);
		bottomlativve1 = (RelativeLayout) findViewById(R.id.update_order_bottom_rela1);
		payBtn1 = (Button) findViewById(R.id.activity_update_order_payBtn1);
		AliPayBtn = (Button) findViewById(R.id.update_order_zhifubao_btn);
		wechatBtn = (Button) findViewById(R.id.update_order_wechat_btn);
		memberBtn = (Button) findViewById(R.id.update_order_member_btn);

		zhifubao = (LinearLayout) findViewById(R.id.update_order_zhifubao);
		wechat = (LinearLayout) findViewById(R.id.update_order_wechat);
		member = (LinearLayout) findViewById(R.id.update_order_member);
		wayT = (TextView) findViewById(R.id.update_order_way);

		payBtn = (Button) findViewById(R.id.activity_update_order_payBtn);
		priceSinge = (TextView) findViewById(R.id.update_order_pricesinge);
		priceAll = (TextView) findViewById(R.id.update_order_priceall);
		chooseShop = (TextView) findViewById(R.id.update_order_choose_shop);
		shop = (TextView) findViewById(R.id.update_order_shop);
		name = (TextView) findViewById(R.id.update_order_name);
		phone = (TextView) findViewById(R.id.update_order_phone);
		time = (TextView) findViewById(R.id.update_order_time);
		timeDetail = (TextView) findViewById(R.id.update_order_time_detail);
		to = (ImageView) findViewById(R.id.update_order_to);
		img1 = (ImageView) findViewById(R.id.update_order_img1);
		img2 = (ImageView) findViewById(R.id.update_order_img2);
		img4 = (ImageView) findViewById(R.id.update_order_img4);
		doorPriceT = (TextView) findViewById(R.id.update_order_doorprice);
		cardNameT = (TextView) findViewById(R.id.update_order_cardname);
		carddiscountT = (TextView) findViewById(R.id.update_order_carddiscount);
		allPriceT = (TextView) findViewById(R.id.update_order_allprice);
		priceA = (TextView) findViewById(R.id.update_order_priceA);
		balance = (TextView) findViewById(R.id.update_order_balance);
		title = (TextView) findViewById(R.id.update_order_protitle);
		num = (TextView) findViewById(R.id.update_order_num);
		proImage = (ImageView) findViewById(R.id.update_order_thum);
		re1 = (RelativeLayout) findViewById(R.id.update_order_re1);
		re2 = (RelativeLayout) findViewById(R.id.update_order_re2);
		re3 = (RelativeLayout) findViewById(R.id.update_order_re3);
		re4 = (RelativeLayout) findViewById(R.id.update_order_re4);
		couponName = (TextView) findViewById(R.id.update_order_coupon_name);
		couponMoney = (TextView) findViewById(R.id.update_order_couponprice);

		frame = (RelativeLayout) findViewById(R.id.net_err);
		scroll = (ScrollView) findViewById(R.id.update_order_scroll);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		errText = (TextView) findViewById(R.id.net_err_textview);
		loading = (ImageView) findViewById(R.id.net_err_iv);
		SecondHint = (TextView) findViewById(R.id.update_order_second_hint);
		WayName = (TextView) findViewById(R.id.update_order_wayname);
		DoorRela = (RelativeLayout) findViewById(R.id.update_order_doorprice_rela);
		CardRela = (RelativeLayout) findViewById(R.id.update_order_card_rela);
		DoorName = (TextView) findViewById(R.id.update_order_doorprice_name);
	}

	@Override
	protected void init() {
		// The loading frame shows this animation while a request runs; onNetComplete hides it on
		// success and swaps it for the error image on failure.
		AnimationDrawable anim = ViewUtils.getAnimDrawable();
		loading.setImageDrawable(anim);
		anim.start();
		zhifubao.setOnClickListener(this);
		wechat.setOnClickListener(this);
		member.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		re1.setOnClickListener(this);
		re2.setOnClickListener(this);
		re3.setOnClickListener(this);
		re4.setOnClickListener(this);

		dialog = new PopDialog(this);
		imageLoader = ImageLoader.getInstance();
		if (options == null)
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.logo_ditu)
					.showImageForEmptyUri(R.drawable.logo_ditu)
					.showImageOnFail(R.drawable.logo_ditu).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The order details stay hidden until onNetComplete succeeds and makes the scroll view
		// visible.
		scroll.setVisibility(View.INVISIBLE);
		/* 拿intent以及修改前的注销 */
		if (intent != null) {
			intent = null;
		}
		intent = getIntent();
		existingOrder = intent.getIntExtra("flag", 0);
		// An existing order locks the mode, address and time rows and leaves only the coupon row
		// clickable; its data comes from the OrderDetails reply, not from the intent.
		if (existingOrder == 1) {
			re1.setClickable(false);
			re2.setClickable(false);
			re3.setClickable(false);
			re4.setClickable(true);

			to.setVisibility(View.GONE);
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img4.setVisibility(View.VISIBLE);

			ProductTitle = intent.getStringExtra("title");
			OrderNumber = intent.getStringExtra("OrderNubmer");
			// Default 1 when the extra is missing; type 0 hides member payment and the door fee
			// and card discount rows.
			goodsType = intent.getIntExtra("type", 1);
			if (goodsType == 0) {
				SecondHint.setVisibility(View.VISIBLE);
				member.setVisibility(View.GONE);
				DoorRela.setVisibility(View.GONE);
				CardRela.setVisibility(View.GONE);
			}
			getData();
		}

		if (intentList != null)
			intentList.clear();
		// For an existing order this extra is usually absent, so the list is null and neither size
		// branch below runs.
		intentList = intent.getStringArrayListExtra("order_info");
		if (list != null)
			list.clear();
		if (intentList != null) {
			// Six entries are product ID, count, single price, service ID, title and thumbnail, in
			// that order; the delivery details come from the Maintain preferences that payBtnClick
			// saved at an earlier payment.
			if (intentList.size() == 6) {
				productId = intentList.get(0);
				ProductNumber = intentList.get(1);
				ProductSinglePrice = intentList.get(2);
				ProductServiceID = intentList.get(3);
				ProductTitle = intentList.get(4);
				Thumbnail = intentList.get(5);
				goodsType = 1;
				// deliverType comes from the saved choice, so the fee label follows it here, before
				// SubmitOrder returns.
				deliverType = PreferenceUtils.getMaintainOrderWay(INSTANCE);
				DetailAdress = PreferenceUtils.getMiantainOrderAdd(INSTANCE);
				Consignee = PreferenceUtils.getMaintainOrderName(INSTANCE);
				Cphone = PreferenceUtils.getMaintainOrderPhone(INSTANCE);
				ShopId = PreferenceUtils.getMaintainOrderShopId(INSTANCE);
				shop.setVisibility(View.VISIBLE);
				shop.setText(DetailAdress);
				name.setText(Consignee);
				phone.setText(Cphone);
				// The door fee row shows the mail label for saved mode 1 and the pickup label
				// otherwise, until onNetComplete sets it again for the final mode.
				WayName.setText("取送货方式：");
				if (deliverType == 1) {
					DoorName.setText("邮寄费:");
				} else {
					DoorName.setText("上门取送服务费:");
				}
				SecondHint.setVisibility(View.GONE);
				DoorRela.setVisibility(View.VISIBLE);
				CardRela.setVisibility(View.VISIBLE);
				submitOrder();

			}
			// Seven entries add PromotionProductID. This is goodsType 0: delivery is fixed to mail
			// (deliverType 1), the mode row is locked, and the member payment, door fee and card
			// discount rows are hidden.
			if (intentList.size() == 7) {
				productId = intentList.get(0);
				ProductNumber = intentList.get(1);
				ProductSinglePrice = intentList.get(2);
				ProductServiceID = intentList.get(3);
				ProductTitle = intentList.get(4);
				Thumbnail = intentList.get(5);
				PromotionProductID = intentList.get(6);
				re1.setClickable(false);
				img1.setVisibility(View.GONE);

				goodsType = 0;
				deliverType = 1;
				DoorName.setText("邮寄费:");
				// Reads the SecondOrder preference set, which payBtnClick writes when goodsType is
				// 0, so these orders keep their own saved address.
				DetailAdress = PreferenceUtils.getSecondOrderAdd(INSTANCE);
				Consignee = PreferenceUtils.getSecondOrderName(INSTANCE);
				Cphone = PreferenceUtils.getSecondOrderPhone(INSTANCE);
				ShopId = PreferenceUtils.getSecondOrderShopId(INSTANCE);
				shop.setVisibility(View.VISIBLE);
				shop.setText(DetailAdress);
				name.setText(Consignee);
				phone.setText(Cphone);
				WayName.setText("收货方式：");
				SecondHint.setVisibility(View.VISIBLE);
				member.setVisibility(View.GONE);
				DoorRela.setVisibility(View.GONE);
				CardRela.setVisibility(View.GONE);
				submitOrder();
			}

		}
	}

	/**
	 * Lets a View click reach back(), which is defined outside this class.
	 */
	public void back(View view) {
		back();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Redraws count, title and thumbnail from the current fields on every resume, then checks
	 * WeChat again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		num.setText("x" + ProductNumber);
		title.setText(ProductTitle);
		imageLoader.displayImage(Thumbnail, proImage, options);
		regWxApi();
	}

	/**
	 * Creates the WeChat API object once; the WeChat row is hidden when the app is missing and
	 * nothing here shows it again.
	 */
	private void regWxApi() {
		if (null == wechatAPI) {
			wechatAPI = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID",
					false);
		}

		if (!wechatAPI.isWXAppInstalled()) {
			wechat.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the order number, a fixed RequestSource value and the customer ID to
	 * Order/OrderDetails, flagged ORDER_NEW; the names and values arrays are paired by position,
	 * and encoding or JSON errors are only printed.
	 */
	public void getData() {
		String[] name = mNetController.getStrArr("OrderNubmer",
				"RequestSource", "CustomerID");
		String[] value = mNetController.getStrArr(OrderNumber, "2",
				PreferenceUtils.getCustomerID(UpdateOrder.this));
		try {
			String json = mNetController.getJsonStr(name, value);
			mNetController.requestNet("Order/OrderDetails", json, this,
					ORDER_NEW);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading frame, then sends the product data from intentList to Order/SubmitOrder
	 * flagged ORDER_FLAG; a seven-entry list adds PromotionProductID, and any other size sends
	 * nothing.
	 */
	public void submitOrder() {
		scroll.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		try {
			if (intentList.size() == 6) {
				String[] name = mNetController.getStrArr("CustomerID",
						"ProductID", "ProductNumber", "ProductSinglePrice",
						"ProductServicerID", "Thumbnail");
				String[] value = mNetController.getStrArr(
						PreferenceUtils.getCustomerID(UpdateOrder.this),
						productId, ProductNumber, ProductSinglePrice,
						ProductServiceID, Thumbnail);
				String json = mNetController.getJsonStr(name, value);
				mNetController.requestNet("Order/SubmitOrder", json, this,
						ORDER_FLAG);
			} else if (intentList.size() == 7) {
				String[] name = mNetController.getStrArr("CustomerID",
						"ProductID", "ProductNumber", "ProductSinglePrice",
						"ProductServicerID", "Thumbnail", "PromotionProductID");
				String[] value = mNetController.getStrArr(
						PreferenceUtils.getCustomerID(UpdateOrder.this),
						productId, ProductNumber, ProductSinglePrice,
						ProductServiceID, Thumbnail, PromotionProductID);
				String json = mNetController.getJsonStr(name, value);
				mNetController.requestNet("Order/SubmitOrder", json, this,
						ORDER_FLAG);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The dialog buttons map to delivery ids 3, 1 and 2, in that order. dialogonClicklistener
		// sets deliverType to match, so both must change together.
		case R.id.update_order_re1:
			dialog.showDialog();
			dialog.btn1.setText(wayMap.get(3));
			dialog.btn2.setText(wayMap.get(1));
			dialog.btn3.setText(wayMap.get(2));
			dialog.btn1.setOnClickListener(new dialogonClicklistener());
			dialog.btn2.setOnClickListener(new dialogonClicklistener());
			dialog.btn3.setOnClickListener(new dialogonClicklistener());

			break;

		// Both pickers use request code 2, but onActivityResult switches on the result code, so
		// the result code decides which fields are filled.
		case R.id.update_order_re2:
			if (deliverType != 2) {// 不是自送门店啊
				MobclickAgent.onEvent(this, "upload_order_choose_address");
				Intent intent2 = new Intent(this, ChooseAddress.class);
				startActivityForResult(intent2, 2);
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			} else {
				MobclickAgent.onEvent(this, "upload_order_choose_shop");
				startActivityForResult(new Intent(this, ChooseShopAdress.class),
						2);
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			}

			break;

		// The time picker opens only when the mode is not mail; it is built from Util.getDate(14)
		// and four time slots padded with an empty entry at each end.
		case R.id.update_order_re3:
			if (deliverType != 1) {
				MobclickAgent.onEvent(this, "upload_order_choose_time");
				if (null == picktime) {
					List<String> fourlist = new ArrayList<String>();
					fourlist.add("");
					fourlist.add("10:00 - 14:00");
					fourlist.add("14:00 - 18:00");
					fourlist.add("18:00 - 22:00");
					fourlist.add("");
					picktime = new NewPickTime(this, Util.getDate(14),
							fourlist, false);
				}
				picktime.show();
				// The listeners are set again on each opening; the shared onclicklistener stores
				// the chosen time or only hides the picker.
				picktime.cancel.setOnClickListener(onclicklistener);
				picktime.ok.setOnClickListener(onclicklistener);
			}
			break;

		// Passes the product data and current TotalPrice to the coupon screen; the choice returns
		// through the MyCoupon.COUPON_FLAG result code.
		case R.id.update_order_re4:
			MobclickAgent.onEvent(this, "upload_order_choose_coupon");
			Intent intent4 = new Intent(this, MyCoupon.class);
			intent4.putExtra("from", 1);
			intent4.putExtra("ProductID", productId);
			intent4.putExtra("ProductNumber", ProductNumber);
			intent4.putExtra("ProductSinglePrice", ProductSinglePrice);
			intent4.putExtra("ProductServiceID", ProductServiceID);
			intent4.putExtra("ProductTotalPrice", TotalPrice);
			startActivityForResult(intent4, 1);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
			break;

		// Choosing a method only sets curPayType and highlights its icon; nothing is sent until a
		// pay button is pressed.
		case R.id.update_order_zhifubao:
			curPayType = 0;
			AliPayBtn.setBackgroundResource(R.drawable.icon_highlight);
			wechatBtn.setBackgroundResource(R.drawable.icon_normal);
			memberBtn.setBackgroundResource(R.drawable.icon_normal);
			break;
		case R.id.update_order_wechat:
			curPayType = 1;
			AliPayBtn.setBackgroundResource(R.drawable.icon_normal);
			wechatBtn.setBackgroundResource(R.drawable.icon_highlight);
			memberBtn.setBackgroundResource(R.drawable.icon_normal);
			break;
		case R.id.update_order_member:
			curPayType = 2;
			AliPayBtn.setBackgroundResource(R.drawable.icon_normal);
			wechatBtn.setBackgroundResource(R.drawable.icon_normal);
			memberBtn.setBackgroundResource(R.drawable.icon_highlight);
			break;
		// payBtn sits in the new-order bottom bar and payBtn1 in the existing-order bar shown by
		// ORDER_NEW, and both lead to the same payBtnClick.
		case R.id.activity_update_order_payBtn:
			payBtnClick();
			break;
		case R.id.activity_update_order_payBtn1:
			payBtnClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the choices and starts payment: a new order is created through Order/PayOrder,
	 * while an existing one is paid through Order/PayOrderDetails, and the reply reaches pay by
	 * way of onNetComplete.
	 */
	private void payBtnClick() {
		// Shown before any check; the shortfall and missing time-or-place branches below dismiss
		// it themselves.
		ViewUtils.showLoadingDialog(this);
		// Saved before sending, so the next order of the same goods type opens with this mode,
		// address, name, phone and shop in init.
		if (goodsType == 0) {
			PreferenceUtils.setSecondOrderWay(INSTANCE, deliverType);
			PreferenceUtils.setSecondOrderAdd(INSTANCE, DetailAdress);
			PreferenceUtils.setSecondOrderName(INSTANCE, Consignee);
			PreferenceUtils.setSecondOrderPhone(INSTANCE, Cphone);
			PreferenceUtils.setSecondOrderShopId(INSTANCE, ShopId);
		} else if (goodsType == 1) {
			PreferenceUtils.setMaintainOrderWay(INSTANCE, deliverType);
			PreferenceUtils.setMaintainOrderAdd(INSTANCE, DetailAdress);
			PreferenceUtils.setMaintainOrderName(INSTANCE, Consignee);
			PreferenceUtils.setMaintainOrderPhone(INSTANCE, Cphone);
			PreferenceUtils.setMaintainOrderShopId(INSTANCE, ShopId);
		}

		MobclickAgent.onEvent(UpdateOrder.this, "upload_order_topay");
		if (curPayType == 0) {
			MobclickAgent.onEvent(this, "upload_order_aipay");
		} else if (curPayType == 1) {
			MobclickAgent.onEvent(this, "upload_order_wchat");
		} else if (curPayType == 2) {
			MobclickAgent.onEvent(this, "upload_order_member");
		}
		// A total of 0 or less forces balance payment, so no payment app is opened for a free
		// order; the balance check below then passes whenever the balance is not negative.
		if (priceALL <= 0d) {
			curPayType = 2;
		}
		if (deliverType != 1) {
			if ("".equals(AppointmentTime)) {
				AppointmentTime = null;
			}
		}
		// existingOrder 0 builds a new order from the product data, and 1 pays an existing order by
		// its number. For any other existingOrder value no request is sent.
		if (DetailAdress != null && AppointmentTime != null && existingOrder == 0) {
			try {
				// For shop delivery the chosen phone is dropped and the account phone from
				// preferences is sent; other modes keep the chosen phone unless it is null.
				if (deliverType == 2) {
					Cphone = null;
				}
				if (Cphone == null) {
					Cphone = PreferenceUtils.getPhone(UpdateOrder.this);
				}
				// Balance payment goes through only when priceALL is at most the parsed
				// CustomerBalance; for example 85 against a balance of 50 shows the shortfall
				// toast and sends nothing.
				if (curPayType == 2) {
					if (priceALL <= Double.parseDouble(CustomerBalance)) {
						String[] name = mNetController.getStrArr("CustomerID",
								"ProductID", "ProductPrice", "BookingNum",
								"OrderSource", "ProductServicerID", "Thumbnail",
								"Consignee", "Phone", "DetailAddress",
								"MemberDiscount", "DeliverTypeID",
								"DepartmentID", "ProductTitle",
								"ProductSinglePrice", "AppointmentTime",
								"CardDiscountPrice", "QuanDiscountPrice",
								"QuanNumber", "PayType");
						// Values must stay in the same order as the keys above, one per key.
						// Example: deliverType 3 is sent as DeliverTypeID "3" and curPayType 2 as
						// PayType "2".
						String[] value = mNetController.getStrArr(
								PreferenceUtils
										.getCustomerID(UpdateOrder.this),
								productId, AllPrice, ProductNumber, "21",
								ProductServiceID, Thumbnail, Consignee, Cphone,
								DetailAdress, MemberDiscount, deliverType + "", ShopId,
								ProductTitle, ProductSinglePrice,
								AppointmentTime, CardDiscountPrice,
								QuanDiscountPrice, QuanNumber, curPayType + "");
						String json = mNetController.getJsonStr(name, value);
						mNetController.requestNet("Order/PayOrder", json, this,
								ALIPAY_SDK_PAY_FLAG);
					} else {
						SToast.showToast("您的余额不足，请选择其他方式支付", this);
						ViewUtils.dismissLoadingDialog(UpdateOrder.this);
					}
				} else {
					// OrderNumber is set here only by an earlier PayOrder reply on this screen, so
					// a repeat press pays that order instead of creating a second one.
					if (OrderNumber != null && !"".equals(OrderNumber)) {
						pay();
					} else {
						// Same twenty keys as the balance branch, with PayType carrying the Alipay
						// or WeChat choice; when the reply returns OrderID and OrderNumber,
						// onNetComplete calls pay.
						String[] name = mNetController.getStrArr("CustomerID",
								"ProductID", "ProductPrice", "BookingNum",
								"OrderSource", "ProductServicerID", "Thumbnail",
								"Consignee", "Phone", "DetailAddress",
								"MemberDiscount", "DeliverTypeID",
								"DepartmentID", "ProductTitle",
								"ProductSinglePrice", "AppointmentTime",
								"CardDiscountPrice", "QuanDiscountPrice",
								"QuanNumber", "PayType");
						String[] value = mNetController.getStrArr(
								PreferenceUtils
										.getCustomerID(UpdateOrder.this),
								productId, AllPrice, ProductNumber, "21",
								ProductServiceID, Thumbnail, Consignee, Cphone,
								DetailAdress, MemberDiscount, deliverType + "", ShopId,
								ProductTitle, ProductSinglePrice,
								AppointmentTime, CardDiscountPrice,
								QuanDiscountPrice, QuanNumber, curPayType + "");
						String json = mNetController.getJsonStr(name, value);
						mNetController.requestNet("Order/PayOrder", json, this,
								ALIPAY_SDK_PAY_FLAG);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (DetailAdress != null && AppointmentTime != null) {
			// An existing order sends only nine fields keyed by its order number; delivery mode,
			// address and time are not sent again.
			if (existingOrder == 1) {
				try {
					if (Cphone == null) {
						Cphone = PreferenceUtils.getPhone(UpdateOrder.this);
					}
					if (curPayType == 2) {
						if (priceALL <= Double.parseDouble(CustomerBalance)) {
							String[] name = mNetController.getStrArr(
									"CustomerID", "OrderNumber",
									"ProductPrice", "ProductServicerID",
									"CardDiscountPrice", "PayType",
									"QuanDiscountPrice", "QuanNumber",
									"QuanDescription");
							String[] value = mNetController.getStrArr(
									PreferenceUtils
											.getCustomerID(UpdateOrder.this),
									OrderNumber, AllPrice, ProductServiceID,
									CardDiscountPrice, curPayType + "",
									QuanDiscountPrice, QuanNumber,
									QuanDescription);
							String json = mNetController.getJsonStr(name,
									value);
							mNetController
									.requestNet(
											"Order/PayOrderDetails",
											json,
											this,
											ALIPAY_SDK_PAY_FLAG);

						} else {
							SToast.showToast("您的余额不足，请选择其他方式支付", this);
							ViewUtils.dismissLoadingDialog(UpdateOrder.this);
						}

					} else {
						String[] name = mNetController.getStrArr(
								"CustomerID", "OrderNumber", "ProductPrice",
								"ProductServicerID", "CardDiscountPrice",
								"PayType", "QuanDiscountPrice",
								"QuanNumber", "QuanDescription");
						String[] value = mNetController.getStrArr(
								PreferenceUtils
										.getCustomerID(UpdateOrder.this),OrderNumber, AllPrice, ProductServiceID,
										CardDiscountPrice, curPayType + "",
								QuanDiscountPrice, QuanNumber,
								QuanDescription);
						String json = mNetController.getJsonStr(name, value);
						mNetController.requestNet(
								"Order/PayOrderDetails", json, this,
								ALIPAY_SDK_PAY_FLAG);
					}

				} catch (Exception e) {
				}
			}

		} else {
			// Reached when the address or appointment time is still null, for example after
			// switching to door pickup without picking a time.
			SToast.showToast("请选择时间地点", this);
			ViewUtils.dismissLoadingDialog(UpdateOrder.this);
		}

	}

	/**
	 * Dismisses both dialogs, removes the screen from ExitAppUtils and cancels the controller's
	 * pending work.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null || dialog.isShowing()) {
			dialog.dismiss();
		}
		if (picktime != null) {
			picktime.dismiss();
		}
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}

	/**
	 * Copies the reply for each flag into fields, and onNetComplete acts on them; a reply counts
	 * as a success only when Success is the string "true".
	 */
	@Override
	public void onNetResult(String result, int flag) {
		switch (flag) {
		case ALIPAY_SDK_PAY_FLAG:
			try {
				// OrderID and OrderNumber are stored because onNetComplete calls pay only when
				// both are present.
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("Success")
						&& "true".equals(jobj.getString("Success"))) {
					isSucc = true;
					if (jobj.has("OrderID")) {
						OrderId = jobj.getString("OrderID");
					}
					if (jobj.has("OrderNumber")) {
						OrderNumber = jobj.getString("OrderNumber");
					}
					if (jobj.has("ErrorMessage")) {
						errMsg = jobj.getString("ErrorMessage");
					}
				} else {
					isSucc = false;
					if (jobj.has("ErrorMessage")) {
						errMsg = jobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
			}
			break;

		// The price query reply supplies every amount the summary and the later recalculations
		// use, plus the mode names in wayMap.
		case ORDER_FLAG:
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("Success")
						&& "true".equals(jobj.getString("Success"))) {
					isSucc = true;
					if (jobj.has("TotalPrice")) {
						TotalPrice = jobj.getString("TotalPrice");
					}
					if (jobj.has("PriceDescription")) {
						PriceDescription = jobj.getString("PriceDescription");
					}
					if (jobj.has("DoorPrice")) {
						DoorPrice = jobj.getString("DoorPrice");
					}
					if (jobj.has("CustomerLevelName")) {
						CustomerLevelName = jobj.getString("CustomerLevelName");
					}
					if (jobj.has("CardDiscountPrice")) {
						CardDiscountPrice = jobj.getString("CardDiscountPrice");
					}
					if (jobj.has("CustomerBalance")) {
						CustomerBalance = jobj.getString("CustomerBalance");
					}
					if (jobj.has("MemberDiscount")) {
						MemberDiscount = jobj.getString("MemberDiscount");
					}
					if (jobj.has("DeliverPrompt")) {
						DeliverPrompt = jobj.getString("DeliverPrompt");
					}
					if (jobj.has("PayTerm")) {
						payHint = jobj.getString("PayTerm");
					}
					if (jobj.has("DeliverData")) {
						JSONArray jarr = jobj.getJSONArray("DeliverData");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject obj = jarr.getJSONObject(i);
							wayMap.put(obj.getInt("DeliverTypeID"),
									obj.getString("DeliverTypeName"));
						}
					}
				} else {
					isSucc = false;
					if (jobj.has("ErrorMessage")) {
						errMsg = jobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Loads an existing order: PayPrice sets priceALL directly, and onNetComplete replaces it
		// unless DeliverTypID is not "1", "2" or "3".
		case ORDER_NEW:
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("Success")
						&& "true".equals(jobj.getString("Success"))) {
					isSucc = true;

					if (jobj.has("OrderPrice")) {
						TotalPrice = jobj.getString("OrderPrice");
					}
					if (jobj.has("QuanPrice")) {
						QuanDiscountPrice = jobj.getString("QuanPrice");
					}
					if (jobj.has("QuanNumber")) {
						QuanNumber = jobj.getString("QuanNumber");
					}
					if (jobj.has("CardDiscountPrice")) {
						CardDiscountPrice = jobj.getString("CardDiscountPrice");
					}
					if (jobj.has("PayPrice")) {
						priceALL = jobj.getDouble("PayPrice");
					}
					if (jobj.has("ServiceName")) {
						ProductTitle = jobj.getString("ServiceName");
					}
					if (jobj.has("DeliverTypeName")) {
						DeliverTypeName = jobj.getString("DeliverTypeName");
					}
					if (jobj.has("AppointmentTime")) {
						AppointmentTime = jobj.getString("AppointmentTime");

					}
					if (jobj.has("DetailAddress")) {
						DetailAdress = jobj.getString("DetailAddress");
					}

					if (jobj.has("Consignee")) {
						Consignee = jobj.getString("Consignee");
					}
					if (jobj.has("Phone")) {
						Phone = jobj.getString("Phone");
					}
					if (jobj.has("Thumbnail")) {
						Thumbnail = jobj.getString("Thumbnail");
					}
					if (jobj.has("ProductNumber")) {
						ProductNumber = jobj.getString("ProductNumber");

					}
					if (jobj.has("QuanDescription")) {
						QuanDescription = jobj.getString("QuanDescription");
					}
					if (jobj.has("SinglePrice")) {
						ProductSinglePrice = jobj.getString("SinglePrice");
					}
					if (jobj.has("CustomerBalance")) {
						CustomerBalance = jobj.getString("CustomerBalance");

					}
					if (jobj.has("CustomerLevelName")) {
						CustomerLevelName = jobj.getString("CustomerLevelName");

					}
					if (jobj.has("DeliverTypeID")) {
						DeliverTypID = jobj.getString("DeliverTypeID");
					}
					if (jobj.has("DoorPrice")) {
						DoorPrice = jobj.getString("DoorPrice");
					}
					if (jobj.has("ProductServicerID")) {
						ProductServiceID = jobj.getString("ProductServicerID");
					}
					if (jobj.has("ProductID")) {
						productId = jobj.getString("ProductID");
					}
					if (jobj.has("OrderPrice")) {
						TotalPrice = jobj.getString("OrderPrice");
					}
					if (jobj.has("PriceDescription")) {
						PriceDescription = jobj.getString("PriceDescription");
					}
					if (jobj.has("DeliverPrompt")) {
						DeliverPrompt = jobj.getString("DeliverPrompt");
					}
				} else {
					isSucc = false;
					if (jobj.has("ErrorMessage")) {
						errMsg = jobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}

	}

	/**
	 * Holds the last ErrorMessage from any reply; the failure branch of onNetComplete shows it in
	 * the error frame.
	 */
	private String errMsg;

	/**
	 * Runs after a reply has been parsed: on success it fills the views for that flag and shows
	 * the scroll view, and on failure it shows the error frame with errMsg.
	 */
	@Override
	public void onNetComplete(int flag) {
		if (isSucc) {
			switch (flag) {
			case ALIPAY_SDK_PAY_FLAG:
				// Without both IDs there is no order to pay, so only the loading dialog is closed.
				if (OrderId != null && OrderNumber != null) {
					pay();
				} else {
					ViewUtils.dismissLoadingDialog(UpdateOrder.this);
				}
				break;
			case ORDER_FLAG:
				// AllPrice keeps this base total; a later coupon choice overwrites TotalPrice but
				// not AllPrice, so repeated recalculations do not stack discounts.
				AllPrice = TotalPrice;
				doorPriceT.setText("￥" + DoorPrice);
				cardNameT.setText(CustomerLevelName);
				carddiscountT.setText("-￥" + CardDiscountPrice);
				priceSinge.setText(PriceDescription);
				SecondHint.setText(payHint);
				// New orders use the bottom bar with payBtn; ORDER_NEW switches to the other bar.
				bottomlative.setVisibility(View.VISIBLE);
				bottomlativve1.setVisibility(View.GONE);

				// At this point deliverType comes from preferences for six-entry orders, is 1 for
				// seven-entry orders, or keeps its default of 3.
				switch (deliverType) {
				case 1:
					DoorName.setText("邮寄费:");
					wayT.setText(wayMap.get(1));
					chooseShop.setText("收货地址:");
					if (DetailAdress == null || DetailAdress.equals("")) {
						shop.setVisibility(View.GONE);
					}
					time.setText(DeliverPrompt);
					time.setTextColor(getResources().getColor(R.color.b));
					time.setTextSize(11);
					time.setLineSpacing(1, 1.2f);
					to.setVisibility(View.GONE);
					break;
				case 2:
					DoorName.setText("上门取送服务费:");
					wayT.setText(wayMap.get(2));
					chooseShop.setText("自送门店 :");
					if (DetailAdress == null || DetailAdress.equals("")) {
						shop.setVisibility(View.GONE);
					}
					time.setText("预约时间:");
					time.setTextColor(getResources().getColor(R.color.black));
					time.setTextSize(15);
					timeDetail.setVisibility(View.VISIBLE);
					timeDetail.setText(AppointmentTime);
					break;
				case 3:
					DoorName.setText("上门取送服务费:");
					wayT.setText(wayMap.get(3));
					chooseShop.setText("上门地址:");
					if (DetailAdress == null || DetailAdress.equals("")) {
						shop.setVisibility(View.GONE);
					}
					time.setText("预约上门时间:");
					time.setTextColor(getResources().getColor(R.color.black));
					time.setTextSize(16);
					timeDetail.setVisibility(View.VISIBLE);
					timeDetail.setText(AppointmentTime);
					break;

				default:
					break;
				}
				if (TotalPrice != null && DoorPrice != null
						&& CardDiscountPrice != null) {
					// This follows the same rule as the coupon recalculation: the door fee counts
					// only for deliverType 3, and other modes show 0.00 for it below.
					if (3 == deliverType) {
						priceALL = Double.parseDouble(AllPrice)
								+ Double.parseDouble(DoorPrice)
								- Double.parseDouble(CardDiscountPrice)
								- Double.parseDouble(QuanDiscountPrice);
					} else {
						priceALL = Double.parseDouble(AllPrice)
								- Double.parseDouble(CardDiscountPrice)
								- Double.parseDouble(QuanDiscountPrice);
					}
					// Example: AllPrice 30, card discount 5 and coupon 40 give -15 in a non-door
					// mode, which is shown and paid as 0.
					if (priceALL < 0.0) {
						priceALL = 0.0;
					}
					allPriceT.setText("￥"
							+ Util.subZeroAndDot(priceALL));
					priceA.setText("￥"
							+ Util.subZeroAndDot(priceALL));
					// Normalized to "0" so payBtnClick can parse it; the balance label is set only
					// when it is not "0".
					if (CustomerBalance == null
							|| "".equals(CustomerBalance)) {
						CustomerBalance = "0";
					}
					if (!CustomerBalance.equals("0")) {
						balance.setText("￥" + CustomerBalance);

					}

					// This label shows the price before fees and discounts, while allPriceT and
					// priceA show priceALL.
					priceAll.setText("￥" + TotalPrice);
					if (3 != deliverType) {
						doorPriceT.setText("￥0.00");
					}
				}
				break;
			// Shows an existing order with the mode, address and prices from the OrderDetails
			// reply.
			case ORDER_NEW:
				shop.setVisibility(View.VISIBLE);
				AllPrice = TotalPrice;
				wayT.setText(DeliverTypeName);
				title.setText(ProductTitle);
				priceSinge.setText(PriceDescription);
				num.setText("x" + ProductNumber);

				// The existing order's DeliverTypeID sets deliverType so payBtnClick and the coupon
				// recalculation treat it like a mode chosen here. If no branch matches, priceALL
				// keeps the server PayPrice.
				if ("1".equals(DeliverTypID)) {
					deliverType = 1;
					DoorName.setText("邮寄费:");
					doorPriceT.setText("￥0.00");
					priceALL = Double.parseDouble(AllPrice)
							- Double.parseDouble(CardDiscountPrice)
							- Double.parseDouble(QuanDiscountPrice);
					chooseShop.setText("收货地址:");
					time.setText(DeliverPrompt);
					time.setTextColor(getResources().getColor(R.color.b));
					time.setTextSize(10);

					timeDetail.setVisibility(View.GONE);
					name.setVisibility(View.VISIBLE);
					phone.setVisibility(View.VISIBLE);
					name.setText(Consignee);
					phone.setText(Phone);
					shop.setText(DetailAdress);
				} else if ("2".equals(DeliverTypID)) {
					deliverType = 2;
					DoorName.setText("上门取送服务费:");
					doorPriceT.setText("￥0.00");
					priceALL = Double.parseDouble(AllPrice)
							- Double.parseDouble(CardDiscountPrice)
							- Double.parseDouble(QuanDiscountPrice);
					chooseShop.setText("自送门店 :");
					time.setText("预约时间:");
					time.setTextColor(getResources().getColor(R.color.black));
					time.setTextSize(15);

					timeDetail.setVisibility(View.VISIBLE);
					timeDetail.setText(AppointmentTime);
					name.setVisibility(View.INVISIBLE);
					phone.setVisibility(View.VISIBLE);

					shop.setText(DetailAdress);
					phone.setText(Phone);

				} else if ("3".equals(DeliverTypID)) {
					deliverType = 3;
					DoorName.setText("上门取送服务费:");
					doorPriceT.setText("￥" + DoorPrice);
					priceALL = Double.parseDouble(AllPrice)
							+ Double.parseDouble(DoorPrice)
							- Double.parseDouble(CardDiscountPrice)
							- Double.parseDouble(QuanDiscountPrice);
					chooseShop.setText("上门地址:");
					time.setText("预约上门时间:");
					time.setTextColor(getResources().getColor(R.color.black));
					time.setTextSize(15);

					timeDetail.setVisibility(View.VISIBLE);
					timeDetail.setText(AppointmentTime);
					name.setVisibility(View.VISIBLE);
					phone.setVisibility(View.VISIBLE);
					shop.setText(DetailAdress);
					name.setText(Consignee);
					phone.setText(Phone);

				}

				if (priceALL < 0.0) {
					priceALL = 0.0;
				}
				carddiscountT.setText("-￥" + CardDiscountPrice);
				allPriceT.setText("￥"
						+ Util.subZeroAndDot(priceALL));
				cardNameT.setText(CustomerLevelName);
				couponName.setText(QuanDescription);
				couponMoney.setText("-￥" + QuanDiscountPrice);

				if (CustomerBalance == null
						|| "".equals(CustomerBalance)) {
					CustomerBalance = "0";
				}
				if (!CustomerBalance.equals("0")) {
					balance.setText("￥" + CustomerBalance);

				}
				priceAll.setText("￥" + TotalPrice);
				bottomlative.setVisibility(View.GONE);
				bottomlativve1.setVisibility(View.VISIBLE);
				payBtn1.setOnClickListener(this);
				// A coupon already on the order locks the coupon row so it cannot be replaced.
				if (!QuanNumber.equals("")) {
					re4.setClickable(false);
					img4.setVisibility(View.GONE);
				}
				imageLoader.displayImage(Thumbnail, proImage, options);
				break;
			}
			// Both success cases reach here and replace the loading frame with the order details.
			frame.setVisibility(View.GONE);
			scroll.setVisibility(View.VISIBLE);
		} else {
			ViewUtils.dismissLoadingDialog(UpdateOrder.this);
			frame.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.GONE);
			if (errMsg != null) {
				errText.setText(errMsg);
			}
			frame.setClickable(false);
		}
	}

	/**
	 * Starts payment for the chosen method only when the last reply succeeded; a failed balance
	 * payment still opens the result screen, while other methods show a network toast and stay.
	 */
	public void pay() {
		if (isSucc) {
			if (curPayType == 0) {
				// The amount is sent as the double's text, for example 85.0 becomes "85.0"; the
				// SDK result returns through mHandler with ALIPAY_SDK_PAY_FLAG.
				Alipay2Pay.getInstance().pay(ProductTitle,
						PriceDescription,
						priceALL + "", this, mHandler,
						ALIPAY_SDK_PAY_FLAG, OrderNumber);

			} else if (curPayType == 1) {
				// 微信支付金额以分为单位
				int money = (int) Math.round(priceALL * 100);
				// Rounding matters: 0.29 * 100 is 28.999999999999996 as a double, which a plain
				// int cast turns into 28, while Math.round gives 29.
				Wechat2Pay.getInstance().pay(this, ProductTitle, OrderNumber,
						money);
			}

			else if (curPayType == 2) {
				// For balance payment the PayOrder reply already counts as the result, so the
				// screen goes straight to the result page; Ordertype is 0 for ProductServiceID "5"
				// and 1 otherwise.
				if (isSucc) {
					MobclickAgent.onEvent(this,
							"upload_order_succ");
					newintent = new Intent(this, PayresultActivity.class);
					newintent.putExtra("result", isSucc);
					if ("5".equals(ProductServiceID)) {
						newintent.putExtra("Ordertype", 0);
					} else {
						newintent.putExtra("Ordertype", 1);
					}
					newintent.putExtra("title", ProductTitle);
					newintent.putExtra("OrderNubmer", OrderNumber);
					startActivity(newintent);
					overridePendingTransition(R.anim.activity_start_int_anim,
							R.anim.activity_start_out_anim);
					this.finish();
				}

			}
		} else {
			if (curPayType == 2) {
				MobclickAgent.onEvent(UpdateOrder.INSTANCE, "upload_order_err");
				newintent = new Intent(this, PayresultActivity.class);
				newintent.putExtra("result", isSucc);
				newintent.putExtra("title", ProductTitle);
				newintent.putExtra("OrderNubmer", OrderNumber);
				startActivity(newintent);
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
				this.finish();
			} else {
				SToast.showToast("网络连接异常", this);
			}
		}
	}

	/*****************************************************************
	 * mHandler支付宝支付用
	 ******************************************************************/
	private Handler mHandler = new Handler(new Callback() {

		// Receives the Alipay SDK result: it parses msg.obj into Result and branches on
		// resultStatus, where 9000 opens the success page, 8000 stays here, and anything else
		// opens the failure page.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_SDK_PAY_FLAG: {
				ViewUtils.dismissLoadingDialog(UpdateOrder.this);
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				newintent = new Intent(INSTANCE, PayresultActivity.class);
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					newintent.putExtra("result", true);
					if ("5".equals(ProductServiceID)) {
						newintent.putExtra("Ordertype", 0);
					} else {
						newintent.putExtra("Ordertype", 1);
					}
					MobclickAgent.onEvent(UpdateOrder.INSTANCE,
							"upload_order_succ");
					newintent.putExtra("title", ProductTitle);
					newintent.putExtra("OrderNubmer", OrderNumber);

				} else if (TextUtils.equals(resultStatus, "8000")) {
					// Status 8000 stays here with the pay button hidden, so this screen cannot
					// start a second payment for the order.
					payBtn.setVisibility(View.GONE);
					SToast.showToast("支付结果正在确认，请联系客服", UpdateOrder.this);
					break;
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					MobclickAgent.onEvent(UpdateOrder.INSTANCE,
							"upload_order_err");
					newintent.putExtra("result", false);
					if ("5".equals(ProductServiceID)) {
						newintent.putExtra("Ordertype", 0);
					} else {
						newintent.putExtra("Ordertype", 1);
					}
					newintent.putExtra("title", ProductTitle);
					newintent.putExtra("OrderNubmer", OrderNumber);
				}
				// Success and failure both open the result page and finish this screen; the 8000
				// case left the switch before reaching this.
				startActivity(newintent);
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
				UpdateOrder.this.finish();
				break;
			}
			default:
				break;
			}
			// Returning false lets the Handler run its own handleMessage after this callback.
			return false;
		}
	});
	/**
	 * Shared by the picker's ok and cancel buttons: ok stores the chosen slot in AppointmentTime,
	 * which payBtnClick requires for non-mail modes, and cancel keeps the previous value.
	 */
	OnClickListener onclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.picktime_new_ok:
				AppointmentTime = picktime.getCurrentItem();
				timeDetail.setText(AppointmentTime);
				picktime.hide();
				break;

			case R.id.picktime_new_cancel:
				picktime.hide();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only stores the new intent; nothing here reads it again, so the order shown does not change.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Switches on resultCode, not requestCode, so each picker screen is identified by the result
	 * constant it returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case ChooseAddress.ADDRESS:
			// Entries are read as consignee, phone and address, in that order.
			list = data.getStringArrayListExtra("item_data");
			if (list != null && list.size() > 0) {
				Consignee = list.get(0);
				Cphone = list.get(1);
				DetailAdress = list.get(2);
				shop.setVisibility(View.VISIBLE);
				shop.setText(DetailAdress);
				name.setText(Consignee);
				phone.setText(Cphone);
			}

			break;
		// A shop sets ShopId, which payBtnClick sends as DepartmentID, and clears the consignee
		// name.
		case ChooseShopAdress.SHOPADRESS:
			DetailAdress = data.getStringExtra("shop_address");
			ShopId = data.getStringExtra("shop_id");
			Cphone = data.getStringExtra("phone");
			shop.setVisibility(View.VISIBLE);
			phone.setVisibility(View.VISIBLE);

			shop.setText(DetailAdress);
			Consignee = "";
			name.setText(Consignee);
			phone.setText(Cphone);
			break;
		case MyCoupon.COUPON_FLAG:
			QuanDiscountPrice = data.getStringExtra("quan_money");
			QuanNumber = data.getStringExtra("quan_number");
			QuanDescription = data.getStringExtra("quan_desc");
			couponName.setText(QuanDescription);
			couponMoney.setText("-￥" + QuanDiscountPrice);

			if (deliverType == 3) {
				// Door pickup (deliverType 3) alone adds DoorPrice. Example: AllPrice
				// 100, DoorPrice 10, CardDiscountPrice 5 and coupon 20 give 85. In any other mode
				// the same numbers give 75.
				priceALL = Double.parseDouble(AllPrice)
						+ Double.parseDouble(DoorPrice)
						- Double.parseDouble(CardDiscountPrice)
						- Double.parseDouble(QuanDiscountPrice);
			} else {
				priceALL = Double.parseDouble(AllPrice)
						- Double.parseDouble(CardDiscountPrice)
						- Double.parseDouble(QuanDiscountPrice);
			}
			if (priceALL < 0.0) {
				priceALL = 0.0;
			}
			// TotalPrice becomes the discounted total and is passed to the coupon screen next
			// time, while AllPrice stays the base for recalculation.
			TotalPrice = priceALL + "";
			allPriceT.setText("￥"
					+ Util.subZeroAndDot(priceALL));
			priceA.setText("￥"
					+ Util.subZeroAndDot(priceALL));
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(UpdateOrder.this);
	}

	/**
	 * Applies the delivery mode picked in the dialog: it clears the address, resets the time for
	 * every mode except mail, updates labels and row visibility, and recomputes priceALL with the
	 * same door-fee rule as the coupon result.
	 */
	class dialogonClicklistener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_pop_btn1:
				MobclickAgent.onEvent(INSTANCE, "upload_order_gohome");

				wayT.setText(wayMap.get(3));
				deliverType = 3;
				// null time and address make payBtnClick refuse payment until both are chosen
				// again for the new mode.
				AppointmentTime = null;
				DetailAdress = null;
				DoorName.setText("上门取送服务费:");
				dialog.hide();
				chooseShop.setText("上门地址:");
				time.setText("预约上门时间:");
				time.setTextColor(getResources().getColor(R.color.black));
				time.setTextSize(15);

				timeDetail.setVisibility(View.VISIBLE);
				timeDetail.setText("");
				to.setVisibility(View.VISIBLE);
				phone.setVisibility(View.VISIBLE);
				name.setVisibility(View.VISIBLE);
				re3.setClickable(true);
				shop.setVisibility(View.GONE);
				name.setText("");
				phone.setText("");
				doorPriceT.setText("￥" + DoorPrice);
				priceALL = Double.parseDouble(AllPrice)
						+ Double.parseDouble(DoorPrice)
						- Double.parseDouble(CardDiscountPrice)
						- Double.parseDouble(QuanDiscountPrice);
				if (priceALL < 0.0) {
					priceALL = 0.0;
				}

				allPriceT.setText("￥"
						+ Util.subZeroAndDot(priceALL));
				priceA.setText("￥"
						+ Util.subZeroAndDot(priceALL));
				break;

			case R.id.dialog_pop_btn2:
				MobclickAgent.onEvent(INSTANCE, "upload_order_kuaidi");
				// "" rather than null lets mail pass payBtnClick's time check, since mail needs
				// only an address.
				AppointmentTime = "";
				DetailAdress = null;
				wayT.setText(wayMap.get(1));
				deliverType = 1;
				DoorName.setText("邮寄费:");
				dialog.hide();
				chooseShop.setText("收货地址:");
				time.setText(DeliverPrompt);
				time.setTextColor(getResources().getColor(R.color.b));
				time.setTextSize(11);
				time.setLineSpacing(1, 1.2f);
				to.setVisibility(View.GONE);
				name.setVisibility(View.VISIBLE);
				phone.setVisibility(View.VISIBLE);
				// Disabling the time row matches onClick, which also skips the picker in mail
				// mode.
				re3.setClickable(false);
				shop.setVisibility(View.GONE);
				name.setText("");
				phone.setText("");
				doorPriceT.setText("￥0.00");
				priceALL = Double.parseDouble(AllPrice)
						- Double.parseDouble(CardDiscountPrice)
						- Double.parseDouble(QuanDiscountPrice);
				if (priceALL < 0.0) {
					priceALL = 0.0;
				}

				allPriceT.setText("￥"
						+ Util.subZeroAndDot(priceALL));
				priceA.setText("￥"
						+ Util.subZeroAndDot(priceALL));
				break;
			case R.id.dialog_pop_btn3:
				MobclickAgent.onEvent(INSTANCE, "upload_order_goshop");

				wayT.setText(wayMap.get(2));
				deliverType = 2;
				AppointmentTime = null;
				DetailAdress = null;
				DoorName.setText("上门取送服务费:");
				dialog.hide();
				chooseShop.setText("选择自送门店:");
				time.setText("预约时间:");
				time.setTextColor(getResources().getColor(R.color.black));
				time.setTextSize(15);

				timeDetail.setVisibility(View.VISIBLE);
				timeDetail.setText("");
				name.setVisibility(View.INVISIBLE);
				// The phone row stays hidden until a shop is chosen; the shop result makes it
				// visible again with that shop's phone.
				phone.setVisibility(View.GONE);
				to.setVisibility(View.VISIBLE);
				re3.setClickable(true);
				shop.setVisibility(View.GONE);
				name.setText("");
				phone.setText("");
				doorPriceT.setText("￥0.00");
				priceALL = Double.parseDouble(AllPrice)
						- Double.parseDouble(CardDiscountPrice)
						- Double.parseDouble(QuanDiscountPrice);
				if (priceALL < 0.0) {
					priceALL = 0.0;
				}

				allPriceT.setText("￥"
						+ Util.subZeroAndDot(priceALL));
				priceA.setText("￥"
						+ Util.subZeroAndDot(priceALL));
				break;
			}
		}

	}
}
