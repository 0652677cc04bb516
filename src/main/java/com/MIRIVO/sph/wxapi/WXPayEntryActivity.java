/*
 * Receives WeChat's answer to a payment. onCreate and onNewIntent each pass the incoming intent to
 * the WeChat API, which calls onResp, and then finish. onResp acts only on pay responses: it
 * starts PayresultActivity with whether the payment succeeded. When UpdateOrder.INSTANCE is set,
 * it also adds that order's details, logs the outcome and closes that order screen, so the result
 * screen takes its place.
 */
package com.MIRIVO.sph.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.MIRIVO.sph.PayresultActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.UpdateOrder;
import com.MIRIVO.sph.security.Wechat2Pay;
import com.MIRIVO.sph.util.ViewUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 微信支付结果: WeChat starts this screen with its answer to Wechat2Pay's request. It closes the
 * order screen that paid and shows the result screen in its place, as UpdateOrder does for Alipay.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API object is made once here, and onNewIntent reuses it for later answers that reach
		// the same instance.
		api = WXAPIFactory.createWXAPI(this, Wechat2Pay.APP_ID, false);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the newest answer, not the one that first
		// created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every response other than a pay response is dropped without starting any screen.
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return;
		}
		// Only ERR_OK counts as paid; cancel and every error code give false.
		boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
		Intent intent = new Intent(this, PayresultActivity.class);
		intent.putExtra("result", paid);
		UpdateOrder order = UpdateOrder.INSTANCE;
		// With no order screen open, the result screen still starts, but it carries only the
		// "result" flag.
		if (order != null) {
			MobclickAgent.onEvent(order, paid ? "upload_order_succ" : "upload_order_err");
			ViewUtils.dismissLoadingDialog(order);
			// Ordertype is 0 for ProductServiceID "5" and 1 for anything else, null included,
			// because "5".equals(null) is false.
			intent.putExtra("Ordertype", "5".equals(order.ProductServiceID) ? 0 : 1);
			intent.putExtra("title", order.ProductTitle);
			intent.putExtra("OrderNubmer", order.OrderNumber);
			// The order screen is closed before the result screen starts, so pressing back from
			// the result does not return to it.
			order.finish();
		}
		startActivity(intent);
		overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
	}
}
