/*
 * Shows released items with their deal details. getView inflates a row layout only when no
 * recycled view is offered, caches the row's child views in a ViewHolder stored as the view's tag,
 * and fills them from the MyReleaseBean at that position. refresh replaces the list and addAll
 * extends it, and both call notifyDataSetChanged so the list redraws. Tapping a row logs an
 * analytics event and opens SecondHandWareDetailAct with that item's ProductID.
 */
package com.MIRIVO.sph.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.bean.MyReleaseBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyReleaseSaledAdapter extends FatherBaseAdapter{

	/**
	 * A null list counts as empty: getCount returns 0 for it, so getView is never asked for a row.
	 */
	private List<MyReleaseBean> data;



	public MyReleaseSaledAdapter(List<MyReleaseBean> data) {
		this.data = data;
	}

	public void refresh(List<MyReleaseBean> data){
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * When no list is held yet, the passed list itself becomes the backing list; otherwise its
	 * items are appended in order, and duplicates are kept.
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
		// The position doubles as the id, so ids describe places in the current list rather than
		// items, and they change meaning after refresh.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup root) {
		ViewHolder holder = null;
		final MyReleaseBean bean = data.get(position);
		// A null convertView means no recycled row is available, so the layout is inflated and the
		// findViewById lookups run once; recycled rows get the same holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(root.getContext()).inflate(R.layout.saled_layout_item, root ,false);
			holder = new ViewHolder();
			holder.fatherLayout = (LinearLayout)convertView.findViewById(R.id.saled_layout_item_fatherLayout);
			holder.descTv = (TextView)convertView.findViewById(R.id.saled_item_descTv);
			holder.statusTv = (TextView)convertView.findViewById(R.id.saled_item_statusTx);
			holder.publishTimeTv = (TextView)convertView.findViewById(R.id.saled_item_publishTimeTv);
			holder.dealTimeTv = (TextView)convertView.findViewById(R.id.saled_item_dealTimeTv);
			holder.picIv = (ImageView)convertView.findViewById(R.id.saled_item_picIv);
			holder.priceTv = (TextView)convertView.findViewById(R.id.saled_item_priceTv);
			holder.scanTv = (TextView)convertView.findViewById(R.id.saled_item_scanTv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		//根据position填充列表
		holder.descTv.setText(bean.getDesc());
		holder.statusTv.setText(bean.getStatusStr());
		holder.publishTimeTv.setText("发布时间："+bean.getTime());
		holder.dealTimeTv.setText("成交时间："+bean.getPaymentTime());
		holder.priceTv.setText(bean.getPrice());
		// The image view's tag remembers the last URL requested for it, so a recycled row that
		// already shows this bean's image skips a second load; a new row or a different URL stores
		// the URL and starts a load.
		if(holder.picIv.getTag(R.id.home_imageview_tag1) == null || !bean.getImg().equals((String)holder.picIv.getTag(R.id.home_imageview_tag1))){
			holder.picIv.setTag(R.id.home_imageview_tag1, bean.getImg());
			imageLoader.displayImage(bean.getImg(),  holder.picIv, options);
		}
		holder.scanTv.setText(" 已浏览"+bean.getScan());



		// A new listener is set on each bind so that a recycled row opens the bean it now shows,
		// not the one it first held.
		holder.fatherLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(root.getContext(), "secondhand_ware_detail_total_count");
				//跳转到详情页
				Intent intent = new Intent(root.getContext(),SecondHandWareDetailAct.class);
				intent.putExtra("ProductID", bean.getProductID());
				// The same context is then cast to Activity to apply the enter and exit
				// animations, so the list must be hosted by an Activity context or the cast throws
				// ClassCastException.
				root.getContext().startActivity(intent);
				((Activity)root.getContext()).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			}
		});

		return convertView;
	}


	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder{
		LinearLayout fatherLayout;
		TextView descTv;
		TextView statusTv;
		ImageView picIv;
		TextView publishTimeTv;
		TextView dealTimeTv;
		TextView priceTv;
		TextView scanTv;
	}
}
