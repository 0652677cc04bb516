/*
 * Shows system message strings, one text row each. The adapter keeps its own list. The
 * constructor, refresh and addAll copy strings into it, and clear empties it. Every change except
 * the constructor's notifies the list view.
 */
package com.MIRIVO.sph.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sph.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表，每行一条消息内容
 */
public class SysMsgAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter; items are copied in, so later changes to a caller's list do not show
	 * here.
	 */
	private List<String> data = new ArrayList<String>();

	public SysMsgAdapter(List<String> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}

	/**
	 * 用新数据替换列表
	 */
	public void refresh(List<String> data) {
		// Empties the list first, then lets addAll append and notify once; refresh(null) leaves
		// the list empty.
		this.data.clear();
		addAll(data);
	}

	/**
	 * 在列表后追加
	 */
	public void addAll(List<String> data) {
		if (data != null) {
			this.data.addAll(data);
		}
		// Notifies even when nothing was added.
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sys_msg_item, parent, false);
		}
		TextView contentTv = (TextView) convertView.findViewById(R.id.sys_msg_item_contentTv);
		// Reads through getItem, which indexes the adapter's own list.
		contentTv.setText(getItem(position));
		return convertView;
	}
}
