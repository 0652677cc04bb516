/*
 * Lists accessories as toggle buttons, one per FittingBean, each showing the service name in a
 * selected or normal look. The selected flag lives on each bean, and getView copies it into the
 * row holder and draws from it. A click flips the holder, redraws the row, writes the flag back to
 * the bean and reports the position and new state to the FittingOnCliCkListener. Refresh swaps the
 * list and redraws.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.FittingBean;
import com.MIRIVO.sph.listener.FittingOnCliCkListener;
import com.MIRIVO.sph.util.Util;

import java.util.List;

/**
 * 服装预览配饰Item
 */
public class ChooseFittingAdapter extends BaseAdapter {
	private List<FittingBean> list;
	private Context context;
	/**
	 * Minimum width in pixels given to each row's button.
	 */
	private int ivWidth;
	private FittingOnCliCkListener listener;

	public ChooseFittingAdapter(List<FittingBean> lists, int ivwidth,
			Context context) {
		list = lists;
		this.ivWidth = ivwidth;
		this.context = context;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so no row is built.
		return list == null ? 0 : list.size();
	}

	/**
	 * Must be set before any row is clicked, because onClick calls it without a null check.
	 */
	public void setFittingOnCliCkListener(FittingOnCliCkListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the list reference is replaced. The selection state lives in the items of the list.
	 */
	public void Refresh(List<FittingBean> lists) {
		list = lists;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder clickHolder;
		if (convertView == null) {
			clickHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fitting_item, parent, false);
			clickHolder.btn = (LinearLayout) convertView
					.findViewById(R.id.fitting_item_linear);
			clickHolder.FittingName = (TextView) convertView
					.findViewById(R.id.fitting_item_text);
			clickHolder.SelectedImg = (ImageView) convertView
					.findViewById(R.id.fitting_item_img);
			convertView.setTag(clickHolder);
		} else {
			clickHolder = (ViewHolder) convertView.getTag();
		}
		clickHolder.FittingName.setText(list.get(position).getServiceName());
		clickHolder.btn.setMinimumWidth(ivWidth);
		// Minimum height of 32 dp, converted to pixels by Util.dip2px.
		clickHolder.btn.setMinimumHeight(Util.dip2px(context, 32));
		// Names of three or more characters are drawn at text size 10, others at the layout's 13.
		if (list.get(position).getServiceName().length() >= 3) {
			clickHolder.FittingName.setTextSize(10);
		} else {
			clickHolder.FittingName.setTextSize(13);
		}
		// The selected flag is the FittingBean's, so a recycled view shows the state of the item
		// it now holds.
		clickHolder.isSelected = list.get(position).isSelected();
		clickHolder.btn.setBackgroundResource(clickHolder.isSelected ? R.drawable.fitting_bg_selected
				: R.drawable.fitting_bg_normal);
		clickHolder.FittingName.setTextColor(context.getResources().getColor(
				clickHolder.isSelected ? R.color.k : R.color.d));
		clickHolder.SelectedImg.setVisibility(clickHolder.isSelected ? View.VISIBLE : View.INVISIBLE);
		// A new listener is attached on every bind, so it captures the position and holder this
		// row now shows.
		clickHolder.btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's holder shows the state of the item at position, kept on its bean.
				if (!clickHolder.isSelected) { // 如果状态为没点击、执行点击后的状态
					clickHolder.btn
							.setBackgroundResource(R.drawable.fitting_bg_selected);
					clickHolder.FittingName.setTextColor(context
							.getResources().getColor(R.color.k));
					clickHolder.SelectedImg.setVisibility(View.VISIBLE);

					clickHolder.isSelected = true;
				} else {
					clickHolder.btn
							.setBackgroundResource(R.drawable.fitting_bg_normal);
					clickHolder.FittingName.setTextColor(context
							.getResources().getColor(R.color.d));
					clickHolder.SelectedImg.setVisibility(View.INVISIBLE);
					clickHolder.isSelected = false;
				}
				// Writing the flag back to the bean keeps the state when the row is recycled or
				// the list is refreshed with the same beans.
				list.get(position).setSelected(clickHolder.isSelected);
				// Reports the new state, for example true after the first click on an unselected
				// row.
				listener.onFittingOnClick(position, clickHolder.isSelected);
			}
		});

		return convertView;
	}
}
