/*
 * Stand-in for the QQ sign-in SDK, which no registry serves. No QQ account can be reached here,
 * so a sign-in always answers that the user is not signed in.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "not signed in", null));
		return -1;
	}
}
