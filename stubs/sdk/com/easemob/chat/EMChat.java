/*
 * Stand-in for the easemob chat SDK (see EMChatManager): the SDK's start-up.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance = new EMChat();

	private Context appContext;
	private boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		EMChatManager.getInstance().start(appContext);
	}

	/** The app is ready for the service's events. */
	public void setAppInited() {
		appInited = true;
	}

	Context getAppContext() {
		return appContext;
	}

	boolean isAppInited() {
		return appInited;
	}
}
