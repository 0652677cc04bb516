/*
 * Binds a list of second-hand product items into a two-column list, where each list row shows a
 * pair of items side by side. getCount turns the item count into a row count. getView maps a row
 * to its two items and fills the row's views through a ViewHolder kept in the row's tag. Each half
 * gets a click listener that keeps the row position; a click logs analytics events and opens
 * SecondHandWareDetailAct with the tapped item's product ID. refresh swaps the shared list
 * reference and redraws, and thumbnails load through the imageLoader and options inherited from
 * FatherBaseAdapter.
 */
package com.MIRIVO.sph.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.bean.HomeSecondListBean;
import com.MIRIVO.sph.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeListViewAdapter extends FatherBaseAdapter {
	/**
	 * Used for inflation, screen width, analytics and starting activities; the click handler casts
	 * it to Activity, so it must be an Activity or a click throws ClassCastException.
	 */
	private Context context;
	/**
	 * Held by reference, not copied, so the caller's list is read on every bind and click.
	 */
	private List<HomeSecondListBean> list;

	public HomeListViewAdapter(Context context, List<HomeSecondListBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Each row takes two items; an odd last item gets a row of its own, so 5 items give 3 rows.
		// A null list gives no rows.
		return list == null ? 0 : (list.size() + 1) / 2;
	}

	/**
	 * Replaces the list reference and asks the list view to rebuild its rows; a null list gives
	 * zero rows.
	 */
	public void refresh(List<HomeSecondListBean> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Indexes the raw item list with the given value, so it returns one item, not the pair
		// that the row at that position shows.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookups happen only for a new row; a recycled convertView already
		// carries its filled ViewHolder in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_list_item, null);
			viewHolder.imageviewLeft = (ImageView) convertView
					.findViewById(R.id.home_list_item_image_left);
			viewHolder.imageviewRight = (ImageView) convertView
					.findViewById(R.id.home_list_item_image_right);
			viewHolder.oldDegreeLeft = (TextView) convertView
					.findViewById(R.id.home_list_item_textview1_left);
			viewHolder.oldDegreeRight = (TextView) convertView
					.findViewById(R.id.home_list_item_textview1_right);
			viewHolder.productTitleLeft = (TextView) convertView
					.findViewById(R.id.home_list_item_textview2_left);
			viewHolder.productTitleRight = (TextView) convertView
					.findViewById(R.id.home_list_item_textview2_right);
			viewHolder.btnLeft = (Button) convertView
					.findViewById(R.id.home_list_item_btn_left);
			viewHolder.btnRight = (Button) convertView
					.findViewById(R.id.home_list_item_btn_right);
			viewHolder.left = (LinearLayout) convertView
					.findViewById(R.id.home_list_item_left);
			viewHolder.right = (LinearLayout) convertView
					.findViewById(R.id.home_list_item_right);
			/**
			 * 左下角出售中和已卖出
			 */
			viewHolder.SoldStateLeft = (TextView) convertView
					.findViewById(R.id.home_list_item_LSoldStateIv_left);
			viewHolder.SoldStateRight = (TextView) convertView
					.findViewById(R.id.home_list_item_RSoldStateIv_right);
			viewHolder.StateIvLeft = (ImageView) convertView
					.findViewById(R.id.home_list_item_LStateIv_left);
			viewHolder.StateIvRight = (ImageView) convertView
					.findViewById(R.id.home_list_item_RStateIv_right);
			/*
			 * 调整图片大小
			 */
			viewHolder.leftFrame = (FrameLayout) convertView
					.findViewById(R.id.home_list_item_leftFrame);
			viewHolder.RightFrame = (FrameLayout) convertView
					.findViewById(R.id.home_list_item_rightFrame);
			// Both image frames are sized from the screen width once per inflated row, and
			// recycled rows keep that size without redoing it.
			Util.setLinearHeight(viewHolder.leftFrame, 300, -1,
					Util.getwidth(context), 0, 0, 0, 0);
			Util.setLinearHeight(viewHolder.RightFrame, 300, -1,
					Util.getwidth(context), 0, 0, 0, 0);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Row position p maps to items 2p and 2p+1, so row 2 shows items 4 and 5. The last row of
		// an odd list hides its right half, which is bound to the left item.
		if (list != null) {
			boolean hasRight = position * 2 + 1 < list.size();
			// INVISIBLE rather than GONE keeps the empty right slot taking its space in the
			// layout.
			viewHolder.right.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
			// For 5 items, row 2 gives hasRight false because 5 < 5 fails, so rightIndex is 4 and
			// no index past the end is read.
			int rightIndex = hasRight ? position * 2 + 1 : position * 2;
			viewHolder.oldDegreeLeft
					.setText(list.get(position * 2).getOldDegree());
			viewHolder.oldDegreeRight.setText(list.get(rightIndex)
					.getOldDegree());
			viewHolder.productTitleLeft.setText(list.get(position * 2)
					.getProductTitle());
			viewHolder.productTitleRight.setText(list.get(rightIndex)
					.getProductTitle());
			// State ID "10" shows the image marker and "08" shows the text marker, while any other
			// or null ID hides both; every branch sets both views because a recycled row may still
			// show the previous item's markers.
			if (list.get(position * 2).getProductStateID() != null) {
				if (list.get(position * 2).getProductStateID().equals("10")) {
					viewHolder.StateIvLeft.setVisibility(View.VISIBLE);
					viewHolder.SoldStateLeft.setVisibility(View.GONE);
				} else if (list.get(position * 2).getProductStateID()
						.equals("08")) {
					viewHolder.SoldStateLeft.setVisibility(View.VISIBLE);
					viewHolder.StateIvLeft.setVisibility(View.GONE);
				} else {
					viewHolder.SoldStateLeft.setVisibility(View.GONE);
					viewHolder.StateIvLeft.setVisibility(View.GONE);
				}
			} else {
				viewHolder.SoldStateLeft.setVisibility(View.GONE);
				viewHolder.StateIvLeft.setVisibility(View.GONE);
			}
			// The right half follows the same rules for the item at rightIndex.
			if (list.get(rightIndex).getProductStateID() != null) {
				if (list.get(rightIndex).getProductStateID()
						.equals("10")) {
					viewHolder.StateIvRight.setVisibility(View.VISIBLE);
					viewHolder.SoldStateRight.setVisibility(View.GONE);
				} else if (list.get(rightIndex).getProductStateID()
						.equals("08")) {
					viewHolder.SoldStateRight.setVisibility(View.VISIBLE);
					viewHolder.StateIvRight.setVisibility(View.GONE);
				} else {
					viewHolder.SoldStateRight.setVisibility(View.GONE);
					viewHolder.StateIvRight.setVisibility(View.GONE);
				}
			} else {
				viewHolder.SoldStateRight.setVisibility(View.GONE);
				viewHolder.StateIvRight.setVisibility(View.GONE);
			}

			String leftprice = list.get(position * 2).getProductPrice();
			String rightprice = list.get(rightIndex).getProductPrice();
			// A price already containing ￥ is shown as it is; otherwise ￥ is prepended, so "120"
			// becomes "￥120". contains is called on the price, so it must not be null.
			if (leftprice.contains("￥")) {
				viewHolder.btnLeft.setText(leftprice);
			} else {
				viewHolder.btnLeft.setText("￥"
						+ list.get(position * 2).getProductPrice());
			}
			if (rightprice.contains("￥")) {
				viewHolder.btnRight.setText(rightprice);
			} else {
				viewHolder.btnRight.setText("￥"
						+ list.get(rightIndex).getProductPrice());
			}

			// Both halves share the row position; onClick tells them apart by the clicked view's
			// ID.
			viewHolder.left.setOnClickListener(new onClickListener(position));
			viewHolder.right.setOnClickListener(new onClickListener(position));

			imageLoader.displayImage(
					list.get(position * 2).getThumbnail(),
					viewHolder.imageviewLeft, options);
			imageLoader.displayImage(list.get(rightIndex).getThumbnail(),
					viewHolder.imageviewRight, options);
		}
		return convertView;
	}

	/**
	 * Handles clicks on either half of one row, working out the item index from the stored row
	 * position when the click happens.
	 */
	class onClickListener implements View.OnClickListener {

		private int position;

		public onClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_list_item_left:
				// The event number is the item's 1-based place in the list: row 2 logs "Home20_5"
				// for its left half and "Home20_6" for its right.
				MobclickAgent.onEvent(context, "Home20_" + ((position+1)*2-1));
				MobclickAgent.onEvent(context,
						"secondhand_ware_detail_total_count");
				Intent intent = new Intent();
				intent.setClass(context, SecondHandWareDetailAct.class);
				intent.putExtra("ProductID", list.get(position*2).getProductID());
				// The transition override runs right after the start, on the context cast to
				// Activity.
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
				break;
			case R.id.home_list_item_right:
				MobclickAgent.onEvent(context, "Home20_" + (position+1)*2);
				MobclickAgent.onEvent(context,
						"secondhand_ware_detail_total_count");
				Intent newintent = new Intent();
				newintent.setClass(context, SecondHandWareDetailAct.class);
				// The right half is invisible when item 2p+1 is missing, and invisible views get
				// no clicks, so this index is only read for rows that have it.
				newintent.putExtra("ProductID", list.get(position*2+1).getProductID());
				context.startActivity(newintent);
				((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
				break;
			}
		}
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row; each instance lives
	 * in its row view's tag.
	 */
	class ViewHolder {
		public ImageView imageviewLeft;
		public ImageView imageviewRight;
		public TextView oldDegreeLeft;
		public TextView oldDegreeRight;
		public TextView productTitleLeft;
		public TextView productTitleRight;
		public Button btnLeft;
		public Button btnRight;
		public LinearLayout left;
		public LinearLayout right;
		public TextView SoldStateLeft;
		public TextView SoldStateRight;
		public ImageView StateIvLeft;
		public ImageView StateIvRight;
		public FrameLayout leftFrame;
		public FrameLayout RightFrame;
	}
}
