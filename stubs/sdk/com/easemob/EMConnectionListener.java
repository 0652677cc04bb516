/*
 * Stand-in for the easemob chat SDK, which no registry serves: a small in-process chat service
 * (see chat/EMChatManager). This is its connection listener.
 */
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
