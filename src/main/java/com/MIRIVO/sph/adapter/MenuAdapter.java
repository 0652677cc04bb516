/*
 * Fills the popup menu's rows from PopMenu items, one TextView per item, and gives the row at
 * curPosition a different text colour from the others.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.widget.PopMenu;

import java.util.List;

/**
 * 弹出菜单的列表，curPosition所在的一行标为选中。
 */
public class MenuAdapter extends BaseAdapter {

	private Context context;
	private List<PopMenu.Item> items;
	/**
	 * Read only in getView; after changing it the caller must call notifyDataSetChanged for the
	 * colours to follow. Starts on the first row.
	 */
	public int curPosition = 0;

	public MenuAdapter(Context context, List<PopMenu.Item> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PopMenu.Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id, not its position, so item-click callbacks receive the menu
		// item's id.
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_user_item, parent, false);
		}
		// The cast requires the root of menu_user_item to be a TextView.
		TextView textView = (TextView) convertView;
		textView.setText(items.get(position).text);
		// One of two colours is set on every call, so a recycled row never keeps an old highlight.
		textView.setTextColor(context.getResources().getColor(position == curPosition ? R.color.d : R.color.b));
		return convertView;
	}
}
