/*
 * Shows transaction records, one row per bean with type, amount and date. Each row's three text
 * views are found once, cached in a ViewHolder set as the row's tag, and refilled from the bean at
 * that position on every getView.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.GoodsDetailBean;

import java.util.List;

/**
 * 交易明细列表：每行显示收支类型、金额和日期
 */
public class GoodsDetailListAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsDetailBean> list;

	public GoodsDetailListAdapter(Context context, List<GoodsDetailBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields no rows, so getView never reads it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching it keeps the layout params of the
			// item's root, which the list uses to size the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_detail_item, parent, false);
			holder.type = (TextView) convertView.findViewById(R.id.goods_detail_item_type);
			holder.money = (TextView) convertView.findViewById(R.id.goods_detail_item_money);
			holder.time = (TextView) convertView.findViewById(R.id.goods_detail_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are reset on each call, so recycled rows never show an earlier record's
		// values.
		GoodsDetailBean bean = list.get(position);
		holder.type.setText(bean.getFinancialType());
		holder.money.setText(bean.getFinancialMoney());
		holder.time.setText(bean.getOperateDate());
		return convertView;
	}

	class ViewHolder {
		public TextView type;
		public TextView money;
		public TextView time;
	}
}
