package com.MIRIVO.sph.security;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付: builds and signs the order string, has the Alipay SDK pay it on a worker thread and
 * sends its raw answer to the caller's handler (what as given, obj the answer, read with Result).
 * The merchant's partner, seller, key and notify address are placeholders, as the WeChat app id is
 * in UpdateOrder.
 */
public class Alipay2Pay {
	private static final String PARTNER = "ALIPAY_PARTNER";
	private static final String SELLER = "ALIPAY_SELLER";
	private static final String RSA_PRIVATE = "ALIPAY_RSA_PRIVATE";
	private static final String NOTIFY_URL = "ALIPAY_NOTIFY_URL";
	private static Alipay2Pay instance;

	public static synchronized Alipay2Pay getInstance() {
		if (instance == null) {
			instance = new Alipay2Pay();
		}
		return instance;
	}

	/**
	 * @param totalFee 金额，单位元
	 */
	public void pay(String subject, String body, String totalFee, final Activity activity,
			final Handler handler, final int what, String outTradeNo) {
		String orderInfo = getOrderInfo(subject, body == null ? subject : body, totalFee, outTradeNo);
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			sign = "";
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		new Thread() {
			@Override
			public void run() {
				// PayTask blocks until the user has finished with Alipay.
				String result = new PayTask(activity).pay(payInfo);
				Message msg = new Message();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private String getOrderInfo(String subject, String body, String totalFee, String outTradeNo) {
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + totalFee + "\""
				+ "&notify_url=\"" + NOTIFY_URL + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/**
	 * RSA (SHA1) signature of the order string with the merchant's key; empty when the key does not
	 * load.
	 */
	private String sign(String content) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
