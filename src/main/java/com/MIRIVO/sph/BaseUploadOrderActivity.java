/*
 * Shared base for the order screens. It fixes the activity_update_order layout, binds every view
 * of that layout into protected fields, and leaves filling them to subclasses. The string
 * constants give subclasses one shared set of key names. Only the delivery-method row gets a click
 * listener here, and a tap on it calls the abstract chooseWay, so each subclass decides how the
 * method is picked. BaseActivity.onCreate calls init after findView, so a subclass that overrides
 * init needs super.init() to get the PopDialog and the row listener.
 */
package com.MIRIVO.sph;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.widget.PopDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建订单和订单详情和再次购买三者的基类
 */

public abstract class BaseUploadOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key names shared with subclasses. Each constant holds the exact key text, so changing a
	 * value changes the key that every subclass uses.
	 */
	protected static final String ORDERID = "OrderID";
	protected static final String PRODUCTID = "ProductID";
	protected static final String SERVICENAMWE = "ServiceName";
	protected static final String PRODUCTNUMBER = "ProductNumber";
	protected static final String DELIVERPROMPT = "DeliverPrompt";
	protected static final String DELIVERDATA = "DeliverData";
	protected static final String TOTALPRICE = "TotalPrice";
	protected static final String CUSTOMERBALANCE = "CustomerBalance";
	protected static final String CUSTOMERLEVELNAME = "CustomerLevelName";
	protected static final String MEMBERDISCOUNT = "MemberDiscount";
	protected static final String ORDERNUMBER = "OrderNumber";
	protected static final String DELIVERTYPEID = "DeliverTypeID";
	protected static final String DELIVERTYPENAME = "DeliverTypeName";
	protected static final String PRODUCTSERVICEID = "ProductServicerID";
	
	/**
	 * A second group of keys covering prices, coupon, consignee, appointment and payment, used the
	 * same way as the keys above.
	 */
	protected static final String DOORPRICE = "DoorPrice";
	protected static final String CARDDISCOUNTPRICE = "CardDiscountPrice";
	protected static final String QUANDESCRIPTION = "QuanDescription";
	protected static final String QUANNUMBER = "QuanNumber";
	protected static final String QUANPRICE = "QuanPrice";
	protected static final String PAYPRICE = "PayPrice";
	protected static final String CONSIGNEE = "Consignee";
	protected static final String PHONE = "Phone";
	protected static final String DETAILADDRESS = "DetailAddress";
	protected static final String APPOINTMENTTIME = "AppointmentTime";
	protected static final String PAYTERM = "PayTerm";
	protected static final String ORDERPRICE = "OrderPrice";
	protected static final String THUMBNAIL = "Thumbnail";
	protected static final String PRICEDESCRIPTION = "PriceDescription";
	protected static final String SINGLEPRICE = "SinglePrice";
	
	/**
	 * Created in init, so it stays null until BaseActivity.onCreate has run init.
	 */
	protected PopDialog dialog;
	protected ImageView img1;
	protected ImageView img2;
	protected ImageView img3;
	protected ImageView img4;
	/**
	 * Delivery-method row, the only view this class attaches a listener to.
	 */
	protected RelativeLayout WayRela;
	protected RelativeLayout AddressRela;
	protected RelativeLayout TimeRela;
	protected RelativeLayout PayRela;
	protected RelativeLayout PayAgainRela;

	protected TextView WayT;
	protected TextView AddRessT;
	protected TextView TimeT;
	protected TextView WayNameT;
	protected TextView userNameT;
	protected TextView phoneT;
	protected TextView AddreT;
	protected TextView TimerT;
	protected ImageView ThumIv;
	protected TextView productTitleT;
	protected TextView productDescT;
	protected TextView productAllPriceT;
	protected TextView DoorPriceNamrT;
	protected TextView DoorPriceT;
	protected TextView CardNameT;
	protected TextView CardPriceT;
	protected TextView CouponNameT;
	protected TextView CouponPriceT;
	protected TextView RelPriceT;
	protected TextView PayPriceT;
	protected Button PayBtn;
	protected Button PayAgainBtn;
	
	//支付方式
	protected LinearLayout AliPayRela;
	protected LinearLayout wechatPayRela;
	protected LinearLayout memberPayRela;
	
	protected Button AliPayBtn;
	protected Button wechatPayBtn;
	protected Button memberPayBtn;
	
	/**
	 * Starts empty; nothing in this class fills it.
	 */
	protected List<String> wayList = new ArrayList<String>();
	protected int GoodsType;//商品分类
	protected int WayFlag;//取件方式
	protected String KuaidiHint;
	/**
	 * Starts at 0, and no code in this class changes it.
	 */
	protected int PayType = 0;
	
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_update_order);
	}

	@Override
	protected void findView() {
		img1 = (ImageView) findViewById(R.id.update_order_img1);
		img2 = (ImageView) findViewById(R.id.update_order_img2);
		img3 = (ImageView) findViewById(R.id.update_order_to);
		img4 = (ImageView) findViewById(R.id.update_order_img4);
		
		WayT = (TextView) findViewById(R.id.update_order_wayname);
		AddRessT = (TextView) findViewById(R.id.update_order_choose_shop);
		TimeT = (TextView) findViewById(R.id.update_order_time);
		WayRela = (RelativeLayout) findViewById(R.id.update_order_re1);
		AddressRela = (RelativeLayout) findViewById(R.id.update_order_re2);
		TimeRela = (RelativeLayout) findViewById(R.id.update_order_re3);
		
		WayNameT = (TextView) findViewById(R.id.update_order_way);
		userNameT = (TextView) findViewById(R.id.update_order_name);
		phoneT = (TextView) findViewById(R.id.update_order_phone);
		AddreT = (TextView) findViewById(R.id.update_order_shop);
		TimerT = (TextView) findViewById(R.id.update_order_time_detail);
		ThumIv = (ImageView) findViewById(R.id.update_order_thum);
		productTitleT = (TextView) findViewById(R.id.update_order_protitle);
		productDescT = (TextView) findViewById(R.id.update_order_pricesinge);
		productAllPriceT = (TextView) findViewById(R.id.update_order_priceall);
		DoorPriceNamrT = (TextView) findViewById(R.id.update_order_doorprice_name);
		DoorPriceT = (TextView) findViewById(R.id.update_order_doorprice);
		CardNameT = (TextView) findViewById(R.id.update_order_cardname);
		CardPriceT = (TextView) findViewById(R.id.update_order_carddiscount);
		CouponNameT = (TextView) findViewById(R.id.update_order_coupon_name);
		CouponPriceT = (TextView) findViewById(R.id.update_order_couponprice);
		RelPriceT = (TextView) findViewById(R.id.update_order_allprice);
		PayPriceT = (TextView) findViewById(R.id.update_order_priceA);
		
		AliPayRela = (LinearLayout) findViewById(R.id.update_order_zhifubao);
		wechatPayRela = (LinearLayout) findViewById(R.id.update_order_wechat);
		memberPayRela = (LinearLayout) findViewById(R.id.update_order_member);
		
		AliPayBtn = (Button) findViewById(R.id.update_order_zhifubao_btn);
		wechatPayBtn = (Button) findViewById(R.id.update_order_wechat_btn);
		memberPayBtn = (Button) findViewById(R.id.update_order_member_btn);
		
		
		
		// Both bottom bars and their buttons are bound here. This class sets no visibility or
		// listener on them, leaving that to subclasses.
		PayRela = (RelativeLayout) findViewById(R.id.update_order_bottom_rela);
		PayAgainRela = (RelativeLayout) findViewById(R.id.update_order_bottom_rela1);
		PayBtn = (Button) findViewById(R.id.activity_update_order_payBtn);
		PayAgainBtn = (Button) findViewById(R.id.activity_update_order_payBtn1);
	}

	@Override
	protected void init() 
	{
		// A subclass that overrides init must call super.init(); otherwise dialog stays null and
		// taps on the way row do nothing.
		dialog = new PopDialog(this);
		WayRela.setOnClickListener(this);
	}
	
	protected abstract void chooseWay();

	@Override
	public void onClick(View v) {
		// Only the way row is handled here. A subclass that registers itself for other views must
		// override onClick and either pass update_order_re1 back to super or call chooseWay
		// itself.
		switch (v.getId()) {
		case R.id.update_order_re1:
			chooseWay();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Plain pass-through to super, like onPause below.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Adds nothing to super; BaseActivity.onDestroy still dismisses the ViewUtils loading dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
