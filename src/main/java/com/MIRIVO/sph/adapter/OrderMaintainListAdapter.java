/*
 * Draws an order's progress steps as a vertical timeline, one row per bean with description and
 * time. Each row has a dot and two connector segments, above and below it. Their visibility and
 * the dot's icon depend only on whether the row is the first or the last in the list.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.OrderMaintainBean;

import java.util.List;

/**
 * 订单详情的物流进度：按时间先后排列，末条为当前进度（圆点高亮），时间线在首条之上和末条之下断开。
 */
public class OrderMaintainListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderMaintainBean> list;

	public OrderMaintainListAdapter(Context context, List<OrderMaintainBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns null, and getCount is 0 as well.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_maintain_list_item, null);
			holder.state = (TextView) convertView.findViewById(R.id.order_maintain_list_state);
			holder.time = (TextView) convertView.findViewById(R.id.order_maintain_list_time);
			holder.image = (ImageView) convertView.findViewById(R.id.order_maintain_list_item_image);
			holder.line = convertView.findViewById(R.id.order_maintain_list_item_line);
			holder.line2 = convertView.findViewById(R.id.order_maintain_list_item_line2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.state.setText(list.get(position).getDescription());
		holder.time.setText(list.get(position).getCreateTime());
		// The upper connector is hidden only on the first row, so the line does not run above the
		// first step.
		holder.line.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		// With three rows, row 0 hides its upper line, row 2 hides its lower line and gets the
		// highlighted dot and text colour, and row 1 shows both lines. A single row hides both
		// lines and is highlighted.
		if (position == list.size() - 1) {
			holder.line2.setVisibility(View.INVISIBLE);
			holder.image.setImageResource(R.drawable.icon_highlight_small);
			holder.state.setTextColor(context.getResources().getColor(R.color.d));
		} else {
			holder.line2.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.icon_normal_small);
			holder.state.setTextColor(context.getResources().getColor(R.color.k));
		}
		return convertView;
	}

	class ViewHolder {
		public TextView state;
		public TextView time;
		public ImageView image;
		public View line;
		public View line2;
	}
}
