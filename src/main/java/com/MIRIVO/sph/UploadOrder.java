/*
 * Builds a zero-price order on top of WayUploadorderActivity's order screen. init hides the
 * payment rows and asks Order/SubmitOrder for the delivery ways. onNetResult turns DeliverData
 * into wayList, indexed by WayFlag, and keeps the discount, door price, description and mail
 * prompt. Choosing a way clears the address and time. The address, shop and time pickers fill
 * DetailAdress, ShopId and AppointmentTime, and submit sends the order to Order/PayOrder. isSucc
 * and errMsg carry each reply from onNetResult to onNetComplete, which opens PayresultActivity
 * once an order is placed.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.view.View;

import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.Util;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.NewPickTime;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约下单: the order page of a service priced after consultation (price 0), opened by
 * WareDetailActivity. The ways come from Order/SubmitOrder; the user picks way, address or shop and
 * time, and the order is placed with Order/PayOrder with nothing paid here (上门取送 shows the door
 * fee that the order keeps). Like a zero amount in UpdateOrder, it ends on PayresultActivity.
 */
public class UploadOrder extends WayUploadorderActivity implements OnNetResultListener {
	/**
	 * ORDER_FLAG and PAY_FLAG come back as the callback flag, which is how the ways reply is told
	 * from the order reply.
	 */
	private static final int ORDER_FLAG = 291;
	private static final int PAY_FLAG = 1;
	/**
	 * WayFlag (WayUploadorderActivity): 1 上门取送, 2 邮寄, 3 自送门店; sent as DeliverTypeID 3, 1 and 2.
	 */
	private static final String[] DELIVERTYPEIDS = { "", "3", "1", "2" };
	private NetController mNetController;
	private String ProductID;
	private String Thumbnail;
	private String ProductTitle;
	private String ServiceID;
	/**
	 * MemberDiscount and DoorPrice keep these defaults until Order/SubmitOrder answers with its
	 * own values.
	 */
	private String MemberDiscount = "0";
	private String DoorPrice = "0.00";
	private String PriceDescription;
	private String Consignee;
	private String Cphone;
	/**
	 * Null until an address or shop is chosen for the current way; a new way clears it.
	 */
	private String DetailAdress;
	/**
	 * ShopId is sent as DepartmentID only for WayFlag 3; every other way sends 0.
	 */
	private String ShopId = "0";
	/**
	 * Null until a time is chosen; mail needs none and gets "".
	 */
	private String AppointmentTime;
	private NewPickTime picktime;
	private boolean isSucc;
	private String errMsg;
	private String OrderNumber;

	@Override
	protected void setContentView() {
		super.setContentView();
		ExitAppUtils.getInstance().addActivity(this);
		if (mNetController == null)
			mNetController = new NetController();
	}

	@Override
	protected void init() {
		super.init();
		GoodsType = 1;
		PayType = 2;
		Intent intent = getIntent();
		ProductID = intent.getStringExtra(PRODUCTID);
		Thumbnail = intent.getStringExtra(THUMBNAIL);
		ProductTitle = intent.getStringExtra("title");
		ServiceID = intent.getStringExtra("serviceid");

		productTitleT.setText(ProductTitle);
		ImageLoader.getInstance().displayImage(Thumbnail, ThumIv);
		productAllPriceT.setText("￥0");
		RelPriceT.setText("￥0");
		PayPriceT.setText("￥0");
		// Nothing is paid here, so there is no payment way or coupon to choose.
		AliPayRela.setVisibility(View.GONE);
		wechatPayRela.setVisibility(View.GONE);
		memberPayRela.setVisibility(View.GONE);
		findViewById(R.id.update_order_re4).setVisibility(View.GONE);
		PayAgainRela.setVisibility(View.GONE);
		PayRela.setVisibility(View.VISIBLE);
		PayBtn.setText("提交订单");

		AddressRela.setOnClickListener(this);
		TimeRela.setOnClickListener(this);
		PayBtn.setOnClickListener(this);
		getWays();
	}

	/**
	 * Asks Order/SubmitOrder for the delivery ways of the product and its prompt for mail.
	 */
	private void getWays() {
		try {
			// The product is priced as a single item at 0.
			String[] name = mNetController.getStrArr("CustomerID", "ProductID", "ProductNumber",
					"ProductSinglePrice", "ProductServicerID", "Thumbnail");
			String[] value = mNetController.getStrArr(PreferenceUtils.getCustomerID(this), ProductID, "1", "0",
					ServiceID, Thumbnail);
			mNetController.requestNet("Order/SubmitOrder", mNetController.getJsonStr(name, value), this, ORDER_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void chooseWay() {
		// A loaded wayList always has four entries, one for each WayFlag plus the unused 0. Fewer
		// entries mean the ways have not arrived yet, so the request is sent again and no dialog
		// opens.
		if (wayList.size() < 4) {
			SToast.showToast("正在获取取送货方式，请稍候", this);
			getWays();
			return;
		}
		super.chooseWay();
	}

	@Override
	protected void showChooseWayDialog() {
		super.showChooseWayDialog();
		// A new way needs its own address or shop and time, so the chosen ones are cleared after
		// WayUploadorderActivity has shown the way.
		final View.OnClickListener wayListener = new DialogonClickListener();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The superclass listener runs first, so WayFlag already holds the new way when
				// the fields below are reset.
				wayListener.onClick(v);
				DetailAdress = null;
				// Mail needs no appointment, so it gets "" and passes submit's null check; every
				// other way must pick a time again.
				AppointmentTime = WayFlag == 2 ? "" : null;
				TimerT.setText("");
				AddreT.setVisibility(View.GONE);
				// Only 上门取送 costs the door fee that Order/SubmitOrder answers, as the placed order does.
				String pay = WayFlag == 1 ? DoorPrice : "0.00";
				// With a door price of "25.00" and 上门取送 chosen, the fee line shows ￥25.00 and the
				// totals are formatted from 25.0 by Util.subZeroAndDot; every other way shows
				// 0.00.
				DoorPriceT.setText("￥" + pay);
				RelPriceT.setText("￥" + Util.subZeroAndDot(Double.parseDouble(pay)));
				PayPriceT.setText(RelPriceT.getText());
			}
		};
		// All three dialog buttons use the wrapper, so each one runs DialogonClickListener and
		// then the reset above.
		dialog.btn1.setOnClickListener(listener);
		dialog.btn2.setOnClickListener(listener);
		dialog.btn3.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_order_re2:
			// Ways 1 and 2 pick a delivery address and way 3 picks a shop. Both use request code
			// 2, and onActivityResult tells them apart by result code.
			if (WayFlag != 3) {
				MobclickAgent.onEvent(this, "upload_order_choose_address");
				startActivityForResult(new Intent(this, ChooseAddress.class), 2);
			} else {
				MobclickAgent.onEvent(this, "upload_order_choose_shop");
				startActivityForResult(new Intent(this, ChooseShopAdress.class), 2);
			}
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		case R.id.update_order_re3:
			// Mail has no appointment, so the time row does nothing when WayFlag is 2.
			if (WayFlag != 2) {
				MobclickAgent.onEvent(this, "upload_order_choose_time");
				// The picker is built on the first tap and reused on later ones.
				if (null == picktime) {
					List<String> fourlist = new ArrayList<String>();
					fourlist.add("");
					fourlist.add("10:00 - 14:00");
					fourlist.add("14:00 - 18:00");
					fourlist.add("18:00 - 22:00");
					fourlist.add("");
					picktime = new NewPickTime(this, Util.getDate(14), fourlist, false);
					picktime.ok.setOnClickListener(timeListener);
					picktime.cancel.setOnClickListener(timeListener);
				}
				picktime.show();
			}
			break;
		case R.id.activity_update_order_payBtn:
			submit();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private View.OnClickListener timeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only OK stores the time; cancel just hides the picker and keeps any earlier choice.
			if (v.getId() == R.id.picktime_new_ok) {
				AppointmentTime = picktime.getCurrentItem();
				TimerT.setText(AppointmentTime);
			}
			picktime.hide();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// As in UpdateOrder: result 1 is an address, 2 a shop.
		if (resultCode == ChooseAddress.ADDRESS && data != null) {
			// item_data holds consignee, phone and address in that order. A shorter list changes
			// nothing, but the address row is still shown with its old value.
			ArrayList<String> list = data.getStringArrayListExtra("item_data");
			if (list != null && list.size() > 2) {
				Consignee = list.get(0);
				Cphone = list.get(1);
				DetailAdress = list.get(2);
				userNameT.setText(Consignee);
				phoneT.setText(Cphone);
			}
		} else if (resultCode == ChooseShopAdress.SHOPADRESS && data != null) {
			DetailAdress = data.getStringExtra("shop_address");
			ShopId = data.getStringExtra("shop_id");
			Consignee = "";
			userNameT.setText(Consignee);
			phoneT.setText(data.getStringExtra("phone"));
		} else {
			return;
		}
		AddreT.setVisibility(View.VISIBLE);
		AddreT.setText(DetailAdress);
	}

	private void submit() {
		if (WayFlag == 0) {
			SToast.showToast("请选择取送货方式", this);
			return;
		}
		// Each way change clears DetailAdress and nulls AppointmentTime except for mail, so both
		// have to be chosen after the last way change.
		if (DetailAdress == null || AppointmentTime == null) {
			SToast.showToast("请选择时间地点", this);
			return;
		}
		MobclickAgent.onEvent(this, "upload_order_topay");
		ViewUtils.showLoadingDialog(this);
		// A shop has no consignee; the account's phone goes with the order, as in UpdateOrder.
		String phone = WayFlag == 3 || Cphone == null ? PreferenceUtils.getPhone(this) : Cphone;
		// The name and value arrays are matched by position. ProductPrice, ProductSinglePrice and
		// the discounts go as 0, and DELIVERTYPEIDS[WayFlag] turns way 1 into DeliverTypeID 3.
		try {
			String[] name = mNetController.getStrArr("CustomerID", "ProductID", "ProductPrice", "BookingNum",
					"OrderSource", "ProductServicerID", "Thumbnail", "Consignee", "Phone", "DetailAddress",
					"MemberDiscount", "DeliverTypeID", "DepartmentID", "ProductTitle", "ProductSinglePrice",
					"AppointmentTime", "CardDiscountPrice", "QuanDiscountPrice", "QuanNumber", "PayType");
			String[] value = mNetController.getStrArr(PreferenceUtils.getCustomerID(this), ProductID, "0", "1",
					"21", ServiceID, Thumbnail, Consignee, phone, DetailAdress, MemberDiscount,
					DELIVERTYPEIDS[WayFlag], WayFlag == 3 ? ShopId : "0", ProductTitle, "0", AppointmentTime, "0",
					"0", "", PayType + "");
			mNetController.requestNet("Order/PayOrder", mNetController.getJsonStr(name, value), this, PAY_FLAG);
		} catch (Exception e) {
			// If the request cannot be built, the loading dialog is closed here.
			ViewUtils.dismissLoadingDialog(this);
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String result, int flag) {
		try {
			JSONObject jobj = new JSONObject(result);
			// getString turns a boolean true into "true", so the flag is accepted whether it is a
			// boolean or a string.
			isSucc = jobj.has("Success") && "true".equals(jobj.getString("Success"));
			errMsg = jobj.has("ErrorMessage") ? jobj.getString("ErrorMessage") : null;
			if (!isSucc) {
				return;
			}
			if (flag == ORDER_FLAG) {
				if (jobj.has("MemberDiscount")) {
					MemberDiscount = jobj.getString("MemberDiscount");
				}
				if (jobj.has(DOORPRICE)) {
					DoorPrice = jobj.getString(DOORPRICE);
				}
				if (jobj.has("PriceDescription")) {
					PriceDescription = jobj.getString("PriceDescription");
				}
				if (jobj.has("DeliverPrompt")) {
					KuaidiHint = jobj.getString("DeliverPrompt");
				}
				// wayList is indexed by WayFlag, index 0 unused.
				String[] names = new String[4];
				// For a DeliverData entry with DeliverTypeID 3, the loop matches
				// DELIVERTYPEIDS[1], so its name goes into names[1], the 上门取送 slot. A way the
				// server leaves out stays null and becomes an empty string.
				JSONArray jarr = jobj.getJSONArray("DeliverData");
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject obj = jarr.getJSONObject(i);
					int id = obj.getInt("DeliverTypeID");
					for (int w = 1; w < 4; w++) {
						if (DELIVERTYPEIDS[w].equals(id + "")) {
							names[w] = obj.getString("DeliverTypeName");
						}
					}
				}
				List<String> ways = new ArrayList<String>();
				for (String n : names) {
					ways.add(n == null ? "" : n);
				}
				// wayList is replaced only after the whole reply has parsed, and always with four
				// entries.
				wayList = ways;
			} else if (flag == PAY_FLAG) {
				OrderNumber = jobj.has("OrderNumber") ? jobj.getString("OrderNumber") : null;
			}
		} catch (Exception e) {
			// A malformed reply is treated as a failure in onNetComplete.
			isSucc = false;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		if (flag == PAY_FLAG) {
			ViewUtils.dismissLoadingDialog(this);
			// An order counts as placed only when the reply also carries an OrderNumber, which
			// PayresultActivity receives under the key OrderNubmer.
			if (isSucc && OrderNumber != null) {
				MobclickAgent.onEvent(this, "upload_order_succ");
				Intent intent = new Intent(this, PayresultActivity.class);
				intent.putExtra("result", true);
				intent.putExtra("Ordertype", "5".equals(ServiceID) ? 0 : 1);
				intent.putExtra("title", ProductTitle);
				intent.putExtra("OrderNubmer", OrderNumber);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				finish();
				return;
			}
		}
		// A failed ways or order request shows the server's message or a generic one; a successful
		// ways reply shows the price description.
		if (!isSucc) {
			SToast.showToast(errMsg != null ? errMsg : "网络连接异常", this);
		} else if (flag == ORDER_FLAG) {
			productDescT.setText(PriceDescription);
		}
	}

	public void back(View view) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The way dialog and the time picker are dismissed so their windows do not outlive the
		// activity, and any running request is cancelled.
		dialog.dismiss();
		if (picktime != null) {
			picktime.dismiss();
		}
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}
}
