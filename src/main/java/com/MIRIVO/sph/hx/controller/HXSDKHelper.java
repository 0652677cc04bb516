package com.MIRIVO.sph.hx.controller;

import android.app.NotificationManager;
import android.content.Context;

import com.MIRIVO.sph.util.PreferenceUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * Starts the chat service for the app, signs its account in again when the user is still signed
 * in, and signs it out.
 */
public class HXSDKHelper {

	private static HXSDKHelper instance = new HXSDKHelper();

	private Context appContext;
	private HXNotifier notifier = new HXNotifier();

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		EMChat.getInstance().init(appContext);
		if (PreferenceUtils.isLogin(appContext) && PreferenceUtils.getEasemobID(appContext) != null) {
			login(PreferenceUtils.getEasemobID(appContext), PreferenceUtils.getEasemobPwd(appContext), null);
		}
	}

	/**
	 * Signs the chat account in; the callback, when given, hears the answer.
	 */
	public void login(String username, String password, EMCallBack callback) {
		EMChatManager.getInstance().login(username, password, callback);
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * The notifications of new chat messages.
	 */
	public class HXNotifier {

		public void reset() {
			NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
		}
	}
}
