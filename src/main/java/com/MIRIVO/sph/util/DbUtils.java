package com.MIRIVO.sph.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.db.UserProvider;

public class DbUtils {

	/**
	 * The area database, copied from res/raw/area3 to the app's storage on first use; null when
	 * there is no SD card.
	 */
	public static String getAreaDbPath(Context context) {
		String dir = FileUtils.getDir("db");
		if (dir == null) {
			return null;
		}
		File file = new File(dir, "area3.db");
		if (!file.exists()) {
			try {
				InputStream in = context.getResources().openRawResource(R.raw.area3);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				file.delete();
				return null;
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * Saves a chat peer's name and picture under its chat account (hxid), adding or updating it.
	 */
	public static void handleUserDb(Context context, ContentValues values) {
		String hxid = values.getAsString("hxid");
		if (hxid == null) {
			return;
		}
		Cursor cursor = context.getContentResolver().query(UserProvider.URI, null, "hxid = ?", new String[] { hxid }, null);
		boolean exists = cursor != null && cursor.moveToFirst();
		if (cursor != null) {
			cursor.close();
		}
		if (exists) {
			context.getContentResolver().update(UserProvider.URI, values, "hxid = ?", new String[] { hxid });
		} else {
			context.getContentResolver().insert(UserProvider.URI, values);
		}
	}
}
