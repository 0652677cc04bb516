/*
 * Fills a grid of image folders from a list of ChoosePicBean. Each cell shows a picture loaded
 * from a local path, the directory name and the count. Views are reused through a ViewHolder kept
 * in the view's tag, and the last bound holder is also kept in a field for gcBitmap.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.ChoosePicBean;
import com.MIRIVO.sph.util.Util;

import java.util.ArrayList;

public class ChooseAdapter extends FatherBaseAdapter {

	private ArrayList<ChoosePicBean> choosePicList = null;
	private ViewHolder holder;
	private Context context;

	public ChooseAdapter(ArrayList<ChoosePicBean> choosePicList, Context context) {
		// false selects the parent's option set with memory and disk caching turned off, so each
		// bind loads the file again.
		super(false);
		this.choosePicList = choosePicList;
		this.context = context;

	}

	@Override
	public int getCount() {
		return choosePicList.size();
	}

	@Override
	public ChoosePicBean getItem(int position) {
		return choosePicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.choose_cell, parent, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.topIv = (ImageView) convertView
					.findViewById(R.id.choose_cell_iv_Top);
			holder.countTv = (TextView) convertView
					.findViewById(R.id.choose_cell_count_tv);
			holder.tv = (TextView) convertView
					.findViewById(R.id.sw_choose_cell_tv);
			// 控制ImageView的大小
			holder.topIv.setMaxHeight(Util.getwidth(context) / 3);
			holder.topIv.setMaxWidth(Util.getwidth(context) / 3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage("file://"
				+ choosePicList.get(position).getImgPath(), holder.topIv,
				options);
		holder.tv.setText(choosePicList.get(position).getDirName());
		// The count is turned into text before setText, because an int passed to setText would be
		// read as a string resource id.
		holder.countTv.setText(choosePicList.get(position).getCount() + "");
		return convertView;

	}

	/**
	 * holder is reassigned in every getView, so this recycles only the image of the most recently
	 * bound row, and nothing when no row was bound.
	 */
	public void gcBitmap() {
		if (holder != null) {
			Util.recycleImageView(holder.topIv);
		}
	}

	class ViewHolder {
		TextView tv;
		ImageView topIv;
		TextView countTv;
	}
}
