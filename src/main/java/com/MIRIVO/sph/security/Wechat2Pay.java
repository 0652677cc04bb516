package com.MIRIVO.sph.security;

import android.app.Activity;
import android.content.Context;

import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.ViewUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 微信支付: hands WeChat a signed pay request for the order; WeChat answers through
 * wxapi.WXPayEntryActivity. WeChat's unified order, which turns body, order number and fee into a
 * prepay id, is placed by the merchant's server with its key; that server is not part of this tree,
 * so the request names the order by its number. The merchant's ids and key are placeholders, as the
 * app id is in UpdateOrder.
 */
public class Wechat2Pay {
	public static final String APP_ID = "WECHAT_APP_ID";
	private static final String MCH_ID = "WECHAT_MCH_ID";
	private static final String API_KEY = "WECHAT_API_KEY";
	private static Wechat2Pay instance;

	public static synchronized Wechat2Pay getInstance() {
		if (instance == null) {
			instance = new Wechat2Pay();
		}
		return instance;
	}

	/**
	 * @param totalFee 金额，单位分
	 */
	public void pay(Context context, String body, String outTradeNo, int totalFee) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = outTradeNo;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = outTradeNo;
		req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + API_KEY);
		if (!api.sendReq(req)) {
			SToast.showToast("请先安装微信客户端", context);
			if (context instanceof Activity) {
				ViewUtils.dismissLoadingDialog((Activity) context);
			}
		}
	}

	private String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
