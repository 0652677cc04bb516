/*
 * Lists saved delivery addresses, one row per ChooseAddressBean showing consignee, phone, region
 * and detail address. Each row's four text views are looked up once and kept in a ViewHolder
 * stored as the row's tag. getView then refills that holder from the bean at the requested
 * position.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.ChooseAddressBean;

import java.util.List;

/**
 * 收货地址列表Adapter
 */
public class ChooseAddressAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied, so changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private List<ChooseAddressBean> list;
	private Context context;

	public ChooseAddressAdapter(List<ChooseAddressBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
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
		// A recycled row already carries its ViewHolder in its tag, so only a brand-new row is
		// inflated and searched with findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_address_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.choose_address_item_name);
			holder.phone = (TextView) convertView.findViewById(R.id.choose_address_item_phone);
			holder.city = (TextView) convertView.findViewById(R.id.choose_address_item_city);
			holder.address = (TextView) convertView.findViewById(R.id.choose_address_item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four fields are set on every call, so a reused row never keeps text from the address
		// it showed before.
		ChooseAddressBean bean = list.get(position);
		holder.name.setText(bean.getConsignee());
		holder.phone.setText(bean.getPhone());
		holder.city.setText(bean.getCity());
		holder.address.setText(bean.getDetailAddress());
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView city;
		public TextView address;
	}
}
