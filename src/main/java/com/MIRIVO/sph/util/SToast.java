package com.MIRIVO.sph.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new text replaces the one still showing.
 */
public class SToast {

	private static Toast toast;

	public static void showToast(String text, Context context) {
		if (context == null || text == null) {
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(int resId, Context context) {
		if (context != null) {
			showToast(context.getString(resId), context);
		}
	}
}
