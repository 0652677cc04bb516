/*
 * Stand-in for the WeChat SDK's API object, which no registry serves. WeChat counts as installed
 * when the device has its package; a request is handed to it as an intent, as the SDK does, with
 * the message's fields as extras.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class IWXAPI {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";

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
}
