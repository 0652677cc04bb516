package com.MIRIVO.sph.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.AddrBean;

import java.util.List;

/**
 * 省市区列表Adapter. Rows of levels 1 and 2 carry an arrow, as a tap opens the next level; the
 * districts of level 3 end the choice and have none.
 */
public class AddrAdapter extends BaseAdapter {
	private List<AddrBean> data;
	private String level;

	public AddrAdapter(List<AddrBean> data, String level) {
		this.data = data;
		this.level = level;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public AddrBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_choose_addr, parent,
					false);
		}
		tv = (TextView) convertView.findViewById(R.id.item_text_choose_addr_tv);
		tv.setText(data.get(position).getName());
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, "3".equals(level) ? 0 : R.drawable.right_arrow, 0);
		return convertView;
	}
}
