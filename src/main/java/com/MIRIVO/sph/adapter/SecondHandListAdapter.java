/*
 * Shows second-hand goods in a two-column list, placing beans 2n and 2n+1 of the list in row n.
 * getView recycles each row through a ViewHolder kept as the view's tag. It fills both halves with
 * the old-degree text, price, title and image, and hides the right half when an odd-length list
 * leaves one bean in the last row. Each half gets a click listener that holds the row number, maps
 * the tapped half back to its bean, logs analytics events and opens the detail screen with that
 * bean's product ID. Refresh swaps in a new list and redraws.
 */
package com.MIRIVO.sph.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.bean.SecondHandListBean;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SecondHandListAdapter extends FatherBaseAdapter {

	/**
	 * Inflates rows, logs analytics events and starts activities; the click handler casts it to
	 * Activity, so it must be one.
	 */
	private Context context;
	/**
	 * Held by reference and indexed by both getView and the click listener at tap time.
	 */
	private List<SecondHandListBean> data;
	
	public SecondHandListAdapter(List<SecondHandListBean> data, Context context) {
		this.data = data;
		this.context = context;
	}
	
	/**
	 * 设置元素个数 
	 * 由于是两列 设置数据长度的一半 (一行为一个元素)
	 */
	@Override
	public int getCount() {		
		// An odd last bean gets a row of its own: 5 beans give 3 rows. Null data gives no rows.
		return data != null ? (data.size() + 1) / 2 : 0;
	}

	/**
	 * Replaces the list reference and asks the list view to rebuild, so getCount recomputes rows
	 * from the new size.
	 */
	public void Refresh(List<SecondHandListBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public SecondHandListBean getItem(int position) {		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the views of one two-half row so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView goodsIvLeft;
		public ImageView goodsIvRight;
		public TextView OldDegreeLeft;
		public TextView OldDegreeRight;
		public TextView PriceLeft;
		public TextView PriceRight;
		public TextView TitleLeft;
		public TextView TitleRight;
		
		public LinearLayout leftLinear;
		public LinearLayout rightLinear;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder attached as the tag; otherwise the holder from an earlier call is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, parent, false);
			holder = new ViewHolder();
			
			holder.goodsIvLeft = (ImageView) convertView.findViewById(R.id.home_list_item_image_left);
			holder.goodsIvRight = (ImageView) convertView.findViewById(R.id.home_list_item_image_right);
			holder.OldDegreeLeft = (TextView) convertView.findViewById(R.id.home_list_item_textview1_left);
			holder.OldDegreeRight = (TextView) convertView.findViewById(R.id.home_list_item_textview1_right);
			holder.PriceLeft = (TextView) convertView.findViewById(R.id.home_list_item_btn_left);
			holder.PriceRight = (TextView) convertView.findViewById(R.id.home_list_item_btn_right);
			holder.TitleLeft = (TextView) convertView.findViewById(R.id.home_list_item_textview2_left);
			holder.TitleRight = (TextView) convertView.findViewById(R.id.home_list_item_textview2_right);
			
			holder.leftLinear = (LinearLayout) convertView.findViewById(R.id.home_list_item_left);
			holder.rightLinear = (LinearLayout) convertView.findViewById(R.id.home_list_item_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Row 3 reads indices 6 and 7. The last row of an odd list hides its right half, which is
		// bound to the left bean only so that it holds no stale bean.
		SecondHandListBean leftBean = data.get(position * 2);
		boolean hasRight = position * 2 + 1 < data.size();
		holder.rightLinear.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
		SecondHandListBean rightBean = data.get(hasRight ? position * 2 + 1 : position * 2);
		
		//左边数据
		holder.OldDegreeLeft.setText(leftBean.getOldDegree());
		holder.PriceLeft.setText("¥ " + leftBean.getGoodsPrice());
		holder.TitleLeft.setText(leftBean.getProductTitle());
		
		//右边数据
		holder.OldDegreeRight.setText(rightBean.getOldDegree());
		holder.PriceRight.setText("¥ " + rightBean.getGoodsPrice());
		holder.TitleRight.setText(rightBean.getProductTitle());
		
		// A fresh listener on each bind keeps the row number current when a recycled view is shown
		// for another row.
		holder.leftLinear.setOnClickListener(new onClickListener(position));
		holder.rightLinear.setOnClickListener(new onClickListener(position));

		// Both images load through the imageLoader and options inherited from FatherBaseAdapter;
		// every callback of the left image's listener is empty.
		imageLoader.displayImage(leftBean.getGoodsImg(), holder.goodsIvLeft, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
		
		imageLoader.displayImage(rightBean.getGoodsImg(), holder.goodsIvRight, options);
		
		return convertView;
	}
	
	/**
	 * Bound to both halves of one row; the id of the tapped view tells which half, so the bean
	 * index is position * 2 for the left and position * 2 + 1 for the right.
	 */
	class onClickListener implements View.OnClickListener {

		private int position; //第几个元素
		
		//构造函数 
		public onClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_list_item_left:
				// 统计Home界面LeftItem点击情况
				MobclickAgent.onEvent(context, "Home20_" + ((position + 1) * 2 - 1));
				// 统计二手商品点击次数
				MobclickAgent.onEvent(context,
						"secondhand_ware_detail_total_count");
				Intent intent = new Intent();
				intent.setClass(context, SecondHandWareDetailAct.class);
				intent.putExtra("ProductID", data.get(position * 2).getProductID());
				// Opens the detail screen with the bean's product ID under "ProductID"; the
				// transition override after it needs context to be an Activity.
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				break;
			case R.id.home_list_item_right:
				// 统计Home界面RightItem点击情况
				MobclickAgent.onEvent(context, "Home20_" + (position + 1) * 2);
				// 统计二手商品点击次数
				MobclickAgent.onEvent(context,
						"secondhand_ware_detail_total_count");
				Intent newintent = new Intent();
				newintent.setClass(context, SecondHandWareDetailAct.class);
				newintent.putExtra("ProductID", data.get(position * 2 + 1).getProductID());
				context.startActivity(newintent);
				((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				break;

			default:
				break;
			}
		}

	}
}
