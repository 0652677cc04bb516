package com.MIRIVO.sph.util;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Smaller copies of local pictures.
 */
public class CompressImgUtils {

	/** Longest side of an uploaded picture. */
	private static final int UPLOAD_SIZE = 1280;

	/**
	 * The picture decoded so that its width is about size pixels; toSquare crops it to a square.
	 * Null when the file can't be read.
	 */
	public static Bitmap getCompressBitmap(String path, int size, boolean toSquare) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || !toSquare) {
			return bitmap;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		if (square != bitmap) {
			bitmap.recycle();
		}
		return square;
	}

	/**
	 * Writes a smaller JPEG of srcPath to destPath and returns the path to upload: destPath, or
	 * srcPath itself when it can't be compressed.
	 */
	public static String getCompressImgPath(String srcPath, String destPath) {
		Bitmap bitmap = getCompressBitmap(srcPath, UPLOAD_SIZE, false);
		if (bitmap == null) {
			return srcPath;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return destPath;
		} catch (IOException e) {
			return srcPath;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
