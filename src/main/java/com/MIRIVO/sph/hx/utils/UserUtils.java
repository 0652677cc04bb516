/*
 * Looks up a chat peer's saved nickname and avatar address through the app's user content provider
 * and puts avatars into image views. getUserInfo reads the first row for the account, and
 * setUserAvatar loads the address with the shared image-loader options or falls back to the
 * bundled default.
 */
package com.MIRIVO.sph.hx.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.db.UserProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 聊天对象的昵称和头像
 */
public class UserUtils {

	/** 客服的环信账号 */
	public static final String SERVICE_ID = "400-000-0000";

	/**
	 * Shared by every avatar: the default avatar is shown while loading, for an empty address and
	 * on failure, and loaded images are cached in memory and on disk.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * 设置头像: 有头像地址时加载网络图片，否则用默认头像
	 */
	public static void setUserAvatar(Context context, String username, ImageView imageView, String nickname, String avatarUrl) {
		// Only avatarUrl decides the picture; a null or empty address gives the default without a
		// load.
		if (TextUtils.isEmpty(avatarUrl)) {
			imageView.setImageResource(R.drawable.default_avatar);
		} else {
			ImageLoader.getInstance().displayImage(avatarUrl, imageView, options);
		}
	}

	/**
	 * 本地保存的昵称和头像地址 {nickname, imgurl}，没有时都为null
	 */
	public static String[] getUserInfo(Context context, String username) {
		String[] info = new String[2];
		Cursor cursor = context.getContentResolver().query(UserProvider.URI, null, "hxid = ?", new String[] { username }, null);
		if (cursor != null) {
			// Only the first matching row is read; no row or a null cursor leaves both entries
			// null.
			if (cursor.moveToFirst()) {
				info[0] = cursor.getString(cursor.getColumnIndex("nickname"));
				info[1] = cursor.getString(cursor.getColumnIndex("imgurl"));
			}
			cursor.close();
		}
		return info;
	}
}
