/*
 * Splits the payment answer on ";" and fills the field each part names; a part it doesn't know is
 * skipped, and a field with no part stays null.
 */
package com.MIRIVO.sph.security;

import android.text.TextUtils;

/**
 * 支付宝支付结果: the SDK's raw answer, resultStatus={9000};memo={...};result={...}, taken apart.
 */
public class Result {
	public String resultStatus;
	public String result;
	public String memo;

	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String param : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result".
			if (param.startsWith("resultStatus")) {
				resultStatus = getValue(param, "resultStatus");
			} else if (param.startsWith("result")) {
				result = getValue(param, "result");
			} else if (param.startsWith("memo")) {
				memo = getValue(param, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		// Takes what lies between "key={" and the last "}": "memo={ok}" gives "ok", and a missing
		// or misplaced brace gives null.
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length()) {
			return null;
		}
		return content.substring(start + prefix.length(), end);
	}
}
