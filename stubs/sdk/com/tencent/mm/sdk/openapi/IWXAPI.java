/*
 * Stand-in for the WeChat SDK's API object, which no registry serves. WeChat counts as installed
 * when the device has its package; a request is handed to it as an intent, as the SDK does, with
 * the message's fields as extras. Pay (billing, it takes no money): WeChat's answer comes back as
 * the SDK brings it, by starting the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent()
 * hands it to the activity; the answer is unpaid (user cancelled) unless a test's own call to
 * answerNextPayWith() set the next one.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class IWXAPI {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	private static Integer nextPayErrCode;

	private Context context;
	private String appId;

	IWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		return isWXAppInstalled();
	}

	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		Intent intent = new Intent().setClassName(WECHAT_PACKAGE, WECHAT_PACKAGE + ".plugin.base.stub.WXEntryActivity")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("appId", appId)
				.putExtra("transaction", req.transaction)
				.putExtra("scene", req.scene)
				.putExtra("title", req.message.title)
				.putExtra("description", req.message.description)
				.putExtra("thumbData", req.message.thumbData);
		if (req.message.mediaObject instanceof WXWebpageObject) {
			intent.putExtra("webpageUrl", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		}
		context.startActivity(intent);
		return true;
	}

	public boolean sendReq(PayReq req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		int errCode;
		synchronized (IWXAPI.class) {
			errCode = nextPayErrCode != null ? nextPayErrCode : BaseResp.ErrCode.ERR_USER_CANCEL;
			nextPayErrCode = null;
		}
		Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
				.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
				.putExtra("_wxapi_baseresp_errcode", errCode)
				.putExtra("_wxapi_baseresp_transaction", req.transaction)
				.putExtra("_wxapi_payresp_prepayid", req.prepayId)
				.putExtra("_wxapi_payresp_extdata", req.extData);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * Hands an answer that WeChat started the app's wxapi activity with to the handler.
	 */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
		resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
		resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
		resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
		resp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
		handler.onResp(resp);
		return true;
	}

	/** For tests: the errCode the next pay answers with (BaseResp.ErrCode.ERR_OK is paid). */
	public static synchronized void answerNextPayWith(int errCode) {
		nextPayErrCode = errCode;
	}

	/** Sign-in: no WeChat account can be reached here, so the user stays not signed in. */
	public boolean sendReq(SendAuth.Req req) {
		return false;
	}
}
