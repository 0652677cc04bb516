/*
 * Stand-in for the Alipay pay SDK, which no registry serves; billing, so it takes no money and
 * reaches no payment service. pay() answers in the SDK's raw form as a payment the user did not
 * complete (resultStatus 6001). Only a test's own call to answerNextWith() changes the next answer,
 * e.g. to "9000", paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "6001";
	private static String next;

	private Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Blocks as the SDK does, so it is called off the main thread.
	 */
	public String pay(String payInfo) {
		String status;
		synchronized (PayTask.class) {
			status = next != null ? next : UNPAID;
			next = null;
		}
		String memo = "9000".equals(status) ? "" : "8000".equals(status) ? "正在处理中" : "用户中途取消";
		String result = "9000".equals(status) ? payInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	/** For tests: the resultStatus the next pay() answers with. */
	public static synchronized void answerNextWith(String resultStatus) {
		next = resultStatus;
	}
}
