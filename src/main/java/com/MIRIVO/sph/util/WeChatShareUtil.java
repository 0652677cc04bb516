/*
 * Builds a WeChat web-page share and sends it through the Tencent SDK, either to one chat or to
 * the timeline. Both methods take the same path: create and register an IWXAPI, choose a URL from
 * type and ID, wrap it with title, description and a thumbnail from
 * CommonUtils.bmpToByteForShared, then send a SendMessageToWX.Req. They share no state, and each
 * call builds its own API instance.
 */
package com.MIRIVO.sph.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatShareUtil {
	public static void share2Friends(Context context, Bitmap bitmap, String title, String content, int type, String ID) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		// Only types 0, 1 and 2 produce a URL: type 0 with ID "42" gives ".../NewSecondInfo/42",
		// while type 2 puts the ID after "?", so there it must already be a query string. Any
		// other type shows a toast and returns before anything is sent.
		if (type == 0) {
			webpage.webpageUrl = "http://share.example/Second/NewSecondInfo/" + ID;
		} else if (type == 1) {
			webpage.webpageUrl = "http://share.example/Second/NewServiceInfo/" + ID;
		} else if (type == 2) {
			webpage.webpageUrl = "http://share.example/Second/NewShare?" + ID;
		} else {
			SToast.showToast("分享失败", context);
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		msg.thumbData = CommonUtils.bmpToByteForShared(bitmap, true, 32, context);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp after the "webpage" prefix is what makes each transaction
		// string differ between calls.
		req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;// 分享给好友
		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}
	
	/**
	 * Same steps and URL choice as share2Friends; only the scene differs, so a change to the URL
	 * rules must be made in both methods.
	 */
	public static void share2FriendsCircle(Context context, Bitmap bitmap, String title, String content, int type,String ID) {
		
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		if (type == 0) {
			webpage.webpageUrl = "http://share.example/Second/NewSecondInfo/" + ID;
		} else if (type == 1) {
			webpage.webpageUrl = "http://share.example/Second/NewServiceInfo/" + ID;
		} else if (type == 2) {
			webpage.webpageUrl = "http://share.example/Second/NewShare?" + ID;
		} else {
			SToast.showToast("分享失败", context);
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		msg.thumbData = CommonUtils.bmpToByteForShared(bitmap, true, 32, context);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}
	
}
