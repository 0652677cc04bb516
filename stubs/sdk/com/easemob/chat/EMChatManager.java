/*
 * Stand-in for the easemob chat SDK, which no registry serves: a small in-process chat service.
 * Accounts are made by their first sign-in (the shop's backend hands out the name and password);
 * each account keeps one conversation per peer. A sent message is stored in the sender's
 * conversation and, as an unread copy, in the receiver's. While an account is signed in, the
 * connection listeners hear when the device's network comes and goes. It starts afresh with the
 * app (EMChat.init) and sends no replies of its own.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.util.NetUtils;

public class EMChatManager {

	static final int ERROR_NO_NETWORK = -1001;
	static final int ERROR_NOT_LOGIN = -1002;
	static final int ERROR_INVALID_PASSWORD_USERNAME = -1005;

	private static EMChatManager instance = new EMChatManager();

	private List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private Map<String, String> accounts = new HashMap<String, String>();
	private Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private String currentUser;
	private Context appContext;
	private int lastMsgId;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** A new app process: a new service, listening to the device's network. */
	synchronized void start(Context context) {
		connectionListeners.clear();
		accounts.clear();
		conversations.clear();
		currentUser = null;
		appContext = context;
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (currentUser != null) {
					notifyConnection(NetUtils.hasNetwork(appContext), ERROR_NO_NETWORK);
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	private void notifyConnection(boolean connected, int error) {
		for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(connectionListeners)) {
			if (connected) {
				listener.onConnected();
			} else {
				listener.onDisconnected(error);
			}
		}
	}

	/** Signs the account in; its first sign-in makes it, with this password. */
	public void login(String username, String password, EMCallBack callback) {
		int error = 0;
		synchronized (this) {
			if (username == null || username.length() == 0 || password == null || password.length() == 0
					|| (accounts.containsKey(username) && !accounts.get(username).equals(password))) {
				error = ERROR_INVALID_PASSWORD_USERNAME;
			} else if (appContext != null && !NetUtils.hasNetwork(appContext)) {
				error = ERROR_NO_NETWORK;
			} else {
				accounts.put(username, password);
				currentUser = username;
			}
		}
		if (error != 0) {
			if (callback != null) {
				callback.onError(error, "not signed in");
			}
			return;
		}
		if (callback != null) {
			callback.onSuccess();
		}
		notifyConnection(true, 0);
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean isConnected() {
		return currentUser != null && (appContext == null || NetUtils.hasNetwork(appContext));
	}

	private Hashtable<String, EMConversation> conversationsOf(String owner) {
		Hashtable<String, EMConversation> table = conversations.get(owner);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(owner, table);
		}
		return table;
	}

	private EMConversation conversation(String owner, String peer) {
		Hashtable<String, EMConversation> table = conversationsOf(owner);
		EMConversation conversation = table.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			table.put(peer, conversation);
		}
		return conversation;
	}

	/** The signed-in account's conversation with this peer, made when there is none. */
	public synchronized EMConversation getConversation(String username) {
		if (currentUser == null) {
			return new EMConversation(username);
		}
		return conversation(currentUser, username);
	}

	/** The signed-in account's conversations by peer. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		if (currentUser == null) {
			return new Hashtable<String, EMConversation>();
		}
		return new Hashtable<String, EMConversation>(conversationsOf(currentUser));
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Stores the message in the signed-in account's conversation with its receiver and hands the
	 * receiver an unread copy. Without a signed-in account or a network it fails.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		int error = 0;
		synchronized (this) {
			if (currentUser == null) {
				error = ERROR_NOT_LOGIN;
				message.status = EMMessage.Status.FAIL;
			} else {
				message.setFrom(currentUser);
				message.setMsgId(String.valueOf(++lastMsgId));
				conversation(currentUser, message.getTo()).addMessage(message);
				if (!isConnected()) {
					error = ERROR_NO_NETWORK;
					message.status = EMMessage.Status.FAIL;
				} else {
					message.status = EMMessage.Status.SUCCESS;
					conversation(message.getTo(), currentUser).addMessage(message.received());
				}
			}
		}
		if (callback != null) {
			if (error == 0) {
				callback.onSuccess();
			} else {
				callback.onError(error, "message not sent");
			}
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}
}
