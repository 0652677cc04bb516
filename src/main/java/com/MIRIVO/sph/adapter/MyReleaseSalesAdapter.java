/*
 * Shows the user's released items that are on or off sale. Each row has price, publish time and
 * views, a button to take the item off or put it back on the shelf, an edit button, an optional
 * days-shown line with an inline price-cut link, and a strip of related items from getSoldData,
 * each opening its own detail page. The shelf button calls handlePutOnOff, which posts to
 * Customer/ProductPutOnPutOff through the injected NetController, writes the returned status into
 * the bean, and then either redraws or shows a toast. Editing proceeds only for status 05: it
 * records editPosition and hands off to the registered IOnClickListener, and a later changePrice
 * writes the new price into that row. success and errorMsg are shared by the network callbacks, so
 * onNetResult has to run before onNetComplete reads them.
 */
package com.MIRIVO.sph.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.bean.MyReleaseBean;
import com.MIRIVO.sph.listener.IOnClickListener;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseSalesAdapter extends FatherBaseAdapter{

	private List<MyReleaseBean> data;
	/**
	 * Written in onNetResult and read in onNetComplete; reset at the start of each handlePutOnOff
	 * so that an earlier request's outcome does not carry over.
	 */
	private boolean success = false;//网络请求成功标志
	/**
	 * Null means the server gave no message, and onNetComplete then falls back to the generic
	 * net_err string; it is cleared again after being shown.
	 */
	private String errorMsg = null;//网络请求失败原因
	private NetController mNetController;
	/**
	 * 正在编辑的item position
	 */
	private int editPosition = -1;

	/**
	 * Kept in a field so the dialog's own button listener can dismiss it; each edit tap on a
	 * listed (04) item replaces it with a new dialog.
	 */
	private SPHDialog dialog;

	/**
	 * Receives edit requests. When it is null, an edit tap on an off-shelf item does nothing and
	 * editPosition keeps its old value.
	 */
	private IOnClickListener iOnClickListener;
	public void setIOnClickListener(IOnClickListener iOnClickListener) {
		this.iOnClickListener = iOnClickListener;
	}

	public MyReleaseSalesAdapter(NetController mNetController,List<MyReleaseBean> data) {
		this.data = data;
		this.mNetController = mNetController;
	}

	public void refresh(List<MyReleaseBean> data){
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Applies a price to the row last chosen for editing. While editPosition is still -1 (no edit
	 * started), the call is ignored. The position is not cleared afterwards, so repeated calls
	 * keep updating the same row.
	 */
	public void changePrice(String newPrice){
		if(editPosition >= 0){
			this.data.get(editPosition).setPrice(newPrice);
			notifyDataSetChanged();
		}
	}
	/**
	 * With no list held, the passed list is adopted as is; otherwise its items are appended, and
	 * duplicates are kept.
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
	public View getView(final int position, View convertView, final ViewGroup root) {
		ViewHolder holder = null;
		// Inflates and looks up the child views only when no recycled row is offered; recycled
		// rows reuse the holder stored in the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(root.getContext()).inflate(R.layout.sales_item, root ,false);
			holder = new ViewHolder();
			holder.clickLayout = (LinearLayout)convertView.findViewById(R.id.sales_item_clickLayout);
			holder.bottomLine = (LinearLayout)convertView.findViewById(R.id.sales_item_bottom_line);
			holder.descTv = (TextView)convertView.findViewById(R.id.sales_item_descTv);
			holder.statusTv = (TextView)convertView.findViewById(R.id.sales_item_statusTx);
			holder.timeTv = (TextView)convertView.findViewById(R.id.sales_item_timeTv);
			holder.picIv = (ImageView)convertView.findViewById(R.id.sales_item_picIv);
			holder.priceTv = (TextView)convertView.findViewById(R.id.sales_item_priceTv);
			holder.scanTv = (TextView)convertView.findViewById(R.id.sales_item_scanTv);
			holder.releaseBtn = (Button)convertView.findViewById(R.id.sales_item_undercarriageBtn);
			holder.editBtn = (Button)convertView.findViewById(R.id.sales_item_editBtn);
			holder.showDayTv = (TextView)convertView.findViewById(R.id.sales_item_costdownTv);
			holder.soldTitleTv = (TextView)convertView.findViewById(R.id.sales_item_soldTitleTv);
			holder.soldLayout = (LinearLayout)convertView.findViewById(R.id.sales_item_soldLayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Every listener below closes over this bean and position, so each bind rewires a recycled
		// row to its current item.
		final MyReleaseBean bean = data.get(position);

		//根据position填充列表
		holder.clickLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logs the analytics event before opening the detail page for this item's
				// ProductID. The later cast to Activity needs the list to be hosted by an Activity
				// context.
				MobclickAgent.onEvent(root.getContext(), "secondhand_ware_detail_total_count");
				//跳转到详情页
				Intent intent = new Intent(root.getContext(),SecondHandWareDetailAct.class);
				intent.putExtra("ProductID", bean.getProductID());
				root.getContext().startActivity(intent);
				((Activity)root.getContext()).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			}
		});
		holder.descTv.setText(bean.getDesc());
		holder.statusTv.setText(bean.getStatusStr());
		holder.timeTv.setText("发布时间："+bean.getTime());
		holder.priceTv.setText(bean.getPrice());
		// The tag keeps the last URL requested for this image view, so rebinding a recycled row to
		// the same image does not start another load.
		if(holder.picIv.getTag(R.id.home_imageview_tag1) == null || !bean.getImg().equals((String)holder.picIv.getTag(R.id.home_imageview_tag1))){
			holder.picIv.setTag(R.id.home_imageview_tag1, bean.getImg());
			imageLoader.displayImage(bean.getImg(),  holder.picIv, options);
		}
		holder.scanTv.setText(" 已浏览"+bean.getScan());


		/**
		 * 如果是上架状态说明可以下架，"下架"
		 * 如果是下架状态说明可以上架， "重新上架"
		 */
		if(bean.getStatus().equals("04")){
			holder.releaseBtn.setText("下架");
		}else if(bean.getStatus().equals("05")){
			holder.releaseBtn.setText("重新上架");
		}
		// The anonymous listeners need a final reference, and holder itself is reassigned above.
		final ViewHolder finalHolder = holder;
		holder.releaseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// PutType stays 0 for any status other than 04 or 05, and the guard below then
				// sends no request. For example, status 04 gives PutType 2, which is sent as the
				// string "2" to take the item off the shelf.
				int PutType = 0;
				if(bean.getStatus().equals("04")){
					MobclickAgent.onEvent(root.getContext(), "under_carriage");
					PutType = 2;//下架
				}else if(bean.getStatus().equals("05")){
					MobclickAgent.onEvent(root.getContext(), "up_carriage");
					PutType = 1;//上架
				}
				if(PutType == 1 || PutType == 2){
					handlePutOnOff(finalHolder,root.getContext(),PutType+"",bean.getProductID(),position);
				}

			}
		});

		holder.editBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//编辑商品
				//根据不同状态处理
				if(bean.getStatus().equals("05")){//下架状态可以编辑
					if(iOnClickListener != null){
						// editPosition is set only when a listener exists, so that changePrice
						// later targets this row.
						editPosition = position;
						iOnClickListener.onClick(finalHolder.editBtn, bean.getProductID());
					}
				}else if(bean.getStatus().equals("04")){//上架状态不可以编辑
					// For a listed item, a one-button dialog explains that the item must be taken
					// off the shelf before its price can be edited.
					dialog = new SPHDialog(root.getContext(), new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, null);
					dialog.setMessage("请先将商品下架后再编辑价格");
					dialog.setBtnCount(1);
					dialog.setleftBtnText("知道了");
					dialog.show();
				}
			}

		});

		// Both views are hidden first because rows are recycled; they are shown again only when
		// this bean has show-day or sold data.
		holder.bottomLine.setVisibility(View.GONE);
		holder.showDayTv.setVisibility(View.GONE);
		//展示时间数据可能没拿到该数据
		if(bean.getShowDay() != null && !bean.getShowDay().equals("")){
			holder.bottomLine.setVisibility(View.VISIBLE);
			holder.showDayTv.setVisibility(View.VISIBLE);
			holder.showDayTv.setText(" 已展示");
			// The day count gets a color span over its whole length; for example, a showDay of
			// "12" is colored from character 0 to 2.
			SpannableStringBuilder builder = new SpannableStringBuilder(bean.getShowDay());
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#fc655e"));
			builder.setSpan(span, 0, bean.getShowDay().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.showDayTv.append(builder);

			// The line then reads: shown label, colored day count, a days-and-views phrase with
			// the scan count, and finally the price-cut link.
			holder.showDayTv.append("天，"+bean.getScan()+"个浏览，是否考虑 ");
			// The link repeats the edit button's rule: an off-shelf item goes to the edit
			// listener, and a listed item gets the take-it-down-first dialog.
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View view) {
					//编辑商品
					//根据不同状态处理
					if(bean.getStatus().equals("05")){//下架状态可以编辑
						if(iOnClickListener != null){
							editPosition = position;
							iOnClickListener.onClick(finalHolder.editBtn, bean.getProductID());
						}
					}else if(bean.getStatus().equals("04")){//上架状态不可以编辑
						dialog = new SPHDialog(root.getContext(), new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, null);
						dialog.setMessage("请先将商品下架后再编辑价格");
						dialog.setBtnCount(1);
						dialog.setleftBtnText("知道了");
						dialog.show();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Replaces the default link styling with the same color as the day count,
					// underlined.
					ds.setColor(Color.parseColor("#fc655e"));
					ds.setUnderlineText(true);
				}
			};
			String linkText = "降价出售？";
			SpannableStringBuilder ss = new SpannableStringBuilder(linkText);
			ss.setSpan(clickableSpan, 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.showDayTv.append(ss);
		}

		// removeAllViews drops the children added on this row's previous bind; without it, a
		// recycled row would pile up related items from earlier beans.
		holder.soldLayout.setVisibility(View.GONE);
		holder.soldTitleTv.setVisibility(View.GONE);
		holder.soldLayout.removeAllViews();
		if(bean.getSoldData() != null && bean.getSoldData().size() > 0){
			holder.soldLayout.setVisibility(View.VISIBLE);
			holder.soldTitleTv.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);
			for(int i = 0; i < bean.getSoldData().size(); i ++){
				// A child view is inflated for each entry on every bind; none are reused.
				View layout = LayoutInflater.from(root.getContext()).inflate(R.layout.saled_layout_item2, root, false);
				ImageView iv = (ImageView)layout.findViewById(R.id.saled_layout_item_imgIv);
				imageLoader.displayImage(bean.getSoldData().get(i).getImgUrl(),  iv , options); 

				TextView tv = (TextView)layout.findViewById(R.id.saled_layout_item_priceTv);
				String price = bean.getSoldData().get(i).getPrice();
				// The currency sign is added only when the price lacks one: "99" is shown as
				// "¥99", and "¥99" is shown unchanged.
				if(price.contains("¥")){
					tv.setText(price);
				}else{
					tv.setText("¥"+price);
				}

				// A final copy of the loop index lets each child's listener open its own entry.
				final int j = i;
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						MobclickAgent.onEvent(root.getContext(), "secondhand_ware_same_type");
						//跳转到详情页
						Intent intent = new Intent(root.getContext(),SecondHandWareDetailAct.class);
						intent.putExtra("ProductID", bean.getSoldData().get(j).getProductID());//j就是子布局的存贮下标
						root.getContext().startActivity(intent);
						((Activity)root.getContext()).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
					}
				});

				holder.soldLayout.addView(layout);
			}
		}


		return convertView;
	}



	/**
	 * Caches the row's child views, including the sold strip that getView refills on each bind.
	 */
	static class ViewHolder{
		LinearLayout clickLayout;
		LinearLayout bottomLine;
		TextView descTv;
		TextView statusTv;
		ImageView picIv;
		TextView timeTv;
		TextView priceTv;
		TextView scanTv;
		Button releaseBtn;
		Button editBtn;

		TextView showDayTv;
		TextView soldTitleTv;
		LinearLayout soldLayout;

	}


	/**
	 * 处理商品上下架。
	 * @param PutType "1"上架， "2"下架
	 */
	private void handlePutOnOff(final ViewHolder holder, final Context context,String PutType,String ProductID,final int position){
		// Clears the shared result flags before the request so that onNetComplete judges only this
		// call.
		errorMsg = null;
		success = false;
		showLoadingDialog(context);
		// Keys and values are paired by index: CustomerID comes from preferences, then PutType and
		// ProductID.
		String[] keyArr = mNetController.getStrArr("CustomerID","PutType","ProductID");
		String[] valueArr = mNetController.getStrArr(PreferenceUtils.getCustomerID(context),PutType,ProductID);
		try {
			String jsonStr = mNetController.getJsonStr(keyArr, valueArr);
			mNetController.requestNet("Customer/ProductPutOnPutOff",jsonStr,new OnNetResultListener() {

				@Override
				public void onNetResult(String result, int type) {
					try {
						JSONObject json = new JSONObject(result);
						// A response without Success leaves success false and errorMsg null, which
						// onNetComplete reports as the generic network error.
						if(CommonUtils.checkKey(json, "Success")){
							success = json.getBoolean("Success");
							if(success){
								if(CommonUtils.checkKey(json, "ProductStateID")){
									// The new status goes into the bean at the captured position.
									// After the redraw, the button label and the edit rule follow
									// the server's state; for example, 04 turning into 05 relabels
									// the button to put the item back on sale.
									data.get(position).setStatus(json.getString("ProductStateID"));
								}
								if(CommonUtils.checkKey(json, "ProductStateName")){
									data.get(position).setStatusStr(json.getString("ProductStateName"));
								}
							}else{
								if(CommonUtils.checkKey(json, "ErrorMessage")){
									errorMsg = json.getString("ErrorMessage");
								}
							}
						}
					} catch (JSONException e) {
						// A parse failure leaves success false, so the user sees the generic
						// network error.
						e.printStackTrace();
					}
				}

				@Override
				public void onNetComplete(int type) {
					// The list redraws only on success; a failure shows either the server's
					// message or net_err.
					if(success){
						notifyDataSetChanged();
					}else{
						if(errorMsg == null){
							SToast.showToast(R.string.net_err, context);
						}else{
							SToast.showToast(errorMsg, context);
							errorMsg = null;
						}
					}
					// The loading dialog is dismissed whether the call succeeded or failed.
					dismissLoadingDialog();
				}
			}, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
