package com.MIRIVO.sph.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import android.os.Environment;

import com.MIRIVO.sph.SphApplication;

/**
 * The app's folders on external storage.
 */
public class FileUtils {

	/**
	 * The folder name under the app's storage, made when missing; null when there is no SD card.
	 */
	public static String getDir(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = SphApplication.getInstance().getExternalFilesDir(name);
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			return null;
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Opens a file under the app's storage, or null when it is not there.
	 */
	public static FileInputStream getPic(String relativePath) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		try {
			return new FileInputStream(new File(SphApplication.getInstance().getExternalFilesDir(null), relativePath));
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
