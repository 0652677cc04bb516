/*
 * Shows a list of coupons, one row each with amount, type name, description and end time, and
 * picks the ticket image and row background from the used flag. The list can be given at
 * construction or later through refresh, which swaps the list and redraws. A null or empty list
 * gives zero rows.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.QuanBean;

import java.util.List;

public class MyCouponListViewAdapter extends BaseAdapter{
	
	private List<QuanBean> list;
	private Context context;
	
	/**
	 * With no list, getCount returns 0 until refresh supplies one.
	 */
	public MyCouponListViewAdapter(Context context) {
		super();
		this.context = context;
	}
	public MyCouponListViewAdapter(Context context,List<QuanBean> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	public void refresh(List<QuanBean> list){
		this.list=list;
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// Null and empty lists both give zero rows.
		return list == null || list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; a position outside a non-empty list throws as
		// List.get does.
		return list == null || list.size() == 0 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookup happen only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_coupon_item, null);
			holder.price = (TextView) convertView.findViewById(R.id.my_coupon_item_price);
			holder.type = (TextView) convertView.findViewById(R.id.my_coupon_item_type);
			holder.typeFrom = (TextView) convertView.findViewById(R.id.my_coupon_item_type_from);
			holder.time = (TextView) convertView.findViewById(R.id.my_coupon_item_time);
			holder.isCanUsed = (RelativeLayout) convertView.findViewById(R.id.my_coupon_item_relative);
			holder.isUsed = (ImageView) convertView.findViewById(R.id.my_coupon_item_isused);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.price.setText(list.get(position).getQuanmoney());
		holder.type.setText(list.get(position).getQuanTypeName());
		holder.typeFrom.setText(list.get(position).getDescription());
		holder.time.setText(list.get(position).getEndTime());
		// Only "0" (the _n drawables) and "1" (the _h drawables) set the images; comparing from
		// the literal side lets a null flag match neither without throwing.
		if ("0".equals(list.get(position).getIsUsed())) {
			holder.isUsed.setImageResource(R.drawable.ticket_n);
			holder.isCanUsed.setBackgroundResource(R.drawable.ticket_bj_n);
		}else if ("1".equals(list.get(position).getIsUsed())) {
			holder.isUsed.setImageResource(R.drawable.ticket_h);
			holder.isCanUsed.setBackgroundResource(R.drawable.ticket_bj_h);
		}
		return convertView;
	}
	
	/**
	 * Holds one row's views for reuse across binds.
	 */
	class ViewHolder{
		public TextView price;
		public TextView type;
		public TextView typeFrom;
		public TextView time;
		public RelativeLayout isCanUsed;
		public ImageView isUsed;
	}

}
