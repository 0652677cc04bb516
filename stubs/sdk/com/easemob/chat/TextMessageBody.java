/*
 * Stand-in for the easemob chat SDK (see EMChatManager): the text of a text message.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
