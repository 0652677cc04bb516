/*
 * Shows a list of strings as single text rows; the list can be replaced later through refresh.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sph.R;

import java.util.List;

/**
 * 时间选择列表Adapter: one text row of fixed height per entry, so that NewPickTime can size its
 * lists by rows.
 */
public class PickTimeAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PickTimeAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Takes the given list by reference, without copying it, and redraws; passing null leaves the
	 * list empty.
	 */
	public void refresh(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			// Inflating with the parent, unattached, keeps the size set on picktime_item's root.
			convertView = LayoutInflater.from(context).inflate(R.layout.picktime_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.picktime_item_text)).setText(list.get(position));
		return convertView;
	}
}
