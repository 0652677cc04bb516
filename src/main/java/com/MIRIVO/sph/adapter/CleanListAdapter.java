/*
 * Lists washing and care services from ServiceListBean items. Each row shows a title, description,
 * price, an optional label and a thumbnail loaded from the item's address. A price of zero
 * switches the row to a consult-for-price text. Every bind sets text, size, color and visibility
 * in both branches, because rows are reused through the ViewHolder tag.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.ServiceListBean;

import java.util.List;

/**
 * 查看更多洗护列表Adapter
 */
public class CleanListAdapter extends FatherBaseAdapter {
	private Context context;
	private List<ServiceListBean> list;
	
	/**
	 * The implicit super() picks the parent's option set with memory and disk caching on.
	 */
	public CleanListAdapter(Context context, List<ServiceListBean> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.clean_list_item, null);
			viewHolder.ImageView = (ImageView) convertView
					.findViewById(R.id.clean_item_image);
			viewHolder.ServiceDetail = (TextView) convertView
					.findViewById(R.id.service_detail);
			viewHolder.ServiceName = (TextView) convertView
					.findViewById(R.id.service_name);
			viewHolder.ServicePrice = (TextView) convertView
					.findViewById(R.id.clean_list_item_price);
			viewHolder.Preferential = (TextView) convertView
					.findViewById(R.id.clean_list_item_preferential);
			viewHolder.ServicePrice2 = (TextView) convertView
					.findViewById(R.id.clean_list_item_price2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.ServiceName.setText(list.get(position).getProductTitle());
		// The price text is parsed as a number. "0.00" or "0" shows 咨询客服后定价 at size 12 with
		// ServicePrice2 hidden, while "59" shows 59 at size 19 with ServicePrice2 visible.
		if (Double.valueOf(list.get(position).getProductPrice()) != 0.00) {
			viewHolder.ServicePrice.setText(list.get(position)
					.getProductPrice());
			viewHolder.ServicePrice.setTextColor(context.getResources()
					.getColor(R.color.b));
			viewHolder.ServicePrice.setTextSize(19);
			viewHolder.ServicePrice2.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ServicePrice.setText("咨询客服后定价");
			viewHolder.ServicePrice.setTextSize(12);
			viewHolder.ServicePrice.setTextColor(context.getResources().getColor(R.color.d));
			viewHolder.ServicePrice2.setVisibility(View.GONE);
		}
		viewHolder.ServiceDetail.setText(list.get(position).getDescription());
		// An empty label hides the label view. Any other label is shown, which also restores
		// visibility on a recycled row that had hidden it.
		if(!"".equals(list.get(position).getProductLable())){
			viewHolder.Preferential.setText(list.get(position).getProductLable());
			viewHolder.Preferential.setVisibility(View.VISIBLE);
		}else if("".equals(list.get(position).getProductLable())){
			viewHolder.Preferential.setVisibility(View.GONE);
		}
		// Loaded with the cached options, so a thumbnail shown once is served from memory or disk
		// afterward.
		imageLoader.displayImage(list.get(position).getThumbnail(),
				viewHolder.ImageView, options);
		return convertView;
	}

	class ViewHolder {
		public ImageView ImageView;
		public TextView ServiceName;
		public TextView ServicePrice;
		public TextView ServicePrice2;
		public TextView ServiceDetail;
		public TextView Preferential;
	}
}
