/*
 * Stand-in for the WeChat SDK's shared message (see IWXAPI).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public Object mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}
}
