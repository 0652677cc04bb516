/*
 * Lists shops with name, address and phone, reusing rows through a ViewHolder kept in each row's
 * tag. getView reads the list passed to the constructor by position and copies three bean fields
 * into the holder's text views.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.ChooseShopBean;

import java.util.List;

/**
 * 门店列表Adapter. Made without a list it shows no rows, while the shops are loading.
 */
public class ChooseShopAdapter extends BaseAdapter {
	private Context context;
	private List<ChooseShopBean> list;

	/**
	 * Leaves both context and list null; getCount then returns 0, so getView, which inflates with
	 * the context, is never reached.
	 */
	public ChooseShopAdapter() {
	}

	public ChooseShopAdapter(Context context, List<ChooseShopBean> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		// Only a new row is inflated and searched for its views; a recycled row brings its holder
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_shop_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.choose_shop_item_name);
			holder.address = (TextView) convertView.findViewById(R.id.choose_shop_item_address);
			holder.phone = (TextView) convertView.findViewById(R.id.choose_shop_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text field is overwritten on each call, so a recycled row shows only the current
		// shop.
		ChooseShopBean bean = list.get(position);
		holder.name.setText(bean.getShopName());
		holder.address.setText(bean.getAddress());
		holder.phone.setText(bean.getPhone());
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView address;
		public TextView phone;
	}
}
