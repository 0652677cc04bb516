/*
 * Stand-in for the easemob chat SDK (see EMChatManager): one chat message, as the sender or the
 * receiver keeps it.
 */
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;

	private Type type;
	private MessageBody body;
	private String from;
	private String to;
	private String msgId;
	private long msgTime;
	boolean unread;

	EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	/** The copy the receiver gets. */
	EMMessage received() {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.RECEIVE;
		message.status = Status.SUCCESS;
		message.body = body;
		message.from = from;
		message.to = to;
		message.msgId = msgId;
		message.msgTime = msgTime;
		message.unread = true;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	/** The peer the message goes to. */
	public void setReceipt(String username) {
		to = username;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String username) {
		from = username;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/** No attributes are set by this service, so the default is the answer. */
	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		return defaultValue;
	}
}
