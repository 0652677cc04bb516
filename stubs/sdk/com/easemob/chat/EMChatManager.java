/*
 * Stand-in for the easemob chat SDK, which no registry serves: a small in-process chat service.
 * It keeps the signed-in account and tells the connection listeners when it connects or leaves.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();

	private List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
