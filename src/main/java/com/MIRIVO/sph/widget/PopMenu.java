/*
 * A popup list: addItem fills itemList, which MenuAdapter shows. A tap hands the view, item,
 * position and adapter to the listener, refreshes the list and closes the popup. When no listener
 * is set, a tap only closes it.
 */
package com.MIRIVO.sph.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单：一个列表，点中一项后交给OnItemSelectedListener，再关闭。
 */
public class PopMenu extends PopupWindow {

	protected Context context;
	protected ListView listView;
	protected List<Item> itemList;
	protected MenuAdapter adapter;
	private OnItemSelectedListener listener;

	public PopMenu(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The subclass picks the width; the height always wraps the list.
	 */
	protected PopMenu(Context context, int width) {
		super(LayoutInflater.from(context).inflate(R.layout.menu_user, null), width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context = context;
		itemList = new ArrayList<Item>();
		// The adapter holds this same list object, so an add followed by notifyDataSetChanged is
		// enough to show a new item.
		adapter = new MenuAdapter(context, itemList);
		listView = (ListView) getContentView().findViewById(R.id.menu_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.selected(view, itemList.get(position), position, adapter);
				}
				// The refresh comes after the listener, so any change it made to the items shows
				// the next time the menu opens.
				adapter.notifyDataSetChanged();
				dismiss();
			}
		});
		// 点外面或按返回键关闭
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background lets the outside-touch and back-key closing above work.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void addItem(String text, int id) {
		itemList.add(new Item(text, id));
		adapter.notifyDataSetChanged();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 菜单中的一项
	 */
	public static class Item {
		public String text;
		public int id;

		public Item(String text, int id) {
			this.text = text;
			this.id = id;
		}
	}

	public interface OnItemSelectedListener {
		public void selected(View view, Item item, int position, MenuAdapter adapter);
	}
}
