/*
 * Shows released items that are waiting for review or have been reviewed. Each row has a
 * description, price, image, a status icon for statuses 01, 02 and 03, and an optional reason
 * line. Rows are recycled through a ViewHolder kept in the view's tag, and refresh or addAll
 * replace or extend the list and trigger a redraw. No click handling is attached to the rows.
 */
package com.MIRIVO.sph.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.MyReleaseBean;

import java.util.List;

public class MyReleaseWattingAdapter extends FatherBaseAdapter{

	/**
	 * A null list counts as empty, because getCount returns 0 for it.
	 */
	private List<MyReleaseBean> data;



	public MyReleaseWattingAdapter(List<MyReleaseBean> data) {
		this.data = data;
	}

	public void refresh(List<MyReleaseBean> data){
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Adopts the passed list when none is held yet; otherwise appends its items in order.
	 */
	public void addAll(List<MyReleaseBean> data){
		if(this.data == null){
			this.data = data;
		}else{
			this.data.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0: data.size();
	}

	@Override
	public MyReleaseBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		ViewHolder holder = null;
		// Inflates and looks up the child views only for a fresh row; recycled rows reuse the
		// holder from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(root.getContext()).inflate(R.layout.watting_check_item, root ,false);
			holder = new ViewHolder();
			holder.descTv = (TextView)convertView.findViewById(R.id.watting_check_item_descTv);
			holder.statusIv = (ImageView)convertView.findViewById(R.id.watting_check_item_statusIv);
			holder.picIv = (ImageView)convertView.findViewById(R.id.watting_check_item_picIv);
			holder.priceTv = (TextView)convertView.findViewById(R.id.watting_check_item_priceTv);
			holder.reasonLayout = (LinearLayout)convertView.findViewById(R.id.watting_check_item_reasonLayout);
			holder.reasonTv = (TextView)convertView.findViewById(R.id.watting_check_item_reasonTv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		//根据position填充列表
		MyReleaseBean bean = data.get(position); 
		holder.descTv.setText(bean.getDesc());
		/**
		 * 重要：控制行顺序，有可能复用问题！
		 */
		holder.statusIv.setVisibility(View.VISIBLE);
		// Visibility is reset before the status branch because a recycled row may still have its
		// icon hidden or its reason line shown from an earlier item.
		holder.reasonLayout.setVisibility(View.INVISIBLE);
		if(bean.getStatus().equals("03")){//失败
			holder.statusIv.setImageResource(R.drawable.check_fail_icon);
		}else if(bean.getStatus().equals("01")){//待审核
			holder.statusIv.setImageResource(R.drawable.watting_check_icon);
		}else if(bean.getStatus().equals("02")){//审核成功
			holder.statusIv.setImageResource(R.drawable.check_pass_icon);
			//审核通过文案
			holder.reasonLayout.setVisibility(View.VISIBLE);
			holder.reasonTv.setText("请耐心等待小编为您上新！");
		}else{
			// Any status other than 01, 02 or 03 hides the icon entirely.
			holder.statusIv.setVisibility(View.INVISIBLE);
		}
		// Skips reloading when this image view's tag already holds the same URL, which happens
		// when a recycled row is rebound to the same item.
		if(holder.picIv.getTag(R.id.home_imageview_tag1) == null || !bean.getImg().equals((String)holder.picIv.getTag(R.id.home_imageview_tag1))){
			holder.picIv.setTag(R.id.home_imageview_tag1, bean.getImg());
			imageLoader.displayImage(bean.getImg(),  holder.picIv, options);
		}
		holder.priceTv.setText(bean.getPrice());

		// A non-empty reason overwrites the text set above, so a status-02 item that has a reason
		// shows the reason instead of the approval message.
		if(bean.getReason()!= null && !bean.getReason().equals("")){
			holder.reasonLayout.setVisibility(View.VISIBLE);
			holder.reasonTv.setText("不通过原因："+bean.getReason());
		}


		return convertView;
	}


	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder{
		TextView descTv;
		ImageView statusIv;
		ImageView picIv;
		TextView priceTv;
		LinearLayout reasonLayout;
		TextView reasonTv;
	}
}
