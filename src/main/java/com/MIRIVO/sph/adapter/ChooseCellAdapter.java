/*
 * Shows the pictures of one folder as a grid of cells, in the reverse of the order given to the
 * constructor. Each cell loads its image from local storage and shows a check mark when
 * ChoosePicAct.SELECT_MAP holds its path. A tap hands the path to
 * ChoosePicAct.INSTANCE.bottomLayoutAddView along with this adapter.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.MIRIVO.sph.ChoosePicAct;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class ChooseCellAdapter extends FatherBaseAdapter {
	private ArrayList<String> imgPathList = null;
	private ViewHolder holder;
	private Context context;

	public ChooseCellAdapter(ArrayList<String> imgPathList, Context context) {
		super(false);
		this.imgPathList = imgPathList;
		this.context = context;
		// Reverses the caller's list in place, so the caller sees the new order too.
		// clearMemoryCache empties the memory cache of the shared ImageLoader for every adapter
		// that uses it.
		Collections.reverse(this.imgPathList);
		imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {
		return imgPathList.size();
	}

	@Override
	public String getItem(int position) {
		return imgPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.choose_fragment2_cell, parent, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.iv = (ImageView) convertView
					.findViewById(R.id.choose_fragment2_cell_iv);
			holder.selectIv = (ImageView) convertView
					.findViewById(R.id.choose_fragment2_select_iv);
			holder.iv.setMaxHeight(Util.getwidth(context) / 3);
			holder.iv.setMaxWidth(Util.getwidth(context) / 3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The path is stored in a view tag, so a recycled cell that already shows the same path is
		// not loaded again. A missing or different tag starts a new load.
		if (holder.iv.getTag(R.id.home_imageview_tag1) == null
				|| !imgPathList.get(position).equals(
						holder.iv.getTag(R.id.home_imageview_tag1))) {
			imageLoader.displayImage("file://" + imgPathList.get(position),
					holder.iv, options);
			holder.iv.setTag(R.id.home_imageview_tag1, imgPathList.get(position));
		}

		// Reset first because a recycled cell may still show the check mark of its previous path.
		holder.selectIv.setVisibility(View.INVISIBLE);

		if (ChoosePicAct.SELECT_MAP.containsKey(imgPathList.get(position))) {// 已选中的图显示勾选图
			holder.selectIv.setVisibility(View.VISIBLE);
		}

		holder.iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String imgPath = imgPathList.get(position);
				// Passes the current size of ChoosePicAct.imgPathes. position is captured per
				// bind, so the path is always the one now bound to this cell.
				ChoosePicAct.INSTANCE.bottomLayoutAddView(null, imgPath,
						ChoosePicAct.imgPathes.size(), ChooseCellAdapter.this);
			}
		});
		return convertView;

	}

	/**
	 * Only the image of the cell bound last in getView is recycled.
	 */
	public void gcBitmap() {
		if (holder != null) {// 没有绑定过的格子时无图可回收
			Util.recycleImageView(holder.iv);
		}
	}

	class ViewHolder {
		ImageView iv;
		ImageView selectIv;
	}
}
