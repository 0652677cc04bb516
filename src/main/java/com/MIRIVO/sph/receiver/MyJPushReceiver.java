/*
 * Logs JPush broadcasts by action and, when the user opens a notification, starts the screen named
 * by a module code carried in the push's extra JSON. printBundle, called while building the first
 * log line of every broadcast, parses that JSON into the modelType, parameter and homeDescription
 * fields. The opened-notification branch of onReceive then reads those fields to choose and fill
 * the Intent. The fields live on the receiver instance and start at "0000", "" and "", so a key
 * missing from the JSON leaves the earlier value in place.
 */
package com.MIRIVO.sph.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushReceiver;

import com.MIRIVO.sph.CleanAndMaintain;
import com.MIRIVO.sph.LoginActivity;
import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.ReleaseSecondHandAct;
import com.MIRIVO.sph.SecondBrandListAct;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.WareDetailActivity;
import com.MIRIVO.sph.WebViewAct;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJPushReceiver extends PushReceiver {
	private static final String TAG = "JPush";
	/**
	 * Module code read from the push extra; "0000" opens the main screen and an unlisted code
	 * opens nothing.
	 */
	private String modelType = "0000";//模块类型
	private String parameter = "";//参数
	private String homeDescription = "";//描述

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// This log call must stay ahead of the dispatch below, because printBundle is what fills
		// modelType, parameter and homeDescription.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(context,bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// Stays null for codes 0007, 0008 and any unlisted code, so no activity is started.
			Intent i = null;
			if(this.modelType.equals("0000")) {
				i = new Intent(context,MainActivity.class);
			}else if(this.modelType.equals("0001")) {//新品详情
				i = new Intent(context, WareDetailActivity.class);
				// from 0 tells the target screen it was opened from a notification, and parameters
				// carries the value from the push.
				i.putExtra("from", 0);
				i.putExtra("parameters", this.parameter);
			}else if(this.modelType.equals("0002")) {//二手详情
				i = new Intent(context, SecondHandWareDetailAct.class);
				i.putExtra("from", 0);
				i.putExtra("parameters", this.parameter);
			}else if(this.modelType.equals("0003")) {//养护详情
				i = new Intent(context, CleanAndMaintain.class);
				i.putExtra("from", 0);
				i.putExtra("parameters", this.parameter);
			}else if(this.modelType.equals("0004")) {//品牌     品牌id
				i = new Intent(context, SecondBrandListAct.class);
				i.putExtra("from", 0);//0标示从通知里打开
				i.putExtra("parameters", this.parameter);
			}else if(this.modelType.equals("0005")) {//二手品牌      品牌id
				i = new Intent(context, SecondBrandListAct.class);
				i.putExtra("from", 0);//0标示从通知里打开
				i.putExtra("parameters", this.parameter);
			}else if(this.modelType.equals("0006")) {//外部连接       连接地址
				i = new Intent(context, WebViewAct.class);
				// For an external link the description becomes the page title and parameter the
				// URL.
				i.putExtra("key_title", homeDescription == null ? "" : homeDescription);
				i.putExtra("key_url", this.parameter);
			}else if(this.modelType.equals("0007")) {//不跳转
				
			}else if(this.modelType.equals("0008")) {//不跳转
				
			}else if(this.modelType.equals("0009")) {//发布二手页面
				// Code 0009 sends users who are not logged in to the login screen instead of the
				// publish screen.
				if(PreferenceUtils.isLogin(context)) {
					i = new Intent(context, ReleaseSecondHandAct.class);
				}else {
					i = new Intent(context, LoginActivity.class);
				}
			}
			
			if(i != null) {
				// Also forwards every original push extra to the target screen.
				i.putExtras(bundle);
				// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
				// closes activities above an existing instance of the target.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				// The transition override exists only on Activity, so it is skipped for other
				// contexts.
				if(context instanceof Activity) {
					((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				}
			}
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据，并解析推送附加字段
	private String printBundle(Context context,Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				// Notification id and connection state are stored as int and boolean, so they are
				// read with typed getters rather than getString.
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if (key.equals("cn.jpush.android.EXTRA")) {
				try {
					// The extra JSON is parsed into the fields rather than appended to the log
					// text; on a JSONException, values already assigned are kept.
					JSONObject extraObj = new JSONObject(bundle.getString(key));
					if(CommonUtils.checkKey(extraObj, "ModelType")) {
						this.modelType = extraObj.getString("ModelType");
					}
					if(CommonUtils.checkKey(extraObj, "Parameter")) {
						this.parameter = extraObj.getString("Parameter");
					}
					if(CommonUtils.checkKey(extraObj, "HomeDescription")) {
						this.homeDescription = extraObj.getString("HomeDescription");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
