/*
 * Stand-in for the easemob chat SDK (see EMChatManager): the SDK's start-up.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().start(context.getApplicationContext());
	}

	/** The app is ready for the service's events; this service sends them from the start. */
	public void setAppInited() {
	}
}
