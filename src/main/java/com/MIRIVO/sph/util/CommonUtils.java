package com.MIRIVO.sph.util;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class CommonUtils {

	/**
	 * True when the server sent the key with a value that is not null.
	 */
	public static boolean checkKey(JSONObject obj, String key) {
		return obj != null && obj.has(key) && !obj.isNull(key);
	}

	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Sharing is offered only when WeChat is installed.
	 */
	public static void regWxApi(Activity activity, View sharedBtn) {
		IWXAPI wechatAPI = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
		sharedBtn.setVisibility(wechatAPI.isWXAppInstalled() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A URL as a file name.
	 */
	public static String filterStr(String str) {
		return str == null ? "" : str.replaceAll("[^a-zA-Z0-9._-]", "_");
	}

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A JPEG of the bitmap, made smaller until it is under maxKb kilobytes.
	 */
	public static byte[] bmpToByteForShared(Bitmap bitmap, boolean needRecycle, int maxKb, Context context) {
		if (bitmap == null) {
			return null;
		}
		Bitmap bmp = bitmap;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		while (out.size() > maxKb * 1024 && bmp.getWidth() > 8) {
			Bitmap smaller = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true);
			if (bmp != bitmap) {
				bmp.recycle();
			}
			bmp = smaller;
			out.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (bmp != bitmap) {
			bmp.recycle();
		}
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
