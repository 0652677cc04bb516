/*
 * Fills a grid of items from ProfileZoneItemBean, each cell showing an image, date, brand and
 * price. Cell views are cached in a ViewHolder held in the cell's tag. The seller flag is fixed
 * when the adapter is built and applies to every cell alike.
 */
package com.MIRIVO.sph.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.ProfileZoneItemBean;

import java.util.List;

/**
 * 个人空间的商品格子；卖家的空间显示“在售”标记
 */
public class ProfileZoneAdapter extends BaseAdapter {

	private List<ProfileZoneItemBean> list;
	/**
	 * Set once in the constructor; when true, the on-sale label is shown on all cells.
	 */
	private boolean isSaler;

	public ProfileZoneAdapter(List<ProfileZoneItemBean> list, boolean isSaler) {
		super();
		this.list = list;
		this.isSaler = isSaler;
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
		if (convertView == null) {
			holder = new ViewHolder();
			// Takes its context from the parent, so the adapter keeps no Context of its own.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_zone_fragment_item, parent, false);
			holder.iv = (ImageView) convertView.findViewById(R.id.profile_zone_fragment_item_iv);
			holder.time = (TextView) convertView.findViewById(R.id.profile_zone_fragment_item_timeTv);
			holder.brand = (TextView) convertView.findViewById(R.id.profile_zone_fragment_item_brandTv);
			holder.price = (TextView) convertView.findViewById(R.id.profile_zone_fragment_item_priceTv);
			holder.saleing = (TextView) convertView.findViewById(R.id.profile_zone_fragment_item_saleingTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProfileZoneItemBean bean = list.get(position);
		// The image comes from a drawable resource id in the bean, not from a path or URL.
		holder.iv.setImageResource(bean.getImgResId());
		holder.time.setText(bean.getDate());
		holder.brand.setText(bean.getBrand());
		holder.price.setText(bean.getPrice());
		// GONE rather than INVISIBLE, so for a non-seller the label takes no space in the cell.
		holder.saleing.setVisibility(isSaler ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		public ImageView iv;
		public TextView time;
		public TextView brand;
		public TextView price;
		public TextView saleing;
	}
}
