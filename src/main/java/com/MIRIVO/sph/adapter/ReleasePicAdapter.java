/*
 * Shows the chosen image paths as square thumbnails ivWidth pixels wide, plus a final add cell
 * while fewer than MAX_COUNT are chosen. Thumbnails are decoded by CompressImgUtils and cached by
 * path in bmpMap, so scrolling does not decode again. gcBitmap frees them all.
 */
package com.MIRIVO.sph.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.util.CompressImgUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布闲置的图片九宫格：已选图片，不足9张时最后一格为添加按钮。
 */
public class ReleasePicAdapter extends BaseAdapter {
	private static final int MAX_COUNT = 9; // 最多9张
	private List<String> imgList;
	private int ivWidth; // 每格的边长（px）
	/**
	 * Thumbnails decoded once per path and kept until gcBitmap().
	 */
	private Map<String, Bitmap> bmpMap = new HashMap<String, Bitmap>();

	public ReleasePicAdapter(List<String> imgList, int ivWidth) {
		this.imgList = imgList;
		this.ivWidth = ivWidth;
	}

	/**
	 * The thumbnail cache is kept, so paths decoded before are not decoded again after the swap.
	 */
	public void refresh(List<String> imgList) {
		this.imgList = imgList;
		notifyDataSetChanged();
	}

	/**
	 * 已选图片张数
	 */
	public int getSize() {
		return imgList == null ? 0 : imgList.size();
	}

	@Override
	public int getCount() {
		// With 3 images this gives 4 cells, the last being the add cell. With 8 images it gives 9.
		// With 9 or more it gives 9 and no add cell, and paths past the ninth are not shown.
		return getSize() < MAX_COUNT ? getSize() + 1 : MAX_COUNT;
	}

	@Override
	public String getItem(int position) {
		// Returns null for the add cell, which has no path.
		return position < getSize() ? imgList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.release_pic_item, parent, false);
			iv = (ImageView) convertView.findViewById(R.id.release_pic_item_iv);
			// The square size is set only on new cells; recycled cells keep it, since ivWidth
			// never changes.
			iv.getLayoutParams().width = ivWidth;
			iv.getLayoutParams().height = ivWidth;
			// The tag holds the ImageView itself, which is the only view the cell needs.
			convertView.setTag(iv);
		} else {
			iv = (ImageView) convertView.getTag();
		}
		if (position < getSize()) {
			String path = imgList.get(position);
			Bitmap bmp = bmpMap.get(path);
			if (bmp == null) {
				// The result is cached even when null; a null result falls through to the default
				// image below.
				bmp = CompressImgUtils.getCompressBitmap(path, ivWidth, true);
				bmpMap.put(path, bmp);
			}
			if (bmp != null) {
				iv.setImageBitmap(bmp);
			} else {
				iv.setImageResource(R.drawable.default_release_img);
			}
		} else {
			// 添加按钮
			iv.setImageResource(R.drawable.photo_add_icon);
		}
		return convertView;
	}

	/**
	 * 回收已解码的图片
	 */
	public void gcBitmap() {
		// A recycled bitmap cannot be drawn again, so call this only once no cell still shows one.
		// After clear(), getView decodes again.
		for (Bitmap bmp : bmpMap.values()) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		bmpMap.clear();
	}
}
