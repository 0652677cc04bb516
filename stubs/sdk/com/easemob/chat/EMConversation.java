/*
 * Stand-in for the easemob chat SDK (see EMChatManager): the messages one account exchanged with
 * one peer, oldest first.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private String username;
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/** The peer. */
	public String getUserName() {
		return username;
	}

	void addMessage(EMMessage message) {
		messages.add(message);
	}

	public List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	/** Marks every message read. */
	public void resetUnreadMsgCount() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
	}
}
